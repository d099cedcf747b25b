/*
 * Shows tags as buttons in a grid. Tapping one greys every button tapped before, paints the tapped
 * one orange with white text, records its key in selectedKey and tells the listener whether that
 * key is 0. setTags replaces the tags and refreshes the view.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.teldefen.R;
import com.teldefen.adapter.bean.Star_Tag_Bean;

import java.util.ArrayList;
import java.util.List;

public class StarTagAdapter extends BaseAdapter{
	
	private List<Star_Tag_Bean>tags;
	/**
	 * Every tapped button is appended, repeats included, and the list is never cleared; it is used
	 * only to grey out earlier selections.
	 */
	private List<Button>selectedButtons;
	public int selectedKey;
	
	private Context context;
	public StarTagAdapter(){
		tags=new ArrayList<Star_Tag_Bean>();
		selectedButtons=new ArrayList<Button>();
	}
	
	
	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setTags(List<Star_Tag_Bean>tags){
		this.tags.clear();
		this.tags.addAll(tags);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TagViewHolder holder;
		// Taken from the parent on each bind so the click handler can resolve colors.
		context=parent.getContext();
		if (convertView == null) {
			holder = new TagViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_tag, parent, false);
			holder.button=(Button) convertView.findViewById(R.id.item_btn_tag);
			convertView.setTag(holder);
		} else {
			holder = (TagViewHolder) convertView.getTag();
		}
		holder.bindTag(position);
		return convertView;
	}
	/**标签绑定的类*/
	private class TagViewHolder {
		Button button;
       @SuppressLint("SetTextI18n")
	void bindTag(final int position){
    	   button.setText(tags.get(position).getValue());
    	   button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped button is greyed along with the rest, then turned orange again by the
				// lines after the loop, so among tapped buttons only the latest stays highlighted.
				selectedButtons.add((Button) v);
				for (Button button : selectedButtons) {
					button.setBackgroundResource(R.drawable.shape_orange_solid_button_background_gray);
					button.setTextColor(ContextCompat.getColor(context, R.color.black));
				}
				TagViewHolder.this.button.setBackgroundResource(R.drawable.shape_orange_solid_button_background_orange);
				TagViewHolder.this.button.setTextColor(ContextCompat.getColor(context, R.color.white));
				selectedKey=tags.get(position).getKey();
				// Key 0 reports true and any other key reports false; a listener must be set
				// before any tag is tapped.
				if (tags.get(position).getKey()==0) {
					listener.onTagSelected(true);
				}else {
					listener.onTagSelected(false);
				}
			}
		});
       }
	}
       
       public interface OnTagSelectListener{
    	   void onTagSelected(boolean key);
       }
       public  OnTagSelectListener listener;
       
       public void setOnTagSelectListener(OnTagSelectListener listener){
    	   this.listener=listener;
       }

}
