/*
 * Binds a shared navigation bar found in the activity, its parent or its grandparent, then lets
 * callers fill its left and right slots. Binding makes the bar visible but hides both slots, so
 * each slot stays invisible until one of the show or set methods runs. The left methods set text,
 * an optional left arrow and a listener. The right methods switch between a text view and an icon
 * view. The built-in listeners finish hostActivity, which is the tab host when one is given and
 * otherwise the activity itself.
 */
package com.bellatro.client.android.keyboard;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.bellatro.android.util.LogUtils;

public class NavigationBar {

    /**
     * Used for view lookup, strings and drawables, while hostActivity receives the finish calls.
     */
    private Activity activity;
    /**
     * Stays null when no lookup finds a bar. Every slot field then stays null as well, and the
     * show and hide methods do nothing.
     */
    public ViewGroup navBar;
    public ViewGroup leftLayout;

    public ViewGroup rightLayout;
    public TextView leftText;

    public ImageView icon;
    public TextView rightText;

    public TextView rightIconView;

    public TextView titleView;

    /**
     * A null tabHostActivity makes the activity its own host.
     */
    public NavigationBar(Activity activity, Activity tabHostActivity) {
        this.activity = activity;
        this.hostActivity = tabHostActivity;
        if (this.hostActivity == null) {
            this.hostActivity = activity;
        }
        bindViews();
    }

