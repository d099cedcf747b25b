/*
 * Runs the signed-in user's "me" screen: it shows profile fields, wallet figures, safety and
 * verification status and badge counts, and routes taps to other screens. onCreate binds views,
 * attaches the shared click listeners, paints cached user info once through profileUpdater and
 * prepares the share helper. Every onResume fetches fresh data again: the profile and category
 * sync, the safety flag, the badge counts and the wallet figures. Network callbacks push all view
 * updates through mainHandler. Results come back through onActivityResult, keyed by request codes
 * 11 and 15, and through event-bus handlers that trigger refreshes.
 */
package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.bean.CacheCategoryBean;
import com.teldefen.adapter.bean.DUpCategoryBean;
import com.teldefen.adapter.bean.UpCategory;
import com.teldefen.app.WebContentActivity;
import com.teldefen.app.webview.InviteCodeActivity;
import com.teldefen.event.DetailBean;
import com.teldefen.event.SummaryBean;
import com.teldefen.event.ToggleBean;
import com.teldefen.image.ImageHelper;
import com.teldefen.image.ThirdPartyLogin;
import com.teldefen.message.MessageCenter;
import com.teldefen.presenter.MyCategoryPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.UnsupportedEncodingException;
import java.util.List;

import main.com.bellatro.order_lib.activity.account.TabParentOrderList_Activity;
import main.com.bellatro.order_lib.activity.mywallet.MyWalletActivity;
import main.com.bellatro.order_lib.activity.mywallet.PasswordActivity;
import main.com.bellatro.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料界面
 */
public class MyProfileActivity extends MyCategoryPresenter {
    private LinearLayout inviteLayout;
    private TextView redPriceText;
    String lastAreaIdKey = "lastAreaId";
    String lastAddressKey = "last_address";
    private View myProfileLayout;
    private View aboutUsLayout;
    private TextView nameText;
    private LinearLayout evaluationLayout;
    private TextView telText;
    private TextView safeText;
    private TextView companyText;
    private TextView addressText;
    private LinearLayout logoutLayout;
    private LinearLayout safeLayout;
    private LinearLayout weiFriendLayout;
    private LinearLayout weiMomentLayout;
    private LinearLayout qqLayout;
    private LinearLayout qqZoneLayout;
    private TextView numberText;
    private TextView pushNumberText;
    private TextView tabbar1NumberText;
    private TextView tabbar2NumberText;
    private TextView tabbar3NumberText;
    private TextView versionText;
    private TextView balanceText;
    private TextView labelTitle;
    private TextView authenticateText;
    private LinearLayout usPhoneLayout;

    private LinearLayout shopLayout;
    private RelativeLayout navRightLayout;
    private LinearLayout moneyLayout;
    private SimpleDraweeView userIcon;
    private LinearLayout orderListLayout;
    private LinearLayout protocolLayout;
    private LinearLayout conventionLayout;
    private LinearLayout tempLayout;
    private LinearLayout authenticateLayout;
    private LinearLayout redEnvelopeLayout;
    /**
     * Built in onCreate from shareService; before that it is null, so sharing works only after
     * onCreate has run.
     */
    public ThirdPartyLogin shareHelper;
    /**
     * Obtained once, when the activity is constructed, from the social-service factory with a
     * fixed descriptor, and passed to shareHelper in onCreate.
     */
    public UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Filled from the server response on every share tap and overwritten each time; no other
     * method reads them.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    /**
     * Starts false and only ever becomes true, either when the server reports a positive count in
     * refreshProfile or when SafeActivity returns set_yes_no. It is sent to SafeActivity as the
     * "safe" extra.
     */
    private boolean safeChecked = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.setContentView(R.layout.my_profile);
        super.onCreate(bundle);

        myProfileLayout = findViewById(R.id.my_profile);
        aboutUsLayout = findViewById(R.id.cell_about_us);

