/*
 * Caches user profiles in memory and in a per-user database table, and notifies listeners when a
 * profile is new or changed. switchUser must run first, since it sets the table that saveUser and
 * getUser read and write. All three methods lock on the class, so saveUser can call getUser while
 * it holds the lock.
 */
package com.teldefen.db;

import android.support.v4.util.LruCache;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.adapter.bean.UserBean;
import com.bellatro.client.android.db.DatabaseHelper;
import com.bellatro.client.android.jmessage.chat.event.GroupSettingEvent;

/**
 * 用户信息缓存，按当前登录用户分表存储
 */
public final class UserInfoCache {

  /**
   * Holds up to 28 profiles by uid and evicts the least recently used one.
   */
  private static final LruCache<Long, UserBean> userCache = new LruCache<>(28);
  private static String userTable = null;

  private static long currentUid = 0;

  public static synchronized void switchUser(long uid) {
    if (currentUid == uid) {
      return;
    }
    currentUid = uid;
    userCache.evictAll();
    // For uid 42 the table is temp_user_infos_u42, so each logged-in user's profiles stay apart.
    userTable = "temp_user_infos" + "_u" + currentUid;
    DatabaseHelper.ensureTable("temp_user_infos.db", UserBean.class, -1, userTable);
  }

  public static synchronized void saveUser(UserBean userBean) {
    if (null == userBean) {
      return;
    }
    UserBean oldUserBean = null;
    oldUserBean = getUser(userBean.getUid());
    int notifyTag = 0;
    // A first save inserts a row and always notifies; otherwise a field counts as changed only
    // when its new value is non-null and differs, so a null field never triggers a notice.
    if (null == oldUserBean) {
      notifyTag = 1;
      DatabaseHelper.insertRow("temp_user_infos.db",
        userTable, userBean.toContentValues());
    } else {
        // 任一资料字段变化时需要通知
        notifyTag = (null != userBean.getUserName()
                && !userBean.getUserName().equals(oldUserBean.getUserName()))
                || (null != userBean.getCompany()
                && !userBean.getCompany().equals(oldUserBean.getCompany()))
                || (null != userBean.getAvatar()
                && !userBean.getAvatar().equals(oldUserBean.getAvatar()))
                || userBean.isPurchaseSupporter != oldUserBean.isPurchaseSupporter
                || (null != userBean.userAccount && !userBean.userAccount.equals(oldUserBean.userAccount))
                ? 1 : 0;
        DatabaseHelper.updateRows("temp_user_infos.db",
          userTable, userBean.toContentValues(), "userID = ?",
          new String[] { String.valueOf(userBean.getUid()) });
    }
      userCache.put(userBean.getUid(), userBean);
      if (notifyTag != 0) {
          EventBus.getDefault().post(new GroupSettingEvent(userBean));
      }
  }

  public static synchronized UserBean getUser(long uid) {
    UserBean userEntity = userCache.get(uid);
    if (null == userEntity) {
      userEntity = (UserBean) DatabaseHelper.findFirst("temp_user_infos.db", userTable,
              UserBean.class, null, "userID = ?", new String[] { String.valueOf(uid) }, null, null, null);
    }
    // Cache hits are put back too, which refreshes their recency.
    if (null != userEntity) {
      userCache.put(uid, userEntity);
    }
    return userEntity;
  }
}
