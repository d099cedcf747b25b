/*
 * Contact picker for inviting users into the group whose id comes in the extra_longGroupId extra,
 * with the group details read from ImGroupCache. The OK button asks for confirmation, then
 * sendInviteNow sends one invite message per selected user, marks those rows as disabled and
 * closes the screen. A header row offers WeChat and QQ sharing, which first fetches an invite URL
 * from the server, and an entry that opens the local-contacts invite screen.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.constant.AbstractContactListActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * JMessage - 邀请联系人入群
 */
public class InviteGroupMemberListActivity extends AbstractContactListActivity {
	/**
     * 抬头的选择区域
     */
    private View headerView;
    /**
     * 根据拼音来快速定位
     */
    @ViewInject(R.id.side_bar)
    private PinyinSideBar sideBar;
    
    /**
     * Stays 0 when the extra is missing; groupBean is then whatever the cache returns for that id,
     * and a null bean makes sendInviteNow return at once.
     */
    public long groupId;
    ImGroupBean groupBean;
    
    /**
     * 保存已经发送邀请的用户id
     */
	public final HashSet<Long> selectedUserIds2 = new HashSet<Long>();
	
	@Override
	protected boolean isSearchEnabled() {
		return false;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.listview_with_pinyinsidebar;
	}
	
	@Override
	protected boolean isPagingEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		groupBean = ImGroupCache.getGroup(groupId);
		
		getDialogHelper().showCloseButton();
		getDialogHelper().titleView.setText(R.string.text_invite_member);
		getDialogHelper().setRightButton(R.string.text_ok, okClickListener);
		
		getDialogHelper().rightIconView.setVisibility(View.INVISIBLE);
		
