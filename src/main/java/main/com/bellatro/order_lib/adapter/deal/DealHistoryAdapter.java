/*
 * Renders the transaction history list with two row kinds in one adapter. Entries with an empty
 * record code become date title rows; the rest become transaction rows with id, time, signed
 * amount, type label, status and, for status 1, a breakdown of trade amount, fee and commission.
 * Items are stored by AbstractBaseAdapter and cast to DealHistoryModel on the way out. getView
 * reuses convertView only when its holder matches the item's row kind and otherwise inflates a
 * fresh layout. Transaction rows are reset by clearAmountViews before binding, so a recycled row
 * does not keep another record's breakdown.
 */
package main.com.bellatro.order_lib.adapter.deal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Collection;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.DealHistoryModel;
import main.com.bellatro.order_lib.util.DateFormatter;
import main.com.bellatro.order_lib.util.MoneyFormatter;

/**
 * 交易历史adapter
 */
public class DealHistoryAdapter extends AbstractBaseAdapter {

    /**
     * Used to inflate row layouts and to resolve colors; the same context is passed to the base
     * class.
     */
    private Context context;

    /**
     * Each accessor routes through getRecord or getRecords, so any item that is not a
     * DealHistoryModel fails with a ClassCastException here.
     */
    @Override
    public AbstractBaseAdapter.AdapterBean getItemAt(int position) {
        return getRecord(position);
    }

    @Override
    public Collection getItems() {
        return getRecords();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public DealHistoryAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        this.context = context;
    }

    public DealHistoryModel getRecord(int position) {
        // Unchecked downcast of the base item; every item added has to be a DealHistoryModel.
        return (DealHistoryModel) super.getItemAt(position);
    }

