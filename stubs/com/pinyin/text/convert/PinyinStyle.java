// Stand-in for the pinyin converter's output styles: PLAIN is lower-case pinyin without tone marks.
package com.pinyin.text.convert;

public enum PinyinStyle {
    PLAIN
}
