/*
 * Wraps its first child in a full-size PopupWindow shown below the activity's ln_top_search_city
 * view, in the same way as CityFilterView's popup handling. The first setVisibility call moves
 * child 0 into the popup; later, VISIBLE shows it and GONE or INVISIBLE dismisses it.
 * getVisibility reports the tracked visibility field rather than the View's own state.
 */
package com.teldefen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.teldefen.R;

/**
 * 以弹出窗口显示的筛选视图
 */
public class ClassFilterView extends FrameLayout {

	private Context context;
	ClassSelectListener selectListener;
	OnClickListener dismissListener;

	PopupWindow popupWindow;

	public ClassFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public interface ClassSelectListener{
	}


	public void setOnclick(ClassSelectListener listener) {
		this.selectListener = listener;
	}

	int visibility = View.GONE;

	@Override
	public void setVisibility(final int visibility) {
		// Builds the popup once; a child must already be present to be moved into it.
		if (popupWindow == null) {
			if (getParent() != null)
				((ViewGroup) ((ViewGroup) this.getParent())).removeView(this);
			FrameLayout layout = new FrameLayout(context);
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			View child = getChildAt(0);
			removeView(child);
			layout.addView(child);
			popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (dismissListener != null)
						dismissListener.onClick(ClassFilterView.this);
					// Keeps the field in step after an outside-touch dismissal.
					ClassFilterView.this.visibility = GONE;
				}
			});
		}
		ClassFilterView.this.visibility = visibility;
		// The context must be an Activity for this cast.
		View anchor = ((Activity) context).findViewById(R.id.ln_top_search_city);
		if (visibility == View.VISIBLE) {
			if (anchor != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Rect rect = new Rect();
					anchor.getGlobalVisibleRect(rect);
					// On API 24 and up: a 1920 px display and an anchor bottom of 300 give a 1620
					// px popup.
					int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
					popupWindow.setHeight(h);
				}
				popupWindow.showAsDropDown(anchor);
				return;
			}
		} else if (visibility == View.GONE || visibility == View.INVISIBLE) {
			if (anchor != null) {
				popupWindow.dismiss();
				return;
			}
		}
		// Used only when the anchor is missing or the value is none of the three constants.
		super.setVisibility(visibility);
	}

	@Override
	public int getVisibility() {
		return visibility;
	}
}
