/*
 * Turns one product JSON object into a list item. Scalar fields are read with empty or zero
 * defaults. The carModels array becomes a list of car names, the comma-separated modelLogoName
 * becomes one name per line in modelName, and the pictures array is filtered down to absolute http
 * URLs. Both constructors leave carModels and pictures non-null.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapterBean extends AbstractBaseAdapter.AdapterBean implements Serializable {

    /**
     * Starts with empty lists so callers can append entries without null checks.
     */
    public ProductAdapterBean() {
        this.carModels = new ArrayList<>();
        this.pictures = new ArrayList<>();
    }

    public ProductAdapterBean(JSONObject obj) {

        // carModels is replaced again by the getCarModels result below. pictures is cleared and
        // filled later in this constructor.
        carModels = new ArrayList<>();
        pictures= new ArrayList<>();

        productID = JSONUtils.getLong(obj,"productID",0);
        productTitle = JSONUtils.getString(obj,"productTitle","");
        productBrand = JSONUtils.getString(obj,"productBrand","");
        productModel = JSONUtils.getString(obj,"productModel","");
        categoryName = JSONUtils.getString(obj,"categoryName","");
        modelLogoName = JSONUtils.getString(obj,"modelLogoName","");
        brandName = JSONUtils.getString(obj,"brandName","");
        url = JSONUtils.getString(obj,"pic","");
        carModelsCount = JSONUtils.getInt(obj,"carModelsCount",0);
        categoryType = JSONUtils.getInt(obj,"categoryType",0);
        // The EMPTY_JSONARRAY fallback makes a missing key produce an empty list rather than null.
        carModels = getCarModels(JSONUtils.getJSONArray(obj,"carModels",JSONUtils.EMPTY_JSONARRAY));
        // Example: "A,B" becomes modelName "A\nB\n", with a trailing newline. When modelLogoName
        // is empty, modelName stays null.
        if (StringUtils.isNotEmpty(modelLogoName)){
            StringBuilder sb = new StringBuilder();
            // String.split drops trailing empty pieces, so "A,B," yields just A and B.
            String[] modelNames = modelLogoName.split(",");

            for (int i = 0;i<modelNames.length;i++){
                String modelName = modelNames[i];
                sb.append(modelName).append("\n");
            }
            modelName = sb.toString();
        }

        // A null default here is safe, because isNotEmpty below skips a missing array.
        JSONArray picArr = JSONUtils.getJSONArray(obj,"pictures",null);

        pictures.clear();
        if (JSONUtils.isNotEmpty(picArr)) {
            int count = picArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject picObj = picArr.optJSONObject(i);
                if (JSONUtils.isNotEmpty(picObj)) {
                    String picUrl = JSONUtils.getString(picObj, "url", "").trim();
                    // Keeps only non-blank URLs that start with "http". Relative paths are
                    // dropped, not prefixed.
                    if (StringUtils.isNotEmpty(picUrl) && picUrl.startsWith("http"))
                        pictures.add(picUrl);
                }
            }
        }

    }

    /**
     * Collects the carName of each non-empty element, using "" when the key is absent, so blank
     * names can appear. A JSONException, raised by getJSONObject on an element that is not an
     * object, ends the loop; the names gathered so far are returned.
     */
    public static ArrayList<String> getCarModels(JSONArray jsonArray){
        ArrayList<String> carModels = new ArrayList<>();
        try {
            if(JSONUtils.isNotEmpty(jsonArray)){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    if(JSONUtils.isNotEmpty(json)){
                        String carName = JSONUtils.getString(json,"carName","");
                        carModels.add(carName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  carModels;
    }

    @Override
    public String toString() {
        // pictureID is never assigned in this class, so it always prints 0 here.
        return "ProductAdapterBean{" +
                "productID=" + productID +
                ", productTitle='" + productTitle + '\'' +
                ", productBrand='" + productBrand + '\'' +
                ", productModel='" + productModel + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", pictureID=" + pictureID +
                ", url='" + url + '\'' +
                ", carModelsCount=" + carModelsCount +
                ", brandName='" + brandName + '\'' +
                ", modelLogoName='" + modelLogoName + '\'' +
                ", modelName='" + modelName + '\'' +
                ", categoryType=" + categoryType +
                ", carModels=" + carModels +
                ", pictures=" + pictures +
                '}';
    }

    private static final long serialVersionUID = -5921798465353066886L;

    public long productID;

    public String productTitle;

    /**
     * 品牌
     */
    public String productBrand;

    /**
     * 型号
     */
    public String productModel;

    /**
     * 配件分类名称
     */
    public String categoryName;

    public long pictureID;

    /**
     * Filled from the JSON key "pic".
     */
    public String url;

    /**
     * 适用的车款数量
     */
    public int carModelsCount;

    public String brandName;

    public String modelLogoName;

    /**
     * modelLogoName 按逗号拆分后逐行拼接的结果
     */
    public String modelName;

    public int categoryType;

    public ArrayList<String> carModels;

    public List<String> pictures;

}
