/*
 * Row data for a city list: a name plus a view type, which is 0 for plain entries and 1 for promo
 * items made by newPromoItemText. getNameLowerCasePinyin runs the first two characters of the name
 * through PinyinUtils once and caches the result. That same call sets the uppercase index letter,
 * so mNameUpperCaseFirstChar stays null until the method has run.
 */
package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.util.PinyinUtils;

import java.util.Locale;

/**
 * @说明类的功能：城市列表界面的数据绑定实体
 */
public class CityNamesAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -6228460493411256385L;
	public String mName;
	public int mViewType;
	
	/**
	 * name的大写首字符
	 */
	public String mNameUpperCaseFirstChar;
	/** 名称转成小写拼音（取前2个汉字）*/
	private String mNameLowerCasePinyin;
	/** 名称小写拼音信息是否转换了*/
	private boolean mNameLowerCasePinyinIsDecoded = false;

	public CityNamesAdapterBean(String name) {
		this(name, 0);
	}

	public CityNamesAdapterBean(String name, int viewType) {
		this.mName = name;
		this.mViewType = viewType;
	}
	
	/**
	 * 创建一个Promo item
	 */
	public static CityNamesAdapterBean newPromoItemText(String promoItemText) {
		CityNamesAdapterBean bean = new CityNamesAdapterBean(promoItemText, 1);
		return bean;
	}

	/** 获取名称转成小写拼音（取前2个汉字）*/
	public String getNameLowerCasePinyin() {
		if (!mNameLowerCasePinyinIsDecoded) {
			// mName must be non-null. A name shorter than two characters is converted whole.
			mNameLowerCasePinyin = PinyinUtils.toPinyin(mName.substring(0, Math.min(2, mName.length())))
					.toLowerCase(Locale.ENGLISH);
			char firstChar = mNameLowerCasePinyin.length() == 0 ? '#'
					: Character.toUpperCase(mNameLowerCasePinyin.charAt(0));

			// Anything outside A to Z becomes '#'. For example, a converted string "beijing" gives
			// "B", while an empty or digit-led string gives "#".
			mNameUpperCaseFirstChar = Character.toString((firstChar >= 'A' && firstChar <= 'Z') ? firstChar : '#');
			mNameLowerCasePinyinIsDecoded = true;
		}
		return mNameLowerCasePinyin;
	}
}
