/*
 * Shows a list of ChildCarBulerBean entries as rows. Each row splits its car_all text into a title
 * and a subtitle, and has a delete icon that removes the entry and refreshes the list. The
 * constructor keeps the caller's list object itself, so deletions change that same list. getBean
 * wraps that list in a fresh bean so the caller can read the result.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ChildCarBulerBean;

import java.util.ArrayList;
import java.util.List;

public class AddCarAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor argument, which must not be null because
     * getCount and getView call it directly.
     */
    private List<ChildCarBulerBean> dataList=new ArrayList<>();

    private Context context;

    /**
     * @param dataList list数据
     * @param mContext 上下文
     */
    public AddCarAdapter(List<ChildCarBulerBean> dataList, Context mContext) {
        this.dataList = dataList;
        this.context = mContext;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CarItemHolder holder;
        // A row is inflated only when nothing is recycled; its views are cached in a CarItemHolder
        // tag so reused rows skip findViewById.
        if (convertView == null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_addcar,null);
            holder=new CarItemHolder();
            holder.titleView=convertView.findViewById(R.id.car_title);
            holder.deleteView=convertView.findViewById(R.id.img_del);
            holder.subTitleView = convertView.findViewById(R.id.car_subTitle);
            convertView.setTag(holder);
        }else{
            holder= (CarItemHolder) convertView.getTag();
        }
        ChildCarBulerBean smallCarBean=dataList.get(position);
        // car_all must contain ">": text before the last ">" becomes the subtitle and text after
        // it the title, so "A>B>C" shows subtitle "A>B" and title "C".
        holder.subTitleView.setText(smallCarBean.car_all.substring(0,smallCarBean.car_all.lastIndexOf(">")));
        holder.titleView.setText(smallCarBean.car_all.substring(smallCarBean.car_all.lastIndexOf(">")+1,smallCarBean.car_all.length()));
        holder.deleteView.setOnClickListener(new View.OnClickListener() { //删除事件
            @Override
            public void onClick(View v) {
                // Removal uses the position captured at bind time; notifyDataSetChanged rebinds
                // the visible rows so each listener gets its current index.
                dataList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class CarItemHolder{
        TextView titleView;
        TextView subTitleView;
        ImageView deleteView;
    }

    /**
     * The returned bean's list_data is this adapter's own list, so later deletions show through
     * it.
     */
    public ChildCarBulerBean getBean(){
        ChildCarBulerBean childCarBulerBean=new ChildCarBulerBean();
        childCarBulerBean.list_data=dataList;
        return childCarBulerBean;
    }
}
