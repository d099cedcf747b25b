/*
 * Shows groups and section titles in one list through two row layouts. getItemViewType maps
 * mViewType 1 to title rows and everything else to group rows. Row recycling, inflation and
 * enabling all follow from that mapping. A GroupViewHolder kept in each row's tag rebinds the bean
 * on every getView.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.util.FrescoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * A list of groups (avatar, name with member count, description) with title rows between sections
 * (ImGroupBean.mViewType 1: a title on its colour).
 */
public class GroupListAdapter extends AbstractBaseAdapter {

    private class GroupViewHolder {
        @ViewInject(R.id.image_avatar)
        SimpleDraweeView avatar;
        @ViewInject(R.id.text_name)
        TextView nameText;
        @ViewInject(R.id.text_content)
        TextView descText;

        /**
         * Title rows use only nameText, for the title text and its background colour, and return
         * early so the avatar and description are never touched.
         */
        void bind(ImGroupBean bean) {
            if (bean.mViewType == 1) {
                nameText.setText(bean.mSpecialTitle);
                nameText.setBackgroundColor(bean.mSpecialColor);
                return;
            }
            FrescoUtils.setImagePath(avatar, bean.mAvatar);
            // The member count is added only when it is positive: "Hiking" with 12 members shows
            // "Hiking (12人)", and with 0 it shows just "Hiking".
            nameText.setText(bean.mMemberCount > 0 ? bean.mGroupName + " (" + bean.mMemberCount + "人)" : bean.mGroupName);
            descText.setText(bean.mGroupDesc);
        }
    }

    public GroupListAdapter(Activity activity, ListView listView) {
        super(activity, listView);
    }

    /**
     * The raw cast only changes the static type, so every item must be an ImGroupBean.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<? extends ImGroupBean> getItems() {
        return (List) super.getItems();
    }

    /**
     * Two types keep the ListView from handing a title row to a group row, so convertView always
     * matches the layout of its position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ImGroupBean) getItemAt(position)).mViewType == 1 ? 1 : 0;
    }

    /**
     * Title rows can't be clicked or selected; only group rows react.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // The layout is picked by the view type of the position, which is the same type
            // getItemViewType reports for recycling.
            convertView = inflater.inflate(getItemViewType(position) == 1 ? R.layout.jmessage_chat_item_group_title
                    : R.layout.jmessage_chat_item_group, parent, false);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.bind((ImGroupBean) getItemAt(position));
        return convertView;
    }
}
