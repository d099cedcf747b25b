package com.teldefen;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldefen.app.me.MyProfileActivity;
import com.teldefen.app.purchase.ShopListActivity;
import com.teldefen.app.purchase.TabView2Activity;
import com.teldefen.app.purchase.TabView3Activity;
import com.teldefen.app.release.PurchaseCenterActivity;
import com.teldefen.event.ToggleBean;
import com.teldefen.message.MessageCenter;
import com.teldefen.presenter.MainPresenter;
import com.teldefen.receiver.MyJPushReceiver;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractTabViewActivityGroup;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.photo.PhotoController;

import main.com.bellatro.order_lib.cart.ShoppingCartStore;

/**
 * 主activity
 */
public class MainActivity extends AbstractTabViewActivityGroup implements View.OnClickListener {
    /**
     * Hosts the five tabs, their badges, the first-launch guide and the back-key exit dialog. This
     * static is overwritten in onCreate from the "tag_push" extra (default 1). Tabs 2 and 3 copy
     * it as "extra_tabbarIndex" whenever their intent is built.
     */
    public static int pushTabIndex = 1;
    /**
     * Cleared when the exit dialog is confirmed.
     */
    public static boolean logoutPending = false;
    private final String firstLaunchKey = "isone";
    private final String welcomePrefsName = "welcome";
    private final String baseFileName = "ddBase.txt";
    private MainPresenter mainPresenter;
    private long retryInterval = 10L;
    /**
     * Starts true on every new instance, so updatePush runs on each logged-in onCreate.
     */
    private boolean pushNeedsUpdate = true;
    private ImageView tab1Icon;
    private TextView tab1Label;
    private ImageView tab2Icon;
    private TextView tab2Label;
    private ImageView tab3Icon;
    private TextView tab3Label;
    private ImageView tab4Icon;
    private TextView tab4Label;
    private ImageView tab5Icon;
    private TextView tab5Label;
    private SharedPreferences welcomePrefs;
    TextView tab1Badge;
    private TextView tab3Badge;
    TextView tab5Badge;
    TextView tab2Badge;
    private FrameLayout guideRoot;
    private RelativeLayout guideCircleLayout;
    private LinearLayout guidePageLayout;
    private LinearLayout guideShopLayout;
    private TextView guideBackground;
    private ImageView guideImage1;
    private ImageView guideImage2;
    /**
     * Storage and location permissions, requested on every onCreate.
     */
    private String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. Keep this order so the tab views exist while
        // the base class initialises.
        super.setContentView(R.layout.main);
        super.onCreate(savedInstanceState);
        requestPermissions();
        mainPresenter = new MainPresenter(this);
        findTabViews();
        ZhaoqipeiApp.finishAllActivities();
        welcomePrefs = getSharedPreferences(welcomePrefsName, 0);
        tab1Badge = (TextView) findViewById(R.id.text_tabbar1_number);
        tab5Badge = (TextView) findViewById(R.id.text_tabbar5_number);
        tab2Badge = (TextView) findViewById(R.id.text_tabbar2_number);
        tab3Badge = (TextView) findViewById(R.id.text_tabbar3_number);
        pushTabIndex = getIntent().getIntExtra("tag_push", 1);

        setupGuide(welcomePrefs);
        //同步下ImHelper的数据
        ImHelper.syncJPushAliasAndTags(getApplication());
        // The message service, order data and push update start only for a logged-in user.
        if (getUserInfo().hasToken()) {
            startService(new Intent(this, MessageCentreService.class));
            mainPresenter.initOrderData();

            if (pushNeedsUpdate) {
                MyJPushReceiver.updatePush(this);
                pushNeedsUpdate = false;
            }
        }

        mainPresenter.checkCarDatabaseVersion();
        getPhotoHelper().setEnabled(false);
        ChatUtils.onChatStop();
        ImHelper.updateImProfile(this);


