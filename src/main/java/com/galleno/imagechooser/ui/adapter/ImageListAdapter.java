/*
 * Feeds a grid of one folder's images, each cell a centre-cropped picture with a check box. The
 * check list belongs to the screen; the adapter only reads it, so the screen must call
 * notifyDataSetChanged after changing it. Taps on the check area go to the screen's listener,
 * which finds the image through the view's tag.
 */
package com.galleno.imagechooser.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galleno.imagechooser.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个文件夹的图片列表适配器: 每格一张图片和一个勾选框, 勾选的是图片在列表中的索引
 */
public class ImageListAdapter extends BaseAdapter {

    private final Context mContext;

    private final ArrayList<String> mDatas;

    /**
     * Shared with the screen and read on each bind; it holds positions in mDatas.
     */
    private final ArrayList<Integer> mChecks;

    private final View.OnClickListener mCheckClickListener;

    /**
     * @param checks 被勾选的索引, 由界面维护
     * @param checkClickListener 勾选区域点击, 视图的 tag 是图片索引
     */
    public ImageListAdapter(Context context, ArrayList<String> datas, ArrayList<Integer> checks, View.OnClickListener checkClickListener) {
        this.mContext = context;
        this.mDatas = datas;
        this.mChecks = checks;
        this.mCheckClickListener = checkClickListener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_image, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.list_item_iv);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.list_item_cb);
        View clickArea = convertView.findViewById(R.id.list_item_cb_click_area);
        // position is boxed and compared by value against the stored indices.
        boolean checked = mChecks.contains(position);
        checkBox.setChecked(checked);
        // Both the checked state and the drawable are set each bind, since a recycled cell may
        // carry the other state.
        checkBox.setButtonDrawable(checked ? R.drawable.ic_check_box_selected : R.drawable.ic_check_box_disselected);
        // The tag is reset on every bind because a recycled cell may have shown a different
        // position.
        clickArea.setTag(position);
        clickArea.setOnClickListener(mCheckClickListener);
        // Each bind starts a Glide load into the cell's image view, centre-cropped.
        Glide.with(mContext).load(new File(mDatas.get(position))).centerCrop().into(imageView);
        return convertView;
    }
}
