/*
 * Builds purchase-request list items, either from server JSON or from locally entered values.
 * Voice and picture paths that are not absolute are turned into full URLs by prefixing
 * QiniuUploader.baseUrl. Display strings, such as category names and formatted dates, are computed
 * once at construction, so later edits to the raw fields do not refresh them. Static helpers
 * convert a JSON array into beans, drop incoming items whose userPurchaseId is already known or
 * repeated, and sort a list by creation time, newest first.
 */
package com.teldefen.adapter.bean;

import android.content.Context;

import com.teldefen.R;
import com.teldefen.constant.PartCategoryCache;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.keyboard.QiniuUploader;
import com.bellatro.client.android.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的采购的项实体类
 */
public class PurchaseAdapterBean extends AbstractBaseAdapter.AdapterBean{

    private static final long serialVersionUID = 5302696145429374744L;

    /**
     * 未读数量
     */
    public int unreadCount;
    /**
     * 采购编号
     */
    public long userPurchaseId;
    /**
     * 发起采购用户Id
     */
    public long userId;
    /**
     * 采购图片
     */
    public String picUrl;
    /**
     * 采购描述
     */
    public String purchaseDesc;
    /**
     * 语音描述 不为空则表示有语音描述
     */
    public String voiceUrl;
    /**
     * 语音描述长度
     */
    public int voiceLength;
    /**
     * 创建时间
     */
    public String createDT;
    /**
     * 最后更新时间
     */
    public String updateDT;
    /**
     * 采购状态，取值见 PURCHASE_STATUS_* 常量
     */
    public int status;
    /**
     * 外部数据ID
     */
    public int outerId;

    /**
     * 采购人联系电话
     */
    public String contactMobile;

    /**
     * 出价数量
     */
    public int bidSum;

    /**
     * 通知的供货商数量
     */
    public int noticeSum;

    public int vbidSum;

    /**
     * 用户报价ID
     */
    public long userBidId;
    /**
     * 用户报价价格
     */
    public double userBidPrice;
    /**
     * 用户报价单位
     */
    public String userBidUnit;
    /**
     * 采购数量
     */
    public int purchaseCount;

    /**
     * 采购单位
     */
    public String unit;
    /**
     * 有效期类型
     */
    public int expiryDateType;
    public int isBulk;
    /**
     * 联系人姓名
     */
    public String contactUserName;

    /**
     * 报价列表
     */
    public ArrayList<BidUserAdapterBean> userBidList;

    /**
     * 采购项所勾选的分类ID
     */
    public ArrayList<Integer> categoryIds = new ArrayList<Integer>();
    public ArrayList<String> pictures =new ArrayList<String>();

    /**
     * Sets only the id. pictures and categoryIds are empty lists from their initializers,
     * userBidList is null, and every display field is null.
     */
    public PurchaseAdapterBean(long userPurchaseId) {
        this.userPurchaseId = userPurchaseId;
    }

    /**
     * pictureUrls must be non-null, hold non-null entries and contain at least one, because get(0)
     * is called. The caller's list is rewritten in place and then kept as this bean's pictures, so
     * the two stay shared.
     */
    public PurchaseAdapterBean(long userPurchaseId, String purchaseDesc,
                               String voiceUrl, int voiceLength, ArrayList<String> pictureUrls,
                               int purchaseCount, String unit, ArrayList<Integer> categoryIds) {
        this.userPurchaseId = userPurchaseId;
        this.purchaseDesc = purchaseDesc;
        // A non-empty path not starting with "http" is turned into a full URL by prepending
        // QiniuUploader.baseUrl.
        this.voiceUrl = StringUtils.isNotEmpty(voiceUrl) && !voiceUrl.startsWith("http")? QiniuUploader.baseUrl + voiceUrl : voiceUrl;
        this.voiceLength = voiceLength;
        // Example: "a/b.jpg" becomes baseUrl + "a/b.jpg", while entries that already start with
        // "http" stay as they are.
        for (int i = 0; i < pictureUrls.size(); i++) {
            String pictureUrl = pictureUrls.get(i);
            if (!pictureUrl.startsWith("http")) {// 不是网络图片
                pictureUrls.set(i, QiniuUploader.baseUrl + pictureUrl);
            }
        }
        // The first picture, after prefixing, becomes the cover URL.
        this.picUrl = pictureUrls.get(0);
        this.pictures = pictureUrls;
        this.purchaseCount = purchaseCount;
        this.unit = unit;
        this.categoryIds = categoryIds;
        this.mShowCategoryInfo = PartCategoryCache.buildCategoryNames(categoryIds);
        if (categoryIds.isEmpty() && outerId > 0) {// 外部采购且未选分类时显示全部面料
            mShowCategoryInfo = "全部面料";
        }
    }

