/*
 * Lists supplier quotes. Each row shows the seller's store title or name, deal and rating counts,
 * a logo, an address, three badges, a finish tag and a contact button. bind reads the bean and its
 * userBean, which may be null, and places the bean on the contact button as a tag. One shared
 * itemClickListener reads that tag and adds the supplier's user id and optional product JSON as
 * further tags on the button. It then passes the button to the chat data manager's
 * sendMessageClickListener, which reads those tags. getUser and getChatDataManager come from the
 * base adapter.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewUserBean;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class QuotedPriceAdapter extends AbstractBaseAdapter {

    public QuotedPriceAdapter(Context context, ViewGroup viewGroup) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuotedPriceHolder viewHolder;

        if (convertView == null) {
            // Create view holder
            viewHolder = new QuotedPriceHolder();

            // Inflate layout
            convertView = inflater.inflate(R.layout.item_quoted_price, parent, false);

            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);

        } else {
            // View holder
            viewHolder = (QuotedPriceHolder) convertView.getTag();
        }

        // Bind
        viewHolder.bind(position);

        return convertView;
    }

    private class QuotedPriceHolder {
        @com.lidroid.xutils.view.annotation.ViewInject(R.id.text_user_name)
        TextView sellerNameView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.text_factory_name)
        TextView factoryNameView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.txt_addr)
        TextView addressView;

        @com.lidroid.xutils.view.annotation.ViewInject(R.id.commodity_iv)
        SimpleDraweeView logoView;

        @ViewInject(R.id.button_send_message)
        Button contactButton;

        @ViewInject(R.id.text_finish_tag)
        TextView finishTagView;

        @ViewInject(R.id.txt_isSellSign)
        TextView sellSignView;

        @ViewInject(R.id.txt_isWarrant)
        TextView warrantView;

        @ViewInject(R.id.txt_isAfterService)
        TextView afterServiceView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            NewBidUserAdapterBean bidUserBean = getBean(position);
            NewUserBean userBean = bidUserBean.userBean;

            // Only dealTag 2 shows the finish tag; otherwise INVISIBLE keeps its space in the
            // layout.
            if (bidUserBean.dealTag == 2) {
                finishTagView.setVisibility(View.VISIBLE);
            } else {
                finishTagView.setVisibility(View.INVISIBLE);
            }
            // Each badge shows only when userBean exists and its flag is exactly 1; any other
            // value hides it.
            sellSignView.setVisibility(userBean != null && userBean.isSellSign == 1 ? View.VISIBLE : View.GONE);
            warrantView.setVisibility(userBean != null && userBean.isWarrant == 1 ? View.VISIBLE : View.GONE);
            afterServiceView.setVisibility(userBean != null && userBean.isAfterService == 1 ? View.VISIBLE : View.GONE);
            if (userBean != null) {
                // The store title is preferred, then the user's name; when neither exists, or
                // there is no user, the name view is hidden.
                if (userBean.storeTitle != null && StringUtils.isNotEmpty(userBean.storeTitle)) {
                    sellerNameView.setText(userBean.storeTitle);
                    sellerNameView.setVisibility(View.VISIBLE);

                } else if (userBean.name != null && StringUtils.isNotEmpty(userBean.name)) {
                    sellerNameView.setText(userBean.name);
                    sellerNameView.setVisibility(View.VISIBLE);

                } else {
                    sellerNameView.setVisibility(View.GONE);
                }

            } else {
                sellerNameView.setVisibility(View.GONE);
            }

            // For example, counts 5 and 3 give "成交5  好评3".
            factoryNameView.setText("成交" + bidUserBean.monthDealCount + "  好评" + bidUserBean.goodEvaluationCount);

            // 用户logo
            ImageHelper.loadImage(logoView, bidUserBean.storeLogo);

            // 地址
            if (userBean != null && userBean.areaID > 0) {
                addressView.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(userBean.areaID) + userBean.address);
            } else {
                addressView.setText("未完善店铺地址");
            }

            if (contactButton != null) {
                contactButton.setVisibility(View.GONE);
            }

            if (contactButton != null) {
                contactButton.setVisibility(View.GONE);
                // The button appears only for a user id that is not 0, not -1 and not equal to
                // getUser().getUid(); otherwise it stays hidden from the line above.
                if (userBean != null && userBean.userID != 0 && userBean.userID != -1
                        && userBean.userID != getUser().getUid()) {
                    contactButton.setVisibility(View.VISIBLE);

                    // Bind
                    contactButton.setTag(R.id.tag_bean, bidUserBean);
                    contactButton.setOnClickListener(itemClickListener);
                }
            }

        }

    }

    /**
     * A single listener instance serves every row's contact button.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object bean = v.getTag(R.id.tag_bean);

            // Clicks on a view without a quote bean in its tag are ignored.
            if (bean == null || !(bean instanceof NewBidUserAdapterBean)) {
                return;
            }
            NewBidUserAdapterBean bidUserBean = (NewBidUserAdapterBean) bean;

            NewUserBean userBean = bidUserBean.userBean;

            // 供应商ID
            v.setTag(R.id.tag_user_uid, userBean.userID);

            // A product id of 0 or -1 means no product; the tag is cleared to null so a reused
            // button does not carry an older product.
            if (bidUserBean.product == null || bidUserBean.product.getProductID() == 0 ||
                    bidUserBean.product.getProductID() == -1) {
                v.setTag(R.id.tag_json_1, null);
            } else {
                try {
                    JSONObject productJson = new JSONObject();
                    productJson.put("productId", bidUserBean.product.getProductID());
                    long productUserId = bidUserBean.product.getUserID();
                    // 商品有所属用户时使用报价用户的ID
                    if (productUserId != 0 && productUserId != -1) {
                        productUserId = userBean.userID;
                    }
                    productJson.put("productUserId", productUserId);

                    productJson.put("productName", bidUserBean.product.getProductName());
                    productJson.put("productPrice", bidUserBean.product.getPrice());
                    productJson.put("productImageUrl", bidUserBean.product.getPicture());

                    v.setTag(R.id.tag_json_1, productJson.toString());
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }

            // 交给聊天管理的点击事件处理
            getChatDataManager().sendMessageClickListener.onClick(v);
        }

    };
}
