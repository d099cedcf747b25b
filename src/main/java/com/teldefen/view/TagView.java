/*
 * Lays out tag chips left to right and starts a new row when the next chip would pass the right
 * padding, with 8dp between chips and between rows. Chips come either from a comma-separated
 * string or from a map. String chips send their clicks to one of three listeners held in static
 * fields, so every TagView shares them. Map chips store their key on the chip for a click or
 * delete listener that the caller supplies. Each setter first removes all children, so a call
 * replaces the earlier tags, and onMeasure and onLayout walk the children with the same wrapping
 * rule so the measured rows match where chips are placed.
 */
package com.teldefen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;

import java.util.Map;

/**
 * 标签控件: 把标签逐个排成行, 一行放不下时换行
 */
public class TagView extends ViewGroup {

    /**
     * Selects which of the three static listeners a chip from setTextTags reports to; each chip's
     * click handler captures its value.
     */
    private static final int KIND_CATEGORY = 1;
    private static final int KIND_BRAND = 2;
    private static final int KIND_MODEL = 3;

    /** 各样式的标签颜色, 按 style 取 */
    private static final int[] STYLE_COLORS = {
            Color.rgb(0xFF, 0x66, 0x00), Color.rgb(0x33, 0x99, 0xFF), Color.rgb(0x66, 0x99, 0x33)
    };

    /**
     * Static, so a listener set here applies to the string tags of every TagView instance,
     * whenever they were created; the last call to a setter wins.
     */
    private static OnTagClickListener categoryTagListener;
    private static OnTagClickListener brandTagListener;
    private static OnTagClickListener modelTagListener;
    /**
     * Handed back unchanged as the type argument of onTagClick; nothing else in this class reads
     * it.
     */
    private static int categoryTagType;
    private static int brandTagType;
    private static int modelTagType;

