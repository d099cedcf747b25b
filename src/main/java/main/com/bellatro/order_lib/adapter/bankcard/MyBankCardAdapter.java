/*
 * Lists the user's saved bank cards, one recycled row per card, with the card's account string
 * passed through MoneyFormatter. Click handling is optional: the listener starts null, and the
 * card tag and listener are attached only to rows bound after setListener has been given a
 * listener.
 */
package main.com.bellatro.order_lib.adapter.bankcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.R;

import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.BankCardModel;
import main.com.bellatro.order_lib.util.MoneyFormatter;

/**
 * 我的银行卡adapter
 */
public class MyBankCardAdapter extends BaseAdapter {

    private Context context;
    private List<BankCardModel> cards;
    /**
     * Null until setListener is called; while it is null, getView attaches neither a click
     * listener nor the card tag.
     */
    private View.OnClickListener listener;

    /**
     * Takes no listener, so setListener has to be called before rows are bound for them to respond
     * to clicks.
     */
    public MyBankCardAdapter(Context context, List<BankCardModel> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    public BankCardModel getCard(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_bank_item, null);
            holder = new BankCardHolder();
            holder.cardNumber = (TextView) convertView.findViewById(R.id.bank_card_num_tv);
            convertView.setTag(holder);
        } else {
            holder = (BankCardHolder) convertView.getTag();
        }
        BankCardModel bankCardModel = getCard(position);
        holder.cardNumber.setText(MoneyFormatter.format(bankCardModel.account));

        // Skipped when listener is null, so a recycled row then keeps whatever tag and listener an
        // earlier bind gave it.
        if (listener != null) {
            // Uses the same R.id.logo_iv key as the card type adapter, so a listener reads the
            // tapped card the same way for both lists.
            convertView.setTag(R.id.logo_iv, bankCardModel);
            convertView.setOnClickListener(listener);
        }
        return convertView;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    private class BankCardHolder {
        TextView cardNumber;
    }
}
