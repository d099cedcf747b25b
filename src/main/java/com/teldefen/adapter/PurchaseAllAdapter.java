/*
 * Renders each purchase order as a row showing its model, categories, bid count, region, counts of
 * new and other quotes, a relative update time, and a look chosen by status. The quote counts come
 * from two maps passed to the constructor and keyed by the order's group number. The adapter holds
 * the caller's own map objects, so changes to them appear on the next bind. getView inflates each
 * row once, keeps a holder in the view's tag, and rebinds that holder when the row is recycled.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.util.AppUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 采购单列表
 */

public class PurchaseAllAdapter extends AbstractBaseAdapter {
    private AbstractBaseActivity activity;
    /**
     * These formats belong to this adapter instance and are shared by every bind. dayFormat reads
     * only the leading date of a value.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

    /**
     * Both maps are keyed by the numeric value of groupNo, and a missing key counts as zero
     * quotes.
     */
    Map<Long, Integer> purchaseCounts;
    private Map<Long, Integer> otherCounts;
    public PurchaseAllAdapter(AbstractBaseActivity pContext, ViewGroup parent, Map<Long, Integer> purchaseCounts, Map<Long, Integer> otherCounts) {
        super(pContext, parent);
        this.activity = pContext;
        this.purchaseCounts = purchaseCounts;
        this.otherCounts = otherCounts;
    }

    /**
     * Holds one row's injected views. It is reused across positions, so bind resets the visibility
     * of each optional view on every call.
     */
    private class MyPurchaseHolder{
        @ViewInject(R.id.tv_title)
        TextView title;

        @ViewInject(R.id.my_purchase_count)
        TextView purchaseCount;
        @ViewInject(R.id.txt_category)
        TextView category;
        @ViewInject(R.id.text_time)
        TextView timeText;
        @ViewInject(R.id.txt_new_push)
        TextView newPush;
        @ViewInject(R.id.txt_addr)
        TextView addr;
        @ViewInject(R.id.image)
        ImageView image;
        @ViewInject(R.id.img_status)
        ImageView statusImage;
        @ViewInject(R.id.txt_purchase_number) TextView purchaseNumber;
        @ViewInject(R.id.close_layout)
        LinearLayout closeLayout;
        @ViewInject(R.id.txt_close_description) TextView closeDescription;

        @SuppressLint("SetTextI18n")
        void bind(final int position){
            final NewPurchaseAdapterBean purchase = getPurchaseBean(position);
            title.setText(purchase.carModelName);
            // categoryNames is shown as a single string here, unlike the tag cells of the other
            // purchase list.
            category.setText(purchase.categoryNames);

            if (purchase.supplierBidSums > 0) {
                purchaseNumber.setText(purchase.supplierBidSums + getResources().getString(R.string.text_number_purchase));
                purchaseNumber.setVisibility(View.VISIBLE);
            } else {
                purchaseNumber.setVisibility(View.INVISIBLE);
            }

            if (purchase.areaID > 0) {
                addr.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(purchase.areaID));
                addr.setVisibility(View.VISIBLE);
            } else {
                addr.setVisibility(View.INVISIBLE);
            }

            // groupNo must parse as a decimal long, otherwise parseLong throws
            // NumberFormatException out of bind. Example: 2 in purchaseCounts and 3 in otherCounts
            // shows a total of 5 and "2个新报价". If only otherCounts has 3, the row shows 3 and hides
            // the new-quote line.
            if(purchaseCounts.get(Long.parseLong(purchase.groupNo)) != null || otherCounts.get(Long.parseLong(purchase.groupNo)) != null ){
                int purchaseCount2 = 0;
                // Each get is checked before unboxing, because Map.get returns null for an absent
                // key and unboxing null would throw.
                if (purchaseCounts.get(Long.parseLong(purchase.groupNo)) != null){
                    purchaseCount2 = purchaseCounts.get(Long.parseLong(purchase.groupNo));
                }
                int otherCount2 = 0;
                if (otherCounts.get(Long.parseLong(purchase.groupNo)) != null){
                    otherCount2 = otherCounts.get(Long.parseLong(purchase.groupNo));
                }
                // Keys that are present but hold zero values still hide both views.
                purchaseCount.setVisibility(purchaseCount2+otherCount2 > 0 ? View.VISIBLE : View.GONE);
                newPush.setVisibility(purchaseCount2>0 ? View.VISIBLE : View.GONE);
                purchaseCount.setText(String.valueOf(otherCount2+purchaseCount2));
                newPush.setText(purchaseCount2+"个新报价");
            }else{
                purchaseCount.setVisibility(View.GONE);
                newPush.setVisibility(View.GONE);
            }

