/*
 * A clickable text span that, when tapped, shows a two-item dialog (copy, cancel); choosing copy
 * puts the span's text on the system clipboard and shows a short toast. The span is drawn in the
 * link_color resource without an underline, and the Context given to the constructor is kept for
 * building the dialog, reaching the clipboard and showing the toast.
 */
package com.bellatro.client.android.jmessage.chat.clickable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;

public class CopyTextSpan extends ClickableSpan {
    public String text;
    private Context context;
    public int linkColor;
    public CopyTextSpan(String text, Context c) {
        this.text = text;
        this.context = c;
        linkColor = c.getResources().getColor(R.color.link_color);
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        final String[] items = new String[]{"复制", "取消"};
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the copy item has an action; an empty text skips the clipboard write but
                // the dialog is still dismissed.
                if ("复制".equals(items[which])) {
                    // 将文本存储到剪切板
                    if (StringUtils.isNotEmpty(text)) {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(text);
                            Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Any failure while reaching the clipboard is only logged, and the
                            // dismiss below still runs.
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        b.show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
