/*
 * Lets the user view and edit their profile and store data (name, avatar, store name, area,
 * address, identity, category and contact fields) and submit it through the user service. onCreate
 * fills the inputs from getUserInfo(), takes the area from saved location preferences when the
 * profile has none, and locks fields according to applyStatus and the signed-provider extra. Area
 * and identity are chosen in ScrollerPickerDialog pickers whose listeners write selectedArea,
 * identityIndex and isRepairCategory, which the submit listener then validates. Camera and gallery
 * images both end in onImageCropped, which uploads the bytes and keeps the returned key for
 * saveProfile. saveProfile locates first, then sends the request, and on success copies the values
 * back into user info and closes.
 */
package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teldefen.R;
import com.teldefen.constant.ShopTypeConstant;
import com.teldefen.event.DetailBean;
import com.teldefen.event.SummaryBean;
import com.teldefen.image.ImageHelper;
import com.teldefen.image.LocationHelper;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.popup.SimpleItemsDialog2;
import com.teldefen.presenter.MyCategoryPresenter;
import com.teldefen.view.ScrollerNumberPicker;
import com.e.a.b.j;
import com.e.a.d.e;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.bellatro.client.android.util.ValidationUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.b.a.c_2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * getUserInfo(), getPhotoHelper(), getUserService(), getUserHelper(), getDialogHelper() and
 * mainHandler are inherited from MyCategoryPresenter or its own superclasses.
 */
public class PerfectProfileActivity extends MyCategoryPresenter {

    /**
     * Read in onCreate with a default of false; when true, the store name, category, area, address
     * and identity are shown grey and read-only.
     */
    public static String EXTRA_IS_SIGNED_PROVIDER = "extra_boolean_is_signed_provider";  //是否为入驻商

    /**
     * -1 means no identity; otherwise it is an index into ShopTypeConstant.shopTypes, set from
     * user info in onCreate or by the identity picker's OK button, and sent as the identity in
     * saveProfile.
     */
    private int identityIndex = -1; // 身份标识
    /**
     * Set as soon as a new bitmap is processed in onImageCropped, before its upload finishes; only
     * the back-button check reads it.
     */
    private boolean avatarChanged = false;
    private EditText userNameInput;
    private SimpleDraweeView userIcon;
    private EditText stallsNameInput;
    private EditText stallsAddressInput;
    private TextView stallsCategoryText;
    private TextView userAccountText;
    private EditText weixinInput;
    private EditText qqInput;
    private EditText emailInput;
    private TextView stallsAreaText;
    private View stallsAreaArrow;
    private View userNameBackground;
    private View stallsNameBackground;
    private View stallsAddressBackground;
    /**
     * Filled by the ViewInject annotation rather than by findViews; it is hidden for signed
     * providers.
     */
    @ViewInject(R.id.imageView6)
    private View avatarOverlay;
    private ViewGroup userInfoContainer;
    private LinearLayout stallsCategoryCell;
    private View stallsCategoryArrow;
    private LinearLayout stallsAreaCell;
    private TextView identityText;
    private ScrollerPickerDialog areaPicker;
    private ScrollerPickerDialog categoryPicker;
    /**
     * 所有的汽修汽配身份
     */
    private ArrayList<String> categoryTypes = new ArrayList<String>();
    /**
     * Identity names that set isRepairCategory to true and hide the category cell; filled once in
     * initCategoryLists.
     */
    private ArrayList<String> repairShopTypes = new ArrayList<String>();
    /**
     * Identity names that set isRepairCategory to false and show the category cell.
     */
    private ArrayList<String> dealerTypes = new ArrayList<String>();
    private CityArea selectedProvince;// 选中的省份
    private CityArea selectedCity;// 选中的城市
    /**
     * This is what the submit listener reads for the area ID. onCreate replaces it, the area
     * picker replaces it on its first build and on every district selection, and OK only updates
     * the text.
     */
    private CityArea selectedArea;// 选中的区域

    private LocationHelper locationService;

    /**
     * Only committed to identityText and identityIndex when the identity picker's OK is pressed.
     */
    private String pendingIdentity;// 即将选中的身份

