/*
 * Single-list dropdown that sets up its window the same way as AnchorPopup but extends PopupWindow
 * directly. The constructor inflates the layout, applies the window settings and content view
 * through initView, and then finds the list and the root layout. setAdapter attaches the caller's
 * adapter. show() opens the popup below the anchor, on API 24 and up after limiting its height to
 * the space under the anchor. A tap on the root layout goes to onClick, which closes the popup.
 */
package com.teldefen.popup;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.teldefen.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;

/**
 * 单个ListView 弹出选择列表
 */
public class ListPopup extends PopupWindow implements View.OnClickListener{
    private AbstractBaseActivity activity;
    private View anchorView;
    
    public ListView listView;
    private RelativeLayout rootLayout;
    
    public ListPopup(AbstractBaseActivity activity, View anchorView){
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        View view = View.inflate(activity, R.layout.choose_city_dialog, null);
        // The window settings and content view are applied before the list and root layout are
        // looked up in the same inflated view.
        initView(view);
        listView = (ListView) view.findViewById(R.id.pop_listview);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);

        rootLayout.setOnClickListener(this);
    }
    
    public void setAdapter(AbstractBaseAdapter adapter){

        listView.setAdapter(adapter);
    }
    
    private void initView(View view) {
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(view);
    }
    
    public void show() {
        if (Build.VERSION.SDK_INT >= 24) { // Android 7.0（API 24）及以上：高度限制为锚点下方区域
            Rect visibleRect = new Rect();
            anchorView.getGlobalVisibleRect(visibleRect);
            // E.g. a 1920 px screen with the anchor's visible bottom at 400 gives a height of
            // 1520.
            int height = anchorView.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;
            setHeight(height);
        }
        showAsDropDown(anchorView);
    }
    
    /**
     * 关闭提示窗口
     */
    public void hide() {
        // Calling it when the popup is not showing does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the root layout is registered with this listener, so this case is the only one that
        // acts.
        case R.id.root_layout:      // 关闭提示窗口
            hide();
            break;
        }
    }
}
