/*
 * Provides a shared InputFilter that drops a whole insertion when any of its characters is a
 * UTF-16 surrogate, as most emoji are; returning null accepts the text unchanged.
 */
package com.teldefen.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * input过滤表情字符
 * 
 */
public class EmojiInputFilter {

	public static InputFilter emojiFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			for (int i = start; i < end; i++) {
				int type = Character.getType(source.charAt(i));
				if (type == Character.SURROGATE) {
					return "";
				}
			}
			return null;
		}
	};
}
