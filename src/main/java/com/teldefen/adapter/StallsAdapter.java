/*
 * Lists stores from data held by the AbstractBaseAdapter base class and narrows its untyped item
 * accessors to StallsAdapterBean. getView reuses rows through a ViewHolder. Its bind fills in the
 * store's logo, name, certification badge and address, plus an optional category row.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.StallsAdapterBean;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Collection;
import java.util.List;

/** 门店列表适配器
 *
 */
public class StallsAdapter extends AbstractBaseAdapter {
    public StallsAdapter(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    /**
     * Both base accessors route through getStall and getStallList, so every item in the base list
     * must be a StallsAdapterBean or the cast throws ClassCastException.
     */
    @Override
    public AdapterBean getItemAt(int position) {
        return getStall(position);
    }


    @Override
    public Collection getItems() {
        return getStallList();
    }

    @Override
    public Object getItem(int position) {
        return getStall(position);
    }

    public StallsAdapterBean getStall(int position) {
        return (StallsAdapterBean) super.getItemAt(position);
    }
    /**
     * The list cast is unchecked, so an element of the wrong type fails only where that element is
     * used as a StallsAdapterBean.
     */
    public List<StallsAdapterBean> getStallList() {
        return (List<StallsAdapterBean>) super.getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates against the parent without attaching, so the row takes layout params from
            // the parent while the list view still adds the row itself.
            convertView = this.inflater.inflate(R.layout.stalls_item, parent, false);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.text_state);
            holder.infoView = (TextView) convertView.findViewById(R.id.text_info);
            holder.mainStallView = (TextView) convertView.findViewById(R.id.text_stalls_main);
            holder.lineView = (ImageView) convertView.findViewById(R.id.include_line);
            holder.categoryView = (ViewGroup) convertView.findViewById(R.id.view_category);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so each view in bind must
        // be set on both paths of its condition.
        holder.bind(position);
        return convertView;
    }


    private class ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView stateView;
        TextView infoView;
        TextView mainStallView;
        ImageView lineView;
        ViewGroup categoryView;


        /**
         * Only bestCode 1 shows the certification badge. Otherwise the badge turns INVISIBLE and
         * keeps its space, so the name and address do not shift.
         */
        void bind(int position) {
            StallsAdapterBean bean = getStall(position);

            //头像
            ImageHelper.loadImage(avatarView, bean.logo);
            //门店名称
            nameView.setText(bean.storeName);
            //门店认证
            stateView.setVisibility(bean.bestCode == 1 ? View.VISIBLE : View.INVISIBLE);
            //地址
            infoView.setText(bean.getAddressInfo());

            //门店品牌
            if (StringUtils.isNotEmpty(bean.storeCategoryName)) {
                if (StringUtils.isNotEmpty(bean.mCheckStoreCategorys)) {
                    mainStallView.setText(bean.storeCategoryName);
                } else {
                    mainStallView.setText(bean.storeCategoryName);
                }
                // A non-empty category name shows both the divider and the category container. A
                // null or empty one hides both with GONE, so they take no space.
                lineView.setVisibility(View.VISIBLE);
                categoryView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
                categoryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
