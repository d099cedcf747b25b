// Stand-in for the JPush push SDK: push is never stopped here; the notification limit is kept in memory.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile boolean pushStopped = false;
    private static volatile int latestNotificationNumber = 0;

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
    }
}
