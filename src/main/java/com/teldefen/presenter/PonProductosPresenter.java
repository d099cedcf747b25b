/*
 * Base activity for the product-publishing screens, providing publishing, input checks and a
 * region picker that subclasses call. Publishing chains two service calls: requestData sends the
 * product fields, and only if that succeeds does publishData run with the current user ID. Its
 * response updates the user's applyStatus, may open the account authentication screen, posts a
 * shop-list refresh event and closes the screen. Helpers turn attribute fields and image lists
 * into strings and check form input, showing a toast for the first problem found. A three-column
 * picker, built once and reused, keeps the chosen province, city and district in shared fields and
 * writes them to a TextView on confirm.
 */
package com.teldefen.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.RefreshMyShopListBean;
import com.teldefen.app.me.AuthenticateAccountActivity;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.view.ScrollerNumberPicker;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PonProductosPresenter extends AbstractBaseActivity{

    /**
     * Fields 34 to 36 hold the current region choice. showCityPicker first sets them from the
     * TextView's existing text, then the column listeners update them, and the OK listener reads
     * all three.
     */
    protected CityArea province;// 选中的省份
    protected CityArea city;// 选中的城市
    protected CityArea district;// 选中的地区

    /**
     * Created on the first showCityPicker call and kept, so the listeners and the TextView
     * captured on that first call stay in use for every later call.
     */
    private ScrollerPickerDialog areaPicker;// 地区选择器

    protected void publishProduct(String partID, String categoryID, String varietyName, String partBrand, String partModel,
                                  String partSource, String businessValue, String costPrice, String itemsInStock,
                                  String intro, ArrayList<String> imagesList, String images, String serviceID){
        // The loading indicator stays up across both requests and is dismissed at the end of the
        // second step, or when the first step reports failure.
        getPhotoHelper().showLoading();
        getUserService().requestData(partID, categoryID, varietyName, partBrand, partModel,
                partSource, businessValue, costPrice, itemsInStock,
                intro, imagesList, images, serviceID,new ProxyCallback() {
                    @Override
                    public void onFinish(Object result, ResponseData responseData) {
                        // The callback result is cast to ImApiResponse, so the service must
                        // deliver that type here.
                        handleResult((ImApiResponse) result, responseData);
                    }

                    public void handleResult(ImApiResponse result, ResponseData responseData) {
                        // The second request is sent only after the first succeeds. A failed first
                        // response shows the release-failure toast and ends the flow without
                        // closing the screen.
                        if(result.isSuccess()){
                            getPhotoHelper().showLoading();
                            // The publish step is keyed by the logged-in user's ID, read from
                            // getUserInfo() at this moment.
                            getUserService().publishData(getUserInfo().userID, new ProxyCallback() {

                                @Override
                                public void onFinish(Object result, ResponseData responseData) {
                                    handleResult((ImApiResponse) result, responseData);
                                }

                                @Override
                                public void onError(Exception error) {
                                    // The base callback's error handling runs first, then the
                                    // helper reports the error.
                                    super.onError(error);
                                    getPhotoHelper().handleError(error);
                                }

                                public void handleResult(ImApiResponse response, ResponseData responseData) {
                                    if (response.isSuccess()) {
                                        // A missing isIdentifyUser key yields -1, which falls into
                                        // the branch that opens the authentication screen.
                                        int isIdentifyUser = JSONUtils.getInt(response.dataObject, "isIdentifyUser", -1);
                                        // Stored on the shared user info so the status read from
                                        // this response is kept after this screen finishes.
                                        getUserInfo().applyStatus = isIdentifyUser;
                                        // Only the values 1 and 3 skip the authentication screen.
                                        // For example, 0 or -1 starts AuthenticateAccountActivity
                                        // with the boolean extra "visi" set to true.
                                        if(isIdentifyUser != 3 && isIdentifyUser != 1){
                                            Intent intent = new Intent(PonProductosPresenter.this, AuthenticateAccountActivity.class);
                                            intent.putExtra("visi", true);
                                            startActivityFromBottom(intent);
                                        }
                                        // The second constructor flag is true here and false in
                                        // publishProductVariant, which is the only difference
                                        // between the two success paths.
                                        EventBus.getDefault().post(new RefreshMyShopListBean(true, true));
                                        // The screen is finished on every successful publish,
                                        // whether or not the authentication screen was started.
                                        PonProductosPresenter.this.finish();
                                    }
                                    // Runs for both successful and unsuccessful publish responses,
                                    // so the indicator shown at the start of this step is always
                                    // dismissed.
                                    getPhotoHelper().dismissLoading();
                                }
                            });    // 请求成功
                        } else {
                            getPhotoHelper().showToast(R.string.text_release_failure);
                            getPhotoHelper().dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // Errors from the first request go straight to the helper. Unlike the
                        // inner callback, it does not call super.onError.
                        getPhotoHelper().handleError(error);
                    }
                });
    }

    /**
     * Follows the same two-step flow as publishProduct, but passes varietyParentID first to the
     * requestData overload and posts the refresh event with false as its second flag.
     */
    protected void publishProductVariant(String varietyParentID, String partID, String categoryID, String varietyName, String partBrand, String partModel,
                                         String partSource, String businessValue, String costPrice, String itemsInStock,
                                         String intro, ArrayList<String> imagesList, String images, String serviceID){
        getPhotoHelper().showLoading();
        getUserService().requestData(varietyParentID, partID, categoryID, varietyName, partBrand, partModel,
                partSource, businessValue, costPrice, itemsInStock,
                intro, imagesList, images, serviceID,new ProxyCallback() {
                    @Override
                    public void onFinish(Object result, ResponseData responseData) {
                        handleResult((ImApiResponse) result, responseData);
                    }

                    public void handleResult(ImApiResponse result, ResponseData responseData) {
                        if(result.isSuccess()){
                            getPhotoHelper().showLoading();
                            getUserService().publishData(getUserInfo().userID, new ProxyCallback() {

                                @Override
                                public void onFinish(Object result, ResponseData responseData) {
                                    handleResult((ImApiResponse) result, responseData);
                                }

                                @Override
                                public void onError(Exception error) {
                                    super.onError(error);
                                    getPhotoHelper().handleError(error);
                                }

                                public void handleResult(ImApiResponse response, ResponseData responseData) {
                                    if (response.isSuccess()) {
                                        // A missing key defaults to -1, which opens the
                                        // authentication screen below.
                                        int isIdentifyUser = JSONUtils.getInt(response.dataObject, "isIdentifyUser", -1);
                                        getUserInfo().applyStatus = isIdentifyUser;
                                        // Values 1 and 3 skip the authentication screen; any other
                                        // value opens it with "visi" set to true.
                                        if(isIdentifyUser != 3 && isIdentifyUser != 1){
                                            Intent intent = new Intent(PonProductosPresenter.this, AuthenticateAccountActivity.class);
                                            intent.putExtra("visi", true);
                                            startActivityFromBottom(intent);
                                        }
                                        // This event differs from the one in publishProduct only
                                        // in its second flag, which is false here.
                                        EventBus.getDefault().post(new RefreshMyShopListBean(true, false));
                                        PonProductosPresenter.this.finish();
                                    }
                                    getPhotoHelper().dismissLoading();
                                }
                            });    // 请求成功
                        } else {
                            getPhotoHelper().showToast(R.string.text_release_failure);
                            getPhotoHelper().dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        getPhotoHelper().handleError(error);
                    }
                });
    }

    /**
     * 产品属性
     * @param list
     */
    protected String toAttributesJson(List<EditText> list){
        // Each EditText's tag is used as the attribute ID and its text as the value. For example,
        // tags 5 and 7 with texts "red" and "" give a one-element array: attributeID "5", value
        // "red".
        JSONArray parentArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject parent = new JSONObject();
            try {
                // Fields left empty are skipped, so their attribute is absent from the array
                // rather than sent with an empty value.
                if(StringUtils.isNotEmpty("" + list.get(i).getText())) {
                    parent.put("attributeID", "" + list.get(i).getTag());
                    parent.put("value", "" + list.get(i).getText());
                    parentArray.put(parent);
                }
            } catch (JSONException e) {
                // A JSONException only drops that one field; the loop goes on with the rest.
                e.printStackTrace();
            }
        }
        // An empty list, or one where every field is empty, returns "[]".
        return parentArray.toString();
    }

    /**
     * list串联
     * @param imagesList
     * @return
     */
    protected String joinAsList(List<String> imagesList){
        // Items are appended with no separator between them. For example, "a" and "b" give "[ab]",
        // and an empty list gives "[]".
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (String item: imagesList){
            buffer.append(item);
        }
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * 校验输入提交参数是否有问题
     *
     * @param partName
     *            零件名称
     * @param categoryName
     *            零件类别
     * @param carInfo
     *            车辆信息
     * @param costPrice
     *            成本价
     * @param itemsInStock
     *            库存数量
     * @return true 是有效的，否则 false
     */
    protected boolean validateProductInput(String partName, String categoryName, String carInfo, String costPrice, String itemsInStock, String meno, String pointName, boolean isVariety) {
        // Checks run in a fixed order and only the first failing one shows its toast. The result
        // is true only when every check passes.
        boolean valid = false;
        if (StringUtils.isEmpty(partName)) {
            getPhotoHelper().showToast(R.string.text_input_name);
        } else if (StringUtils.isEmpty(categoryName)) {
            getPhotoHelper().showToast(R.string.text_input_product_type);
        } else if (StringUtils.isEmpty(carInfo) && isVariety) {
            getPhotoHelper().showToast(R.string.text_input_choose_car);
        } else if (StringUtils.isEmpty(costPrice)) {
            getPhotoHelper().showToast(R.string.text_input_money);
        } else if (parseCost(costPrice) <= 0) {
            getPhotoHelper().showToast(R.string.text_input_money2);
        } else if (StringUtils.isEmpty(itemsInStock) || Integer.parseInt(itemsInStock) <= 0){
            getPhotoHelper().showToast(R.string.text_input_tock);
        } else if (StringUtils.isEmpty(meno)) {
            getPhotoHelper().showToast(R.string.text_input_dialog_message);
        } else if (StringUtils.isEmpty(pointName)) {
            getPhotoHelper().showToast(R.string.text_input_choose_point);
        } else {
            valid = true;
        }
        return valid;
    }

    private static float parseCost(String value) {
        try {
            // Any NumberFormatException becomes 0, which the caller treats as an invalid price.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 显示城市选择器
     */
    protected void showCityPicker(final TextView tvAreaValue) {
        // The columns, lists and listeners are built only on the first call; later calls just show
        // the existing dialog.
        if(areaPicker == null) {
            areaPicker = new ScrollerPickerDialog(this);
            // A separate list of first-level areas that the province listener indexes by column
            // position.
            final ArrayList<CityArea> provinces = new ArrayList(CityAreaConstant.getFirstCityAreas());
            int leftIndex = 0;

            final ArrayList<CityArea> cities = new ArrayList<>();
            int middleIndex = 0;

            final ArrayList<CityArea> districts = new ArrayList<>();
            int rightIndex = 0;

            // Text such as "A B C" is split on single spaces into province, city and district
            // names used to preselect each column. Blank text leaves every column at index 0.
            String name = tvAreaValue.getText().toString();
            String[] names = null;
            if (StringUtils.isNotEmpty(name.trim())) {
                names = name.split(" ");
            }
            if (names != null) {
                for (int i = 0; i < provinces.size(); i++) {
                    CityArea province = provinces.get(i);
                    // The province matches when the first name contains its area name, while the
                    // city and district below need exact equality. The first match wins, and with
                    // no match the index stays 0.
                    if (names[0].contains(province.areaName)) {
                        leftIndex = i;
                        break;
                    }
                }
            }

            if (!provinces.isEmpty()) {
                // The fields are set here, before any scrolling, so pressing OK right away
                // confirms the preselected region.
                province = provinces.get(leftIndex);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(leftIndex).areaID));
            }

            // The city is preselected from the text only when it has at least two parts; otherwise
            // the first city is used.
            if (names != null && names.length > 1) {
                for (int i = 0; i < cities.size(); i++) {
                    CityArea city = cities.get(i);
                    if (city.areaName.equals(names[1])) {
                        middleIndex = i;
                        break;
                    }
                }
            }

            if (!cities.isEmpty()) {
                city = cities.get(middleIndex);
                districts.addAll(CityAreaConstant.getCityAreas(cities.get(middleIndex).areaID));
            }

            // The district name is only looked up when the text has a third part.
            if (names != null && names.length > 2) {
                for (int i = 0; i < districts.size(); i++) {
                    CityArea district = districts.get(i);
                    if (district.areaName.equals(names[2])) {
                        rightIndex = i;
                        break;
                    }
                }
            }

            if (!districts.isEmpty()) {
                district = districts.get(rightIndex);
            }

            // Listeners are declared from the lowest level up so each one can reference the
            // listener of the level below it.
            final ScrollerNumberPicker.OnSelectListener districtPickerSelectListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int index, String item) {
                }

                @Override
                public void onSelected(int index, String item) {
                    // The index is the right column's position, which matches the current
                    // districts list because that list is refilled whenever the column is reset.
                    district = districts.get(index);
                }
            };

            final ScrollerNumberPicker.OnSelectListener cityPickerSelectListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int index, String item) {
                }

                @Override
                public void onSelected(int index, String item) {
                    // On a city change, the districts list is reloaded and the right column is
                    // reset to index 0. The district listener is then called for that first entry,
                    // so the district field follows the new city.
                    city = cities.get(index);
                    if (null != city) {
                        districts.clear();
                        districts.addAll(CityAreaConstant.getCityAreas(city.areaID));
                        areaPicker.setRightPicker(CityAreaConstant.getCityAreaNames(districts), 0, districtPickerSelectListener);
                        if (!districts.isEmpty()) {
                            districtPickerSelectListener.onSelected(0, districts.get(0).areaName);
                        }
                    }
                }
            };

            final ScrollerNumberPicker.OnSelectListener provincePickerSelectListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int index, String item) {
                }

                @Override
                public void onSelected(int index, String item) {
                    // On a province change, the cities list is reloaded and the middle column is
                    // reset. The city listener is then called for index 0, which in turn reloads
                    // the districts, so one scroll updates all three levels.
                    province = provinces.get(index);
                    if (province != null) {
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(province.areaID));
                        areaPicker.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), 0, cityPickerSelectListener);
                        if (!cities.isEmpty()) {
                            cityPickerSelectListener.onSelected(0, cities.get(0).areaName);
                        }
                    }
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If any level is still unset, the click does nothing and the TextView keeps
                    // its old text.
                    if(province == null || city == null || district == null) return;
                    tvAreaValue.setText(CityAreaConstant.getShowProvinceCityAreaText(province, city, district));
                    // 0xFF000000 is opaque black in ARGB form.
                    tvAreaValue.setTextColor(0xFF000000);
                }
            };
            // The columns start at the indices found from the existing text, with the lists filled
            // above.
            areaPicker.setLeftPicker(CityAreaConstant.getCityAreaNames(provinces), leftIndex, provincePickerSelectListener);
            areaPicker.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), middleIndex, cityPickerSelectListener);
            areaPicker.setRightPicker(CityAreaConstant.getCityAreaNames(districts), rightIndex, districtPickerSelectListener);
            areaPicker.setOkListener(okListener);
        }
        // Runs on every call, so later calls reopen the dialog with whatever was chosen last.
        areaPicker.show();
    }
}
