/*
 * Keeps group info for the signed-in user in a database table named after the uid, with a 28-entry
 * LRU cache in front of it, and posts an ImGroupEvent when a saved group is new or changed.
 * switchUser sets the table name and must run before any read or write, because the name starts as
 * null.
 */
package com.bellatro.client.android.jmessage.chat.db;

import android.support.v4.util.LruCache;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.db.DatabaseHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.ImGroupEvent;

public final class ImGroupCache {

    /**
     * Does nothing for the uid that is already active; otherwise empties the cache so one user's
     * groups are never served to another, and ensures that user's table, e.g. uid 42 gives
     * temp_im_group_infos_u42.
     */
    public static void switchUser(long longUid) {
        if (currentUid != longUid) {
            currentUid = longUid;
            groupBeanCache.evictAll();
            tableName = "temp_im_group_infos_u" + currentUid;
            DatabaseHelper.ensureTable("temp_im_group_infos.db", ImGroupBean.class, -1, tableName);
        }
    }

    private static final LruCache<Long, ImGroupBean> groupBeanCache = new LruCache<>(28);

    /**
     * Reads the stored copy first, both to choose between insert and update and to compare old
     * values. An event is posted for a new group, for a non-null name or description that differs,
     * or for a changed member count; a null name or description never triggers it.
     */
    public static void saveGroup(ImGroupBean groupBean) {
        if (groupBean != null) {
            ImGroupBean db = getGroup(groupBean.mGroupId);
            if (db == null) {
                DatabaseHelper.insertRow("temp_im_group_infos.db", tableName, groupBean.toContentValues());
            } else {
                DatabaseHelper.updateRows("temp_im_group_infos.db", tableName, groupBean.toContentValues(), "mGroupId = ?", new String[]{String.valueOf(groupBean.mGroupId)});
            }
            groupBeanCache.put(groupBean.mGroupId, groupBean);
            boolean shouldNotify = db == null;
            shouldNotify |= db != null && groupBean.mGroupName != null && !groupBean.mGroupName.equals(db.mGroupName);
            shouldNotify |= db != null && groupBean.mGroupDesc != null && !groupBean.mGroupDesc.equals(db.mGroupDesc);
            shouldNotify |= db != null && groupBean.mMemberCount != db.mMemberCount;
            if (shouldNotify) {
                EventBus.getDefault().post(new ImGroupEvent(groupBean));
            }
        }
    }

    public static boolean hasGroup(long groupId) {
        return getGroup(groupId) != null;
    }

    /**
     * A row found only in the database is returned but is not put into the cache.
     */
    public static ImGroupBean getGroup(long groupId) {
        ImGroupBean groupBean = groupBeanCache.get(groupId);
        if (groupBean == null) {
            groupBean = (ImGroupBean) DatabaseHelper.findFirst("temp_im_group_infos.db", tableName, ImGroupBean.class, null, "mGroupId = ?", new String[]{String.valueOf(groupId)}, null, null, null);
        }
        return groupBean;
    }

    /**
     * Returns only the cached bean, so a group that is in the database but not in the cache yields
     * null even though its row is deleted.
     */
    public static ImGroupBean removeGroup(long groupId) {
        ImGroupBean groupBean = groupBeanCache.remove(groupId);
        DatabaseHelper.deleteRows("temp_im_group_infos.db", tableName, "mGroupId = ?", new String[]{String.valueOf(groupId)});
        return groupBean;
    }

    private static String tableName = null;

    /**
     * Starts at 0, so calling switchUser(0) on a fresh start changes nothing and leaves tableName
     * null.
     */
    private static long currentUid = 0;

}
