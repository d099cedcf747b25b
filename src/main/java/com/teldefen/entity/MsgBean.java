/*
 * Message record built either from a flat push-notification JSON string or from a JSON object
 * whose display fields sit in a nested msgContent object. Equality compares only resourceId and
 * msgType, so two messages with different titles or counts are equal.
 */
package com.teldefen.entity;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

public class MsgBean {

	public int msgType;
	public int resourceId;
	public int unreadCount; //未读数
	public String title;
	public String createDT;
	public int bidSum;
	public int noticeSum;
	public String pic;
	public int isPattern;

	public boolean mIsPushNotified = false;
	
	public MsgBean() {
		super();
	}
	
	public MsgBean(String notification_push_content) {
		JSONObject jsonObject = JSONUtils.newJSONObject(notification_push_content);
		// Missing ids default to -1 and unreadCount to 0. Here title comes from a top-level
		// msgContent string, unlike the JSONObject constructor, which reads it from a nested
		// object.
		msgType = JSONUtils.getInt(jsonObject, "msgType", -1);
		resourceId = JSONUtils.getInt(jsonObject, "resourceId", -1);
		title = JSONUtils.getString(jsonObject, "msgContent", "");
		createDT = JSONUtils.getString(jsonObject, "createDT", "");
		unreadCount = JSONUtils.getInt(jsonObject, "unreadCount", 0);
	}
	
	public MsgBean(JSONObject it) {
		if(it!=null){
			// optInt gives 0 for missing keys, so absent ids become 0 rather than the -1 used by
			// the string constructor. A null object leaves every field at its default.
			msgType = it.optInt("msgType");
			resourceId = it.optInt("resourceId");
			unreadCount = it.optInt("unreadCount");
			JSONObject msgContent = it.optJSONObject("msgContent");
			if(msgContent!=null){
				bidSum = msgContent.optInt("bidSum");
				noticeSum = msgContent.optInt("noticeSum");
				pic = msgContent.optString("pic");
				createDT = msgContent.optString("createDT");
				title = msgContent.optString("title");
			}
			isPattern = it.optInt("isPattern");
		}
	}
	
	
	@Override
	public String toString() {
		return "MsgBean [resourceId="
				+ resourceId + ", bidSum=" + bidSum
				+ ", noticeSum=" + noticeSum + ", pic=" + pic + ", createDT="
				+ createDT + ", title=" + title + "]";
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MsgBean other = (MsgBean) obj;
		if (resourceId != other.resourceId){
			return false;
		}
		if (msgType != other.msgType){
			return false;
		}
		return true;
	}
}
