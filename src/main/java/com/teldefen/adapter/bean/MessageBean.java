/*
 * Builds message list items from JSON. Each message object becomes a MessageBean that wraps either
 * a PurchaseAdapterBean or a UserBean, chosen by msgType. convertData maps a whole JSON array into
 * a list, and sortTimeSequence then orders such a list newest first by the wrapped object's
 * timestamp. Exactly one of mPurchase and mUser is set per instance, so code reading them must
 * branch on msgType the same way the constructor does.
 */
package com.teldefen.adapter.bean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = -757004220187812829L;

    public PurchaseAdapterBean mPurchase;
    public UserBean mUser;
    public int msgType;
    public String auditingResult;

    // message types 5 and 6 carry user data, all others carry a purchase
    public MessageBean(Context context, JSONObject jsonData) {
        msgType = JSONUtils.getInt(jsonData, "msgType", 0);
        auditingResult = JSONUtils.getString(jsonData, "auditingResult", "");
        if (msgType != 5 && msgType != 6) {
            mPurchase = new PurchaseAdapterBean(context, jsonData);
        } else {
            mUser = new UserBean(jsonData);
        }

    }

    /**
     * Always returns a new list. Elements that are not JSON objects yield null from optJSONObject,
     * and any entry JSONUtils reports empty is dropped, so the result can be shorter than the
     * input array.
     */
    public final static ArrayList<MessageBean> convertData(Context context, JSONArray datalist) {
        ArrayList<MessageBean> list = new ArrayList<MessageBean>();
        if (JSONUtils.isNotEmpty(datalist)) {
            for (int i = 0, length = datalist.length(); i < length; i++) {
                JSONObject jsonData = datalist.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonData)) {
                    list.add(new MessageBean(context, jsonData));
                }
            }
        }
        return list;
    }

    /**
     * Sorts the given list in place, newest first. A null or empty list is left untouched.
     */
    public final static void sortTimeSequence(List<MessageBean> datalist) {
        if (datalist != null && !datalist.isEmpty()) {
            Collections.sort(datalist, new Comparator<MessageBean>() {

                @Override
                public int compare(MessageBean lhs, MessageBean rhs) {
                    // The branch is chosen from lhs.msgType, and the same timestamp field is then
                    // read from both lhs and rhs.
                    int flag = -1;
                    try {
                        if (lhs.msgType != 5 && lhs.msgType != 6) {
                            // Purchase messages compare by mPurchase.createDT, parsed with
                            // DateUtils.dateTimeFormat into epoch milliseconds.
                            long time1 = DateUtils.dateTimeFormat.parse(lhs.mPurchase.createDT).getTime();
                            long time2 = DateUtils.dateTimeFormat.parse(rhs.mPurchase.createDT).getTime();
                            // A larger timestamp sorts first. For example, lhs at 10:05 and rhs at
                            // 09:30 give time1 > time2 and -1, so the 10:05 message comes earlier
                            // in the list.
                            if (time1 > time2) {
                                flag = -1;
                            } else if (time1 == time2) {
                                flag = 0;
                            } else {
                                flag = 1;
                            }
                        } else {
                            // Messages of types 5 and 6 compare by mUser.lastUpdateDT instead.
                            long time1 = DateUtils.dateTimeFormat.parse(lhs.mUser.lastUpdateDT).getTime();
                            long time2 = DateUtils.dateTimeFormat.parse(rhs.mUser.lastUpdateDT).getTime();
                            if (time1 > time2) {
                                flag = -1;
                            } else if (time1 == time2) {
                                flag = 0;
                            } else {
                                flag = 1;
                            }
                        }
                    } catch (ParseException e) {
                        // A date that fails to parse makes the pair compare as equal.
                        // Collections.sort is stable, so such a pair keeps its input order.
                        flag = 0;
                        e.printStackTrace();
                    }
                    return flag;
                }
            });
        }
    }
}