    /**
     * Lookup order is include_nav then nav_layout in the activity, then the same two ids in the
     * parent, and finally only nav_layout in the grandparent. The first hit wins.
     */
    private final void bindViews() {
        this.navBar = (ViewGroup) activity.findViewById(R.id.include_nav);
        if (navBar == null) {
            navBar = (ViewGroup) activity.findViewById(R.id.nav_layout);
        }
        if (navBar == null && activity.getParent() != null) {
            navBar = (ViewGroup) activity.getParent().findViewById(R.id.include_nav);
            if (navBar == null) {
                navBar = (ViewGroup) activity.getParent().findViewById(R.id.nav_layout);
            }
            if (navBar == null) {
                // 再向上一级父页面查找导航栏
                if (activity.getParent().getParent() != null) {
                    if (navBar == null) {
                        navBar = (ViewGroup) activity.getParent().getParent().findViewById(R.id.nav_layout);
                    }
                }
            }
        }

        if (navBar != null) {

            navBar.setVisibility(View.VISIBLE);

            // Text views are fetched only when their layout exists. The show methods check only
            // leftLayout or rightLayout, so those layouts must contain the matching text and icon
            // views.
            if (navBar.findViewById(R.id.nav_left_layout) != null) {
                this.leftLayout = (ViewGroup) navBar.findViewById(R.id.nav_left_layout);
                this.leftText = (TextView) navBar.findViewById(R.id.nav_left_text);
            }

            if (navBar.findViewById(R.id.nav_right_layout) != null) {
                this.rightLayout = (ViewGroup) navBar.findViewById(R.id.nav_right_layout);
                this.rightText = (TextView) navBar.findViewById(R.id.nav_right_text);

                this.rightIconView = (TextView) navBar.findViewById(R.id.nav_right_icon);
                LogUtils.e("chao", rightText + "---");
                LogUtils.e("chao", rightIconView + "---");
            }
            if (navBar.findViewById(R.id.label_title) != null) {
                this.titleView = (TextView) navBar.findViewById(R.id.label_title);
            }

            // INVISIBLE rather than GONE keeps the slots' space, so the title does not shift when
            // a slot appears later.
            if (rightText != null) {
                rightText.setVisibility(View.INVISIBLE);
            }

            if (leftText != null) {
                leftText.setVisibility(View.INVISIBLE);
            }
            if (leftLayout != null) {
                leftLayout.setVisibility(View.INVISIBLE);
            }
            if (rightLayout != null) {
                rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * cancelListener finishes the host activity.
     */
    public final void showCancel() {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(R.string.text_cancel);
            leftText.setOnClickListener(cancelListener);
        }
    }

    public final void showCloseButton() {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(R.string.text_close);
            leftText.setOnClickListener(cancelListener);
        }
    }

    public final void showBackButton() {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(R.string.text_back);
            // setCompoundDrawables draws with the drawable's own bounds, so bounds are set to its
            // minimum size first or the arrow would not show.
            Drawable followDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_white_arrow_left);
            followDrawable.setBounds(0, 0, followDrawable.getMinimumWidth(),
                    followDrawable.getMinimumHeight());
            leftText.setCompoundDrawables(followDrawable, null, null, null);
            leftText.setOnClickListener(cancelListener);
        }
    }

    /**
     * Shows the back arrow with empty text while keeping the finish behaviour.
     */
    public final void showBlankBack() {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText("");
            Drawable followDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_white_arrow_left);
            followDrawable.setBounds(0, 0, followDrawable.getMinimumWidth(),
                    followDrawable.getMinimumHeight());
            leftText.setCompoundDrawables(followDrawable, null, null, null);
            leftText.setOnClickListener(cancelListener);
        }
    }

    /**
     * Looks like showBackButton, but runs the caller's listener instead of finishing.
     */
    public final void setLeftClickListener(View.OnClickListener listener) {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            Drawable followDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_white_arrow_left);
            followDrawable.setBounds(0, 0, followDrawable.getMinimumWidth(),
                    followDrawable.getMinimumHeight());
            leftText.setCompoundDrawables(followDrawable, null, null, null);
            leftText.setText(R.string.text_back);
            leftText.setOnClickListener(listener);
        }
    }

    public final void showCancelListener(View.OnClickListener listener) {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(R.string.text_cancel);
            leftText.setOnClickListener(listener);
        }
    }

    public final void setRightButton(int res, View.OnClickListener listener) {
        String str = this.activity.getString(res);
        setRightButton(str, listener);
    }

    /**
     * Hides the icon view so only one right-hand control shows. showRightIcon does the reverse.
     */
    public final void setRightButton(String text, View.OnClickListener listener) {
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
            rightIconView.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
            rightText.setOnClickListener(listener);
        }
    }

    public final void showRightButton() {
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hide methods use INVISIBLE, for the same layout reason as binding.
     */
    public final void hideRightButton() {
        if (rightLayout != null) {
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void hideLeftButton() {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The icon is drawn as the background of a TextView, not as a compound drawable.
     */
    public final void showRightIcon(int resId, View.OnClickListener listener) {
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            rightIconView.setVisibility(View.VISIBLE);

            rightIconView.setBackgroundResource(resId);
            rightIconView.setOnClickListener(listener);
        }
    }

    public final void showLeftTextRes(int res, View.OnClickListener listener) {
        String str = this.activity.getString(res);
        showLeftText(str, listener);
    }

    /**
     * Returns leftText even when no left layout was found, in which case it is null.
     */
    public final TextView showLeftText(String text, View.OnClickListener listener) {
        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
            leftText.setOnClickListener(listener);
        }
        return leftText;
    }

    /**
     * finishListener and cancelListener both only finish the host.
     */
    public final View.OnClickListener finishListener = new View.OnClickListener() {

        public void onClick(View v) {
            hostActivity.finish();
        }
    };

    public final View.OnClickListener cancelListener = new View.OnClickListener() {

        public void onClick(View v) {
            hostActivity.finish();
        }
    };

    /**
     * Sets RESULT_OK on the host before finishing, so the caller of the host receives that result.
     */
    public final View.OnClickListener finishWithOkListener = new View.OnClickListener() {

        public void onClick(View v) {
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();
        }
    };

    /**
     * Assigned only in the constructor and never null afterwards.
     */
    private Activity hostActivity;

    public Activity getHostActivity() {
        return hostActivity;
    }

    /**
     * Uses the application instance as context, so it can be called without a NavigationBar. A
     * null view is ignored.
     */
    public static final void setIconDrawable(TextView tv, int resId) {
        if (tv != null) {
            Drawable followDrawable = ContextCompat.getDrawable(ZhaoqipeiApp.getInstance(), resId);
            followDrawable.setBounds(0, 0, followDrawable.getMinimumWidth(),
                    followDrawable.getMinimumHeight());
            tv.setCompoundDrawables(followDrawable, null, null, null);
        }
    }

}
