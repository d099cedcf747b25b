/*
 * Shows the history of after-sale applications as list rows, one per ApplySaleListEntity held by
 * the base adapter. getView reuses rows through ApplySaleViewHolder, whose views xUtils injects
 * from the row layout. Its bind first clears the row, then fills the time, role label, status
 * text, remark and a strip of images. The isSeller flag given at construction decides which label
 * each role gets. Tapping an image opens LookImageActivity with the record's whole picture list
 * and the tapped URL, and a record whose subRefundStatus is 50 also shows its refund code and a
 * refund summary in place of the plain remark.
 */
package main.com.bellatro.order_lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.LookImageActivity;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import main.com.bellatro.order_lib.adapter.bean.ApplySaleListEntity;
import main.com.bellatro.order_lib.type.AfterSaleType;
import main.com.bellatro.order_lib.type.RoleType;

/**
 * 申请售后记录列表
 */

public class ApplySaleAdapter extends AbstractBaseAdapter {

    /**
     * Fixed at construction and read by every bind to pick the role label variant.
     */
    private boolean isSeller;

    public ApplySaleAdapter(Context context, ViewGroup view, boolean isSeller) {
        super(context, view);
        this.isSeller = isSeller;
    }

    /**
     * Every item in the base adapter must be an ApplySaleListEntity, or this cast throws
     * ClassCastException; getItemAt and getItem both route here so callers get the typed entity.
     */
    public ApplySaleListEntity getSaleEntity(int position) {
        return (ApplySaleListEntity) super.getItemAt(position);
    }

    @Override
    public AdapterBean getItemAt(int position) {
        return getSaleEntity(position);
    }

    @Override
    public Object getItem(int position) {
        return getSaleEntity(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplySaleViewHolder vh;
        // A new row is inflated without attaching it to parent, since the list attaches it; the
        // holder is stored as the tag so a recycled row skips injection.
        if (convertView == null) {
            vh = new ApplySaleViewHolder();
            convertView = inflater.inflate(R.layout.item_apply_sale_act,parent,false);
            ViewUtils.inject(vh,convertView);
            convertView.setTag(vh);
        } else {
            vh = (ApplySaleViewHolder) convertView.getTag();
        }
        vh.bind(position);
        return convertView;
    }

    private class ApplySaleViewHolder{

        @ViewInject(R.id.tv_create_time)
        TextView createTimeView;
        @ViewInject(R.id.tv_type)
        TextView typeView;
        @ViewInject(R.id.tv_title)
        TextView titleView;
        @ViewInject(R.id.tv_no)
        TextView noView;
        @ViewInject(R.id.tv_desc)
        TextView descView;
        @ViewInject(R.id.ll_img)
        LinearLayout imageLayout;

        @SuppressLint("")
        void bind(int pos) {
            // Recycled rows keep the previous record's text and image views; without this clear,
            // addView below would pile images from earlier records onto this row.
            resetViews();
            ApplySaleListEntity entity = getSaleEntity(pos);
            createTimeView.setText(entity.createDT);
            typeView.setText(getRoleLabel(entity.userType,isSeller,entity.subRefundStatus));
            titleView.setText(entity.statusDesc);
            descView.setText(entity.remark);
            descView.setVisibility(StringUtils.isEmpty(entity.remark) ? View.GONE : View.VISIBLE);

            // With no pictures the strip stays hidden, as resetViews left it.
            if(entity.pics != null && !entity.pics.isEmpty()){
                imageLayout.setVisibility(View.VISIBLE);
                for(final String pic : entity.pics){
                    SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout
                            .img_product,imageLayout,false);
                    ImageHelper.loadImage(imageView,pic);
                    imageLayout.addView(imageView);

                    // Each image gets the full list so the viewer can show all of them, opening at
                    // this one.
                    setImageClickListener(imageView,entity.pics,pic);
                }
            }

            // Only for status 50: the number row appears, and the description set above is
            // replaced and shown even when the remark is empty.
            if(entity.subRefundStatus == 50){
                noView.setText("" + entity.refundCode);
                noView.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                // Appends the refund type label, then the amount only when it is above zero, then
                // the remark when present; with an amount of 0 and no remark the text is just the
                // type label.
                sb.append("" + getRefundTypeLabel(entity.refundType)).append(entity.actualRefundAmount > 0 ? ""
                        + entity.actualRefundAmount : "").append(StringUtils.isNotEmpty(entity.remark) ? "" + entity.remark : "");
                descView.setText(sb.toString());
                descView.setVisibility(View.VISIBLE);
            }
        }

        private void resetViews() {
            createTimeView.setText("");
            typeView.setText("");
            titleView.setText("");
            noView.setText("");
            noView.setVisibility(View.GONE);
            descView.setText("");
            descView.setVisibility(View.GONE);
            imageLayout.removeAllViews();
            imageLayout.setVisibility(View.GONE);
        }

        /**
         * Checks the role codes in order; a role matching none keeps the initial label, and the
         * refund group's label changes with isSeller only when subRefundStatus is 100.
         */
        private String getRoleLabel(int role,boolean isSeller,int subRefundStatus){
            String label = "";
            if(role == RoleType.CANVASSER.getCode() || role == RoleType.FINANCE.getCode()){
                label = "";
            }else if(role == RoleType.REFUND_GROUP.getCode()){
                label = "";
                if(subRefundStatus == 100){
                    label = isSeller ? "" : "";
                }
            }else if(role == RoleType.BUSINESS.getCode()){
                label = isSeller ? "" : "";
            }else if(role == RoleType.BUYER.getCode()){
                label = isSeller ? "" : "";
            }else if(role == RoleType.SELLER.getCode()){
                label = isSeller ? "" : "";
            }else if(role == RoleType.SYSTEM.getCode()){
                label = "";
            }
            return label;
        }

        /**
         * A refund type code matching none of the four AfterSaleType values keeps the initial
         * label.
         */
        private String getRefundTypeLabel(int type){
            String typeLabel = "";
            if(type == AfterSaleType.ONLY_REFUND.getCode()){
                typeLabel = AfterSaleType.ONLY_REFUND.getLabel();
            }else  if(type == AfterSaleType.ONLY_RETURN_GOODS.getCode()){
                typeLabel = AfterSaleType.ONLY_RETURN_GOODS.getLabel();
            }else if(type == AfterSaleType.RETURN_GOODS_AND_REFUND.getCode()){
                typeLabel = AfterSaleType.RETURN_GOODS_AND_REFUND.getLabel();
            }else if(type == AfterSaleType.EXCHANGE_GOODS.getCode()){
                typeLabel = AfterSaleType.EXCHANGE_GOODS.getLabel();
            }
            return typeLabel;
        }
        private void setImageClickListener(View imageView,final ArrayList<String> items,final String item){
            imageView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // A null list means there is nothing to page through, so the tap is ignored.
                    if(items == null){
                        return;
                    }
                    Intent intent = new Intent(context,LookImageActivity.class);
                    intent.putStringArrayListExtra("extra_imageUrlArray",items);
                    intent.putExtra("extra_imageUrl",item);
                    // Activities of this base class open the viewer through their fade transition;
                    // any other context starts it plainly.
                    if(context instanceof AbstractBaseActivity){
                        ((AbstractBaseActivity)context).startActivityWithFade(intent);
                    }else{
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
