/*
 * Shows the waiting-for-review list as pages of ten entries from the user service, and lets each
 * row's agree button approve its applicant through a shared apply handler. The base contact-list
 * activity drives loading through loadData, nextPage and dataCallback. An ApplyStatusChangedEvent
 * schedules a delayed refresh, and leaving the screen asks the user service to sync.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teldefen.R;
import com.teldefen.constant.AbstractContactListActivity;
import com.bellatro.client.android.event.ApplyStatusChangedEvent;
import com.bellatro.client.android.service.RequestCallback;

/**
 * 等待审核列表
 */
public class ApplyUserListActivity extends AbstractContactListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_group_apply_title);
        // The row's agree button carries its applicant as the plain tag; the apply handler reads
        // it, and the choice, from these keyed tags.
        userAdapter.onAgreeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(R.id.tag_bean, view.getTag());
                view.setTag(R.id.tag_boolean, true);
                // The tags must be set before this call, because the shared handler reads only the
                // view it is given.
                getPhotoHelper().applyClickListener.onClick(view);
            }
        };
    }

    /** A handled application shows its new state. */
    public void onEventMainThread(ApplyStatusChangedEvent event) {
        refreshDelayed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null callback means no result comes back to this activity, which is already being
        // destroyed.
        getUserService().syncData((RequestCallback) null);
    }

    @Override
    public void loadData(boolean isExtractMore) {
        // Records whether this load appends the next page (true) or reloads from the start, and
        // shows the matching loading state.
        editMode = isExtractMore;
        showLoading(editMode);
        // The page size is fixed at 10 here, and results go to the base class's shared
        // dataCallback.
        getUserService().requestData(nextPage(isExtractMore), 10, dataCallback);
    }

    @Override
    public int getListMode() {
        // A fixed mode value read by the base list class; GroupMemberListActivity returns 4 from
        // the same hook.
        return 3;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
