/*
 * Shows a list of logistics entries, one row each, with a name line and an optional custom-name
 * line. getView inflates or reuses a row and keeps a holder in the row's tag. The holder's bind
 * then reads the item at that position from the base adapter and fills both text views.
 */
package main.com.bellatro.order_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import main.com.bellatro.order_lib.adapter.bean.LogsticsListEntity;

/**
 * 描述：物流列表适配器
 */
public class LogisticsAdapter extends AbstractBaseAdapter {

    public LogisticsAdapter(Context context, ViewGroup listContainer) {
        super(context, listContainer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsHolder holder;
        // A row is inflated only when none is offered for reuse. ViewUtils.inject fills the
        // holder's @ViewInject fields, and storing the holder in the tag lets a recycled row skip
        // both steps.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_logistics, parent, false);
            holder = new LogisticsHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    class LogisticsHolder {
        @ViewInject(R.id.tv_name)
        TextView nameView;
        @ViewInject(R.id.tv_tips)
        TextView tipsView;

        public void bind(int location) {
            AdapterBean data = getItemAt(location);
            // Items that are not LogsticsListEntity are skipped, so a reused row keeps the text it
            // showed before.
            if (data instanceof LogsticsListEntity) {
                LogsticsListEntity logic = (LogsticsListEntity) data;
                nameView.setText(logic.logisticName);
                tipsView.setText(getStringFormatted(R.string.custom_name, logic.customName));
                // The tips text is built from the custom_name format string but hidden when
                // customName is empty; for example, "" gives GONE.
                tipsView.setVisibility(StringUtils.isNotEmpty(logic.customName) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
