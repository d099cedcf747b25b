/*
 * Edits a list of tags in a text field, drawing each space-separated word as a chip image and
 * holding the list to at most ten words. onAddToCart fills the field from tags and then attaches
 * keywordWatcher. The watcher calls renderTagSpans when a space is typed and trims a lone or
 * doubled trailing space. renderTagSpans rewrites the whole field with one ImageSpan per word and
 * stores the text in tags. Saving turns commas and spaces into 、 separators, rejects more than ten
 * pieces, posts a DetailBean and closes the screen.
 */
package com.teldefen.app.me;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.event.DetailBean;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

public class EditTagActivity extends AbstractBaseActivity {

    private EditText keywordsEdit;
    /**
     * Current tag text: space-separated while editing, 、-separated after a save.
     */
    private String tags;
    /**
     * Read from the intent extra with default 0; only the title switch depends on it, since the
     * save switch has only a default branch, and values other than 0, 1 and 2 leave the title
     * unset.
     */
    private int categoryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.my_edit_tag);
        super.onCreate(savedInstanceState);
        categoryType = getIntent().getIntExtra("extra_category_type", 0);
        switch (categoryType){
            case 0:
                getDialogHelper().titleView.setText(R.string.text_category_fitting);
                break;
            case 1:
                getDialogHelper().titleView.setText(R.string.text_category_brand);
                break;
            case 2:
                getDialogHelper().titleView.setText(R.string.text_category_carmodel);
                break;
        }
        if (StringUtils.isNotEmpty(tags)) {
            tags = tags.replaceAll("、", " ").replace("  ", " ");
        }
        getDialogHelper().showBackButton();
        getDialogHelper().setRightButton(R.string.text_save, saveClickListener);
        // The edit field is looked up inside onAddToCart, so it must run before
        // bindEditorListeners attaches listeners to that field.
        onAddToCart();
        bindEditorListeners();
    }
    //保存
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 隐藏软键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    EditTagActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Separators are unified before counting. Example: "a，b c" becomes "a、b、c", which
            // splits into three pieces.
            String tempStr = keywordsEdit.getText().toString().trim();
            if (StringUtils.isEmpty(tempStr)) {
                tags = "";
            } else {
                tags = tempStr.replaceAll("，", "、").replaceAll(" ", "、").replace("  ", "、");
                // A trailing separator is dropped from the stored text.
                if (StringUtils.isNotEmpty(tags)
                        && "、".equals(tags.substring(tags.length() - 1, tags.length()))) {
                    tags = tags.substring(0, tags.length() - 1);
                }
                String[] split = tempStr.replaceAll("，", "、").replaceAll(" ", "、")
                        .replace("  ", "、").split("、");
                // More than ten pieces aborts the save with a toast and leaves the screen open.
                if (split.length > 10) {
                    Toast.makeText(getApplicationContext(), R.string.text_tag_exceed_ten_info, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Every category type ends the same way: a DetailBean is posted, which
            // CompleteProfileActivity handles by refreshing its category text, and the screen
            // closes.
            switch (categoryType) {
                default:
                    EventBus.getDefault().post(new DetailBean());
                    EditTagActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Looks up the edit field and, if tags has text, rewrites it as words each followed by one
     * space and draws them as chips. Space separation is tried first, and 、 is used only when that
     * yields a single piece. The watcher is attached last, so these setText calls do not reach it.
     */
    public void onAddToCart() {
        keywordsEdit = (EditText) findViewById(R.id.editText_ketwords);
        if (StringUtils.isNotEmpty(tags)) {
            String[] arrKeywords = tags.split(" ");
            if (arrKeywords.length == 1) {
                arrKeywords = tags.split("、");
            }
            tags = "";
            for (int i = 0; i < arrKeywords.length; i++) {
                tags = tags + arrKeywords[i] + " ";
            }
            keywordsEdit.setText(tags);
            renderTagSpans();
        }
        keywordsEdit.addTextChangedListener(keywordWatcher);
    }
    /**
     * Collapses doubled spaces and drops a leading space, then covers each word with an ImageSpan
     * of a rendered TextView; with more than ten words it shows a toast and leaves both the field
     * and tags unchanged.
     */
    private void renderTagSpans() {
        String keywords = keywordsEdit.getText().toString().replaceAll("  ", " ");
        if (StringUtils.isNotEmpty(keywords) && keywords.indexOf(" ") == 0) {
            keywords = keywords.substring(1, keywords.length());
        }
        SpannableStringBuilder style = new SpannableStringBuilder(keywords);
        int tempInt = 0;
        String[] arrKeywords = keywords.split(" ");
        int length = 0;
        if (arrKeywords.length > 10) {
            Toast.makeText(getApplicationContext(), R.string.text_tag_exceed_ten_info, Toast.LENGTH_SHORT).show();
            return;
        } else {
            tags = keywords;
            length = arrKeywords.length < 10 ? arrKeywords.length : 10;
        }
        for (int i = 0; i < length; i++) {
            String keyword = arrKeywords[i];
            if (keyword.length() == 0) {
                continue;
            }
            // 用TextView来代替显示

            TextView keywordSpan = (TextView) LayoutInflater
                    .from(keywordsEdit.getContext()).inflate(
                            R.layout.keywords_category_textview, null);
            // Each word is shown in an inflated keywords_category_textview, measured with no size
            // limit and laid out at that size so it can be drawn off screen.
            keywordSpan.setText(keyword);
            // measure
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            keywordSpan.measure(measureSpec, measureSpec);
            keywordSpan.layout(0, 0, keywordSpan.getMeasuredWidth(),
                    keywordSpan.getMeasuredHeight());

            // bitmap
            Bitmap b = Bitmap.createBitmap(keywordSpan.getWidth(),
                    keywordSpan.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(b);
            mCanvas.translate(-keywordSpan.getScrollX(),
                    -keywordSpan.getScrollY());
            keywordSpan.draw(mCanvas);
            keywordSpan.setDrawingCacheEnabled(true);
            Bitmap cacheBmp = keywordSpan.getDrawingCache();
            // The drawing cache is copied into a mutable bitmap so the cache can be destroyed
            // straight afterwards.
            Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
            keywordSpan.destroyDrawingCache();

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                    viewBmp);
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(),
                    bitmapDrawable.getIntrinsicHeight());

            // span
            ImageSpan span = new ImageSpan(bitmapDrawable);
            // The span covers exactly the word's characters; tempInt then moves past the word and
            // its one separating space. Example: "ab cd" gives spans over 0 to 2 and 3 to 5.
            style.setSpan(span, tempInt, tempInt + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempInt = tempInt + keyword.length() + 1;
        }
        // Replacing the text moves the cursor, so it is put back at the end.
        keywordsEdit.setText(style);
        keywordsEdit.setSelection(keywordsEdit.getText().length());
    }

    TextWatcher keywordWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank text is skipped. Otherwise a space typed anywhere but at position 0 re-renders
            // the chips, because the remaining length test holds whenever the character at start
            // exists.
            String keyWords = keywordsEdit.getText().toString().trim();
            if ("".equals(keyWords)) {
                return;
            }
            if (count >= 1) {
                if (s.charAt(start) == ' ') {
                    // 两个空格
                    if (s.charAt(start) == ' ' && start != 0
                            && (s.length() > start - 1 || s.charAt(start - 1) == ' ')) {
                        renderTagSpans();
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // A field holding only a space is cleared, and a second trailing space is removed with the
        // cursor placed at the new end. Example: "ab  " of length 4 loses index 3 and becomes "ab
        // " with the cursor at 3.
        public void afterTextChanged(Editable s) {
            String keyWords = keywordsEdit.getText().toString();
            if (keyWords.length() == 1) {
                if (s.charAt(0) == ' ') {
                    keywordsEdit.setText("");
                }
            } else if (keyWords.length() >= 2) {
                if (s.charAt(keyWords.length() - 1) == ' ') {
                    if (s.charAt(keyWords.length() - 2) == ' ') {
                        s.delete(keyWords.length() - 1, keyWords.length());
                        keywordsEdit.setText(s);
                        keywordsEdit.setSelection(keyWords.length() - 1);
                    }
                }
            }
        }

    };

    private void bindEditorListeners() {
        // The Enter key is consumed so it adds no line break; IME actions arrive with a null event
        // and fall through to default handling.
        keywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions deliver no key event
                if (event == null) {
                    return false;
                }
                int code = event.getKeyCode();
                if (code == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        keywordsEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // After each release of the delete key, tags is refreshed from the field with
                    // doubled spaces removed; returning false lets the deletion itself go ahead.
                    tags = keywordsEdit.getText().toString().replaceAll("  ", "");
                }
                return false;
            }
        });
    }

    @Override
    protected int getDefaultTransitionMode() {
        return 2;
    }
}
