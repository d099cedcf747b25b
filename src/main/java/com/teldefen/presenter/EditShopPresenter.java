/*
 * Base activity for editing a shop. It fills the address view from the user profile or from a
 * stored location, checks the four required inputs, submits the shop and saves the result into the
 * user profile. The province, city and district fields are shared by the three wheel listeners of
 * the area picker and by its OK button: each wheel change updates them, and OK writes the chosen
 * names back into the address view. The address text uses a space-separated "province city
 * district" form in two places: when it is filled from the stored location, and when the picker
 * reads it to choose its starting positions. Touches outside a focused EditText also hide the soft
 * keyboard.
 */
package com.teldefen.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.event.SummaryBean;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.view.ScrollerNumberPicker;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.bellatro.client.android.service.ProxyCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class EditShopPresenter extends AbstractBaseActivity {

    /**
     * Current picker selection. The fields are set when the area dialog is first built, changed by
     * its wheel listeners, and read by its OK button.
     */
    protected CityArea province,city,district;

    protected CityArea getLocationArea(TextView address,CityArea areaMap){
    	CityArea cityAreaTemp;
    	// With no area text on the profile, the location cached in the "location_file" preferences
    	// is used instead.
    	if(StringUtils.isEmpty(getUserInfo().getAreaText())){
    		SharedPreferences preferences = getSharedPreferences("location_file", Context.MODE_PRIVATE);
            String province = preferences.getString("province","");

            if(StringUtils.isNotEmpty(province)) {
                 // The last character of the province is dropped, then province, city and district
                 // are joined and both separators become spaces. For example, province "PX", city
                 // "C" and district "D" give "P,C.D" and then "P C D", the form that
                 // showAreaPicker splits on spaces.
                 String area = province.substring(0,province.length() - 1) + "," + preferences.getString("city","") + "." + preferences.getString("districe","");
                 address.setText(area.replace(",", " ").replace(".", " "));
            }
            // Built from the stored city string, with both numbers 0; the string is empty when
            // nothing was stored.
            cityAreaTemp = new CityArea(0, 0,preferences.getString("city",""), null);
    	}else{
    		address.setText(getUserInfo().getAreaText());
    		// Here the profile's areaID is kept, paired with the province string from the same
    		// preferences file.
    		cityAreaTemp = new CityArea(getUserInfo().areaID, 0, getSharedPreferences("location_file", Context.MODE_PRIVATE).getString("province",""), null);
    	}
    	return cityAreaTemp;
    }
    
    /**
     * Checks the fields in order and toasts only the first empty one, so an empty name and an
     * empty category show just the name message. Returns true only when all four are non-empty.
     */
    protected boolean validateShopInput(String shopName,String shopCate,String shopAddress, String shopDetailAddress) {
        if(StringUtils.isEmpty(shopName)){
            getPhotoHelper().showToast(R.string.text_repease_demand_plese_put_shop_name);
         }else if(StringUtils.isEmpty(shopCate)){
            getPhotoHelper().showToast(R.string.text_repease_demand_plese_select_choose_category);
        }else if(StringUtils.isEmpty(shopAddress)){
            getPhotoHelper().showToast(R.string.text_get_purchase_put_shop_address);
         }else if(StringUtils.isEmpty(shopDetailAddress)){
            getPhotoHelper().showToast(R.string.text_get_purchase_put_shop_address_address);
        }else{
        	return true;
        }
        return false;
    }

    protected void submitShop(final String shopName,final int areaID, final String address,final ArrayList<String> cateCodes){
    	final int shopAreaID = areaID; // inside the callback, areaID names ProxyCallback.areaID
    	// On success the profile is updated and saved before the summary event is posted and the
    	// activity finishes with result code 20.
    	getUserService().requestData(shopName, areaID, address, cateCodes, new ProxyCallback<ImApiResponse>() {

            @Override
            public void onFinish(ImApiResponse data, ResponseData responseData) {
                // Only a successful response changes the profile or closes the screen.
                if (data.isSuccess()) {
                	getUserInfo().storeTitle=shopName;
                	getUserInfo().areaID=shopAreaID;
                	getUserInfo().address=address;
                	getUserInfo().save();
                	
                	EventBus.getDefault().post(new SummaryBean());
                	setResult(20);
                	finish();
                }
            }

            @Override
            public void onError(Exception exception) {
                // Request errors go to the shared error handler, and the screen stays open.
                getPhotoHelper().handleError(exception);
            }
        });
    }
    
    /**
     * Built on first use and then reused, so later calls only show it again.
     */
    private ScrollerPickerDialog areaDialog;
    protected void showAreaPicker(final TextView txtAddr){
        // The starting positions and the TextView captured by the OK listener all come from the
        // first call; later calls do not re-read or rebind txtAddr.
        if(areaDialog==null){
            areaDialog = new ScrollerPickerDialog(this);
            List<CityArea> provinces = new ArrayList<>(CityAreaConstant.getFirstCityAreas());
            final List<CityArea> cities = new ArrayList<>();
            final List<CityArea> districts = new ArrayList<>();
            int positionProvince = 0,positionCity = 0, positionDistrict= 0;
            String addr = txtAddr.getText().toString();

            // the address text is "province city district" separated by spaces
            String[] areaNameArray = null;
            if(StringUtils.isNotEmpty(addr.trim())) {
                areaNameArray = addr.split(" ");
            }
            if(areaNameArray!=null){
                for(int i = 0; i < provinces.size(); i++){
                    CityArea cityArea = provinces.get(i);
                    // A province matches when the first word contains its name, so the first such
                    // province in list order wins. With no match the wheel stays at index 0.
                    if(areaNameArray[0].contains(cityArea.areaName)){
                        positionProvince = i;
                        break;
                    }
                }
            }

            // Seeds the province field and loads that province's cities before the city match,
            // which depends on them.
            if (!provinces.isEmpty()) {
                province =  provinces.get(positionProvince);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(positionProvince).areaID));
            }

            if(areaNameArray!=null && areaNameArray.length > 1) {
                for (int i2 = 0; i2 < cities.size(); i2++) {
                    // A missing city or district part leaves that wheel at its first entry.
                    if (cities.get(i2).areaName.equals(areaNameArray[1])) {
                        positionCity = i2;
                        break;
                    }
                }
            }

            // Unlike the province, city and district names must match exactly.
            if (!cities.isEmpty()) {
                city =  cities.get(positionCity);
                districts.addAll(CityAreaConstant.getCityAreas(cities.get(positionCity).areaID));
            }
            if(areaNameArray!=null && areaNameArray.length > 2) {
                for (int i1 = 0; i1 < districts.size(); i1++) {
                    if (districts.get(i1).areaName.equals(areaNameArray[2])) {
                        positionDistrict = i1;
                        break;
                    }
                }
            }
            // If a list is empty, its field keeps whatever it held before.
            if (!districts.isEmpty()) {
                district = districts.get(positionDistrict);
            }

            // Only records the chosen district; the list it indexes is refilled by the city
            // listener.
            final ScrollerNumberPicker.OnSelectListener districtListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelected(int v, String s) {
                    district = districts.get(v);
                }
                @Override
                public void onSelecting(int delta, String content) {}
            };

            final ScrollerNumberPicker.OnSelectListener cityListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelected(int v, String s) {
                    city = cities.get(v);
                    if (city != null) {
                        districts.clear();
                        districts.addAll(CityAreaConstant.getCityAreas(city.areaID));
                        // The picker is replaced before onSelected(0) runs, so the district list and
                        // the wheel show the same entries.
                        areaDialog.setRightPicker(CityAreaConstant.getCityAreaNames(districts), 0, districtListener);
                        // When the new city has no districts, district keeps its previous value.
                        if (!districts.isEmpty()) {
                            districtListener.onSelected(0, districts.get(0).areaName);
                        }
                    }
                }
                @Override
                public void onSelecting(int delta, String content) {}
            };

            ScrollerNumberPicker.OnSelectListener provinceListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelected(int v, String s) {
                    // Cascades down the wheels: a new province reloads the cities and resets the
                    // middle wheel to 0. Through cityListener it then resets the districts and the
                    // right wheel too.
                    province = provinces.get(v);
                    if (province != null) {
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(province.areaID));
                        areaDialog.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), 0, cityListener);
                        if (!cities.isEmpty()) {
                            cityListener.onSelected(0, cities.get(0).areaName);
                        }
                    }
                }
                @Override
                public void onSelecting(int delta, String content) {
                }
            };
            
            DialogInterface.OnClickListener okClickListener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// The address view changes only when all three levels are set.
                	if (province != null && city != null && district != null) {
                        txtAddr.setText(CityAreaConstant.getShowProvinceCityAreaText(province, city, district));
                        txtAddr.setTextColor(Color.BLACK);
                    }
                }
            };

            // The initial positions come from the matching above, so the wheels open on the
            // current address.
            areaDialog.setLeftPicker(CityAreaConstant.getCityAreaNames(provinces), positionProvince, provinceListener);
            areaDialog.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), positionCity, cityListener);
            areaDialog.setRightPicker(CityAreaConstant.getCityAreaNames(districts), positionDistrict, districtListener);
            areaDialog.setOkListener(okClickListener);
        }
        
        areaDialog.show();
    }

    // hides the soft keyboard when the user touches outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether to hide the keyboard, and the event still goes through
        // the normal dispatch.
        if(ev.getAction()== MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(imm!=null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window, falling back to the activity's onTouchEvent
        // when no view consumes them.
        if(getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when the focus is an EditText whose bounds, taken from getLocationInWindow plus
     * its size, do not strictly contain the point. For example, a view at (100, 200) sized 300x50
     * needs 100<x<400 and 200<y<250 to count as inside, so a touch on an edge counts as outside.
     */
    public boolean isTouchOutside(View v,MotionEvent event) {
        if(v!=null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // No focus, or focus on a non-EditText view, never counts as outside, so the keyboard is
        // left alone.
        return false;
    }
}
