/*
 * Displays quoted bid rows from a list handed in through setBids. Each row shows either a
 * placeholder or a category name, an optional bid-type label and a price. getView inflates a row
 * once and lets xUtils fill the holder's annotated fields. bind then reads bidList at that
 * position. Until setBids is called, getCount is 0, so no rows are shown.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.UploadBidbean;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.ViewUtils;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;

/**
 * getCount, getItem and bind read bidList from setBids. getBean and getBids read the base
 * adapter's items, which this class does not fill.
 */
public class BidPriceAdapter extends AbstractBaseAdapter {

    /**
     * Set only by setBids; null means no rows.
     */
    private List<UploadBidbean> bidList;
    private AbstractBaseActivity activity;

    public BidPriceAdapter(AbstractBaseActivity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);

        this.activity = activity;
    }

    @Override
    public AdapterBean getItemAt(int position) {
        return getBean(position);
    }

    public UploadBidbean getBean(int position) {
        return (UploadBidbean) super.getItemAt(position);
    }

    @Override
    public Collection getItems() {
        return getBids();
    }

    public List<UploadBidbean> getBids() {
        return (List<UploadBidbean>) super.getItems();
    }

    /**
     * Only stores the reference and does not copy it; refreshing the list is left to the caller.
     */
    public void setBids(List<UploadBidbean> bidList) {
        this.bidList = bidList;
    }

    @Override
    public int getCount() {
        // Guards the state before setBids so the list is empty instead of failing.
        return bidList == null ? 0 : bidList.size();
    }

    @Override
    public Object getItem(int position) {
        return bidList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BidItemHolder viewHolder;

        if (convertView == null) {
            // Create view holder
            viewHolder = new BidItemHolder();

            // Inflate layout
            convertView = inflater.inflate(R.layout.item_quoted_prices, parent, false);

            // ViewUtils.inject assigns each @ViewInject field of the holder from the inflated row
            // by its id.
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);

        } else {
            // View holder
            viewHolder = (BidItemHolder) convertView.getTag();
        }
        // Bind
        viewHolder.bind(position);
        return convertView;
    }

    private class BidItemHolder {

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.choose_layout)
        LinearLayout chooseLayout;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_unchoose)
        TextView unchooseView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_name)
        TextView categoryNameView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_type)
        TextView categoryTypeView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_money)
        TextView categoryMoneyView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {

            UploadBidbean uploadBidbean = bidList.get(position);
            // A bid counts as incomplete when either type is negative or the price is not
            // positive, and then only the placeholder shows; for example, price 0 hides
            // chooseLayout.
            if (uploadBidbean.bidType < 0 || uploadBidbean.supplyType < 0 || uploadBidbean.price <= 0) {
                unchooseView.setVisibility(View.VISIBLE);
                chooseLayout.setVisibility(View.GONE);

            } else {
                unchooseView.setVisibility(View.GONE);
                chooseLayout.setVisibility(View.VISIBLE);
            }

            // 分类名称
            if (StringUtils.isNotEmpty(uploadBidbean.categoryName)) {
                // The name is written when it is non-empty; otherwise the view is cleared.
                categoryNameView.setText(uploadBidbean.categoryName);
            } else {
                categoryNameView.setText("");
            }

            // Money text is written only for a positive price; otherwise chooseLayout is already
            // hidden above, so stale text from a recycled row is not visible.
            if (uploadBidbean.price > 0) {
                // NumberFormat applies the default locale's grouping and commas are then stripped,
                // so 12345.5 shows as "¥12345.5".
                categoryMoneyView.setText("¥" + NumberFormat.getInstance().format(uploadBidbean.price).replaceAll
                        (",", ""));
            }
            // The label shows only for a positive bidType, so a bidType of 0 passes the
            // completeness check above but still hides it.
            if (uploadBidbean.bidType > 0) {
                categoryTypeView.setVisibility(View.VISIBLE);
                categoryTypeView.setText(uploadBidbean.bidTypeName + "：");

            } else {
                categoryTypeView.setVisibility(View.GONE);
            }
        }

    }

}
