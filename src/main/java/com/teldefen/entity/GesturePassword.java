/*
 * Stores one user's gesture password and last failure time in a SharedPreferences file whose name
 * ends with the uid, so each uid has a separate store. Callers set or read the code, mark a failed
 * attempt with the current time, and ask isFailCountTimerOk whether the 30-minute window has
 * passed. clean wipes every key in that user's file.
 */
package com.teldefen.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bellatro.android.util.StringUtils;

public final class GesturePassword {

    /**
     * 连续输入错误校验时间间隔
     */
    public static final long SPLIT_TRY_TIMEMILLIS = 30 * 60 *1000;

    /**
     * 手势密码允许输入错误的次数
     */
    public static final int TRY_COUNT = 5;

    /**
     * password设置
     */
    private static final String PASSWORD_CODE = "GPWD_CODE";

    /**
     * 最后一次输入密码错误的时间
     */
    private static final String LAST_TRY_COUNT_TIME = "GPWD_TRY_LAST_MILLIS";

    /**
     * SharedPreferences名称，用uid分隔开来
     */
    private static final String SHARED_PREFERENCES_PREF_NAME = "__gesture_password_for_";

    private Context mContext;
    private long mUid;

    public GesturePassword(Context context, long uid){
        mContext = context;
        mUid = uid;
    }

    /**
     * 是否已经设置密码，如果为true，则支持手势密码校验
     * @return
     */
    public boolean isSetted(){
        // getGestureCode trims its result, so a stored code made only of spaces counts as not set.
        return StringUtils.isNotEmpty(getGestureCode()) ? true : false;
    }

    /**
     * 清除手势密码相关缓存
     * @return true or false
     */
    public boolean clean(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        Editor editor = sharedPreferences.edit();
        // clear removes both the code and the failure time, and only for this uid, because the
        // file name includes it.
        return editor.clear().commit();
    }

    /**
     * 设置手势密码
     * @param code
     * @return
     */
    public boolean setGestureCode(String code){
        SharedPreferences sharedPreferences = getSharedPreferences();
        Editor editor = sharedPreferences.edit();
        editor.putString(PASSWORD_CODE, code);

        return editor.commit();
    }

    /**
     * 获取手势密码
     * @return
     */
    public String getGestureCode(){
        SharedPreferences sharedPreferences = getSharedPreferences();

        // A missing key yields an empty string, and surrounding whitespace is stripped before the
        // value is returned.
        return sharedPreferences.getString(PASSWORD_CODE, "").trim();
    }

    /**
     * 标记手势密码输入错误最后一次错误时间
     * @return
     */
    public boolean markLatestFailGestureCodeTime(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        Editor editor = sharedPreferences.edit();
        // Overwrites the previous value, so only the latest failure time is kept and no count is
        // stored.
        editor.putLong(LAST_TRY_COUNT_TIME, System.currentTimeMillis());

        return editor.commit();
    }

    /**
     * 取最后一次手势密码输入错误的时间
     * @return
     */
    public long getLatestFailGestureCodeTime(){
        SharedPreferences sharedPreferences = getSharedPreferences();

        return sharedPreferences.getLong(LAST_TRY_COUNT_TIME, 0);
    }

    /**
     * 没有错误记录，或距最后一次手势输错已超过校验时间间隔
     * 
     * @return
     */
    public boolean isFailCountTimerOk(){
        long latestFailGsestureCodeTime = getLatestFailGestureCodeTime();
        // A failure marked at time t keeps this false until now is greater than t + 1,800,000 ms
        // (30 minutes); at exactly t + 1,800,000 it is still false. A stored value of 0 or less
        // means no failure has been recorded.
        if(latestFailGsestureCodeTime <= 0 || latestFailGsestureCodeTime + SPLIT_TRY_TIMEMILLIS < System.currentTimeMillis()){
        	return true;
        }
        
        return false;
    }
    
    private SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    private String getSharedPreferencesName(){
        // For example, uid 42 gives __gesture_password_for_42.
        return SHARED_PREFERENCES_PREF_NAME + mUid;
    }
}
