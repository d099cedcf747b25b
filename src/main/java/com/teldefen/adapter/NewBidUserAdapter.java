/*
 * Shows bid entries in a RecyclerView, one row for each element of the list passed to the
 * constructor. The caller sets the two click listeners before rows are bound. Each bind tags both
 * image buttons with the row's bean, so a listener reads the clicked view's tag to learn which
 * entry was tapped. Rows whose bidlistType is 0 show the store title and begin a store section.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.bellatro.android.util.NumberUtils;

import java.util.List;

public class NewBidUserAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference from the constructor rather than copied, so the caller's later changes
     * appear only once the caller notifies the adapter.
     */
    private List<NewBidUserAdapterBean> bids;
    /**
     * Both listeners are read at bind time, so rows already on screen keep the listener they were
     * bound with until they are bound again.
     */
    private View.OnClickListener upClickListener;
    private View.OnClickListener minClickListener;

    public void setUpClickListener(View.OnClickListener upClickListener) {
        this.upClickListener = upClickListener;
    }

    public void setMinClickListener(View.OnClickListener minClickListener) {
        this.minClickListener = minClickListener;
    }

    public NewBidUserAdapter(Context context, List<NewBidUserAdapterBean> bids){
        this.context = context;
        this.bids = bids;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewBidUserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_temp_type1,parent,false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The position comes from the RecyclerView and lies within bids.size(), which getItemCount
        // reports.
        final NewBidUserAdapterBean bean = bids.get(position);

        final NewBidUserViewHolder viewHolder = (NewBidUserViewHolder) holder;
        // Type 0 opens a store section: the title shows, with a spacer above it except on row 0,
        // so the list does not start with a gap. Any other type hides both, so the row joins the
        // section above. Example: types [0, 1, 0] give row 0 a title only, row 1 neither, and row
        // 2 a spacer and a title.
        if(bean.bidlistType == 0){
            viewHolder.storeView.setVisibility(View.VISIBLE);
            if(position == 0){
                viewHolder.emptyView.setVisibility(View.GONE);
            }else {
                viewHolder.emptyView.setVisibility(View.VISIBLE);
            }
        }else {
            viewHolder.emptyView.setVisibility(View.GONE);
            viewHolder.storeView.setVisibility(View.GONE);
        }
        // The holder is reused for other positions, so tags and listeners are set again on every
        // bind; the tag is how the shared listeners find this row's bean.
        viewHolder.minButton.setTag(bean);
        viewHolder.upButton.setTag(bean);
        viewHolder.upButton.setOnClickListener(upClickListener);
        viewHolder.minButton.setOnClickListener(minClickListener);
        viewHolder.storeView.setText(bean.userBean.storeTitle);
        viewHolder.numberView.setText(String.valueOf(bean.categoryNumebr));
        viewHolder.titleView.setText(bean.cateGoryGroup);
        viewHolder.categoryView.setText(bean.bidDesc);
        // NumberUtils formats the price text, and a currency sign is prefixed to it.
        viewHolder.moneyView.setText("¥"+ NumberUtils.toThousandSymbolStringWithZero(bean.price));

    }

    @Override
    public int getItemCount() {
        return bids.size();
    }

    /**
     * Looks each child view up once, when the row is created, so that binding does not search the
     * view tree again.
     */
    private class NewBidUserViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private TextView storeView,titleView,moneyView,categoryView,numberView;
        private ImageView upButton,minButton;
        private View emptyView;
        public NewBidUserViewHolder(View  itemView) {
            super( itemView );
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            moneyView = (TextView) itemView.findViewById(R.id.txt_category_money);
            categoryView = (TextView) itemView.findViewById(R.id.txt_category_type);
            numberView = (TextView) itemView.findViewById(R.id.txt_number);
            upButton = (ImageView) itemView.findViewById(R.id.img_up);
            minButton = (ImageView) itemView.findViewById(R.id.img_min);
            emptyView = itemView.findViewById(R.id.empty_layout);
            storeView = (TextView) itemView.findViewById(R.id.txt_storeTitle);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
        }
    }
}
