/*
 * Shows one product's detail screen and the actions around it. onCreate reads the product id and
 * source type from the intent and starts a detail request whose CommodityDetailCallback parses the
 * reply with Gson into commodity. The callback then posts messages to handler, which binds the
 * text fields, pictures and attribute rows. The edit and buy controls are first set from fromType,
 * and bindProduct adjusts them again by comparing the product owner with the current user. Clicks
 * open the shop, dialer, fit-car list, buy popup, cart or editor, and the cart badge is refreshed
 * on resume and after the add-to-cart animation ends.
 */
package com.bellatro.client.android.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.commodity.model.CommodityCategoryModel;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.app.commodity.model.PictureModel;
import com.teldefen.app.commodity.ui.FitCarModelActivity;
import com.teldefen.app.me.PonProductosActivity;
import com.teldefen.app.purchase.ShopDetailActivity;
import com.teldefen.image.BannerView;
import com.teldefen.image.ImageHelper;
import com.teldefen.popup2.CommodityPreBuyPopup;
import com.teldefen.presenter.CategoryDbPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 商品详情
 * </p>
 * 
 */
public class ProductDetailActivity extends AbstractBaseActivity implements View.OnClickListener, CommodityPreBuyPopup.AddToCartListener {
    /**
     * Hidden in bindProduct when the screen was opened from chat for the user's own product;
     * null-checked there before use.
     */
    @ViewInject(R.id.view_bottom)
    private View bottomView;
    /**
     * Hidden in initViews and shown by bindProduct only when the product belongs to another user.
     */
    @ViewInject(R.id.button_send_message)
    private View sendMessageBtn;// 私聊
    private CategoryDbPresenter categoryDbPresenter;
    private TextView nameTv, priceTv, addressTv, countTv, companyTv, descTv, noCountTv;
    private TextView cartCountTv;

    private ImageView cartImage, cartAnimImage;
    private SimpleDraweeView companyLogo;
    private LinearLayout selectCarLayout, categoryLayout, categoryTitleLayout, preBuyLayout, storeLayout;
    private Button preBuyBtn, editBtn, addCartBtn;
    private LinearLayout storeBtnLayout, telBtnLayout;
    private Gson gson;
    private CommodityModel commodity;
    /**
     * Filled by the detail callback from the product's attributes and read by addCategoryViews to
     * build one row per attribute.
     */
    private List<CommodityCategoryModel> categoryAttributes = new ArrayList<>();
    /**
     * Set to true exactly when fromType is -1; bindProduct then uses the owner check to choose
     * between the edit button and the buy controls.
     */
    private boolean ownProduct = false;// 未传入来源时为true
    private int fromType;// 来源,-1表示未传入
    private boolean fromMessage = false;// true从聊天界面跳过来的
    private Animation cartAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists when the
        // base class's onCreate runs.
        super.setContentView(R.layout.activity_commodity_detail);
        super.onCreate(savedInstanceState);
        gson = new Gson();
        fromMessage = MessageListActivity.class.getName().equalsIgnoreCase(getParentActivityClassName());
        // The id may arrive as an int or a long extra; reading a long extra with getIntExtra
        // yields the default. For example, a long 42 gives -1 here and 42 on the retry below. A
        // value of 0 also triggers the retry.
        int commodityId = getIntent().getIntExtra("extra_productId", -1);
        if (commodityId == 0 || commodityId == -1) {
            commodityId = (int) getIntent().getLongExtra("extra_productId", -1);
        }
        fromType = getIntent().getIntExtra("is_from", -1);
        LogUtils.e("chao", fromType + "---");
        if (fromType == -1) {
            ownProduct = true;
        }
        // Without a usable id no request is made, so the loading indicator never shows and the
        // fields stay unbound.
        if (commodityId != -1) {
            getPhotoHelper().showLoading();
            getUserService().hasData(commodityId, new CommodityDetailCallback(0));
        }
        initViews();

