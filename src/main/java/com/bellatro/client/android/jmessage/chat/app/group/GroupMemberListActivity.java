/*
 * Shows the members of one group as pages of twenty from the user service, with the member count
 * from the cache added to the title when the group is cached. Loading is driven by the base
 * contact-list activity through loadData and dataCallback. A successful BusInformationSaveEvent
 * refreshes the list, but only when the current user is among the loaded rows.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.os.Bundle;

import com.teldefen.R;
import com.teldefen.adapter.bean.BusInformationSaveEvent;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.constant.AbstractContactListActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;

public class GroupMemberListActivity extends AbstractContactListActivity {
    public long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Defaults to 0 when the extra is absent; the same id is used for the cache lookup and
        // every page request.
        groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_group_member);
        
        ImGroupBean bean = ImGroupCache.getGroup(groupId); 
        if (bean != null) {
            // For example, a cached count of 8 gives the title text followed by "(8人)". An
            // uncached group keeps the plain title.
            getDialogHelper().titleView.setText(getString(R.string.text_group_member) + "(" + bean.mMemberCount + "人)");
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.listview;
    }

    @Override
    public void loadData(boolean isExtractMore) {
        editMode = isExtractMore;
        showLoading(editMode);
        // Pages come from nextPage and hold getPageSize() entries, which is 20.
        getUserService().loadData(groupId, nextPage(isExtractMore), getPageSize(), dataCallback);
    }

    @Override
    public int getListMode() {
        // A fixed mode value read by the base list class; ApplyUserListActivity returns 3 from the
        // same hook.
        return 4;
    }
    
    public int getPageSize() {
        return 20;
    }
    
    public void onEventMainThread(BusInformationSaveEvent event) {
        if (event != null && event.isSaveSuccess) {
            // Only the loaded rows are scanned, so a save by a user on a page not yet loaded
            // triggers no refresh.
            for (UserBean bean : userAdapter.getUserList()) {
                if (bean.userID == getUserInfo().userID) {
                    refreshDelayed();
                    // Stops at the first match, so one save triggers at most one refresh.
                    break;
                }
            }
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
