/*
 * Binds conversation beans to recycled list rows. getView inflates a row only once, keeps its
 * ChatViewHolder in the view's tag and rebinds it on every call. timeComparator is there for
 * ordering the items newest first. Only single chats get a clickable avatar, tagged for the shared
 * avatarClickListener.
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
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.util.FrescoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collection;
import java.util.Comparator;

/**
 * The conversation list: one row per ImChatBean (avatar, name, latest message, its time and the
 * unread count).
 */
public class ChatListAdapter extends AbstractBaseAdapter {

    /** Newest latest message first. */
    public static final Comparator<ImChatBean> timeComparator = new Comparator<ImChatBean>() {
        @Override
        public int compare(ImChatBean a, ImChatBean b) {
            // Compares instead of subtracting, so large time values can't overflow the result; for
            // a=100 and b=200 it returns 1, which puts b first.
            return a.mLastMsgTime < b.mLastMsgTime ? 1 : (a.mLastMsgTime > b.mLastMsgTime ? -1 : 0);
        }
    };

    /** Set on each single chat's avatar, tagged with the peer's uid. */
    public View.OnClickListener avatarClickListener;

    /**
     * Its fields are filled by ViewUtils.inject from the ids in the row layout.
     */
    private class ChatViewHolder {
        @ViewInject(R.id.image_avatar)
        SimpleDraweeView avatar;
        @ViewInject(R.id.text_name)
        TextView nameText;
        @ViewInject(R.id.text_content)
        TextView contentText;
        @ViewInject(R.id.text_time)
        TextView timeText;
        @ViewInject(R.id.text_number)
        TextView unreadText;

        void bind(ImChatBean bean) {
            FrescoUtils.setImagePath(avatar, bean.mAvatar);
            // Group and special chats get no avatar click. setOnClickListener marks a view
            // clickable even for null, so clickable is turned off after it. That also clears a
            // listener left on a recycled row by an earlier single chat.
            if (!bean.mIsGroupChat && !bean.mIsSpecialChat) {
                avatar.setTag(R.id.tag_user_uid, bean.mUid);
                avatar.setOnClickListener(avatarClickListener);
            } else {
                avatar.setOnClickListener(null);
                avatar.setClickable(false);
            }
            nameText.setText(bean.mTitleName);
            // The spannable form of the latest message wins when it is set; otherwise the plain
            // text is shown.
            contentText.setText(bean.mLastMsgContentSpannableString != null ? bean.mLastMsgContentSpannableString
                    : bean.mLastMsgContent);
            timeText.setText(bean.mLastMsgShowTime);
            // Counts over 99 are capped in the badge, so 150 shows "99+" and 5 shows "5"; a count
            // of 0 hides the badge.
            unreadText.setText(bean.mUnReadNumber > 99 ? "99+" : String.valueOf(bean.mUnReadNumber));
            unreadText.setVisibility(bean.mUnReadNumber > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public ChatListAdapter(Activity activity, ListView listView) {
        super(activity, listView);
    }

    /**
     * The raw cast only changes the static type; nothing is checked, so every item must be an
     * ImChatBean.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Collection<? extends ImChatBean> getItems() {
        return (Collection) super.getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        // A row is inflated and injected once; after that its holder comes back from the view's
        // tag.
        if (convertView == null) {
            holder = new ChatViewHolder();
            convertView = inflater.inflate(R.layout.jmessage_chat_item_chat, parent, false);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        // Every call rebinds the whole row, because a recycled view still shows another bean's
        // data.
        holder.bind((ImChatBean) getItemAt(position));
        return convertView;
    }
}
