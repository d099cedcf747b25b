/*
 * Shows categories as toggleable tag buttons in a RecyclerView and keeps the chosen ones in a map
 * keyed by list position. Binding reads that map to pick the checked or normal button background
 * and to show or hide the tag image. A click adds or removes the position, then redraws every row,
 * so the map is the only record of selection. Callers read the choices through getSelectedItems.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.teldefen.R;
import com.teldefen.adapter.bean.CategoryListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品类列表界面适配器
 * 
 */
public class CategorySelectAdapter extends RecyclerView.Adapter{
	private List<CategoryListBean> categories;//当前列表集合
	/**
	 * Keys are adapter positions, not category ids, so replacing or reordering the list leaves old
	 * keys pointing at whatever now sits at those positions.
	 */
	private Map<Integer,CategoryListBean> selectedItems=new HashMap<>();
	private Context context;
	
	public CategorySelectAdapter(List<CategoryListBean> categories,Context context){
		this.categories=categories;
		this.context=context;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// The cast holds because createHolder is the only place holders are made.
		bindCategory((CategoryViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return categories==null?0:categories.size();
	}

	public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_pop, parent, false);
		CategoryViewHolder holder=new CategoryViewHolder(view);
		return holder;
	}

	/**
	 * 适配数据给视图
	 * @param holder 品类条目视图
	 * @param position 该品类条目的位置
	 */
	public void bindCategory(CategoryViewHolder holder, @SuppressLint("RecyclerView") final int position){
		// Both branches set the image visibility and the background, so a recycled holder never
		// keeps the look of the row it showed before.
		if (selectedItems.get(position)!=null) {
			holder.tagImage.setVisibility(View.VISIBLE);
			holder.tagButton.setBackgroundResource(R.drawable.quoted_btn_tag_check);
		}else {
			holder.tagImage.setVisibility(View.GONE);
			holder.tagButton.setBackgroundResource(R.drawable.quoted_btn_tag_normal);
		}
		holder.tagButton.setText(categories.get(position).categoryName);
		holder.tagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItems.get(position)!=null) {
					selectedItems.remove(position);
				}else {
					selectedItems.put(position,categories.get(position));
				}
				// A full refresh rebinds every row, though only the clicked one changed.
				CategorySelectAdapter.this.notifyDataSetChanged();//刷新
			}
		});
	}
	
	/**
	 * 获取选中的品类信息
	 * @return 以位置为键的选中品类
	 */
	public Map<Integer,CategoryListBean> getSelectedItems(){
		// Returns the adapter's own map, so callers see later toggles, and any change they make
		// alters the selection.
		return selectedItems;
	}
	
	static class CategoryViewHolder extends RecyclerView.ViewHolder{
		@ViewInject(R.id.btn_tag)
		Button tagButton;
		@ViewInject(R.id.img_item_tag)
		ImageView tagImage;
		
		public CategoryViewHolder(View root) {
			super(root);
			ViewUtils.inject(this, root);
		}
	}
}
