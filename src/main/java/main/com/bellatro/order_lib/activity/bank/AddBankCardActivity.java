/*
 * Collects bank card details, prefilling and locking the name, phone and ID card fields when an
 * account is saved in SavedAccountStore. The bank type is picked in BankCardTypeActivity and comes
 * back through onActivityResult, and the opening city comes from a two-column province and city
 * dialog built on first use and then reused. validateInput checks every field in a fixed order
 * before the add button shows the loading indicator.
 */
package main.com.bellatro.order_lib.activity.bank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.util.ValidationUtils;
import com.teldefen.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.BankCardModel;
import main.com.bellatro.order_lib.store.SavedAccountStore;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends AbstractBaseActivity implements View.OnClickListener {
    private Context context;
    private EditText cardNumberEdit, bankEdit, nameEdit,
            phoneEdit, idCardEdit, openCityEdit;
    private Button addButton;
    private BankCardModel selectedBankCard;// 当前选中的银行卡类型

    /**
     * Holds the full unmasked number from the store while the field shows a masked copy; when
     * nothing is saved it takes the typed ID on add.
     */
    private String savedCardNo;// 已保存的身份证号

    private boolean noSavedAccount;// 是否没有已保存的姓名, 手机号和身份证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        context = this;
        // True only when the stored name equals the empty string; a null name makes the equals
        // check false, so the saved-account branch runs.
        noSavedAccount = "".equals(SavedAccountStore.getInstance(context).getName());
        initViews();
    }

    private void initViews() {
        getDialogHelper().titleView.setText(R.string.add_bank_card_title);
        getDialogHelper().showBackButton();
        cardNumberEdit = (EditText) findViewById(R.id.bank_card_num_et);
        bankEdit = (EditText) findViewById(R.id.bank_et);
        nameEdit = (EditText) findViewById(R.id.name_et);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        addButton = (Button) findViewById(R.id.add_btn);
        openCityEdit = (EditText) findViewById(R.id.open_city_et);
        idCardEdit = (EditText) findViewById(R.id.id_card_et);

        openCityEdit.setOnClickListener(this);
        bankEdit.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // 填充已保存的老账户信息
        fillSavedAccount();
    }

    private void fillSavedAccount() {
        if (!noSavedAccount) {// 若有保存的老账户
            nameEdit.setText(SavedAccountStore.getInstance(context).getName());
            phoneEdit.setText(SavedAccountStore.getInstance(context).getPhone());
            savedCardNo = SavedAccountStore.getInstance(context).getIdCardNo();
            if (StringUtils.isNotEmpty(savedCardNo)) {
                // Keeps the first three and last four characters around a fixed run of eleven
                // asterisks, so an 18-character value is shown as 18 characters; the value needs
                // at least three characters or substring throws.
                idCardEdit.setText(savedCardNo.substring(0, 3) + "***********" + savedCardNo.substring(savedCardNo.length() - 4));
            }
            // Prefilled fields are made unfocusable so they cannot be edited, while their text
            // stays visible and is still read by validateInput.
            disableEditing(nameEdit);
            disableEditing(phoneEdit);
            disableEditing(idCardEdit);
        }
    }

    // 禁止编辑
    private void disableEditing(EditText toEdit) {
        toEdit.setFocusable(false);
        toEdit.setFocusableInTouchMode(false);
    }

    // 输入合法验证
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, so one click shows at most one toast:
        // card number present and at least 15 characters, bank chosen, city, name, ID card, then
        // phone present and accepted by ValidationUtils.isPhoneNumber. A 14-digit card number
        // fails at the second check before the bank is looked at.
        boolean valid = false;

        if (TextUtils.isEmpty(cardNumberEdit.getText().toString())) {
            getPhotoHelper().showToast(R.string.card_num_empty);
        } else if (cardNumberEdit.getText().toString().length() < 15) {
            getPhotoHelper().showToast(R.string.card_num_min);
        } else if (selectedBankCard == null) {
            getPhotoHelper().showToast(R.string.bank_card_empty);
        } else if (TextUtils.isEmpty(openCityEdit.getText().toString())) {
            getPhotoHelper().showToast(R.string.please_choose_city);
        } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            getPhotoHelper().showToast(R.string.name_empty);
        } else if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
            getPhotoHelper().showToast(R.string.please_input_id_card);
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            getPhotoHelper().showToast(R.string.phone_empty);
        } else if (!ValidationUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            getPhotoHelper().showToast(R.string.phone_true);
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_et:
                Intent intent = new Intent(context, BankCardTypeActivity.class);
                // Request code 0 is the one onActivityResult checks to read the chosen bank.
                startActivityForResult(intent, 0);
                break;
            case R.id.open_city_et:
                showCityPicker();
                break;
            case R.id.add_btn:
                if (validateInput()) {
                    getPhotoHelper().showLoading();
                    // Keeps a saved ID number rather than the masked text in the field; only when
                    // none is saved is the typed value taken.
                    if (TextUtils.isEmpty(savedCardNo)) {
                        savedCardNo = idCardEdit.getText().toString();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a result without a "bank_card" extra leave the
        // current selection unchanged; data is assumed non-null on RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            selectedBankCard = (BankCardModel) data.getSerializableExtra("bank_card");
            if (selectedBankCard != null) {
                bankEdit.setText(selectedBankCard.name);
            }
        }
    }

    public void showCityPicker() {
        // The dialog and its listeners are built once; later calls only show it again, so the
        // pickers keep their last positions instead of re-reading the text field.
        if (cityPicker == null) {
            cityPicker = new ScrollerPickerDialog(this);
            final List<CityArea> provinces = new ArrayList<CityArea>(CityAreaConstant.getFirstCityAreas());
            // Final and refilled in place, so the city listener, which indexes into it, always
            // sees the cities of the current province.
            final List<CityArea> cities = new ArrayList<CityArea>();
            int provinceCurrentIndex, cityCurrentIndex;

            String currentProvinceCityStr = openCityEdit.getText().toString();
            String[] currentProvinceCitys = null;
            // Blank text leaves the parts array null, which ends both search loops at once and
            // starts the pickers at index 0.
            if (StringUtils.isNotEmpty(currentProvinceCityStr.trim())) {
                currentProvinceCitys = currentProvinceCityStr.split(" ");
            }

            // Finds the province whose name equals the first space-separated part; when none
            // matches, the loop ends at provinces.size() and the index falls back to 0, so text
            // naming an unknown province opens on the first province.
            for (provinceCurrentIndex = 0; currentProvinceCitys != null && provinceCurrentIndex < provinces.size(); provinceCurrentIndex++) {
                if (provinces.get(provinceCurrentIndex).areaName.equals(currentProvinceCitys[0])) {
                    break;
                }
            }
            if (provinceCurrentIndex >= provinces.size()) {
                provinceCurrentIndex = 0;
            }

            if (!provinces.isEmpty()) {
                selectedProvince = provinces.get(provinceCurrentIndex);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(provinceCurrentIndex).areaID));
            }

            // The second part is matched only against the cities of the chosen province, with the
            // same fallback to index 0.
            for (cityCurrentIndex = 0; currentProvinceCitys != null && cityCurrentIndex < cities.size(); cityCurrentIndex++) {
                if (cities.get(cityCurrentIndex).areaName.equals(currentProvinceCitys[1])) {
                    break;
                }
            }
            if (cityCurrentIndex >= cities.size()) {
                cityCurrentIndex = 0;
            }
            if (!cities.isEmpty()) {
                selectedCity = cities.get(cityCurrentIndex);
            }

            // 城市改变监听器
            final ScrollerNumberPicker.OnSelectListener cityListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int id, String text) {
                }

                @Override
                public void onSelected(int id, String text) {
                    selectedCity = cities.get(id);
                }
            };
            // 省/自治区/直辖市/特别行政区改变监听器
            ScrollerNumberPicker.OnSelectListener provinceListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int id, String text) {
                }

                @Override
                public void onSelected(int id, String text) {
                    // Changing province reloads the city list, resets the second picker to
                    // position 0 and selects the first city, so a city from the previous province
                    // is never kept.
                    selectedProvince = provinces.get(id);
                    if (selectedProvince != null) {
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(selectedProvince.areaID));
                        cityPicker.configureSecondPicker(CityAreaConstant.getCityAreaNames(cities), 0, cityListener);
                        if (!cities.isEmpty()) {
                            selectedCity = cities.get(0);
                            cityListener.onSelected(0, cities.get(0).areaName);
                        }
                    }
                }
            };

            DialogInterface.OnClickListener onConfirmClickLister = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is written only when both a province and a city are selected;
                    // otherwise confirming leaves the text as it was.
                    if (selectedProvince != null && selectedCity != null) {
                        openCityEdit.setText(CityAreaConstant.getShowProvinceCityAreaText(selectedProvince, selectedCity, selectedArea));
                        openCityEdit.setTextColor(Color.BLACK);
                    }
                }
            };

            cityPicker.configureFirstPicker(CityAreaConstant.getCityAreaNames(provinces), provinceCurrentIndex, provinceListener);
            cityPicker.configureSecondPicker(CityAreaConstant.getCityAreaNames(cities), cityCurrentIndex, cityListener);
            cityPicker.setOnConfirmListener(onConfirmClickLister);
        }

        cityPicker.show();
    }

    private ScrollerPickerDialog cityPicker;
    private CityArea selectedProvince, selectedCity, selectedArea;
}