		// The side bar is hidden, although initExtra still sets its top margin below the header.
		sideBar.setVisibility(View.GONE);
	}
	
	
    @Override
    protected void initExtra() {
    	// The header is created and added only once, so repeated initExtra calls do not stack
    	// extra header views on the list.
    	if (headerView == null) {
    		headerView = getLayoutInflater().inflate(R.layout.invite_group_member_header_view, null, false);
    		// 添加抬头的选择菜单
        	headerView.findViewById(R.id.cell_invite_wechat).setOnClickListener(inviteClickListener);
    		headerView.findViewById(R.id.cell_invite_qq).setOnClickListener(inviteClickListener);
    		headerView.findViewById(R.id.cell_invite_mobile).setOnClickListener(inviteClickListener);

            getListView().addHeaderView(headerView);
		}
    	
    	// 测量headerView的高度
    	headerView.measure(0, 0);
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideBar.getLayoutParams();
    	// getHeight is 0 until layout has run, which is why the measured height is used as a
    	// fallback.
    	params.topMargin = headerView.getHeight();
    	
    	if(headerView.getHeight() <= 0) {
    		// 若无法获取到header高度 则强制使用测量高度
        	params.topMargin = headerView.getMeasuredHeight();
    	}
    	
    	sideBar.setLayoutParams(params);
    }
	
	@Override
	public void loadData(boolean refresh) {
		editMode = refresh;
		showLoading(editMode);
		getUserService().syncData(getUserInfo().getUid(), nextPage(refresh), dataCallback);
	}
	
	
	/**
	 * 立即发送邀请
	 */
	final void sendInviteNow() {
		// Nothing is sent without a cached group or with an empty selection.
		if(groupBean == null || selectedUserIds.isEmpty()) {
			return;
		}
		
		// A failing put is only logged, so a partly filled payload is still sent.
		final JSONObject inviteInfo = new JSONObject();
		try {
			inviteInfo.put("groupId", groupBean.mGroupId);
			inviteInfo.put("groupName", groupBean.mGroupName);
			inviteInfo.put("memberCount", groupBean.mMemberCount);
			
			inviteInfo.put("groupAvatar", groupBean.mAvatar);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		
		int invitedCount = 0;
		for (final long userId : selectedUserIds) {
			// Ids 0 and -1 are skipped. Example: a selection of {5, 0, 7} sends two invites,
			// invitedCount becomes 2, and selectedUserIds2 gains 5 and 7.
			if(userId != -1 && userId != 0) {
				ImHelper.sendInviteGroupMember(null, inviteInfo, userId, 0L);
				selectedUserIds2.add(userId);
				invitedCount ++;
			}
		}
		// 清除本地记录
		selectedUserIds.clear();
		
		// If every selected id was 0 or -1, the selection is cleared but the screen stays open
		// with nothing changed.
		if(invitedCount > 0) {
			// 如果已发送邀请 立即更新视图
			if(!selectedUserIds2.isEmpty()) {
				List<UserBean> items = userAdapter.getUserList();
				for (UserBean bean : items) {
					// Only rows of view type 0 whose user was invited are unselected and disabled,
					// so they cannot be picked again.
					if(bean != null && bean.mViewType == 0 && selectedUserIds2.contains(bean.userID)) {
						bean.mIsSelectedAtChooseMode = false;
						bean.mIsDisableAtChooseMode = true;
					}
				}
			}
			getListView().invalidateViews();
			
			getPhotoHelper().showToast(R.string.text_sent_invite_successful);
			
			// 在关闭窗口前 更新按钮的状态
			final int selectedCount = selectedUserIds.size();
			if(selectedCount > 0) {
				getDialogHelper().setRightButton(getString(R.string.text_ok) + "(" + selectedCount + ")", okClickListener);
			} else {
				getDialogHelper().setRightButton(R.string.text_ok, okClickListener);
			}
			
			finish();
		}
	}
	
	
	private final View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(selectedUserIds.isEmpty()) {
				getPhotoHelper().showToast(R.string.text_please_choose_user_first);
			} else {
				final CommonDialog confirmDialog = new CommonDialog(InviteGroupMemberListActivity.this);
				confirmDialog.setMessage(R.string.text_confirm_invite_group_member);
				confirmDialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
				// The dialog is dismissed before the invites are sent, because sendInviteNow may
				// finish the activity.
				confirmDialog.setPositiveButton(R.string.text_invite, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendInviteNow();
					}
				});
				
				confirmDialog.show();
			}
		};
	};
	
	/**
	 * 邀请按钮的点击
	 */
	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			
			if(viewId == R.id.cell_invite_wechat) {
				shareInvite(SHARE_MEDIA.WEIXIN);
			} else if(viewId == R.id.cell_invite_qq) {
				shareInvite(SHARE_MEDIA.QQ);
			} else if(viewId == R.id.cell_invite_mobile) {
		        Intent inviteLocalContacts = new Intent(InviteGroupMemberListActivity.this, InviteLocalContactsListActivity.class);
		        inviteLocalContacts.putExtra("extra_longGroupId", groupId);
		        startActivity(inviteLocalContacts);
			}
			
		}
		
		void shareInvite(final SHARE_MEDIA media) {
			getPhotoHelper().showLoading();
			// The response's data string is used as the invite URL; loading is shown here and
			// dismissed in handleResponse or by the error handler.
			getUserService().updateData(groupId, new ProxyCallback() {
				
				String inviteUrl;
				
				@Override
				public void onFinish(Object result, RequestCallback.ResponseData rd) {
					final ImApiResponse response = (ImApiResponse) result;
					handleResponse(response, rd);
				};
				
				@Override
				public void onError(Exception e) {
					getPhotoHelper().handleError(e);
				}
				
				void handleResponse(final ImApiResponse response, final RequestCallback.ResponseData data) {
					getPhotoHelper().dismissLoading();
					
					if(response.isSuccess()) {
						// inviteUrl stays null on failure, and run() then shows the
						// missing-address toast.
						inviteUrl = JSONUtils.getString(response.rawJson, "data", "").trim();
					}
					
					mainHandler.post(this);
				}
				
				@Override
				public void run() {
					if(StringUtils.isEmpty(inviteUrl)) {
						getPhotoHelper().showToast("无法获取邀请地址");
					} else {
						final String masterName = getUserInfo().name;
						final long mGroupId = groupId;
						// The group is looked up in the cache again when the share is built, not
						// taken from the groupBean field.
						final ImGroupBean group = ImGroupCache.getGroup(mGroupId);
						
						if(group == null) {
							getPhotoHelper().showToast("出现错误，无法获取群组信息");
						} else {
							// 群头像地址
							final String mAvatar = group.mAvatar;
							// 群组名称
							final String mGroupName = group.mGroupName;
							// 成员数量
							final int mMemberCount = group.mMemberCount;
							
							final String mInviteUrl = inviteUrl;
							
							// The share uses the current user's name, the group's avatar, name and
							// member count, the fetched URL and the chosen platform.
							getNavigationHelper().shareGroupInvite(masterName, mGroupId, mAvatar, mGroupName, mMemberCount, mInviteUrl, media);
							
						}
					}
				}
			});
		}
	};
	
	@Override
	protected Activity getActivity() {
		return this;
	}
	
}
