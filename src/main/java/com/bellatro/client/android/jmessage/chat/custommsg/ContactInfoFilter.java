/*
 * Decides whether chat text carries contact details, using two word lists held in statics shared
 * by all callers. containsContactInfo runs a built-in keyword check only when
 * ImHelper.isTeldefenApp() is true, and then matches the text against words loaded from the
 * server. fetchFilterWords fills that server list, first from the JSON cached by the activity's
 * SharedHelper and then from UserService.loadFilterWords. That reply replaces the list through
 * loadFilterWords and, when it has words, is written back to the cache. Until some words are
 * loaded, only the built-in check can return true.
 */
package com.bellatro.client.android.jmessage.chat.custommsg;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系方式过滤
 * 
 */
public final class ContactInfoFilter {
	/**
	 * 服务端过滤词库
	 */
	private static final ArrayList<String> serverFilterWords = new ArrayList<String>();

	/**
	 * 联系方式关键词
	 */
	private static final ArrayList<String> contactKeywords = new ArrayList<String>();

	/**
	 * Set when a fetch starts and cleared only in the callback's onComplete, so further
	 * fetchFilterWords calls start no second request while one is pending.
	 */
	private static boolean fetching = false;

	/**
	 * 文本中是否包含联系方式的所有可能性
	 * 
	 * @param text
	 */
	public static final boolean containsContactInfo(final String text) {
		// 关键词过滤
		if (ImHelper.isTeldefenApp()) {
			// Filled by the first call that takes this branch. The list is a shared static and
			// this block only adds to it, so later calls reuse the same entries.
			if (contactKeywords.isEmpty()) {
				contactKeywords.add("联系方式");
				contactKeywords.add("手机");
				contactKeywords.add("手机号");
				contactKeywords.add("微信");
				contactKeywords.add("QQ");
				contactKeywords.add("邮箱");
				contactKeywords.add("电话");
				contactKeywords.add("座机");
				contactKeywords.add("联络方式");
				contactKeywords.add("shouji");
				contactKeywords.add("shoujihao");
				contactKeywords.add("weixin");
				contactKeywords.add("扣扣");
				contactKeywords.add("tel");
				contactKeywords.add("mobile");
				contactKeywords.add("wechat");
				contactKeywords.add("wx");
				contactKeywords.add("mail");
				contactKeywords.add("email");
				contactKeywords.add("dianhua");
				contactKeywords.add("telephone");
				contactKeywords.add("传真");
				contactKeywords.add("chuanzhen");
				contactKeywords.add("fax");
				contactKeywords.add("抠抠");
				contactKeywords.add("叩叩");
				contactKeywords.add("薇信");
				contactKeywords.add("账号");
				contactKeywords.add("帐号");
				contactKeywords.add("手机号码");
				contactKeywords.add("shoujihaoma");

				contactKeywords.add("聯繫方式");
				contactKeywords.add("手機");
				contactKeywords.add("手機號");
				contactKeywords.add("\u5db6\u4fe1");
				contactKeywords.add("郵箱");
				contactKeywords.add("電話");
				contactKeywords.add("座機");
				contactKeywords.add("聯絡方式");
				contactKeywords.add("摳摳");
				contactKeywords.add("釦釦");
				contactKeywords.add("賬號");
				contactKeywords.add("帳號");
				contactKeywords.add("加微");
				contactKeywords.add("加Q");
				contactKeywords.add("\u52a0\u5db6");
				contactKeywords.add("+微");
				contactKeywords.add("+Q");
				contactKeywords.add("加薇");
				contactKeywords.add("+薇");
				contactKeywords.add("加扣");
				contactKeywords.add("加抠");
				contactKeywords.add("加叩");
				contactKeywords.add("+叩");
				contactKeywords.add("+抠");
				contactKeywords.add("+扣");
			}

			// text must be non-null here, because toLowerCase would throw. Null text can only
			// reach the later isNotEmpty check, when isTeldefenApp is false.
			String txt = text.toLowerCase();

			// 关键词检查
			for (Iterator<String> i = contactKeywords.iterator(); i.hasNext();) {
				String s = i.next();
				// Each keyword is lowercased too, so QQ matches qq. A keyword alone is not enough:
				// the text must also hold a run of at least eight digits or letters. For example,
				// "my 微信 is abc12345" returns true, because 微信 is present and abc12345 is eight
				// characters long.
				if (txt.contains(s.toLowerCase())) {
					// 包含联系方式关键词，且含有8位以上数字或字母
					String parten = ".*[0-9a-z]{8,}.*";
					Pattern p = Pattern.compile(parten);
					if (p.matcher(txt).matches()) {
						return true;
					}
				}
			}
			// 简单的手机号码检查
			if (Pattern.matches(".*(\\+86(\\s)?)?0?1(3|4|5|7|8|9)\\d{9}.*", txt)) {
				return true;
			}
			// 只保留文本中的汉字
			Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
			// Joins every run of CJK characters so that keywords split by digits, spaces or
			// symbols still show up. For example, "手-机 abcd1234" yields 手机, which contains the
			// keyword 手机, and the eight-character check still runs on the full text.
			Matcher m = p.matcher(txt);
			String replaced = "";
			while (m.find()) {
				replaced = replaced + m.group();
			}
			for (Iterator<String> i = contactKeywords.iterator(); i.hasNext();) {
				String k = i.next();
				if (replaced.contains(k.toLowerCase())) {
					String parten = ".*[0-9a-z]{8,}.*";
					p = Pattern.compile(parten);
					if (p.matcher(txt).matches()) {
						return true;
					}
				}
			}

			// 只保留文本中的字母
			Pattern p2 = Pattern.compile("[a-z]+");
			// Does the same for Latin letters. "wei xin abcd1234" gives "weixinabcd", which
			// contains weixin, and the text holds the run abcd1234, so the method returns true.
			Matcher m2 = p2.matcher(txt);
			String replaced2 = "";
			while (m2.find()) {
				replaced2 = replaced2 + m2.group();
			}
			for (Iterator<String> i2 = contactKeywords.iterator(); i2.hasNext();) {
				String k = i2.next();
				if (replaced2.contains(k.toLowerCase())) {
					String parten = ".*[0-9a-z]{8,}.*";
					p2 = Pattern.compile(parten);
					if (p2.matcher(txt).matches()) {
						return true;
					}
				}
			}
		}

		// 词库过滤
		if (StringUtils.isNotEmpty(text)) {
			// Server words are checked against the original-case text, and for every app, not only
			// the isTeldefenApp branch. Null or empty text skips this and returns false.
			for (Iterator<String> i = serverFilterWords.iterator(); i.hasNext();) {
				if (text.contains(i.next())) {
					return true;
				}
			}
		}
		// Reached when no check matched, which includes null or empty text once the keyword branch
		// is skipped.
		return false;
	}

