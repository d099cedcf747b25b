/*
 * Renders a purchase-detail list whose rows take one of several layouts, chosen by each bean's
 * bidType, and tracks how many units of each quoted bid the user has picked. getView inflates or
 * recycles a row, fills a matching view holder through ViewUtils.inject, and calls that holder's
 * bind method. The counter rows read and change the shared selectedBids map, which groups picked
 * copies by store id and then by bid id. Each change to that map refreshes the list and passes the
 * whole map to the BidSelectionListener. Picking the first bid of a store whose user is not signed
 * goes through a confirmation dialog first.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.app.purchase.ShopDetailActivity;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses inflater, handler, context, getResources and getChatDataManager, which are not declared
 * here and so come from AbstractBaseAdapter. Bound rows only read the row beans; picked quantities
 * live on separate copies kept in selectedBids.
 */
public class PurchaseDetailAdapter extends AbstractBaseAdapter {

    /**
     * The outer key is the store id and the inner key is the bid id cast to int. Each value is a
     * copy of the row bean whose categoryNumebr is the picked quantity. The decrease handler
     * removes an inner map once it is empty, so a store key is present only while some bid of that
     * store is picked. Example: two clicks on bid 12 of store 5 give {5={12=copy with count 2}}.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Map<Integer, NewBidUserAdapterBean>> selectedBids = new HashMap<Integer, Map<Integer, NewBidUserAdapterBean>>();
    /**
     * Receives the live selectedBids map, not a copy. The click handlers call it without a null
     * check, so it must be set before any counter button is clicked.
     */
    private BidSelectionListener listener;
    /**
     * The same object as context, cast in the constructor. The confirm dialog is built on it and
     * is not shown while it is finishing.
     */
    private AbstractListActivity activity;

    /**
     * The map passed in is the adapter's own selectedBids, so any change made through it also
     * changes the adapter's selection.
     */
    public static interface BidSelectionListener {
        public void onBidSelectionChanged(Map<Integer, Map<Integer, NewBidUserAdapterBean>> result);
    }

    public void setListener(BidSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The context must be an AbstractListActivity; otherwise the cast below throws
     * ClassCastException.
     */
    public PurchaseDetailAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        this.activity = (AbstractListActivity) context;
    }

    /**
     * Every row lookup comes through here, casting the base adapter's item to
     * NewBidUserAdapterBean. The getItemAt and getItem overrides below also delegate to it.
     */
    public NewBidUserAdapterBean getBidBean(int position) {
        return (NewBidUserAdapterBean) super.getItemAt(position);
    }

