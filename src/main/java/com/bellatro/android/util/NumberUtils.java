/*
 * Formats numbers for display and parses loosely typed values into numbers. The three shared
 * DecimalFormat instances do all text formatting. The price builders format with the grouped
 * two-decimal pattern and drop ".00" or one trailing zero. They then build a SpannableString of
 * "￥", amount and unit, and lay size and colour spans over character ranges computed from the
 * lengths of those pieces. The scaling helpers divide large values into 万, 千万 or 亿 units before
 * handing them to those builders. The arithmetic helpers go through BigDecimal.valueOf, and the
 * getX parsers fall back to a caller-supplied default.
 */
package com.bellatro.android.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class NumberUtils {

    /**
     * Always prints two fraction digits, rounding with DecimalFormat's default half-even mode.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00"); //number format like:123.12
    public static final DecimalFormat THOUSAND_DECIMAL_FORMAT = new DecimalFormat(",##0.00"); //number format like:1,000.00
    public static final DecimalFormat DECIMAL_FORMAT_LING = new DecimalFormat("0.0"); //number format like:123.1

    static {
        // With grouping off, 1234.5 prints as "1234.50" rather than "1,234.50".
        DECIMAL_FORMAT.setGroupingUsed(false);
        // The grouping size is taken from the pattern (three digits), so 1234567.891 prints as
        // "1,234,567.89".
        THOUSAND_DECIMAL_FORMAT.setGroupingUsed(true);
    }

	/**
	 * 将指定的价钱转换为千位符的字符串，注意，当前整数不显示小数点
	 * @param d 价钱
	 * @return
	 */
	public static final String toThousandString(double d) {
		// replace removes every ".00", so 1500.0 becomes "1,500.00" and then "1,500". A value of
		// 1500.5 stays "1,500.50". A value such as 2.004 rounds to "2.00" first and so prints as
		// "2".
		return THOUSAND_DECIMAL_FORMAT.format(d).replace(".00", "").trim();
	}
	
	/**
	 * 将指定的价钱转换为千位符的字符串，注意，当前以0结尾, 整数不显示0
	 * @param d 价钱
	 * @return
	 */
	public static final String toThousandStringWithEndZero(double d) {
		String value = THOUSAND_DECIMAL_FORMAT.format(d).trim();
		if(value.endsWith(".00")) {
			value = value.replace(".00", "").trim();
		} 
		// One trailing zero is cut only when d has a positive fractional part, so 12.5 becomes
		// "12.50" and then "12.5", while 12.25 is kept. For negative input d - (int)d is below
		// zero, so -12.5 stays "-12.50".
		if(d - (int)d > 0 && value.contains(".") && value.endsWith("0")) {
			value = value.substring(0, value.length() - 1).trim();
		}
		return value;
	}
	
	/**
	 * 将指定的价钱转换为千位符的字符串并加！，￥符号，注意，当前整数不显示小数点
	 * @param d 价钱
	 * @return
	 */
	public static final String toThousandSymbolString(double d) {
		// Same text as toThousandString with the "￥" sign in front, for example 2000 becomes
		// "￥2,000".
		return "￥" + THOUSAND_DECIMAL_FORMAT.format(d).replace(".00", "").trim();
	}
	
	/**
	 * 将指定的价钱转换为千位符的字符串，保留两位小数
	 * @param d 价钱
	 * @return
	 */
	public static final String toThousandSymbolStringWithZero(double d) {
		// Both decimals are kept, so 2000 prints as "2,000.00".
		return THOUSAND_DECIMAL_FORMAT.format(d).trim();
	}
	
	
	/**
	 * 将指定的价钱转换为DECIMAL_FORMAT字符串，当小数位为零时不显示小数点
	 * @param d 价钱
	 * @return
	 */
	public static final String toString(double d) {
		// No grouping here, so 1234.0 gives "1234" and 1234.5 gives "1234.50".
		return DECIMAL_FORMAT.format(d).replace(".00", "").trim();
	}
	
	/**
	 * 普遍价格样式处理，如果整数则单位显示有限, ￥2000元
	 * @param d
	 * @return
	 */
	public static final SpannableString toCommonPriceStyle(double d, String unit) {
		// Uses "元" as the amount unit; the caller's unit becomes the "/unit" suffix.
		return toCommonPriceStyle(d, "元", unit);
	}
	
	/**
	 * 普遍价格样式处理，如果整数则单位显示有限, ￥2000元
	 * @param d
	 * @return
	 */
	public static final SpannableString toCommonPriceStyle(double d, String thousandUnit, String unit) {
		// Passes false, so the integer digits are drawn at 1.3 times the normal size.
		return toCommonPriceStyle(d, thousandUnit, unit, false);
	}
	

	/**
	 * 普遍价格样式处理，如果整数则单位显示有限, ￥2000元
	 * @param d
	 * @return
	 */
	public static final SpannableString toCommonPriceStyle(double d, String thousandUnit, String unit, boolean isSamePriceSize) {
		SpannableString value = null;
		try {
			// The price text uses grouping separators, so span ends below are counted on the
			// grouped string, commas included.
			String priceStr = THOUSAND_DECIMAL_FORMAT.format(d).trim();
            // A null thousandUnit becomes "" so the length sums below do not throw.
            thousandUnit = (thousandUnit == null) ? "" : thousandUnit;
			// A whole amount is detected by ".00" in the text, so 2000 gives "2,000.00" and then
			// "2,000".
			if(priceStr.contains(".00")) { //如果是整数部分
				priceStr = priceStr.replace(".00", "");
				// The suffix is thousandUnit alone when unit is empty, otherwise thousandUnit +
				// "/" + unit, for example "元/月".
				String suffixUnit = StringUtils.isEmpty(unit) ? thousandUnit : thousandUnit + "/" + unit;
				value = new SpannableString("￥" + priceStr + suffixUnit);
				value.setSpan(new RelativeSizeSpan(1f), 0, "￥".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(isSamePriceSize ? 1f : 1.3f), "￥".length(), ("￥" + priceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // This end offset equals the full text length, so the span reaches the last
                // character.
                value.setSpan(new RelativeSizeSpan(1f), ("￥" + priceStr).length(), (priceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The orange span covers "￥", the digits and thousandUnit but stops before
                // "/unit".
                value.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), 0, (priceStr + thousandUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (StringUtils.isNotEmpty(unit)) {
                    // The grey span starts unit.length()+1 characters before the end so that it
                    // covers "/" and the unit. For "￥2,000元/月" (9 chars) it runs from 7 to 9, and
                    // the orange span runs from 0 to 7.
                    value.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), (priceStr + suffixUnit).length() + "￥".length() - (unit.length() + 1), (priceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			} else {
				// The formatted text always has exactly one "." with two digits after it, so
				// priceStrs[1] has two characters.
				String[] priceStrs = priceStr.split("\\.");
				// The dot stays on the integer part, so the enlarged span below covers "2,000."
				// and the fraction digits stay at normal size.
				priceStr = priceStrs[0] + ".";
				String pointPriceStr = priceStrs[1];
				// Only one trailing zero is dropped: "50" becomes "5", while "05" stays.
				if(pointPriceStr.endsWith("0")) {
					pointPriceStr = pointPriceStr.substring(0, pointPriceStr.length() - 1);
				}
                String suffixUnit = StringUtils.isEmpty(unit) ? thousandUnit : thousandUnit + "/" + unit;
                value = new SpannableString("￥" + priceStr + pointPriceStr + suffixUnit);
				value.setSpan(new RelativeSizeSpan(1f), 0, "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(isSamePriceSize ? 1f : 1.3f), "￥".length(), ("￥" + priceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(1f), ("￥" + priceStr).length(), ("￥" + priceStr + pointPriceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(1f), ("￥" + priceStr + pointPriceStr).length(), (priceStr + pointPriceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The orange span ends after thousandUnit, using the same layout as the
                // whole-number branch.
                value.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), 0, (priceStr + pointPriceStr + thousandUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (StringUtils.isNotEmpty(unit)) {
                    value.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), (priceStr + pointPriceStr + suffixUnit).length() + "￥".length() - (unit.length() + 1), (priceStr + pointPriceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			}
		} catch (Exception e) {
			// Any exception thrown while formatting or placing spans gives the plain text "面议"
			// with no spans.
			value = new SpannableString("面议");
		}
		return value;
	}
	
	
	/**
	 * 普遍价格样式处理，如果整数则单位显示有限, ￥2000元
	 * @param d
	 * @return
	 */
	public static final SpannableString toCommonPriceStyle(double d, String thousandUnit, String unit, boolean isSamePriceSize, int tempColor) {
		SpannableString value = null;
		try {
			// Same layout as the overload above, but every colour span uses the caller's tempColor
			// instead of the two fixed colours.
			String priceStr = THOUSAND_DECIMAL_FORMAT.format(d).trim();
            thousandUnit = (thousandUnit == null) ? "" : thousandUnit;
			if(priceStr.contains(".00")) { //如果是整数部分
				priceStr = priceStr.replace(".00", "");
				String suffixUnit = StringUtils.isEmpty(unit) ? thousandUnit : thousandUnit + "/" + unit;
				value = new SpannableString("￥" + priceStr + suffixUnit);
                value.setSpan(new RelativeSizeSpan(1f), 0, "￥".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(isSamePriceSize ? 1f : 1.3f), "￥".length(), ("￥" + priceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(1f), ("￥" + priceStr).length(), (priceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The price and amount unit take tempColor.
                value.setSpan(new ForegroundColorSpan(tempColor), 0, (priceStr + thousandUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (StringUtils.isNotEmpty(unit)) {
                    // The "/unit" part is coloured with tempColor as well, so the whole text ends
                    // up in one colour.
                    value.setSpan(new ForegroundColorSpan(tempColor), (priceStr + suffixUnit).length() + "￥".length() - (unit.length() + 1), (priceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			} else {
				String[] priceStrs = priceStr.split("\\.");
				priceStr = priceStrs[0] + ".";
				String pointPriceStr = priceStrs[1];
				// Drops a single trailing fraction zero, so 3.10 is shown as "3.1".
				if(pointPriceStr.endsWith("0")) {
					pointPriceStr = pointPriceStr.substring(0, pointPriceStr.length() - 1);
				}
                String suffixUnit = StringUtils.isEmpty(unit) ? thousandUnit : thousandUnit + "/" + unit;
                value = new SpannableString("￥" + priceStr + pointPriceStr + suffixUnit);
                value.setSpan(new RelativeSizeSpan(1f), 0, "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(isSamePriceSize ? 1f : 1.3f), "￥".length(), ("￥" + priceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(1f), ("￥" + priceStr).length(), ("￥" + priceStr + pointPriceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new RelativeSizeSpan(1f), ("￥" + priceStr + pointPriceStr).length(), (priceStr + pointPriceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new ForegroundColorSpan(tempColor), 0, (priceStr + pointPriceStr + thousandUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (StringUtils.isNotEmpty(unit)) {
                    value.setSpan(new ForegroundColorSpan(tempColor), (priceStr + pointPriceStr + suffixUnit).length() + "￥".length() - (unit.length() + 1), (priceStr + pointPriceStr + suffixUnit).length() + "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			}
		} catch (Exception e) {
			// The fallback text carries no colour span, not even tempColor.
			value = new SpannableString("面议");
		}
		return value;
	}
	
	/**
	 * 获取int类型值，如果int类型值，不能创建，则返回defaultValue
	 * @param obj
	 * @param defaultValue
	 * @return
	 */
	public static final int getInt(Object obj, int defaultValue) {
		int rs = defaultValue;
		if(obj != null) {
			try {
				// Integer.valueOf parses the toString text, so a Double 3.0 ("3.0"), " 5" or an
				// out-of-range value throws and the default is returned.
				rs = Integer.valueOf(obj.toString());
			} catch (Exception e) {
			}
		}
		return rs;
	}
	
	/**
	 * 获取double类型值，如果double类型值，不能创建，则返回defaultValue
	 * @param obj
	 * @param defaultValue
	 * @return
	 */
	public static final double getDouble(Object obj, double defaultValue) {
		double rs = defaultValue;
		if(obj != null) {
			try {
				// Double.valueOf trims surrounding whitespace and accepts forms such as "1e3" or
				// "NaN", so those parse rather than fall back.
				rs = Double.valueOf(obj.toString());
			} catch (Exception e) {
			}
		}
		return rs;
	}
	
	/**
	 * 获取float类型值，如果float类型值，不能创建，则返回defaultValue
	 * @param obj
	 * @param defaultValue
	 * @return
	 */
	public static final float getFloat(Object obj, float defaultValue) {
		float rs = defaultValue;
		if(obj != null) {
			try {
				// Parsed with float precision, so "0.1" gives the nearest float, not the nearest
				// double.
				rs = Float.valueOf(obj.toString());
			} catch (Exception e) {
			}
		}
		return rs;
	}
	
	/**
	 * 获取long类型值，如果long类型值，不能创建，则返回defaultValue
	 * @param obj
	 * @param defaultValue
	 * @return
	 */
	public static final long getLong(Object obj, long defaultValue) {
		long rs = defaultValue;
		if(obj != null) {
			try {
				// Text beyond the long range or with a fraction ("5.0") throws and yields the
				// default.
				rs = Long.valueOf(obj.toString());
			} catch (Exception e) {
			}
		}
		return rs;
	}

    public static double getTwoDecimals(double numDou) {
        // valueOf starts from Double.toString, so 2.675 is held as exactly 2.675 and rounds to
        // 2.68.
        BigDecimal bigNum = BigDecimal.valueOf(numDou);
        // HALF_UP applies to the shortest decimal text of numDou held by the BigDecimal above.
        return bigNum.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 加
     * @param value1
     * @param value2
     * @return
     */
    public static double add(double value1, double value2) {
        BigDecimal b1 = BigDecimal.valueOf(value1);
        BigDecimal b2 = BigDecimal.valueOf(value2);
        // Adding the decimal forms gives 0.1 + 0.2 = 0.3 rather than the plain double sum
        // 0.30000000000000004.
        return b1.add(b2).doubleValue();
    }

    /**
     * 减
     * @param value1
     * @param value2
     * @return
     */
    public static double sub(double value1, double value2) {
        BigDecimal b1 = BigDecimal.valueOf(value1);
        BigDecimal b2 = BigDecimal.valueOf(value2);
        // 1.0 - 0.9 yields 0.1 here, where plain double subtraction gives 0.09999999999999998.
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 乘
     * @param value1
     * @param value2
     * @return
     */
    public static double mul(double value1, double value2) {
        BigDecimal b1 = BigDecimal.valueOf(value1);
        BigDecimal b2 = BigDecimal.valueOf(value2);
        // The exact product is rounded back to the nearest double by doubleValue.
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除
     * @param value1
     * @param value2
     * @param scale 精度
     * @param roundingMode  舍入模式:BigDecimal.ROUND_HALF_UP
     * @return
     */
    public static double div(double value1, double value2, int scale, int roundingMode) {
        BigDecimal b1 = BigDecimal.valueOf(value1);
        BigDecimal b2 = BigDecimal.valueOf(value2);
        // A zero divisor throws ArithmeticException. Otherwise the quotient is cut to scale
        // digits, for example div(10, 3, 2, ROUND_HALF_UP) = 3.33.
        return b1.divide(b2, scale, roundingMode).doubleValue();
    }

    /**
     * 浏览量转换字符串
     * @param viewCount
     * @return
     */
    public static String toBrowseCountStyle(long viewCount) {
        String tempStr;
        // Negative counts also land here and print unchanged.
        if (viewCount < 10000) {
            tempStr = "" + viewCount;
        } else if (viewCount >= 10000 && viewCount < 100000000) {
            // 123456 divides to 12.35 (half-up) and prints "12.35万". 50000 gives 5.00, which
            // toThousandString turns into "5万".
            tempStr = NumberUtils.toThousandString(NumberUtils.div(viewCount, 10000, 2, BigDecimal.ROUND_HALF_UP)) + "万";
        } else {
            // 250000000 gives 2.5 and prints "2.50亿", because toThousandString only strips ".00".
            tempStr = NumberUtils.toThousandString(NumberUtils.div(viewCount, 100000000, 2, BigDecimal.ROUND_HALF_UP)) + "亿";
        }
        return tempStr;
    }

    public static SpannableString toProductLinePriceStyle(double d, String unit) {
        SpannableString title;
        // Thresholds are checked from largest to smallest: 25000000 becomes 2.5 with "千万元", and
        // 15000 becomes 1.5 with "万元".
        if (d >= 100000000) {  //大于一亿时
            title = NumberUtils.toCommonPriceStyle(d / 100000000, "亿元", unit);
        } else if (d >= 10000000) { // 大于一千万
            title = NumberUtils.toCommonPriceStyle(d / 10000000, "千万元", unit);
        } else if (d >= 10000d) { // 大于一万
            title = NumberUtils.toCommonPriceStyle(d / 10000d, "万元", unit);
        } else {
            title = NumberUtils.toCommonPriceStyle(d, "元", unit);
        }
        return title;
    }

    public static SpannableString toProductLinePriceStyle(double d, String unit, int tempColor) {
        SpannableString title;
        if (d >= 100000000) {  //大于一亿时
            // Same thresholds as the overload above, but uses tempColor and the enlarged integer
            // digits.
            title = NumberUtils.toCommonPriceStyle(d / 100000000, "亿元", unit, false, tempColor);
        } else if (d >= 10000000) { // 大于一千万
            title = NumberUtils.toCommonPriceStyle(d / 10000000, "千万元", unit, false, tempColor);
        } else if (d >= 10000d) { // 大于一万
            title = NumberUtils.toCommonPriceStyle(d / 10000d, "万元", unit, false, tempColor);
        } else {
            title = NumberUtils.toCommonPriceStyle(d, "元", unit, false, tempColor);
        }
        return title;
    }

    public static final String toCompanyRegisteredCapitalStyle(double d) {
        String registeredCapitalStr;
        if (d >= 100000000) {  //大于一亿时
            // The int cast truncates toward zero, so 150000000 gives "1亿" and 29999 gives "2万".
            registeredCapitalStr = (int) (d / 100000000) + "亿";
        } else if (d >= 10000) { // 大于一万
            registeredCapitalStr = (int) (d / 10000) + "万";
        } else {
            registeredCapitalStr = "" + (int) d;
        }
        return registeredCapitalStr;
    }
}
