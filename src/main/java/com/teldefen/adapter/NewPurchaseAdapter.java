/*
 * Renders each purchase order in a list as one row showing its region, status badge, bid count,
 * model name, brand logo, a relative update time and up to ten category tags laid out in two
 * columns. getView inflates a row only once, attaches a holder that keeps the injected views, and
 * reuses that holder when the row is recycled. The holder's bind reads the bean for the position
 * and sets each view from it. Tag filling is split between bindTags, which writes the texts and
 * stripe colours, and setTagVisibility, which shows only as many tag cells as there are names. The
 * base-class item accessors are overridden to go through the typed getPurchaseBean and
 * getPurchaseBeans.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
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

/**
 * 采购单列表
 */

public class NewPurchaseAdapter extends AbstractBaseAdapter {
    private AbstractBaseActivity activity;
    /**
     * The three formats belong to this adapter instance and are reused by every bind. dayFormat
     * parses only the leading year-month-day of a value and ignores any time part that follows it.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public NewPurchaseAdapter(AbstractBaseActivity pContext, ViewGroup parent) {
        super(pContext, parent);
        this.activity = pContext;
    }

    /**
     * Holds the views of one inflated row. The fields are filled by ViewUtils.inject in getView.
     * As an inner class it reads beans and resources through the enclosing adapter. The same
     * holder is rebound whenever its row is recycled, so bind must set every view it uses on each
     * call, or the row shows values left over from an earlier position.
     */
    private class NewPurchaseHolder {
        @ViewInject(R.id.text_category)
        TextView category;
        @ViewInject(R.id.text_time)
        TextView time;
        @ViewInject(R.id.txt_addr)
        TextView addr;
        @ViewInject(R.id.text_purchase_number_of_people)
        TextView peopleCount;
        @ViewInject(R.id.image)
        SimpleDraweeView image;
        @ViewInject(R.id.img_status)
        ImageView statusImage;
        @ViewInject(R.id.img_status_finish)
        ImageView statusFinish;

        /**
         * The tag cells form two columns of five rows, and each row has a layout, a text and a
         * coloured stripe view. List indexes 0, 2, 4, 6 and 8 go to left rows 1 to 5, and indexes
         * 1, 3, 5, 7 and 9 go to right rows 1 to 5.
         */
        @ViewInject(R.id.tag_all_layout)
        LinearLayout tagAllLayout;
        @ViewInject(R.id.item_item_layout_left1) LinearLayout layoutLeft1;
        @ViewInject(R.id.item_item_tag_left1) TextView tagLeft1;
        @ViewInject(R.id.item_item_left_view1) View leftView1;
        @ViewInject(R.id.item_item_layout_left2) LinearLayout layoutLeft2;
        @ViewInject(R.id.item_item_tag_left2) TextView tagLeft2;
        @ViewInject(R.id.item_item_left_view2) View leftView2;
        @ViewInject(R.id.item_item_layout_left3) LinearLayout layoutLeft3;
        @ViewInject(R.id.item_item_tag_left3) TextView tagLeft3;
        @ViewInject(R.id.item_item_left_view3) View leftView3;
        @ViewInject(R.id.item_item_layout_left4) LinearLayout layoutLeft4;
        @ViewInject(R.id.item_item_tag_left4) TextView tagLeft4;
        @ViewInject(R.id.item_item_left_view4) View leftView4;
        @ViewInject(R.id.item_item_layout_left5) LinearLayout layoutLeft5;
        @ViewInject(R.id.item_item_tag_left5) TextView tagLeft5;
        @ViewInject(R.id.item_item_left_view5) View leftView5;

        @ViewInject(R.id.item_item_layout_right1) LinearLayout layoutRight1;
        @ViewInject(R.id.item_item_tag_right1) TextView tagRight1;
        @ViewInject(R.id.item_item_right_view1) View rightView1;
        @ViewInject(R.id.item_item_layout_right2) LinearLayout layoutRight2;
        @ViewInject(R.id.item_item_tag_right2) TextView tagRight2;
        @ViewInject(R.id.item_item_right_view2) View rightView2;
        @ViewInject(R.id.item_item_layout_right3) LinearLayout layoutRight3;
        @ViewInject(R.id.item_item_tag_right3) TextView tagRight3;
        @ViewInject(R.id.item_item_right_view3) View rightView3;
        @ViewInject(R.id.item_item_layout_right4) LinearLayout layoutRight4;
        @ViewInject(R.id.item_item_tag_right4) TextView tagRight4;
        @ViewInject(R.id.item_item_right_view4) View rightView4;
        @ViewInject(R.id.item_item_layout_right5) LinearLayout layoutRight5;
        @ViewInject(R.id.item_item_tag_right5) TextView tagRight5;
        @ViewInject(R.id.item_item_right_view5) View rightView5;

