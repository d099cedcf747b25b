/*
 * Backs a two-level shopping cart list: each group row is a store with a check box, and each child
 * row is a product with a check box, price, quantity and add/reduce buttons. groups and children
 * are index-aligned, so children.get(i) holds the products shown under groups.get(i); setData
 * fills both. Each user change writes the new state onto the product bean and persists it through
 * ShoppingCartStore. It then recomputes the checked total through updateTotalPrice and its
 * TotalPriceListener, and calls notifyDataSetChanged to redraw. removeProduct posts a SignalEvent
 * once no store is left.
 */
package main.com.bellatro.order_lib.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.popup.EditNumberDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.keyboard.ActivityHelper;

import java.util.ArrayList;

import main.com.bellatro.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;
import main.com.bellatro.order_lib.event.SignalEvent;
import main.com.bellatro.order_lib.image.ImageViews;

/**
 * 描述：购物车列表适配器
 */
public class ShoppingCartAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, open dialogs and start ProductDetailActivity. The reduce button also
     * casts it to ShoppingCartListActivity, so the adapter must be built with that activity.
     */
    private Context context;
    private ArrayList<ShoppingCartProductBean> groups;//组列表
    private ArrayList<ArrayList<ShoppingCartProductBean>> children;//子列表
    /**
     * updateTotalPrice calls this with no null check, so setTotalPriceListener must run before any
     * user change or removeProduct.
     */
    private TotalPriceListener totalPriceListener;
    private boolean updatingQuantity = true;

    /**
     * One listener serves all quantity views. It finds its product through the view tag set in
     * getChildView rather than a captured variable, so the tag must be refreshed on every bind.
     */
    private final View.OnClickListener quantityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ShoppingCartProductBean) {
                final ShoppingCartProductBean product = (ShoppingCartProductBean) tag;
                // The dialog starts at the current quantity. Only a selected number changes the
                // bean, after which it is saved, the total is recomputed and the rows are redrawn.
                final EditNumberDialog dialog = new EditNumberDialog(context,product.orderQuantity);
                dialog.setListener(new EditNumberDialog.OnNumberSelectListener() {
                    @Override
                    public void onNumberSelected(int number) {
                        product.orderQuantity = number;
                        ShoppingCartStore.update(product);
                        updateTotalPrice();
                        notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        }
    };


    /**
     * Receives the sum of price times quantity over the checked products after each change.
     */
    public interface TotalPriceListener {
        void onTotalChanged(double totalPrice);
    }

    public ShoppingCartAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<ShoppingCartProductBean>();
        children = new ArrayList<ArrayList<ShoppingCartProductBean>>();
    }

    public void setTotalPriceListener(TotalPriceListener totalPriceListener) {
        this.totalPriceListener = totalPriceListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size() == 0 ? 0 : groups.size();
    }

    /**
     * Looks up children by the group index, so children must hold one list for each group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public ShoppingCartProductBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ShoppingCartProductBean getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Neither clearData nor setData calls notifyDataSetChanged, so the caller refreshes the
        // list afterwards.
        groups.clear();
        children.clear();
    }

    /**
     * 设置数据
     *
     * @param groupList
     * @param childList
     */
    public void setData(ArrayList<ShoppingCartProductBean> groupList, ArrayList<ArrayList<ShoppingCartProductBean>> childList) {
        // clear first
        groups.clear();
        children.clear();

        // The adapter keeps its own outer lists, so later adds or removes on the caller's lists do
        // not reach it. The product beans and inner child lists are still shared with the caller.
        groups.addAll(groupList);
        children.addAll(childList);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart_one, null);

            holder = new GroupHolder();

            // 商店名
            holder.groupNameText = (TextView) convertView.findViewById(R.id.groupName);
            // 组选择器
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_expend);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        final ShoppingCartProductBean groupProduct = getGroup(groupPosition);

        // 商店名称
        holder.groupNameText.setText(groupProduct.storeName);

        // 组选择器
        holder.checkBox.setChecked(groupProduct.isChecked);
        // The listener is set on every bind because the row and its check box can be recycled for
        // another store; it captures this call's groupProduct and groupPosition.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                groupProduct.isChecked = !groupProduct.isChecked;
                ((CheckBox) v).setChecked(groupProduct.isChecked);
                // Toggling the store applies the same state to all of its products and persists
                // each one before the total is recomputed.
                setGroupChecked(groupPosition, groupProduct.isChecked);
                updateTotalPrice();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ShoppingCartProductBean childProduct = getChild(groupPosition, childPosition);
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopping_cart_two, null);
            holder = new ChildHolder();
            // 商品名称
            holder.nameText = (TextView) convertView.findViewById(R.id.text_product_name);
            // 商品单价
            holder.priceText = (TextView) convertView.findViewById(R.id.text_product_price);
            // 商品单位
            holder.unitText = (TextView) convertView.findViewById(R.id.text_product_unit);
            // 商品数量
            holder.quantityText = (TextView) convertView.findViewById(R.id.text_product_quantity);
            // 商品图片
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.image_product);
            // 子选框
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_expend_child);
            // 添加按钮
            holder.addButton = (Button) convertView.findViewById(R.id.button_add_quantity);
            // 减少按钮
            holder.reduceButton = (Button) convertView.findViewById(R.id.button_reduce_quantity);
            // 线
            holder.lineView = convertView.findViewById(R.id.include_line);
            // 空白占位view
            holder.splitView = convertView.findViewById(R.id.include_item_split_empty);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // 商品图片
        ImageViews.setImageResized(holder.productImage, childProduct.productPic, 120, 120);
        // 商品名称
        holder.nameText.setText(childProduct.productName);
        // 商品单价
        holder.priceText.setText(NumberUtils.toThousandSymbolString(childProduct.productPrice));
        // 商品单位
        holder.unitText.setText("/" + childProduct.productUnit);
        // 更新购买数量
        updatingQuantity = true;
        // 购买数量
        holder.quantityText.setText(String.valueOf(childProduct.orderQuantity));
        // The tag links this quantity view to its bean for quantityClickListener.
        holder.quantityText.setTag(childProduct);
        holder.quantityText.setOnClickListener(quantityClickListener);
        updatingQuantity = false;

        // 最后一行显示空白占位view、隐藏线
        if (childPosition < getChildrenCount(groupPosition) - 1) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.VISIBLE);
        }

        // 子 选择框
        holder.checkBox.setChecked(childProduct.isChecked);
        // Toggling one product re-derives its store's check state before saving, so the store box
        // ticks once all of its products are checked.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                childProduct.isChecked = !childProduct.isChecked;
                ((CheckBox) v).setChecked(childProduct.isChecked);
                updateGroupChecked(groupPosition);   // 更新组选状态
                ShoppingCartStore.update(childProduct); // 保存商品状态
                updateTotalPrice(); //计算总价
                notifyDataSetChanged();
            }
        });

        // 减少按钮
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decrementing first and then clamping keeps the count at 1 or more. From 1 it
                // drops to 0, is reset to 1 and a toast is shown, and the bean is still saved.
                childProduct.orderQuantity--;
                if (childProduct.orderQuantity <= 0) {
                    childProduct.orderQuantity = 1;
                    ((ShoppingCartListActivity) context).getPhotoHelper().showToast("商品数量不能少于1件");
                }
                ShoppingCartStore.update(childProduct);
                updateTotalPrice();
                notifyDataSetChanged();
            }
        });

        // 添加按钮
        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No upper limit is applied to the count here.
                childProduct.orderQuantity++;
                ShoppingCartStore.update(childProduct);
                updateTotalPrice();
                notifyDataSetChanged();
            }
        });

        // item的监听 跳转到相应商品的详情界面
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only products with userBidId of 0 or less open the product detail screen,
                // passing productId as "extra_productId"; other rows ignore the tap.
                if (childProduct.userBidId <= 0) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("extra_productId", childProduct.productId);
                    context.startActivity(intent);
                }
            }
        });

        // item的长按监听 删除相应商品
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The id is read when the press happens. Because cancel and outside taps are
                // disabled, the dialog closes only through its buttons.
                final long productId = childProduct.productId;
                CommonDialog dialog = new CommonDialog(context);
                dialog.setMessage(R.string.text_order_delete_product_tips);
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored copy is removed before the in-memory rows, so both agree when
                        // removeProduct redraws.
                        ShoppingCartStore.removeByProductId(productId);
                        removeProduct(productId);
                    }
                });
                dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 更新组选状态
     *
     * @param groupPosition
     * @param isChecked
     */
    public void setGroupChecked(int groupPosition, boolean isChecked) {
        // Marks each product of the group and persists it; the group bean's own flag is set by the
        // caller.
        for (int i = 0; i < children.get(groupPosition).size(); i++) {
            children.get(groupPosition).get(i).isChecked = isChecked;
            ShoppingCartStore.update(children.get(groupPosition).get(i));
        }
    }


    /**
     * 更新组选择框
     *
     * @param groupPosition
     */
    public void updateGroupChecked(int groupPosition) {
        // A store counts as checked only when none of its products is unchecked, so a store with
        // no products ends up checked.
        boolean isChildChecked = true;
        for (int i = 0; i < children.get(groupPosition).size(); i++) {
            if (!children.get(groupPosition).get(i).isChecked) {
                isChildChecked = false;
            }
        }
        getGroup(groupPosition).isChecked = isChildChecked;
    }


    /**
     * 计算总价
     */
    public void updateTotalPrice() {
        // For example, checked items at 2.5 x 4 and 10.0 x 1 give 20.0. Unchecked items are
        // ignored, and with nothing checked the listener gets 0.0.
        double totalPrice = 0.0;
        for (ShoppingCartProductBean shoppingCartProductBean : getCheckedProducts()) {
            totalPrice += shoppingCartProductBean.productPrice * shoppingCartProductBean.orderQuantity;
        }
        totalPriceListener.onTotalChanged(totalPrice);
    }

    /**
     * 返回选中的商品条目
     *
     * @return
     */
    public ArrayList<ShoppingCartProductBean> getCheckedProducts() {
        // Walks the groups in order, so the result lists checked products by store in display
        // order.
        ArrayList<ShoppingCartProductBean> shoppingCartProductBeans = new ArrayList<ShoppingCartProductBean>();
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).size(); j++) {
                ShoppingCartProductBean shoppingCartProductBean = children.get(i).get(j);
                if (shoppingCartProductBean.isChecked) {
                    shoppingCartProductBeans.add(shoppingCartProductBean);
                }
            }
        }
        return shoppingCartProductBeans;
    }

    public void removeProduct(long productId) {
        // The inner break stops after the first match within a group, and a product list left
        // empty is dropped from children.
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).size(); j++) {
                ShoppingCartProductBean shoppingCartProductBean = children.get(i).get(j);
                if (shoppingCartProductBean.productId == productId) {
                    children.get(i).remove(shoppingCartProductBean);
                    if (children.get(i).isEmpty()) {
                        children.remove(i);
                    }
                    break;
                }
            }
        }
        // A store is removed when no remaining product shares its storeId. The break stops after
        // the first such store, which also ends the for-each right after the removal.
        for (ShoppingCartProductBean bean : groups) {
            boolean needRemove = true;
            for (int i = 0; i < children.size(); i++) {
                for (int j = 0; j < children.get(i).size(); j++) {
                    ShoppingCartProductBean childBean = children.get(i).get(j);
                    if (bean.storeId == childBean.storeId) {
                        needRemove = false;
                    }
                }
            }
            if (needRemove) {
                groups.remove(bean);
                break;
            }
        }
        updateTotalPrice();
        notifyDataSetChanged();
        // The SignalEvent is posted only when no store is left after the removal.
        if (getGroupCount() == 0) {
            EventBus.getDefault().post(new SignalEvent());
        }
    }

    /**
     * Caches a group row's views in its tag so a recycled row skips the lookups.
     */
    private class GroupHolder {

        // 商店名
        private TextView groupNameText;

        // 组选择器
        private CheckBox checkBox;
    }

    /**
     * Caches a product row's views in its tag; any view added to the layout needs a field here and
     * a lookup in getChildView.
     */
    private class ChildHolder {

        // 商品名称
        private TextView nameText;

        // 商品单价
        private TextView priceText;

        // 商品单位
        private TextView unitText;

        // 商品数量
        private TextView quantityText;

        // 减少按钮
        private Button reduceButton;

        // 添加按钮
        private Button addButton;

        // 商品图片
        private SimpleDraweeView productImage;

        // 子选框
        private CheckBox checkBox;

        // 分割线
        private View lineView;

        // 空白占位view
        private View splitView;

    }

}
