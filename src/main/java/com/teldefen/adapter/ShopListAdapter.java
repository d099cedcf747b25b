/*
 * Shows shops, each row with a logo, a name, an address and up to three product thumbnails with
 * prices. updateShops posts to the inherited handler a task that may clear the adapter's single
 * ShopListBean, then appends the incoming shops to it and refreshes. getView reuses rows through a
 * holder cached in the tag, and the holder's bind reads that bean's data list by position. Tapping
 * a thumbnail starts ProductDetailActivity through the activity given to the constructor.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.ShopListBean;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.util.Collection;
import java.util.List;

/**
 * 店铺列表的适配器
 */
public class ShopListAdapter extends AbstractBaseAdapter {

    /**
     * The one data store: getCount, updateShops and bind all work on its getData() list, which
     * must not be null.
     */
    ShopListBean shopList = new ShopListBean();
    /**
     * Kept from the constructor and used only to start the product detail screen.
     */
    private AbstractBaseActivity activity;
    @Override
    public AdapterBean getItemAt(int position) {
        return getBean(position);
    }

    @Override
    public Collection getItems() {
        return getBeans();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public ShopListAdapter(AbstractBaseActivity context, ViewGroup containerView) {
        super(context, containerView);
        this.activity = context;
    }

    /**
     * clear set to true replaces the shown shops; false appends. For example, 10 shops shown plus
     * 10 more with clear false gives 20. The incoming list is read when the task runs.
     */
    public void updateShops(final ShopListBean data, final boolean clear) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clear) {
                    shopList.getData().clear();
                }
                shopList.getData().addAll(data.getData());
                notifyDataSetChanged();
            }
        });
    }

    public NewPurchaseAdapterBean getBean(int position) {
        return null;

    }

    public List<NewPurchaseAdapterBean> getBeans() {
        return null;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ShopListViewHolder holder;
        if (convertView == null) {
            holder = new ShopListViewHolder();
            // The layout is inflated with the parent but not attached, so its layout parameters
            // apply while the list adds the row itself.
            convertView = inflater.inflate(R.layout.item_shop_list, parent, false);
            holder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
            holder.storeNameView = (TextView) convertView.findViewById(R.id.text_shop_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.text_address);
            holder.image1View = (SimpleDraweeView) convertView.findViewById(R.id.image1);
            holder.image2View = (SimpleDraweeView) convertView.findViewById(R.id.image2);
            holder.image3View = (SimpleDraweeView) convertView.findViewById(R.id.image3);
            holder.price1View = (TextView) convertView.findViewById(R.id.txt_money);
            holder.price2View = (TextView) convertView.findViewById(R.id.money_2);
            holder.price3View = (TextView) convertView.findViewById(R.id.money_3);
            convertView.setTag(holder);
        }else {
            holder = (ShopListViewHolder) convertView.getTag();
        }
        holder.bind(position);

        return convertView;
    }

    public ShopListBean getShopList() {
        return shopList;
    }

    @Override
    public int getCount() {
        // The null check covers only the bean itself; its getData() list is called directly.
        return shopList == null ? 0 : shopList.getData().size();
    }

    private class ShopListViewHolder {

        SimpleDraweeView userIcon;
        TextView storeNameView;
        TextView addressView;
        SimpleDraweeView image1View;
        SimpleDraweeView image2View;
        SimpleDraweeView image3View;
        TextView price1View;
        TextView price2View;
        TextView price3View;

        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            final ShopListBean.DataEntity dataEntity = shopList.getData().get(position);
            ImageHelper.loadImage(userIcon, dataEntity.getLogo());
            // Slot n is filled only when the shop has more than n products. Empty slots become
            // INVISIBLE rather than GONE, so they keep their space and the filled slots keep their
            // places.
            if (dataEntity.getProducts().size() > 0) {
                ImageHelper.loadImage(image1View, dataEntity.getProducts().get(0).getPicture());
                price1View.setVisibility(View.VISIBLE);
                price1View.setText("￥ " + dataEntity.getProducts().get(0).getPrice());
                image1View.setVisibility(View.VISIBLE);
                image1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product ID is held as a string and parsed when the thumbnail is
                        // tapped; a non-numeric ID throws NumberFormatException.
                        openProductDetail(Integer.parseInt(dataEntity.getProducts().get(0).getProductID()));
                    }
                });
            } else {
                price1View.setVisibility(View.INVISIBLE);
                image1View.setVisibility(View.INVISIBLE);
            }
            if (dataEntity.getProducts().size() > 1) {
                ImageHelper.loadImage(image2View, dataEntity.getProducts().get(1).getPicture());
                price2View.setVisibility(View.VISIBLE);
                price2View.setText("￥ " + dataEntity.getProducts().get(1).getPrice());
                image2View.setVisibility(View.VISIBLE);
                image2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProductDetail(Integer.parseInt(dataEntity.getProducts().get(1).getProductID()));
                    }
                });
            } else {
                price2View.setVisibility(View.INVISIBLE);
                image2View.setVisibility(View.INVISIBLE);
            }
            if (dataEntity.getProducts().size() > 2) {
                ImageHelper.loadImage(image3View, dataEntity.getProducts().get(2).getPicture());
                price3View.setVisibility(View.VISIBLE);
                price3View.setText("￥ " + dataEntity.getProducts().get(2).getPrice());
                image3View.setVisibility(View.VISIBLE);
                image3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProductDetail(Integer.parseInt(dataEntity.getProducts().get(2).getProductID()));
                    }
                });
            } else {
                price3View.setVisibility(View.INVISIBLE);
                image3View.setVisibility(View.INVISIBLE);
            }
            storeNameView.setText(dataEntity.getStoreTitle());
            // areaID is parsed to an int for CityAreaConstant, which builds the area name text;
            // the street address is appended to it directly.
            addressView.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(Integer.parseInt( dataEntity.getAreaID()))+dataEntity.getAddress());


        }
    }

    /**
     * Starts the detail screen from the stored activity, passing the product ID and an is_from
     * value of 3 as extras.
     */
    private void openProductDetail(int productId) {
        Intent intent = new Intent();
        intent.setClass(activity, ProductDetailActivity.class);
        intent.putExtra("extra_productId", productId);
        intent.putExtra("is_from", 3);
        activity.startActivity(intent);
    }


}
