/*
 * Binds each red-envelope entity from the base adapter's items to a row showing its amount, title
 * and the first part of its rule text. getView inflates a row and caches its three text views in a
 * holder tag once. bind then fills them for the requested position on every call.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * 红包适配器
 * 功能：此适配器用于用户红包列表
 */

public class RedCardListAdapter extends AbstractBaseAdapter {

    public RedCardListAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedCardHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new RedCardHolder();
            convertView = inflater.inflate(R.layout.item_red_card_list, parent, false);

            viewHolder.priceView = (TextView) convertView.findViewById(R.id.txt_red_price);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_detail_envelope3);
            viewHolder.ruleView = (TextView) convertView.findViewById(R.id.txt_detail_envelope2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RedCardHolder) convertView.getTag();
        }
        viewHolder.bind(position);

        return convertView;
    }

    private class RedCardHolder {
        private TextView priceView;
        private TextView titleView;
        private TextView ruleView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            // The cast assumes every base item is a RedEnvelopeListEntity.
            RedEnvelopeListEntity bean = (RedEnvelopeListEntity) getItemAt(position);
            // String.valueOf shows the amount in Java's default text form for its type.
            priceView.setText(String.valueOf(bean.money));
            titleView.setText(bean.title);
            if (StringUtils.isNotEmpty(bean.redPackageRuleInfo)) {
                // The rule info is "|"-separated and only the first part is shown, so "A|B" shows
                // "A". The pipe is escaped because split takes a regex. Text of only pipes, such as
                // "|", splits to no parts and shows nothing.
                String[] str = bean.redPackageRuleInfo.split("\\|");
                ruleView.setText(str.length > 0 ? str[0] : "");
            } else {
                // Empty rule text clears the view, so a recycled row never shows another
                // envelope's rule.
                ruleView.setText("");
            }
        }

    }


}