    public List<DealHistoryModel> getRecords() {
        // Casts the base collection to a List, which throws if the base does not hold one; the
        // element type is not checked.
        return (List<DealHistoryModel>) super.getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DealHistoryModel recod = getRecord(position);
        RecordHolder holder = null;
        TitleHolder holder1 = null;
        // A title item needs a new row unless the recycled view already holds a TitleHolder; for
        // example, a recycled transaction row shown for an empty-code item is replaced by a fresh
        // title layout.
        if (TextUtils.isEmpty(recod.getRecordCode())
                && !(convertView != null && convertView.getTag() instanceof TitleHolder)) {
            holder1 = new TitleHolder();
            convertView = View.inflate(context, R.layout.deal_history_list_title_item, null);
            holder1.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            convertView.setTag(holder1);
        } else if (!TextUtils.isEmpty(recod.getRecordCode())
                && !(convertView != null && convertView.getTag() instanceof RecordHolder)) {
            // A transaction item with no view, or with a recycled title view, gets the record
            // layout inflated and all of its child views cached in one go.
            holder = new RecordHolder();
            convertView = View.inflate(context, R.layout.deal_history_list_item, null);
            holder.idText = (TextView) convertView.findViewById(R.id.id_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
            holder.statusTypeText = (TextView) convertView.findViewById(R.id.txt_statusType);
            holder.tradeAmountLayout = (LinearLayout) convertView.findViewById(R.id.ll_trade_amount);
            holder.tradeAmountText = (TextView) convertView.findViewById(R.id.tv_trade_amount);
            holder.tradeFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_trade_fee);
            holder.tradeFeeText = (TextView) convertView.findViewById(R.id.tv_trade_fee);
            holder.commissionLayout = (LinearLayout) convertView.findViewById(R.id.ll_commission);
            holder.commissionText = (TextView) convertView.findViewById(R.id.tv_commission);
            holder.splitLine = (LinearLayout) convertView.findViewById(R.id.ll_split_line);

            convertView.setTag(holder);
        } else if (convertView.getTag() instanceof RecordHolder) {
            // Reached only when convertView exists and its holder already matches the item's kind,
            // so the tag type alone picks the holder.
            holder = (RecordHolder) convertView.getTag();
        } else {
            // The only remaining case is a title item whose recycled view holds a TitleHolder.
            holder1 = (TitleHolder) convertView.getTag();
        }
        // holder is set only for transaction items and holder1 only for title items, so exactly
        // one of the two branches binds.
        if (holder != null) {
            // The reset has to come first because only status 1 turns the breakdown back on;
            // without it, a row recycled from a status-1 record would show its old amounts.
            clearAmountViews(holder);
            holder.dateText.setText(DateFormatter.formatDateTime(recod.getCreateDT()));
            holder.idText.setText(recod.getRecordCode());
            // Zero falls into the else branch: a charge of 0 shows without a plus in black, while
            // 12 shows a plus before the formatted amount in the app color.
            if (recod.getCharge() > 0) {
                holder.priceText.setTextColor(context.getResources().getColor(R.color.teldefen_app_color));
                holder.priceText.setText("+" + MoneyFormatter.format(recod.getCharge()) + "元");
            } else {
                holder.priceText.setTextColor(context.getResources().getColor(R.color.black));
                holder.priceText.setText(MoneyFormatter.format(recod.getCharge()) + "元");
            }
            // Codes without a case leave the type label as it was last set on this view.
            switch (recod.getProcessStatus()) {
                case 1:
                    holder.statusTypeText.setText("交易");
                    break;
                case 2:
                case 3:
                case 4:
                    holder.statusTypeText.setText("提现");
                    break;
                case 5:
                    holder.statusTypeText.setText("退回");
                    break;
                case 6:
                    holder.statusTypeText.setText("服务费");
                    break;
                case 7:
                    holder.statusTypeText.setText("佣金");
                    break;
                case 20:
                    holder.statusTypeText.setText("售后");
                    break;
                default:
                    break;
            }
            // Sets the status text and color; only status 1 also opens the amount breakdown.
            switch (recod.getProcessStatus()) {
                case 1://交易成功
                    holder.splitLine.setVisibility(View.VISIBLE);

                    holder.tradeAmountLayout.setVisibility(View.VISIBLE);
                    holder.tradeAmountText.setText("+" + MoneyFormatter.format(recod.getTradeAmount()) + "元");

                    // Fee and commission lines are visible only when above zero; their text is set
                    // either way but stays hidden otherwise.
                    holder.tradeFeeLayout.setVisibility(recod.getTradeFee() > 0 ? View.VISIBLE : View.GONE);
                    holder.tradeFeeText.setText("-" + MoneyFormatter.format(recod.getTradeFee()) + "元");

                    holder.commissionLayout.setVisibility(recod.getCommission() > 0 ? View.VISIBLE : View.GONE);
                    holder.commissionText.setText("-" + MoneyFormatter.format(recod.getCommission()) + "元");

                    holder.statusText.setTextColor(context.getResources().getColor(R.color.stalls_release_success_text_color));
                    holder.statusText.setText("处理成功");
                    break;
                case 2://处理成功
                case 5:
                case 6:
                case 7:
                case 20:
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.stalls_release_success_text_color));
                    holder.statusText.setText("处理成功");
                    break;
                case 3://处理失败
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.teldefen_app_color));
                    holder.statusText.setText("处理失败");
                    break;
                case 4://处理中
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.teldefen_app_color));
                    holder.statusText.setText("处理中");
                    break;
                // Unlisted codes leave the status text and color as the view last had them.
                default:
                    break;
            }
        } else {
            // Title rows show only the date via formatDate, while transaction rows use
            // formatDateTime.
            holder1.dateText.setText(DateFormatter.formatDate(recod.getCreateDT()));
        }
        bindHolders(holder, holder1);
        return convertView;
    }

    /**
     * Hides the split line and the three breakdown rows and empties their text, so each
     * transaction bind starts from a blank breakdown.
     */
    private void clearAmountViews(RecordHolder holder) {
        holder.splitLine.setVisibility(View.GONE);

        holder.tradeAmountLayout.setVisibility(View.GONE);
        holder.tradeAmountText.setText("");

        holder.tradeFeeLayout.setVisibility(View.GONE);
        holder.tradeFeeText.setText("");

        holder.commissionLayout.setVisibility(View.GONE);
        holder.commissionText.setText("");
    }

    private void bindHolders(RecordHolder holder, TitleHolder holder1) {

    }

    /**
     * Caches the title row's date view; its type also tells getView that a recycled view holds the
     * title layout.
     */
    private class TitleHolder {
        TextView dateText;
    }

    /**
     * Caches every child view of the record layout so findViewById runs once per inflated row; its
     * type marks a recycled view as a transaction row.
     */
    private class RecordHolder {
        TextView idText;
        TextView dateText;
        TextView statusText;
        TextView priceText;
        TextView statusTypeText;

        LinearLayout tradeAmountLayout;
        TextView tradeAmountText;	//交易金额
        LinearLayout tradeFeeLayout;
        TextView tradeFeeText;	//服务费
        LinearLayout commissionLayout;
        TextView commissionText;	//佣金

        LinearLayout splitLine;     //分隔线
    }
}
