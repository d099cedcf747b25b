/*
 * Draws a vertical delivery timeline, one row per LogisticsDetailEntity.DeliverListEntity held by
 * the base adapter. bind resets a recycled row, highlights position 0 with the active color and an
 * orange dot, hides the connecting line above the first row and below the last, then picks status
 * and detail text by viewStatus 1 to 4. For collection and for two of the transport types it
 * builds a SpannableString, tags the detail view with a mobile number under R.id.tag_phone and
 * enables LinkMovementMethod so the spans take taps. Collection rows also list car parts with
 * their images through addCarParts, and tapping an image opens LookImageActivity.
 */
package main.com.bellatro.order_lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.LookImageActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.util.FrescoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.LogisticsDetailEntity;

/**
 * 物流详情页adapter
 */

public class LogisticsDetailAdapter extends AbstractBaseAdapter {

    public LogisticsDetailAdapter(Context context,
                                  ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    /**
     * Appends one item_car_parts view per part of the item's canvassion to root, titled in the
     * given color; getCanvassion() and its parts list must be non-null or the loop throws
     * NullPointerException.
     */
    private void addCarParts(ViewGroup root,LogisticsDetailEntity.DeliverListEntity item,int color) {
        List<LogisticsDetailEntity.DeliverListEntity.CanvassionEntity.CarPartsEntity> tempList = item.getCanvassion().getCarPartsList();
        for (LogisticsDetailEntity.DeliverListEntity.CanvassionEntity.CarPartsEntity ii : tempList) {
            View mRootView = LayoutInflater.from(context).inflate(R.layout.item_car_parts, root, false);
            TextView mPartName = (TextView) mRootView.findViewById(R.id.text_car_part_name);
            LinearLayout mPartsContainer = (LinearLayout) mRootView.findViewById(R.id.ll_pics);
            mPartName.setText(ii.getTitle());
            mPartName.setTextColor(color);
            String image = ii.getUrl();
            if (StringUtils.isNotEmpty(image)) {
                //有图片的情况。。。需要将图片显示出来
                String[] images = image.split(",");
                // A value made only of commas, such as ",", splits to an empty array, so no images
                // are added.
                if (images.length > 0) {
                    mPartsContainer.removeAllViews();
                    for (String url : images) {
                        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater
                                .from(context)
                                .inflate(R.layout.item_carpart_pic,mPartsContainer,false);
                        FrescoUtils.setImagePath(imageView,url);
                        // Each image gets the whole array so the viewer opens at the tapped URL
                        // among all of the part's pictures.
                        setImageClickListener(imageView,images,url);
                        mPartsContainer.addView(imageView);
                    }
                }
            }
            root.addView(mRootView);
        }
    }

    /**
     * The array is copied into an ArrayList at tap time for the intent extra; when the context is
     * not an AbstractBaseActivity the tap does nothing.
     */
    private void setImageClickListener(View imageView,final String[] items,final String item){
        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(items == null){
                    return;
                }
                ArrayList<String> tempList = new ArrayList<>();
                for(int i = 0;i < items.length;i++){
                    tempList.add(items[i]);
                }
                if(context instanceof AbstractBaseActivity){
                    AbstractBaseActivity activity = (AbstractBaseActivity) context;
                    Intent intent = new Intent(activity,LookImageActivity.class);
                    intent.putExtra("extra_imageUrlArray",tempList);
                    intent.putExtra("extra_imageUrl",item);
                    activity.startActivityWithFade(intent);
                }
            }
        });
    }

    /**
     * Maps expected-arrival codes 1 to 8 to their string resources; any other code yields no text.
     */
    private String getArrivalText(int code){
        String text = "";
        switch (code){
            case 1:
                text = getStringRes(R.string.logistics_arrival_1);
                break;
            case 2:
                text = getStringRes(R.string.logistics_arrival_2);
                break;
            case 3:
                text = getStringRes(R.string.logistics_arrival_3);
                break;
            case 4:
                text = getStringRes(R.string.logistics_arrival_4);
                break;
            case 5:
                text = getStringRes(R.string.logistics_arrival_5);
                break;
            case 6:
                text = getStringRes(R.string.logistics_arrival_6);
                break;
            case 7:
                text = getStringRes(R.string.logistics_arrival_7);
                break;
            case 8:
                text = getStringRes(R.string.logistics_arrival_8);
                break;
        }
        return text;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        LogisticsViewHolder vh;
        if (convertView == null) {
            // Rows are inflated unattached, and the holder kept as the tag lets recycled rows skip
            // injection.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_logistics_detail, parent, false);
            vh = new LogisticsViewHolder();
            convertView.setTag(vh);
            ViewUtils.inject(vh, convertView);
        } else {
            vh = (LogisticsViewHolder) convertView.getTag();
        }
        vh.bind(position);
        return convertView;
    }

    class LogisticsViewHolder {

        @ViewInject(R.id.text_date)
        private TextView dateView;

        @ViewInject(R.id.text_time)
        private TextView timeView;

        @ViewInject(R.id.image_cut_line_top)
        private ImageView topLineView;

        @ViewInject(R.id.image_circle)
        private ImageView circleView;

        @ViewInject(R.id.image_cut_line_bottom)
        private ImageView bottomLineView;

        @ViewInject(R.id.text_logistics_status)
        private TextView statusView;

        @ViewInject(R.id.text_logistics_detail)
        private TextView detailView;
        @ViewInject(R.id.ll_part)
        private LinearLayout partsLayout;

        public void bind(int pos) {
            // Restores grey defaults first so highlight, hidden lines and part views from a
            // previous position do not carry over to this one.
            resetViews();

            int activeColor = getColorValue(R.color.stalls_login_button_bg);
            boolean isTopItem = pos == 0;

            // Only the first row is drawn in the active color with the orange dot, and its top
            // line is hidden so the timeline starts at it.
            if(isTopItem){
                dateView.setTextColor(activeColor);
                timeView.setTextColor(activeColor);
                topLineView.setVisibility(View.INVISIBLE);
                circleView.setImageResource(R.drawable.orange_circle_number_background);
                statusView.setTextColor(activeColor);
                detailView.setTextColor(getColorValue(R.color.black));
            }

            // The last row hides its bottom line; in a one-row list both lines are hidden.
            if(pos == getCount() - 1){
                bottomLineView.setVisibility(View.INVISIBLE);
            }

            AdapterBean adapterBean = getItemAt(pos);
            // An item of any other type leaves the row with only the reset and line styling.
            if(adapterBean instanceof LogisticsDetailEntity.DeliverListEntity){
                LogisticsDetailEntity.DeliverListEntity item = (LogisticsDetailEntity.DeliverListEntity) adapterBean;
                dateView.setText(item.getUpdateDT());
                timeView.setText(item.getUpdateTime());
                // viewStatus values outside 1 to 4 leave status and detail empty.
                switch (item.getViewStatus()){
                    case 1://已下单
                        statusView.setText(R.string.logistics_status_delivered);
                        detailView.setText(R.string.logistics_status_delivered_detail);
                        break;
                    case 2://已揽件
                        statusView.setText(R.string.logistics_status_collected);
                        // The collector's user name is formatted into the detail resource.
                        String text = getStringFormatted(R.string.logistics_status_collected_detail,item.getCanvassion().getUserName());
                        SpannableString string = new SpannableString(text);
                        // The span covers a fixed five-character stretch ending six characters
                        // before the end, so the formatted resource must keep that layout; for a
                        // 30-character text it covers indices 19 to 24.
                        string.setSpan(getActivityHelper().payLabel, text.length() - 11,
                                text.length() - 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        detailView.setText(string);
                        // The collector's mobile is kept on the detail view under R.id.tag_phone
                        // next to the span.
                        detailView.setTag(R.id.tag_phone,item.getCanvassion().getCanvassionMobile());
                        // Without LinkMovementMethod, clickable spans in a TextView do not receive
                        // taps.
                        detailView.setMovementMethod(LinkMovementMethod.getInstance());

                        // Part titles are black on the first row and grey on the others.
                        addCarParts(partsLayout,item,getColorValue(isTopItem? R.color.black :
                                R.color.grey_888888));
                        break;
                    case 3: //配送中分为三种状态
                        statusView.setText(R.string.logistics_status_transporting);
                        // Types 3, 2 and 1 each format their own detail text; any other type
                        // leaves the detail empty.
                        if(item.getType() == 3){
                            //汽配物流
                            String text3 = getStringFormatted(R.string.logistics_status_transporting_normal_detail,item.getName(),
                                    getArrivalText(item.getExpectedArrival()), NumberUtils.DECIMAL_FORMAT.format(item.getDeliveryMoney()),item.getDeliveryNo());

                            SpannableString string3 = new SpannableString(text3);
                            // Highlights the text between the last 【 and the last 】, brackets
                            // excluded: with 【 at 10 and 】 at 13 the span covers indices 11 and
                            // 12.
                            string3.setSpan(new ForegroundColorSpan(getColorValue(R.color.high_light_blue)),
                                    text3.lastIndexOf("【")+1, text3.lastIndexOf("】"),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The last four characters take the activity helper's payLabel span,
                            // so the resource must end with that part.
                            string3.setSpan(getActivityHelper().payLabel, text3.length() - 4,
                                    text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            detailView.setText(string3);
                            detailView.setTag(R.id.tag_phone,item.getMobile());
                            detailView.setMovementMethod(LinkMovementMethod.getInstance());
                        }else if(item.getType() == 2){
                            // Same layout as type 3 without a name or delivery number: highlighted
                            // bracket text and a payLabel span on the last four characters.
                            String text2 = getStringFormatted(R.string.logistics_status_transporting_moto_detail,getArrivalText(item.getExpectedArrival())
                                    , NumberUtils.DECIMAL_FORMAT.format(item.getDeliveryMoney()));

                            SpannableString string2 = new SpannableString(text2);
                            string2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.high_light_blue)), text2.
                                    lastIndexOf("【")+ 1, text2.lastIndexOf("】"),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            string2.setSpan(getActivityHelper().payLabel, text2.length() - 4,
                                    text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            detailView.setText(string2);
                            detailView.setTag(R.id.tag_phone,item.getMobile());
                            detailView.setMovementMethod(LinkMovementMethod.getInstance());
                        }else if(item.getType() == 1){
                            //上门自提
                            String tempText = getStringFormatted(R.string.logistics_status_transporting_pick_detail,getArrivalText(item.getExpectedArrival()));
                            // Pick-up rows only highlight the bracket text; no phone tag or
                            // movement method is set here.
                            SpannableString temp = new SpannableString(tempText);
                            int indexTempPost = tempText.lastIndexOf("【");
                            temp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.high_light_blue)), indexTempPost+ 1, tempText.lastIndexOf("】"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            detailView.setText(temp);
                        }
                        break;
                    case 4://已经签收
                        statusView.setText(R.string.logistics_status_signed);
                        detailView.setText(R.string.logistics_status_signed_detail);
                        break;
                }
            }
        }

        private void resetViews() {
            // Every bind starts from this state: grey text, both lines visible and grey, a grey
            // dot, and no part views.
            int defaultColor = getColorValue(R.color.grey_888888);
            dateView.setText("");
            dateView.setTextColor(defaultColor);
            timeView.setText("");
            timeView.setTextColor(defaultColor);
            topLineView.setVisibility(View.VISIBLE);
            topLineView.setImageResource(R.color.grey_888888);
            circleView.setImageResource(R.drawable.grey_circle_number_background);
            bottomLineView.setVisibility(View.VISIBLE);
            bottomLineView.setImageResource(R.color.grey_888888);
            statusView.setText("");
            statusView.setTextColor(defaultColor);
            detailView.setText("");
            detailView.setTextColor(defaultColor);

            // Clearing parts matters because addCarParts appends to this layout on each bind.
            partsLayout.removeAllViews();
        }
    }
}
