/*
 * A bottom-sheet dialog that turns a string array into a column of buttons, plus a separate cancel
 * button. Each item button carries its position in a view tag. onClick reads the tag back and
 * passes the position to the item listener. Every click dismisses the dialog.
 */
package com.teldefen.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teldefen.R;

public class SimpleItemsDialog2 extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private ViewGroup buttonLayout;
    private String[] items;
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnCancelListener cancelListener;

    public SimpleItemsDialog2(Context context) {
        super(context, R.style.Theme_Dialog_Default);

        setContentView(R.layout.simple_items_dialog);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);

        buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        // Removes any children the layout file placed there, so the only buttons are the ones
        // setItems adds.
        buttonLayout.removeAllViews();
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and passes the text to the CharSequence overload.
        setTitle(getContext().getString(titleId));
    }

    public final SimpleItemsDialog2 setItems(String[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        // Each call appends one button per item, with 0-based positions; for example, {"A", "B"}
        // tags B with 1.
        for (int i = 0; i < this.items.length; i++) {
            View node = getLayoutInflater().inflate(R.layout.item_simple_items_dialog_button,
                    buttonLayout, false);
            Button button = (Button) node.findViewById(R.id.button);
            button.setText(this.items[i]);
            button.setTag(R.id.tag_position, Integer.valueOf(i));
            button.setOnClickListener(this);
            buttonLayout.addView(node);
        }

        return this;
    }

    @Override
    public final void setOnCancelListener(DialogInterface.OnCancelListener mcancelListener) {
        cancelListener = mcancelListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        } else {
            // Only buttons tagged by setItems report a position; a click on any other view only
            // dismisses the dialog.
            if (v.getTag(R.id.tag_position) != null) {
                int position = ((Integer) v.getTag(R.id.tag_position)).intValue();
                if (itemListener != null) {
                    itemListener.onClick(this, position);
                }
            }
        }
        dismiss();
    }
}