    /**
     * Gap in pixels used both between chips in a row and between rows: 8dp, which is 16px at
     * density 2.
     */
    private final int spacing;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(8);
    }

    /**
     * 标签点击监听
     */
    public interface OnTagClickListener {
        void onTagClick(String tag, int position, int type);
    }

    public static void setCategoryTagListener(OnTagClickListener listener, int type) {
        categoryTagListener = listener;
        categoryTagType = type;
    }

    public static void setBrandTagListener(OnTagClickListener listener, int type) {
        brandTagListener = listener;
        brandTagType = type;
    }

    public static void setModelTagListener(OnTagClickListener listener, int type) {
        modelTagListener = listener;
        modelTagType = type;
    }

    /**
     * 以逗号分隔的分类标签, 点击时交给分类标签监听
     */
    public void setCategoryTags(String tags) {
        setTextTags(tags, KIND_CATEGORY);
    }

    public void setBrandTags(String tags) {
        setTextTags(tags, KIND_BRAND);
    }

    public void setModelTags(String tags) {
        setTextTags(tags, KIND_MODEL);
    }

    /**
     * Shared body of the three string setters. split drops trailing empty pieces and the loop
     * skips inner ones, so position counts only the chips shown: "a,,b" gives a at 0 and b at 1.
     * Spaces are not trimmed, so "a, b" shows " b" as the second chip.
     */
    private void setTextTags(String tags, final int kind) {
        removeAllViews();
        if (TextUtils.isEmpty(tags)) {
            return;
        }
        String[] items = tags.split(",");
        int position = 0;
        for (final String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            final int tagPosition = position++;
            // String tags always use style 0, so they take the first colour.
            TextView tagView = createTagView(item, 0);
            // The listener is read when the tag is clicked, so it may be set after the tags.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the listener that matches this chip's kind is called, and a click is
                    // ignored while that listener is null.
                    if (kind == KIND_CATEGORY && categoryTagListener != null) {
                        categoryTagListener.onTagClick(item, tagPosition, categoryTagType);
                    } else if (kind == KIND_BRAND && brandTagListener != null) {
                        brandTagListener.onTagClick(item, tagPosition, brandTagType);
                    } else if (kind == KIND_MODEL && modelTagListener != null) {
                        modelTagListener.onTagClick(item, tagPosition, modelTagType);
                    }
                }
            });
            addView(tagView);
        }
    }

    /**
     * 以 key -> 名称 显示标签; 以 "!" 结尾的 key 不显示. 有删除监听时点击标签即删除
     */
    public void setTags(Map<String, ?> tags, OnClickListener deleteListener, int style) {
        setTags(tags, null, deleteListener, style);
    }

    /**
     * 每个标签的 key 放在 R.id.tag_data 下, 监听从中取出
     */
    public void setTags(Map<String, ?> tags, OnClickListener clickListener, OnClickListener deleteListener, int style) {
        removeAllViews();
        // A null map leaves the view empty, because the children were already removed.
        if (tags == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : tags.entrySet()) {
            String key = entry.getKey();
            // Null keys and keys ending in "!" get no chip; the map's iteration order decides the
            // chip order.
            if (key == null || key.endsWith("!")) {
                continue;
            }
            Object value = entry.getValue();
            // A null value, or one whose toString is empty, falls back to showing the key itself.
            String name = value == null || TextUtils.isEmpty(value.toString()) ? key : value.toString();
            // With a delete listener the text gets a trailing "  ×" and that listener takes
            // precedence: the click listener is then not attached at all.
            TextView tagView = createTagView(deleteListener != null ? name + "  ×" : name, style);
            tagView.setTag(R.id.tag_data, key);
            if (deleteListener != null) {
                tagView.setOnClickListener(deleteListener);
            } else if (clickListener != null) {
                tagView.setOnClickListener(clickListener);
            }
            addView(tagView);
        }
    }

    private TextView createTagView(String text, int style) {
        // Math.abs keeps negative styles in range before the modulo: style 4 picks index 1 and
        // style -2 picks index 2.
        int color = STYLE_COLORS[Math.abs(style) % STYLE_COLORS.length];
        TextView tagView = new TextView(getContext());
        tagView.setText(text);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagView.setTextColor(color);
        tagView.setGravity(Gravity.CENTER);
        tagView.setSingleLine(true);
        tagView.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(dp(1), color);
        background.setCornerRadius(dp(4));
        tagView.setBackgroundDrawable(background);
        // Resolves to the nested TagView.LayoutParams, so the margin cast in onMeasure and
        // onLayout holds for chips built here.
        tagView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tagView;
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result: 8dp at density 1.5
     * is 12px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no right edge, so all chips stay in one row and the
        // width becomes that row's extent.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRight = widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Used width is passed as 0, so each chip is measured against the whole width spec and
            // may be as wide as the view.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > getPaddingLeft() test means a row never begins with a break, so a chip wider
            // than the row sits alone on its own row. Example with width 300, no padding, spacing
            // 16 and chips 120 wide: the first ends at 120, the second starts at 136 and ends at
            // 256, and the third would end at 392 > 300, so it starts a new row.
            if (!unbounded && x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += childWidth;
            // Taken before the spacing is added, so the gap after the last chip is not counted;
            // this value is used only in the unbounded case.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Height covers every finished row with its trailing spacing, plus the last row's tallest
        // chip.
        int height = y + rowHeight + getPaddingBottom();
        int width = unbounded ? usedWidth + getPaddingRight() : widthSize;
        // resolveSize lets an EXACTLY or AT_MOST spec from the parent override or cap the computed
        // size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width from the parent. The wrap test below must stay the same as in
        // onMeasure, or the placed rows would disagree with the measured height.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // Margins offset the chip inside the slot that the wrapping pass reserved for it.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes addView convert them through
        // generateLayoutParams(ViewGroup.LayoutParams), so every child's params can be cast to
        // TagView.LayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads margin attributes from XML for children declared inside a TagView in a layout.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * 标签的布局参数, 带外边距
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
