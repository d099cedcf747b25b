/*
 * Shows a list of bid types as tag buttons in a RecyclerView and keeps one of them marked as
 * chosen. setData supplies the list, and onBindViewHolder styles a row as checked when its bidType
 * is a key in selectedEntities. A click replaces the map contents with that one entry, records its
 * bidType in selectedBidType and redraws every row. getSelectedBidType reads the choice back
 * through selectedBidType. setData makes no notify call, so the view keeps its old rows until one
 * is made.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.teldefen.R;
import com.teldefen.adapter.bean.BidTypeListEntity;
import com.teldefen.adapter.bean.UploadBidbean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明类的功能：报价单适配器
 */
public class QuotedPriceAdapter2 extends RecyclerView.Adapter<QuotedPriceAdapter2.QuotedPriceViewHolder> {

    /** 是否自动选中第1个子项 */
    private boolean autoSelectFirst = true;
    private Context context;
    private List<BidTypeListEntity.DataEntity> dataList;
    /**
     * Keyed by bidType. A click clears it before its put, but selectByBid adds without clearing,
     * so entries from earlier calls stay in the map.
     */
    private Map<Integer, BidTypeListEntity.DataEntity> selectedEntities = new HashMap<Integer, BidTypeListEntity.DataEntity>();

    /**
     * Key that getSelectedBidType looks up in selectedEntities. It is 0 until a click or
     * selectByBid sets it.
     */
    private int selectedBidType;

    public QuotedPriceAdapter2(Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public QuotedPriceViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_quoted_price,
                parent, false);
        return new QuotedPriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuotedPriceViewHolder holder,  @SuppressLint("RecyclerView") final int position) {
        // bidType is boxed to an Integer for the map lookup. For example, with bidType 3 chosen,
        // only the row whose bidType is 3 shows the tag image and the checked background.
        if (selectedEntities.get(dataList.get(position).bidType) != null) {
            holder.imgTag.setVisibility(View.VISIBLE);
            holder.btnTag.setBackgroundResource(R.drawable.quoted_btn_tag_check);
        } else {
            holder.imgTag.setVisibility(View.GONE);
            holder.btnTag.setBackgroundResource(R.drawable.quoted_btn_tag_normal);
        }
        holder.btnTag.setText(dataList.get(position).bidTypeName);
        // A new listener is set on every bind. It captures the bound position, so on click it
        // reads whichever item sits at that index in dataList at that moment.
        holder.btnTag.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Clearing first leaves exactly one chosen entry after the put.
                selectedEntities.clear();
                selectedEntities.put(dataList.get(position).bidType, dataList.get(position));
                selectedBidType = dataList.get(position).bidType;
                // Redraws all rows so that the previously chosen row loses its checked style.
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Only the reference is swapped, so the rows on screen change only after a notify call.
     */
    public void setData(List<BidTypeListEntity.DataEntity> types) {
        this.dataList = types;
    }

    public BidTypeListEntity.DataEntity getSelectedBidType() {
        // Falls back to the first item when nothing is stored for selectedBidType. Returns null
        // when no list has been set or the list is empty.
        return selectedEntities.get(selectedBidType) == null ? (dataList == null || dataList.isEmpty() ? null : dataList.get(0))
                : selectedEntities.get(selectedBidType);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData supplies a list.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Selects the item whose bidType equals bid.bidType, or the first item if the map is still
     * empty afterwards. Does nothing when no list has been set or the list is empty. No notify
     * call is made here.
     */
    public void selectByBid(UploadBidbean bid) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).bidType == bid.bidType) {
                selectedBidType = dataList.get(i).bidType;
                selectedEntities.put(dataList.get(i).bidType, dataList.get(i));
                break;
            }
        }
        // The first item is used only when the map holds nothing at all, including entries left
        // from earlier selections. For example, with bid.bidType 9 absent from the list and an
        // empty map, item 0 becomes the choice.
        if (selectedEntities.size() <= 0) {
            selectedEntities.put(dataList.get(0).bidType, dataList.get(0));
            selectedBidType = dataList.get(0).bidType;
        }
    }
    
    /**
     * The button and check image are bound by xUtils annotation injection in the constructor.
     */
    static class QuotedPriceViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.btn_tag)
        Button btnTag;

        @ViewInject(R.id.img_item_tag)
        ImageView imgTag;

        public QuotedPriceViewHolder(View itemView) {
            super(itemView);
            // Must run in the constructor so that btnTag and imgTag are set before
            // onBindViewHolder uses them.
            ViewUtils.inject(this, itemView);
        }
    }
}