        mainPresenter.fetchQiniuFix();
        mainPresenter.fetchHotCar();
        mainPresenter.ensureUserProfile();
    }

    private void requestPermissions()
    {
        getPhotoHelper().getPermissionHelper().requestPermissions(null, permissions);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any non-null PhotoController event recomputes all badges.
     */
    public void onEventMainThread(PhotoController event) {
        if (event != null) {
            onAddToCart();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getTransitionMode() {
        return 1;
    }

    /*
    * 新人引导
    * */
    private void setupGuide(SharedPreferences prefs) {

        // The guide shows only on first launch ("isone" defaults to true) and only for identity 1.
        // The flag is cleared at once, so leaving mid-guide does not bring it back next launch.
        if (prefs.getBoolean(firstLaunchKey, true) && getUserInfo().identity == 1) {
            //执行新手引导页
            guideBackground = (TextView) findViewById(R.id.background_page);
            guideRoot = (FrameLayout) findViewById(R.id.page_root);
            guideCircleLayout = (RelativeLayout) findViewById(R.id.layout_circle);
            guideImage1 = (ImageView) findViewById(R.id.img_page1);
            guideImage2 = (ImageView) findViewById(R.id.img_page2);
            guidePageLayout = (LinearLayout) findViewById(R.id.layout_page);
            guideShopLayout = (LinearLayout) findViewById(R.id.layout_myshop);

            // Alpha 150 of 255 leaves the screen behind partly visible.
            guideBackground.getBackground().setAlpha(150);
            guideBackground.setVisibility(View.VISIBLE);
            guideBackground.setOnClickListener(this);
            guideImage1.setVisibility(View.VISIBLE);
            guideRoot.setVisibility(View.VISIBLE);
            guideCircleLayout.setVisibility(View.VISIBLE);

            guideImage1.setOnClickListener(this);
            guideShopLayout.setOnClickListener(this);
            guideImage2.setOnClickListener(this);
            // These listeners are attached only on this path, so onClick's guide branches run only
            // after the fields above are set.
            guideCircleLayout.setOnClickListener(this);

            prefs.edit().putBoolean(firstLaunchKey, false).apply();
        } else {
            // Outside the first launch, only the root is looked up and hidden; the other guide
            // fields stay null.
            guideRoot = (FrameLayout) findViewById(R.id.page_root);
            guideRoot.setVisibility(View.GONE);
        }
    }


    @SuppressLint("SetTextI18n")
    public final void onAddToCart() {
        int largeNumber = 0;
        MessageCenter messageCenter = getMessageCentre();
        // The tab 1 badge combines private unread, IM unread and group unread counts.
        int countNumber2 = messageCenter.sumUnreadCounts() + ImHelper.getUnreadCount() + messageCenter.sumGroupUnreadCounts();
        if (countNumber2 > 0) {
            tab1Badge.setText(String.valueOf(countNumber2));
            tab1Badge.setVisibility(View.VISIBLE);
        } else {
            tab1Badge.setVisibility(View.GONE);
        }

        int countNumber3 = getMessageCentre().getMutedUnreadCounts().size();
        if (countNumber3 > 0) {
            tab3Badge.setVisibility(View.VISIBLE);
            tab3Badge.setText(String.valueOf(countNumber3));
        }else{
            // INVISIBLE, unlike the other badges, keeps the badge's layout space.
            tab3Badge.setVisibility(View.INVISIBLE);
        }

        int countNumber4 = messageCenter.getGroupApplyList().size();
        int countNumber5 = messageCenter.getGroupNoticeList().size();
        int cartCount = ShoppingCartStore.count();
        largeNumber += messageCenter.getFriendApplyList().size() + messageCenter.getFriendNoticeList().size();
        largeNumber += messageCenter.getSystemNoticeList().size() + messageCenter.getOrderNoticeList().size();
        largeNumber += messageCenter.getCommentNoticeList().size();
        largeNumber += messageCenter.getActivityNoticeList().size();
        largeNumber += messageCenter.getServiceNoticeList().size();
        int walletApplyCount = messageCenter.getWalletNoticeList().size(); //钱包
        largeNumber += walletApplyCount + messageCenter.getPushQueue().size();
        // For example, 2 friend applies, 1 system notice and 3 cart items show "6" on tab 5.
        int total = largeNumber + (countNumber4 + countNumber5 + cartCount);
        if (total > 0) {
            tab5Badge.setVisibility(View.VISIBLE);
            tab5Badge.setText(total + "");
        } else {
            tab5Badge.setVisibility(View.GONE);
        }
        // Hidden first, then re-shown without a number only when the purchase count is positive.
        tab2Badge.setVisibility(View.GONE);


        Log.i("DEV", "getMessageCentre().getPurchaseCount()-" + getMessageCentre().getPurchaseCount());
        if (getMessageCentre().getPurchaseCount() > 0) {
            tab2Badge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Intent createTab1Intent(boolean paramBoolean) {
        Intent localIntent = new Intent(this, PurchaseCenterActivity.class);
        showIntentInContent(localIntent);
        return localIntent;
    }

    @Override
    public Intent createTab2Intent(boolean paramBoolean) {
        Intent localIntent = new Intent(this, TabView2Activity.class);
        localIntent.putExtra("extra_tabbarIndex", pushTabIndex);
        showIntentInContent(localIntent);
        return localIntent;
    }

    @Override
    protected Intent createTab3Intent(boolean paramBoolean) {
        Intent intent = new Intent(this, TabView3Activity.class);
        intent.putExtra("extra_tabbarIndex", pushTabIndex);
        showIntentInContent(intent);
        return intent;
    }

    @Override
    public Intent createTab4Intent(boolean paramBoolean) {
        Intent localIntent = new Intent(this, ShopListActivity.class);
        showIntentInContent(localIntent);
        return localIntent;
    }

    @Override
    public Intent createTab5Intent(boolean paramBoolean) {
        // Request 5 is sent every time the tab 5 intent is built.
        getUserService().loadData(5, null);
        Intent localIntent = new Intent(this, MyProfileActivity.class);
        showIntentInContent(localIntent);
        return localIntent;
    }

    @Override
    public void showIntentInContent(Intent data) {
        boolean bool = true;
        // The match is decided before super.showIntentInContent runs. refreshDelayed then goes to
        // whatever activity is current afterwards.
        Object object = getCurrentActivity();
        // While the current activity is an AbstractListActivity, data must name an explicit
        // component, since getComponent() is dereferenced here.
        if ((data == null) || (!(object instanceof AbstractListActivity)) || (!object.getClass().getName().equals(data.getComponent().getClassName()))) {
            bool = false;
        }
        super.showIntentInContent(data);

        if (bool) {
            ((AbstractListActivity) getCurrentActivity()).refreshDelayed();
        }
    }

    @Override
    public void selectTab(int tabIndex, boolean flag) {
        super.selectTab(tabIndex, flag);
    }


    private void findTabViews() {
        tabView1 = findViewById(R.id.tabbar1);
        tabView2 = findViewById(R.id.tabbar2);
        tabView3 = findViewById(R.id.tabbar3);
        tabView4 = findViewById(R.id.tabbar4);
        tabView5 = findViewById(R.id.tabbar5);
        tab1Icon = ((ImageView) findViewById(R.id.tabbar1_image));
        tab2Icon = ((ImageView) findViewById(R.id.tabbar2_image));
        tab3Icon = ((ImageView) findViewById(R.id.tabbar3_image));
        tab4Icon = ((ImageView) findViewById(R.id.tabbar4_image));
        tab5Icon = ((ImageView) findViewById(R.id.tabbar5_image));
        tab1Label = ((TextView) findViewById(R.id.tabbar1_text));
        tab2Label = ((TextView) findViewById(R.id.tabbar2_text));
        tab3Label = ((TextView) findViewById(R.id.tabbar3_text));
        tab4Label = ((TextView) findViewById(R.id.tabbar4_text));
        tab5Label = ((TextView) findViewById(R.id.tabbar5_text));
    }

    /**
     * Icons do not follow tab order: tab 3 uses icon 5, tab 4 icon 3, tab 5 icon 4.
     * resetTabBackgrounds must keep the same mapping. An index outside 1–5 changes nothing.
     */
    @Override
    protected void highlightTab(int tabIndex) {
        int textColor = ContextCompat.getColor(this, R.color.teldefen_app_color);

        switch (tabIndex) {
            default:
                break;
            case 1:
                if (tabView1 != null) {
                    tab1Icon.setImageResource(R.drawable.tabbar_icon_1_click);
                    tab1Label.setTextColor(textColor);
                }
                break;
            case 2:
                if (tabView2 != null) {
                    tab2Icon.setImageResource(R.drawable.tabbar_icon_2_click);
                    tab2Label.setTextColor(textColor);
                }
                break;
            case 3:
                if (tabView3 != null) {
                    tab3Icon.setImageResource(R.drawable.tabbar_icon_5_click);
                    tab3Label.setTextColor(textColor);
                }
                break;
            case 4:
                if (tabView4 != null) {
                    tab4Icon.setImageResource(R.drawable.tabbar_icon_3_click);
                    tab4Label.setTextColor(textColor);
                }
                break;
            case 5:
                if (tabView5 != null) {
                    tab5Icon.setImageResource(R.drawable.tabbar_icon_4_click);
                    tab5Label.setTextColor(textColor);
                }
                break;
        }
    }

    /**
     * Restores every tab's normal icon and text color, with the same icon mapping as highlightTab.
     */
    @Override
    protected void resetTabBackgrounds() {
        tab1Icon.setImageResource(R.drawable.tabbar_icon_1);
        tab2Icon.setImageResource(R.drawable.tabbar_icon_2);
        tab3Icon.setImageResource(R.drawable.tabbar_icon_5);
        tab4Icon.setImageResource(R.drawable.tabbar_icon_3);
        tab5Icon.setImageResource(R.drawable.tabbar_icon_4);
        int textColor = ContextCompat.getColor(this, R.color.stalls_tabbar_text_color);
        tab1Label.setTextColor(textColor);
        tab2Label.setTextColor(textColor);
        tab3Label.setTextColor(textColor);
        tab4Label.setTextColor(textColor);
        tab5Label.setTextColor(textColor);
    }

    /**
     * The positive button does not call logout. It opens the home screen, finishes this activity,
     * clears logoutPending and fades out.
     */
    private final void confirmLogout() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(R.string.confrim_logout);
        dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
        dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialogInterface.dismiss();
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivity(home);
                MainActivity.this.finish();
                logoutPending = false;
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        boolean isBack = false;
        // Only BACK with action 0 (ACTION_DOWN) opens the dialog and is consumed. Every other
        // event goes to super.
        if (paramKeyEvent != null && paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && paramKeyEvent.getAction() == 0) {
            confirmLogout();
            isBack = true;
        } else {
            isBack = super.dispatchKeyEvent(paramKeyEvent);
        }
        return isBack;
    }

    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        switch (id) {
            // Guide step one switches to tab 5 and swaps the first image for the page layout.
            case R.id.layout_circle:
                selectTab(5, true);
                guideImage1.setVisibility(View.GONE);
                guideCircleLayout.setVisibility(View.GONE);
                guidePageLayout.setVisibility(View.VISIBLE);
                break;
            // The second image closes the guide. Clicks on the background or shop layout fall to
            // default and do nothing.
            case R.id.img_page2:
                guideRoot.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Called by MainPresenter.logout: the push connection closes and the message service stops.
     */
    public void onLogout() {
        getMessageCentre().getPushClient().closeSocket();
        stopService(new Intent(this, MessageCentreService.class));
    }

    /**
     * Only a non-null event with on set triggers logout; others are ignored.
     */
    public void onEventMainThread(ToggleBean bean) {
        if (bean != null && bean.on) {
            mainPresenter.logout();
        }
    }

}