    /**
     * The bean's bidType is the view type, so the framework hands back only recycled views of the
     * same bidType. That keeps the tag cast in each getView case matched to its holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return getBidBean(position).bidType;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case follows the same pattern. When nothing is recycled, it inflates the layout,
        // injects a new holder and stores it in the view's tag; otherwise it reuses the tagged
        // holder, then binds the row. A bidType not listed falls to default and returns
        // convertView unchanged.
        int type = getItemViewType(position);
        switch (type) {
            case 6: {
                PriceViewHolder priceViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mypurchase_detail_type6, parent, false);

                    priceViewHolder = new PriceViewHolder();
                    ViewUtils.inject(priceViewHolder, convertView);
                    convertView.setTag(priceViewHolder);
                } else {
                    priceViewHolder = (PriceViewHolder) convertView.getTag();
                }
                priceViewHolder.bindPrice(position);
            }
                break;
            case 4: {
                HeaderViewHolder headerViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mypurchase_deatil_type4, parent, false);

                    headerViewHolder = new HeaderViewHolder();
                    ViewUtils.inject(headerViewHolder, convertView);
                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }
                headerViewHolder.bindHeader(position);
            }
                break;
            case 2: {
                CounterViewHolder counterViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mypurchase_detail_type2, parent, false);

                    counterViewHolder = new CounterViewHolder();
                    ViewUtils.inject(counterViewHolder, convertView);
                    convertView.setTag(counterViewHolder);
                } else {
                    counterViewHolder = (CounterViewHolder) convertView.getTag();
                }
                counterViewHolder.bindCounter(position);
            }
                break;
            // Rows of type -99 hold only a send-message button.
            case -99: {
                MessageViewHolder messageViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mypurchase_detail_type99, parent, false);

                    messageViewHolder = new MessageViewHolder();
                    ViewUtils.inject(messageViewHolder, convertView);
                    convertView.setTag(messageViewHolder);
                } else {
                    messageViewHolder = (MessageViewHolder) convertView.getTag();
                }
                messageViewHolder.bindMessageButton(position);
            }
                break;
            case 5: {
                ShopInfoViewHolder shopInfoViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mypurchase_detail_type5, parent, false);

                    shopInfoViewHolder = new ShopInfoViewHolder();
                    ViewUtils.inject(shopInfoViewHolder, convertView);
                    convertView.setTag(shopInfoViewHolder);
                } else {
                    shopInfoViewHolder = (ShopInfoViewHolder) convertView.getTag();
                }
                shopInfoViewHolder.bindShopInfo(position);
            }
                break;
            // Type 3 uses the shop card layout item_sign_shop rather than one of the
            // mypurchase_detail layouts.
            case 3: {
                ShopViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_sign_shop, parent, false);

                    holder = new ShopViewHolder();
                    ViewUtils.inject(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ShopViewHolder) convertView.getTag();
                }
                holder.bindShop(position);
            }
                break;
            case 1: {
                ShopStatusViewHolder shopStatusViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mypurchase_detail_type1, parent, false);

                    shopStatusViewHolder = new ShopStatusViewHolder();
                    ViewUtils.inject(shopStatusViewHolder, convertView);
                    convertView.setTag(shopStatusViewHolder);
                } else {
                    shopStatusViewHolder = (ShopStatusViewHolder) convertView.getTag();
                }
                shopStatusViewHolder.bindShopStatus(position);
            }
                break;
            default:
                break;
        }

        return convertView;
    }

    private class MessageViewHolder {
        @ViewInject(R.id.button_send_message)
        View sendMessageButton;

        void bindMessageButton(int position) {
            NewBidUserAdapterBean bean = getBidBean(position);

            // The user id rides on the button as a Long tag under tag_user_uid, and the click
            // listener comes from getChatDataManager(). This holder adds no click logic of its
            // own.
            sendMessageButton.setTag(R.id.tag_user_uid, Long.valueOf(bean.userId));
            sendMessageButton.setOnClickListener(getChatDataManager().sendMessageClickListener);
        }
    }

    /**
     * Unlike ShopStatusViewHolder, this holder hides the address line entirely when there is no
     * area, instead of showing placeholder text.
     */
    private class ShopInfoViewHolder {
        @ViewInject(R.id.txt_company)
        TextView companyName;
        @ViewInject(R.id.txt_month)
        TextView monthDeal;
        @ViewInject(R.id.txt_addr)
        TextView shopAddress;

