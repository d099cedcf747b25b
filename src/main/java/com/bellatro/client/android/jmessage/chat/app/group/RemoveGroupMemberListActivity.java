/*
 * Adds a delete action to the group member list. The right title-bar button asks for confirmation
 * once at least one member is selected. It then sends the group id and the selected user ids as a
 * JSON array. On success it shows a tip, posts a MembersRemovedEvent to the default event bus from
 * the main handler and closes the screen. A failure or error only reports and leaves the screen
 * open.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.BusInformationSaveEvent;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.event.MembersRemovedEvent;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONArray;

public class RemoveGroupMemberListActivity extends GroupMemberListActivity {
    
    @Override
    protected Activity getActivity() {
        return this;
    };
    
    @Override
    protected int getLayoutId() {
        return R.layout.listview_with_pinyinsidebar;
    }
    
    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
    
    @Override
    public int getPageSize() {
        // The largest int is the page size, alongside paging being turned off.
        return Integer.MAX_VALUE;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_delete_member);
        getDialogHelper().setRightButton(R.string.text_delete, removeClickListener);
    }
    
    @Override
    public void onEventMainThread(BusInformationSaveEvent event) {
        super.onEventMainThread(event);
    }
    
    public final View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, a toast asks for a selection and no dialog opens.
            if (selectedUserIds.isEmpty()) {
                getPhotoHelper().showToast(R.string.text_please_choose_user_first);
                return;
            }
            
            CommonDialog dialog = new CommonDialog(RemoveGroupMemberListActivity.this);
            dialog.setMessage(R.string.text_confirm_remove_group_member);
            dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
            dialog.setPositiveButton(R.string.text_kick, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the request starts, and progress is shown
                    // from here on.
                    dialog.dismiss();
                    removeSelectedMembers();
                }
            });
            dialog.show();
        }
        
        void removeSelectedMembers() {
            // Ids are unboxed into a JSON array, so a selection of 12 and 34 is sent as [12,34].
            JSONArray array = new JSONArray();
            for (Long userId : selectedUserIds) {
                array.put(userId.longValue());
            }
            
            getPhotoHelper().showProgress(R.string.text_deleting);
            getUserService().loadData(groupId, array, new ProxyCallback() {
                
                @Override
                public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                    final ImApiResponse apiResponse = (ImApiResponse) response;
                    // Both outcomes show a tip, but only success goes on to post the event and
                    // close the screen.
                    if (apiResponse.isSuccess()) {
                        getPhotoHelper().showErrorTipsRes(apiResponse, R.string.text_operate_successful);
                        mainHandler.post(this);
                    } else {
                        getPhotoHelper().showErrorTipsRes(apiResponse, R.string.text_operate_failure);
                    }
                }
                
                @Override
                public void onError(Exception e) {
                    // On a network or other error nothing is posted and the screen stays open.
                    getPhotoHelper().handleError(e);
                }
                
                @Override
                public void run() {
                    //向消息那边发通知
                    EventBus.getDefault().post(new MembersRemovedEvent(groupId, selectedUserIds));
                    // The screen finishes only after the event has been posted.
                    finish();
                }
            });
        }
    };
    
}
