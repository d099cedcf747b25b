/*
 * Keeps a flat in-memory tree of regions, with levels linked by parentID and 0 marking the top
 * level, and answers lookups over it. initRawCityArea first fills ALL_CITIES from the JSON saved
 * in the activity's shared config. It then asks the user service for newer data using the saved
 * lastTime, and on a non-empty reply it replaces the list and saves the raw reply. Most lookup
 * methods scan ALL_CITIES linearly, so until loading has run they return empty lists, null, 0 or
 * -1. citys caches second-level entries and is cleared whenever ALL_CITIES is replaced.
 */
package com.bellatro.client.android.entity.constant;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CityAreaConstant {

    /** 标示正在异步请求城市数据 */
    private static boolean _temp_is_loading = false;

    /**
     * Holds every level in one list; depth-first parsing puts each parent before its children.
     */
    public static final ArrayList<CityArea> ALL_CITIES = new ArrayList<CityArea>();

    /**
     * Cache of second-level areas, filled only while empty and cleared whenever ALL_CITIES is replaced.
     */
    private static ArrayList<CityArea> citys = new ArrayList<CityArea>();

    /**
     * Finds any entry, at any level, whose name contains fatherAreaName, then returns the id of
     * its first child whose name contains ChildAreaName. If that child search fails, it moves on
     * to the next matching parent, and it returns -1 when nothing matches. Matching is by
     * substring in list order, so a father name "A" matches both "A1" and "BA".
     */
    public static final int getArea_areaId(String fatherAreaName, String ChildAreaName) {
        int ChildAreaId = -1;
        for (CityArea city : ALL_CITIES) {
            if (city != null && StringUtils.isNotEmpty(city.areaName) && city.areaName.contains(fatherAreaName)) {
                ArrayList<CityArea> tempCitys = getCityAreas(city.areaID);
                for (CityArea tempCity : tempCitys) {
                    if (tempCity.areaName.contains(ChildAreaName)) {
                        return tempCity.areaID;
                    }
                }
            }
        }

        return ChildAreaId;
    }

    /**
     * Returns the name of the given area's parent via getCity, or an empty string if either lookup
     * fails.
     */
    public static final String getCityName(int id) {
        CityArea city = getCity(id);

        return city != null ? city.areaName : "";
    }

    /**
     * 根据区ID获取市信息
     *
     * @return 如果id为0或者查不到，返回null
     */
    public static final CityArea getCity(int id) {
        CityArea currentCityArea = getCityArea(id);

        // Uses two lookups, the area itself and then its parent, so a district id yields its city
        // and a city id yields its province.
        return currentCityArea != null ? getCityArea(currentCityArea.parentID) : null;
    }

    /**
     * 根据地区ID获取显示的省市区地址
     * 
     * @param areaId 地区第一层，一般是县
     * @param address 详细地址
     */
    public static String getShowProvinceCityAreaAddressNameInfo(int areaId, String address) {
        // Handles four cases. An id above 0 with an address gives the region names, a space, then
        // the address. An id above 0 with an empty address gives only the names. No id and an
        // empty address gives "". No id with an address returns the address unchanged.
        if (areaId > 0 && StringUtils.isNotEmpty(address)) {
            address = CityAreaConstant.getShowProvinceCityAreaNameInfo(areaId) + " " + address;
        } else if (areaId > 0) {
            address = CityAreaConstant.getShowProvinceCityAreaNameInfo(areaId);
        } else if (!StringUtils.isNotEmpty(address)) {
            address = "";
        }

        return address;
    }

    // 清理数据，获得最新的城市信息
    public static final void initRawCityArea(final AbstractBaseActivity abstractActivity, boolean refresh) {
        // Runs only when the list is empty or a refresh is asked for. No new request starts while
        // _temp_is_loading is set, and the flag is cleared only in onComplete.
        if (ALL_CITIES.isEmpty() || refresh) {
            if (_temp_is_loading == false) {
                _temp_is_loading = true;

                // 如果已经本地保存到信息则直接跑默认一条信息出去
                JSONObject cityInfoJson = JSONUtils.getJSONObject(abstractActivity.getSharedHelper().readConfig(), "data",
                        JSONUtils.EMPTY_JSONOBJECT);
                // Expects the saved config to wrap lastTime and allArea in a "data" object.
                // Missing values fall back to 0 and an empty array, so a first run requests with
                // lastTime 0.
                final long lastTime = JSONUtils.getLong(cityInfoJson, "lastTime", 0L);
                final JSONArray data = JSONUtils.getJSONArray(cityInfoJson, "allArea", JSONUtils.EMPTY_JSONARRAY);

                // Both lists are cleared before parsing, so the cached data replaces earlier
                // entries rather than duplicating them, and citys is rebuilt from the new list on
                // its next use.
                ALL_CITIES.clear();
                citys.clear();
                _parseCityAreaData(data);

                abstractActivity.getUserService().fetchData(lastTime, new ProxyCallback<ImApiResponse>() {

                    @Override
                    public void onFinish(ImApiResponse responseJson, RequestCallback.ResponseData responseData) {
                        if (responseJson.isSuccess() && JSONUtils.isNotEmpty(responseJson.dataObject)) {
                            // 更新最新的城市数据
                            JSONArray allCities = JSONUtils.getJSONArray(responseJson.dataObject, "allArea",
                                    JSONUtils.EMPTY_JSONARRAY);

                            // An empty allArea in the reply leaves the current list in place and
                            // writes nothing to the config.
                            if (JSONUtils.isNotEmpty(allCities)) {
                                ALL_CITIES.clear();
                                citys.clear();

                                _parseCityAreaData(allCities);

                                // 数据缓存到本地
                                abstractActivity.getSharedHelper().writeConfig(responseJson.rawJson);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the flag here lets a later call start a new request.
                        _temp_is_loading = false;
                    }
                });
            }
        }
    }

    /**
     * 解析城市数据，原始的已经不是一个列表了、而是每一条数据都嵌套了一条数据进去
     * 
     * @param allCities 城市数据
     */
    private static void _parseCityAreaData(JSONArray allCities) {
        // Parses depth-first: each object is added before its "child" array is recursed into,
        // which keeps ALL_CITIES flat. An entry with an empty name is skipped but its children are
        // still parsed, so a nameless root with two named children adds just those two.
        if (!JSONUtils.isEmpty(allCities)) {
            for (int i = 0; i < allCities.length(); i++) {
                JSONObject jsonObject = allCities.optJSONObject(i);
                if (jsonObject != null) {
                    CityArea cityArea = new CityArea(jsonObject);

                    if (StringUtils.isNotEmpty(cityArea.areaName)) {
                        ALL_CITIES.add(cityArea);
                    }

                    JSONArray subCities = jsonObject.optJSONArray("child");
                    if (JSONUtils.isNotEmpty(subCities)) {
                        _parseCityAreaData(subCities);
                    }
                }

            }
        }

    }

    /**
     * 根据ID获取城市信息
     *
     * @return 如果id为0或者查不到，返回null
     */
    public static final CityArea getCityArea(int id) {
        // Linear scan that returns the first entry with a matching id, or null when none matches.
        CityArea result = null;
        for (CityArea cityArea : ALL_CITIES) {
            if (id == cityArea.areaID) {
                result = cityArea;

                break;
            }
        }

        return result;
    }

    public static final ArrayList<String> getFirstCityNames() {
        return getCityAreaNames(0);
    }

    /**
     * Passes 0 because entries with parentID 0 form the top level.
     */
    public static final ArrayList<CityArea> getFirstCityAreas() {
        return getCityAreas(0);
    }

    /**
     * 根据parentId获取城市名字列表
     */
    public static final ArrayList<String> getCityAreaNames(int parentId) {
        return getCityAreaNames(getCityAreas(parentId));
    }

    /**
     * 根据parentId获取城市信息列表
     */
    public static final ArrayList<CityArea> getCityAreas(int parentId) {
        // Keeps ALL_CITIES order; an id with no children gives an empty list.
        ArrayList<CityArea> result = new ArrayList<CityArea>();
        for (CityArea cityArea : ALL_CITIES) {
            if (cityArea.parentID == parentId) {
                result.add(cityArea);
            }
        }

        return result;
    }

    /**
     * 获取地区列表对应的名字列表
     */
    public static final ArrayList<String> getCityAreaNames(List<CityArea> areaList) {
        // Maps one-to-one, keeping the order of areaList.
        ArrayList<String> result = new ArrayList<String>();
        for (CityArea cityArea : areaList) {
            result.add(cityArea.areaName);
        }

        return result;
    }

    /**
     * 获取显示的省市区地址
     * 
     * @param areaId 地区的最低一层，一般是县(区)
     */
    public static final String getShowProvinceCityAreaNameInfo(int areaId) {
        // Walks up two parent links from the given area and prints each level found, province
        // first, each name followed by a space, so the result ends with a space. For example,
        // district 3 under city 2 under province 1 gives "P C D ". A missing level is left out,
        // and an unknown id gives "".
        CityArea currentCityArea = CityAreaConstant.getCityArea(areaId);
        CityArea currentCity = currentCityArea != null ? CityAreaConstant.getCityArea(currentCityArea.parentID) : null;
        CityArea currentProvince = currentCity != null ? CityAreaConstant.getCityArea(currentCity.parentID) : null;

        StringBuilder builder = new StringBuilder();
        if (currentProvince != null) {
            builder.append(currentProvince.areaName).append(" ");
        }
        if (currentCity != null) {
            builder.append(currentCity.areaName).append(" ");
        }
        if (currentCityArea != null) {
            builder.append(currentCityArea.areaName).append(" ");
        }

        return builder.toString();
    }

    /**
     * 获取显示的市区地址（不含省）
     * 
     * @param areaId 地区的最低一层，一般是县(区)
     */

    public static final String getShowProvinceNoCityAreaNameInfo(int areaId) {
        // Makes the same two-step walk as above but prints only the city and area names, e.g. "C D
        // ".
        CityArea currentCityArea = CityAreaConstant.getCityArea(areaId);
        CityArea currentCity = currentCityArea != null ? CityAreaConstant.getCityArea(currentCityArea.parentID) : null;
        CityArea currentProvince = currentCity != null ? CityAreaConstant.getCityArea(currentCity.parentID) : null;

        StringBuilder builder = new StringBuilder();

        if (currentCity != null) {
            builder.append(currentCity.areaName).append(" ");
        }
        if (currentCityArea != null) {
            builder.append(currentCityArea.areaName).append(" ");
        }

        return builder.toString();
    }

    /**
     * 获取城市地址的Id
     */
    public static final int getCityAreaId(String areaName) {
        // Fills the cache once with every second-level entry, the children of each top-level
        // entry, and reuses it until ALL_CITIES is replaced.
        if (citys == null || citys.isEmpty()) {
            ArrayList<CityArea> area = CityAreaConstant.getCityAreas(0);
            for (CityArea cityArea : area) {
                citys.addAll(CityAreaConstant.getCityAreas(cityArea.areaID));
            }
        }
        // Returns the first cached entry whose name contains areaName, or 0 for an empty name or
        // no match.
        if (StringUtils.isNotEmpty(areaName)) {
            for (CityArea cityArea : citys) {
                if (cityArea.areaName.indexOf(areaName) != -1) {
                    return cityArea.areaID;

                }
            }
        }
        return 0;
    }

    /**
     * 获取区县地址的Id
     */
    public static final int getDistrictAreaId(String areaName) {
        if (citys == null || citys.isEmpty()) {
            ArrayList<CityArea> area = CityAreaConstant.getCityAreas(0);
            for (CityArea cityArea : area) {
                citys.addAll(CityAreaConstant.getCityAreas(cityArea.areaID));
            }
        }
        // Rebuilds the third-level entries from the cache on every call instead of caching them.
        ArrayList<CityArea> allCitys = new ArrayList<CityArea>();
        for (CityArea city : citys) {
            allCitys.addAll(CityAreaConstant.getCityAreas(city.areaID));
        }
        // Takes the first district whose name contains areaName, in cache order; an empty name or
        // no match returns 0.
        if (StringUtils.isNotEmpty(areaName)) {
            for (CityArea city : allCitys) {
                if (city.areaName.indexOf(areaName) != -1) {
                    return city.areaID;

                }
            }
        }
        return 0;
    }

    /**
     * 获取显示的省市区地址
     * 
     * @param prvince 省份信息
     * @param city 城市信息
     * @param area 区县信息
     */
    public static final String getShowProvinceCityAreaText(CityArea prvince, CityArea city, CityArea area) {
        // Joins the non-null names with single spaces, and trim drops the last one; e.g. (P, null,
        // D) gives "P D", and all nulls give "".
        StringBuilder builder = new StringBuilder();

        if (prvince != null) {
            builder.append(prvince.areaName).append(" ");
        }
        if (city != null) {
            builder.append(city.areaName).append(" ");
        }
        if (area != null) {
            builder.append(area.areaName).append(" ");
        }

        return builder.toString().trim();
    }

    /**
     * Region record that also serves as a CharSequence over areaName, so it can be shown directly
     * as text. toString, length, charAt, subSequence and ordering all read areaName.
     */
    public static final class CityArea implements Serializable, CharSequence, Comparable<CityArea> {

        private static final long serialVersionUID = -7247739314102877691L;
        /** 地区ID */
        public int areaID;
        /** 父级地区ID */
        public int parentID;
        /** 地区名字 */
        public String areaName;
        /** 父级地区 */
        public String parentArea;

        /**
         * Missing keys default to 0 for ids and "" for names; the "child" array is not read here
         * but in _parseCityAreaData.
         */
        public CityArea(JSONObject jsonObject) {
            this(jsonObject.optInt("areaID", 0), jsonObject.optInt("parentID", 0), jsonObject.optString("areaName", ""),
                    jsonObject.optString("parentArea", ""));
        }

        public CityArea(int areaID, int parentID, String areaName, String parentArea) {
            super();

            this.areaID = areaID;
            this.parentID = parentID;
            this.areaName = areaName;
            this.parentArea = parentArea;
        }

        @Override
        public String toString() {
            return this.areaName;
        }

        @Override
        public int length() {
            return areaName.length();
        }

        @Override
        public char charAt(int index) {
            return areaName.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return areaName.subSequence(start, end);
        }

        @Override
        public int compareTo(CityArea another) {
            // Orders by String comparison of names, not by id, so two areas with equal names
            // compare as 0.
            return areaName.compareTo(another.areaName);
        }

        /**
         * Writes the same four keys the JSON constructor reads, so the result parses back into the
         * same field values; children are not included.
         */
        public JSONObject toJSONObject() throws JSONException {
            return new JSONObject().put("areaID", areaID).put("parentID", parentID).put("areaName", areaName)
                    .put("parentArea", parentArea);
        }
    }
}