            // Uses the same today, yesterday and month-day labels as the purchase list. Both dates
            // are compared as midnights, and an empty field leaves timeText untouched.
            if (StringUtils.isNotEmpty(purchase.mShowUpdateMDInfo)){
                try {
                    long date1 = dayFormat.parse(purchase.mShowUpdateMDInfo).getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dayFormat.parse(dayFormat.format(new Date())));
                    calendar.add(Calendar.DATE, 0);
                    long date2 = calendar.getTime().getTime();
                    calendar.add(Calendar.DATE, -1);
                    long date3 = calendar.getTime().getTime();
                    calendar.add(Calendar.DATE, -2);
                    if (date1 == date2) {
                        timeText.setText(AppUtils.timeDifference(purchase.mShowUpdateMDInfo, dateTimeFormat.format(new Date()), dateTimeFormat) + "前");
                    } else if (date1 == date3) {
                        timeText.setText("昨天");
                    } else {
                        timeText.setText(monthDayFormat.format(dayFormat.parse(purchase.mShowUpdateMDInfo)));
                    }

                } catch (ParseException e) {
                    // When parsing fails, timeText receives no new text.
                    e.printStackTrace();
                }
            }

            // Status 0 uses the active icon and a black title. Status 1 dims the icon and title
            // and shows the status badge. Any other value dims them and shows the close panel,
            // which includes the review reason when there is one.
            if(purchase.status==0){
                image.setImageResource(R.drawable.icon_caigoudan);
                title.setTextColor(ContextCompat.getColor(context, R.color.black));
                statusImage.setVisibility(View.GONE);
                closeLayout.setVisibility(View.GONE);
            }else if(purchase.status==1){
                image.setImageResource(R.drawable.icon_caigoudan_default);
                title.setTextColor(ContextCompat.getColor(context, R.color.teldefen_text_color));
                statusImage.setVisibility(View.VISIBLE);
                closeLayout.setVisibility(View.GONE);
            }else{
                image.setImageResource(R.drawable.icon_caigoudan_default);
                title.setTextColor(ContextCompat.getColor(context, R.color.teldefen_text_color));
                statusImage.setVisibility(View.GONE);
                closeLayout.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(purchase.reviewResult)){
                    closeDescription.setText("原因: " + purchase.reviewResult);
                    closeDescription.setVisibility(View.VISIBLE);
                } else {
                    closeDescription.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses super because getItemAt below is overridden to call this method, and calling the
     * override would recurse.
     */
    public NewPurchaseAdapterBean getPurchaseBean(int position) {
        return (NewPurchaseAdapterBean) super.getItemAt(position);
    }

    public List<NewPurchaseAdapterBean> getPurchaseBeans() {
        return (List<NewPurchaseAdapterBean>) super.getItems();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyPurchaseHolder myPurchaseHolder;
        if (convertView == null) {
            myPurchaseHolder = new MyPurchaseHolder();
            convertView = inflater.inflate(R.layout.item_my_purchase_all, parent, false);
            ViewUtils.inject(myPurchaseHolder, convertView);
            convertView.setTag(myPurchaseHolder);
        } else {
            myPurchaseHolder = (MyPurchaseHolder) convertView.getTag();
        }
        myPurchaseHolder.bind(position);
        return convertView;
    }

    /**
     * The base accessors delegate to the typed ones, so every path returns the same beans.
     */
    @Override
    public Collection getItems() {
        return getPurchaseBeans();
    }

    @Override
    public Object getItem(int position) {
        return getPurchaseBean(position);
    }

    @Override
    public AdapterBean getItemAt(int i) {
        return getPurchaseBean(i);
    }
}
