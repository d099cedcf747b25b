/*
 * Lists a merchant's products, one row each, showing the picture, name, status label, price and
 * stock. The public products list is the data. addProducts, replaceProducts and removeProductAt
 * each post their change and a refresh as one task to the inherited handler. getView reuses rows
 * through a holder cached in the view's tag. The holder's bind sets the status label and the price
 * color from the product's status.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ProductListBeans;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends AbstractBaseAdapter {
    /**
     * Public and returned as is by getProducts; a write made directly to it skips the handler and
     * the refresh.
     */
    public List<ProductListBeans> products = new ArrayList<>();

    public ProductListAdapter(Context context, ViewGroup containerView) {
        super(context, containerView);
    }

    @Override
    public int getCount() {
        return products.size();
    }


    /**
     * The parameter has the same name as the field, so the field is reached through
     * ProductListAdapter.this.
     */
    public void addProducts(final List<ProductListBeans> products) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProductListAdapter.this.products.addAll(products);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clearing and refilling happen in one task with a single refresh, so the view is told only
     * about the final contents.
     */
    public void replaceProducts(final List<ProductListBeans> other) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProductListAdapter.this.products.clear();
                ProductListAdapter.this.products.addAll(other);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The index is used when the task runs, so it must still be valid then; otherwise List.remove
     * throws IndexOutOfBoundsException.
     */
    public void removeProductAt(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                products.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    public List<ProductListBeans> getProducts() {
        return products;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductListViewHolder holder;
        if(convertView == null){
            holder = new ProductListViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop,null);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.txt_status);
            holder.priceView = (TextView) convertView.findViewById(R.id.txt_money);
            holder.stockView = (TextView) convertView.findViewById(R.id.txt_stock);
            convertView.setTag(holder);
        }else {
            holder = (ProductListViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    class ProductListViewHolder{
        SimpleDraweeView imageView;
        TextView titleView,statusView,priceView,stockView;
        @SuppressLint("SetTextI18n")
        void bind(int position){
            ProductListBeans productListBeans = products.get(position);
            ImageHelper.loadImage(imageView, productListBeans.picture);
            titleView.setText(productListBeans.productName);
            // Made visible again on every bind, because status 1 hides it and the row may be
            // reused. A status outside -1 to 2 changes neither the label text nor the price color,
            // so both keep what the reused row last showed.
            statusView.setVisibility(View.VISIBLE);
            //查看商户状态 -1：已下架  0:待审核 1:出售  2:售罄
            switch(productListBeans.status){
                // Every status except 1 shows its label and grays the price; only status 1 hides
                // the label and uses the app color.
                case -1 :
                    statusView.setText("已下架");
                    priceView.setTextColor(ContextCompat.getColor(context,R.color.textGray));
                    break;
                case 0 :
                    statusView.setText("待审核");
                    priceView.setTextColor(ContextCompat.getColor(context,R.color.textGray));
                    break;
                case 1:
                    statusView.setVisibility(View.GONE);
                    priceView.setTextColor(ContextCompat.getColor(context,R.color.teldefen_app_color));
                    break;
                case 2:
                    statusView.setText("售罄");
                    priceView.setTextColor(ContextCompat.getColor(context,R.color.textGray));
                    break;
            }
            //价格整数后面加.00
            if((productListBeans.price+"").indexOf(".") > 0){
                // The price text is shown as it is when it contains "." after its first character;
                // otherwise ".00" is appended. For example, 15 becomes "￥15.00", while 15.5 stays
                // "￥15.5" with no padding.
                priceView.setText("￥"+productListBeans.price);
            }else {
                priceView.setText("￥"+productListBeans.price+".00");
            }
            // The stock count is wrapped in a fixed prefix and unit.
            stockView.setText("库存"+productListBeans.stock+"件");

        }
    }
}
