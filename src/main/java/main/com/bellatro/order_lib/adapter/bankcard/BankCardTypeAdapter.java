/*
 * Backs a list of bank card types, showing each model's name in a row inflated from a layout with
 * a logo view and a title. Rows are recycled through a holder kept in the view's plain tag. The
 * card is stored on the row under the R.id.logo_iv tag key, so the one shared click listener can
 * read which card was tapped.
 */
package main.com.bellatro.order_lib.adapter.bankcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.BankCardModel;

/**
 * 银行类型adapter
 */
public class BankCardTypeAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so changes the caller makes to this list are what the adapter
     * shows on its next refresh.
     */
    private List<BankCardModel> cards;
    private Context context;
    /**
     * The same listener is set on every row; since no position reaches it, it has to read the card
     * from the view's R.id.logo_iv tag.
     */
    private View.OnClickListener listener;

    public BankCardTypeAdapter(Context context, List<BankCardModel> cards, View.OnClickListener listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; the holder caches the child
        // lookups for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.bank_card_type_item, null);
            holder.logo = (SimpleDraweeView) convertView.findViewById(R.id.logo_iv);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getCard(position).name);
        // A keyed tag does not replace the holder in the plain tag, and it is rewritten on every
        // bind so a recycled row never keeps the previous card.
        convertView.setTag(R.id.logo_iv, getCard(position));
        convertView.setOnClickListener(listener);
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView logo;
        TextView title;
    }
}
