/*
 * Screen for publishing a new store product or editing an existing one; which one depends on
 * whether the launching intent carries a CommodityModel extra. onCreate binds the form and its
 * listeners. In edit mode, a delayed runnable fills the form from the commodity and then fetches
 * the category's attribute definitions, which showAttributeViews turns into one input per
 * attribute. Picker screens for category (request 20), car models (30) and brand (12) report back
 * through onActivityResult into shared fields such as categoryType, categoryCode, brandId and
 * carModelIds. On send, the form is validated, pending images are uploaded one at a time, and then
 * the create or update call runs.
 */
package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.AttributesBean;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.app.commodity.model.PictureModel;
import com.teldefen.app.release.BrandSearchActivity;
import com.teldefen.app.release.SearchLocalActivity;
import com.teldefen.db.CategoryAllOneBean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.presenter.CategoryDbPresenter;
import com.teldefen.presenter.PonProductosPresenter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the presenter hierarchy, which supplies helpers used here but not declared here, such as
 * mainHandler, district, validateProductInput, publishProduct and publishProductVariant.
 */
public class PonProductosActivity extends PonProductosPresenter implements View.OnClickListener {
    private Button sendButton;
    private EditText shopNameEdit;
    private TextView productTypeView;
    private TextView carSelectView;
    private EditText priceEdit;
    private EditText minOrderEdit;
    private EditText descriptionEdit;
    private TextView productPointView;
    /**
     * Selected car model ids, where every id except the last carries a trailing comma. For
     * example, ids 5, 7 and 9 are held as "5,", "7,", "9". The list is emptied whenever the
     * category hides the car section.
     */
    private List<String> carModelIds = new ArrayList<>();
    /**
     * Category type as text, "-1" until a category is chosen. It is parsed with Integer.parseInt
     * for brand visibility and brand search: 1 hides the brand row, and 0 scopes brand search to
     * categoryCode.
     */
    private String categoryType = "-1";
    /**
     * Brand id sent on publish. It is "0" by default and is forced back to "0" when the category
     * type is 1.
     */
    private String brandId = "0";
    /**
     * Attribute inputs built by showAttributeViews, each tagged with its productAttributeID. The
     * list is rebuilt on every call and serialized by toAttributesJson on send.
     */
    private List<EditText> attributeEdits = new ArrayList<>();
    private LinearLayout multiAttributeLayout;
    /**
     * Car selection handed to the car picker and replaced by its result. In edit mode it is
     * rebuilt from the commodity's car models.
     */
    private ChildCarBulerBean carBean;
    /**
     * Product being edited, or null when creating. Null or non-null decides which submit path the
     * send button takes.
     */
    private CommodityModel commodity;
    private TextView brandView;
    private EditText carTypeEdit;
    private LinearLayout carLayout;
    private LinearLayout brandLayout;
    /**
     * Set to false when the chosen category name contains either substring checked in
     * updateCarLayoutVisibility. It is passed to validation and suppresses car model ids.
     */
    private boolean carAllowed = true;
    protected ImagePicker imageGridHelper;
    private String categoryCode;
    private String productId;
    private TextView remainingLengthView;
    /**
     * Attribute list returned by the category picker under request 20, rendered as attribute
     * inputs.
     */
    private AttributesBean brandBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ponproductos_act);
        getDialogHelper().titleView.setText(getResources().getString(R.string.text_products_title));
        getDialogHelper().showBackButton();
        // Null for a new product; a non-null value switches the screen into edit mode at the end
        // of onCreate.
        commodity = (CommodityModel) getIntent().getSerializableExtra("CommodityModel");
        // The default product location is the user's own area; edit mode later overwrites areaID
        // with the commodity's area.
        district = new CityAreaConstant.CityArea(getUserInfo().areaID, 0, null, null);
        sendButton = (Button) findViewById(R.id.btn_send);
        imageGridHelper = new ImagePicker(this, 2);
        descriptionEdit = (EditText) findViewById(R.id.edit_description);
        productPointView = (TextView) findViewById(R.id.txt_product_point);
        productTypeView = (TextView) findViewById(R.id.product_type);
        carSelectView = (TextView) findViewById(R.id.txt_car);
        shopNameEdit = (EditText) findViewById(R.id.edit_shop_name);
        priceEdit = (EditText) findViewById(R.id.edit_how_money);
        minOrderEdit = (EditText) findViewById(R.id.edit_stock);
        remainingLengthView = (TextView) findViewById(R.id.left_length);
        brandView = (TextView) findViewById(R.id.txt_brand);
        carTypeEdit = (EditText) findViewById(R.id.edit_car_type);
        carLayout = (LinearLayout) findViewById(R.id.layout_car);
        brandLayout = (LinearLayout) findViewById(R.id.layout_brand);
        productPointView.setText(getUserInfo().getAreaText());
        brandView.setOnClickListener(this);
        productTypeView.setOnClickListener(this);
        carSelectView.setOnClickListener(this);
        // Live character counter against a 60-character cap. For example, typing 12 characters
        // shows "12/60". Only the label changes here.
        shopNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                remainingLengthView.setText(s.toString().length() + "/60");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        productPointView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        multiAttributeLayout = (LinearLayout) findViewById(R.id.layout_muilt);
        // Edit mode starts only after every view and listener is bound, because the deferred
        // runnable writes into them.
        if (commodity != null) {
            populateCommodity(commodity);
        }
    }

    @SuppressLint("SetTextI18n")
    private void populateCommodity(CommodityModel commodity) {
        // The loading state shown here stays up until the attribute request finishes, on either
        // success or failure.
        getPhotoHelper().showLoading();
        // Form filling is deferred; the loading state is cleared once the attributes arrive
        mainHandler.postDelayed(runnable, 1000L);
    }

    // Fills the form with the commodity that is being edited
    private Runnable runnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            getDialogHelper().titleView.setText(getResources().getString(R.string.text_edit_commodity));
            // Existing pictures go to the image grid by URL, so they appear alongside any newly
            // picked images and count toward the final image keys.
            ArrayList<String> bimap = new ArrayList<>();
            for (PictureModel picture : commodity.getPictures()) {
                bimap.add(picture.getUrl());
            }
            imageGridHelper.addImages(bimap);
            shopNameEdit.setText(commodity.getProductName());
            // The brand name is looked up locally by id with lookup type 4, while the id itself is
            // kept as text for submission.
            brandView.setText(CategoryDbPresenter.getNameByType(4, commodity.getBrandID() + ""));
            brandId = commodity.getBrandID() + "";
            carTypeEdit.setText(commodity.getProductModel());
            // The car label is set to the already-chosen text no matter how many car models the
            // commodity has.
            carSelectView.setText(getResources().getString(R.string.text_already_choose_car));
            // Type 0 uses the maintenance category tree. The stored code names the lower level,
            // and its parent supplies the middle label, so the result reads like "<type
            // label>>Parent>Child". Only this branch re-evaluates car visibility, and it sets
            // carAllowed before the check at the end of the car loop.
            if (commodity.getCategoryType() == 0) {
                String lastLevel = CategoryDbPresenter.getNameByType(1, commodity.getCategoryCode());
                CategoryMaintainOneBean_11 midLevel = CategoryDbPresenter.findMaintainOneByTwoCode(commodity.getCategoryCode());
                if (  midLevel != null) {
                    productTypeView.setText(getResources().getString(R.string.text_purchase_hot_type) + ">" + midLevel.categoryName + ">" + lastLevel);
                    updateCarLayoutVisibility(midLevel.categoryName);
                }
            } else {
                // Other types use the full category tree. A missing child gives an empty last
                // level; with no parent found, the type label is left as it was.
                CategoryAllTwoBean_11 child = CategoryDbPresenter.findAllTwoByCode(commodity.getCategoryCode());
                String lastLevel = child == null || child.categoryName == null ? "" : child.categoryName;
                CategoryAllOneBean parent = child == null ? null : CategoryDbPresenter.findAllOneByCode(child.parentCode);
                if ( parent != null)
                {
                    productTypeView.setText(getResources().getString(R.string.text_purchase_hot_car) + ">" + parent.categoryName + ">" + lastLevel);
                }
            }
            // Car ids are rebuilt in the same comma-suffixed shape that onActivityResult produces.
            // For example, models 5 and 9 give "5," and "9". Each model also gets a
            // logo>series>model display path so the car picker can show the saved selection.
            carBean = new ChildCarBulerBean();
            carModelIds.clear();
            for (int i = 0; i < commodity.getCarModels().size(); i++) {
                if (i < commodity.getCarModels().size() - 1)
                    carModelIds.add(commodity.getCarModels().get(i).getCarModelId() + ",");
                else
                    carModelIds.add(commodity.getCarModels().get(i).getCarModelId() + "");
                ChildCarBulerBean bean = new ChildCarBulerBean();
                bean.carModelId = String.valueOf(commodity.getCarModels().get(i).getCarModelId());
                bean.car_all = commodity.getCarModels().get(i).getLogoName() + ">"+
                        commodity.getCarModels().get(i).getSeriesName() + ">"+
                        commodity.getCarModels().get(i).getCarModelName();
                carBean.list_data.add(bean);
            }
            // Categories without cars drop the ids just collected, while carBean still keeps the
            // models for display.
            if (!carAllowed) carModelIds.clear();
            priceEdit.setText(commodity.getPrice() + "");
            minOrderEdit.setText(commodity.getStock() + "");
            descriptionEdit.setText(commodity.getProductDesc() + "");
            productPointView.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(commodity.getAreaID()));
            // Replaces the default user area so that saving keeps the product's original location.
            district.areaID = commodity.getAreaID();
            categoryType = commodity.getCategoryType() + "";
            // The visibility update is posted, so for type 1 it resets brandId to "0" after the
            // assignment above has already run.
            updateBrandLayoutVisibility(Integer.parseInt(categoryType));
            categoryCode = commodity.getCategoryCode();
            productId = commodity.getProductID() + "";
            // Fetches the attribute definitions for the category. Success merges them with the
            // saved values, a failed response only clears loading, and exceptions go to the photo
            // helper's error handling.
            getUserService().loadData(categoryCode, new ProxyCallback() {
                @Override
                public void onFinish(Object response,  RequestCallback.ResponseData responseData) {
                    handleResponse((ImApiResponse) response, responseData);
                }

                public void handleResponse(ImApiResponse response,  RequestCallback.ResponseData responseData) {
                    if (response.isSuccess()) {
                        handleAttributesResponse(response);
                    } else {
                        getPhotoHelper().dismissLoading();
                    }
                }

                @Override
                public void onError(Exception error) {
                    getPhotoHelper().handleError(error);
                }
            });
        }
    };


    /**
     * Merges the server's attribute definitions with the commodity's saved attributes by position.
     * Index j takes the saved value, id, name and unit when the commodity has more than j
     * attributes; otherwise it takes the server definition as it is. For example, 3 definitions
     * and 2 saved attributes yield the two saved entries plus the third definition. An empty
     * definition list leaves the current inputs untouched, and loading is dismissed in every case.
     */
    private void handleAttributesResponse(ImApiResponse response) {
        // A missing "data" key falls back to an empty array, which makes the definition list
        // empty.
        JSONArray data = JSONUtils.getJSONArray(response.rawJson, "data", JSONUtils.EMPTY_JSONARRAY);
        AttributesBean attributesBean = new AttributesBean(data);
        if (attributesBean.list.size() > 0) {
            AttributesBean attributesBeanMain = new AttributesBean();
            for (int j = 0; j < attributesBean.list.size(); j++) {
                if (commodity.getAttributes().size() > j) {
                    AttributesBean bean = new AttributesBean();
                    bean.value = commodity.getAttributes().get(j).getValue();
                    bean.productAttributeID = commodity.getAttributes().get(j).getProductAttributeID() + "";
                    bean.attributeName = commodity.getAttributes().get(j).getAttributeName();
                    bean.attributeUnit = commodity.getAttributes().get(j).getAttributeUnit();
                    attributesBeanMain.list.add(bean);
                } else {
                    attributesBeanMain.list.add(attributesBean.list.get(j));
                }
            }
            showAttributeViews(attributesBeanMain, this);
        }
        getPhotoHelper().dismissLoading();
    }

    @Override
    public void onClick(View v) {
        // A single Intent serves every branch; only the picker branches fill and launch it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.txt_brand:
                intent.setClass(this, BrandSearchActivity.class);
                intent.putExtra("brand", 12);
                // Brand search is scoped to the current category code only when the type is 0; any
                // other type sends an empty code. The result arrives under request 12.
                intent.putExtra("code_key", Integer.parseInt(categoryType) == 0 ? categoryCode : "");
                startActivityForResultWithSlide(intent, 12);
                break;
            case R.id.btn_send:
                // Appending "" turns each field's Editable or CharSequence into a plain String,
                // giving "null" only if the text is null.
                String shopName = shopNameEdit.getText() + "";
                String productType = productTypeView.getText() + "";
                String carSelect = carSelectView.getText() + "";
                String price = priceEdit.getText() + "";
                String minOrder = minOrderEdit.getText() + "";
                String description = descriptionEdit.getText() + "";
                String productPoint = productPointView.getText() + "";
                String carType = carTypeEdit.getText() + "";
                // Attribute inputs and car ids are serialized before validation, so both submit
                // paths receive the same snapshot.
                String mAttributeArray = toAttributesJson(attributeEdits);
                String mCarModelIds = joinAsList(carModelIds);
                // Both branches run the same validation. A null commodity creates a product under
                // the user's store id, and otherwise productId is updated. Failed validation sends
                // nothing.
                if (commodity == null && validateProductInput(shopName, productType, carSelect, price, minOrder, description, productPoint, carAllowed)) {
                    submitWithImageUpload(shopName, categoryType, categoryCode, brandId, carType, price, minOrder, description, mAttributeArray, mCarModelIds, imageGridHelper);
                } else if (commodity != null && validateProductInput(shopName, productType, carSelect, price, minOrder, description, productPoint, carAllowed)) {
                    submitWithImageUploadAndStore(productId, shopName, categoryType, categoryCode, brandId, carType, price, minOrder, description, imageGridHelper, mAttributeArray, mCarModelIds);
                }
                break;
            case R.id.txt_product_point:
                showCityPicker(productPointView);
                break;
            case R.id.product_type:
                intent.setClass(this, SearchLocalActivity.class);
                intent.putExtra("navigation_title", "条目");
                intent.putExtra("edittext_hint_txt", "输入汽车配件关键字");
                // The category picker returns its label, attributes, type and code under request
                // code 20.
                startActivityForResult(intent, 20);
                break;
            case R.id.txt_car:
                intent.setClass(this, AddCarForShopActivity.class);
                // The current selection goes to the car picker so it can start from it; the new
                // selection returns under request 30.
                intent.putExtra("put_car", carBean);
                startActivityForResult(intent, 30);
                break;
        }
    }


    // Uploads pending images one at a time, then publishes the new product
    private void submitWithImageUpload(String shopName, String categoryType, String categoryCode, String brandId, String carType, String price, String minOrder, String description, String mAttributeArray, String mCarModelIds, ImagePicker imageGridHelper) {
        // Starts uploading the first bean not yet marked uploaded and returns at once. The
        // callback re-enters this method only when result.a() is true, so three pending images are
        // uploaded in turn, and publishing happens on the fourth pass. If result.a() is false, the
        // chain stops there.
        for (GridImageAdapterBean imageBean : imageGridHelper.getBeans()) {
            if ( !imageBean.mIsUploadSuccess) {
                imageGridHelper.uploadBean(imageBean, true, new e() {
                    @Override
                    public void a(String fileKey, j result,  JSONObject extras) {
                        if (result.a()) {
                            submitWithImageUpload(shopName, categoryType, categoryCode, brandId, carType, price, minOrder, description, mAttributeArray, mCarModelIds, imageGridHelper);
                        }
                    }
                });
                return;
            }
        }
        // Reached only once every bean reports mIsUploadSuccess. The area comes from district,
        // which edit mode may have replaced with the commodity's area.
        publishProduct(getUserInfo().storeID + "", shopName, categoryType, categoryCode, brandId, carType, price, minOrder, description, district.areaID + "", imageGridHelper.getImageKeys(), mAttributeArray, mCarModelIds);
    }

    // Uploads pending images one at a time, then saves the edited product
    private void submitWithImageUploadAndStore(String productId, String shopName, String categoryType, String categoryCode, String brandId, String carType, String price, String stock, String description, ImagePicker imageGridHelper, String mAttributeArray, String mCarModelIds) {
        // Same sequential upload loop as submitWithImageUpload; only the final call differs,
        // carrying productId so the existing product is updated instead of created.
        for (GridImageAdapterBean imageBean : imageGridHelper.getBeans()) {
            if ( !imageBean.mIsUploadSuccess) {
                imageGridHelper.uploadBean(imageBean, true, new e() {
                    @Override
                    public void a(String fileKey, j result,   JSONObject extras) {
                        if (result.a()) {
                            submitWithImageUploadAndStore(productId, shopName, categoryType, categoryCode, brandId, carType, price, stock, description, imageGridHelper, mAttributeArray, mCarModelIds);
                        }
                    }
                });
                return;
            }
        }
        publishProductVariant(productId, getUserInfo().storeID + "", shopName, categoryType, categoryCode, brandId, carType, price, stock, description, district.areaID + "", imageGridHelper.getImageKeys(), mAttributeArray, mCarModelIds);
    }

    /**
     * Cropped bitmaps and gallery picks both go straight into the image grid under the type the
     * picker reports; uploading waits until send.
     */
    @Override
    public void onImageCropped(int type,  Bitmap bitmap) {
        imageGridHelper.addBitmap(type, bitmap);
    }

    @Override
    public void onGalleryResult(int type,  ArrayList<String> pathList,  ArrayList<Boolean> isLocal) {
        imageGridHelper.loadPhotosAsync(type, pathList, isLocal);
    }

    private void showAttributeViews(final AttributesBean bean, final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the attribute rows on the main thread. Each entry gets an item_product
                // row showing its name and unit, with a hint only when note is non-empty and
                // prefilled text only when value is non-empty.
                if (multiAttributeLayout.getChildCount() > 0) {
                    multiAttributeLayout.removeAllViews();
                }
                // Clearing the list keeps it in step with the layout, so rows that were removed
                // are never serialized on send.
                attributeEdits.clear();
                EditText editText = null;
                View view = null;
                for (int k = 0; k < bean.list.size(); k++) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_product, null);
                    TextView productTitle = (TextView) view.findViewById(R.id.product_title);
                    TextView txtSubHint = (TextView) view.findViewById(R.id.txt_sub_hint);
                    editText = (EditText) view.findViewById(R.id.product_name);
                    productTitle.setText(bean.list.get(k).attributeName);
                    txtSubHint.setText(bean.list.get(k).attributeUnit);
                    if (StringUtils.isNotEmpty(bean.list.get(k).note)) {
                        editText.setHint(bean.list.get(k).note);
                    }
                    if (StringUtils.isNotEmpty(bean.list.get(k).value)) {
                        editText.setText(bean.list.get(k).value);
                    }
                    // The tag is the attribute id that toAttributesJson pairs with this input's
                    // text.
                    editText.setTag(bean.list.get(k).productAttributeID);
                    attributeEdits.add(editText);
                    multiAttributeLayout.addView(view);
                }
            }
        });
    }

    /**
     * Posted to mainHandler, so it runs after the current code finishes. Type 1 hides the brand
     * row and forces brandId to "0"; any other type shows the row and keeps brandId.
     */
    private void updateBrandLayoutVisibility(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    brandLayout.setVisibility(View.GONE);
                    brandId = 0 + "";
                } else {
                    brandLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A category name containing either substring hides the car row, turns off car validation and
     * empties the selected ids. Any other name, including null, shows the row and allows cars
     * again, but ids that were already cleared are not restored.
     */
    private void updateCarLayoutVisibility(String type) {
        if (type != null && (type.contains("油品") || type.contains("轮胎"))) {
            carLayout.setVisibility(View.GONE);
            carAllowed = false;
            carModelIds.clear();
        } else {
            carLayout.setVisibility(View.VISIBLE);
            carAllowed = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Category result: stores the attribute bean and label, rebuilds the attribute inputs,
        // then recomputes brand and car visibility from the new type and label.
        if (requestCode == 20 && data != null) {
            brandBean = (AttributesBean) data.getSerializableExtra("bran_bean");
            String productTypeString = data.getStringExtra("brand_content");
            if (StringUtils.isNotEmpty(productTypeString)) {
                productTypeView.setText(productTypeString);
            }
            showAttributeViews(brandBean, this);
            // The new type and code replace the old ones before the brand visibility update parses
            // categoryType.
            categoryType = data.getStringExtra("categorya_type");
            categoryCode = data.getStringExtra("categoryCode");
            updateBrandLayoutVisibility(Integer.parseInt(categoryType));
            updateCarLayoutVisibility(productTypeString);
        }
        if (requestCode == 30 && data != null) {
            // The selected cars become the comma-suffixed id list, so models 5 and 9 give "5," and
            // "9". An empty selection only clears the label text.
            carBean = (ChildCarBulerBean) data.getSerializableExtra("car_bean");
            if (carBean.list_data.size() > 0) {
                carSelectView.setText(getResources().getString(R.string.text_already_choose_car));
                carModelIds.clear();
                for (int i = 0; i < carBean.list_data.size(); i++) {
                    if (i != carBean.list_data.size() - 1) {
                        carModelIds.add(carBean.list_data.get(i).carModelId + ",");
                    } else {
                        carModelIds.add(carBean.list_data.get(i).carModelId);
                    }
                }
            } else {
                carSelectView.setText("");
            }
        }
        if (requestCode == 12 && data != null) {
            // The brand result is applied on mainHandler, after any brand reset that
            // updateBrandLayoutVisibility has already posted.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    brandId = data.getStringExtra("release_key_id");
                    String brandName = data.getStringExtra("release_key_name");
                    brandView.setText(brandName);
                }
            });
        }
    }
}
