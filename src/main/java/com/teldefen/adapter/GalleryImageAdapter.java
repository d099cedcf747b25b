/*
 * Shows gallery images loaded from URLs and presents more than one image as an endless loop. It
 * does this by reporting a huge count and folding every position back onto the real list with a
 * modulo. getImageUrls returns the non-empty URLs in item order.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.teldefen.R;
import com.teldefen.adapter.bean.ImageGalleryAdapterBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

/**
 * 图片的适配器
 */
public class GalleryImageAdapter extends AbstractBaseAdapter {
	
	public GalleryImageAdapter(Context context, Gallery gallery) {
		super(context, gallery);
	}

	/**多于一张图片时无限循环*/
	@Override
	public int getCount() {
		// With one item the real count is used, so a single image does not scroll; with two or
		// more the count is Integer.MAX_VALUE.
		return super.getCount() > 1 ? Integer.MAX_VALUE : super.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return getGalleryItem(position);
	}
	
	@Override
	public AbstractBaseAdapter.AdapterBean getItemAt(int location) {
		return getGalleryItem(location);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleDraweeView imageView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gallery_image, parent, false);
			imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);

		} else {
			imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
		}
		String imageUrl = getImageUrl(position);
		com.teldefen.image.ImageHelper.loadImage(imageView, imageUrl);
		return convertView;
	}
	/**抽取集合中数据*/
	public ImageGalleryAdapterBean getGalleryItem(int position){
		// Example: with 3 images, position 7 gives 7 % 3 = 1, the second image.
		int location = position % items.size();
		return (ImageGalleryAdapterBean) super.getItemAt(location);
	}
	
	public String getImageUrl(int position){
		return getGalleryItem(position).mImageUrl;
	}
	/**获取图片的地址*/
	public final ArrayList<String> getImageUrls(){
		ArrayList<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < this.items.size(); i++) {
			ImageGalleryAdapterBean orderImage = getGalleryItem(i);
			// Items with empty URLs are left out, so the returned list can be shorter than the
			// item count, and its indices need not match item positions.
			if(StringUtils.isNotEmpty(orderImage.mImageUrl)){
				imageUrls.add(orderImage.mImageUrl);
			}
		}
		return imageUrls;
	}
}
