/*
 * Activity base that stores chosen categories in two preference files and uploads them later.
 * saveCategories writes each new category into "category_type_category" or "category_type_car" and
 * records the keys it wrote. exportCategoriesJson reads back only the "!" entries from both files
 * into one JSON array. uploadCategories sends that array through joinGroup with the caller's
 * callback.
 */
package com.teldefen.presenter;

import android.content.SharedPreferences;

import com.teldefen.R;
import com.teldefen.adapter.bean.DUpCategoryBean;
import com.teldefen.adapter.bean.UpCategory;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCategoryPresenter extends AbstractBaseActivity {
    /**
     * Every key written by saveCategories, two per stored category, in write order.
     */
    protected List<String> savedKeys = new ArrayList<>();

    private boolean saving = false;

	/**
	 * Returns true when the list is non-empty and at least one entry was not already present. For
	 * example, three entries with two already stored give size 2, so the result is true. Entries
	 * whose logoCode and byjCode are both "0" store nothing but still count as new.
	 */
	protected boolean saveCategories(UpCategory up,boolean isChoose,boolean isNowDD){
		boolean isChange=false;
		List<DUpCategoryBean> list_dup=up.list_dup;
		SharedPreferences pre_byj=getSharedPreferences("category_type_category", 0);
		SharedPreferences pre_qcj= getSharedPreferences("category_type_car",0);
		SharedPreferences.Editor edit_byj= pre_byj.edit();
		SharedPreferences.Editor edit_qcj= pre_qcj.edit();
		int size=0;
		for(int i=0;i<list_dup.size();i++){

			// An entry counts as already stored if its byjCode has a non-empty value in the first
			// file, or its logoCode has one in the second.
			if(StringUtils.isNotEmpty(pre_byj.getString("" + list_dup.get(i).byjCode, ""))||StringUtils.isNotEmpty(pre_qcj.getString(""+list_dup.get(i).logoCode, ""))){
				size++;
				continue;
			}
			// each category is stored twice: code -> title, and code + "!" -> JSON form
			if("0".equals(list_dup.get(i).logoCode)){
				// A logoCode of "0" sends the entry to the first file, keyed by byjCode.
				if("0".equals(list_dup.get(i).byjCode)){
					
				}else{
					String key=list_dup.get(i).byjCode;
					String key_json=list_dup.get(i).byjCode+"!";
					String valeu=list_dup.get(i).categoryTitle;
					edit_byj.putString(key, valeu).apply();
					edit_byj.putString(key_json, buildCategoryJson(list_dup.get(i),isNowDD)).apply();
					savedKeys.add(key);
					savedKeys.add(key_json);
				}
			}else{
				// Any other logoCode sends the entry to the car file, keyed by logoCode, whatever
				// byjCode holds.
				String key_logo=list_dup.get(i).logoCode;
				String key_logo_json=list_dup.get(i).logoCode+"!";
				String value=list_dup.get(i).categoryTitle;
				edit_qcj.putString(key_logo, value).apply();
				edit_qcj.putString(key_logo_json, buildCategoryJson(list_dup.get(i),isNowDD)).apply();
				savedKeys.add(key_logo);
				savedKeys.add(key_logo_json);
			}
		}
		edit_byj.apply();
		edit_qcj.apply();
		if(list_dup.size()>0&&size!=list_dup.size()){
			isChange=true ;
		}
		return isChange;
	}

    /**
     * Builds an object with logoCode, byjCode and categoryTitle. If a put fails, the stack trace
     * is printed and the partly filled object is still returned.
     */
    protected String buildCategoryJson(DUpCategoryBean categoryBean, boolean isNowDD) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("logoCode", "0".equals(categoryBean.logoCode)?"0":categoryBean.logoCode);
            jsonObj.put("byjCode", "0".equals(categoryBean.byjCode)?"0":categoryBean.byjCode);
            jsonObj.put("categoryTitle", ((isNowDD == true || "0".equals(categoryBean.logoCode)) ? categoryBean.categoryTitle : categoryBean.categoryTitle));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Each value is cast to String, so both files must hold only strings. Entries from the first
     * file come before those from the second, each in its map's iteration order. A value that
     * fails to parse is skipped after its stack trace is printed.
     */
    protected String exportCategoriesJson(SharedPreferences preCategory, SharedPreferences preCategory_car) {
        Map<String, ?> categoryMap = preCategory.getAll();
        Map<String, ?> categoryMap_car = preCategory_car.getAll();

        JSONArray arrJson = new JSONArray();
        if (!categoryMap.isEmpty() && categoryMap.size() > 0) {
            for (String key_byj : categoryMap.keySet()) {
                String value_byj = (String) categoryMap.get(key_byj);
                if (key_byj.endsWith("!")) {
                    try {
                        JSONObject jsonObj = new JSONObject(value_byj);
                        arrJson.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!categoryMap_car.isEmpty() && categoryMap_car.size() > 0) {
            for (String key_logo : categoryMap_car.keySet()) {
                String value_logo = (String) categoryMap_car.get(key_logo);
                if (key_logo.endsWith("!")) {
                    try {
                        JSONObject jsonObj = new JSONObject(value_logo);
                        arrJson.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return arrJson.toString();
    }

    protected void uploadCategories(SharedPreferences preCategory,SharedPreferences preCategory_car,ProxyCallback<ImApiResponse> callback){
        if (!isSaving()) {
            // The progress message is shown unless isSaving reports true; the response is left
            // entirely to the caller's callback.
            getPhotoHelper().showProgress(R.string.text_saveing);
        }
        String json = exportCategoriesJson(preCategory, preCategory_car);
    	getUserService().joinGroup(json, callback);
    }
    
    /**
     * Reports the saving flag, which starts false.
     */
    public boolean isSaving() {
        return saving;
    }
}
