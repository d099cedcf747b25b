/*
 * Shows a list of car series entries, one series name per row. Callers fill it with setItems or
 * addItems and then refresh the list themselves, since neither method notifies the view.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.ChildListThreeBean_11;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索汽车品牌相对应车系的适配器
 */
public class CarModelAdapter extends BaseAdapter{

	/**
	 * Created at construction and never reassigned, so getCount's null check always sees a list.
	 * setItems and addItems copy entries into it rather than keeping the caller's list.
	 */
	private List<ChildListThreeBean_11>items=new ArrayList<ChildListThreeBean_11>();
	private Context context;
	public CarModelAdapter(Context context){
		this.context=context;
	}
	/**
	 * Clearing first means a later call drops the earlier results instead of appending to them.
	 */
	public void setItems(List<ChildListThreeBean_11>items){
		this.items.clear();
		this.items.addAll(items);
	}
	
	public void addItems(List<ChildListThreeBean_11>items){
		this.items.addAll(items);
	}
	@Override
	public int getCount() {
	
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ChildListThreeBean_11 getItemAt(int position){
		return items.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelViewHolder holder;
		if (convertView == null) {
			holder=new ModelViewHolder();
			// Inflated without a parent; the title view is cached in a holder stored as the tag,
			// so recycled rows skip the lookup.
			convertView=LayoutInflater.from(context).inflate(R.layout.model_search_serise_item, null);
			holder.titleView=(TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else {
			holder=(ModelViewHolder) convertView.getTag();
		}
		holder.titleView.setText(getItemAt(position).carModelName);
		return convertView;
	}
	 private class ModelViewHolder {
		  
		public TextView titleView;
     }

}