        safeLayout = (LinearLayout) findViewById(R.id.safe_layout);
        weiFriendLayout = (LinearLayout) findViewById(R.id.share_wei_friend);
        weiMomentLayout = (LinearLayout) findViewById(R.id.share_wei_moment);
        qqLayout = (LinearLayout) findViewById(R.id.share_qq);
        qqZoneLayout = (LinearLayout) findViewById(R.id.share_qq_qone);

        nameText = (TextView) findViewById(R.id.text_name);
        telText = (TextView) findViewById(R.id.text_tel);
        safeText = (TextView) findViewById(R.id.isSafe);
        tempLayout = (LinearLayout) findViewById(R.id.temp_layout);
        pushNumberText = (TextView) findViewById(R.id.text_push_number);
        shopLayout = (LinearLayout) findViewById(R.id.layout_shop);
        companyText = (TextView) findViewById(R.id.text_company);
        addressText = (TextView) findViewById(R.id.text_address);
        tabbar1NumberText = (TextView) findViewById(R.id.text_tabbar1_number);
        userIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        tabbar2NumberText = (TextView) findViewById(R.id.text_tabbar2_number);
        tabbar3NumberText = (TextView) findViewById(R.id.text_tabbar3_number);
        navRightLayout = (RelativeLayout) findViewById(R.id.nav_right_layout);
        numberText = (TextView) findViewById(R.id.text_number);
        labelTitle = (TextView) findViewById(R.id.label_title);
        versionText = (TextView) findViewById(R.id.text_app_version);
        usPhoneLayout = (LinearLayout) findViewById(R.id.layout_us_phone);
        evaluationLayout = (LinearLayout)findViewById(R.id.layout_evaluation);

