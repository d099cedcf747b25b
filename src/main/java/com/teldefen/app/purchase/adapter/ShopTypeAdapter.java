/*
 * Binds a list of BaseType items, either brand or category entries, to rows of shop_type_item and
 * marks the row whose code equals selectedCode. Each row's container carries its item in a tag
 * under R.id.text and shares one click listener, so the listener reads the tapped item from the
 * clicked view. Rows are recycled through a ViewHolder kept in the row's own tag.
 */
package com.teldefen.app.purchase.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.purchase.model.BaseType;
import com.teldefen.app.purchase.model.CarLogos;
import com.teldefen.app.purchase.model.Category;

import java.util.List;

public class ShopTypeAdapter extends BaseAdapter {

    private Context context;
    private List<? extends BaseType> items;
    /**
     * Compared against CarLogos logo codes and Category category codes. When it is null or empty,
     * no row's background or icon is ever set, so every row keeps the layout's default look.
     */
    private String selectedCode;
    private View.OnClickListener clickListener;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ShopTypeAdapter(Context context,
                           List<? extends BaseType> items,
                           String selectedCode,
                           View.OnClickListener clickListener) {

        this.context = context;
        this.items = items;
        this.selectedCode = selectedCode;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public BaseType getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.shop_type_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.icon_shop_type_iv);
            holder.containerView = (FrameLayout) convertView.findViewById(R.id.shop_type_fl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object object = getItemAt(position);
        // Example: with selectedCode "B7", a CarLogos whose logo code is "B7" gets the pressed
        // background and a visible icon, and every other brand gets the normal background and a
        // hidden icon. Both branches set both properties, so a recycled row does not keep a
        // highlight from its earlier item.
        if (object instanceof CarLogos) { //品牌
            CarLogos item = (CarLogos) object;
            if (!TextUtils.isEmpty(selectedCode)) {

                if (selectedCode.equals(item.getLogoCode())) {
                    holder.containerView.setBackgroundResource(R.drawable.shop_type_pressed_bg);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.containerView.setBackgroundResource(R.drawable.shop_type_nor_bg);
                    holder.iconView.setVisibility(View.GONE);
                }

            }
            holder.nameView.setText(item.getLogoName());
        } else if (object instanceof Category) { //配件
            Category item = (Category) object;
            if (!TextUtils.isEmpty(selectedCode)) {

                if (selectedCode.equals(item.getCategoryCode())) {
                    holder.containerView.setBackgroundResource(R.drawable.shop_type_pressed_bg);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.containerView.setBackgroundResource(R.drawable.shop_type_nor_bg);
                    holder.iconView.setVisibility(View.GONE);
                }

            }
            holder.nameView.setText(item.getCategoryName());
        }

        // Set for every item type, so the click listener can fetch the bound object with
        // getTag(R.id.text). Items of neither type still get the tag and the listener, but no
        // name.
        holder.containerView.setTag(R.id.text, object);
        holder.containerView.setOnClickListener(clickListener);

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        FrameLayout containerView;
        ImageView iconView;
    }
}