        @SuppressLint("SetTextI18n")
        void bind(final int position){
            final NewPurchaseAdapterBean purchase = getPurchaseBean(position);
            // An areaID of zero or less hides the region with INVISIBLE rather than GONE, so the
            // row keeps its layout space.
            if (purchase.areaID > 0) {
                addr.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(purchase.areaID));
                addr.setVisibility(View.VISIBLE);
            } else {
                addr.setVisibility(View.INVISIBLE);
            }

            // A dealTag of 2 takes priority over status and shows only the finish badge.
            // Otherwise, status 0 hides both badges and any other status shows the status badge.
            if(purchase.dealTag==2){
                statusImage.setVisibility(View.INVISIBLE);
                statusFinish.setVisibility(View.VISIBLE);
            }else if(purchase.status==0){
                statusFinish.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.INVISIBLE);
            }else{
                statusFinish.setVisibility(View.INVISIBLE);
                statusImage.setVisibility(View.VISIBLE);
            }

            if (purchase.supplierBidSums > 0){
                peopleCount.setVisibility(View.VISIBLE);
                // Example: 3 bids yields "3" followed by the text_number_purchase string. A count
                // of zero or less hides the view but keeps its space.
                peopleCount.setText(purchase.supplierBidSums + getResources().getString(R.string.text_number_purchase));
            } else {
                peopleCount.setVisibility(View.INVISIBLE);
            }

            if (StringUtils.isNotEmpty(purchase.carModelName)) {
                category.setText(purchase.carModelName);
            } else {
                // A fixed placeholder label is shown when the bean has no model name.
                category.setText("他未选择车型");
            }

            // Here this is the holder. The stripe colours depend on status, so the same tag list
            // looks different for status 0 than for any other status.
            bindTags(this, purchase, purchase.status);
            ImageHelper.loadImage(image, purchase.brandLogo);

