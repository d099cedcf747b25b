/*
 * Shares a group invitation through ThirdPartyLogin. Each call builds a share helper, registers
 * the channel labels, stores one title, text and link, then posts to QQ or WeChat and shows the
 * result as a toast.
 */
package com.teldefen.image;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

/**
 * 页面的分享帮助类：把群邀请分享到微信或 QQ。
 */
public class ActivityHelper {

	private final Activity activity;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void shareGroupInvite(String masterName, long groupId, String avatar, String groupName, int memberCount,
			String inviteUrl, SHARE_MEDIA media) {
		ThirdPartyLogin share = new ThirdPartyLogin(activity, UMServiceFactory.getUMSocialService("com.umeng.share"));
		share.initPlatforms();
		String title = masterName + "邀请你加入群聊";
		String content = groupName + "（" + memberCount + "人）";
		// Any media other than QQ, WEIXIN_CIRCLE included, gets the WeChat content and the "微信"
		// label, so it posts to WEIXIN.
		if (media == SHARE_MEDIA.QQ) {
			share.setQQContent(0, content, title, inviteUrl);
		} else {
			share.setWeixinContent(0, content, title, inviteUrl);
		}
		share.share(media == SHARE_MEDIA.QQ ? "qq" : "微信", new ThirdPartyLogin.ShareCallback() {
			@Override
			public void onResult(boolean success) {
				Toast.makeText(activity, success ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
