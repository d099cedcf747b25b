// Stand-in for the JMessage chat SDK: a chat group (members, owner, per-user no-disturb) kept by the in-process message service.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.im.api.BasicCallback;

public class GroupInfo {

    private final long groupID;
    String groupName;
    /** User name of the owner: the first member the group got. */
    String groupOwner;
    final Set<String> memberNames = new LinkedHashSet<String>();
    final Set<String> noDisturbNames = new HashSet<String>();

    GroupInfo(long groupID) {
        this.groupID = groupID;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public List<UserInfo> getGroupMembers() {
        synchronized (MessageService.LOCK) {
            List<UserInfo> members = new ArrayList<UserInfo>();
            for (String name : memberNames) {
                members.add(MessageService.user(name));
            }
            return members;
        }
    }

    /** 1 when the logged-in user muted this group, else 0. */
    public int getNoDisturb() {
        synchronized (MessageService.LOCK) {
            UserInfo me = MessageService.getMyInfo();
            return me != null && noDisturbNames.contains(me.getUserName()) ? 1 : 0;
        }
    }

    /** Mutes (1) or unmutes (0) this group for the logged-in user. */
    public void setNoDisturb(int noDisturb, BasicCallback callback) {
        int code = 0;
        String desc = "";
        synchronized (MessageService.LOCK) {
            UserInfo me = MessageService.getMyInfo();
            if (me == null) {
                code = MessageService.CODE_NOT_LOGGED_IN;
                desc = "not logged in";
            } else if (noDisturb == 1) {
                noDisturbNames.add(me.getUserName());
            } else {
                noDisturbNames.remove(me.getUserName());
            }
        }
        if (callback != null) {
            callback.gotResult(code, desc);
        }
    }
}
