package com.galleno.imagechooser.ui;

import android.app.Activity;

/**
 * 图片选择器界面的基类
 */
public class BaseActivity extends Activity {
}
