/*
 * Publishes a new purchase demand or edits an existing one. initContent fills the form either from
 * a passed purchase bean or from intent extras plus a static category type that is read once.
 * Category, car model and brand choices update shared fields through event handlers, an activity
 * result and a text watcher, and these also show or hide the brand and car-model rows. On submit
 * the form is validated, pending images are uploaded one at a time, and then the request is sent
 * with a category code looked up again from the typed name.
 */
package com.teldefen.app.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teldefen.R;
import com.teldefen.adapter.bean.Car_All_Bean;
import com.teldefen.adapter.bean.CateGory_Bean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.entity.CacheBean;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.CategoryDbPresenter;
import com.teldefen.presenter.ReleaseDemandPresenter;
import com.e.a.b.j;
import com.e.a.d.e;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReleaseDemandActivity extends ReleaseDemandPresenter implements View.OnClickListener {
    public ImagePicker imageAdapter;
    /**
     * -1 means no category yet; 1 hides the brand row, and 0 is the only value for which the brand
     * search receives the category code.
     */
    private int lastPurchaseStatus = -1;
    /**
     * Read by the submit check: when false, an empty car model is accepted.
     */
    private boolean needCarModel = true;
    private int categoryType = -1;
    private final int resultCode = 0;
    private String categoryName;
    private String brandName;
    private String carModelName;
    private String carModelCode;
    private String seriesCode;
    private String categoryCode;
    private boolean isFastRelease;
    /**
     * Shown in the success dialog; taken from the response, or from the edited purchase's id when
     * the response has none.
     */
    private String releaseId;
    /**
     * Kept as a string and parsed only at submit, where an empty value becomes 0.
     */
    private String brandId;

    @Override
    protected void initContent() {
        // 默认城市为登录人的城市
        district = new CityAreaConstant.CityArea(getUserInfo().areaID, 0, null, null);

        sendButton.setOnClickListener(submitClickListener);
        brandText.setOnClickListener(this);

        imageAdapter = new ImagePicker(this, 7);
        purchaseBean = (NewPurchaseAdapterBean) getIntent().getSerializableExtra(
                "extra_beanUserPurchaseInfo");
        // A purchase bean in the intent means editing; otherwise this is a new release and the
        // pending static category type is used once, then reset to 0 so a later opening does not
        // reuse it.
        if (null != purchaseBean) {
            fillFromPurchase(purchaseBean);
        } else {
            // 清除掉流程栈
            SaveActivity.getInstance().clearActivitys();
            categoryType = pendingCategoryType;
            pendingCategoryType = 0;
            carModelName = getIntent().getStringExtra("purchase_name");
            carModelCode = getIntent().getStringExtra("purchase_id");
            seriesCode = getIntent().getStringExtra("purchase_parent_name");
            categoryCode = getIntent().getStringExtra("purchase_category_id");
            categoryName = getIntent().getStringExtra("purchase_category_name");
            isFastRelease = getIntent().getBooleanExtra("IS_FAST", false);
        }
        // Car-model visibility comes first from the parent of the category code; the watcher added
        // next recalculates it from the name, and restoreCachedBrand sets the category text after
        // the watcher is attached, which triggers that recalculation.
        CategoryMaintainOneBean_11 one = CategoryDbPresenter.findMaintainOneByTwoCode(categoryCode);
        setCarModelVisibility(one == null ? "" : one.categoryName);
        categoryEdit.addTextChangedListener(categoryTextWatcher);
        applySavedLocation(cityText);
        // Runs after applySavedLocation, so the category and model texts come from fields set
        // above.
        restoreCachedBrand();
        setBrandVisibility(categoryType);
    }

    private void setBrandVisibility(int categoryType) {
        if (categoryType == 1) {
            brandLayout.setVisibility(View.GONE);
        } else {
            brandLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The category name "油品" hides the car-model row and turns off its check at submit; any other
     * name, including null, shows it.
     */
    private void setCarModelVisibility(String name) {
        if (name != null && "油品".equals(name)) {
            typeLayout.setVisibility(View.GONE);
            needCarModel = false;
        } else {
            typeLayout.setVisibility(View.VISIBLE);
            needCarModel = true;
        }
    }

    @SuppressLint("SetTextI18n")
    private void fillFromPurchase(NewPurchaseAdapterBean bean) {
        categoryType = bean.categoryType;
        carModelName = bean.carModelName;
        carModelCode = bean.carModelCode;
        seriesCode = bean.seriesCode;
        categoryCode = bean.categoryCode;

        // Codes longer than five characters are looked up by name in the local tables, type 1 and
        // then type 2. Shorter codes take the name from the product title: "Brand Filter M1" gives
        // "Filter" when brandId > 0 and "Brand" otherwise. A null code becomes "null", which has
        // four characters, so it takes the title branch.
        if (("" + bean.categoryCode).length() > 5) {
            String name = CategoryDbPresenter.getNameByType(1, bean.categoryCode);
            if (StringUtils.isEmpty(name)) {
                name = CategoryDbPresenter.getNameByType(2, bean.categoryCode);
            }
            categoryName = name;
        } else {
            String[] temp = bean.productTitle.split(" ");
            if (bean.brandId > 0) {
                categoryName = temp[1];
            } else {
                categoryName = temp[0];
            }
        }

        if (StringUtils.isNotEmpty(bean.brandId)) {
            brandId = bean.brandId + "";

            // 回显品牌名称
            brandName = CategoryDbPresenter.getNameByType(4, bean.brandId + "");
            brandText.setText(brandName);
        }
        modelEdit.setText(bean.modelVersion);
        countText.setText(bean.purchaseCount + "");
        descriptionText.setText(bean.purchaseDesc);
        cityText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(bean.areaID));
        // Read from the intent in both branches, so editing an existing purchase can also be a
        // fast release.
        isFastRelease = getIntent().getBooleanExtra("IS_FAST", false);
        if (null != bean.picutres && bean.picutres.size() > 0) {
            imageAdapter.addImages(bean.picutres);
        }
    }

    private void restoreCachedBrand() {
        if (StringUtils.isNotEmpty(categoryName)) {
            categoryEdit.setText(categoryName);
        }
        if (StringUtils.isNotEmpty(carModelName)) {
            typeText.setText(carModelName);
        }
        // The cached brand is applied once and then cleared to empty strings, so it is not
        // restored again on a later opening.
        if (StringUtils.isNotEmpty(CacheBean.brandId_Main) & StringUtils.isNotEmpty(CacheBean.brandName_Main)) {
            brandName = CacheBean.brandName_Main;
            brandId = CacheBean.brandId_Main;
            CacheBean.brandName_Main = "";
            CacheBean.brandId_Main = "";
            brandText.setText(brandName);
        }
    }

    /**
     * 点击外部隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused EditText the soft keyboard is hidden before normal
        // dispatch; any other action goes first to the window and then to onTouchEvent.
        boolean result;
        if (ev.getAction() == MotionEvent.ACTION_DOWN)//拦截MotionEvent.ACTION_DOWN事件
        {
            //获取当前获得焦点的View
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            result = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                result = true;
            } else {
                result = onTouchEvent(ev);
            }
        }
        return result;
    }

    /**
     * Returns false when the focused view is null or not an EditText. The bounds are strict: for
     * an EditText with left 100 and width 200, a touch at x=300 counts as outside.
     */
    public boolean isOutsideEditText(View view, MotionEvent event) {
        boolean result = false;
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            if (!(event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom)) {
                // 点击位置在输入框之外
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onImageCropped(int cropFlag, Bitmap bitmap) {
        imageAdapter.addBitmap(cropFlag, bitmap);
    }

    @Override
    public void onGalleryResult(int adapterPosition, ArrayList<String> imagePaths, ArrayList<Boolean> isCroppedFlags) {
        imageAdapter.loadPhotosAsync(adapterPosition, imagePaths, isCroppedFlags);
    }

    // 下次打开页面时使用的品类类型，读取后清零
    public static int pendingCategoryType;

    /**
     * A new category clears the brand (brandId becomes "0") because the brand list depends on the
     * category; row visibility is then worked out again for the new category.
     */
    public void onEventMainThread(CateGory_Bean eventBean) {
        if (eventBean != null) {
            categoryType = eventBean.categoryType;
            categoryCode = eventBean.id;
            categoryName = eventBean.name;
            categoryEdit.setText(eventBean.name);
            brandName = "";
            brandId = "0";
            brandText.setText(brandName);
            setBrandVisibility(categoryType);
            CategoryMaintainOneBean_11 one = CategoryDbPresenter.findMaintainOneByTwoCode(eventBean.id);
            setCarModelVisibility(one == null ? "" : one.categoryName);
        }
    }

    /**
     * 防重复提交
     */
    private static long lastClickTime;

    /**
     * Returns true, meaning ignore, for a click less than 500 ms after the last accepted one. The
     * time is static, so it is shared by every instance. Accepted at 1000 ms, a click at 1300 is
     * ignored and does not move the mark, so one at 1600 is accepted.
     */
    public synchronized static boolean onAddToCart() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onAddToCart()) {
                return;
            }
            // Checks run in this order and stop at the first failure; the count must parse to a
            // number greater than zero.
            if (StringUtils.isEmpty(categoryEdit.getText().toString())) {
                getPhotoHelper().showToast(R.string.text_repease_demand_plese_select_category);
                return;
            }
            if (StringUtils.isEmpty(typeText.getText().toString()) && needCarModel) {
                getPhotoHelper().showToast(R.string.text_repease_demand_plese_select_car_model);
                return;
            }
            if (StringUtils.isEmpty(cityText.getText().toString())) {
                getPhotoHelper().showToast(R.string.text_release_no_city);
                return;
            }
            if (StringUtils.isEmpty(countText.getText().toString())) {
                getPhotoHelper().showToast(R.string.text_release_no_count);
                return;
            } else {
                if (Integer.parseInt(countText.getText().toString()) <= 0) {
                    getPhotoHelper().showToast(R.string.text_release_no_zero);
                    return;
                }
            }
            getPhotoHelper().showProgress(R.string.text_releasing);
            uploadPendingImages();
        }
    };

    /**
     * Uploads at most one pending image per call and returns; the callback calls this method again
     * to find the next one. With three images, the second already uploaded, it uploads the first,
     * then the third, then submits. The demand is sent only when no image is pending.
     */
    private void uploadPendingImages() {
        for (GridImageAdapterBean item : imageAdapter.getBeans()) {
            if (!item.mIsUploadSuccess) {
                imageAdapter.uploadBean(item, true, new e() {
                    @Override
                    public void a(String key, j result, JSONObject responseBody) {
                        if (result.a()) {
                            uploadPendingImages();
                        } else {
                            getPhotoHelper().dismissLoading();
                            getPhotoHelper().showToast("图片上传失败");
                        }
                    }
                });
                return;
            }
        }
        submitDemand();
    }

    private void submitDemand() {
        getPhotoHelper().showProgress(R.string.text_releasing);
        // Stays 0 for a new release. An edited purchase sends its own id only when its status is
        // neither 1 nor -1.
        int checkpurchaseId = 0;
        if (null != purchaseBean) {
            if (purchaseBean.status != 1 && purchaseBean.status != -1) {
                checkpurchaseId = (int) purchaseBean.userPurchaseId;
            }
        }
        // Whitespace is removed before the name lookup, so "Brake  Pads" matches "BrakePads". The
        // all-categories table is tried before the maintenance table; a name found in neither gets
        // code "-1000" and type -1, while a found name keeps the current type.
        String formatName = (categoryEdit.getText() + "").replaceAll("\\s", "");
        CategoryAllTwoBean_11 allTwoBean = CategoryDbPresenter.findAllTwoByName(formatName);
        CategoryMaintainTwoBean_11 maintainTwoBean = CategoryDbPresenter.findMaintainTwoByName(formatName);
        if (allTwoBean == null && maintainTwoBean == null) {
            categoryCode = "-1000";
            categoryType = -1;
        } else if (allTwoBean != null) {
            categoryCode = allTwoBean.categoryCode;
        } else {
            categoryCode = maintainTwoBean.categoryCode;
        }

        String getbrandname = brandText.getText().toString().trim();
        // Brand, category, model and car model are joined as "Brand Filter M1[Sedan]"; empty parts
        // and their separators are left out.
        String productTitle = (StringUtils.isNotEmpty(getbrandname) ? brandText.getText() + " " : "") + categoryEdit.getText() + (StringUtils.isNotEmpty(modelEdit.getText().toString().trim()) ? " " + modelEdit.getText() : "") + (StringUtils.isEmpty("" + typeText.getText()) ? "" : ("[" + typeText.getText() + "]"));
        getUserService().requestData(checkpurchaseId, modelEdit.getText() + "", StringUtils.isEmpty(brandId) ? 0 : Integer.parseInt(brandId), carModelCode, seriesCode, categoryCode, categoryType, productTitle, purchaseCount, Integer.parseInt(countText.getText() + ""), descriptionText.getText() + "", isFastRelease ? 1 : 2, district.areaID, imageAdapter
                .getImageKeys(), new ProxyCallback() {
            @Override
            public void onFinish(Object data, RequestCallback.ResponseData responseData) {
                ImApiResponse response = (ImApiResponse) data;
                if (response.isSuccess()) {
                    String purchaseId = JSONUtils.getString(response.rawJson
                            , "data", "");
                    releaseId = StringUtils.isEmpty(purchaseId) ? purchaseBean.userPurchaseId + "" : purchaseId;
                    // The area and city text are saved only after a successful release.
                    saveLocation(district.areaID + "", cityText.getText() + "");
                    finishRelease();
                } else {
                    getPhotoHelper().showResponseError(response, "发布失败");
                }
                getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }

    /**
     * Only an edited purchase with status 0 requests a group refresh; every edited purchase posts
     * the refresh event, and both branches show success through the main handler.
     */
    private void finishRelease() {
        if (null != purchaseBean) {
            if (purchaseBean.status == 0) {
                requestRefresh(0, purchaseBean.groupNo);
            }
            postRefreshEvent();
            mainHandler.post(releaseSuccessTask);
        } else {
            mainHandler.post(releaseSuccessTask);
        }
    }

    private Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Clears the activity flow stack, shows the dialog with releaseId and resets the image picker
     * for the next release.
     */
    Runnable releaseSuccessTask = new Runnable() {

        @Override
        public void run() {
            //清除掉activity流程栈
            SaveActivity.getInstance().clearActivitys();
            getPhotoHelper().dismissLoading();
            getPhotoHelper().createReleaseSuccessDialog(releaseId).show();
            imageAdapter.reset();
        }
    };

    /**
     * 品类文本框监听
     */
    private TextWatcher categoryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // No parent found and a name other than "油品" shows the car-model row; typing "油品" itself
        // hides it even without a table match.
        @Override
        public void afterTextChanged(Editable s) {
            String formatName = (categoryEdit.getText() + "").replaceAll("\\s", "");
            CategoryMaintainOneBean_11 one = CategoryDbPresenter.findMaintainOneByTwoName(formatName);

            if (one == null && !"油品".equals(formatName)) {
                setCarModelVisibility(null);
            } else {
                setCarModelVisibility(one == null ? formatName : one.categoryName);
            }
        }
    };

    /**
     * Records the chosen series and its parent code; these are sent with the demand, and typeText
     * must not be empty at submit while needCarModel is true.
     */
    public void onEventMainThread(Car_All_Bean eventBean) {
        if (eventBean != null) {
            seriesCode = eventBean.parentId;
            carModelName = eventBean.seriseName;
            carModelCode = eventBean.seriseId;

            typeText.setText(eventBean.seriseName);
        }
    }

    @Override
    protected Activity getActivity() {
        return ReleaseDemandActivity.this;
    }

    @Override
    protected int getDefaultTransitionMode() {
        // New releases use transition mode 3; edits keep the inherited mode.
        return purchaseBean != null ? super.getDefaultTransitionMode() : 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used for the brand picker in onClick; the update is posted to the
        // main handler, and a null data intent leaves the brand unchanged.
        if (requestCode == 12) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        brandId = data.getStringExtra("release_key_id");
                        brandName = data.getStringExtra("release_key_name");
                        brandText.setText(brandName);
                    }
                }
            });
        }
        // Request code 11 sends the demand directly, without the form checks or image uploads.
        if (requestCode == 11) {
            submitDemand();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The category and model screens are started without a request code, so nothing comes
            // back from them through onActivityResult.
            case R.id.cell_stalls_category:// 选择品类
                intent.setClass(ReleaseDemandActivity.this, CategoryMaintain_ForFastBuy_Activity.class);
                startActivityWithSlide(intent);
                break;
            case R.id.stalls_type:
                intent.setClass(ReleaseDemandActivity.this, ModelSearchActivity.class);
                intent.putExtra("release_back_key", 15);
                startActivityWithSlide(intent);
                break;
            case R.id.stalls_brand:
                intent.setClass(ReleaseDemandActivity.this, BrandSearchActivity.class);
                intent.putExtra("brand", 12);
                // The brand search gets the category code only when categoryType is 0; otherwise
                // it gets an empty string.
                intent.putExtra("code_key", categoryType == 0 ? categoryCode : "");
                startActivityForResultWithSlide(intent, 12);
                break;
            case R.id.layout_get_product_city:
                showCityPicker(cityText);
                break;
            default:
                break;
        }
    }

}
