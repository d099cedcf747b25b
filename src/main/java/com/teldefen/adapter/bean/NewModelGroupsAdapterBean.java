/*
 * Builds a three-level vehicle tree from a JSON array: brands, each holding series, each holding
 * car models. The array constructor makes this object a root whose childLists holds one bean per
 * brand. Each brand's childLists holds series beans, and each series' childLists holds car beans
 * carrying box type, capacity, year and ids. sortLetters is filled only through its setter, for
 * alphabetical indexing.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewModelGroupsAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -3344227969507293205L;
	public String boxType;
	public String brandId;
	public String brandName;
	public String capacity;
	public String carId;
	public String carName;
	public String seriesId;
	public String seriesName;
	public String year;
	public String groupName;
	public ArrayList<NewModelGroupsAdapterBean> childLists = new ArrayList<NewModelGroupsAdapterBean>();
	private String sortLetters; // 显示数据拼音的首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public NewModelGroupsAdapterBean() {

	}

	/**
	 * The root bean itself carries no brand or series fields; only its childLists is filled. Each
	 * level reads the next one from that level's "childList" key.
	 */
	public NewModelGroupsAdapterBean(JSONArray json_jsonArray) {
		childLists.clear();
		if (JSONUtils.isNotEmpty(json_jsonArray)) {
			int length = json_jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject json_jsonobject =json_jsonArray.optJSONObject(i);
				// One brand bean is added for each array index, even for a non-object entry, which
				// keeps childLists.get(i) below pointing at this brand.
				NewModelGroupsAdapterBean  Model_AdapterBean=new NewModelGroupsAdapterBean ();
				Model_AdapterBean.brandName=JSONUtils.getString(json_jsonobject, "brandName", "");
				Model_AdapterBean.brandId=JSONUtils.getString(json_jsonobject, "brandId", "");
				childLists.add(Model_AdapterBean);
				// The series list for this brand is built fully before it is attached.
				ArrayList<NewModelGroupsAdapterBean> Model_Arraylist=new ArrayList<NewModelGroupsAdapterBean>();
				JSONArray json_jsonArray_jsonArray=JSONUtils.getJSONArray(json_jsonobject,
						"childList", JSONUtils.EMPTY_JSONARRAY);
				if (JSONUtils.isNotEmpty(json_jsonArray_jsonArray)) {
					int k = json_jsonArray_jsonArray.length();
					for (int j = 0; j < k; j++) {
						JSONObject json_jsonobject_jsonobject =json_jsonArray_jsonArray.optJSONObject(j);
						
						
						// Series beans take only seriesId and seriesName from their level.
						NewModelGroupsAdapterBean  Model_Child_AdapterBean=new NewModelGroupsAdapterBean ();
						Model_Child_AdapterBean.seriesId=JSONUtils.getString(json_jsonobject_jsonobject, "seriesId", "");
						Model_Child_AdapterBean.seriesName=JSONUtils.getString(json_jsonobject_jsonobject, "seriesName", "");
						
						JSONArray json_jsonArray_jsonArrayArray=JSONUtils.getJSONArray(json_jsonobject_jsonobject,
								"childList", JSONUtils.EMPTY_JSONARRAY);
						ArrayList<NewModelGroupsAdapterBean> Model_Child_Arraylist=new ArrayList<NewModelGroupsAdapterBean>();
						if (JSONUtils.isNotEmpty(json_jsonArray_jsonArrayArray)) {
							int l=json_jsonArray_jsonArrayArray.length();
							for (int i2 = 0; i2 < l; i2++) {
								JSONObject json_car_jsonobject =json_jsonArray_jsonArrayArray.optJSONObject(i2);
								// Car beans read brand and series ids and names from the car JSON
								// itself, not from their parent beans.
								NewModelGroupsAdapterBean  Model_Child_Child_AdapterBean=new NewModelGroupsAdapterBean ();
								Model_Child_Child_AdapterBean.boxType=JSONUtils.getString(json_car_jsonobject, "boxType", "");
								
								Model_Child_Child_AdapterBean.brandId=JSONUtils.getString(json_car_jsonobject, "brandId", "");
								Model_Child_Child_AdapterBean.brandName=JSONUtils.getString(json_car_jsonobject, "brandName", "");
								Model_Child_Child_AdapterBean.capacity=JSONUtils.getString(json_car_jsonobject, "capacity", "");
								Model_Child_Child_AdapterBean.carId=JSONUtils.getString(json_car_jsonobject, "carId", "");
								Model_Child_Child_AdapterBean.carName=JSONUtils.getString(json_car_jsonobject, "carName", "");
								Model_Child_Child_AdapterBean.seriesId=JSONUtils.getString(json_car_jsonobject, "seriesId", "");
								Model_Child_Child_AdapterBean.seriesName=JSONUtils.getString(json_car_jsonobject, "seriesName", "");
								Model_Child_Child_AdapterBean.year=JSONUtils.getString(json_car_jsonobject, "year", "");
								Model_Child_Arraylist.add(Model_Child_Child_AdapterBean);
							}
						}
						// Attaching replaces the bean's initial list, so a series without cars
						// gets an empty list, never null.
						Model_Child_AdapterBean.childLists=Model_Child_Arraylist;
						Model_Arraylist.add(Model_Child_AdapterBean);
					}
				}
				// Attached by index, which is the same as setting it on the brand bean just added.
				childLists.get(i).childLists=Model_Arraylist;
			}
		}


	}

}
