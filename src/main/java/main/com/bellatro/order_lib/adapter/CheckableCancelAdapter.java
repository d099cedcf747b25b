/*
 * Backs a single-choice list of cancel reasons, keeping its own string list instead of base
 * adapter items, with getCount sized to that list. Tapping a row stores its position in
 * selectedIndex and refreshes, and bind checks only the box whose position matches, so one reason
 * is checked at a time.
 */
package main.com.bellatro.order_lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消原因，单选列表
 */

public class CheckableCancelAdapter extends AbstractBaseAdapter {
    /**
     * Starts at 0, so the first reason shows as checked before any tap; addItems does not reset
     * it, and callers read the choice from here.
     */
    public int selectedIndex;

    @Override
    public int getCount() {
        return cancelReasons.size();
    }

    private List<String> cancelReasons = new ArrayList<>();

    public CheckableCancelAdapter(Context context, ViewGroup view) {
        super(context, view);
    }

    /**
     * Posting to the base handler runs the append and the refresh together on that handler's
     * thread; items are appended, duplicates included, and a null list makes addAll throw when the
     * task runs.
     */
    public void addItems(final List<String> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelReasons.addAll(items);
                notifyDataSetChanged();
            }
        });
    }

    public List<String> getCancelReasons() {
        return cancelReasons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckItemViewHolder vh;
        if (convertView == null) {
            vh = new CheckItemViewHolder();
            convertView = inflater.inflate(R.layout.item_cancel, parent, false);
            // Views are looked up by id here rather than injected, and the holder is kept as the
            // tag for recycled rows.
            vh.rootLayout = (LinearLayout) convertView.findViewById(R.id.order_item_cancel_root_layout);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.order_check);
            vh.textView = (TextView) convertView.findViewById(R.id.order_txt_cancel);
            convertView.setTag(vh);
        } else {
            vh = (CheckItemViewHolder) convertView.getTag();
        }
        vh.bind(position);
        return convertView;
    }

    private class CheckItemViewHolder{
        LinearLayout rootLayout;
        CheckBox checkBox;
        TextView textView;

        @SuppressLint("")
        void bind(final int index) {
            textView.setText(cancelReasons.get(index));
            // The listener is set on every bind so a recycled row reports its current position.
            rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectedIndex = index;
                    notifyDataSetChanged();
                }
            });

            // Both branches set the box because a recycled row keeps its old checked state.
            if (selectedIndex == index) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
