/*
 * Lists a shop's products, each with an image, a title and a price whose leading part is enlarged.
 * addProducts posts the append and notifyDataSetChanged to the base adapter's handler, so the list
 * the view reads changes on that handler's thread. getCount, isEnabled and bind all read the same
 * products list. isEnabled turns off positions outside the list or holding null.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * 功能：店铺详情界面中的商品列表适配器
 */

public class ShopDetailAdapter extends AbstractBaseAdapter {

    public ShopDetailAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
        // Kept in this class for the sp-to-pixel conversion in bind.
        this.context = context;
    }

    private Context context;
    /**
     * Final and changed only by addProducts; getProducts hands out this same instance.
     */
    private final List<ProductListBeans> products = new ArrayList<ProductListBeans>();

    public void addProducts(final List<ProductListBeans> products) {
        // The caller's list is read when the Runnable runs, not at the call, so changes to it
        // before then affect what is added.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ShopDetailAdapter.this.products.addAll(products);
                notifyDataSetChanged();

            }
        });
    }

    public List<ProductListBeans> getProducts() {
        return products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Out-of-range indexes and null entries make the row disabled instead of clickable.
        if (position < 0 || position >= products.size() || products.get(position) == null) {
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopDetailHolder viewHolder;

        if (convertView == null) {
            // Create view holder
            viewHolder = new ShopDetailHolder();
            // Inflate layout
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_shop_detail, parent, false);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.item_shop_detail_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(viewHolder);

        } else {
            // View holder
            viewHolder = (ShopDetailHolder) convertView.getTag();
        }
        viewHolder.bind(position);

        return convertView;
    }

    private class ShopDetailHolder {
        SimpleDraweeView imageView;// 产品图片
        TextView titleView;
        TextView priceView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            ProductListBeans bean = products.get(position);
            // The price becomes text by string concatenation, in Java's default number form.
            String price = bean.price + "";

            String priceUtils = "￥" + price + "/件";

            Spannable span = new SpannableString(priceUtils);
            // 18sp is converted to a rounded pixel size for the enlarged part.
            int priceFontSize = AppUtils.spToPxRounded(context, 18.0F);
            // The price text must contain "." because the span ends just before the first dot. For
            // example, "￥12.5/件" enlarges "￥12" and leaves ".5/件" at normal size.
            span.setSpan(new AbsoluteSizeSpan(priceFontSize),
                    0, priceUtils.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceView.setText(span);

            titleView.setText(bean.productName);

            ImageHelper.loadImage(imageView, bean.picture);
        }

    }
}
