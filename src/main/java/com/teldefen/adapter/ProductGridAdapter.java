/*
 * Fills a grid with product cells from a list the adapter owns. addProducts posts the append and
 * the refresh together to the inherited handler. getView reuses inflated cells through a holder
 * stored in the view's tag. The holder's bind shows the image, the name and a price whose leading
 * part is drawn larger.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ProductListBeans;
import com.teldefen.image.ImageHelper;
import com.teldefen.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductGridAdapter extends AbstractBaseAdapter {
    /**
     * Changed only inside the task posted by addProducts, so the count and the contents change in
     * the same step as the refresh.
     */
    private final List<ProductListBeans> products = new ArrayList<>();

    public ProductGridAdapter(Context context, ViewGroup containerView) {
        super(context, containerView);
    }

    public void addProducts(final List<ProductListBeans> data) {
        // The caller's list is read when the task runs on the handler's thread, not when
        // addProducts is called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                products.addAll(data);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the live list, not a copy; a change made through it triggers no refresh.
     */
    public List<ProductListBeans> getProducts() {
        return products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose index is out of range or whose element is null are reported as disabled, so
        // they can't be clicked.
        return position >= 0 && position < products.size() && products.get(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductGridViewHolder holder;
        // A null convertView means there is no row to reuse: inflate a new one and cache its
        // holder in the tag. Otherwise take the holder back from the tag.
        if (convertView == null) {
            holder = new ProductGridViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_detail, parent, false);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.item_shop_detail_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(holder);
        } else {
            holder = (ProductGridViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;

    }

    private class ProductGridViewHolder {
        SimpleDraweeView imageView;
        TextView priceView;
        TextView titleView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            ProductListBeans productBean = products.get(position);
            // The span runs from the start of the text up to the first "."; for example, price
            // 12.5 gives "¥12.5/件", the index of "." is 3, so "¥12" is drawn at 18 sp and ".5/件"
            // keeps the layout's size.
            String price = productBean.price + "";
            String moneyPrice = "\uFFE5" + price + "/件";
            Spannable spannable = new SpannableString(moneyPrice);
            // AppUtils converts 18 sp to a rounded pixel size, which is what AbsoluteSizeSpan
            // takes by default.
            int textSize = AppUtils.spToPxRounded(context, 18.0F);
            //大小
            AbsoluteSizeSpan moneySize = new AbsoluteSizeSpan(textSize);
            spannable.setSpan(moneySize, 0, moneyPrice.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spannable);
            titleView.setText(productBean.productName);
            ImageHelper.loadImage(imageView, productBean.picture);
        }
    }
}
