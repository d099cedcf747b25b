/*
 * Binds product records to list rows that show a thumbnail, name, price and total stock, on top of
 * a base adapter from a client library that holds the items. The item getters override the base
 * ones only to narrow their types to CommodityModel and its list. They call super so they do not
 * loop into each other, and each cast assumes every stored item is a CommodityModel. getView
 * inflates a row once, caches its four views in a holder kept as the view tag, and refills all
 * four on every bind.
 */
package com.teldefen.app.commodity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * 商品管理的适配器
 *
 */
public class CommodityListAdapter extends AbstractBaseAdapter {

    private Context context;
    
    public CommodityModel getCommodityAt(int position){
        return (CommodityModel) super.getItemAt(position);
    }

    @Override
    public AdapterBean getItemAt(int position) {
        return getCommodityAt(position);
    }

    /**
     * Unchecked cast of the base list: an item of another type only fails later, when it is read
     * as a CommodityModel.
     */
    public List<CommodityModel> getCommodities() {
        return (List<CommodityModel>) super.getItems();
    }
    
    @Override
    public Collection getItems() {
        return getCommodities();
    }
    
    @Override
    public Object getItem(int position) {
        return getCommodityAt(position);
    }

    public CommodityListAdapter(Context context,ViewGroup parent) {
        super(context, parent);
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_commodity_item, null);
            holder.logo = (SimpleDraweeView) convertView.findViewById(R.id.logo);
            holder.name = (TextView) convertView.findViewById(R.id.commodity_name_tv);
            holder.price = (TextView) convertView.findViewById(R.id.commodity_price_tv);
            holder.count = (TextView) convertView.findViewById(R.id.commodity_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything below runs for new and recycled rows alike, so no field keeps a value left
        // over from an earlier row.
        CommodityModel model = getCommodityAt(position);
        holder.name.setText(model.getProductName());
        // The price is text and is joined as is, so "12.50" becomes "¥12.50".
        holder.price.setText("¥"+model.getPrice());
        // The stock is passed as the single argument to the format pattern read from the string
        // resources.
        holder.count.setText(String.format(context.getResources().getString(R.string.text_commodity_all_count), model.getStock()));
        ImageHelper.loadImage(holder.logo, model.getPicture());
        
        return convertView;
    }
    
    private class ViewHolder{
        public SimpleDraweeView logo;//商品图标
        public TextView name;//商品名称
        public TextView price;//商品的价格
        public TextView count;//商品总库存数
    };
}
