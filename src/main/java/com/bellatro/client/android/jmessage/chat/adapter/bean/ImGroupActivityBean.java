/*
 * Builds group activity beans from server JSON: each constructor call copies one JSON object into
 * public fields, using defaults for absent keys and trimming text. Start times are parsed into
 * epoch milliseconds through one shared formatter. parseActivityList walks a JSON array and
 * creates one bean per usable object entry.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组活动Bean
 *
 */
public class ImGroupActivityBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = 8048818180329365946L;

    /**
     * Shared by every instance and not thread-safe, so parsing is done inside a lock on it; it
     * uses the device's default locale and time zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    public long mId;
    public long mGroupId;
    public String mTitle;
    public String mLongTitle;
    public String mAddress;
    public long mStartTime;
    public int mStatus;// 活动状态
    public int myApplyState;// 参与者的申请状态

    public ImGroupActivityBean(JSONObject jsonObj) {
        mId = JSONUtils.getLong(jsonObj, "id", 0);
        mGroupId = JSONUtils.getLong(jsonObj, "groupId", 0);
        mTitle = JSONUtils.getString(jsonObj, "title", "").trim();
        mLongTitle = JSONUtils.getString(jsonObj, "longTitle", "").trim();
        mAddress = JSONUtils.getString(jsonObj, "address", "").trim();

        String startTimeStr = JSONUtils.getString(jsonObj, "startTime", "").trim();
        // An empty or absent startTime leaves mStartTime at 0.
        if(StringUtils.isNotEmpty(startTimeStr)) {
            try {
                synchronized (TIME_FORMAT) {
                    mStartTime = TIME_FORMAT.parse(startTimeStr).getTime();
                }
            } catch (ParseException e) {
                LogUtils.printStackTrace(e);
            }
        }

        mStatus = JSONUtils.getInt(jsonObj, "status", 0);
        // Defaults to -1 rather than 0, so an absent value stays distinct from a sent 0.
        myApplyState = JSONUtils.getInt(jsonObj, "myApplyState", -1);
    }

    public static final ArrayList<ImGroupActivityBean> parseActivityList(JSONArray jsonArray) {
        ArrayList<ImGroupActivityBean> list = new ArrayList<ImGroupActivityBean>();

        if(JSONUtils.isNotEmpty(jsonArray)) {
            ImGroupActivityBean bean = null;
            JSONObject jsonObj = null;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject gives null for non-object entries, which are then skipped, so the
                // list may be shorter than the array.
                jsonObj = jsonArray.optJSONObject(i);
                if(JSONUtils.isNotEmpty(jsonObj)) {
                    bean = new ImGroupActivityBean(jsonObj);

                    list.add(bean);
                }
            }
        }

        return list;
    }
}
