/*
 * Shows each AddressModel in a list row, with the name and mobile number on one line and the area
 * name plus detailed address on another. getView reuses recycled rows through a ViewHolder kept as
 * the row's default tag. It attaches the row's address twice: to the row under R.id.text for the
 * item listener, and as the edit button's plain tag for the edit listener. That lets the two
 * shared listeners tell which address was tapped.
 */
package com.teldefen.app.address.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.address.model.AddressModel;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is stored as given, not copied, so later changes to it show only after the adapter
     * is told the data changed.
     */
    private List<AddressModel> addresses;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener editClickListener;

    public AddressListAdapter(Context context, List<AddressModel> addresses, View.OnClickListener itemClickListener, View.OnClickListener editClickListener) {
        this.context = context;
        this.addresses = addresses;
        this.itemClickListener = itemClickListener;
        this.editClickListener = editClickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    public AddressModel getAddress(int position) {
        return addresses.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an address when the list is
        // reordered or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.address_item, null);
            holder.consigneeTv = (TextView) convertView.findViewById(R.id.consignee_tv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
            holder.editBtn = (Button) convertView.findViewById(R.id.edit_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AddressModel address = getAddress(position);
        holder.consigneeTv.setText(address.getName() + " " + address.getMobile());

        // The area id is turned into display names through CityAreaConstant; the detailed address
        // follows after one space.
        String areaName = CityAreaConstant.getShowProvinceCityAreaNameInfo(address.getAreaID());
        holder.addressTv.setText(areaName + " " + address.getDetailAdd());

        // The keyed tag keeps the ViewHolder stored as the default tag intact, so recycling still
        // finds it.
        convertView.setTag(R.id.text, address);
        convertView.setOnClickListener(itemClickListener);

        // The button's default tag is free, since the holder lives on the row view, not on the
        // button.
        holder.editBtn.setTag(address);
        holder.editBtn.setOnClickListener(editClickListener);

        return convertView;
    }

    private class ViewHolder {
        TextView consigneeTv;
        TextView addressTv;
        Button editBtn;
    }

}
