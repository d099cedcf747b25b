/*
 * Lists a quote's details in two kinds of rows, chosen by each bean's bidType. Type 0 is a
 * category heading row. Type 1 shows the bid-type name, the price with a supply suffix and a
 * struck-through original price. getItemViewType feeds both the list's view recycling and the
 * switch in getView. A recycled convertView therefore always comes from the same layout, and its
 * tag casts to the matching holder. Items come from the base adapter through getBean.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.lidroid.xutils.ViewUtils;

public class QuotedDetailAdapter extends AbstractBaseAdapter {

    public QuotedDetailAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    @Override
    public AdapterBean getItemAt(int position) {
        return getBean(position);
    }

    /**
     * The cast assumes every base item is a NewBidUserAdapterBean.
     */
    public NewBidUserAdapterBean getBean(int position) {
        return (NewBidUserAdapterBean) super.getItemAt(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * The platform requires getItemViewType to return values from 0 to this count minus one; the
     * switch below handles 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        // 类型1 分类名称
        // 类型2 分类金额
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        NewBidUserAdapterBean bean = getBean(position);
        // bidType is used directly as the view type, so it must be 0 or 1 for rows to be built.
        return bean.bidType;
    }

    /**
     * 单个item布局
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        // Each case inflates its own layout and holder; reuse is sound because the list passes
        // back only views of the same type.
        switch (viewType) {
            case 0: // 分类名称item
                DetailType1Holder viewHolder1;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_quoted_detail_type1, parent, false);
                    viewHolder1 = new DetailType1Holder();
                    ViewUtils.inject(viewHolder1, convertView);
                    convertView.setTag(viewHolder1);
                } else {
                    // View holder
                    viewHolder1 = (DetailType1Holder) convertView.getTag();
                }
                viewHolder1.bind(position);

                break;
            case 1:
                DetailType2Holder viewHolder2;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_quoted_detail_type2, parent, false);
                    viewHolder2 = new DetailType2Holder();
                    ViewUtils.inject(viewHolder2, convertView);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (DetailType2Holder) convertView.getTag();
                }
                viewHolder2.bind(position);
                break;
        }


        return convertView;
    }

    /**
     * 0 分类名称 类型1
     */
    private class DetailType1Holder {
        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_title)
        TextView categoryTitleView;


        @SuppressLint({"NewApi", "SetTextI18n"})
        void bind(int position) {
            NewBidUserAdapterBean bidUserBean = getBean(position);
            // Heading rows show only the category name.
            categoryTitleView.setText(bidUserBean.categoryName);
        }

    }

    /**
     * 1 分类详细 类型2
     */
    private class DetailType2Holder {
        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_name)
        TextView categoryNameView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_money)
        TextView categoryMoneyView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_category_originamoney)
        TextView originalMoneyView;

        @SuppressLint({"NewApi", "SetTextI18n"})
        void bind(int position) {
            NewBidUserAdapterBean bidUserBean = getBean(position);

            categoryNameView.setText(bidUserBean.bidTypeName);
            // The price is appended as Java prints it; supplyType 0 picks the first suffix and any
            // other value the second. For example, price 12.5 with supplyType 0 gives "¥12.5(现货)".
            categoryMoneyView.setText("¥" + bidUserBean.price +
                    (bidUserBean.supplyType == 0 ? "(现货)" : "(预定)"));

            // 价格不为0才显示
            if (bidUserBean.originalPrice > 0) {
                // Visibility is set in both branches, so a recycled row never keeps another row's
                // original price.
                originalMoneyView.setText(bidUserBean.originalPrice + "");

                originalMoneyView.setVisibility(View.VISIBLE);
            } else {
                originalMoneyView.setVisibility(View.GONE);
            }

            // Strike-through is added to the paint's existing flags. It is
            // reapplied on every bind.
            originalMoneyView.getPaint().setFlags(
                    originalMoneyView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
    }


}
