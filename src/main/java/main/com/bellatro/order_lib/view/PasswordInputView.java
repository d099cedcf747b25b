/*
 * A six-digit PIN entry built on EditText. The constructor limits input to six numeric password
 * characters and hides the cursor. onMeasure sizes the view as a row of six 44dp cells. onDraw
 * paints a grid with one dot per typed character and never draws the text itself. Each text change
 * triggers a redraw and, when the sixth digit arrives, a posted call to the listener.
 * onSelectionChanged keeps the caret pinned to the end, so digits can only be added or removed at
 * the tail.
 */
package main.com.bellatro.order_lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * 支付密码输入框: 六个格子, 每输入一位数字显示一个圆点, 输满六位时通知监听
 */
public class PasswordInputView extends EditText {

    /** 密码位数 */
    private static final int PASSWORD_LENGTH = 6;

    /**
     * Null until setPasswordListener is called; while it is null, completing the six digits
     * notifies nobody.
     */
    private PasswordInputListener passwordListener;
    /**
     * Stroke paint shared by the outer frame and the five cell separators.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        // Passing editTextStyle instead of 0 keeps the theme's normal EditText focus and keyboard
        // behaviour.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters from XML, so this length cap is the only filter. It cuts
        // pasted or typed text at six characters, which is what lets onTextChanged test for
        // exactly six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        // Without long click, a long press starts no text selection on the hidden digits.
        setLongClickable(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
        dotPaint.setColor(Color.BLACK);
    }

    /**
     * 密码输满时的回调
     */
    public interface PasswordInputListener {
        void onPasswordComplete();
    }

    public void setPasswordListener(PasswordInputListener listener) {
        this.passwordListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.0, 44dp gives 88px, so the preferred size is 528 by 88. resolveSize lets an
        // exact or at-most parent spec override either side.
        int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        // The measured size comes only from the cell size, never from the text content.
        setMeasuredDimension(resolveSize(cell * PASSWORD_LENGTH, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The digits are never drawn, only one dot for each digit typed.
        float cell = (float) getWidth() / PASSWORD_LENGTH;
        // Example: a width of 600 and a height of 88 give cells 100 wide. Separators sit at x =
        // 100 to 500, and the dot radius is min(100, 88) / 8 = 11, centred at x = 50, 150, and so
        // on.
        float height = getHeight();
        // Insetting by 1 keeps the stroke, which is 2 wide, inside the view bounds.
        canvas.drawRect(1, 1, getWidth() - 1, height - 1, borderPaint);
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
        }
        int typed = getText() == null ? 0 : getText().length();
        float radius = Math.min(cell, height) / 8;
        // The second bound only guards the loop, since the length filter already caps the text at
        // six.
        for (int i = 0; i < typed && i < PASSWORD_LENGTH; i++) {
            canvas.drawCircle(cell * i + cell / 2, height / 2, radius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Each change redraws, so the dot count always follows the current text length.
        invalidate();
        // Fires once each time the last digit is typed; clearing the text starts a new entry. The
        // call is posted, so a listener may clear the text without changing it mid-edit.
        if (passwordListener != null && text.length() == PASSWORD_LENGTH && lengthAfter > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the posted run executes, because a delete between posting
                    // and running would otherwise still report completion.
                    if (passwordListener != null && getText().length() == PASSWORD_LENGTH) {
                        passwordListener.onPasswordComplete();
                    }
                }
            });
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The cursor always stays after the last digit.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // setSelection calls back into this method with the end position, which then reaches
            // super. The early return keeps the rejected caret position from being passed on.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
