/*
 * Regex checks for Chinese names, phone numbers with an optional +86 prefix, and email addresses.
 * Empty input fails the phone and email checks before any matching.
 */
package com.bellatro.client.android.util;

import com.bellatro.android.util.StringUtils;

import java.util.regex.Pattern;

public class ValidationUtils {

	private static Pattern cardTypePattern = Pattern.compile("人脉通|商情通|名片通|业务笔记|人情通");
	private static Pattern digitsPattern = Pattern.compile("\\d{3,}");
	private static Pattern suspiciousPattern = Pattern.compile("\\d{6,}|@|(微信|公共账号|公共帐号).*(\\d|[a-zA-Z]|_){6,}");

	public final static boolean isChineseName(String name) {
		// Must match the whole string with 2 to 5 CJK characters, so a name containing a space
		// fails.
		String regExp = "[\u4e00-\u9fa5]{2,5}";
		return Pattern.matches(regExp, name);
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		if (StringUtils.isEmpty(phoneNumber)) {
			return false;
		}

		// An optional +86 with optional whitespace, an optional 0, then exactly 11 digits. A
		// 12-digit string passes only when it starts with 0.
		return Pattern.matches("^(\\+86(\\s)?)?0?\\d{11}$", phoneNumber);
	}

	public static boolean isEmail(String email) {
		if (StringUtils.isEmpty(email)) {
			return false;
		}

		return Pattern.matches("^[\\w_-]+([\\.\\w_-]*[\\w_-]+)?@[\\w-]+(\\.[\\w-]+)?(\\.[a-zA-Z]+)+$", email);
	}

}
