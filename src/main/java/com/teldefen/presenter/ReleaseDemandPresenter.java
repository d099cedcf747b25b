/*
 * Base screen for publishing a purchase demand: onCreate installs the shared layout, binds its
 * views and click handlers to this listener, fills the delivery options and then hands off to the
 * subclass through initContent. The last chosen location lives in the "local_location_data"
 * preferences, with a fallback to the cached province, city and district, and applySavedLocation
 * turns either form into ProxyCallback.areaID plus display text. showCityPicker builds a
 * three-column province, city and district dialog whose listeners keep the province, city and
 * district fields in step. Leaving the screen, by back key or the title's left button, first
 * requests a refresh for the current purchaseBean and then finishes.
 */
package com.teldefen.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.TempBean;
import com.teldefen.entity.CacheBean;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.view.ScrollerNumberPicker;
import com.teldefen.widget.MeScrollView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

public abstract class ReleaseDemandPresenter extends AbstractBaseActivity implements View.OnClickListener {
    String firstChooseKey = "isFirstChoose";
    /**
     * Keys in the "local_location_data" preferences file; saveLocation writes both of them and
     * getSavedLocation reads both back.
     */
    String lastAreaIdKey = "lastAreaId";
    String lastAddressKey = "last_address";
    private String emptyString1 = "";
    private String emptyString2 = "";
    private String emptyString3 = "";
    protected Button sendButton;
    protected LinearLayout brandLayout;
    protected LinearLayout typeLayout;
    protected LinearLayout cityLayout;
    protected NewPurchaseAdapterBean purchaseBean;
    protected TextView tipsText, typeText, brandText, cityText, descriptionText;
    public TextView countText;
    public EditText categoryEdit;
    protected EditText modelEdit;
    protected int purchaseCount;
    protected Button categoryButton;
    protected View purchaseCountCell;
    protected MeScrollView scrollView;
    protected Context context;
    protected int smallPadding, largePadding;
    /**
     * Filled in onCreate with four fixed labels before initContent runs, so subclasses can rely on
     * it being populated.
     */
    protected ArrayList<String> deliveryOptions = new ArrayList<String>();
    /**
     * Built on the first showCityPicker call and reused afterwards, so its columns keep their last
     * state between openings.
     */
    private ScrollerPickerDialog pickerDialog;
    /**
     * The current selection in the city picker: seeded from the target text when the dialog is
     * built, overwritten by the column listeners and read by the OK listener.
     */
    protected CityArea province;
    protected CityArea city;
    protected CityArea district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be installed before the findViewById lookups below, which would
        // otherwise find nothing.
        super.setContentView(R.layout.release_demand);
        super.onCreate(savedInstanceState);
        context = ReleaseDemandPresenter.this;
        // The title's left button takes the same exit path as the back key: refresh request, then
        // finish.
        getDialogHelper().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddToCart();
            }
        });
        getDialogHelper().titleView.setText(R.string.text_purchase_title);
        smallPadding = DisplayUtil.dip2px(8, getResources().getDisplayMetrics().density);
        largePadding = DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density);

        tipsText = (TextView) findViewById(R.id.translucent_tips);
        categoryButton = (Button) findViewById(R.id.cell_stalls_category);
        categoryEdit = (EditText) findViewById(R.id.stalls_category);
        typeText = (TextView) findViewById(R.id.stalls_type);
        purchaseCountCell = (View) findViewById(R.id.cell_purchase_count);
        countText = (TextView) findViewById(R.id.tv_count);
        brandLayout = (LinearLayout) findViewById(R.id.cell_stalls_brand);
        scrollView = (MeScrollView) findViewById(R.id.m_scrollView);
        sendButton = (Button) findViewById(R.id.btn_send);
        brandText = (TextView) findViewById(R.id.stalls_brand);
        typeLayout = (LinearLayout) findViewById(R.id.cell_stalls_type);
        modelEdit = (EditText) findViewById(R.id.stalls_model);
        cityLayout = (LinearLayout) findViewById(R.id.layout_get_product_city);
        descriptionText = (TextView) findViewById(R.id.edit_description);
        cityText = (TextView) findViewById(R.id.txt_chose_city);

        categoryButton.setOnClickListener(this);
        purchaseCountCell.setOnClickListener(this);
        typeText.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

        deliveryOptions.add("不限");
        deliveryOptions.add("上门自提");
        deliveryOptions.add("当天送达");
        deliveryOptions.add("隔天送达");

        // Called last so subclasses see every view bound, the listeners attached and
        // deliveryOptions filled.
        initContent();
    }

    protected abstract void initContent();

    /**
     * Returns {areaId, address} when a location was saved, otherwise {province, city, district} from the cache.
     */
    protected String[] getSavedLocation() {
        SharedPreferences preferences = getSharedPreferences("local_location_data", Context.MODE_PRIVATE);
        // Any stored entry counts as a saved location, so a file holding only unrelated keys still
        // takes the two-value branch and gets the getString defaults for the missing keys.
        if (preferences
                .getAll() == null || preferences.getAll().size() == 0) {
            return new String[]{CacheBean.Province, CacheBean.City, CacheBean.District};
        }
        return new String[]{
                preferences.getString(lastAreaIdKey, emptyString1),
                preferences.getString(lastAddressKey, emptyString2)
        };
    }
    protected void saveLocation(String lastAreaId, String lastAddress) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so a following getSavedLocation in this process already sees the new pair.
        SharedPreferences.Editor editor = getSharedPreferences("local_location_data", Context.MODE_PRIVATE).edit();
        editor.putString(lastAreaIdKey, lastAreaId).putString(lastAddressKey, lastAddress).apply();
    }

    @SuppressLint("SetTextI18n")
    protected void applySavedLocation(TextView text) {
        String[] saved = getSavedLocation();
        // Three values mean the cache fallback: the area id is looked up from the city and
        // district names, and the text joins all three with single spaces, which is the format
        // showCityPicker later splits to preselect its columns.
        if (saved.length == 3) {
            ProxyCallback.areaID = CityAreaConstant.getArea_areaId(saved[1], saved[2]);
            text.setText(saved[0]+" "+saved[1]+" "+saved[2]);
        }else{
            // Two values mean a saved pair: the stored id string becomes the area id and the
            // stored address is shown unchanged.
            ProxyCallback.areaID = Integer.parseInt(saved[0]);
            text.setText(saved[1]);
        }
    }

    /**
     * Sends groupNo and the count to the user service; success ends in postRefreshEvent, while a
     * failed response or an exception goes to the photo helper's error handling.
     */
    protected void requestRefresh(int surplusCount, String groupNo) {
        getUserService().requestData(groupNo, surplusCount, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onError(Exception e) {
                ReleaseDemandPresenter.this.getPhotoHelper().handleError(e);
            }

            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                // Loading is dismissed before the result is checked, so it closes on both the
                // success and the failure response.
                ReleaseDemandPresenter.this.getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    ReleaseDemandPresenter.this.postRefreshEvent();
                } else {
                    ReleaseDemandPresenter.this.getPhotoHelper().showResponseError(response, "刷新失败请重试");
                }
            }

        });
    }

    /**
     * Posts a TempBean with isrefresh set to any EventBus subscriber, then dismisses the loading
     * indicator.
     */
    protected void postRefreshEvent() {
        TempBean bean = new TempBean();
        bean.isrefresh = true;
        EventBus.getDefault().post(bean);
        this.getPhotoHelper().dismissLoading();
    }

    protected void showCityPicker(final TextView textView) {
        // Defaults are computed only while the dialog is being created; later calls reopen the
        // same dialog, whose OK listener still writes to the TextView captured on the first call.
        if (pickerDialog == null) {
            pickerDialog = new ScrollerPickerDialog(this);

            final ArrayList<CityArea> provinces = new ArrayList(CityAreaConstant.getFirstCityAreas());
            final ArrayList<CityArea> cities = new ArrayList<>();
            final ArrayList<CityArea> districts = new ArrayList<>();

            int defaultP = 0;
            int defaultC = 0;
            int defaultD = 0;

            // Example: the text "A B C" splits into three tokens that preselect the province, city
            // and district columns; empty or blank text leaves every column at index 0.
            String showText = textView.getText().toString();
            String[] provinceCityArea = null;
            if (StringUtils.isNotEmpty(showText.trim())) {
                provinceCityArea = showText.split(" ");
            }
            if (provinceCityArea != null) {
                for (int i = 0; i < provinces.size(); i++) {
                    CityArea provinceArea = provinces.get(i);
                    // The province is matched by containment, so a longer first token still
                    // selects a province whose name it includes; cities and districts below need
                    // an exact name match.
                    if (provinceCityArea[0].contains(provinceArea.areaName)) {
                        defaultP = i;
                        break;
                    }
                }
            }
            // With no match the index stays 0, so the first province and its first city and
            // district become the selection.
            if (!provinces.isEmpty()) {
                province = provinces.get(defaultP);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(defaultP).areaID));
            }
            if (provinceCityArea != null && provinceCityArea.length > 1) {
                for (int i = 0; i < cities.size(); i++) {
                    CityArea provinceArea = cities.get(i);
                    if (provinceArea.areaName.equals(provinceCityArea[1])) {
                        defaultC = i;
                        break;
                    }
                }
            }
            if (!cities.isEmpty()) {
                city = cities.get(defaultC);
                districts.addAll(CityAreaConstant.getCityAreas(cities.get(defaultC).areaID));
            }
            if (provinceCityArea != null && provinceCityArea.length > 2) {
                for (int i = 0; i < districts.size(); i++) {
                    CityArea provinceArea = districts.get(i);
                    if (provinceArea.areaName.equals(provinceCityArea[2])) {
                        defaultD = i;
                        break;
                    }
                }
            }
            if (!districts.isEmpty()) {
                district = districts.get(defaultD);
            }

            final ScrollerNumberPicker.OnSelectListener districtListener = new ScrollerNumberPicker.OnSelectListener() {

                @Override
                public void onSelecting(int id, String text) {
                }

                @Override
                public void onSelected(int id, String text) {
                    district = districts.get(id);
                }
            };
            final ScrollerNumberPicker.OnSelectListener cityListener = new ScrollerNumberPicker.OnSelectListener() {

                @Override
                public void onSelecting(int id, String text) {
                }

                @Override
                public void onSelected(int id, String text) {
                    city = cities.get(id);
                    if (city != null) {
                        districts.clear();
                        districts.addAll(CityAreaConstant.getCityAreas(city.areaID));
                        pickerDialog.setRightPicker(CityAreaConstant.getCityAreaNames(districts), 0, districtListener);
                        if (!districts.isEmpty()) {
                            districtListener.onSelected(0, districts.get(0).areaName);
                        }
                    }
                }
            };
            final ScrollerNumberPicker.OnSelectListener provinceListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int id, String text) {
                }

                @Override
                public void onSelected(int id, String text) {
                    province = provinces.get(id);
                    if (province != null) {
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(province.areaID));
                        pickerDialog.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), 0, cityListener);
                        if (!cities.isEmpty()) {
                            cityListener.onSelected(0, cities.get(0).areaName);
                        }
                    }
                }
            };

            DialogInterface.OnClickListener okLs = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is written only when all three levels are set, so a province
                    // without cities or a city without districts leaves the TextView unchanged.
                    if (province != null && city != null && district != null) {
                        textView.setText(CityAreaConstant.getShowProvinceCityAreaText(province, city, district));
                        textView.setTextColor(Color.BLACK);
                    }
                }
            };

            pickerDialog.setLeftPicker(CityAreaConstant.getCityAreaNames(provinces), defaultP, provinceListener);
            pickerDialog.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), defaultC, cityListener);
            pickerDialog.setRightPicker(CityAreaConstant.getCityAreaNames(districts), defaultD, districtListener);
            pickerDialog.setOkListener(okLs);
        }
        pickerDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs onAddToCart, which already starts finishWithSlide, and the event is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onAddToCart();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The refresh request is sent only when a purchaseBean is set, with its status passed as the
     * count argument; the screen finishes either way.
     */
    private void onAddToCart() {
        if (purchaseBean != null) {
            requestRefresh(purchaseBean.status, purchaseBean.groupNo);
        }
        finishWithSlide();
    }
}
