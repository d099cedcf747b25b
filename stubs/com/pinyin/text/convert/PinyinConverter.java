// Stand-in for the pinyin converter: turns Chinese characters into pinyin through pinyin4j.
package com.pinyin.text.convert;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinConverter {

    private PinyinConverter() {
    }

    /**
     * Each Chinese character becomes its first reading; a run of other characters stays as it is.
     * The pieces are joined with the separator: "宝马X5" gives "bao,ma,X5" for ",".
     */
    public static String toPinyinString(String text, String separator, PinyinStyle style) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder result = new StringBuilder();
        boolean inOtherRun = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            boolean chinese = readings != null && readings.length > 0;
            if (result.length() > 0 && (chinese || !inOtherRun)) {
                result.append(separator);
            }
            result.append(chinese ? readings[0] : String.valueOf(c));
            inOtherRun = !chinese;
        }
        return result.toString();
    }
}
