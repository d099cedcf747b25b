/*
 * Drives a category list where each row shows an item's name, with two independent row markers.
 * The selected row gets a white background, and the highlighted row gets the app color text. Other
 * rows get the default background and black text. Both markers start at row 0, and their setters
 * do not refresh the list, so the caller must notify after changing them. Row data comes from the
 * list passed to the constructor, not from the base adapter's items.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.FirstClassItem;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.List;

/**
 * 分类的适配器
 */
public class FirstClassAdapter extends AbstractBaseAdapter {
	private View.OnClickListener itemClickListener;
    private int selectedPosition = 0;    //选中的位置
	private int highlightPosition = 0;   //着重强调的位置
	private List<FirstClassItem>items5;

	public FirstClassAdapter(Context context, ViewGroup listView) {
		super(context, listView);
	}


	public FirstClassAdapter(Context context, ViewGroup listView,
			List<FirstClassItem> items5) {
		this(context, listView);
		this.items5=items5;
	}
	 private class ItemViewHolder {
		   TextView lable;
		   @SuppressLint("SetTextI18n")
		public void bind(int position){
			   // Stores the row position as the label's tag so one shared click listener can tell
			   // which row was tapped; with no listener set, no handler is attached.
			   lable.setText(items5.get(position).name);
			   if (itemClickListener != null){
					lable.setTag(position);
					lable.setOnClickListener(itemClickListener);
				   }
		   }
	 }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder;
			if (convertView == null){
			    itemViewHolder = new ItemViewHolder();
			    convertView = inflater.inflate(R.layout.left_simple_item, parent, false);							
				itemViewHolder.lable = (TextView) convertView.findViewById(R.id.txt_item);
				convertView.setTag(itemViewHolder);
			} else {
				itemViewHolder = (ItemViewHolder) convertView.getTag();
			}
			// Both colors are set in every branch because rows are recycled; a reused row would
			// otherwise keep the colors of the position it last showed.
			if (position == selectedPosition) {
				convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
			} else {
				convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.stalls_app_bg_color));
			}
			if (position == highlightPosition){
				itemViewHolder.lable.setTextColor(ContextCompat.getColor(context, R.color.teldefen_app_color));
			} else {
				itemViewHolder.lable.setTextColor(ContextCompat.getColor(context, R.color.black));
			}
			itemViewHolder.bind(position);
			return convertView;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}
		public void setHighlightPosition(int highlightPosition) {
			this.highlightPosition = highlightPosition;
		}

		@Override
		public int getCount() {
			return items5 == null ? 0 : items5.size();
		}

}
