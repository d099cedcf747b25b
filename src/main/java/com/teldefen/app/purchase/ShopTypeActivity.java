/*
 * Lets the user pick one hot category or one car logo and returns it to the caller. onCreate reads
 * the caller's "id" extra, builds the click listeners and then the two grids, and fetches both
 * lists with getExistCategory. The reply is parsed with Gson into TypeJson and sent as a Message
 * to handler, which appends into the lists the adapters already hold and resizes both grids. A tap
 * returns the tagged BaseType under "shop_type", plus "shop_type_code" naming the grid it came
 * from, with RESULT_OK.
 */
package com.teldefen.app.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.teldefen.R;
import com.teldefen.app.purchase.adapter.ShopTypeAdapter;
import com.teldefen.app.purchase.model.BaseType;
import com.teldefen.app.purchase.model.CarLogos;
import com.teldefen.app.purchase.model.Category;
import com.teldefen.app.purchase.model.TypeJson;
import com.teldefen.util.GridViewUtils;
import com.google.gson.Gson;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * <b>描述：用于实现分类和车标的展示</b>
 */
public class ShopTypeActivity extends AbstractBaseActivity {

    private ShopTypeAdapter allCarAdapter;//所有分类/车标的适配器
    private GridView allCarGrid;//所有分类/车标的ID
    private ShopTypeAdapter hotTypeAdapter;//热门分类/车标的适配器
    private GridView hotTypeGrid;//热门分类/车标的ID
    private Context context;//上下文
    /**
     * The adapters keep these same list objects, so handler adds to them instead of replacing
     * them.
     */
    private List<Category> categories = new ArrayList<Category>();//分类的集合
    private List<CarLogos> carLogos = new ArrayList<CarLogos>();//车标的集合
    private String typeId;//分类或车标的ID

    /**
     * Created with no Looper argument while the activity is being built, so handleMessage runs on
     * that thread's looper whatever thread the reply arrives on; a null TypeJson leaves the grids
     * unchanged.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            TypeJson typeJson = (TypeJson) msg.obj;
            if (typeJson != null) {
                if (typeJson.getCarLogos() != null) {
                    carLogos.addAll(typeJson.getCarLogos());
                }
                if (typeJson.getCategories() != null) {
                    categories.addAll(typeJson.getCategories());
                }
                allCarAdapter.notifyDataSetChanged();//刷新所有车标
                hotTypeAdapter.notifyDataSetChanged();//刷新热门分类
                //修改GridView展示高度
                GridViewUtils.adjustHeight(context, hotTypeGrid);
                GridViewUtils.adjustHeight(context, allCarGrid);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        context = this;

        getDialogHelper().titleView.setText(R.string.text_shop_type);
        getDialogHelper().showBackButton();

        Intent intent = getIntent();
        typeId = intent.getStringExtra("id");
        //添加监听
        onAddToCart();
        initGrids();

        getPhotoHelper().showLoading();
        ApiServiceImpl.peekInstance().getExistCategory(new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData info) throws UnsupportedEncodingException, JSONException {
                handleTypeResult(response, info);
            }

            public void handleTypeResult(ImApiResponse response, RequestCallback.ResponseData info) throws UnsupportedEncodingException, JSONException {
                // Loading is dismissed whether or not dataObject is present; onError dismisses it
                // too.
                super.onFinish(response, info);
                if (response.dataObject != null) {
                    Gson gson = new Gson();
                    TypeJson typeJson = gson.fromJson(response.dataObject.toString(), TypeJson.class);
                    Message msg = handler.obtainMessage();
                    msg.obj = typeJson;
                    msg.sendToTarget();
                }
                getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                getPhotoHelper().dismissLoading();
            }
        });


    }

    private View.OnClickListener hotTypeClickListener, allCarClickListener;

    /**
     * 初始化热门分类和全部车标的点击监听
     */
    private void onAddToCart() {
        hotTypeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view carries its BaseType under tag R.id.text; "byjCode" makes the
                // caller store the code as categoryCode.
                BaseType type = (BaseType) (v.getTag(R.id.text));
                Intent intent = new Intent();
                intent.putExtra("shop_type", type);
                intent.putExtra("shop_type_code", "byjCode");//热门分类
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        allCarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "allCarCode" below makes the caller store the code as logoCode.
                BaseType type = (BaseType) (v.getTag(R.id.text));
                Intent intent = new Intent();
                intent.putExtra("shop_type", type);
                intent.putExtra("shop_type_code", "allCarCode");//全部车标
                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }

    /**
     * 初始化热门分类和所有车标栅格
     */
    private void initGrids() {
        hotTypeGrid = (GridView) findViewById(R.id.purchase_hot_type_gv);
        hotTypeAdapter = new ShopTypeAdapter(context, categories, typeId, hotTypeClickListener);
        hotTypeGrid.setAdapter(hotTypeAdapter);

        allCarGrid = (GridView) findViewById(R.id.all_car_gv);
        allCarAdapter = new ShopTypeAdapter(context, carLogos, typeId, allCarClickListener);
        allCarGrid.setAdapter(allCarAdapter);
    }
}