        moneyLayout = (LinearLayout) findViewById(R.id.layout_my_money);
        balanceText = (TextView) findViewById(R.id.yue_tv);
        authenticateText = (TextView) findViewById(R.id.authenticate_txt);
        logoutLayout = (LinearLayout) findViewById(R.id.cell_logout);
        orderListLayout = (LinearLayout) findViewById(R.id.layout_my_orderlist);
        protocolLayout = (LinearLayout) findViewById(R.id.protocol_layout);
        conventionLayout = (LinearLayout) findViewById(R.id.convention_layout);
        authenticateLayout = (LinearLayout) findViewById(R.id.authenticate_layout);
        redPriceText = (TextView) findViewById(R.id.txt_red_price);
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.red_envelope_layout);
        // Tapping the phone row asks for confirmation before dialling the number held in the
        // us_phone string resource.
        usPhoneLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                getPhotoHelper().showDialConfirm(getString(R.string.us_phone));
            }
        });
        inviteLayout = (LinearLayout) findViewById(R.id.invite_layout);
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请码
                Intent intent = new Intent(MyProfileActivity.this, InviteCodeActivity.class);
                startActivity(intent);
            }
        });

        // menuClickListener and shareClickListener are field initializers, so they are already
        // assigned when onCreate runs, even though they appear later in the class.
        myProfileLayout.setOnClickListener(menuClickListener);
        aboutUsLayout.setOnClickListener(menuClickListener);
        weiFriendLayout.setOnClickListener(shareClickListener);
        orderListLayout.setOnClickListener(menuClickListener);
        weiMomentLayout.setOnClickListener(shareClickListener);
        qqLayout.setOnClickListener(shareClickListener);
        qqZoneLayout.setOnClickListener(shareClickListener);
        safeLayout.setOnClickListener(menuClickListener);
        shopLayout.setOnClickListener(menuClickListener);
        evaluationLayout.setOnClickListener(menuClickListener);
        navRightLayout.setOnClickListener(menuClickListener);
        moneyLayout.setOnClickListener(menuClickListener);
        protocolLayout.setOnClickListener(menuClickListener);
        authenticateLayout.setOnClickListener(menuClickListener);
        conventionLayout.setOnClickListener(menuClickListener);
        logoutLayout.setOnClickListener(menuClickListener);
        redEnvelopeLayout.setOnClickListener(menuClickListener);
        findViewById(R.id.cell_feedback).setOnClickListener(menuClickListener);

        labelTitle.setText(R.string.text_me);

        // Runs directly rather than being posted, because onCreate is already on the main thread;
        // the labels show cached user data until refreshProfile posts the updater again.
        profileUpdater.run();

        // Platforms and share settings are initialized here once, so later shareToChannel calls
        // can set content and share at once.
        shareHelper = new ThirdPartyLogin(this, shareService);
        shareHelper.initPlatforms();
        shareHelper.initShareSettings();
    }

    /**
     * Asks the server for wallet and order totals and writes them to the balance, order-count and
     * red-packet labels; a loading indicator covers the request.
     */
    private void refreshWalletInfo() {
        getPhotoHelper().showLoading();
        getUserService().syncBatch(new ProxyCallback() {

            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                super.onFinish(response, responseData);
                mainHandler.post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // On a failed response the labels keep their previous text and only the
                        // loading indicator is dismissed.
                        if (response.isSuccess()) {
                            try {
                                // The three fields are read in order, so if a later key is missing
                                // the JSONException is caught after the earlier labels are already
                                // set. For example, with no redPackageAmount, the balance and
                                // order count still update.
                                balanceText.setText(NumberUtils.DECIMAL_FORMAT.format(response.dataObject.getDouble("balanceCount")));
                                pushNumberText.setText(String.valueOf(response.dataObject.getInt("orderCount")));
                                redPriceText.setText(NumberUtils.DECIMAL_FORMAT.format(response.dataObject.getDouble("redPackageAmount")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // It sits inside the posted runnable, so the indicator closes after the
                        // labels change, whether or not the response succeeded.
                        getPhotoHelper().dismissLoading();
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                getPhotoHelper().dismissLoading();
            }

        });
    }

    /**
     * Fetches the share URL, title and text from the server each time, then fills the
     * platform-specific content chosen by the tapped view id. An id not in the switch fetches the
     * data but shares nothing.
     */
    private void shareToChannel(final int id) {
        getPhotoHelper().showLoading();
        getUserService().refreshData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData responseData) {
                // The indicator is dismissed as soon as the response arrives, before the share UI
                // is posted, so it never stays over the share dialog.
                getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取分享具体参数
                            shareUrl = JSONUtils.getString(response.dataObject, "url", "");
                            if (!shareUrl.contains("http")) {
                                shareUrl = "http://" + shareUrl;
                            }
                            shareTitle = JSONUtils.getString(response.dataObject, "shareTitle", "");
                            shareContent = JSONUtils.getString(response.dataObject, "shareContent", "");
                            // The case labels are view ids from the layout; each pair of set and
                            // share calls targets one platform, and the string passed to share
                            // names that platform for the helper.
                            switch (id) {
                                case R.id.share_wei_friend://友盟微信朋友
                                    shareHelper.setWeixinContent(R.drawable.share_icon, shareContent, shareTitle, shareUrl);
                                    shareHelper.share("微信", new ShareResultListener());
                                    break;
                                case R.id.share_wei_moment://友盟微信朋友圈
                                    shareHelper.setCircleContent(R.drawable.share_icon, shareContent, shareTitle, shareUrl);
                                    shareHelper.share("朋友圈", new ShareResultListener());
                                    break;
                                case R.id.share_qq://友盟QQ
                                    shareHelper.setQQContent(R.drawable.share_icon, shareContent, shareTitle, shareUrl);
                                    shareHelper.share("qq", new ShareResultListener());
                                    break;
                                case R.id.share_qq_qone://友盟QQ空间
                                    shareHelper.setQZoneContent(R.drawable.share_icon, shareContent, shareTitle, shareUrl);
                                    shareHelper.share("QQqone", new ShareResultListener());
                                    break;
                            }
                        }
                    });
                } else {
                    // A failed response shows a toast and leaves the previous share fields
                    // untouched.
                    getPhotoHelper().showToast("获取分享内容失败");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
                getPhotoHelper().dismissLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming refetches the profile and safety status, then starts the badge task on a
        // background thread, then requests wallet totals. The three steps finish in no fixed order
        // because each one posts its own UI work.
        refreshProfile();
        // The task itself touches no views; it only posts runnables to mainHandler, so a plain
        // thread is enough.
        new Thread(new BadgeRefreshTask()).start();
        refreshWalletInfo();
    }

    /**
     * Reads the current cart count and shows it on the cart badge, hiding the badge when the count
     * is zero. It is public so a hosting MainActivity can use the same name for its own badge
     * refresh.
     */
    public void onAddToCart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read inside the posted runnable, so the count reflects the cart at the moment
                // the main thread runs it, not when it was posted.
                final int count = ShoppingCartStore.count();
                numberText.setText(String.valueOf(count));
                numberText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The method name follows the EventBus convention for main-thread delivery. A non-null
     * PhotoController event recounts all badges.
     */
    public void onEventMainThread(PhotoController photoController) {
        if (photoController != null) {
            updateBadges();
        }
    }

    /**
     * Sends two independent requests. fetchData re-syncs categories and repaints the profile
     * labels when it completes, and initData can switch the safety label to its "yes" text.
     */
    public final void refreshProfile() {
        // 刷新同步信息
        getUserService().fetchData(new ProxyCallback<ImApiResponse>() {
            @Override
            public void onComplete() {
                // Categories are synced before the repaint is posted, so the DetailBean event
                // posted by syncCategories goes out before the labels change.
                syncCategories();
                mainHandler.post(profileUpdater);
            }

        });
        getUserService().initData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                // optInt returns 0 for a missing count, so an absent field is treated like no
                // safety setting. Nothing here ever sets the label back to "no".
                if (response.isSuccess() && response.dataObject.optInt("count") > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            safeText.setText(getActivity().getString(R.string.text_issafe_yes));
                            safeChecked = true;
                        }
                    });

                }
            }
        });
    }

    /**
     * Copies each cached category into an UpCategory, wipes both category preference files, saves
     * the copy only when it has entries, then empties the cached list and announces a DetailBean
     * event.
     */
    private void syncCategories() {
        UpCategory upCategory = new UpCategory();

        List<CacheCategoryBean> list = getUserInfo().categoryList;

        for (int i = 0; i < list.size(); i++) {
            // Only the logo code, title and the byjCode field are carried into each
            // DUpCategoryBean.
            DUpCategoryBean dup = new DUpCategoryBean(list.get(i).logoCode, list.get(i).categoryTitle, list.get(i).byjCode);

            upCategory.list_dup.add(dup);
        }

        SharedPreferences prefs = getSharedPreferences("category_type_category", Context.MODE_PRIVATE);
        // Both files are cleared even when the list is empty, so an empty server list leaves no
        // stored categories behind.
        prefs.edit().clear().apply();
        prefs = getSharedPreferences("category_type_car", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        if (upCategory.list_dup.size() > 0) {
            saveCategories(upCategory, false, true);
        }
        // The source list is emptied only after its items have been copied into upCategory, so the
        // save above still sees every entry.
        list.clear();
        EventBus.getDefault().post(new DetailBean());
    }

    /**
     * A non-null SummaryBean triggers the same full profile refresh that onResume performs.
     */
    public void onEventMainThread(SummaryBean summaryBean) {
        if (summaryBean != null) {
            refreshProfile();
        }
    }

    /**
     * 更新角标
     */
    private void updateBadges() {
        mainHandler.post(new BadgeCountUpdater());
    }

    /**
     * Run on a background thread from onResume; both calls only post work to mainHandler.
     */
    private class BadgeRefreshTask implements Runnable {
        @Override
        public void run() {
            updateBadges();
            onAddToCart();
        }
    }

    /**
     * Recounts messages from the message center and sets three tab badges. Each badge shows its
     * count when positive and is hidden otherwise.
     */
    private class BadgeCountUpdater implements Runnable {
        @Override
        public void run() {
            final MessageCenter center = getMessageCentre();

            // The first badge counts only group applications, and the second, below, counts only
            // group notices.
            final int groupApplyCount = center.getGroupApplyList().size();
            if (groupApplyCount > 0) {
                tabbar1NumberText.setVisibility(View.VISIBLE);
                tabbar1NumberText.setText(String.valueOf(groupApplyCount));
            } else {
                tabbar1NumberText.setVisibility(View.GONE);
            }

            final int groupNoticeCount = center.getGroupNoticeList().size();
            if (groupNoticeCount > 0) {
                tabbar2NumberText.setVisibility(View.VISIBLE);
                tabbar2NumberText.setText(String.valueOf(groupNoticeCount));
            } else {
                tabbar2NumberText.setVisibility(View.GONE);
            }

            // The third badge adds ten separate message lists. For example, 2 friend applications,
            // 1 system notice and 3 pending messages make 3 here, then 6 in totalCount.
            final int myViewUnreadMessageCount = center.getFriendApplyList().size()
                    + center.getFriendNoticeList().size()
                    + center.getSystemNoticeList().size()
                    + center.getOrderNoticeList().size()
                    + center.getCommentNoticeList().size()
                    + center.getServiceNoticeList().size()
                    + center.getActivityNoticeList().size()
                    + center.getWalletNoticeList().size()
                    + center.getPushQueue().size()
                    + center.getOfflineMessages().size();

            final int totalCount = myViewUnreadMessageCount + center.getPendingMessages().size();

            if (totalCount > 0) {
                tabbar3NumberText.setVisibility(View.VISIBLE);
                tabbar3NumberText.setText(String.valueOf(totalCount));
            } else {
                // Unlike the other two badges, this one becomes INVISIBLE rather than GONE, so it
                // keeps its layout space when empty.
                tabbar3NumberText.setVisibility(View.INVISIBLE);
            }

            // When this screen is hosted inside MainActivity, the host's cart badge is refreshed
            // too.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onAddToCart();
            }
        }
    }

    /**
     * One listener serves most rows and branches on the clicked view's id. Unlisted ids fall to
     * default and do nothing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
            switch (v.getId()) {
                case R.id.nav_right_layout:
                    // 购物车
                    Intent intent = new Intent(MyProfileActivity.this, ShoppingCartListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.cell_logout:
                    showLogoutDialog();
                    break;
                case R.id.my_profile:
                    editProfile();
                    break;
                case R.id.layout_my_orderlist:
                    // 订单列表
                    final Intent intent2 = new Intent(MyProfileActivity.this, TabParentOrderList_Activity.class);
                    startActivity(intent2);
                    break;
                case R.id.red_envelope_layout:
                    // 红包列表
                    startActivity(new Intent(MyProfileActivity.this, MyRedEnvelopesListActivity.class));
                    break;
                case R.id.layout_my_money:
                    //查找用户是否有支付密码
                    getPhotoHelper().showLoading();
                    getUserService().queryData(new ProxyCallback() {
                        @Override
                        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                            handleResponse((ImApiResponse) response, responseData);
                        }

                        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                            super.onFinish(response, responseData);
                            if (response.isSuccess()) {
                                JSONObject obj = response.dataObject;
                                // getInt throws JSONException when "exist" is absent; onFinish
                                // declares that exception, so it propagates out of the callback.
                                int exist = obj.getInt("exist");
                                Intent intent;
                                // Only exist == 1 opens the wallet. Any other value, such as 0,
                                // opens password setup first.
                                if (exist == 1) {
                                    intent = new Intent(MyProfileActivity.this, MyWalletActivity.class);
                                } else {
                                    intent = new Intent(MyProfileActivity.this, PasswordActivity.class);
                                }
                                startActivity(intent);
                            } else {
                                getPhotoHelper().showToast(response.message);
                            }
                            getPhotoHelper().dismissLoading();
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            getPhotoHelper().dismissLoading();
                        }
                    });
                    break;
                case R.id.authenticate_layout:
                    // Status 1 shows an informational dialog and status 3 does nothing. Every
                    // other value, such as 0 or 2, opens verification, and its result arrives
                    // under request code 15.
                    if (getUserInfo().applyStatus == 1) {
                        getPhotoHelper().showKnownDialogRes(R.string.tip_message);
                    } else if (getUserInfo().applyStatus != 3) {
                        startActivityForResultFromBottom(new Intent(MyProfileActivity.this, AuthenticateAccountActivity.class), 15);
                    }
                    break;
                case R.id.layout_shop:
                    // 清空相应的消息
                    getMessageCentre().addGroupApplyMessage(null);
                    // 我的店铺
                    final Intent intent3 = new Intent(MyProfileActivity.this, MyShopActivity.class);
                    // Passed as an int extra named extra_tabbarIndex with the value 1.
                    intent3.putExtra("extra_tabbarIndex", 1);
                    startActivity(intent3);
                    break;
                case R.id.layout_evaluation:
                    // 清空相应的消息
                    getMessageCentre().addGroupNoticeMessage(null);
                    // This reuses the intent variable declared in the cart case; all cases share
                    // one switch scope, and each case assigns it before use.
                    intent = new Intent();
                    intent.setClass(MyProfileActivity.this, EvaluationListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.cell_feedback:
                    // 意见反馈
                    final Intent intent4 = new Intent(MyProfileActivity.this, FeedbackActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.cell_about_us:
                    // 版本更新
                    getPhotoHelper().checkAppUpdate(true);
                    break;
                case R.id.convention_layout:
                    // 交易协议
                    intent = new Intent(getActivity(), WebContentActivity.class);
                    // The agreement page is a server-side path appended to the API base URL, shown
                    // in the shared web activity under a localized title.
                    intent.putExtra("extra_url", ApiServiceImpl.BASE_URL + "/h5/tradingContract.jsp");
                    intent.putExtra("extra_labelTitle", getString(R.string.convention_title));
                    startActivity(intent);
                    break;
                case R.id.protocol_layout:
                    // 隐私协议
                    intent = new Intent(getActivity(), WebContentActivity.class);
                    intent.putExtra("extra_url", ApiServiceImpl.BASE_URL + "/h5/privacypolicy.jsp");
                    intent.putExtra("extra_labelTitle", getString(R.string.protocol_title));
                    startActivity(intent);
                    break;
                case R.id.safe_layout://安全中心

                    intent = new Intent();
                    intent.setClass(getActivity(), SafeActivity.class);
                    intent.putExtra("safe", safeChecked);
                    // Request code 11 pairs with the check in onActivityResult that marks safety
                    // as set.
                    startActivityForResult(intent, 11);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 编辑个人资料
     */
    private void editProfile() {
        // Fetches the profile status and opens the profile editor with a flag derived from the
        // response. The loading dialog is closed in onComplete.
        getPhotoHelper().showLoadingDialog("正在获取资料信息");
        getUserService().downloadData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    // A missing code defaults to 0, so the flag below becomes false; only code 1
                    // sets it to true.
                    final int code = JSONUtils.getInt(response.dataObject, "code", 0);
                    final Intent intent = new Intent(MyProfileActivity.this, PerfectProfileActivity.class);
                    intent.putExtra(PerfectProfileActivity.EXTRA_IS_SIGNED_PROVIDER, code == 1);
                    startActivity(intent);
                } else {
                    getPhotoHelper().showToast("无法获取资料信息");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            @Override
            public void onComplete() {
                // Dismissal lives in onComplete, so the dialog closes on success, failure and
                // error alike.
                getPhotoHelper().dismissLoading();
            }
        });
    }

    /**
     * 退出登录确认对话框
     */
    public final void showLogoutDialog() {
        // Only the confirm button acts; cancel uses the shared cancel listener and leaves the user
        // signed in.
        new CommonDialog(this).setMessage("确定退出登录？").setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming only posts ToggleBean(true) on the default bus; this screen does no
                // further logout work itself.
                EventBus.getDefault().post(new ToggleBean(true));
            }
        }).setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER).show();
    }

    /**
     * Paints the profile labels from getUserInfo(). It is run directly in onCreate and posted to
     * mainHandler after each profile fetch, so it must be called on the main thread.
     */
    private final Runnable profileUpdater = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // An empty name shows a hint instead, so a previously set name text is not cleared
            // here.
            if (StringUtils.isEmpty(getUserInfo().name)) {
                nameText.setHint(getString(R.string.text_profile_plese_input_name));
            } else {
                nameText.setText(getUserInfo().name);
            }
            companyText.setText(getUserInfo().storeTitle);
            telText.setText(getUserInfo().userAccount);
            // The status values map to labels as 3 verified, 1 under review and 2 rejected. Any
            // other value leaves the label text as it was.
            if (getUserInfo().applyStatus == 3) {
                authenticateText.setText("已认证");
            }
            if (getUserInfo().applyStatus == 1) {
                authenticateText.setText("审核中");
            }
            if (getUserInfo().applyStatus == 2) {
                authenticateText.setText("已拒绝");
            }

            // The placeholder is used only when both the area text and the address are empty; if
            // either one is present, the full address is shown.
            if (StringUtils.isEmpty(getUserInfo().getAreaText()) && StringUtils.isEmpty(getUserInfo().address)) {
                addressText.setText(getResources().getString(R.string.text_profile_plese_input_address));
            } else {
                addressText.setText(getUserInfo().getFullAddress()
                );
            }
            // Identities 0, 2 and 3 hide tempLayout, and every other identity value shows it.
            if (getUserInfo().identity == 0 || getUserInfo().identity == 2 || getUserInfo().identity == 3) {
                tempLayout.setVisibility(View.GONE);
            } else {
                tempLayout.setVisibility(View.VISIBLE);
            }
            versionText.setText("1.9.0" + getVersionSuffix());
            // The avatar is reloaded on every run, so each profile refresh picks up a changed
            // avatar.
            ImageHelper.loadImage(userIcon, getUserInfo().avatar);
        }
    };

    /**
     * Returns the parent activity, i.e. the host when this screen is embedded in another activity.
     * When started on its own, this activity itself is returned.
     */
    @Override
    protected Activity getActivity() {
        return getParent() != null ? getParent() : this;
    }

    private String getVersionSuffix() {
        return "";
    }

    /**
     * Every share row passes its own view id on, and shareToChannel uses that id to choose the
     * platform.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareToChannel(view.getId());
        }
    };

    /**
     * The result flag is not inspected; every callback writes the same log line.
     */
    private class ShareResultListener implements ThirdPartyLogin.ShareCallback {
        @Override
        public void onResult(boolean result) {
            LogUtils.e(getClass().getName(), "success");
        }
    }

    /**
     * Only the request code and a boolean extra decide the outcome; the resultCode is not checked.
     * A null intent, or an extra that is false or missing, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 11 && intent != null && intent.getBooleanExtra("set_yes_no", false)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    safeText.setText(getActivity().getString(R.string.text_issafe_yes));
                    safeChecked = true;
                }
            });

        } else if (requestCode == 15 && intent != null && intent.getBooleanExtra("apply", false)) {
            // A submitted verification request switches the label to "under review" without
            // waiting for a profile refresh.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    authenticateText.setText("审核中");
                }
            });
        }
    }
}
