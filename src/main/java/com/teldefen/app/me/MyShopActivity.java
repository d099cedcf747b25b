/*
 * Shows the user's shop header (logo, name, categories, address) above two tabs of product lists,
 * and allows publishing products only once the shop profile is complete. loadShopInfo shows a
 * loading state and requests stall info. onLoaded stores the result and, on the main thread, fills
 * the header and hides the tabs when the shop has no products. Editing the shop first fetches
 * data, then opens the editor with request code 20, and the shop is reloaded on return. EventBus
 * events refresh the category text or the stall info, and can show a post-release dialog.
 */
package com.teldefen.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.RefreshMyShopListBean;
import com.teldefen.adapter.bean.StallsAdapterBean;
import com.teldefen.event.DetailBean;
import com.teldefen.image.ImageHelper;
import com.teldefen.presenter.MyShopPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

public class MyShopActivity extends MyShopPresenter implements View.OnClickListener, MyShopPresenter.StallsCallback {

    private LinearLayout shopLayout;
    private TextView nameText;
    private TextView categoryText;
    private TextView addrText;
    private SimpleDraweeView userIcon;
    private LinearLayout emptyLayout;
    private LinearLayout subnavLayout;
    private int currentTab;
    private StallsAdapterBean shopInfo;
    private Button sendProductsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is in place during the presenter's setup.
        super.setContentView(R.layout.myshop_act);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText(R.string.text_tabbar_my_shop);
        getDialogHelper().showBackButton();
        getDialogHelper().setRightButton(R.string.text_push_commodity, this);

        // Only when launched with the "isnotifi" extra does it clear a message-centre entry and
        // post a PhotoController event, before any view setup.
        if (getIntent().getBooleanExtra("isnotifi", false)) {
            getMessageCentre().addGroupApplyMessage(null);
            EventBus.getDefault().post(new PhotoController());
        }