        void bindShopInfo(int position) {
            NewBidUserAdapterBean bean = getBidBean(position);

            // The company name shows storeTitle when present, and is cleared otherwise.
            if (bean.userBean != null && StringUtils.isNotEmpty(bean.userBean.storeTitle)) {
                companyName.setText(bean.userBean.storeTitle);
            } else {
                companyName.setText("");
            }

            // 成交量 好评量
            monthDeal.setText("成交：" + bean.monthDealCount + "  好评：" + bean.goodEvaluationCount);

            // 店铺地址
            if (bean.userBean != null && bean.userBean.areaID > 0) {
                // An address is shown only when userBean exists and its areaID is positive; the
                // area name comes from CityAreaConstant.
                shopAddress.setVisibility(View.VISIBLE);
                shopAddress.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(bean.userBean.areaID));
            } else {
                shopAddress.setVisibility(View.GONE);
            }
        }
    }

    private class CounterViewHolder {

        @ViewInject(R.id.item_item_category_line)
        View categoryLine;
        @ViewInject(R.id.img_up)
        ImageView increaseButton;
        @ViewInject(R.id.img_min)
        ImageView decreaseButton;
        @ViewInject(R.id.txt_number)
        TextView quantityText;
        @ViewInject(R.id.txt_new_money)
        TextView newPrice;
        @ViewInject(R.id.txt_old_money)
        TextView oldPrice;
        @ViewInject(R.id.txt_category_name)
        TextView categoryName;
        @ViewInject(R.id.txt_description)
        TextView description;

        /**
         * Price, name and description come from the row bean, while the shown quantity comes only
         * from selectedBids. The click handlers capture the final bean and position. Each bind
         * replaces both listeners, so a recycled view always acts on the row it was last bound to.
         */
        void bindCounter(final int position) {
            final NewBidUserAdapterBean bean = getBidBean(position);

            // 品类分割线
            if (bean.needLine) {
                categoryLine.setVisibility(View.VISIBLE);
            } else {
                categoryLine.setVisibility(View.GONE);
            }

            // 品类价格
            newPrice.setText("¥" + NumberUtils.toThousandSymbolStringWithZero(bean.price));

            // 品类名称
            categoryName.setText(bean.categoryName);

            // 品类描述
            if (StringUtils.isNotEmpty(bean.bidDesc)) {
                description.setText(bean.bidDesc);
            } else {
                description.setText("");
            }

            // The increase handler adds a bid or raises its count, then refreshes the list and
            // notifies the listener.
            increaseButton.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("UseSparseArrays")
                @Override
                public void onClick(View v) {
                    // When the store has no entry yet, a store whose user is not signed
                    // (isSellSign != 1) needs the dialog confirmed before anything is stored. A
                    // signed store gets a new inner map at once. Once a store has any picked bid,
                    // later bids of that store skip the dialog.
                    if (selectedBids.get(bean.userBean.storeId) == null) {
                        if (bean.userBean.isSellSign != 1) {
                            // This path refreshes and notifies inside the confirm callback,
                            // because the refresh after this if/else runs right after the dialog
                            // is posted, before the user answers.
                            showConfirmDialog(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<Integer, NewBidUserAdapterBean> tempMap = new HashMap<Integer, NewBidUserAdapterBean>();
                                    tempMap.put((int) bean.userBidId, copyBean(bean, position));
                                    selectedBids.put(bean.userBean.storeId, tempMap);
                                    notifyDataSetChanged();
                                    listener.onBidSelectionChanged(selectedBids);
                                }
                            });
                        } else {
                            Map<Integer, NewBidUserAdapterBean> tempMap = new HashMap<Integer, NewBidUserAdapterBean>();
                            tempMap.put((int) bean.userBidId, copyBean(bean, position));
                            selectedBids.put(bean.userBean.storeId, tempMap);
                        }
                    } else {
                        // When the store is known, an unseen bid starts at quantity 1 through
                        // copyBean, and a known bid has its stored copy's count raised by one.
                        // Example: the first click stores count 1 and a second click makes it 2.
                        if (selectedBids.get(bean.userBean.storeId).get((int) bean.userBidId) == null) {
                            Map<Integer, NewBidUserAdapterBean> tempMap = selectedBids.get(bean.userBean.storeId);
                            tempMap.put((int) bean.userBidId, copyBean(bean, position));
                            selectedBids.put(bean.userBean.storeId, tempMap);
                        } else {
                            selectedBids.get(bean.userBean.storeId).get((int) bean.userBidId).categoryNumebr++;
                        }
                    }
                    notifyDataSetChanged();
                    listener.onBidSelectionChanged(selectedBids);
                }
            });

            decreaseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acts only when this bid is currently picked. Lowering the count to zero
                    // removes the bid, and removing a store's last bid drops the store key. The
                    // next increase then goes back through the first-bid path and its dialog
                    // check. Example: store 5 holding only bid 12 at count 1 leaves the map empty.
                    if (selectedBids.get(bean.userBean.storeId) != null
                            && selectedBids.get(bean.userBean.storeId).get((int) bean.userBidId) != null) {
                        selectedBids.get(bean.userBean.storeId).get((int) bean.userBidId).categoryNumebr--;
                        if (selectedBids.get(bean.userBean.storeId).get((int) bean.userBidId).categoryNumebr <= 0) {
                            selectedBids.get(bean.userBean.storeId).remove(Integer.valueOf((int) bean.userBidId));
                            if (selectedBids.get(bean.userBean.storeId).size() <= 0) {
                                selectedBids.remove(Integer.valueOf(bean.userBean.storeId));
                            }
                        }
                        notifyDataSetChanged();
                        listener.onBidSelectionChanged(selectedBids);
                    }
                }
            });

            // A picked bid shows its stored count and the minus button; otherwise both are hidden
            // and the text is set to 1. The inner key is built from userBidId as an int, the same
            // way the click handlers build it.
            if (bean.userBean != null && selectedBids.get(bean.userBean.storeId) != null && selectedBids.get(bean.userBean.storeId).get(Integer.parseInt(String.valueOf(bean.userBidId))) != null) {
                quantityText.setText(String.valueOf(selectedBids.get(bean.userBean.storeId).get(Integer.parseInt(String.valueOf(bean.userBidId))).categoryNumebr));
                decreaseButton.setVisibility(View.VISIBLE);
                quantityText.setVisibility(View.VISIBLE);
            } else {
                quantityText.setText("1");
                decreaseButton.setVisibility(View.GONE);
                quantityText.setVisibility(View.GONE);
            }

            // The original price is shown struck through only when it is above zero. INVISIBLE
            // rather than GONE keeps its space in the layout. The strike flag is ORed onto the
            // paint's existing flags and is not cleared in the other branch, where the view is
            // hidden anyway.
            if (bean.originalPrice > 0) {
                oldPrice.setVisibility(View.VISIBLE);
                oldPrice.setText("¥" + NumberUtils.toThousandSymbolStringWithZero(bean.originalPrice));
                oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
            } else {
                oldPrice.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class PriceViewHolder {

        @ViewInject(R.id.txt_new_money)
        TextView newPrice;
        @ViewInject(R.id.txt_old_money)
        TextView oldPrice;
        @ViewInject(R.id.txt_category_name)
        TextView categoryName;

        void bindPrice(int position) {
            NewBidUserAdapterBean bean = getBidBean(position);

            // A supplyType of 0 appends (现货) to the price; any other value appends (预定).
            newPrice.setText("¥" + NumberUtils.toThousandSymbolStringWithZero(bean.price) + (bean.supplyType == 0 ? "(现货)" : "(预定)"));
            categoryName.setText(bean.bidTypeName);

            if (bean.originalPrice > 0) {
                oldPrice.setVisibility(View.VISIBLE);
                oldPrice.setText("¥" + NumberUtils.toThousandSymbolStringWithZero(bean.originalPrice));
                oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
            } else {
                oldPrice.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class HeaderViewHolder {

        @ViewInject(R.id.header_top_layout)
        LinearLayout headerLayout;
        @ViewInject(R.id.txt_category_title)
        TextView categoryTitle;
        @ViewInject(R.id.txt_purchase_people)
        TextView purchaseCount;

        void bindHeader(int position) {
            NewBidUserAdapterBean bean = getBidBean(position);

            // needHeader decides whether the header block shows for this row.
            if (bean.needHeader) {
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.GONE);
            }

            categoryTitle.setText(bean.categoryName);
            // The count text is bidSum followed directly by the text_number_purchase_up string.
            purchaseCount.setText(String.valueOf(bean.bidSum) + getResources().getString(R.string.text_number_purchase_up));
        }

    }

    private class ShopViewHolder {

        @ViewInject(R.id.user_icon)
        SimpleDraweeView userIcon;
        @ViewInject(R.id.text_shop_name)
        TextView shopName;
        @ViewInject(R.id.text_address)
        TextView address;
        @ViewInject(R.id.image1)
        SimpleDraweeView firstImage;
        @ViewInject(R.id.image2)
        SimpleDraweeView secondImage;
        @ViewInject(R.id.image3)
        SimpleDraweeView thirdImage;
        @ViewInject(R.id.money_2)
        TextView firstPrice;
        @ViewInject(R.id.money_3)
        TextView secondPrice;
        @ViewInject(R.id.txt_money)
        TextView thirdPrice;
        @ViewInject(R.id.header_top_layout)
        LinearLayout headerLayout;
        @ViewInject(R.id.root_layout)
        LinearLayout rootLayout;
        @ViewInject(R.id.img_layout)
        LinearLayout imageLayout;

        @SuppressLint("NewApi")
        void bindShop(int position) {
            final NewBidUserAdapterBean bean = getBidBean(position);

            if (bean.needHeader) {
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.GONE);
            }

            ImageHelper.loadImage(userIcon, bean.logo);

            // A click anywhere on the row opens the shop detail screen for this bean's storeID.
            rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startShopDetail(String.valueOf(bean.storeID));
                }
            });

            // The image strip is GONE when the product list is null or empty. Each of the three
            // slots below is filled only when the list reaches that index, and missing slots go
            // INVISIBLE so the filled ones keep their positions.
            if (bean.productList != null && bean.productList.size() != 0) {
                imageLayout.setVisibility(View.VISIBLE);
            } else {
                imageLayout.setVisibility(View.GONE);
            }

            // Slots map to fields as follows: product 0 fills firstImage and thirdPrice, product 1
            // fills secondImage and firstPrice, and product 2 fills thirdImage and secondPrice.
            // Example: with two products, two images and prices show and the third slot stays
            // invisible.
            if (bean.productList != null && bean.productList.size() > 0) {
                ImageHelper.loadImage(firstImage, bean.productList.get(0).picture);
                thirdPrice.setVisibility(View.VISIBLE);
                thirdPrice.setText("￥ " + bean.productList.get(0).price);
                firstImage.setVisibility(View.VISIBLE);
            } else {
                thirdPrice.setVisibility(View.INVISIBLE);
                firstImage.setVisibility(View.INVISIBLE);
            }

            if (bean.productList != null && bean.productList.size() > 1) {
                ImageHelper.loadImage(secondImage, bean.productList.get(1).picture);
                firstPrice.setVisibility(View.VISIBLE);
                firstPrice.setText("￥ " + bean.productList.get(1).price);
                secondImage.setVisibility(View.VISIBLE);
            } else {
                firstPrice.setVisibility(View.INVISIBLE);
                secondImage.setVisibility(View.INVISIBLE);
            }
            if (bean.productList != null && bean.productList.size() > 2) {
                ImageHelper.loadImage(thirdImage, bean.productList.get(2).picture);
                secondPrice.setVisibility(View.VISIBLE);
                secondPrice.setText("￥ " + bean.productList.get(2).price);
                thirdImage.setVisibility(View.VISIBLE);
            } else {
                secondPrice.setVisibility(View.INVISIBLE);
                thirdImage.setVisibility(View.INVISIBLE);
            }

            // With no store name, the text is cleared and a hint is shown in its place.
            if (StringUtils.isNotEmpty(bean.storeName)) {
                shopName.setText(bean.storeName);
            } else {
                shopName.setText("");
                shopName.setHint("请编辑您的姓名");
            }
            // The address text is the area name for areaId followed directly by bean.address, with
            // no separator.
            address.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(bean.areaId) + bean.address);
        }
    }

    private class ShopStatusViewHolder {

        @ViewInject(R.id.txt_company)
        TextView companyName;
        @ViewInject(R.id.txt_month)
        TextView monthDeal;
        @ViewInject(R.id.txt_addr)
        TextView shopAddress;
        @ViewInject(R.id.txt_isSellSign)
        TextView sellSignText;
        @ViewInject(R.id.txt_isWarrant)
        TextView warrantText;
        @ViewInject(R.id.txt_isAfterService)
        TextView afterServiceText;
        @ViewInject(R.id.txt_isCoreSupplierTag)
        View coreSupplierTag;

        /**
         * The company name falls back from storeTitle to the user's name, and to the bean's
         * storeName when there is no userBean. Each badge shows only when its flag equals 1. The
         * three user-based badges hide when userBean is null, while the core supplier tag reads
         * the row bean itself.
         */
        void bindShopStatus(int position) {
            NewBidUserAdapterBean bean = getBidBean(position);

            if (bean.userBean != null) {
                companyName.setText(StringUtils.isNotEmpty(bean.userBean.storeTitle) ? bean.userBean.storeTitle : bean.userBean.name);
            } else {
                companyName.setText(bean.storeName);
            }

            // 成交量 好评量
            monthDeal.setText("成交：" + bean.monthDealCount + "  好评：" + bean.goodEvaluationCount);

            // 店铺地址
            if (bean.userBean != null && bean.userBean.areaID > 0) {
                shopAddress.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(bean.userBean.areaID) + bean.address);
            } else {
                // Without a userBean or a positive areaID, fixed placeholder text replaces the
                // address.
                shopAddress.setText("未完善店铺地址");
            }

            // 是否是签约商家
            sellSignText.setVisibility(bean.userBean != null && bean.userBean.isSellSign == 1 ? View.VISIBLE : View.GONE);

            // 是否担保
            warrantText.setVisibility(bean.userBean != null && bean.userBean.isWarrant == 1 ? View.VISIBLE : View.GONE);

            // 是否提供售后服务
            afterServiceText.setVisibility(bean.userBean != null && bean.userBean.isAfterService == 1 ? View.VISIBLE : View.GONE);

            // 是否是核心供应商
            coreSupplierTag.setVisibility(bean.isCoreSupplierTag == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The store id travels as a string extra under put_key, and the inherited context starts the
     * activity.
     */
    private void startShopDetail(String id) {
        Intent intent = new Intent();
        intent.setClass(context, ShopDetailActivity.class);
        intent.putExtra("put_key", id);

        context.startActivity(intent);
    }

    /**
     * Adopts the given map by reference, so the click handlers edit the caller's map directly.
     * This method does not refresh the list, so visible counts change only on the next
     * notifyDataSetChanged or rebind.
     */
    public void setSelectedBids(Map<Integer, Map<Integer, NewBidUserAdapterBean>> selectedBids) {
        this.selectedBids = selectedBids;
    }

    /**
     * Posts the dialog build onto the inherited handler. The dialog is set non-cancelable and not
     * closable by an outside touch, cancel uses ActivityHelper.CANCEL_CLICK_LISTENER, and only the
     * positive button runs confirmListener. If the activity is null or finishing, nothing is shown
     * and the bid is never added.
     */
    private void showConfirmDialog(final DialogInterface.OnClickListener confirmListener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 创建窗口
                CommonDialog customBuilder = new CommonDialog(activity);

                // 设置内容
                customBuilder.setMessage("非签约供应商，平台不担保报价真实性、时效和售后服务");
                customBuilder.setTitle("你正在购买非签约供应商商品");
                customBuilder.setCancelable(false);

                // 设置按钮监听
                customBuilder.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
                customBuilder.setPositiveButton("继续购买", confirmListener);

                // 显示窗口
                if (activity != null && activity.isFinishing() == false) {
                    customBuilder.setCanceledOnTouchOutside(false);
                    customBuilder.show();
                }
            }
        });
    }

    /**
     * Builds the stored selection entry: a new bean with the listed fields copied, quantity set to
     * 1 and the row position recorded. userBean is the same object, not a copy. Fields not
     * assigned here, such as categoryName and bidType, keep whatever a new NewBidUserAdapterBean
     * holds, so an entry is not a full row bean.
     */
    private NewBidUserAdapterBean copyBean(NewBidUserAdapterBean bean, int position) {
        NewBidUserAdapterBean copyBean = new NewBidUserAdapterBean();
        copyBean.userBean = bean.userBean;
        // 设置报价数额
        copyBean.price = bean.price;
        // 设置品类名称
        copyBean.bidTypeName = bean.bidTypeName;
        // 设置组别
        copyBean.cateGoryGroup = bean.cateGoryGroup;
        // 设置组别id
        copyBean.cateGoryGroupId = bean.cateGoryGroupId;
        // 设置数量默认为1
        copyBean.categoryNumebr = 1;
        copyBean.userBidId = bean.userBidId;
        copyBean.position = position;
        copyBean.originalPrice = bean.originalPrice;
        copyBean.businessBidTag = bean.businessBidTag;
        copyBean.isCoreSupplierTag = bean.isCoreSupplierTag;
        copyBean.supplyType = bean.supplyType;
        copyBean.bidDesc = bean.bidDesc;

        return copyBean;
    }

    /**
     * Returns the same bean as getBidBean. This override does not recurse, because getBidBean
     * calls super.getItemAt.
     */
    @Override
    public AdapterBean getItemAt(int position) {
        return getBidBean(position);
    }

    /**
     * Gives list clients the same typed bean that the holders bind.
     */
    @Override
    public Object getItem(int position) {
        return getBidBean(position);
    }
}
