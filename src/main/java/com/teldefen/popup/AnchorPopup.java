/*
 * Full-screen dropdown popup tied to an anchor view. The constructor makes it focusable,
 * match-parent in both directions, and closable by touches outside it. show() opens it just below
 * the anchor; on API 24 and up it first cuts the height to the space left under the anchor's
 * bottom edge. Subclasses supply the content view and close it through hide().
 */
package com.teldefen.popup;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bellatro.client.android.app.AbstractBaseActivity;

public class AnchorPopup extends PopupWindow {
    protected AbstractBaseActivity activity;
    protected View anchorView;

    public AnchorPopup(AbstractBaseActivity activity, View anchorView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;

        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void show(){
        // A popup that is already showing is not opened a second time, and a null anchor means
        // nothing is shown.
        if (!isShowing()&&anchorView!=null) {
            if (Build.VERSION.SDK_INT >= 24) { // Android 7.0（API 24）及以上：高度限制为锚点下方区域
                Rect visibleRect = new Rect();
                anchorView.getGlobalVisibleRect(visibleRect);
                // Remaining screen height under the anchor, e.g. 1920 px screen with anchor bottom
                // at 300 gives a popup height of 1620.
                int height = anchorView.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;
                setHeight(height);
            }
            showAsDropDown(anchorView);
        }
    }

    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }
}
