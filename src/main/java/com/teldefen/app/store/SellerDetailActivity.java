/*
 * Shows one store's detail page. The store id arrives as an intent extra, and a single request
 * through getUserService().initData fetches the record, which is wrapped in a StallsAdapterBean
 * held in storeBean. onCreate reads the extra, sets up the title bar and binds the views before
 * starting the request, so the view fields exist before any response is applied. The callback
 * builds storeBean first, then posts a runnable to mainHandler that fills in the logo, name,
 * address, one clickable row per phone number and the category tags.
 */
package com.teldefen.app.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.StallsAdapterBean;
import com.teldefen.image.ImageHelper;
import com.teldefen.view.TagView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SellerDetailActivity extends AbstractBaseActivity {

    private long storeId;
    private SimpleDraweeView logoView;
    private TextView nameView;
    private TextView addressView;
    private TagView categoryTagView;
    private ViewGroup telContainer;
    private ViewGroup categoryContainer;

    private StallsAdapterBean storeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever the base class does during its own
        // onCreate already sees this content view.
        setContentView(R.layout.stalls_detail);
        super.onCreate(savedInstanceState);
        loadIntentData();
        getDialogHelper().titleView.setText(R.string.text_store_detail);
        getDialogHelper().showBackButton();
        initViews();
        loadStoreDetail();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // A missing extra yields 0, and that 0 is passed unchanged as the store id of the request.
        storeId = intent.getLongExtra("extra_store_id", 0);
    }

    /***
     * 初始化控件
     */
    private void initViews() {
        logoView = (SimpleDraweeView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.text_name);
        addressView = (TextView) findViewById(R.id.text_address);
        categoryTagView = (TagView) findViewById(R.id.tagview_category);
        telContainer = (ViewGroup) findViewById(R.id.view_tel);
        categoryContainer = (ViewGroup) findViewById(R.id.view_category);
    }

    /**
     * Must run after initViews, because the posted runnable writes into the view fields assigned
     * there; the loading indicator opened here is dismissed in onResult.
     */
    public void loadStoreDetail() {
        getPhotoHelper().showLoading();
        getUserService().initData(storeId, new ProxyCallback() {

            // Held as a field of the callback so one instance is reused; it reads storeBean, which
            // onResult assigns before posting it.
            final Runnable updateViews = new Runnable() {

                @Override
                public void run() {
                    ImageHelper.loadImage(logoView, storeBean.logo);
                    nameView.setText(storeBean.storeName);
                    addressView.setText(storeBean.getAddressInfo());
                    ArrayList<String> tels = storeBean.storeContacts;
                    if(tels != null && !tels.isEmpty()) {
                        for(int i = 0; i < tels.size(); i ++) {
                            View telV = getLayoutInflater().inflate(R.layout.store_detail_tel_textview, null);
                            TextView text = (TextView)telV.findViewById(R.id.text_tel);
                            // The number is kept as a view tag under R.id.tag_tel, next to the
                            // displayed text, for the shared telClickListener to read.
                            text.setTag(R.id.tag_tel, tels.get(i));
                            text.setText(tels.get(i));
                            text.setOnClickListener(getPhotoHelper().telClickListener);
                            // The first test is implied by the second, so the divider is hidden on
                            // the last row only; with three numbers, rows 0 and 1 keep it and row
                            // 2 loses it.
                            if(tels.size() == 1 || i == tels.size() - 1) {
                                telV.findViewById(R.id.include_line).setVisibility(View.GONE);
                            }
                            telContainer.addView(telV);
                        }
                    }

                    Map<String, String> categorys = new HashMap<String, String>();
                    if(storeBean.categoryList != null && storeBean.categoryList.size() > 0) {
                        for(int i = 0; i < storeBean.categoryList.size(); i ++) {
                            String title = storeBean.categoryList.get(i).categoryTitle;
                            if(StringUtils.isNotEmpty(title)) {
                                // Keys are the list index as a string and empty titles are
                                // skipped, so keys can have gaps: titles A, empty, B give keys 0
                                // and 2.
                                categorys.put("" + i, title);
                            }
                        }
                    }
                    categoryTagView.setTags(categorys, null, null, 6);
                    // The whole category section is hidden when setTags produced no child views,
                    // for example when categoryList is null or every title is empty.
                    if(categoryTagView.getChildCount() <= 0) {
                        categoryContainer.setVisibility(View.GONE);
                    } else {
                        categoryContainer.setVisibility(View.VISIBLE);
                    }
                }
            };

            public void onResult(ImApiResponse response, RequestCallback.ResponseData queries) {
                getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    // The bean is built with an empty second argument; the list screen passes the
                    // selected category name in that position.
                    storeBean = new StallsAdapterBean(response.dataObject, "");
                    mainHandler.post(updateViews);
                } else {
                    getPhotoHelper().showResponseError(response, "刷新失败请重试");
                }
            }

            @Override
            public void onError(Exception exception) {
                getPhotoHelper().handleError(exception);
            }

            @Override
            public void onFinish(Object result, RequestCallback.ResponseData querys) {
                // Casts and delegates to onResult, so a result that is not an ImApiResponse fails
                // with ClassCastException here.
                onResult((ImApiResponse) result, querys);
            }
        });
    }

}
