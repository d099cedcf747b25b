/*
 * Lists red envelopes and, when selectable, lets the user pick one by tapping its row. The
 * selection is a single entity shared by all rows. A tap stores it, redraws the list so that only
 * rows with the same redPackageID show a check, and then calls the optional listener. The
 * selectable and showStatus flags are read during bind, and their setters do not refresh the list,
 * so callers set them before the list is shown or refresh it afterwards.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class RedEnvelopeAdapter extends AbstractBaseAdapter {

    private boolean selectable;
    private boolean showStatus;

    /**
     * Rows match the selection by redPackageID rather than by identity, so a different object with
     * the same id still shows as checked. Null means no row is checked.
     */
    private RedEnvelopeListEntity selectedEnvelope;

    public RedEnvelopeAdapter(Context pContext, ViewGroup parent) {
        super(pContext, parent);
    }
    private OnCheckClickListener checkClickListener;

    private class RedEnvelopeHolder {
        private TextView price;
        private TextView typeText;
        private TextView detail1;
        private TextView detail2;
        private TextView detail3;
        private CheckBox checkBox;
        private LinearLayout rootView;
        private ImageView statusImage;
        private SimpleDraweeView image;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            final RedEnvelopeListEntity entity = (RedEnvelopeListEntity) getItemAt(position);
            checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

            // The check is set on every bind, so a recycled row never keeps the state of its
            // previous position.
            if (selectedEnvelope != null && selectedEnvelope.redPackageID == entity.redPackageID) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if(selectable) {
                // The listener is attached only while selectable. notifyDataSetChanged makes every
                // visible row rebind, which clears the previous check before the listener runs.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedEnvelope = entity;
                        RedEnvelopeAdapter.this.notifyDataSetChanged();
                        if (checkClickListener != null)
                            checkClickListener.checkClickListener(v);
                    }
                });
            }
            statusImage.setVisibility(showStatus ? View.VISIBLE : View.GONE);
            // Status 2 picks img_oyishiyong and any other value picks img_oyiguoqi. showStatus
            // decides whether either image is visible.
            statusImage.setImageResource(entity.status == 2 ? R.drawable.img_oyishiyong : R.drawable.img_oyiguoqi);
            price.setText(NumberUtils.DECIMAL_FORMAT_LING.format(entity.money));
            typeText.setText(entity.title);
            if (StringUtils.isNotEmpty(entity.redPackageRuleInfo)) {
                // The rule info is pipe-separated, and the bar is escaped because split takes a
                // regular expression. Each part fills one detail line, and a missing part leaves
                // its line empty.
                String[] infos = entity.redPackageRuleInfo.split("\\|");
                // Example: "a|b" fills the first two lines and empties the third. Any part after
                // the third is not shown.
                detail1.setText(infos.length > 0 ? infos[0] : "");
                detail2.setText(infos.length > 1 ? infos[1] : "");
                detail3.setText(infos.length > 2 ? infos[2] : "");
            } else {
                detail1.setText("");
                detail2.setText("");
                detail3.setText("");
            }
            // The image is hidden when the logo is empty, and loading is attempted only for a
            // non-empty logo.
            image.setVisibility(StringUtils.isNotEmpty(entity.logo) ? View.VISIBLE : View.GONE);
            if (StringUtils.isNotEmpty(entity.logo)){
                ImageHelper.loadImage(image, entity.logo);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedEnvelopeHolder holder;
        // Views are looked up once with findViewById when the row is inflated, then kept in the
        // holder that is stored as the row's tag.
        if (convertView == null) {
            holder = new RedEnvelopeHolder();
            convertView = inflater.inflate(R.layout.item_redenvelope, parent, false);
            holder.price = (TextView) convertView.findViewById(R.id.txt_red_price);
            holder.typeText = (TextView) convertView.findViewById(R.id.txt_type_envelope);
            holder.detail1 = (TextView) convertView.findViewById(R.id.txt_detail_envelope1);
            holder.detail2 = (TextView) convertView.findViewById(R.id.txt_detail_envelope2);
            holder.detail3 = (TextView) convertView.findViewById(R.id.txt_detail_envelope3);

            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            // The box itself takes no clicks, so taps reach rootView's listener and the check only
            // reflects selectedEnvelope.
            holder.checkBox.setClickable(false);
            holder.rootView = (LinearLayout)convertView.findViewById(R.id.item_root_view);

            holder.statusImage = (ImageView)convertView.findViewById(R.id.img_status);
            holder.image = (SimpleDraweeView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (RedEnvelopeHolder) convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Does not notify the list. The new check appears when rows are next bound.
     */
    public void setSelectedEnvelope(RedEnvelopeListEntity entity) {
        selectedEnvelope = entity;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public void setCheckClickListener(OnCheckClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
    }

    public RedEnvelopeListEntity getSelectedEnvelope() {
        return selectedEnvelope;
    }

    /**
     * Called after a selection, with the tapped row view.
     */
    public interface OnCheckClickListener{
        void checkClickListener(View v);
    }

}
