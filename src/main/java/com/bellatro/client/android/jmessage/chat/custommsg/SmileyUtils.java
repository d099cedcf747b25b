/*
 * Turns bracketed smiley tags such as [微笑] in chat text into inline images. Two static tables are
 * filled when the class loads: smileyTexts maps each smiley view id to its tag text, and
 * smileyDrawables maps the same tag text to a drawable. buildSmileyText scans a string for bracket
 * pairs and asks createSmileySpan about each one. createSmileySpan looks the tag up in
 * smileyDrawables, decodes and scales the drawable, and wraps it in an ImageSpan. The tag text is
 * the only link between the tables, so both must list identical strings for a tag taken from
 * smileyTexts to render as an image.
 */
package com.bellatro.client.android.jmessage.chat.custommsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.teldefen.R;
import com.bellatro.android.util.DisplayUtil;

import java.util.HashMap;

public class SmileyUtils {
	/**
	 * 表情文字与图片
	 */
	public final static HashMap<String, Integer> smileyDrawables = new HashMap<String, Integer>();

	/**
	 * 表情文字与ResourceId
	 */
	public final static SparseArray<String> smileyTexts = new SparseArray<String>();

	static {
		// Fills smileyTexts with 90 entries, view ids smiley_0 to smiley_89, each paired with its
		// tag text. A tag must match a smileyDrawables key character for character, brackets
		// included, or it stays plain text when rendered.
		smileyTexts.clear();
		smileyTexts.put(R.id.smiley_0, "[微笑]");
		smileyTexts.put(R.id.smiley_1, "[撇嘴]");
		smileyTexts.put(R.id.smiley_2, "[色]");
		smileyTexts.put(R.id.smiley_3, "[发呆]");
		smileyTexts.put(R.id.smiley_4, "[得意]");
		smileyTexts.put(R.id.smiley_5, "[流泪]");
		smileyTexts.put(R.id.smiley_6, "[害羞]");
		smileyTexts.put(R.id.smiley_7, "[闭嘴]");
		smileyTexts.put(R.id.smiley_8, "[睡]");
		smileyTexts.put(R.id.smiley_9, "[大哭]");
		smileyTexts.put(R.id.smiley_10, "[尴尬]");
		smileyTexts.put(R.id.smiley_11, "[发怒]");
		smileyTexts.put(R.id.smiley_12, "[调皮]");
		smileyTexts.put(R.id.smiley_13, "[呲牙]");
		smileyTexts.put(R.id.smiley_14, "[惊讶]");
		smileyTexts.put(R.id.smiley_15, "[难过]");
		smileyTexts.put(R.id.smiley_16, "[酷]");
		smileyTexts.put(R.id.smiley_17, "[冷汗]");
		smileyTexts.put(R.id.smiley_18, "[抓狂]");
		smileyTexts.put(R.id.smiley_19, "[吐]");
		smileyTexts.put(R.id.smiley_20, "[偷笑]");
		smileyTexts.put(R.id.smiley_21, "[可爱]");
		smileyTexts.put(R.id.smiley_22, "[白眼]");
		smileyTexts.put(R.id.smiley_23, "[傲慢]");
		smileyTexts.put(R.id.smiley_24, "[饥饿]");
		smileyTexts.put(R.id.smiley_25, "[困]");
		smileyTexts.put(R.id.smiley_26, "[惊恐]");
		smileyTexts.put(R.id.smiley_27, "[流汗]");
		smileyTexts.put(R.id.smiley_28, "[憨笑]");
		smileyTexts.put(R.id.smiley_29, "[大兵]");
		smileyTexts.put(R.id.smiley_30, "[奋斗]");
		smileyTexts.put(R.id.smiley_31, "[咒骂]");
		smileyTexts.put(R.id.smiley_32, "[疑问]");
		smileyTexts.put(R.id.smiley_33, "[嘘]");
		smileyTexts.put(R.id.smiley_34, "[晕]");
		smileyTexts.put(R.id.smiley_35, "[折磨]");
		smileyTexts.put(R.id.smiley_36, "[衰]");
		smileyTexts.put(R.id.smiley_37, "[骷髅]");
		smileyTexts.put(R.id.smiley_38, "[敲打]");
		smileyTexts.put(R.id.smiley_39, "[再见]");
		smileyTexts.put(R.id.smiley_40, "[擦汗]");
		smileyTexts.put(R.id.smiley_41, "[抠鼻]");
		smileyTexts.put(R.id.smiley_42, "[鼓掌]");
		smileyTexts.put(R.id.smiley_43, "[糗大了]");
		smileyTexts.put(R.id.smiley_44, "[坏笑]");
		smileyTexts.put(R.id.smiley_45, "[左哼哼]");
		smileyTexts.put(R.id.smiley_46, "[右哼哼]");
		smileyTexts.put(R.id.smiley_47, "[哈欠]");
		smileyTexts.put(R.id.smiley_48, "[鄙视]");
		smileyTexts.put(R.id.smiley_49, "[委屈]");
		smileyTexts.put(R.id.smiley_50, "[快哭了]");
		smileyTexts.put(R.id.smiley_51, "[阴险]");
		smileyTexts.put(R.id.smiley_52, "[亲亲]");
		smileyTexts.put(R.id.smiley_53, "[吓]");
		smileyTexts.put(R.id.smiley_54, "[可怜]");
		smileyTexts.put(R.id.smiley_55, "[菜刀]");
		smileyTexts.put(R.id.smiley_56, "[西瓜]");
		smileyTexts.put(R.id.smiley_57, "[啤酒]");
		smileyTexts.put(R.id.smiley_58, "[篮球]");
		smileyTexts.put(R.id.smiley_59, "[乒乓]");
		smileyTexts.put(R.id.smiley_60, "[咖啡]");
		smileyTexts.put(R.id.smiley_61, "[饭]");
		smileyTexts.put(R.id.smiley_62, "[猪头]");
		smileyTexts.put(R.id.smiley_63, "[玫瑰]");
		smileyTexts.put(R.id.smiley_64, "[凋谢]");
		smileyTexts.put(R.id.smiley_65, "[示爱]");
		smileyTexts.put(R.id.smiley_66, "[爱心]");
		smileyTexts.put(R.id.smiley_67, "[心碎]");
		smileyTexts.put(R.id.smiley_68, "[蛋糕]");
		smileyTexts.put(R.id.smiley_69, "[闪电]");
		smileyTexts.put(R.id.smiley_70, "[炸弹]");
		smileyTexts.put(R.id.smiley_71, "[刀]");
		smileyTexts.put(R.id.smiley_72, "[足球]");
		smileyTexts.put(R.id.smiley_73, "[瓢虫]");
		smileyTexts.put(R.id.smiley_74, "[便便]");
		smileyTexts.put(R.id.smiley_75, "[月亮]");
		smileyTexts.put(R.id.smiley_76, "[太阳]");
		smileyTexts.put(R.id.smiley_77, "[礼物]");
		smileyTexts.put(R.id.smiley_78, "[拥抱]");
		smileyTexts.put(R.id.smiley_79, "[强]");
		smileyTexts.put(R.id.smiley_80, "[弱]");
		smileyTexts.put(R.id.smiley_81, "[握手]");
		smileyTexts.put(R.id.smiley_82, "[胜利]");
		smileyTexts.put(R.id.smiley_83, "[抱拳]");
		smileyTexts.put(R.id.smiley_84, "[勾引]");
		smileyTexts.put(R.id.smiley_85, "[拳头]");
		smileyTexts.put(R.id.smiley_86, "[差劲]");
		smileyTexts.put(R.id.smiley_87, "[爱你]");
		smileyTexts.put(R.id.smiley_88, "[NO]");
		smileyTexts.put(R.id.smiley_89, "[OK]");
	}

