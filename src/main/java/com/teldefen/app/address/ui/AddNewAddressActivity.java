/*
 * Creates a new delivery address, or edits one passed in the Intent, depending on whether an
 * "address" extra is present. On submit, validateInput reads and checks the fields, then an
 * AddressModel is built and sent through the user service. SaveAddressCallback carries a mode of 0
 * for add or 1 for update and posts results to the activity's handler. The handler shows a toast,
 * sets RESULT_OK and finishes on success, and hides the loading indicator. Tapping the city field
 * opens a three-wheel province, city and district picker; its OK choice becomes selectedArea,
 * whose id is sent on submit.
 */
package com.teldefen.app.address.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.teldefen.R;
import com.teldefen.app.address.model.AddressModel;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.util.ToastUtil;
import com.teldefen.view.ScrollerNumberPicker;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.ValidationUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddNewAddressActivity extends AbstractBaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * validateInput copies the field texts here, and the submit handler reads consignee, phone and
     * address from these fields. Validation must therefore run before the model is built.
     */
    private String consignee;
    private String phone;
    private String city;
    private String address;

    private EditText consigneeEt;
    private EditText phoneEt;
    private EditText cityEt;
    private EditText addressEt;

    private ScrollerPickerDialog cityPickerDialog;

    /**
     * Province and city on the picker's left and middle wheels. They are set while the picker is
     * built and whenever a wheel settles, and OK uses them to build the text for cityEt.
     */
    private CityAreaConstant.CityArea selectedProvince; //省份
    private CityAreaConstant.CityArea selectedCity; //城市
    /**
     * The area whose id is sent on submit. It starts from the edited address or the user info's
     * area id and is replaced only by the picker's OK button.
     */
    private CityAreaConstant.CityArea selectedArea; //区域
    private CityAreaConstant.CityArea pickedArea; // district shown on the wheel, kept on OK

    /**
     * Defaults to false, so the screen is in edit mode unless onCreate finds no address extra.
     */
    private boolean isNewAddress; //【是】新增地址，【否】更新地址
    private AddressModel editingAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_new_address);
        super.onCreate(savedInstanceState);
        context = this;
        editingAddress = (AddressModel) getIntent().getSerializableExtra("address"); //记录要编辑的地址
        // A missing extra means add mode; otherwise editingAddress supplies the prefilled values
        // and the recepientID for the update.
        if (editingAddress == null) {
            isNewAddress = true;
        }
        initView();
    }

    private void initView() {
        getDialogHelper().titleView.setText(R.string.text_new_address);
        getDialogHelper().showBackButton();
        getDialogHelper().setRightButton(R.string.text_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput has already shown a toast when it returns false, so a failed check
                // does nothing more here.
                if (validateInput()) {
                    // The handler dismisses this indicator when it processes a message from
                    // SaveAddressCallback.
                    getPhotoHelper().showLoading();
                    AddressModel address = new AddressModel();
                    address.setName(consignee);
                    address.setMobile(phone);
                    address.setDetailAdd(AddNewAddressActivity.this.address);
                    // The city text itself is not sent; only selectedArea's id is, and initView
                    // sets it in both modes.
                    address.setAreaID(selectedArea.areaID);
                    // Add goes through requestData with mode 0; update first copies the stored
                    // recepientID and goes through loadData with mode 1.
                    if (isNewAddress) {
                        getUserService().requestData(address, new SaveAddressCallback(0));
                    } else {
                        address.setRecepientID(editingAddress.getRecepientID());
                        getUserService().loadData(address, new SaveAddressCallback(1));
                    }
                }
            }
        });

        consigneeEt = (EditText) findViewById(R.id.consignee_et);
        phoneEt = (EditText) findViewById(R.id.phone_tv);
        cityEt = (EditText) findViewById(R.id.city_et);
        addressEt = (EditText) findViewById(R.id.address_et);
        // Edit mode prefills every field. cityEt gets the area name text, which onAddToCart later
        // splits on spaces to preselect the wheel rows.
        if (!isNewAddress) {  // 编辑地址
            consigneeEt.setText(editingAddress.getName());
            phoneEt.setText(editingAddress.getMobile());
            String areaText = CityAreaConstant.getShowProvinceCityAreaNameInfo(editingAddress.getAreaID());
            cityEt.setText(areaText);
            addressEt.setText(editingAddress.getDetailAdd());

            // Only areaID of this CityArea is read later, on submit, unless OK in the picker
            // replaces it.
            selectedArea = new CityAreaConstant.CityArea(editingAddress.getAreaID(), 0, null, null);
        } else { //新增加地址
            // New addresses start from the area id in the user info until the picker's OK replaces
            // it.
            selectedArea = new CityAreaConstant.CityArea(getUserInfo().areaID, 0, null, null);
        }
        // Only cityEt is registered with this activity as listener, so onClick needs no other
        // cases.
        cityEt.setOnClickListener(this);

    }

    /**
     * Copies all four field texts into the member strings, then checks them in order and stops at
     * the first failure with its own toast. The order is consignee, phone present, phone format
     * via ValidationUtils, city, then address. For example, a filled name with an empty phone
     * shows only the phone-empty toast. Returns true only when every check passes.
     */
    private boolean validateInput() {
        boolean isValid = false;

        consignee = consigneeEt.getText().toString();
        phone = phoneEt.getText().toString();
        city = cityEt.getText().toString();
        address = addressEt.getText().toString();

        if (TextUtils.isEmpty(consignee)) {
            ToastUtil.showToast(context, R.string.toast_consignee_cant_empty);
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, R.string.toast_phone_cant_empty);
        } else if (!ValidationUtils.isPhoneNumber(phone)) {
            ToastUtil.showToast(context, R.string.toast_phone_error);
        } else if (TextUtils.isEmpty(city)) {
            ToastUtil.showToast(context, R.string.toast_city_cant_empty);
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast(context, R.string.toast_address_cant_empty);
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_et:  //所在城市
                // onAddToCart builds the picker on first use and shows it.
                onAddToCart();
                break;
        }
    }

    /**
     * 显示省市区选择框
     */
    public void onAddToCart() {
        // The dialog and its wheel lists are built only on the first tap. Later taps reshow the
        // same dialog with the wheels where they were left, so cityEt text is parsed just once.
        if (cityPickerDialog == null) {
            cityPickerDialog = new ScrollerPickerDialog(this);

            // The listeners below capture these three list objects and refill cities and districts
            // in place, so the lists must not be replaced by new ones.
            final List<CityAreaConstant.CityArea> provinces = new ArrayList<CityAreaConstant.CityArea>(CityAreaConstant.getFirstCityAreas());
            final List<CityAreaConstant.CityArea> cities = new ArrayList<CityAreaConstant.CityArea>();
            final List<CityAreaConstant.CityArea> districts = new ArrayList<CityAreaConstant.CityArea>();
            int leftIndex = 0;
            int middleIndex = 0;
            int rightIndex = 0;

            // The first three space-separated parts are matched by exact name to pick each wheel's
            // starting row. For "A B C", provinces are searched for "A", cities under that
            // province for "B", and districts under that city for "C". A part with no match leaves
            // its wheel at row 0.
            String text = cityEt.getText().toString();
            String[] addressTexts = null;
            // Whitespace-only text counts as empty, so every wheel then starts at row 0.
            if (StringUtils.isNotEmpty(text.trim())) {
                addressTexts = text.split(" ");
            }
            if (addressTexts != null) {
                for (int i = 0; i < provinces.size(); i++) {
                    if (provinces.get(i).areaName.equals(addressTexts[0])) {
                        leftIndex = i;
                        break;
                    }
                }
            }
            // Each column is loaded from the row chosen in the column to its left: cities depend
            // on leftIndex, and districts on middleIndex. An empty level leaves every lower list
            // empty.
            if (!provinces.isEmpty()) {
                selectedProvince = provinces.get(leftIndex);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(leftIndex).areaID));
            }

            if (addressTexts != null && addressTexts.length > 1) {
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).areaName.equals(addressTexts[1])) {
                        middleIndex = i;
                        break;
                    }
                }
            }
            if (!cities.isEmpty()) {
                selectedCity = cities.get(middleIndex);
                districts.addAll(CityAreaConstant.getCityAreas(cities.get(middleIndex).areaID));
            }

            if (addressTexts != null && addressTexts.length > 2) {
                for (int i = 0; i < districts.size(); i++) {
                    if (districts.get(i).areaName.equals(addressTexts[2])) {
                        rightIndex = i;
                        break;
                    }
                }
            }
            if (!districts.isEmpty()) {
                // Building the picker sets pickedArea to the preselected district. selectedArea
                // changes only when OK is pressed.
                pickedArea = districts.get(rightIndex);
            }

            // Ids past the end of the current districts list are ignored and leave pickedArea
            // unchanged.
            final ScrollerNumberPicker.OnSelectListener areaListener =
                    new ScrollerNumberPicker.OnSelectListener() {
                        @Override
                        public void onSelected(int id, String text) {
                            if (id < districts.size()) {
                                pickedArea = districts.get(id);
                            }
                        }

                        @Override
                        public void onSelecting(int id, String text) {
                        }
                    };
            final ScrollerNumberPicker.OnSelectListener cityListener =
                    new ScrollerNumberPicker.OnSelectListener() {

                        @Override
                        public void onSelected(int id, String text) {
                            // The id indexes cities, so cities must hold the same entries, in the
                            // same order, as the names last given to setMiddlePicker.
                            selectedCity = cities.get(id);
                            if (selectedCity != null) {
                                districts.clear();
                                districts.addAll(CityAreaConstant.getCityAreas(selectedCity.areaID));
                                // The district column resets to row 0, and the first district is
                                // selected so pickedArea matches the visible row. An empty list
                                // leaves the previous pickedArea.
                                cityPickerDialog.setRightPicker(CityAreaConstant.getCityAreaNames(districts), 0, areaListener);
                                if (!districts.isEmpty()) {
                                    areaListener.onSelected(0, districts.get(0).areaName);
                                }
                            }
                        }

                        @Override
                        public void onSelecting(int id, String text) {
                        }
                    };
            final ScrollerNumberPicker.OnSelectListener provinceListener =
                    new ScrollerNumberPicker.OnSelectListener() {
                        @Override
                        public void onSelected(int id, String text) {
                            // A province change reloads cities, resets the middle wheel to row 0,
                            // and calls cityListener by hand for row 0. That call reloads
                            // districts and sets pickedArea, so one province change updates all
                            // three selections. With no cities, selectedCity, districts and
                            // pickedArea keep their old values.
                            selectedProvince = provinces.get(id);
                            if (selectedProvince != null) {
                                cities.clear();
                                cities.addAll(CityAreaConstant.getCityAreas(selectedProvince.areaID));
                                cityPickerDialog.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), 0, cityListener);
                                if (!cities.isEmpty()) {
                                    cityListener.onSelected(0, cities.get(0).areaName);
                                }
                            }
                        }

                        @Override
                        public void onSelecting(int id, String text) {
                        }
                    };
            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The wheels update pickedArea as they move. OK copies it into selectedArea
                    // and shows the new names in cityEt.
                    if (selectedProvince != null && selectedCity != null && pickedArea != null) {
                        // Reached only when all three are set; otherwise OK leaves selectedArea
                        // and cityEt unchanged.
                        selectedArea = pickedArea;
                        cityEt.setText(CityAreaConstant.getShowProvinceCityAreaText(
                                selectedProvince, selectedCity, selectedArea));
                        cityEt.setTextColor(Color.BLACK);
                    }
                }
            };
            // Wheels get their names and starting rows only after the lists and selections above
            // are ready, so the first visible rows match selectedProvince, selectedCity and
            // pickedArea.
            cityPickerDialog.setLeftPicker(CityAreaConstant.getCityAreaNames(provinces), leftIndex, provinceListener);
            cityPickerDialog.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), middleIndex, cityListener);
            cityPickerDialog.setRightPicker(CityAreaConstant.getCityAreaNames(districts), rightIndex, areaListener);
            cityPickerDialog.setOkListener(okListener);

        }

        // Shown on every tap, whether the dialog was just built or reused.
        cityPickerDialog.show();
    }


    /**
     * 保存 添加地址结果
     */
    private class SaveAddressCallback extends ProxyCallback {

        /**
         * 0:Add , 1: Update
         */
        private int mode;

        /**
         * The service result is cast to ImApiResponse and handled by handleSaveResult.
         */
        @Override
        public void onFinish(Object result, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            handleSaveResult((ImApiResponse) result, responseData);
        }

        public SaveAddressCallback(int mode) {
            this.mode = mode;
        }

        /**
         * Runs the base class's onFinish first. On success it posts what=0 with the mode in arg1
         * and the response in obj to the handler. A failed response is shown through
         * showResponseError, and nothing is posted.
         */
        public void handleSaveResult(ImApiResponse result, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            super.onFinish(result, responseData);
            if (result.isSuccess()) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = mode;
                msg.obj = result;
                msg.sendToTarget();
            } else {
                getPhotoHelper().showResponseError(result, "刷新失败请重试");
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = mode;
            msg.sendToTarget();
        }

    }


    /**
     * Handles SaveAddressCallback messages: what 0 carries an ImApiResponse in obj, and what 1
     * reports a request error. arg1 is the mode, 0 for add and 1 for update. Both paths dismiss
     * the loading indicator, and an unknown mode only dismisses it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int mode = msg.arg1;
            switch (msg.what) {
                case 0:
                    ImApiResponse result = (ImApiResponse) msg.obj;
                    switch (mode) {
                        case 0://add
                            // On success the caller receives RESULT_OK and the screen closes;
                            // otherwise the response's own message is shown and the user can
                            // retry.
                            if (result.isSuccess()) {
                                ToastUtil.showToast(context, R.string.toast_save_address_success);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.show(context, result.message);
                            }
                            break;
                        case 1://update
                            if (result.isSuccess()) {
                                ToastUtil.showToast(context, R.string.toast_update_address_success);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.show(context, result.message);
                            }
                            break;
                        default:
                            break;
                    }

                    getPhotoHelper().dismissLoading();
                    break;
                case 1:
                    switch (mode) {
                        case 0://add
                            ToastUtil.showToast(context, R.string.toast_save_address_failed);
                            break;
                        case 1://update
                            ToastUtil.showToast(context, R.string.toast_update_address_failed);
                            break;
                    }
                    getPhotoHelper().dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

}
