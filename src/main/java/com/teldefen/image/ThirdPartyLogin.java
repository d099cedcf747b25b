/*
 * Wraps the social service for OAuth login and for posting shares. Login results reach the
 * Listener as an int code. For sharing, one of the setXContent calls stores the content and share
 * then posts it; share needs initPlatforms called first for its labels to resolve. The stored
 * content is a single slot shared by every platform, so each setXContent replaces what the
 * previous one set.
 */
package com.teldefen.image;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录与分享：通过友盟社会化服务进行微信、QQ 授权登录和分享。
 */
public class ThirdPartyLogin {

	/** 授权结果：provider 为 1 微信、2 QQ、3 授权失败、4 授权取消 */
	public interface Listener {
		void onAuthResult(int provider, String openId);
	}

	/** 分享结果 */
	public interface ShareCallback {
		void onResult(boolean success);
	}

	private final Activity activity;
	private final UMSocialService socialService;
	/** 各分享渠道的内容：标签 → 分享平台 */
	private final Map<String, SHARE_MEDIA> channels = new HashMap<String, SHARE_MEDIA>();
	/**
	 * Platform of the latest setXContent call. share falls back to it when a label is not
	 * registered, and initShareSettings clears it.
	 */
	private SHARE_MEDIA lastContent;
	/** 最近设置的分享内容：图片资源、正文、标题、链接 */
	private int shareImage;
	private String shareContent, shareTitle, shareUrl;

	public ThirdPartyLogin(Activity activity, UMSocialService socialService) {
		this.activity = activity;
		this.socialService = socialService;
	}

	public void loginWithWeixin(Listener listener) {
		authorize(SHARE_MEDIA.WEIXIN, 1, listener);
	}

	public void loginWithQQ(Listener listener) {
		authorize(SHARE_MEDIA.QQ, 2, listener);
	}

	private void authorize(SHARE_MEDIA platform, final int provider, final Listener listener) {
		socialService.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onComplete(Bundle values, SHARE_MEDIA platform) {
				// WeChat's bundle is read for "openid" and the other provider's for "uid". A null
				// bundle or a missing key reports code 3 with a null id, the same as an error.
				String openId = values == null ? null : values.getString(provider == 1 ? "openid" : "uid");
				listener.onAuthResult(openId == null ? 3 : provider, openId);
			}

			@Override
			public void onError(Exception e, SHARE_MEDIA platform) {
				listener.onAuthResult(3, null);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				listener.onAuthResult(4, null);
			}
		});
	}

	/** 注册分享渠道 */
	public void initPlatforms() {
		channels.put("微信", SHARE_MEDIA.WEIXIN);
		channels.put("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE);
		channels.put("qq", SHARE_MEDIA.QQ);
		channels.put("QQqone", SHARE_MEDIA.QZONE);
	}

	public void initShareSettings() {
		lastContent = null;
	}

	public void setWeixinContent(int imageRes, String content, String title, String url) {
		setContent(SHARE_MEDIA.WEIXIN, imageRes, content, title, url);
	}

	public void setCircleContent(int imageRes, String content, String title, String url) {
		setContent(SHARE_MEDIA.WEIXIN_CIRCLE, imageRes, content, title, url);
	}

	public void setQQContent(int imageRes, String content, String title, String url) {
		setContent(SHARE_MEDIA.QQ, imageRes, content, title, url);
	}

	public void setQZoneContent(int imageRes, String content, String title, String url) {
		setContent(SHARE_MEDIA.QZONE, imageRes, content, title, url);
	}

	private void setContent(SHARE_MEDIA platform, int imageRes, String content, String title, String url) {
		lastContent = platform;
		shareImage = imageRes;
		shareContent = content;
		shareTitle = title;
		shareUrl = url;
	}

	/** 分享到标签对应的渠道，结果交给 callback */
	public void share(String label, final ShareCallback callback) {
		// The label picks the platform but not the content: setQQContent followed by share("微信")
		// posts the QQ text to WEIXIN. Without initPlatforms every label misses, and the platform
		// of the last content set is used.
		SHARE_MEDIA platform = channels.containsKey(label) ? channels.get(label) : lastContent;
		if (platform == null) {
			// No label matched and no content was set, so the callback gets failure at once and
			// nothing is posted.
			callback.onResult(false);
			return;
		}
		socialService.postShare(activity, platform, shareImage, shareContent, shareTitle, shareUrl, new SocializeListeners.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int code) {
				// Only SHARE_OK counts as success; any other code reports false.
				callback.onResult(code == SocializeListeners.SHARE_OK);
			}
		});
	}
}