	static {
		// Fills smileyDrawables with the same 90 tags in the same order, tag N mapped to drawable
		// smiley_N. This map alone decides which bracketed strings buildSmileyText renders. The
		// brackets are part of each key, so 微笑 without them matches nothing.
		smileyDrawables.clear();
		smileyDrawables.put("[微笑]", R.drawable.smiley_0);
		smileyDrawables.put("[撇嘴]", R.drawable.smiley_1);
		smileyDrawables.put("[色]", R.drawable.smiley_2);
		smileyDrawables.put("[发呆]", R.drawable.smiley_3);
		smileyDrawables.put("[得意]", R.drawable.smiley_4);
		smileyDrawables.put("[流泪]", R.drawable.smiley_5);
		smileyDrawables.put("[害羞]", R.drawable.smiley_6);
		smileyDrawables.put("[闭嘴]", R.drawable.smiley_7);
		smileyDrawables.put("[睡]", R.drawable.smiley_8);
		smileyDrawables.put("[大哭]", R.drawable.smiley_9);
		smileyDrawables.put("[尴尬]", R.drawable.smiley_10);
		smileyDrawables.put("[发怒]", R.drawable.smiley_11);
		smileyDrawables.put("[调皮]", R.drawable.smiley_12);
		smileyDrawables.put("[呲牙]", R.drawable.smiley_13);
		smileyDrawables.put("[惊讶]", R.drawable.smiley_14);
		smileyDrawables.put("[难过]", R.drawable.smiley_15);
		smileyDrawables.put("[酷]", R.drawable.smiley_16);
		smileyDrawables.put("[冷汗]", R.drawable.smiley_17);
		smileyDrawables.put("[抓狂]", R.drawable.smiley_18);
		smileyDrawables.put("[吐]", R.drawable.smiley_19);
		smileyDrawables.put("[偷笑]", R.drawable.smiley_20);
		smileyDrawables.put("[可爱]", R.drawable.smiley_21);
		smileyDrawables.put("[白眼]", R.drawable.smiley_22);
		smileyDrawables.put("[傲慢]", R.drawable.smiley_23);
		smileyDrawables.put("[饥饿]", R.drawable.smiley_24);
		smileyDrawables.put("[困]", R.drawable.smiley_25);
		smileyDrawables.put("[惊恐]", R.drawable.smiley_26);
		smileyDrawables.put("[流汗]", R.drawable.smiley_27);
		smileyDrawables.put("[憨笑]", R.drawable.smiley_28);
		smileyDrawables.put("[大兵]", R.drawable.smiley_29);
		smileyDrawables.put("[奋斗]", R.drawable.smiley_30);
		smileyDrawables.put("[咒骂]", R.drawable.smiley_31);
		smileyDrawables.put("[疑问]", R.drawable.smiley_32);
		smileyDrawables.put("[嘘]", R.drawable.smiley_33);
		smileyDrawables.put("[晕]", R.drawable.smiley_34);
		smileyDrawables.put("[折磨]", R.drawable.smiley_35);
		smileyDrawables.put("[衰]", R.drawable.smiley_36);
		smileyDrawables.put("[骷髅]", R.drawable.smiley_37);
		smileyDrawables.put("[敲打]", R.drawable.smiley_38);
		smileyDrawables.put("[再见]", R.drawable.smiley_39);
		smileyDrawables.put("[擦汗]", R.drawable.smiley_40);
		smileyDrawables.put("[抠鼻]", R.drawable.smiley_41);
		smileyDrawables.put("[鼓掌]", R.drawable.smiley_42);
		smileyDrawables.put("[糗大了]", R.drawable.smiley_43);
		smileyDrawables.put("[坏笑]", R.drawable.smiley_44);
		smileyDrawables.put("[左哼哼]", R.drawable.smiley_45);
		smileyDrawables.put("[右哼哼]", R.drawable.smiley_46);
		smileyDrawables.put("[哈欠]", R.drawable.smiley_47);
		smileyDrawables.put("[鄙视]", R.drawable.smiley_48);
		smileyDrawables.put("[委屈]", R.drawable.smiley_49);
		smileyDrawables.put("[快哭了]", R.drawable.smiley_50);
		smileyDrawables.put("[阴险]", R.drawable.smiley_51);
		smileyDrawables.put("[亲亲]", R.drawable.smiley_52);
		smileyDrawables.put("[吓]", R.drawable.smiley_53);
		smileyDrawables.put("[可怜]", R.drawable.smiley_54);
		smileyDrawables.put("[菜刀]", R.drawable.smiley_55);
		smileyDrawables.put("[西瓜]", R.drawable.smiley_56);
		smileyDrawables.put("[啤酒]", R.drawable.smiley_57);
		smileyDrawables.put("[篮球]", R.drawable.smiley_58);
		smileyDrawables.put("[乒乓]", R.drawable.smiley_59);
		smileyDrawables.put("[咖啡]", R.drawable.smiley_60);
		smileyDrawables.put("[饭]", R.drawable.smiley_61);
		smileyDrawables.put("[猪头]", R.drawable.smiley_62);
		smileyDrawables.put("[玫瑰]", R.drawable.smiley_63);
		smileyDrawables.put("[凋谢]", R.drawable.smiley_64);
		smileyDrawables.put("[示爱]", R.drawable.smiley_65);
		smileyDrawables.put("[爱心]", R.drawable.smiley_66);
		smileyDrawables.put("[心碎]", R.drawable.smiley_67);
		smileyDrawables.put("[蛋糕]", R.drawable.smiley_68);
		smileyDrawables.put("[闪电]", R.drawable.smiley_69);
		smileyDrawables.put("[炸弹]", R.drawable.smiley_70);
		smileyDrawables.put("[刀]", R.drawable.smiley_71);
		smileyDrawables.put("[足球]", R.drawable.smiley_72);
		smileyDrawables.put("[瓢虫]", R.drawable.smiley_73);
		smileyDrawables.put("[便便]", R.drawable.smiley_74);
		smileyDrawables.put("[月亮]", R.drawable.smiley_75);
		smileyDrawables.put("[太阳]", R.drawable.smiley_76);
		smileyDrawables.put("[礼物]", R.drawable.smiley_77);
		smileyDrawables.put("[拥抱]", R.drawable.smiley_78);
		smileyDrawables.put("[强]", R.drawable.smiley_79);
		smileyDrawables.put("[弱]", R.drawable.smiley_80);
		smileyDrawables.put("[握手]", R.drawable.smiley_81);
		smileyDrawables.put("[胜利]", R.drawable.smiley_82);
		smileyDrawables.put("[抱拳]", R.drawable.smiley_83);
		smileyDrawables.put("[勾引]", R.drawable.smiley_84);
		smileyDrawables.put("[拳头]", R.drawable.smiley_85);
		smileyDrawables.put("[差劲]", R.drawable.smiley_86);
		smileyDrawables.put("[爱你]", R.drawable.smiley_87);
		smileyDrawables.put("[NO]", R.drawable.smiley_88);
		smileyDrawables.put("[OK]", R.drawable.smiley_89);
	}

