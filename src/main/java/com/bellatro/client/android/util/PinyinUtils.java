/*
 * Converts Chinese characters in a string to lowercase pinyin without tones and copies other
 * characters unchanged. toPinyinWithIndex can pick another reading of a character with several
 * readings, and it keeps the character after its pinyin.
 */
package com.bellatro.client.android.util;

import com.bellatro.android.util.LogUtils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtils {

	static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	/**
	 * Matches a single character from U+4E00 to U+9FA5; callers test one character at a time.
	 */
	static final Pattern chinesePattern = Pattern.compile("[\\u4E00-\\u9FA5]");

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String toPinyin(String source) {
		// The input is trimmed first, so surrounding spaces never reach the output.
		char[] finalsrc = source.trim().toCharArray();
		StringBuilder builder = new StringBuilder();
		try {
			for (char c : finalsrc) {
				if (chinesePattern.matcher(Character.toString(c)).find()) {
					String[] tempString = PinyinHelper.toHanyuPinyinStringArray(c, format);
					// Only the first reading is used; a character with no reading is dropped.
					if (tempString != null && tempString.length > 0) {
						builder.append(tempString[0]);
					}
				} else {
					builder.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The exception ends the whole loop, and the text built so far is returned.
			LogUtils.printStackTrace(e);
		}
		return builder.toString();
	}

	public static String toPinyinWithIndex(String source, int index) {
		char[] finalsrc = source.trim().toCharArray();
		StringBuilder builder = new StringBuilder();
		try {
			for (char c : finalsrc) {
				if (chinesePattern.matcher(Character.toString(c)).find()) {
					String[] tempString = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (tempString != null) {
						// Index 1 or 2 picks that reading if it exists, otherwise the first; with
						// readings [a, b] and index 2, a is used.
						if (index == 2 && tempString.length > 2) {
							builder.append(tempString[2]);
						} else if (index == 1 && tempString.length > 1) {
							builder.append(tempString[1]);
						} else if (tempString.length > 0) {
							builder.append(tempString[0]);
						}
					}
					// The source character follows its pinyin, so 中 becomes zhong中.
					builder.append(c);
				} else {
					builder.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LogUtils.printStackTrace(e);
		}
		return builder.toString();
	}
}
