/*
 * Shows a list of AddressModel entries as rows that each display a name, a mobile number and a
 * one-line address. setAddresses copies the caller's entries into the adapter's own list. getView
 * reuses a recycled row through the ViewHolder kept in its tag, then binds the entry at the
 * requested position from that list.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.address.model.AddressModel;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends AbstractBaseAdapter {
    /**
     * Owned by the adapter and refilled in place by setAddresses, so adding to or removing from
     * the caller's list afterwards does not change the rows.
     */
    private List<AddressModel> addresses =new ArrayList<>();

    public AddressAdapter(final Context context, final ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    private class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;

        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            AddressModel addressModel =addresses.get(position);
            name.setText(addressModel.getName());
            phone.setText(addressModel.getMobile());
            // CityAreaConstant turns the area ID into a province, city and area name, which is
            // joined to the detail address with a single space.
            address.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(addressModel.getAreaID())+" "+addressModel.getDetailAdd());

        }
    }




    public void setAddresses(final List<AddressModel> addresses) {
        // Replaces the contents without asking for a redraw; a null argument makes addAll throw.
        this.addresses.clear();
        this.addresses.addAll(addresses);
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertview == null) {
            viewHolder=new ViewHolder();
            convertview=inflater.inflate(R.layout.item_choose_receipt,viewGroup,false);
            viewHolder.name=(TextView)convertview.findViewById(R.id.txt_name);
            viewHolder.phone=(TextView)convertview.findViewById(R.id.txt_phone);
            viewHolder.address=(TextView)convertview.findViewById(R.id.txt_address);
            convertview.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertview.getTag();
        }
        viewHolder.bind(position);
        return convertview;
    }

    @Override
    public int getCount() {
        return addresses==null?0:addresses.size();
    }
}
