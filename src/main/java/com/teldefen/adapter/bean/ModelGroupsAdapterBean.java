/*
 * Builds a three-level brand, series and car tree from a JSON array, using this one class for
 * every level with different fields filled at each level. groupParts gets one brand entry per
 * top-level element, and childParts gets, at the same index, the list of series entries from that
 * element's childList. Each series entry's list field holds the car entries from the series' own
 * childList. Callers read the tree by pairing groupParts.get(i) with childParts.get(i), then
 * walking each series' list.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelGroupsAdapterBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = -3344227969507293205L;
    private String sortLetters;
    public String brandId;
    public String brandName;
    public String groupName;
    public String logo;
    public String seriesId;
    public String seriesName;
    public String boxType;
    public String capacity;
    public String carId;
    public String carName;
    public String year;
    /**
     * Filled only on series-level entries built by the array constructor, where it holds that
     * series' car entries.
     */
    public ArrayList<ModelGroupsAdapterBean> list = new ArrayList<ModelGroupsAdapterBean>();

    /**
     * groupParts and childParts get exactly one entry each per top-level element, so index i in
     * both lists describes the same brand.
     */
    public ArrayList<ModelGroupsAdapterBean> groupParts = new ArrayList<ModelGroupsAdapterBean>();
    public ArrayList<ArrayList<ModelGroupsAdapterBean>> childParts = new ArrayList<ArrayList<ModelGroupsAdapterBean>>();

    /**
     * Used for the nested entries. It leaves every string null and all three lists empty.
     */
    public ModelGroupsAdapterBean() {
        super();
    }

    /**
     * For example, an array of two brands, where the first has series A with cars x and y and the
     * second has no childList, yields groupParts of size 2, childParts [[A], []], and A.list
     * holding x and y.
     */
    public ModelGroupsAdapterBean(JSONArray jsonDataArray) {
        groupParts.clear();
        childParts.clear();
        if (JSONUtils.isNotEmpty(jsonDataArray)) {
            for (int i = 0, size = jsonDataArray.length(); i < size; i++) {
                JSONObject jsonData = jsonDataArray.optJSONObject(i);
                // Brand-level entry. Only brandName and brandId are set, and its other fields stay
                // null.
                ModelGroupsAdapterBean adapterBean = new ModelGroupsAdapterBean();
                adapterBean.brandName = JSONUtils.getString(jsonData, "brandName", "");
                adapterBean.brandId = JSONUtils.getString(jsonData, "brandId", "");
                groupParts.add(adapterBean);
                ArrayList<ModelGroupsAdapterBean> listPart = new ArrayList<ModelGroupsAdapterBean>();
                // The fallback passed here is JSONUtils.EMPTY_JSONARRAY. When the loop below is
                // skipped, an empty listPart is still appended, which keeps the two lists aligned.
                JSONArray jsonListPart = JSONUtils.getJSONArray(jsonData, "childList", JSONUtils.EMPTY_JSONARRAY);
                if (JSONUtils.isNotEmpty(jsonListPart)) {

                    for (int k = 0, length = jsonListPart.length(); k < length; k++) {
                        JSONObject jsonPart = jsonListPart.optJSONObject(k);
                        // Series-level entry. Only seriesId, seriesName and, after the inner loop,
                        // list are set.
                        ModelGroupsAdapterBean part = new ModelGroupsAdapterBean();
                        
                        part.seriesId = JSONUtils.getString(jsonPart, "seriesId", "");
                        part.seriesName = JSONUtils.getString(jsonPart, "seriesName", "");
                        
                        // Read from the series object's own childList, the same key name used one
                        // level up.
                        JSONArray jsonlist = JSONUtils.getJSONArray(jsonPart, "childList",
                        		JSONUtils.EMPTY_JSONARRAY);
                        ArrayList<ModelGroupsAdapterBean> list = new ArrayList<ModelGroupsAdapterBean>();
                        if (JSONUtils.isNotEmpty(jsonlist)) {

                            for (int j = 0, lengthJ = jsonlist.length(); j < lengthJ; j++) {
                                JSONObject jsonGroup = jsonlist.optJSONObject(j);
                                // Car-level entry carrying the full set of car fields. Its own
                                // list, groupParts and childParts stay the empty lists from the
                                // field initializers.
                                ModelGroupsAdapterBean group = new ModelGroupsAdapterBean();
                                group.boxType = JSONUtils.getString(jsonGroup, "boxType", "");
                                group.brandId = JSONUtils.getString(jsonGroup, "brandId", "");
                                group.brandName = JSONUtils.getString(jsonGroup, "brandName", "");
                                group.capacity = JSONUtils.getString(jsonGroup, "capacity", "");
                                group.carId = JSONUtils.getString(jsonGroup, "carId", "");
                                group.carName = JSONUtils.getString(jsonGroup, "carName", "");
                                group.seriesId = JSONUtils.getString(jsonGroup, "seriesId", "");
                                group.seriesName = JSONUtils.getString(jsonGroup, "seriesName", "");
                                group.year = JSONUtils.getString(jsonGroup, "year", "");
                                
                                list.add(group);
                            }
                        }
                        // Assigned even when no cars were read, so list is never null on a series
                        // entry.
                        part.list = list;

                        listPart.add(part);
                    }
                }

                // Appended once per top-level element, after all of its series are built.
                childParts.add(listPart);

            }
        }

    }

	/**
	 * Neither constructor sets sortLetters; it stays null until setSortLetters is called.
	 */
	public String getSortLetters() {
		 return sortLetters;
	}

     public void setSortLetters(String sortLetters) {
           this.sortLetters = sortLetters;
     }
}
