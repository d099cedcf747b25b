// Stand-in for the JMessage chat SDK: a chat user as the in-process message service knows it.
package cn.jpush.im.android.api.model;

public class UserInfo {

    /** The profile fields that JMessageClient.updateMyInfo stores. */
    public enum Field {
        nickname
    }

    private final String userName;
    String nickname;
    String avatar;
    int noDisturb;

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        synchronized (MessageService.LOCK) {
            this.nickname = nickname;
        }
    }

    public String getAvatar() {
        return avatar;
    }

    /** 1 when chats with this user are muted, else 0. */
    public int getNoDisturb() {
        return noDisturb;
    }
}
