/*
 * Adapter item wrapping a single image URL string, which the constructor stores as given with no
 * checks.
 */
package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * 图片列表 adapter bean
 * 
 */
public class ImageGalleryAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 3777049031180736168L;

	public String mImageUrl;

	public ImageGalleryAdapterBean(String imageUrl){
		mImageUrl = imageUrl;
	}

}
