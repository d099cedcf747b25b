/*
 * Lists image folders in a grid, one cell per ImageGroup showing the folder name, its image count
 * and its first image as a centre-cropped cover loaded by Glide. Cells are recycled through
 * convertView, so each bind resets the name and count. A null list is treated as empty.
 */
package com.galleno.imagechooser.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galleno.imagechooser.R;
import com.galleno.imagechooser.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册列表适配器: 每个文件夹一格, 显示第一张图片、文件夹名和图片数量
 */
public class ImageGroupAdapter extends BaseAdapter {

    private final Context mContext;

    private final ArrayList<ImageGroup> mDataList;

    private final GridView mGridView;

    public ImageGroupAdapter(Context context, ArrayList<ImageGroup> list, GridView gridView) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount never fails.
        this.mDataList = list == null ? new ArrayList<ImageGroup>() : list;
        this.mGridView = gridView;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ImageGroup getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The grid is passed only to supply layout params; the row is not attached to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_image_group, mGridView, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.group_image);
        TextView nameView = (TextView) convertView.findViewById(R.id.group_name);
        TextView countView = (TextView) convertView.findViewById(R.id.group_count);
        ImageGroup group = mDataList.get(position);
        nameView.setText(group.getDirName());
        countView.setText(String.valueOf(group.getImages().size()));
        // A cover is requested only when the folder has at least one image.
        if (!group.getImages().isEmpty()) {
            Glide.with(mContext).load(new File(group.getImages().get(0))).centerCrop().into(imageView);
        }
        return convertView;
    }
}