    /**
     * The context is used only to look up the string resource for the all-categories label.
     */
    public PurchaseAdapterBean(Context context,JSONObject object) {
        categoryIds = new ArrayList<Integer>();
        pictures =new ArrayList<String>();
        this.userPurchaseId  =    JSONUtils.getLong(object, "userPurchaseId",0);
        this.userId  =    JSONUtils.getInt(object, "userId",0);
        this.picUrl  =    JSONUtils.getString(object, "pic","").trim();
        this.purchaseDesc  =    JSONUtils.getString(object, "purchaseDesc","").trim();
        this.voiceUrl  =    JSONUtils.getString(object, "voice","").trim();
        this.voiceLength  =    JSONUtils.getInt(object, "voiceLength",0);
        this.createDT  =    JSONUtils.getString(object, "createDT","").trim();
        this.updateDT  =    JSONUtils.getString(object, "updateDT","").trim();
        this.status  =    JSONUtils.getInt(object, "status",0);
        this.outerId  =    JSONUtils.getInt(object, "outerId",0);
        this.contactMobile  =    JSONUtils.getString(object, "contactMobile","").trim();
        this.bidSum  =    JSONUtils.getInt(object, "bidSum",0);
        this.noticeSum  =    JSONUtils.getInt(object, "noticeSum",0);
        this.vbidSum  =    JSONUtils.getInt(object, "vbidSum",0);
        this.userBidId  =    JSONUtils.getLong(object, "userBidId",0);
        this.userBidPrice  =    JSONUtils.getDouble(object, "userBidPrice",0);
        this.userBidUnit  =    JSONUtils.getString(object, "userBidUnit","").trim();
        this.purchaseCount  =    JSONUtils.getInt(object, "purchaseCount",0);
        this.unit  =    JSONUtils.getString(object, "unit","");
        this.expiryDateType  =    JSONUtils.getInt(object, "expiryDateType",0);
        this.isBulk  =    JSONUtils.getInt(object, "isBulk",0);
        this.contactUserName  =    JSONUtils.getString(object, "contactUserName","");

        // When the array is missing or empty, userBidList stays null, which is why isNoBids also
        // checks for null.
        JSONArray userBidArray = JSONUtils.getJSONArray(object, "userBidList", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(userBidArray)) {
            userBidList = new ArrayList<BidUserAdapterBean>();
            for (int i = 0; i < userBidArray.length(); i++) {
                JSONObject userBidObj = userBidArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(userBidObj)) {
                    userBidList.add(new BidUserAdapterBean(userBidObj));
                }
            }
        }

        // Only positive ids are kept, so an entry without categoryId, which reads as 0, is
        // skipped.
        JSONArray categoryArr = JSONUtils.getJSONArray(object, "categoryList", null);