	/**
	 * Replaces the server word list only when the array is non-empty, so an empty or missing reply
	 * keeps the words already loaded. Empty strings inside the array are skipped.
	 */
	private static final void loadFilterWords(final JSONArray filterWords) {
		if (JSONUtils.isNotEmpty(filterWords)) {
			serverFilterWords.clear();
			final int size = filterWords.length();
			for (int i = 0; i < size; i++) {
				final String filterWord = filterWords.optString(i);
				if (StringUtils.isNotEmpty(filterWord)) {
					serverFilterWords.add(filterWord);
				}
			}
		}
	}

	/**
	 * 从服务端拉取过滤词库
	 * 
	 * @param context
	 * @param force
	 */
	public static final void fetchFilterWords(final AbstractBaseActivity context, boolean force) {
		// Does nothing when server words are already loaded, unless force is set.
		if (ContactInfoFilter.serverFilterWords.isEmpty() || force) {
			if (!fetching) {
				fetching = true;
				// 加载本地缓存词库
				JSONObject localFilterWordsObj = JSONUtils.getJSONObject(context.getSharedHelper().readCache(),
						"Result", JSONUtils.EMPTY_JSONOBJECT);
				// The cache holds a whole earlier server reply, so the same Result.data path is
				// read here as in handleFilterResponse. Missing keys fall back to the defaults
				// passed here: lastTime -1 and an empty array.
				localFilterWordsObj = JSONUtils.getJSONObject(localFilterWordsObj, "data", JSONUtils.EMPTY_JSONOBJECT);
				final long lastTime = JSONUtils.getLong(localFilterWordsObj, "lastTime", -1L);
				JSONArray localFilterWords = JSONUtils.getJSONArray(localFilterWordsObj, "filterWords",
						JSONUtils.EMPTY_JSONARRAY);
				// Loading the cached words first lets containsContactInfo use them while the
				// request is in flight. The cached lastTime goes out with the request.
				loadFilterWords(localFilterWords);
				// 从服务端获取词库
				context.getUserService().loadFilterWords(lastTime, new ProxyCallback() {

					@Override
					public void onComplete() {
						// Clearing the flag here is what lets a later fetchFilterWords call start
						// a new request.
						fetching = false;
					}

					@Override
					public void onFinish(Object response, RequestCallback.ResponseData status) {
						// Relies on the reply being a JSONObject; any other type makes this cast
						// throw ClassCastException.
						handleFilterResponse((JSONObject) response, status);
					}

					public void handleFilterResponse(JSONObject response, RequestCallback.ResponseData status) {
						JSONObject filterObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
						filterObj = JSONUtils.getJSONObject(filterObj, "data", JSONUtils.EMPTY_JSONOBJECT);
						final JSONArray filterWords = JSONUtils.getJSONArray(filterObj, "filterWords",
								JSONUtils.EMPTY_JSONARRAY);
						loadFilterWords(filterWords);
						// Only a reply that has words is cached, so an empty reply does not
						// overwrite the earlier cached one.
						if (JSONUtils.isNotEmpty(filterWords)) {
							// 缓存服务端词库到本地
							context.getSharedHelper().writeCache(response);
						}
					}
				});
			}
		}
	}
}
