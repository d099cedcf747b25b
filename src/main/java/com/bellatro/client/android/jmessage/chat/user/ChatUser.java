/*
 * Declares the profile getters that chat code reads from a user; UserBean implements it, since
 * ChatUtils adds UserBeans to ChatUser lists.
 */
package com.bellatro.client.android.jmessage.chat.user;

/**
 * <b>功能描述：</b>会话用户信息的数据抽象<br/>
 */
public interface ChatUser {
    long getUid();

    String getUserName();

    String getMobilePhone();

    String getAvatar();

    String getJob();

    String getCompany();

    int getVAuth();


    int getMember();

    int getFlagAppId();

}
