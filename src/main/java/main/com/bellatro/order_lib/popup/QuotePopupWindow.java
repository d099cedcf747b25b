/*
 * Shows a full-screen popup at the bottom of the activity with two buttons, labelled by the
 * caller, and a cancel button. The constructor sets the labels and wires cancel and the root
 * layout to dismiss the popup. The two action buttons do nothing until setQuoteClickListener and
 * setCommodityClickListener supply their handlers. show anchors the popup to the activity's decor
 * view.
 */
package main.com.bellatro.order_lib.popup;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractBaseActivity;

public class QuotePopupWindow
        extends PopupWindow implements View.OnClickListener {
    private AbstractBaseActivity activity;

    /**
     * Package-private, so classes in this package can reach the buttons directly.
     */
    Button quoteButton,quoteFromCommodityButton,cancelButton;
    private LinearLayout rootLayout;
    private View.OnClickListener quoteClickListener,commodityClickListener;


    public QuotePopupWindow(AbstractBaseActivity activity,String btJustName,String btName) {
        super(activity);
        this.activity = activity;

        View rootView = View.inflate(activity, R.layout.popup_quoted, null);
        quoteButton = (Button) rootView.findViewById(R.id.quote_btn);
        quoteFromCommodityButton = (Button) rootView.findViewById(R.id.quote_from_commodity_btn);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.layout_root);

        quoteButton.setText(btJustName);
        quoteFromCommodityButton.setText(btName);

        cancelButton=(Button) rootView.findViewById(R.id.cannel_btn);
        //为按钮绑定监听器
        cancelButton.setOnClickListener(this);
        // The root layout fills the popup, so a tap anywhere outside the buttons dismisses it,
        // just as cancel does.
        rootLayout.setOnClickListener(this);

        setupPopup(rootView);

    }




    /**
     * Same window settings as the password popup but without a soft-input mode, since this popup
     * has no text field.
     */
    private void setupPopup(View rootView) {
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(rootView);
    }

    /**
     * Replaces any earlier handler on the button; the popup does not dismiss itself for this
     * button, so the handler must call dismiss if it should close.
     */
    public void setQuoteClickListener(@NonNull View.OnClickListener l) {
        this.quoteClickListener = l;
        this.quoteButton.setOnClickListener(this.quoteClickListener);
    }

    /**
     * Like setQuoteClickListener: the handler replaces any earlier one and must dismiss the popup
     * itself if needed.
     */
    public void setCommodityClickListener(@NonNull View.OnClickListener l) {
        this.commodityClickListener = l;
        this.quoteFromCommodityButton.setOnClickListener(this.commodityClickListener);
    }


    public void show() {
        // show popup window from bottom
        showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the root layout and the cancel button register this class, so any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.layout_root:
            case R.id.cannel_btn:
                dismiss();
                break;
        }
    }
}