        shopLayout = (LinearLayout) findViewById(R.id.my_shop);
        shopLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.text_name);
        categoryText = (TextView) findViewById(R.id.text_categorys);
        addrText = (TextView) findViewById(R.id.text_addr);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        userIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        subnavLayout = (LinearLayout) findViewById(R.id.subnav_layout);
        sendProductsButton = (Button) findViewById(R.id.btn_send_products);
        sendProductsButton.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        // tabView1 and tabView2 are presenter fields and must be assigned before initTabs runs.
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        initTabs();
        loadShopInfo();
        getUserService().loadData(6, null);

    }

    private void loadShopInfo() {
        getPhotoHelper().showLoading();
        // This activity is its own StallsCallback, so the result arrives in onLoaded.
        requestStallsInfo(getUserInfo().storeID, this);
    }

    @Override
    protected int getTabCount() {
        // One tab each for createTab1Intent and createTab2Intent.
        return 2;
    }

    @Override
    public void onTabSelected(int tabIndex, boolean selected) {
        super.onTabSelected(tabIndex, selected);
        // currentTab is recorded after the superclass handles selection; buildActivityIntent
        // compares it with currentPosition to decide whether to refresh.
        currentTab = tabIndex;
    }

    @Override
    protected Intent createTab1Intent(boolean checked) {
        return buildActivityIntent(Shop_AddadItem_Activity.class, checked);
    }

    @Override
    protected Intent createTab2Intent(boolean checked) {
        return buildActivityIntent(Shop_UnAddadItem_Activity.class, checked);
    }

    /**
     * If no tab activity exists yet for this class, it is started. Otherwise the running one is
     * looked up by class name and refreshed, but only when refresh is true, the selected tab
     * equals currentPosition and that activity is an AbstractListActivity. The intent is returned
     * in either case.
     */
    private Intent buildActivityIntent(Class<?> clazz, boolean refresh) {
        final Intent intent = new Intent(this, clazz);
        if (!hasTabActivity(intent)) {
            startTab(intent);
        }
        else {
            // 获取当前页面，如果满足条件，则执行刷新
            String className = intent.getComponent().getClassName();
            final Activity activity = getLocalActivityManager().getActivity(className);
            if (refresh && currentTab == currentPosition && activity instanceof AbstractListActivity) {
                ((AbstractListActivity) activity).refreshDelayed();
            }
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        // The title-bar button, the empty layout and the send button all go through the same
        // completeness check; tapping the shop header opens the editor.
        switch (v.getId()) {
            case R.id.nav_right_text:
                openProductOrPrompt(this);
                break;
            case R.id.empty_layout:
                openProductOrPrompt(this);
                break;
            case R.id.btn_send_products:
                openProductOrPrompt(this);
                break;
            case R.id.my_shop:
                openEditShop();
                break;
        }
    }

    private void openProductOrPrompt(Context context) {
        // Publishing needs loaded stall info plus a non-empty store name, category text and
        // address. Before onLoaded has run, shopInfo is null, so the prompt is shown.
        if(shopInfo != null && !StringUtils.isEmpty(shopInfo.storeName)
                && !StringUtils.isEmpty(getUserInfo().getCategoryText(context, 0))
                && !StringUtils.isEmpty(shopInfo.getAddressInfo())) {
            Intent intent=new Intent();
            intent.setClass(MyShopActivity.this,PonProductosActivity.class);
            startActivity(intent);
        } else {
            // The prompt dialog is posted to mainHandler; its complete button opens the shop
            // editor, and cancel uses the shared dismiss listener.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialog dialog = new CommonDialog(context);
                    dialog.setMessage(context.getResources().getString(R.string.text_input_all_message));
                    // The dialog cannot be dismissed by back or an outside touch, so the user must
                    // choose one of its buttons.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setPositiveButton(R.string.text_usercontracts_dialog_button_complete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openEditShop();
                        }
                    });
                    dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
                    dialog.show();
                }
            });
        }
    }

    private void openEditShop() {
        getPhotoHelper().showLoadingDialog("正在获取店铺信息");
        // The loading dialog shown above is dismissed in onComplete rather than in the success or
        // error paths.
        getUserService().downloadData(new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData data) {
                handleResponse((ImApiResponse)result, data);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData data) {
                if(response.isSuccess()) {
                    // code defaults to 0 when absent; only the value 1 marks the user as a signed
                    // provider.
                    int code = JSONUtils.getInt(response.dataObject, "code", 0);
                    Intent intent = new Intent();
                    intent.setClass(MyShopActivity.this, Edit_Shop_Activity.class);
                    intent.putExtra(Edit_Shop_Activity.EXTRA_IS_SIGNED_PROVIDER, code == 1 ? true : false);
                    // The editor is prefilled from the text currently shown in the header, so it
                    // reflects the last onLoaded or category event; the address is trimmed.
                    intent.putExtra("name_key", ""+nameText.getText());
                    intent.putExtra("addr_key", (""+addrText.getText()).trim());
                    intent.putExtra("category_key", ""+categoryText.getText());
                    if(shopInfo != null) {
                        intent.putStringArrayListExtra("pic_list", shopInfo.pic_list);
                    }
                    // Request code 20 is matched in onActivityResult, which reloads the shop
                    // whatever result code comes back.
                    startActivityForResult(intent, 20);
                } else {
                    getPhotoHelper().showToast("无法获取店铺信息");
                }

            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            @Override
            public void onComplete() {
                getPhotoHelper().dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 20) {
            loadShopInfo();
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshMyShopListBean bean) {
        // 发布服务
        if (bean != null && bean.refresh && bean.showDialog) {
            // The success dialog appears only for applyStatus 3 or 1 and only when both refresh
            // and showDialog are set.
            if (getUserInfo().applyStatus == 3
                    || getUserInfo().applyStatus == 1) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tabs are made visible right away instead of waiting for the stall
                        // reload below to report a product count.
                        subnavLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        CommonDialog dialog = new CommonDialog(MyShopActivity.this);
                        dialog.setMessage(getString(R.string.text_release_success));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(R.string.text_keep_relase, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openProductOrPrompt(MyShopActivity.this);
                            }
                        });
                        dialog.setNegativeButton(R.string.text_know, ActivityHelper.CANCEL_CLICK_LISTENER);
                        dialog.show();
                    }
                });
            }
        }

        // Any refresh event re-requests stall info, whether or not a dialog was shown; unlike
        // loadShopInfo, no loading indicator is shown first.
        if (bean != null && bean.refresh) {
            requestStallsInfo(getUserInfo().storeID, this);
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DetailBean bean) {
        if (bean != null) {
            // Empty category text is replaced with a prompt asking the user to set shop
            // categories.
            final String categorys = getUserInfo().getCategoryText(this, 10);
            if (StringUtils.isNotEmpty(categorys)) {
                categoryText.setText(categorys);
            } else {
                categoryText.setText(getResources().getString(R.string.text_repease_demand_plese_put_shop_category));
            }
        }

    }

    @Override
    public void onLoaded(final StallsAdapterBean shopInfo) {
        // shopInfo is set before the UI runnable is posted, so openProductOrPrompt can check it
        // even if the header has not been redrawn yet.
        this.shopInfo = shopInfo;
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                ImageHelper.loadImage(userIcon, shopInfo.logo);
                if (StringUtils.isNotEmpty(shopInfo.storeName)) {
                    nameText.setText(shopInfo.storeName);
                }

                // Unlike the DetailBean handler, empty category text here leaves the previous text
                // as it is.
                final String categorys = getUserInfo().getCategoryText(MyShopActivity.this, 10);
                if (StringUtils.isNotEmpty(categorys)) {
                    categoryText.setText(categorys);
                }

                addrText.setText(shopInfo.getAddressInfo());

                getPhotoHelper().dismissLoading();

                // A product count of 0 hides the tab strip and the content; emptyLayout's own
                // visibility is not changed here.
                if(shopInfo.storeProductCount== 0){// 无商品
                    subnavLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                } else {// 有商品
                    subnavLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
