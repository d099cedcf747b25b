/*
 * Shows one contact's profile, shop and up to three products, and lets the viewer send a friend
 * request, answer one, save the contact to the phone or dial them. onCreate reads the user, id and
 * calling page from the intent, binds every view in onAddToCart, then loadContact requests the
 * profile. The response goes to onContactLoaded, which rebuilds user and posts
 * updateViewsRunnable, which in turn posts friendStateRunnable for the contact rows. Sending a
 * request, agreeing or refusing each call loadContact again on success, so the screen is redrawn
 * from a fresh answer. updateCount and hasChanges record whether a reload after the first
 * succeeded, and onBackPressed hands that flag back to the caller.
 */
package com.teldefen.constant;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.event.StatusBean;
import com.teldefen.app.purchase.ShopDetailActivity;
import com.teldefen.image.ImageHelper;
import com.teldefen.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import main.com.bellatro.order_lib.image.ImageViews;

/**
 * 查看联系人页面
 */

public class UserDetailActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Counts successful profile loads; the first load is not treated as a change, so hasChanges
     * turns true only from the second success on.
     */
    private int updateCount;
    /**
     * Returned to the caller as ischanges; e.g. open the screen (updateCount 0 to 1, flag stays
     * false), tap agree, reload succeeds (updateCount is 1, so the flag becomes true).
     */
    private boolean hasChanges;

    // 联系人型号
    private UserBean user;
    /**
     * Id from extra_longUserId, -1 when that extra is absent; in that case the id comes from user,
     * so the caller must supply at least one of the two extras.
     */
    private long userId;
    // 来自哪个页面
    private String fromAct;

    // 用户头像
    private SimpleDraweeView avatarImage;
    private TextView nameText;
    private TextView companyText;
    private TextView cityText;
    // 电话
    private TextView phoneText;
    // 微信
    private TextView wechatText;
    // QQ
    private TextView qqText;
    // 邮箱
    private TextView emailText;
    // 采购数量
    private TextView purchaseNumberText;
    // 身份
    private TextView identityText;
    // 添加联系人按钮
    private Button addContactButton;
    // 发消息按钮
    private Button sendButton;
    // 同意/拒绝layout
    private LinearLayout refuseOrAgreeLayout;
    // 同意/拒绝
    private Button refuseButton, agreeButton;
    // 已是好友界面
    private LinearLayout friendYesLayout;
    // 星级
    private RatingBar ratingBar;
    // 加好友布局
    private ViewGroup addFriendView;
    // 发消息，加联系人布局
    private ViewGroup sendAndAddContactLayout;
    //分割线
    private View emptyViewCenter;
    // 所有分类
    private TextView allCategoryText;
    // 所有分类layout
    private LinearLayout categoryLayout;
    // 所有分类不可见
    private LinearLayout categoryGoneLayout;
    // 展开所有分类
    private TextView openCategoryText;
    //分割线
    private ImageView ivLine1, ivLine2, ivLine3;
    // 店铺布局
    private LinearLayout shopLayout;
    //图片
    private SimpleDraweeView productImage1, productImage2, productImage3;
    // 金额
    private TextView priceText1, priceText2, priceText3;
    // 地址
    private TextView addressText;
    //商铺
    private TextView shopNameText;
    // 店铺logo
    private SimpleDraweeView storeLogoImage;
    // 店铺布局
    private LinearLayout itemHeaderLayout;
    //电话
    private LinearLayout phoneLayout;
    //微信
    private LinearLayout wechatLayout;
    //qq
    private LinearLayout qqLayout;
    //Email
    private LinearLayout emailLayout;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_contact);
        super.onCreate(savedInstanceState);
        // extra_obj may be left out when extra_longUserId is given; either way user is replaced by
        // the loaded profile in onContactLoaded.
        user = (UserBean) getIntent().getSerializableExtra("extra_obj");
        userId = getIntent().getLongExtra("extra_longUserId",-1);
        fromAct = getIntent().getStringExtra("from_act");
        // Normalised to an empty string so the equals checks in loadContact never run on null.
        if (StringUtils.isEmpty(fromAct)) {
            fromAct = "";
        }
        getDialogHelper().titleView.setText(R.string.text_contact_detail);
        // The title bar's left button goes through onBackPressed so it reports ischanges the same
        // way the system back key does.
        getDialogHelper().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Views must be bound before loadContact, because its callbacks write into these fields.
        onAddToCart();
        loadContact();
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ischanges", hasChanges);
        // Result code 30 carries the ischanges flag back to the opening screen.
        setResult(30, intent);
        finish();
    }

    /**
     * Binds every view field and makes this activity the click listener of the category toggle,
     * add-contact button, shop header, add-friend view and agree/refuse buttons; the send button
     * and the contact rows get their listeners later, once data has arrived.
     */
    public void onAddToCart() {
        avatarImage = (SimpleDraweeView) findViewById(R.id.image);
        nameText = (TextView) findViewById(R.id.text_name);
        companyText = (TextView) findViewById(R.id.text_company);
        cityText = (TextView) findViewById(R.id.text_city_name);
        phoneText = (TextView) findViewById(R.id.tx_phone1);
        wechatText = (TextView) findViewById(R.id.tx_wx);
        qqText = (TextView) findViewById(R.id.tx_qq);
        emailText = (TextView) findViewById(R.id.tx_email);
        purchaseNumberText = (TextView) findViewById(R.id.txtPurchaseNumber);
        identityText = (TextView) findViewById(R.id.text_tag_buyer);
        ratingBar = (RatingBar) findViewById(R.id.rb_starts);
        addContactButton = (Button) findViewById(R.id.button_add_contact);
        sendButton = (Button) findViewById(R.id.button_send);
        sendAndAddContactLayout = (ViewGroup) findViewById(R.id.view_send_and_add_contact);
        emptyViewCenter = (View) findViewById(R.id.empty_view_center);

        allCategoryText = (TextView) findViewById(R.id.txt_all_category);
        categoryLayout = (LinearLayout) findViewById(R.id.layout_category);
        categoryGoneLayout = (LinearLayout) findViewById(R.id.layout_category_gone);
        openCategoryText = (TextView) findViewById(R.id.txt_open_category);
        openCategoryText.setOnClickListener(this);

        ivLine1 = (ImageView) findViewById(R.id.line1);
        ivLine2 = (ImageView) findViewById(R.id.line2);
        ivLine3 = (ImageView) findViewById(R.id.line3);
        shopLayout = (LinearLayout) findViewById(R.id.ln_shop);
        productImage1 = (SimpleDraweeView) findViewById(R.id.image1);
        productImage2 = (SimpleDraweeView) findViewById(R.id.image2);
        productImage3 = (SimpleDraweeView) findViewById(R.id.image3);
        priceText1 = (TextView) findViewById(R.id.txt_money);
        priceText2 = (TextView) findViewById(R.id.money_2);
        priceText3 = (TextView) findViewById(R.id.money_3);
        addressText = (TextView) findViewById(R.id.text_address);
        shopNameText = (TextView) findViewById(R.id.text_shop_name);
        storeLogoImage = (SimpleDraweeView) findViewById(R.id.user_icon);

        itemHeaderLayout = (LinearLayout) findViewById(R.id.item_header);

        addContactButton.setOnClickListener(this);
        itemHeaderLayout.setOnClickListener(this);

        // 加好友
        addFriendView = (ViewGroup) findViewById(R.id.view_add_friend);
        addFriendView.setOnClickListener(this);
        //同意/拒绝
        refuseOrAgreeLayout = (LinearLayout) findViewById(R.id.refuse_or_agree);
        refuseButton = (Button) findViewById(R.id.bt_refuse);
        agreeButton = (Button) findViewById(R.id.bt_agree);
        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        friendYesLayout = (LinearLayout) findViewById(R.id.friend_yes);
        phoneLayout = (LinearLayout) findViewById(R.id.ln_phone);
        wechatLayout = (LinearLayout) findViewById(R.id.ln_wechat);
        qqLayout = (LinearLayout) findViewById(R.id.ln_qq);
        emailLayout = (LinearLayout) findViewById(R.id.ln_email);
    }

    /**
     * Shows loading and requests the profile of userId, or of user.userID when userId is not
     * positive; the endpoint depends on the calling page, and both paths end in onContactLoaded.
     */
    private void loadContact(){
        getPhotoHelper().showLoading();
        if (fromAct.equals(FindContactListActivity.class.getName())
                || fromAct.equals(MyContactListActivity.class.getName()))
        {
            final long reqUserId = userId > 0 ? userId : user.userID;
            // Opened from FindContactListActivity sends mode 1 to loadData, from
            // MyContactListActivity mode 2.
            getUserService().loadData(reqUserId, fromAct.equals(FindContactListActivity.class.getName()) ? 1 : 2, new ProxyCallback() {
                @Override
                public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                    onResult((ImApiResponse) result, responseData);
                }

                @Override
                public void onError(Exception error) {
                    // On failure onContactLoaded is not reached, so the views keep what they
                    // showed before.
                    getPhotoHelper().handleError(error);
                }

                public void onResult(ImApiResponse response, RequestCallback.ResponseData responseData) {
                    onContactLoaded(response);
                }
            });
        }else {
            // Any other caller, including an empty fromAct, goes through modifyData with the same
            // id fallback.
            final long reqUserId = userId > 0 ? userId : user.userID;
            getUserService().modifyData(reqUserId, new ProxyCallback() {
                @Override
                public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                    onResult((ImApiResponse) result, responseData);
                }

                @Override
                public void onError(Exception error) {
                    getPhotoHelper().handleError(error);
                }

                public void onResult(ImApiResponse response, RequestCallback.ResponseData responseData) {
                    onContactLoaded(response);
                }
            });
        }

    }

    /**
     * Dismisses loading, then on success counts the load, rebuilds user from response.dataObject
     * and posts the view refresh; on failure it shows the load-failure tip and keeps the previous
     * user.
     */
    private void onContactLoaded(ImApiResponse response) {
        getPhotoHelper().dismissLoading();
        if (response.isSuccess()) {
            if (updateCount > 0) {
                hasChanges = true;
            }
            updateCount++;
            // The loaded data replaces user as a whole, so values that came in extra_obj do not
            // outlive the first successful load.
            user = new UserBean(response.dataObject);

            if (user != null) {
                // The refresh is posted to mainHandler rather than run from inside the callback.
                mainHandler.post(updateViewsRunnable);
            }
        } else {
            getPhotoHelper().showErrorTipsRes(response,R.string.text_load_failure);
        }
    }

    /**
     * Fills the profile views from user; it runs again after every successful reload.
     */
    Runnable updateViewsRunnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            ImageViews.setImageResized(avatarImage, user.avatar, 128, 128);
            nameText.setText(user.name);
            companyText.setText(user.storeTitle);
            // An areaID of 0 or less hides the city line; the same test chooses the address text
            // further down.
            cityText.setVisibility(user.areaID > 0 ? View.VISIBLE : View.GONE);
            cityText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo((user.areaID)));
            identityText.setText(user.identityName);
            // Identity 0, 2 or 3 shows the purchase count, any other value shows the bid count.
            if (user.identity == 0 || user.identity == 2 || user.identity == 3) {
                purchaseNumberText.setText("采购 " + user.purchaseNum);
            } else {
                purchaseNumberText.setText("报价 " + user.bidNum);
            }
            ratingBar.setRating(user.starNum);
            // One of the three action areas is shown for each listed dealStatus: -1, 2 and 4 show
            // add-friend, 3 shows send and add-contact, 0 and 1 show agree/refuse; any other value
            // leaves all three as they were.
            switch (user.dealStatus) {
                case -1:
                case 2:
                case 4:
                    addFriendView.setVisibility(View.VISIBLE);
                    refuseOrAgreeLayout.setVisibility(View.GONE);
                    sendAndAddContactLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    sendAndAddContactLayout.setVisibility(View.VISIBLE);
                    addFriendView.setVisibility(View.GONE);
                    refuseOrAgreeLayout.setVisibility(View.GONE);
                    break;
                case 0:
                case 1:
                    refuseOrAgreeLayout.setVisibility(View.VISIBLE);
                    addFriendView.setVisibility(View.GONE);
                    sendAndAddContactLayout.setVisibility(View.GONE);
                    break;
            }
            // The user id and name ride on the send button as tags for the shared send listener
            // attached on the next line.
            sendButton.setTag(R.id.tag_user_uid, user.userID);
            sendButton.setTag(R.id.tag_uname, user.name);
            sendButton.setOnClickListener(getChatHelper().sendMessageClickListener);

            //我的经营范围
            if (StringUtils.isNotEmpty(user.categoryName)) {
                categoryGoneLayout.setVisibility(View.VISIBLE);
                allCategoryText.setText(user.categoryName);
            } else {
                categoryGoneLayout.setVisibility(View.GONE);
            }
            // 分类不超过120字时直接完整显示，隐藏展开按钮
            if (user.categoryName == null || user.categoryName.length() <= 120) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        categoryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        openCategoryText.setVisibility(View.GONE);
                    }
                });
            }
            //商铺
            shopLayout.setVisibility(StringUtils.isNotEmpty(user.storeTitle) ? View.VISIBLE : View.GONE);
            // The shop block is hidden for identity 0, 2 or 3, the same set that shows a purchase
            // count above.
            shopLayout.setVisibility(user.identity == 0 || user.identity == 2 || user.identity == 3 ? View.GONE : View.VISIBLE);
            // Fills up to three product slots in list order; a list of two fills slots 1 and 2 and
            // leaves slot 3 as it was. Tapping a filled image opens that product by productID.
            if (user.productList != null && user.productList.size() > 0) {
                if (user.productList.size() > 0) {
                    ImageHelper.loadImage(productImage1, user.productList.get(0).pic);
                    priceText1.setVisibility(View.VISIBLE);
                    priceText1.setText("￥ " + NumberUtils.toThousandSymbolStringWithZero(user.productList.get(0).price));
                    productImage1.setVisibility(View.VISIBLE);
                    productImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductDetail(user.productList.get(0).productID);
                        }
                    });
                }
                if (user.productList.size() > 1) {
                    ImageHelper.loadImage(productImage2, user.productList.get(1).pic);
                    priceText2.setVisibility(View.VISIBLE);
                    priceText2.setText("￥ " + NumberUtils.toThousandSymbolStringWithZero(user.productList.get(1).price));
                    productImage2.setVisibility(View.VISIBLE);
                    productImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductDetail(user.productList.get(1).productID);
                        }
                    });
                }
                if (user.productList.size() > 2) {
                    ImageHelper.loadImage(productImage3, user.productList.get(2).pic);
                    priceText3.setVisibility(View.VISIBLE);
                    priceText3.setText("￥ " + NumberUtils.toThousandSymbolStringWithZero(user.productList.get(2).price));
                    productImage3.setVisibility(View.VISIBLE);
                    productImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductDetail(user.productList.get(2).productID);
                        }
                    });
                }
            }
            // With areaID 0 or less the placeholder text replaces the address and user.address is
            // not shown; otherwise the area name is put in front of it.
            addressText.setText(user.areaID > 0 ? CityAreaConstant.getShowProvinceCityAreaNameInfo(user.areaID) + user.address : "未完善店铺地址");
            shopNameText.setText(StringUtils.isNotEmpty(user.storeTitle)?user.storeTitle : "未完善店铺名称");
            ImageHelper.loadImage(storeLogoImage,user.storeLogo);
            // The contact rows are filled by a separate posted task after the main views.
            mainHandler.post(friendStateRunnable);
        }
    };

    /**
     * Until dealStatus is 3, all four contact rows show the add-friend prompt instead of data. At
     * 3, each row shows its value and gets its action, or is hidden together with its divider when
     * the value is empty; the email row has no divider of its own.
     */
    Runnable friendStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (user.dealStatus != 3) {
                phoneLayout.setVisibility(View.VISIBLE);
                phoneText.setText(getResources().getString(R.string.text_add_friend_please));
                wechatLayout.setVisibility(View.VISIBLE);
                wechatText.setText(getResources().getString(R.string.text_add_friend_please));
                qqLayout.setVisibility(View.VISIBLE);
                qqText.setText(getResources().getString(R.string.text_add_friend_please));
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(getResources().getString(R.string.text_add_friend_please));
            } else {
                if (StringUtils.isNotEmpty(user.userAccount)) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneText.setText(user.userAccount);
                    // Both tags hold the account: dialClickListener reads tag_tel, and tag_data is
                    // the slot the copy listener reads on the other rows.
                    phoneLayout.setTag(R.id.tag_tel, user.userAccount);
                    phoneLayout.setTag(R.id.tag_data, user.userAccount);
                    phoneLayout.setOnClickListener(dialClickListener);
                } else {
                    phoneLayout.setVisibility(View.GONE);
                    ivLine1.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(user.wechat)) {
                    wechatLayout.setVisibility(View.VISIBLE);
                    wechatText.setText(user.wechat);
                    wechatLayout.setTag(R.id.tag_data, user.wechat);
                    // WeChat, QQ and email are copied on a long press rather than opened.
                    wechatLayout.setOnLongClickListener(copyLongClickListener);
                } else {
                    wechatLayout.setVisibility(View.GONE);
                    ivLine2.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(user.qq)) {
                    qqLayout.setVisibility(View.VISIBLE);
                    qqText.setText(user.qq);
                    qqLayout.setTag(R.id.tag_data, user.qq);
                    qqLayout.setOnLongClickListener(copyLongClickListener);
                } else {
                    qqLayout.setVisibility(View.GONE);
                    ivLine3.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(user.email)) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailText.setText(user.email);
                    emailLayout.setTag(R.id.tag_data, user.email);
                    emailLayout.setOnLongClickListener(copyLongClickListener);
                } else {
                    emailLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Copies the view's tag_data string to the clipboard; returning false reports the long press
     * as not consumed.
     */
    View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String s = (String) v.getTag(R.id.tag_data);
            getPhotoHelper().copyToClipboard(s);
            return false;
        }
    };

    /**
     * true 展开
     */
    private boolean categoryExpanded = false;
    @Override
    public void onClick(View v) {
        // Dispatches on view id to shop detail, the category toggle, saving to contacts, sending a
        // friend request, or answering one.
        int viewId = v.getId();
        switch (viewId){
            case R.id.item_header:
                Intent intent = new Intent();
                intent.setClass(this, ShopDetailActivity.class);
                // The store id is passed as a string under put_key.
                intent.putExtra("put_key", String.valueOf(user.storeId));
                startActivityWithSlide(intent);
                break;
            case R.id.txt_open_category:
                // categoryExpanded starts false, so the first tap expands to full height and
                // switches to the close label; the next tap sets the height back to 70dp converted
                // to pixels.
                if (categoryExpanded) {
                    categoryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)AppUtils.dpToPx(getResources(), 70)));
                    openCategoryText.setText(getResources().getString(R.string.text_open_category));
                    categoryExpanded = false;
                } else {
                    categoryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    openCategoryText.setText(getResources().getString(R.string.text_close_category));
                    categoryExpanded = true;
                }
                break;
            case R.id.button_add_contact:
                // Opens the insert-or-edit contact screen prefilled with the name and, only when
                // userAccount is non-empty, that account as a mobile number.
                Intent intent1 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent1.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent1.putExtra(ContactsContract.Intents.Insert.NAME, user.name);
                if (StringUtils.isNotEmpty(user.userAccount)) {
                    intent1.putExtra(ContactsContract.Intents.Insert.PHONE, user.userAccount);
                    intent1.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                }
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.text_save_failure, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.view_add_friend:
                //好友申请  || 操作
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPhotoHelper().createContactDialog(user, null,new ProxyCallback() {
                            @Override
                            public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                                onResult((ImApiResponse) result, responseData);
                            }
                            public void onResult(ImApiResponse response, RequestCallback.ResponseData responseData) {
                                if (response.isSuccess()) {
                                    // The peers list then hides the add button of the row this
                                    // detail was opened from.
                                    StatusBean requested = new StatusBean();
                                    requested.enabled = true;
                                    requested.code = 1;
                                    EventBus.getDefault().post(requested);
                                    loadContact();
                                } else {
                                    getPhotoHelper().showResponseError(response,"添加失败");
                                }
                            }
                            @Override
                            public void onError(Exception error) {
                                getPhotoHelper().handleError(error);
                            }
                        }).show();
                    }
                });
                break;
            case R.id.bt_refuse:
            case R.id.bt_agree:
                //同意拒绝操作
                getPhotoHelper().showLoading();
                // Agree sends 3 and refuse sends 2 for user.userID; 3 is also the dealStatus under
                // which the send area and the real contact data appear. On success loadContact
                // shows loading again and redraws.
                getUserService().saveData(user.userID, v.getId() == R.id.bt_agree ? 3 : 2, new ProxyCallback() {
                    @Override
                    public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                        onResult((ImApiResponse) result, responseData);
                    }
                    public void onResult(ImApiResponse response, RequestCallback.ResponseData responseData) {
                        getPhotoHelper().dismissLoading();
                        if (response.isSuccess()) {
                            loadContact();
                        }else{
                            getPhotoHelper().showResponseError(response,"请求失败");
                        }
                    }
                    @Override
                    public void onError(Exception error) {
                        getPhotoHelper().handleError(error);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation in a dialog that neither back nor an outside touch can close; only the
     * dial button calls dialPhone, and cancel uses the shared cancel listener.
     */
    private final View.OnClickListener dialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing tag turns into an empty string through the default, and an empty or blank
            // number opens no dialog.
            final String phone = StringUtils.getString(v.getTag(R.id.tag_tel), "").trim();
            if (StringUtils.isNotEmpty(phone)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog dialog = new CommonDialog(getActivity());
                        dialog.setMessage("线下交易请注意资金安全，谨防受骗。是否拨打" + phone);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
                        dialog.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPhotoHelper().dialPhone(phone);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
    };


    /**
     * 跳转到商品详情
     */
    private void openProductDetail(int productId){
        // Opens the product with startActivity, without the slide transition used for the shop
        // header.
        Intent intent = new Intent();
        intent.setClass(this, ProductDetailActivity.class);
        intent.putExtra("extra_productId", productId);
        intent.putExtra("is_from", 3);
        startActivity(intent);
    }

}
