/*
 * Feeds a grid of at most eight group tiles from the cached group. Member avatars come first, then
 * a remove tile for privileged users, with an add tile always last. loadGroup reads the cache and
 * computes the tile count, both in the constructor and on every notifyDataSetChanged, and bind
 * picks each tile's kind from its position relative to that count.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.util.FrescoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class GroupMemberAdapter extends AbstractBaseAdapter {
	private final ArrayList<ChatUser> members;
	private boolean isAdmin = false;
    private boolean isOwner = false;
	private long groupId;
	/**
	 * Number of tiles, not members: the members plus the add tile, plus the remove tile when
	 * either flag is set, capped at 8.
	 */
	private int memberCount = 0;
	
	private class GroupMemberViewHolder {
		@ViewInject(R.id.image) SimpleDraweeView avatar;
		@ViewInject(R.id.text) TextView nameView;
		
		/**
		 * Tile kind is chosen from the end of the grid: the last position is the add tile, the one
		 * before it is the remove tile when the user is privileged, and lower positions show
		 * members. Each branch resets border, visibility and tag, because recycled views carry the
		 * previous tile's state.
		 */
		void bind(int position){
            RoundingParams roundingParams = avatar.getHierarchy().getRoundingParams();
			if(position == getCount() - 1) {
				//add member
                if (ImHelper.isBizSocialnetApp()) {
                    roundingParams.setBorder(Color.LTGRAY, 1.0f);
                    avatar.getHierarchy().setRoundingParams(roundingParams);
                }
				FrescoUtils.setImageRes(avatar, R.drawable.jmessage_chat_group_member_add_icon);
				nameView.setVisibility(View.INVISIBLE);
				// Add and remove tiles carry the group id under tag_group_id, and member tiles
				// carry the uid under tag_user_uid, for the click listeners to read.
				avatar.setTag(R.id.tag_group_id, groupId);
				avatar.setOnClickListener(getActivityHelper().inviteMemberClickListener);
			}
			else if((isOwner || isAdmin) && position == getCount() - 2){
				//remove member
                if (ImHelper.isBizSocialnetApp()) {
                    roundingParams.setBorder(Color.LTGRAY, 1.0f);
                    avatar.getHierarchy().setRoundingParams(roundingParams);
                }
				FrescoUtils.setImageRes(avatar, R.drawable.jmessage_chat_group_member_remove_icon);
				nameView.setVisibility(View.INVISIBLE);
				avatar.setTag(R.id.tag_group_id, groupId);
				avatar.setOnClickListener(getActivityHelper().removeMemberClickListener);
			}else if(position < members.size()){
				final ChatUser contact = members.get(position);
                if (ImHelper.isBizSocialnetApp()) {
                    roundingParams.setBorder(Color.TRANSPARENT, 1.0f);
                    avatar.getHierarchy().setRoundingParams(roundingParams);
                }
				FrescoUtils.setImagePath(avatar, contact.getAvatar());
				nameView.setText(contact.getUserName());
				nameView.setVisibility(View.VISIBLE);
				avatar.setTag(R.id.tag_user_uid, contact.getUid());
				avatar.setOnClickListener(getActivityHelper().secondPlaceholderClickListener);
			}
		}
	}

	public GroupMemberAdapter(Context context, ViewGroup adapterView, long groupId) {
		super(context, adapterView);
		this.groupId = groupId;
		this.members = new ArrayList<ChatUser>();
		this.loadGroup();
	}
	
	private void loadGroup(){
		// With no cached group, members and memberCount keep their earlier values; on first load
		// that means zero tiles.
		ImGroupBean group = ImGroupCache.getGroup(groupId);
		if(group != null){
			this.members.clear();
			this.members.addAll(group.getNineMembers());
			isAdmin = group.isOwner(getUser().getUid());
            isOwner = group.isManager(getUser().getUid());
			// For example, 9 members with either flag set gives 9 + 1 + 1 = 11, capped to 8:
			// members at 0 to 5, remove at 6, add at 7. Three members without a flag give 4 tiles,
			// with add at 3.
			memberCount = this.members.size();
			memberCount++;
			
			if (isOwner || isAdmin) {
                memberCount++;
            }
			
			if(memberCount > 8){
				memberCount = 8;
			}
		}
	}
	
	@Override
	public int getCount() {
		return memberCount;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reload first so that the super call makes the grid read the new getCount.
		this.loadGroup();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberViewHolder holder;
		if(convertView == null){
			holder = new GroupMemberViewHolder();
			convertView = inflater.inflate(R.layout.jmessage_chat_item_group_grid_member, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

            // A circle is set only when the hierarchy has no rounding yet, once per newly inflated
            // view; bind then edits this same RoundingParams to change the border.
            if (ImHelper.isBizSocialnetApp()) {
                RoundingParams roundingParams = holder.avatar.getHierarchy().getRoundingParams();
                roundingParams = roundingParams == null ? RoundingParams.asCircle() : roundingParams;
                holder.avatar.getHierarchy().setRoundingParams(roundingParams);
            }

		}else{
			holder = (GroupMemberViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}
}
