/*
 * Supplies one zoomable PhotoView page per local image path, loaded and fitted by Glide. Each page
 * view is created on demand, used as the page's key object and removed again when the pager drops
 * that page.
 */
package com.galleno.imagechooser.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图浏览适配器: 每页一张本地图片
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final ArrayList<String> mDatas;

    private final Context mContext;

    public ImagePagerAdapter(ArrayList<String> datas, Context context) {
        this.mDatas = datas;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(mContext);
        // The page is added before loading so it fills the pager.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(mContext).load(new File(mDatas.get(position))).fitCenter().into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the pager discard pages that are off screen.
        container.removeView((View) object);
    }
}