    /**
     * Starts as the key extracted from the current avatar URL, so an unchanged avatar is sent back
     * as it was.
     */
    private String avatarUploadKey;
    /**
     * Lets an empty store name pass validation; it stays as last set when an identity is in
     * neither list.
     */
    private boolean isRepairCategory;// 是否为汽修类别
    private boolean isSignedProvider;// 是否为入驻商

    /**
     * onCreate replaces this with identityClickListener for locked profiles, and with null for
     * signed providers.
     */
    private final View.OnClickListener areaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onAddToCart();
        }
    };

    /**
     * Request code 200 is the one that onImageCropped and onGalleryResult check before handling a
     * result.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        void showAvatarOptions() {
            SimpleItemsDialog2 dialog = new SimpleItemsDialog2(PerfectProfileActivity.this);
            String[] items = new String[]{getString(R.string.text_capture_photo), getString(R.string.text_take_photo_from_gallery)};
            dialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The which values follow the order of the items array: 0 is the camera entry
                    // and 1 the gallery entry.
                    switch (which) {
                        case 0:
                            getPhotoHelper().takePhoto(200, 0, 0);
                            break;
                        case 1:
                            getPhotoHelper().pickImages(200, 1, false);
                            break;
                    }
                }
            }).show();
        }

        @Override
        public void onClick(View v) {
            showAvatarOptions();
        }
    };

    /**
     * 检查资料是否有未保存的修改
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Compares text lengths, not contents, for name, store title, address and area, plus
            // the identity index and the avatar flag; the contact fields are not part of the
            // check.
            if (("" + userNameInput.getText()).length() == getUserInfo().name.length()
                    && getUserInfo().storeTitle.length() == ("" + stallsNameInput.getText()).length()
                    && getUserInfo().address.length() == ("" + stallsAddressInput.getText()).length()
                    && getUserInfo().identity == identityIndex
                    && (getUserInfo().getAreaText().length() == ("" + stallsAreaText.getText()).length())
                    && !avatarChanged) {

                finish();

            } else {

                // Keep has a null listener, so it only dismisses the dialog and the screen stays
                // open; back finishes and drops the edits.
                CommonDialog dialog = new CommonDialog(PerfectProfileActivity.this);
                dialog.setMessage(getString(R.string.save_user_profile));
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.keep, null);
                dialog.setNegativeButton(R.string.text_back, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * 提交请求
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The trimmed values are the ones both validated below and sent in saveProfile.
            final String nameTxt = userNameInput.getText().toString().trim();// 姓名
            final String stallsNameText = stallsNameInput.getText().toString().trim();
            final String stallsAddressText = stallsAddressInput.getText().toString().trim();// 详细地址

            int areaIDValueText = 0;// 地区ID

            // Area ID 0 means unresolved. A selectedArea with areaID 0 (the placeholder built in
            // onCreate) is resolved from the saved province and district preferences, and a null
            // selectedArea leaves 0, which fails the area check.
            SharedPreferences preferences = getSharedPreferences("location_file", Activity.MODE_PRIVATE);
            if (selectedArea != null) {
                if (selectedArea.areaID == 0) {

                    areaIDValueText = CityAreaConstant.getArea_areaId(preferences.getString("province", ""), preferences.getString("districe", ""));
                } else {
                    areaIDValueText = selectedArea.areaID;
                }
            }

            // Checks run in this order and the first failure shows its message and stops: store
            // name unless repair category, category text for identities 1, 4 and 5, area ID above
            // 0, address, name, then a Chinese-name check.
            if (StringUtils.isEmpty(stallsNameText) && !isRepairCategory) {

                getPhotoHelper().showKnownDialogRes(R.string.text_stalls_plese_input_name);

            } else if ((identityIndex == 1 || identityIndex == 4 || identityIndex == 5) && StringUtils.isEmpty(getUserInfo().getCategoryText(PerfectProfileActivity.this, 0))) {

                getPhotoHelper().showKnownDialogRes(R.string.text_stalls_plese_select_category);

            } else if (areaIDValueText <= 0) {

                getPhotoHelper().showKnownDialogRes(R.string.text_stalls_update_plese_area);

            } else if (StringUtils.isEmpty(stallsAddressText)) {

                getPhotoHelper().showKnownDialogRes(R.string.text_stalls_update_plese_address);

            } else if (StringUtils.isEmpty(nameTxt)) {

                getPhotoHelper().showKnownDialogRes(R.string.text_login_plese_input_name);

            } else if (!ValidationUtils.isChineseName(nameTxt)) {

                getPhotoHelper().showKnownDialogRes(R.string.text_profile_input_name_tips);

            } else if ((identityIndex == 0 || identityIndex == 2 || identityIndex == 3) && identityIndex != getUserInfo().identity) {
                // A copy is needed because the anonymous listener can only capture effectively
                // final locals, and areaIDValueText is reassigned above.
                final int finalAreaIDValueText = areaIDValueText;
                CommonDialog dialog = new CommonDialog(PerfectProfileActivity.this);
                dialog.setMessage(PerfectProfileActivity.this.getResources().getString(R.string.text_choose_stalls_dialogMessage));
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.text_choose_stalls_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveProfile(nameTxt, stallsNameText, stallsAddressText, finalAreaIDValueText);
                    }

                });
                dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.DISMISS_CLICK_LISTENER);
                dialog.show();

            } else {
                saveProfile(nameTxt, stallsNameText, stallsAddressText, areaIDValueText);
            }
        }
    };

    /**
     * 点击选择我的商品类别
     */
    private final View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The category text is refreshed when this screen resumes and when a DetailBean event
            // arrives.
            final Intent intent = new Intent(PerfectProfileActivity.this.getActivity(), MyCategoryActivity.class);
            intent.putExtra("extra_is_purchase_list", true);
            startActivity(intent);
        }
    };

    /**
     * 身份标识点击事件
     */
    private View.OnClickListener identityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shown for locked profiles; applyStatus values other than 1 and 3 do nothing here,
            // although onCreate only attaches this listener for those two.
            if (getUserInfo().applyStatus == 1) {
                getPhotoHelper().showKnownDialogRes(R.string.tip_message2);
            } else if (getUserInfo().applyStatus == 3) {
                getPhotoHelper().showKnownDialogRes(R.string.tip_message3);
            }
        }
    };

    /**
     * Posted to mainHandler after a successful save, so SummaryBean subscribers are told before
     * the screen closes.
     */
    final Runnable saveSuccessRunnable = new Runnable() {

        @Override
        public void run() {
            EventBus.getDefault().post(new SummaryBean());
            finish();
        }
    };

    /**
     * Set inside the locate callback and read straight away to fill the two location arguments of
     * the save request.
     */
    private c_2 currentLocation;

    /**
     * Handed to the upload started in onImageCropped; the loading shown there is dismissed here in
     * either outcome.
     */
    private e uploadCallback = new e() {

        @Override
        public void a(String mKey, j result, JSONObject response) {
            // 隐藏提示
            getPhotoHelper().dismissLoading();
            // The key of a successful upload replaces the avatar key loaded in onCreate, and it
            // is what saveProfile sends. A failed upload keeps the old key.
            if (result.a()) {
                avatarUploadKey = mKey;
            } else {
                getPhotoHelper().showToast("图片上传失败");
            }
        }

    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever the superclass does in onCreate
        // already sees this layout's views.
        setContentView(R.layout.my_perfect_profile);

        super.onCreate(savedInstanceState);

        getDialogHelper().titleView.setText(R.string.text_my_profile);//个人资料
        getDialogHelper().setLeftClickListener(saveClickListener);

        isSignedProvider = getIntent().getBooleanExtra(EXTRA_IS_SIGNED_PROVIDER, false);

        initCategoryLists();
        findViews();

        if (StringUtils.isNotEmpty(getUserInfo().name)) {
            userNameInput.setText(getUserInfo().name);
            // Puts the cursor at the end of short names and at position 5 otherwise: a 3-character
            // name gives 3, an 8-character name gives 5.
            userNameInput.setSelection(Math.min(5, getUserInfo().name.length()));
        }
        userAccountText.setText(getUserInfo().userAccount);
        weixinInput.setText("" + getUserInfo().weixin);
        qqInput.setText("" + getUserInfo().qq);
        emailInput.setText("" + getUserInfo().email);
        stallsNameInput.setText(getUserInfo().storeTitle);
        stallsAddressInput.setText(getUserInfo().address);

        if (StringUtils.isEmpty(getUserInfo().getAreaText())) {
            SharedPreferences preferences = getSharedPreferences("location_file", Activity.MODE_PRIVATE);
            String provinceName = preferences.getString("province", "");
            if (StringUtils.isNotEmpty(provinceName)) {
                // Drops the last character of the province name, then joins province, city and
                // district with spaces. For example 广东省, 深圳市 and 南山区 become 广东 深圳市 南山区, the
                // space-separated form that onAddToCart splits to preselect the picker.
                String areaTxt = provinceName.substring(0, provinceName.length() - 1) + ",";
                areaTxt += preferences.getString("city", "") + ".";
                areaTxt += preferences.getString("districe", "");
                areaTxt = areaTxt.replace(",", " ").replace(".", " ");
                stallsAreaText.setText(areaTxt);
            }
            // This placeholder makes the submit listener derive the area ID from preferences
            // unless the picker replaces it.
            selectedArea = new CityArea(0, 0, preferences.getString("city", ""), null);

        } else {

            stallsAreaText.setText(getUserInfo().getAreaText());
            // Keeps the profile's areaID, so submitting without opening the picker resends the
            // same area.
            selectedArea = new CityArea(getUserInfo().areaID, 0, getSharedPreferences("location_file", Activity.MODE_PRIVATE).getString("province", ""), null);
        }

        // The avatar key comes from the stored URL so that saving without a new photo keeps the
        // same avatar.
        avatarUploadKey = getUserHelper().extractObjectKey(getUserInfo().avatar);
        ImageHelper.loadImage(userIcon, getUserInfo().avatar);
        getDialogHelper().setRightButton(R.string.text_save, submitClickListener);
        //检测是否选择过汽修或汽配
        if (getUserInfo().identity >= 0) {
            // Maps the saved identity index to its name and sets isRepairCategory, so the
            // store-name rule in submit applies before the picker is used.
            updateCategoryFlag(ShopTypeConstant.shopTypes.get(getUserInfo().identity));
        }

        // 设置身份标识为空的判断
        if (getUserInfo().identity == -1) {
            // An identity of -1 leaves identityIndex at -1; any other value copies it into
            // identityIndex.
            identityText.setText("");
        } else {
            identityText.setText(ShopTypeConstant.shopTypes.get(getUserInfo().identity));
            identityIndex = getUserInfo().identity;
        }

        //初始化身份标识状态
        if (getUserInfo().applyStatus == 3 || getUserInfo().applyStatus == 1) {
            // For applyStatus 1 or 3 the background views take clicks and show a tip, the inputs
            // stop taking focus, and the identity and area listeners set in findViews are
            // replaced.
            userNameBackground.setOnClickListener(identityClickListener); //姓名背景点击事件
            stallsNameBackground.setOnClickListener(identityClickListener); //店铺名背景点击事件
            stallsAddressBackground.setOnClickListener(identityClickListener); //详细地址背景点击事件
            identityText.setOnClickListener(identityClickListener);
            stallsAreaCell.setOnClickListener(identityClickListener);

            userNameInput.setFocusable(false);
            userNameInput.setFocusableInTouchMode(false);
            stallsNameInput.setFocusable(false);
            stallsNameInput.setFocusableInTouchMode(false);
            stallsAddressInput.setFocusable(false);
            stallsAddressInput.setFocusableInTouchMode(false);
        } else {
            // Without the lock, the backgrounds are removed so taps reach the inputs.
            userNameBackground.setVisibility(View.GONE);
            stallsAddressBackground.setVisibility(View.GONE);
            stallsNameBackground.setVisibility(View.GONE);
        }

        //初始化已入驻状态(禁止更多不可编辑的信息)
        if (isSignedProvider) {
            // Runs after the applyStatus block and overrides it for signed providers: these
            // backgrounds are hidden and the inputs are disabled instead.
            stallsNameBackground.setVisibility(View.GONE);
            stallsAddressBackground.setVisibility(View.GONE);

            stallsNameInput.setEnabled(false);
            stallsNameInput.setTextColor(android.support.v4.content.ContextCompat.getColor(PerfectProfileActivity.this, R.color.gray));

            // Clearing the listeners means neither the category screen nor the area picker can be
            // opened.
            stallsCategoryCell.setOnClickListener(null);
            stallsCategoryCell.setBackgroundResource(R.color.white);
            stallsCategoryText.setTextColor(android.support.v4.content.ContextCompat.getColor(PerfectProfileActivity.this, R.color.gray));
            stallsCategoryArrow.setVisibility(View.INVISIBLE);

            stallsAreaCell.setOnClickListener(null);
            stallsAreaCell.setBackgroundResource(R.color.white);
            stallsAreaText.setTextColor(android.support.v4.content.ContextCompat.getColor(PerfectProfileActivity.this, R.color.gray));
            stallsAreaArrow.setVisibility(View.INVISIBLE);

            stallsAddressInput.setEnabled(false);
            stallsAddressInput.setTextColor(android.support.v4.content.ContextCompat.getColor(PerfectProfileActivity.this, R.color.gray));

            identityText.setTextColor(android.support.v4.content.ContextCompat.getColor(PerfectProfileActivity.this, R.color.gray));
            avatarOverlay.setVisibility(View.INVISIBLE);
            // This also drops the identity listener, whichever one applyStatus left in place.
            identityText.setOnClickListener(null);
        }

        getUserService().requestData(7, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新商品类别
        if (getUserInfo().identity == 0 || getUserInfo().identity == 2 || getUserInfo().identity == 3) {
            // Uses the saved identity, not identityIndex, so a choice made in the picker but not
            // yet saved does not hide the cell here.
            stallsCategoryCell.setVisibility(View.GONE);
        } else {
            // Re-read on every resume, so returning from MyCategoryActivity shows the current
            // category text.
            stallsCategoryText.setText(getUserInfo().getCategoryText(PerfectProfileActivity.this, 0));
        }
    }

    /**
     * Must run after setContentView and before onCreate fills the fields. The listeners it
     * registers are the unlocked defaults that onCreate may later replace.
     */
    private void findViews() {
        userInfoContainer = (ViewGroup) findViewById(R.id.view_user_icon_name);
        userNameInput = (EditText) findViewById(R.id.input_user_name);
        userIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        stallsNameInput = (EditText) findViewById(R.id.input_stalls_name);
        stallsAreaText = (TextView) findViewById(R.id.text_stalls_area);
        stallsAreaArrow = findViewById(R.id.stalls_area_arrow_right);
        stallsAddressInput = (EditText) findViewById(R.id.input_stalls_address);
        stallsCategoryText = (TextView) findViewById(R.id.text_stalls_category);
        stallsCategoryArrow = findViewById(R.id.stalls_category_arrow_right);
        userAccountText = (TextView) findViewById(R.id.input_tel);
        weixinInput = (EditText) findViewById(R.id.input_weixin);
        qqInput = (EditText) findViewById(R.id.input_qq);
        emailInput = (EditText) findViewById(R.id.input_emailss);

        stallsNameBackground = findViewById(R.id.background_input_stalls_name);
        userNameBackground = findViewById(R.id.background_input_user_name);
        stallsAddressBackground = findViewById(R.id.background_input_stalls_address);

        findViewById(R.id.cell_user_icon).setOnClickListener(avatarClickListener);
        stallsCategoryCell = (LinearLayout) findViewById(R.id.cell_stalls_category);
        stallsCategoryCell.setOnClickListener(categoryClickListener);

        stallsAreaCell = (LinearLayout) findViewById(R.id.cell_stalls_area);
        stallsAreaCell.setOnClickListener(areaClickListener);

        identityText = (TextView) findViewById(R.id.identity_tv);
        // This default opens the identity picker; onCreate replaces it for locked profiles and
        // clears it for signed providers.
        identityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIdentityPicker();
            }
        });

        //定位
        locationService = new LocationHelper(this);
    }

    /**
     * Shows progress, waits for locate to call back, then sends every field in a single request.
     * On success the local user info is updated and the screen closes through saveSuccessRunnable.
     */
    private final void saveProfile(final String name, final String storeTitle, final String address, final int areaId) {
        getPhotoHelper().showProgress(R.string.text_saveing);

        locationService.locate(new Runnable() {
            @Override
            public void run() {
                // If the locator is null, both location arguments are sent as 0.
                currentLocation = locationService.getLocator();
                // The contact fields are read from the inputs at send time, not when submit was
                // pressed.
                getUserService().requestData(name, avatarUploadKey, storeTitle, address, areaId, identityIndex, "" + weixinInput.getText(),
                        "" + qqInput.getText(),
                        "" + emailInput.getText(),
                        (currentLocation != null ? currentLocation.c() : 0)
                        , currentLocation != null ? currentLocation.b() : 0, new ProxyCallback() {
                            @Override
                            public void onFinish(Object serviceResult, ResponseData response) {
                                // The service result is cast to ImApiResponse, so the request is
                                // expected to produce that type.
                                final ImApiResponse apiResponse = (ImApiResponse) serviceResult;
                                handleSaveResult(apiResponse, response);
                            }

                            @Override
                            public void onError(Exception e) {
                                getPhotoHelper().handleError(e);
                            }

                            /**
                             * 编辑资料结果处理
                             */
                            public void handleSaveResult(ImApiResponse result, final ResponseData rd) {
                                // Loading is dismissed on either outcome before the result is
                                // checked.
                                getPhotoHelper().dismissLoading();
                                if (result.isSuccess()) {
                                    getPhotoHelper().showErrorTipsRes(result, R.string.text_save_successful);
                                    // Only the submitted fields are copied into user info and
                                    // persisted; the avatar key is sent but not stored here.
                                    getUserInfo().name = name;
                                    getUserInfo().storeTitle = storeTitle;
                                    getUserInfo().address = address;
                                    getUserInfo().areaID = areaId;
                                    getUserInfo().identity = identityIndex;
                                    getUserInfo().weixin = "" + weixinInput.getText();
                                    getUserInfo().qq = "" + qqInput.getText();
                                    getUserInfo().email = "" + emailInput.getText();
                                    getUserInfo().save();
                                    // Posted rather than run directly, so finishing happens on the
                                    // main thread.
                                    mainHandler.post(saveSuccessRunnable);
                                } else {
                                    getPhotoHelper().showErrorTipsRes(result, R.string.text_save_failure);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 选中类型分类后回调
     */
    public void onEventMainThread(DetailBean detailBean) {
        // A non-null event re-reads the category text from user info; the event's contents are not
        // used.
        if (detailBean != null) {
            stallsCategoryText.setText(getUserInfo().getCategoryText(PerfectProfileActivity.this, 0));
        }
    }

    @Override
    public void onImageCropped(int requestCode, Bitmap bmp) {
        // Both the camera and the gallery path end here with code 200.
        if (requestCode == 200) {

            getPhotoHelper().showProgress(R.string.text_uploading);
            // The timestamp makes each cached file name unique, so a new photo never overwrites
            // the previous one.
            String fileName = getClass().getName() + "_temp_avatar_" + System.currentTimeMillis() + ".jpg";
            final byte[] data = IOUtils.getBitmapData(bmp, 95);
            getUserService().writeExternalCache(fileName, data);
            userIcon.setImageURI(Uri.fromFile(getUserService().getExternalCacheFile(fileName)));
            // Upload starts with uploadCallback; the preview is already shown from the cached file
            // and avatarChanged is set without waiting for the result.
            getUserHelper().upload(data, 6, uploadCallback, null);
            avatarChanged = true;
        }
    }

    @Override
    public void onGalleryResult(final int requestCode, ArrayList<String> list, ArrayList<Boolean> isCameraArr) {
        // Only the first path is used; an empty list or empty path does nothing.
        if (requestCode == 200 && list != null && !list.isEmpty()) {
            String imagePath = list.get(0);
            if (StringUtils.isNotEmpty(imagePath)) {
                // Glide decodes the path into a bitmap so the gallery image goes through the same
                // cache and upload steps as a camera photo.
                Glide.with(this).load(imagePath).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bmp != null && !bmp.isRecycled()) {
                                    // Posting to mainHandler runs onImageCropped, which touches
                                    // views, on the main thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onImageCropped(requestCode, bmp);
                                        }
                                    });

                                }
                            }

                        });
            }
        }
    }

    /**
     * 初始化汽修汽配店的列表
     */
    private void initCategoryLists() {
        // Order matters: positions 0 and 1 here must match cases 0 and 1 in the identity picker's
        // categoryListener.
        categoryTypes.add("汽修店");
        categoryTypes.add("配件商");

        repairShopTypes.add("快修店");
        repairShopTypes.add("维修厂");
        repairShopTypes.add("4S店");

        dealerTypes.add("经销商");
        dealerTypes.add("代理商");
        dealerTypes.add("配件厂");
    }

    /**
     * 显示地区选择框
     */
    public void onAddToCart() {
        // Builds the three-column province, city and district picker on the first call only; later
        // calls reuse it with the selections left from last time.
        int provinceSelectIndex = 0;
        int citySelectIndex = 0;
        int areaSelectIndex = 0;
        if (areaPicker == null) {
            areaPicker = new ScrollerPickerDialog(this);

            final ArrayList<CityArea> provinces = new ArrayList<CityArea>(CityAreaConstant.getFirstCityAreas());
            final ArrayList<CityArea> cities = new ArrayList<CityArea>();
            final ArrayList<CityArea> areas = new ArrayList<CityArea>();

            // The current area text is split on spaces, and each part is matched by name to
            // preselect its column; unmatched parts fall back to index 0.
            String setAddress = stallsAreaText.getText().toString();
            String[] addressArr = null;
            if (StringUtils.isNotEmpty(setAddress.trim())) {
                addressArr = setAddress.split(" ");
            }
            if (addressArr != null) {
                for (int i = 0, len = provinces.size(); i < len; i++) {
                    if (provinces.get(i).areaName.equals(addressArr[0])) {
                        provinceSelectIndex = i;
                        break;
                    }
                }
            }
            // The cities shown depend on the preselected province, and the districts on the
            // preselected city.
            if (!provinces.isEmpty()) {
                selectedProvince = provinces.get(provinceSelectIndex);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(provinceSelectIndex).areaID));
            }

            if (addressArr != null && addressArr.length > 1) {
                for (int i = 0, len = cities.size(); i < len; i++) {
                    if (cities.get(i).areaName.equals(addressArr[1])) {
                        citySelectIndex = i;
                        break;
                    }
                }
            }
            if (!cities.isEmpty()) {
                selectedCity = cities.get(citySelectIndex);
                areas.addAll(CityAreaConstant.getCityAreas(cities.get(citySelectIndex).areaID));
            }

            if (addressArr != null && addressArr.length > 2) {
                for (int i = 0, len = areas.size(); i < len; i++) {
                    if (areas.get(i).areaName.equals(addressArr[2])) {
                        areaSelectIndex = i;
                        break;
                    }
                }
            }

            if (!areas.isEmpty()) {
                // selectedArea changes here when the picker is first built, even if the dialog is
                // later cancelled.
                selectedArea = areas.get(areaSelectIndex);
            }

            // Selecting a province refills the cities and selects the first one, which in turn
            // refills the districts and selects the first one, so all three stay consistent.
            final ScrollerNumberPicker.OnSelectListener districtListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int index, String showText) {
                }

                @Override
                public void onSelected(int index, String showText) {
                    selectedArea = areas.get(index);
                }
            };
            final ScrollerNumberPicker.OnSelectListener cityListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int index, String showText) {
                }

                @Override
                public void onSelected(int index, String showText) {
                    selectedCity = cities.get(index);
                    if (selectedCity != null) {
                        areas.clear();
                        areas.addAll(CityAreaConstant.getCityAreas(selectedCity.areaID));
                        // The right column is rebuilt at index 0 and the first district is
                        // selected by calling the listener directly, since rebuilding alone does
                        // not report a selection.
                        areaPicker.setRightPicker(CityAreaConstant.getCityAreaNames(areas), 0, districtListener);
                        if (!areas.isEmpty()) {
                            districtListener.onSelected(0, areas.get(0).areaName);
                        }
                    }
                }
            };
            ScrollerNumberPicker.OnSelectListener provinceListener = new ScrollerNumberPicker.OnSelectListener() {

                @Override
                public void onSelecting(int index, String showText) {
                }

                @Override
                public void onSelected(int index, String showText) {
                    selectedProvince = provinces.get(index);
                    if (selectedProvince != null) {
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(selectedProvince.areaID));
                        areaPicker.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), 0, cityListener);
                        if (!cities.isEmpty()) {
                            // Calling cityListener directly cascades down to the districts.
                            cityListener.onSelected(0, cities.get(0).areaName);
                        }
                    }
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text only changes when all three levels are set, and it turns black to
                    // show that an area was chosen.
                    if (selectedProvince != null && selectedCity != null && selectedArea != null) {
                        stallsAreaText.setText(CityAreaConstant.getShowProvinceCityAreaText(selectedProvince, selectedCity, selectedArea));
                        stallsAreaText.setTextColor(Color.BLACK); // 成功设置地址之后变为黑色
                    }
                }
            };
            areaPicker.setLeftPicker(CityAreaConstant.getCityAreaNames(provinces), provinceSelectIndex, provinceListener);
            areaPicker.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), citySelectIndex, cityListener);
            areaPicker.setRightPicker(CityAreaConstant.getCityAreaNames(areas), areaSelectIndex, districtListener);
            areaPicker.setOkListener(okListener);
        }
        // Each call shows the same picker, with whatever was selected before.
        areaPicker.show();
    }

    /**
     * 显示身份标识选择框
     */
    public void showIdentityPicker() {

        // Builds a new two-column dialog on each call: shop category on the left, identity on the
        // right, preselected from identityText. An identity found in neither list starts at the
        // first repair-shop entry.
        int subCategoryIndex = 0;
        int categoryIndex = 0;
        categoryPicker = new ScrollerPickerDialog(this);
        ArrayList<String> subCategoryList = repairShopTypes;

        String identity = identityText.getText().toString();
        if (!TextUtils.isEmpty(identity)) {
            if (repairShopTypes.contains(identity)) {
                categoryIndex = 0;
                subCategoryList = repairShopTypes;
                subCategoryIndex = repairShopTypes.indexOf(identity);
            } else if (dealerTypes.contains(identity)) {
                categoryIndex = 1;
                subCategoryList = dealerTypes;
                subCategoryIndex = dealerTypes.indexOf(identity);
            }
        }

        //选择身份
        final ScrollerNumberPicker.OnSelectListener detailtypeListener = new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void onSelecting(int index, String showText) {
            }

            @Override
            public void onSelected(int index, String showText) {
                pendingIdentity = showText;
            }
        };
        //选择分类
        ScrollerNumberPicker.OnSelectListener categoryListener = new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void onSelecting(int index, String showText) {

            }

            @Override
            public void onSelected(int index, String showText) {
                // Switching category resets the right column and pendingIdentity to that
                // category's first entry.
                switch (index) {
                    case 0:
                        categoryPicker.setMiddlePicker(repairShopTypes, 0, detailtypeListener);
                        pendingIdentity = repairShopTypes.get(0);
                        break;
                    case 1:
                        categoryPicker.setMiddlePicker(dealerTypes, 0, detailtypeListener);
                        pendingIdentity = dealerTypes.get(0);
                        break;
                }
            }
        };

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // identityIndex becomes the position of pendingIdentity in
                // ShopTypeConstant.shopTypes, or -1 if that list does not contain it.
                identityText.setText(pendingIdentity);
                updateCategoryFlag(pendingIdentity);
                if (repairShopTypes.contains(pendingIdentity)) {
                    stallsCategoryCell.setVisibility(View.GONE);
                } else if (dealerTypes.contains(pendingIdentity)) {
                    stallsCategoryCell.setVisibility(View.VISIBLE);
                }

                identityIndex = ShopTypeConstant.shopTypes.indexOf(pendingIdentity);

            }
        };

        //参数: 队列, 初始化时默认坐标
        pendingIdentity = subCategoryList.get(subCategoryIndex);
        // pendingIdentity is seeded first so that OK without scrolling commits the preselected
        // identity.
        categoryPicker.setLeftPicker(categoryTypes, categoryIndex, categoryListener);
        categoryPicker.setMiddlePicker(subCategoryList, subCategoryIndex, detailtypeListener);
        categoryPicker.setOkListener(okListener);
        categoryPicker.show();
    }

    /**
     * 先检查是否是汽修店
     */
    private void updateCategoryFlag(String curCategory) {
        // Sets true for a repair-shop name, false for a dealer name, and leaves the flag unchanged
        // for null or any other string.
        for (String c : repairShopTypes) {
            if (c.equals(curCategory)) {
                isRepairCategory = true;
            }
        }

        for (String c : dealerTypes) {
            if (c.equals(curCategory)) {
                isRepairCategory = false;
            }
        }

    }


}
