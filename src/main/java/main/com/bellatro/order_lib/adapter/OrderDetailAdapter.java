/*
 * Lists the products of one order. The item getters are overridden to go through getOrderDetail
 * and getOrderDetails, which cast the base adapter's items to OrderDetailListEntity, so every item
 * added must be of that type. getView inflates item_order_detail once per row and caches its eight
 * views in a holder kept in the row tag. bind then fills them from the entity at the position:
 * quantity, paid unit price, title, picture, struck-through original price, first-purchase mark,
 * product description and after-sale state.
 */
package main.com.bellatro.order_lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Collection;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.OrderDetailListEntity;
import main.com.bellatro.order_lib.image.ImageViews;

/**
 * 描述：订单商品列表适配器
 */
public class OrderDetailAdapter extends AbstractBaseAdapter {

    private int position;

    /**
     * These overrides call getOrderDetail, which reads through super.getItemAt, so the lookup
     * never calls itself; callers get the same object, only typed.
     */
    @Override
    public AdapterBean getItemAt(int location) {
        return getOrderDetail(location);
    }

    @Override
    public Collection getItems() {
        return getOrderDetails();
    }

    @Override
    public Object getItem(int location) {
        return getOrderDetail(location);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The cast holds only if the base collection is a List, and elements read from it must be
     * OrderDetailListEntity.
     */
    public List<OrderDetailListEntity> getOrderDetails() {
        return (List<OrderDetailListEntity>) super.getItems();
    }

    public OrderDetailListEntity getOrderDetail(int location) {
        return (OrderDetailListEntity) super.getItemAt(location);
    }

    public OrderDetailAdapter(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderDetailHolder orderDetailHolder;

        // Views are looked up only on first inflation, and a recycled row reuses the holder from
        // its tag. Any new view must therefore be added both here and to the holder.
        if (convertView == null) {

            orderDetailHolder = new OrderDetailHolder();

            convertView = inflater.inflate(R.layout.item_order_detail, parent, false);
            // 购买数量
            orderDetailHolder.quantityText = (TextView) convertView.findViewById(R.id.order_text_num);

            // 成交单价
            orderDetailHolder.moneyText = (TextView) convertView.findViewById(R.id.order_txt_money);

            // 售后类型
            orderDetailHolder.typeText = (TextView) convertView.findViewById(R.id.order_text_type);

            // 描述（内容）
            orderDetailHolder.descText = (TextView) convertView.findViewById(R.id.order_text_desc);

            // 图片
            orderDetailHolder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.order_item_item_image);

            // 原价
            orderDetailHolder.priceText = (TextView) convertView.findViewById(R.id.order_txt_price);

            // 首次购买（标识）
            orderDetailHolder.firstText = (TextView) convertView.findViewById(R.id.txt_first);

            // bidType
            orderDetailHolder.bidTypeText = (TextView) convertView.findViewById(R.id.txt_bidtype);

            convertView.setTag(orderDetailHolder);
        } else {
            orderDetailHolder = (OrderDetailHolder) convertView.getTag();
        }

        orderDetailHolder.bind(position);

        return convertView;
    }

    private class OrderDetailHolder {

        // 成交单价
        private TextView moneyText;

        // 描述（内容）
        private TextView descText;

        // 售后类型
        private TextView typeText;

        // 购买数量
        private TextView quantityText;

        // 图片
        private SimpleDraweeView productImage;

        // 原价
        private TextView priceText;

        // 首次购买（标识）
        private TextView firstText;

        // bidType
        private TextView bidTypeText;

        @SuppressLint("SetTextI18n")
        void bind(int position) {

            // Every view, including its visibility, is set on each bind because the row may be
            // recycled from another product. For example, a quantity of 3 shows as "x3", and
            // prices are prefixed with "￥" and formatted by NumberUtils.DECIMAL_FORMAT.
            OrderDetailListEntity orderDetailListEntity = getOrderDetail(position);

            // 购买数量
            quantityText.setText("x" + String.valueOf(orderDetailListEntity.getQuantity()));

            // 成交单价
            moneyText.setText("￥" + NumberUtils.DECIMAL_FORMAT.format(orderDetailListEntity.getQPrice()));

            // 描述（内容）
            descText.setText(orderDetailListEntity.getProduct().getProductTitle());

            // 图片
            ImageViews.setImage(productImage, orderDetailListEntity.getProduct().getProductPic());

            // 原价
            priceText.setVisibility(orderDetailListEntity.getOriginalPrice() > 0 ? View.VISIBLE
                    : View.GONE);
            // OR-ing the strike-through flag into the current paint flags keeps the other flags
            // and changes nothing when repeated on a reused row.
            priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The original price text is written even when the view was just hidden because the
            // price is 0 or less.
            priceText.setText("￥" + NumberUtils.DECIMAL_FORMAT.format(orderDetailListEntity.getOriginalPrice()));

            // 首次购买（标识）
            firstText.setVisibility(orderDetailListEntity.getFirstPTag() == 1 ? View.VISIBLE
                    : View.GONE);

            // bidType
            bidTypeText.setText(orderDetailListEntity.getProduct().getProductDesc());

            // 售后类型
            typeText.setVisibility(orderDetailListEntity.getIsRefundTag() > 0 ? View.VISIBLE
                    : View.GONE);
            // Only a tag above 0 shows the after-sale label. A tag of 1 reads "售后中" (in progress),
            // and any other positive value, such as 2, reads "售后完成" (completed).
            typeText.setText(orderDetailListEntity.getIsRefundTag() == 1 ? "售后中"
                    : "售后完成");
        }
    }

}
