/*
 * Builds a two-level part-category tree from a JSON array. groupParts holds the top-level
 * categories and childParts holds their children, index-aligned so that childParts.get(i) lists
 * the children of groupParts.get(i). Each node is itself a PartCategoryAdapterBean, so its own two
 * lists stay empty.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配件分类实体信息
 */
public class PartCategoryAdapterBean extends AbstractBaseAdapter.AdapterBean {
    /**
     * Top-level categories with name, id and logo filled; parentId stays null.
     */
    public ArrayList<PartCategoryAdapterBean> groupParts = new ArrayList<>();
    /**
     * One list per group, added even when that group has no children, so the size always equals
     * groupParts.size().
     */
    public ArrayList<ArrayList<PartCategoryAdapterBean>> childParts = new ArrayList<>();
    public String categoryName;//分类名称
    public String categoryId;//类别ID
    public String parentId;//父级类别ID
	public String categoryLogo;//类别Logo

    public PartCategoryAdapterBean(){}
    public PartCategoryAdapterBean(JSONArray array){
        // Both lists are already empty from their initializers, so clearing changes nothing for a
        // new object.
        groupParts.clear();
        childParts.clear();
        if (JSONUtils.isNotEmpty(array)){
            int size = array.length();
            JSONObject jsonObject;
            PartCategoryAdapterBean partCategoryAdapterBean;
            for (int i=0;i<size;i++){
                jsonObject = array.optJSONObject(i);
                // Every array slot adds a group entry, with no emptiness check on the object.
                partCategoryAdapterBean = new PartCategoryAdapterBean();
                partCategoryAdapterBean.categoryName = JSONUtils.getString(jsonObject, "categoryName","");
                partCategoryAdapterBean.categoryId = JSONUtils.getString(jsonObject, "categoryId","");
                partCategoryAdapterBean.categoryLogo = JSONUtils.getString(jsonObject, "categoryLogo", "");
                groupParts.add(partCategoryAdapterBean);

                // Children carry name, id and the parentId read from JSON; no logo is read for
                // them.
                ArrayList<PartCategoryAdapterBean> srcChlidParts = new ArrayList<>();
                JSONArray childCategorys = JSONUtils.getJSONArray(jsonObject, "childCategorys", JSONUtils.EMPTY_JSONARRAY);
                if (JSONUtils.isNotEmpty(childCategorys)){
                    int childLength = childCategorys.length();
                    JSONObject tempChild;
                    PartCategoryAdapterBean childBean;
                    for (int j=0;j<childLength;j++){
                        tempChild = childCategorys.optJSONObject(j);
                        childBean = new PartCategoryAdapterBean();
                        childBean.categoryName = JSONUtils.getString(tempChild, "categoryName","");
                        childBean.categoryId = JSONUtils.getString(tempChild, "categoryId","");
                        childBean.parentId = JSONUtils.getString(tempChild, "parentId","");
                        srcChlidParts.add(childBean);
                    }
                }
                childParts.add(srcChlidParts);
            }
        }
    }
}