        if (JSONUtils.isNotEmpty(categoryArr)) {
            int count = categoryArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject categoryObj = categoryArr.optJSONObject(i);
                if (JSONUtils.isNotEmpty(categoryObj)) {
                    int categoryId = JSONUtils.getInt(categoryObj, "categoryId", 0);
                    if (categoryId > 0) {
                        categoryIds.add(categoryId);
                    }
                }
            }
        }

        // Only absolute http URLs from this array are kept; relative entries are dropped rather
        // than prefixed.
        JSONArray picArr = JSONUtils.getJSONArray(object, "pictures", null);

        pictures.clear();
        if (JSONUtils.isNotEmpty(picArr)) {
            int count = picArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject picObj = picArr.optJSONObject(i);
                if (JSONUtils.isNotEmpty(picObj)) {
                    String picUrl = JSONUtils.getString(picObj, "url", "").trim();
                    if (StringUtils.isNotEmpty(picUrl) && picUrl.startsWith("http"))
                    pictures.add(picUrl);
                }
            }
        }


        // Normalised after the pictures loop, so the fallback below adds an absolute URL.
        if (StringUtils.isNotEmpty(picUrl) && !picUrl.startsWith("http")) {
            picUrl = QiniuUploader.baseUrl + picUrl;
        }

        if (StringUtils.isNotEmpty(voiceUrl) && !voiceUrl.startsWith("http")) {
            voiceUrl = QiniuUploader.baseUrl + voiceUrl;
        }

        // If the array gave no usable URL, the cover picture becomes the only entry. As a result,
        // pictures is non-empty whenever pic is non-empty.
        if(pictures.isEmpty() && StringUtils.isNotEmpty(picUrl)) {
            pictures.add(picUrl);
        }

        // Example: 3 notices plus 2 bids gives 5.
        this.noticeAndBindSum = this.noticeSum + this.bidSum;
        // The derived display values are computed once, here. Changing updateDT or createDT later
        // does not update them.
        this.mUpdateDTTimeMillis = getTimeMillis(updateDT);
        this.mShowCategoryInfo = PartCategoryCache.buildCategoryNames(categoryIds);
        this.mShowUpdateYMDInfo = getShowYMDInfo(updateDT);
        this.mShowCreateYMDHMInfo = getShowYMDHMInfo(createDT);
        this.mShowUpdateMDInfo = getShowMDHMInfo(updateDT);

        // Must run after buildCategoryNames above, so that it can override that text for outer
        // purchases that have no categories.
        if (categoryIds.isEmpty() && outerId > 0) {// 外部采购且未选分类时显示全部面料
            mShowCategoryInfo = context.getString(R.string.text_all_category_fabric);
        }

    }

    /**
     * 是否无人报价
     */
    public boolean isNoBids() {
        return userBidList == null || userBidList.isEmpty();
    }

    /**
     * json数据转换成PurchaseAdapterBean集合
     */
    public final static ArrayList<PurchaseAdapterBean> convertData(Context context,JSONArray jsonArray) {
        // Returns an empty list for a null or empty array. Elements that are not objects are
        // skipped.
        ArrayList<PurchaseAdapterBean> workerList = new ArrayList<PurchaseAdapterBean>();
        if (JSONUtils.isNotEmpty(jsonArray)) {
            int count = jsonArray.length();
            PurchaseAdapterBean partWorkerAdapterBean = null;
            JSONObject jsonObject = null;
            for (int i = 0; i < count; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObject)) {
                    partWorkerAdapterBean = new PurchaseAdapterBean(context,jsonObject);
                    workerList.add(partWorkerAdapterBean);
                }
            }
        }
        return workerList;
    }
    /**
     * 过滤重复的数据
     */
    public final static List<PurchaseAdapterBean> removeRepeatFix(List<PurchaseAdapterBean> oldDatas, List<PurchaseAdapterBean> newDatas) {
        // First, every incoming item whose userPurchaseId already appears in oldDatas is removed.
        // Then repeats within newDatas are removed, keeping the earliest one. Example: old ids
        // [1,2] and new ids [2,3,3,4]; the first pass drops 2, and the second pass marks the later
        // 3. newDatas is modified in place and returned, and a null newDatas is returned as null.
        if(newDatas != null && !newDatas.isEmpty()) {
            ArrayList<PurchaseAdapterBean> removeDatas = new ArrayList<PurchaseAdapterBean>();
            if(oldDatas != null && !oldDatas.isEmpty()) {
                for (PurchaseAdapterBean newData : newDatas) {
                    // The break stops at the first match, because one match is enough to mark the
                    // new item.
                    for (int i=0; i<oldDatas.size(); i++) {
                        PurchaseAdapterBean purchaseAdapterBean = oldDatas.get(i);
                        if(newData.userPurchaseId == purchaseAdapterBean.userPurchaseId) {
                            removeDatas.add(newData);
                            break;
                        }
                    }
                }

                if(!removeDatas.isEmpty()) {
                    newDatas.removeAll(removeDatas);
                    removeDatas.clear();
                }
            }

            // Scans backwards, marking the item at i if any earlier index holds the same id. The
            // continue only moves the inner loop on, so an item can be marked more than once;
            // removeAll handles that the same way as a single mark.
            for(int i = newDatas.size() - 1; i >= 0; i--) {
                PurchaseAdapterBean adapterBean0 = newDatas.get(i);
                for(int j = 0; j < i; j++) {
                    PurchaseAdapterBean adapterBean1 = newDatas.get(j);
                    if(adapterBean0.userPurchaseId == adapterBean1.userPurchaseId) {
                        removeDatas.add(adapterBean0);
                        continue;
                    }
                }
            }

            if(!removeDatas.isEmpty()) {
                newDatas.removeAll(removeDatas);
                removeDatas.clear();
            }
        }

        return newDatas;
    }
    /**
     * 根据创建时间排序 降序
     */
    public final static void sortTimeSequence(List<PurchaseAdapterBean> list) {
        // Orders by parsed createDT, newest first. An unparseable date maps to Long.MIN_VALUE and
        // sorts last, and Collections.sort is stable, so equal times keep their order.
        if (list !=null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<PurchaseAdapterBean>() {
                @Override
                public int compare(PurchaseAdapterBean o1, PurchaseAdapterBean o2) {
                    int sequence = 0;
                    long temp1 = getCreateTimeMillis(o1.createDT);
                    long temp2 = getCreateTimeMillis(o2.createDT);
                    // Comparing explicitly instead of subtracting avoids overflow when one side is
                    // Long.MIN_VALUE.
                    if (temp1 > temp2) {
                        sequence = -1;
                    } else if (temp1 == temp2) {
                        sequence = 0;
                    } else {
                        sequence = 1;
                    }
                    return sequence;
                }
            });
        }
    }

    /**
     * Parses with DateUtils.dateTimeFormat. On a ParseException, for example with the "" default
     * from JSON, it returns Long.MIN_VALUE.
     */
    private static long getCreateTimeMillis(String createDT) {
        try {
            return DateUtils.dateTimeFormat.parse(createDT).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * 最后更新时间的时间戳
     */
    public long mUpdateDTTimeMillis;
    /**
     * 通知数量与出价数量之和
     */
    public int noticeAndBindSum;

    /**
     * 采购状态
     */
    public static final int PURCHASE_STATUS_PURCHASING = 0;
    /**
     * When the JSON lacks the status key, the field reads 0, which equals
     * PURCHASE_STATUS_PURCHASING.
     */
    public static final int PURCHASE_STATUS_FINISH = 1;
    public static final int PURCHASE_STATUS_CLOSE = -1;
    public static final int PURCHASE_STATUS_SHELVES = -2;


    /*************************************************************************************
     *
     *  仅用于Ui展示所需要的属性
     *
     *************************************************************************************/

    public static int maxBidSum;

    /**
     * Filled by both full constructors from PartCategoryCache. It stays null in the id-only
     * constructor.
     */
    public String mShowCategoryInfo;

    /**
     * Built once from updateDT by getShowYMDInfo in the JSON constructor.
     */
    public String mShowUpdateYMDInfo;

    /**
     * Built once from updateDT by getShowMDHMInfo in the JSON constructor.
     */
    public String mShowUpdateMDInfo;

    /**
     * Built once from createDT by getShowYMDHMInfo in the JSON constructor.
     */
    public String mShowCreateYMDHMInfo;

}