            // When this field is empty, the time view is not touched during this bind.
            if (StringUtils.isNotEmpty(purchase.mShowUpdateMDInfo)){
                try {
                    // date1 is midnight of the update's day, because dayFormat keeps only the
                    // date.
                    long date1 = dayFormat.parse(purchase.mShowUpdateMDInfo).getTime();
                    Calendar calendar = Calendar.getInstance();
                    // Formatting the current moment with dayFormat and parsing it back truncates
                    // it to today's midnight in the default time zone, so it can be compared with
                    // date1 by plain equality.
                    calendar.setTime(dayFormat.parse(dayFormat.format(new Date())));
                    calendar.add(Calendar.DATE, 0);
                    long date2 = calendar.getTime().getTime();
                    calendar.add(Calendar.DATE, -1);
                    // Stepping back one day gives yesterday's midnight, which becomes date3.
                    long date3 = calendar.getTime().getTime();
                    calendar.add(Calendar.DATE, -2);
                    if (date1 == date2) {
                        // For an update made today, the label is the span that
                        // AppUtils.timeDifference computes between the update value and the
                        // current time (both in the dateTimeFormat pattern), with the fixed "ago"
                        // suffix appended.
                        time.setText(com.teldefen.util.AppUtils.timeDifference(purchase.mShowUpdateMDInfo, dateTimeFormat.format(new Date()), dateTimeFormat) + "前");
                    } else if (date1 == date3) {
                        // An update made yesterday shows the fixed yesterday label instead of a
                        // span.
                        time.setText("昨天");
                    } else {
                        // Any other day shows only the month and day, in the MM-dd pattern.
                        time.setText(monthDayFormat.format(dayFormat.parse(purchase.mShowUpdateMDInfo)));
                    }

                } catch (ParseException e) {
                    // On a parse failure the stack trace is printed and the time view gets no new
                    // text.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the tag cells in list order. Visibility is first set for the list size by
     * setTagVisibility, and then each index writes its text and stripe. With status 0, the stripes
     * follow a per-row pattern for rows 1 to 5: plain, background2, background3, plain,
     * background2. Any other status paints every stripe with background7. The switch covers
     * indexes 0 to 9 only, so names after the tenth are not shown. A null or empty list hides the
     * whole tag area with GONE. Example: with three names, left1, right1 and left2 receive them.
     */
    private void bindTags(NewPurchaseHolder holder, NewPurchaseAdapterBean item, int status) {
            if (item.categoryNameList != null && item.categoryNameList.size() > 0) {
                holder.tagAllLayout.setVisibility(View.VISIBLE);
                setTagVisibility(holder, item.categoryNameList.size());
                for (int index=0; index<item.categoryNameList.size(); index++) {
                    switch (index) {
                        case 0:
                            holder.tagLeft1.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.leftView1.setBackgroundResource(R.drawable.purchase_tag_line_background);
                            } else {
                                holder.leftView1.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 1:
                            holder.tagRight1.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.rightView1.setBackgroundResource(R.drawable.purchase_tag_line_background);
                            } else {
                                holder.rightView1.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 2:
                            holder.tagLeft2.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.leftView2.setBackgroundResource(R.drawable.purchase_tag_line_background2);
                            } else {
                                holder.leftView2.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 3:
                            holder.tagRight2.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.rightView2.setBackgroundResource(R.drawable.purchase_tag_line_background2);
                            } else {
                                holder.rightView2.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 4:
                            holder.tagLeft3.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.leftView3.setBackgroundResource(R.drawable.purchase_tag_line_background3);
                            } else {
                                holder.leftView3.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 5:
                            holder.tagRight3.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.rightView3.setBackgroundResource(R.drawable.purchase_tag_line_background3);
                            } else {
                                holder.rightView3.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 6:
                            holder.tagLeft4.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.leftView4.setBackgroundResource(R.drawable.purchase_tag_line_background);
                            } else {
                                holder.leftView4.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 7:
                            holder.tagRight4.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.rightView4.setBackgroundResource(R.drawable.purchase_tag_line_background);
                            } else {
                                holder.rightView4.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 8:
                            holder.tagLeft5.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.leftView5.setBackgroundResource(R.drawable.purchase_tag_line_background2);
                            } else {
                                holder.leftView5.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                        case 9:
                            holder.tagRight5.setText(item.categoryNameList.get(index));
                            if (status == 0) {
                                holder.rightView5.setBackgroundResource(R.drawable.purchase_tag_line_background2);
                            } else {
                                holder.rightView5.setBackgroundResource(R.drawable.purchase_tag_line_background7);
                            }
                            break;
                    }
                }

            } else {
                holder.tagAllLayout.setVisibility(View.GONE);
            }
    }

    /**
     * The cell for index i is shown when count > i. This means right row n needs count > 2n-1, and
     * left row n (for n of 2 or more) needs count > 2n-2. For count 3, left1, right1 and left2 are
     * visible and the other seven are GONE. layoutLeft1 is made visible on every call, and
     * bindTags calls this only with a non-empty list.
     */
    private void setTagVisibility(NewPurchaseHolder holder,int count) {
        holder.layoutLeft1.setVisibility((count >= 0) ? View.VISIBLE : View.GONE);
        holder.layoutLeft2.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
        holder.layoutLeft3.setVisibility(count > 4 ? View.VISIBLE : View.GONE);
        holder.layoutLeft4.setVisibility(count > 6 ? View.VISIBLE : View.GONE);
        holder.layoutLeft5.setVisibility(count > 8 ? View.VISIBLE : View.GONE);

        holder.layoutRight1.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        holder.layoutRight2.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        holder.layoutRight3.setVisibility(count > 5 ? View.VISIBLE : View.GONE);
        holder.layoutRight4.setVisibility(count > 7 ? View.VISIBLE : View.GONE);
        holder.layoutRight5.setVisibility(count > 9 ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls super.getItemAt because this class overrides getItemAt to call this method, so calling
     * the override here would recurse without end. The cast throws ClassCastException if the
     * adapter holds items of another type.
     */
    public NewPurchaseAdapterBean getPurchaseBean(int position) {
        return (NewPurchaseAdapterBean) super.getItemAt(position);
    }

    public List<NewPurchaseAdapterBean> getPurchaseBeans() {
        // This is an unchecked cast of the base list. It holds only as long as every item added is
        // a NewPurchaseAdapterBean.
        return (List<NewPurchaseAdapterBean>) super.getItems();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewPurchaseHolder newPurchaseHolder;
        if (convertView == null) {
            newPurchaseHolder = new NewPurchaseHolder();
            convertView = inflater.inflate(R.layout.item_new_purchase, parent, false);
            ViewUtils.inject(newPurchaseHolder, convertView);
            convertView.setTag(newPurchaseHolder);
        } else {
            newPurchaseHolder = (NewPurchaseHolder) convertView.getTag();
        }

        newPurchaseHolder.bind(position);
        return convertView;
    }

    /**
     * The three base-class accessors below are routed to the typed methods, so code using the base
     * API receives the same beans as code using the typed ones.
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