	/**
	 * 创建表情图片Span
	 * 
	 * @param context
	 *            上下文
	 * @param emojiTag
	 *            表情文字
	 */
	public static final ImageSpan createSmileySpan(final Context context, final String emojiTag) {
		// Stays null for any tag not in smileyDrawables, including a null tag; buildSmileyText
		// then leaves that text as it is.
		ImageSpan imageSpan = null;

		if (smileyDrawables.containsKey(emojiTag)) {
			// The target edge of the square image: 20dp converted to pixels with the screen
			// density by DisplayUtil.dip2px, whatever the variable's name says. The bitmap is
			// forced to this square whatever the drawable's own shape.
			final int dip32 = DisplayUtil.dip2px(20.0f, context.getResources().getDisplayMetrics().density);
			// Decodes the resource afresh on every call with no caching, so each tag occurrence in
			// each built string costs one decode and one scale.
			Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
					smileyDrawables.get(emojiTag));
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap1, dip32, dip32, true);
			imageSpan = new ImageSpan(context, bitmap2);

			// createScaledBitmap can return its source when the size already matches. Recycling
			// the original only when it is a distinct object frees the unscaled copy while keeping
			// the bitmap held by the span usable.
			if (bitmap2 != bitmap1) {
				bitmap1.recycle();
			}
		}
		return imageSpan;
	}

	/**
	 * 将文本中的表情标记替换为表情图片
	 */
	public static final SpannableString buildSmileyText(Context context, String text) {
		// Null text is treated as empty, so the result is never null.
		if (null == text) {
			text = "";
		}
		SpannableString msp = new SpannableString(text);
		// Without a context no image can be decoded, so the text comes back with no spans.
		if (null != context) {
			int start = 0;
			int end = 0;
			while (start < text.length()) {
				// Ends the scan once no '[' remains from start or no ']' remains from end. The two
				// searches move separately, so a ']' that comes before the next '[' is passed
				// over.
				if ((text.indexOf("[", start) == -1) || (text.indexOf("]", end) == -1)) {
					break;
				}
				start = text.indexOf("[", start);
				end = text.indexOf("]", end);
				// When the next ']' lies before the next '[', no key is built. For "]a[微笑]", start
				// is 2 and end is 0, so this pass is skipped; the steps below set start 0 and end
				// 1, and the next pass finds ']' at 5 and renders the tag at indexes 2 to 5.
				if (end > start) {
					// Moves start back to the last '[' before this ']', so only the innermost pair
					// forms the key. In "[[微笑]", '[' is first found at 0 and ']' at 4; lastIndexOf
					// gives 1, and the key is [微笑] at indexes 1 to 4.
					start = text.lastIndexOf("[", end);
					String key = text.substring(start, end + 1);
					ImageSpan imageSpan = SmileyUtils.createSmileySpan(context, key);
					if (null != imageSpan) {
						// The span covers the tag from '[' to ']' inclusive, so the characters
						// stay in the text but display as the image. An unknown tag such as [abc]
						// gets no span and shows as text.
						msp.setSpan(imageSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
				// The next pass searches for '[' from the last ']' and for ']' from one past it,
				// so each ']' is used once. In "a[微笑]b" the first pass spans indexes 1 to 4; then
				// start 4 and end 5 find no further '[', which ends the loop.
				start = end;
				end = start + 1;
			}
		}

		return msp;
	}
}
