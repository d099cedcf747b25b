/*
 * Detects double taps from raw touch events: each ACTION_DOWN is counted, and a second press
 * within 600 ms of the first calls onDoubleClick. A late second press becomes the new first press
 * rather than being dropped. The press count lives in the instance, so sharing one instance
 * between views would mix their counts.
 */
package com.teldefen.image;

import android.view.MotionEvent;
import android.view.View;

import com.bellatro.android.util.LogUtils;

/**
 * 双击点击事件
 * 
 */
public class DoubleClickListener implements View.OnTouchListener {

	/**
	 * Log tag taken from the runtime class name, used when no callback was supplied.
	 */
	private final String tag = getClass().getSimpleName();

	// 记录点击次数
	private int clickCount = 0;
	// 第一次点击时间
	private long firstClickTime = 0l;
	// 第二次点击时间
	private long secondClickTime = 0l;
	// 判断间隔时间，根据间隔时间判断是否为二次点，否则重新开始计时
	private final int interval = 600;

	private DoubleClickCallback callback;

	public DoubleClickListener(DoubleClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only presses are counted; moves and releases are ignored apart from being consumed
		// below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clickCount++;
			if (1 == clickCount) {
				firstClickTime = System.currentTimeMillis();
			} else if (2 == clickCount) {
				secondClickTime = System.currentTimeMillis();
				// For example, presses at 1000 and 1500 ms differ by 500, which is under 600, so
				// the callback fires; presses at 1000 and 1700 differ by 700, so the timing
				// restarts.
				if (secondClickTime - firstClickTime < interval) {
					// 双击事件
					if (callback != null) {
						callback.onDoubleClick();
					} else {
						LogUtils.e(tag, "请在构造方法中传入一个双击回调");
					}
					// 将属性还原
					clickCount = 0;
					// After the reset, a quick third press starts a new pair instead of firing
					// again.
					firstClickTime = 0l;
				} else {
					// The late press is kept as the first press of a new pair, so a quick third
					// press still completes a double tap.
					firstClickTime = secondClickTime;
					clickCount = 1;
				}
				// secondClickTime matters only for this comparison, so it is cleared each time.
				secondClickTime = 0l;
			}
		}
		// Returning true consumes every touch event, so the view's own click and long-click
		// handling never runs.
		return true;
	}

	/**
	 * 双击回调接口
	 */
	public static interface DoubleClickCallback {
		/**
		 * 双击方法体
		 */
		public void onDoubleClick();
	}
}
