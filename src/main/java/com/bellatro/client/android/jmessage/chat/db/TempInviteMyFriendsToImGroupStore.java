/*
 * Row type for invitations that link my uid, an invited uid and a group id; createTable rebuilds
 * its table in bellatro.db.
 */
package com.bellatro.client.android.jmessage.chat.db;

import com.bellatro.client.android.db.DatabaseHelper;
import com.bellatro.client.android.db.DbEntity;

/**
 * 邀请我的好友参与讨论组数据
 */
public class TempInviteMyFriendsToImGroupStore extends DbEntity {
    public long myUid;
    public long invitedUid;
    public long groupId;

    public static void createTable() {
        DatabaseHelper.recreateTable("bellatro.db", TempInviteMyFriendsToImGroupStore.class);
    }

}
