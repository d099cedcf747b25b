/*
 * Lists AddrTencenBean.DataEntity entries, each row showing an entity's address and title.
 * setAddressBean replaces the adapter's own list with the bean's data entries. getView reuses a
 * recycled row through the ViewHolder kept in its tag before binding the entry at that position.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.AddrTencenBean;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TencentAddressAdapter extends AbstractBaseAdapter {
    private List<AddrTencenBean.DataEntity> entities =new ArrayList<>();
    public TencentAddressAdapter(final Context context, final ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    public void setAddressBean(final AddrTencenBean bean) {
        entities.clear();
        // The list is cleared first, so each call shows only the latest bean's entries; a null
        // from getData makes addAll throw.
        entities.addAll(bean.getData());
    }

    private class ViewHolder{
        TextView address;
        TextView title;
        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            AddrTencenBean.DataEntity entity =entities.get(position);
            address.setText(entity.getAddress());
            title.setText(entity.getTitle());

        }
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertview == null) {
            viewHolder=new ViewHolder();
            convertview=inflater.inflate(R.layout.item_choose_receipt_tencen,viewGroup,false);
            // The address text goes into the view with the id txt_na and the title into the view
            // with the id txt_addr.
            viewHolder.address=(TextView)convertview.findViewById(R.id.txt_na);
            viewHolder.title=(TextView)convertview.findViewById(R.id.txt_addr);
            convertview.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertview.getTag();
        }
        viewHolder.bind(position);
        return convertview;
    }

    @Override
    public int getCount() {
        return entities==null?0:entities.size();
    }
}
