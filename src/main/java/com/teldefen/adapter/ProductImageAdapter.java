/*
 * Drives a grid of four product-image slots for editing, or of just the existing images in
 * read-only mode. Slots below getImageCount show a picture from a url or a local bitmap, with
 * delete shown for users with a token and an upload state chosen by mProgress. Later slots show a
 * per-slot placeholder taken from resId0 to resId3. The delete button carries its position as a
 * tag, so one shared deleteClickListener can act on any slot.
 */
package com.teldefen.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldefen.R;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;

/**
 * 商品图片适配器
 * 
 */
public class ProductImageAdapter extends AbstractBaseAdapter {

	public ProductImageAdapter(AbstractBaseActivity context, ViewGroup emptyView) {
		super(context, emptyView);
		this.activity = context;
	}
	
	public ProductImageAdapter(AbstractBaseActivity context, ViewGroup emptyView,boolean isRead) {
		super(context, emptyView);
		this.activity = context;
		this.readOnly=isRead;
	}
	
	public ProductImageAdapter(AbstractBaseActivity context, ViewGroup emptyView,int resourceId0,int resourceId1,boolean isRead) {
		super(context, emptyView);
		this.activity = context;
		resId0=resourceId0;
		resId1=resourceId1;
		this.readOnly=isRead;
	}
	
	public ProductImageAdapter(AbstractBaseActivity context, ViewGroup emptyView,int resourceId0,int resourceId1,int resourceId2,int  resourceId3 ) {
		super(context, emptyView);
		this.activity = context;
		resId0=resourceId0;
		resId1=resourceId1;
		resId2=resourceId2;
		resId3=resourceId3;
	}

	private boolean readOnly;//是否当前Aadpter仅用来显示查看
	private AbstractBaseActivity activity;
	
	View.OnClickListener deleteClickListener;

	public void setDeleteClickListener(View.OnClickListener l) {
		deleteClickListener = l;
	}

	@Override
	public int getCount() {
		if (readOnly) {//当改适配器只是查看时，有几条数据 展示几条
			return items.size();
		} else {
			// In edit mode there are always four slots, filled or empty, whatever the number of
			// images.
			return 4;
		}
	}
	
	/**
	 * 获得已添加的图片数量
	 * @return 已添加的图片数量
	 */
	public int getImageCount() {
	    return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		if (convertView == null) {
			holder = new ImageViewHolder();
			convertView = inflater
					.inflate(R.layout.item_product_img, null);

			holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.product_image);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.product_image_del);
			// The delete listener is attached only when a row is first created, so
			// setDeleteClickListener has to be called before the grid builds its rows.
			holder.deleteButton.setOnClickListener(deleteClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		// Set on every bind, since a recycled row may have shown another slot.
		holder.deleteButton.setTag(position);//删除按钮看到的是position
		if (position < getImageCount()) {//数据已经存在
			GridImageAdapterBean bean = (GridImageAdapterBean) getItemAt(position);
			// Only a bean with a url, or with a bitmap that has not been recycled, is drawn;
			// otherwise the slot's view is left as it was.
			if (bean != null && (StringUtils.isNotEmpty(bean.mPicUrl)||(bean.mRoundSimpleBitmap != null&& !bean.mRoundSimpleBitmap.isRecycled()))){
					if (StringUtils.isNotEmpty(bean.mPicUrl)) {
						// Having a url counts as finished, so progress is set to 1.0 before the
						// image loads.
						bean.mProgress=1.0;//下载好了
						ImageHelper.loadImage(holder.imageView,bean.mPicUrl);
						if (activity.getUserInfo().hasToken()) {
							holder.deleteButton.setVisibility(View.VISIBLE);//true的时候展示
							holder.setStatusVisibility(View.GONE);
						}
					}else{
						//如果bitmap没有被回收，则显示图片
						if (!activity.getUserInfo().hasToken()) {//用户没有登录
							holder.setStatusVisibility(View.GONE);
							holder.imageView.setImageBitmap(bean.mRoundSimpleBitmap);
						}else {
							holder.deleteButton.setVisibility(View.VISIBLE);//true的时候展示
							// Progress of -1.0, or of at least 1.0, shows the bitmap itself. Any
							// value in between shows a placeholder resource while the status is
							// visible.
							if (bean.mProgress == -1.0) {
								holder.setStatusVisibility(View.GONE);
								holder.imageView.setImageBitmap(bean.mRoundSimpleBitmap);
							}else if(bean.mProgress >= 1.0){//下载好了
								holder.setStatusVisibility(View.GONE);
								holder.imageView.setImageBitmap(bean.mRoundSimpleBitmap);
							}else {
								holder.setStatusVisibility(View.VISIBLE);
								holder.imageView.setImageURI(Uri.parse("res://com.teldefen/2130837840"));
							}
							if (bean.mProgress >= 1.0) {//下载好了
								holder.deleteButton.setVisibility(View.VISIBLE);//true的时候展示
								holder.imageView.setBackgroundResource(R.drawable.shape_dotted_line_background);
							}
						}
					}
			}
		} else {//尚未添加图片的位置
			holder.setStatusVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			// Each of the first four empty slots uses its own resource id when one was given; ids
			// left at 0 fall through to the default image.
			if (resId0>0&&position==0) {
				holder.imageView.setImageURI(Uri.parse("res://com.teldefen/" +resId0));
			}else if(resId1>0&&position==1){
				holder.imageView.setImageURI(Uri.parse("res://com.teldefen/" +resId1));
			}else if(resId2>0&&position==2){
				holder.imageView.setImageURI(Uri.parse("res://com.teldefen/" +resId2));
			}else if (resId3>0&&position==3) {
				holder.imageView.setImageURI(Uri.parse("res://com.teldefen/" +resId3));
			}else{
				holder.imageView.setImageURI(Uri.parse("res://com.teldefen/2130838591"));
				holder.imageView.setImageURI(Uri.parse("res://com.teldefen/2130837740"));
			}
		}
		// Read-only mode hides delete after all the branches above, and never attaches the image
		// click listener.
		if (readOnly) {//当前Adapter显示不可以删除
			holder.deleteButton.setVisibility(View.GONE);
		} 
		if (!readOnly) {//是查看不赋予点击事件
			holder.imageView.setOnClickListener(itemClickListener);
		}
		return convertView;
	}
	
	/**
	 * Zero, the default, means the slot has no placeholder of its own.
	 */
	private int resId0;
	private int resId1;
	private int resId2;
	private int resId3;
	
	
	private class ImageViewHolder {
		SimpleDraweeView imageView;
		ImageView deleteButton;

		public void setStatusVisibility(int visibility) {
		}
	}

	public View.OnClickListener emptySlotClickListener;
	public View.OnClickListener itemClickListener;


}
