/*
 * Feeds a list view with car model rows, each showing a model name and its logo name, where the
 * logo name works as a section header. getView reuses row views through a holder kept in the view
 * tag. It shows the header only on the first row and wherever the logo name differs from the row
 * above, so a list grouped by logo gets one header per group.
 */
package com.teldefen.app.commodity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.commodity.model.CarModels;

import java.util.List;

public class CarModelAdapter extends BaseAdapter {

    private String             defaultText = "";
    private Context            context;
    private List<CarModels>    models;

    /**
     * The list is kept by reference and read directly, so positions and count follow it; it must
     * not be null, since getCount calls size on it.
     */
    public CarModelAdapter(Context context,List<CarModels> models) {
        super();
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    public CarModels getCarModel(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getCarModel(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_car_model_item, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.titleTitle = (TextView) convertView.findViewById(R.id.title_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTv.setText(getCarModel(position).getCarModelName());
        holder.titleTitle.setText(getCarModel(position).getLogoName());
        // The header visibility is set on every bind because a recycled row keeps the previous
        // row's state. For logo names A, A, B: row 0 shows A with tag 1, row 1 hides its header
        // with tag 3, and row 2 shows B with tag 2.
        if(position == 0){
            holder.titleTitle.setVisibility(View.VISIBLE);
            holder.titleTitle.setTag(1);
        }else{
            // TextUtils.equals treats two null logo names as equal, so consecutive nulls share one
            // header.
            if(!TextUtils.equals(getCarModel(position).getLogoName(), getCarModel(position - 1).getLogoName())){
                holder.titleTitle.setVisibility(View.VISIBLE);
                holder.titleTitle.setTag(2);
            }else{
                holder.titleTitle.setVisibility(View.GONE);
                holder.titleTitle.setTag(3);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView titleTv;
        public TextView titleTitle;
    };
}
