/*
 * A list row for a phone contact. The one-argument constructor makes a header row of type 1, and
 * the two-argument one makes a contact row of type 0 that starts out not invited. The pinyin of
 * the name is computed on first use.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.util.PinyinUtils;

import java.util.Locale;

public class LocalContactAdapterBean extends AbstractBaseAdapter.AdapterBean {

  private static final long serialVersionUID = -2576675998032186820L;

  public String mName;
  public String mMobile;
  public boolean mIsInvited;
  public int mViewType = 0;
  public String mUNameLowerCasePinyin;
  public String mUNameUpperCaseFirstChar;
  public boolean mUNameLowerCasePinyinIsDecoded = false;

  public LocalContactAdapterBean(String name) {
    mName = name;
    mViewType = 1;
  }

  public LocalContactAdapterBean(String name, String mobile) {
    mName = name;
    mMobile = mobile;
    mIsInvited = false;
    mViewType = 0;
  }

  /**
   * Computed once and then cached, from at most the first two characters of the name. An initial
   * outside A–Z, such as a digit, or an empty pinyin makes the upper-case initial "#", and that
   * initial is filled only by this call.
   */
  public String getLowerCasePinyin() {
    if (!mUNameLowerCasePinyinIsDecoded) {
      mUNameLowerCasePinyin = PinyinUtils.toPinyinWithIndex(mName.substring(0,
          Math.min(2, mName.length())), 0).toLowerCase(Locale.ENGLISH);
      char firstLetter = (mUNameLowerCasePinyin.length() == 0) ? '#' : Character
          .toUpperCase(mUNameLowerCasePinyin.charAt(0));
      mUNameUpperCaseFirstChar = Character
          .toString(firstLetter < 'A' || firstLetter > 'Z' ? '#' : firstLetter);
      mUNameLowerCasePinyinIsDecoded = true;
    }

    return mUNameLowerCasePinyin;
  }
}