        // Source 0 shows only the edit button, sources 1 to 3 show the buy layout, and any other
        // value, including -1, hides all three controls. bindProduct may show them again once the
        // owner is known.
        switch (fromType) {
            case 0:
                editBtn.setVisibility(View.VISIBLE);
                preBuyLayout.setVisibility(View.GONE);

                break;
            case 1:
                editBtn.setVisibility(View.GONE);
                preBuyLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                preBuyLayout.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            case 3:
                preBuyLayout.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            default:
                preBuyLayout.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                preBuyBtn.setVisibility(View.GONE);

                break;
        }
    }

    private void initViews() {// 初始化界面
        lifecycleHelper = new BannerView(this, findViewById(R.id.gallery_layout));
        findViewById(R.id.image_back).setOnClickListener(getDialogHelper().finishListener);// 返回
        categoryDbPresenter = new CategoryDbPresenter();
        // commodity is still null here, so this call does nothing; pictures are loaded again from
        // handler after the data arrives.
        loadPictures();
        nameTv = (TextView) findViewById(R.id.commodity_name_tv);// 名字
        priceTv = (TextView) findViewById(R.id.commodity_price_tv);// 价格
        addressTv = (TextView) findViewById(R.id.commodity_address_tv);// 地址
        countTv = (TextView) findViewById(R.id.commodity_count_tv);// 库存
        noCountTv = (TextView) findViewById(R.id.no_count_tv);// 没有库存
        companyTv = (TextView) findViewById(R.id.company_tv);// 公司
        companyLogo = (SimpleDraweeView) findViewById(R.id.company_log_iv);// 公司图标
        descTv = (TextView) findViewById(R.id.commodity_desc_tv);// 描述
        preBuyLayout = (LinearLayout) findViewById(R.id.pre_buy_ll);// 按钮布局
        storeLayout = (LinearLayout) findViewById(R.id.store_ll);
        selectCarLayout = (LinearLayout) findViewById(R.id.select_complay_car_ll);// 适配车型
        cartCountTv = (TextView) findViewById(R.id.text_shopping_cart_number);
        cartImage = (ImageView) findViewById(R.id.img_shopping_cart);
        cartAnimImage = (ImageView) findViewById(R.id.img_shopping_cart_anim);
        addCartBtn = (Button) findViewById(R.id.button_add_shopping_car);
        selectCarLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        storeBtnLayout = (LinearLayout) findViewById(R.id.store_btn);// 店铺
        telBtnLayout = (LinearLayout) findViewById(R.id.tel_btn);// 电话
        preBuyBtn = (Button) findViewById(R.id.pre_buy_btn);// 直接购买
        editBtn = (Button) findViewById(R.id.edit_btn);// 编辑界面
        storeBtnLayout.setOnClickListener(this);
        telBtnLayout.setOnClickListener(this);

        editBtn.setOnClickListener(this);
        categoryLayout = (LinearLayout) findViewById(R.id.category_ll);
        categoryTitleLayout = (LinearLayout) findViewById(R.id.category_title_ll);
        if (sendMessageBtn != null) {
            sendMessageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Collects each picture URL in the order given and passes the list to the banner; does nothing
     * while commodity or its picture list is null.
     */
    private void loadPictures() {// 载入图片
        if (commodity != null && commodity.getPictures() != null) {
            List<String> urls = new ArrayList<>();
            for (PictureModel model : commodity.getPictures()) {
                urls.add(model.getUrl());
            }
            lifecycleHelper.setImages(urls);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindProduct() {// 绑定数据
        nameTv.setText(commodity.getProductName());// 名称
        priceTv.setText("¥" + commodity.getPrice());// 价格
        addressTv.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(commodity.getAreaID()));// 地点
        countTv.setText(String.format(getResources().getString(R.string.text_commodity_save_count), commodity.getStock()));// 库存
        companyTv.setText(commodity.getStoreTitle());// 公司
        descTv.setText(commodity.getProductDesc());// 描述

        LogUtils.e("chao", commodity.getStoreLogo());
        ImageHelper.loadImage(companyLogo, commodity.getStoreLogo());// 公司图标
        // 控制界面处理
        if (commodity.getStock() == 0 && fromType == 1) {
            noCountTv.setVisibility(View.VISIBLE);
            preBuyBtn.setTextColor(ContextCompat.getColor(this, R.color.text_alph_white));
        } else {
            noCountTv.setVisibility(View.GONE);
            preBuyBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            preBuyBtn.setOnClickListener(this);
            addCartBtn.setOnClickListener(this);
            cartImage.setOnClickListener(this);
            initCartAnimation();
        }

        // Status 0 and any status other than 1 both show noCountTv with their own text, replacing
        // the stock text. Status 1 leaves the visibility chosen above.
        if (commodity.getStatus() == 0) {
            noCountTv.setVisibility(View.VISIBLE);
            noCountTv.setText(getResources().getString(R.string.text_commodity_ing));
        } else if (commodity.getStatus() != 1) {
            noCountTv.setVisibility(View.VISIBLE);
            noCountTv.setText(getResources().getString(R.string.text_commodity_down));
        }

        if (commodity.getCarModels().size() == 0) {
            selectCarLayout.setVisibility(View.GONE);
        }

        // Owner ids 0 and -1 are treated as unknown, so the ownership and private-message handling
        // below is skipped.
        if (commodity.getUserID() != 0 && commodity.getUserID() != -1) {
            // 未指定来源
            if (ownProduct) {
                // 如果是我发布的
                if (commodity.getUserID() == getUserInfo().getUid()) {
                    editBtn.setVisibility(View.VISIBLE);
                } else {// 别人的
                    preBuyLayout.setVisibility(View.VISIBLE);
                    preBuyBtn.setVisibility(View.VISIBLE);
                }
            } else {// 指定了来源
                // With a source given, the only change is hiding the buy layout on the user's own
                // product.
                if (commodity.getUserID() == getUserInfo().getUid()) {
                    preBuyLayout.setVisibility(View.GONE);
                }
            }

            if (sendMessageBtn != null) {
                if (commodity.getUserID() != getUserInfo().getUid()) {
                    // The owner uid and a JSON summary of the product are stored as view tags.
                    // sendMessageClick then passes this view to the chat helper's listener.
                    sendMessageBtn.setTag(R.id.tag_user_uid, commodity.getUserID());
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("productId", commodity.getProductID());
                        jsonObject.put("productUserId", commodity.getUserID());
                        jsonObject.put("productName", commodity.getProductName());
                        jsonObject.put("productPrice", commodity.getPrice());
                        jsonObject.put("productImageUrl", commodity.getPicture());
                        sendMessageBtn.setTag(R.id.tag_json_1, jsonObject.toString());
                    } catch (Exception ex) {
                        LogUtils.printStackTrace(ex);
                    }
                    sendMessageBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        // When opened from chat for the user's own product, the whole bottom bar is hidden.
        if (fromMessage && commodity.getUserID() == getUserInfo().getUid() && bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_send_message)
    public void sendMessageClick(View v) {
        // Coming from chat, finishing returns to the existing conversation instead of opening
        // another one.
        if (fromMessage) {
            finish();
        } else {
            // 发私信
            getChatHelper().sendMessageClickListener.onClick(v);
        }
    }

    /**
     * Rows are added in this order: accessory, brand, model, then each extra attribute. Without a
     * category name, the name is looked up by code, with categoryType 0 mapping to lookup type 1
     * and any other value to type 2.
     */
    private void addCategoryViews() {// 配件,品牌,型号
        if (StringUtils.isNotEmpty(commodity.getCategoryName())) {
            categoryLayout.addView(createCategoryItem("配件 ", commodity.getCategoryName()));
        } else {
            String accString = CategoryDbPresenter.getNameByType(commodity.getCategoryType() == 0 ? 1 : 2, commodity.getCategoryCode());
            categoryLayout.addView(createCategoryItem("配件 ", accString));
        }
        // A brand row is added only for ids above 0, and its name comes from lookup type 4.
        if (commodity.getBrandID() > 0) {
            categoryLayout.addView(createCategoryItem("品牌 ", CategoryDbPresenter.getNameByType(4, String.valueOf(commodity.getBrandID()))));
        }
        if (StringUtils.isNotEmpty(commodity.getProductModel())) {
            categoryLayout.addView(createCategoryItem("型号 ", commodity.getProductModel()));
        }

        for (CommodityCategoryModel cateModel : categoryAttributes) {
            // The value and unit are joined with a space; for example, value "12" and unit "V"
            // give "12 V", and an empty value with unit "V" gives " V".
            String valueString = "";
            if (!TextUtils.isEmpty(cateModel.getValue())) {
                valueString = cateModel.getValue();
            }
            if (!TextUtils.isEmpty(cateModel.getAttributeUnit())) {
                valueString = valueString + " " + cateModel.getAttributeUnit();
            }
            categoryLayout.addView(createCategoryItem(cateModel.getAttributeName(), valueString));
        }
    }

    /**
     * Inflates a detached title/value row; the caller attaches it to categoryLayout.
     */
    private View createCategoryItem(String name, String value) {// 添加属性
        View view = View.inflate(this, R.layout.commodity_category_item, null);
        TextView nameTv = (TextView) view.findViewById(R.id.title_tv);
        TextView valueTv = (TextView) view.findViewById(R.id.value_tv);
        nameTv.setText(name);
        valueTv.setText(value);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The store button and store row share one case; the store id is passed as a string by
        // concatenating it with "".
        switch (v.getId()) {
            case R.id.store_btn:
            case R.id.store_ll: // 跳转到店铺（店铺）
                Intent intent = new Intent(this, ShopDetailActivity.class);
                intent.putExtra("put_key", "" + commodity.getStoreID());
                startActivity(intent);
                break;

            case R.id.tel_btn:// 电话
                getPhotoHelper().showDialConfirm(commodity.getUserAccount());
                break;

            case R.id.select_complay_car_ll: // 跳转到适配车型
                Intent intent2 = new Intent(this, FitCarModelActivity.class);
                intent2.putExtra("commodity_modle", commodity);
                startActivity(intent2);
                break;

            case R.id.pre_buy_btn:// 直接购买
                // Only status 1 opens the popup. Mode 1 passes no listener for a direct purchase,
                // while the cart case uses mode 2 and passes this activity so onAddToCart is
                // called back.
                if (commodity.getStatus() == 1) {
                    CommodityPreBuyPopup commodityPreBuyPopup = new CommodityPreBuyPopup(this, commodity, 1, null);
                    commodityPreBuyPopup.show();
                } else {
                    getPhotoHelper().showToast(R.string.already_close_content);// 已关闭
                }
                break;
            case R.id.button_add_shopping_car:// 加入购物车
                if (commodity.getStatus() == 1) {
                    CommodityPreBuyPopup commodityPreBuyPopup = new CommodityPreBuyPopup(this, commodity, 2, this);
                    commodityPreBuyPopup.show();
                } else {
                    getPhotoHelper().showToast(R.string.already_close_content);
                }
                break;
            case R.id.edit_btn:// 编辑按钮
                Intent intent1 = new Intent();
                intent1.setClass(this, PonProductosActivity.class);
                intent1.putExtra("CommodityModel", commodity);
                startActivity(intent1);
                // The detail screen finishes before the editor opens, so going back from the
                // editor does not return to this screen's data.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.img_shopping_cart:// 我的购物车
                startActivity(new Intent(this, ShoppingCartListActivity.class));
                break;

        }

    }

    @Override
    public void onAddToCart() { // 已添加到购物车
        cartAnimImage.setVisibility(View.VISIBLE);
        cartAnimImage.startAnimation(cartAnimation);
    }

    private void initCartAnimation() {// 已添加到购物车动画
        cartAnimation = AnimationUtils.loadAnimation(this, R.anim.shopping_cart_anim);
        cartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cartAnimImage.setVisibility(View.GONE);
                refreshCartCount();
            }
        });
    }

    /**
     * Reads the count from ShoppingCartStore; the badge is hidden when the count is 0 and shown
     * with the number otherwise.
     */
    public void refreshCartCount() {// 刷新购物车视图
        int count = ShoppingCartStore.count();
        cartCountTv.setText(String.valueOf(count));
        cartCountTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        // Refreshing here makes the badge reflect changes made on the cart screen or elsewhere
        // while this screen was paused.
        super.onResume();
        refreshCartCount();
    }

    @Override
    protected int getDefaultTransitionMode() {
        return 2;
    }

    /**
     * requestType selects how a reply is handled; only type 0, the product detail, is processed.
     */
    private class CommodityDetailCallback extends ProxyCallback {
        private int requestType;

        public CommodityDetailCallback(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onFinish(Object result, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            handleResponse((ImApiResponse) result, responseData);
        }

        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            // The base onFinish runs first, then the reply is parsed.
            super.onFinish(response, responseData);
            switch (requestType) {

                case 0:
                    if (response.dataObject != null) {
                        // dataObject is turned back into a string and parsed by Gson into a
                        // CommodityModel.
                        commodity = gson.fromJson(response.dataObject.toString(), CommodityModel.class);
                        if (commodity != null) {
                            // Binding is posted to handler rather than done here, so views are
                            // touched on the handler's thread. Message 0 is queued before message
                            // 1, so bindProduct runs before the attribute rows are added.
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.sendToTarget();
                        }

                        if (commodity != null && commodity.getAttributes() != null) {
                            categoryAttributes.addAll(commodity.getAttributes());
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.sendToTarget();
                        }

                    }
                    break;

            }
            // The loading indicator is dismissed for every reply, including one with no
            // dataObject.
            getPhotoHelper().dismissLoading();
        }

        @Override
        public void onError(Exception ex) {
            // On error the loading indicator is dismissed and the screen stays unbound.
            super.onError(ex);
            getPhotoHelper().dismissLoading();
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it posts to that thread's looper. Message 0 binds fields and pictures, and message 1 shows
     * the attribute title and adds the attribute rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindProduct();
                    loadPictures();// 载入图片
                    break;
                case 1:
                    categoryTitleLayout.setVisibility(View.VISIBLE);// 显示属性标题
                    addCategoryViews();// 后绑定别的属性
                    break;

            }
        }
    };
}
