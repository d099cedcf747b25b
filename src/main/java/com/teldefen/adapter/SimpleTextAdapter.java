/*
 * Shows a list of strings, one text row each, from a list the adapter owns. setItems copies the
 * strings in. An optional shared click listener gets each row's position as the text view's tag.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleTextAdapter extends AbstractBaseAdapter {
    private List<String> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    public SimpleTextAdapter(Context context, ViewGroup containerView) {
        super(context, containerView);
    }

    /**
     * Copies the given strings but triggers no refresh, so the caller must notify the adapter
     * afterwards.
     */
    public void setItems(List<String> items){
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SimpleTextViewHolder holder;
        if(convertView == null){
            holder = new SimpleTextViewHolder();
            convertView = inflater.inflate(R.layout.simple_item,parent,false);
            holder.textView = (TextView) convertView.findViewById(R.id.txt_item);
            convertView.setTag(holder);
        }else {
            holder = (SimpleTextViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    private class SimpleTextViewHolder{
        TextView textView;
        @SuppressLint("SetTextI18n")
        void bind(int position){
            textView.setText(items.get(position));
            // The tag and the listener are set only when a listener exists at bind time; the
            // listener reads the tag as an Integer position.
            if(itemClickListener != null){
                textView.setTag(position);
                textView.setOnClickListener(itemClickListener);
            }
        }
    }

    @Override
    public int getCount() {
        // The null check only guards the count; the list is created with the field and refilled in
        // place, never replaced.
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}
