package com.teldefen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * RecyclerView adapter that shows a list of tag strings, each with a coloured line background.
 */
public class PurchaseTagAdapter extends RecyclerView.Adapter{
    private List<String> tags;
    private Context context;
    public PurchaseTagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TagHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_purchase_list_tag, parent, false);
        TagHolder holder = new TagHolder(rootView);
        return holder;
    }

    private int[] backgrounds = new int[]{
            R.drawable.purchase_tag_line_background2,
            R.drawable.purchase_tag_line_background3,
            R.drawable.purchase_tag_line_background,
    };
    // index into backgrounds, advanced once per pair of tags
    private int selectedIndex;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagHolder) holder, position);
    }

    /**
     * The first two tags always use the plain background. From position 2 on, each pair shares
     * backgrounds[selectedIndex], which is derived from the position and wraps after the last
     * entry. Positions 2-3 get background2, 4-5 background3, 6-7 the plain one, and 8-9
     * background2 again. Because selectedIndex is computed from the position, the colours do not
     * depend on the order in which rows are bound.
     */
    public void bindTag(TagHolder holder, int position) {
        holder.tagLeft.setText(tags.get(position));
        if (position == 0 || position == 1) {
            holder.leftView.setBackgroundResource(R.drawable.purchase_tag_line_background);
        } else {
            if (position % 2 == 0 || (position-1) % 2 == 0) {
                selectedIndex = ((position - 2) / 2) % backgrounds.length;
                holder.leftView.setBackgroundResource(backgrounds[selectedIndex]);
            }
        }
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setTags is called.
        return (tags == null) ? 0 : tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_item_tag_left)
        TextView tagLeft;
        @ViewInject(R.id.item_item_left_view)
        View leftView;

        public TagHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }
    }
}
