package com.teldefen.constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.teldefen.adapter.UserAdapter;
import com.teldefen.adapter.bean.UserBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A page of users (peers, contacts, group members, join requests): the subclass names its layout
 * and list mode and loads a page into dataCallback, which fills the UserAdapter. A tap opens the
 * user's detail, or, when the subclass picks users (selectedUserIds is used), toggles the user.
 * List modes: 0 peers to add, 1 contacts, 2 new contacts, 3 group join requests, 4 group members.
 */
public abstract class AbstractContactListActivity extends AbstractListActivity {

    /** The refresh flag of the page being loaded. */
    protected boolean editMode;
    public UserAdapter userAdapter;
    /** The header a subclass may add above the list (the peers screen's profile prompt). */
    protected View nameHeaderView;
    /** The row last tapped, whose user's detail was opened. */
    public View clickedView;
    /** Users picked in choose mode, in the order picked. */
    public final ArrayList<Long> selectedUserIds = new ArrayList<Long>();

    /** Adds the users of a page (data: an array, or an object holding "list") and reports the load. */
    protected final ProxyCallback<ImApiResponse> dataCallback = new ProxyCallback<ImApiResponse>() {
        @Override
        public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
            JSONArray list = response.dataArray;
            if (list == null) {
                list = JSONUtils.getJSONArray(response.dataObject, "list", JSONUtils.EMPTY_JSONARRAY);
            }
            final JSONArray users = response.isSuccess() ? list : JSONUtils.EMPTY_JSONARRAY;
            // The requests to the user not yet seen, which the contacts page sends beside its list.
            final List<String> avatars = new ArrayList<String>();
            JSONArray pics = JSONUtils.getJSONArray(response.dataObject, "newContractsAvatars", JSONUtils.EMPTY_JSONARRAY);
            for (int i = 0; i < pics.length(); i++) {
                avatars.add(pics.optString(i));
            }
            final int newContactCount = JSONUtils.getInt(response.dataObject, "newContractsCount", 0);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (editMode) {
                        userAdapter.clearItems();
                    }
                    userAdapter.addAll(UserBean.convertData(users));
                    userAdapter.notifyDataSetChanged();
                    onLoadSuccess(editMode, !isPagingEnabled() || users.length() == 0);
                    onDataLoaded(avatars, newContactCount);
                }
            });
        }

        @Override
        public void onError(Exception error) {
            onLoadError(error);
        }
    };

    /** The screen's layout; 0 when the subclass sets its own content view before onCreate. */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * After each page is shown: the avatars of the friend applications not yet seen, and their
     * number (the contacts screen shows them above its list).
     */
    protected void onDataLoaded(List<String> newContactAvatars, int newContactCount) {
    }

    /** -1: no list of its own (a picker). */
    public int getListMode() {
        return -1;
    }

    /** Where a subclass adds headers once the list exists and before the adapter is set. */
    protected void initExtra() {
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    protected void reloadList() {
        refreshDelayed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getLayoutId() != 0) {
            super.setContentView(getLayoutId());
        }
        super.onCreate(savedInstanceState);
        int mode = getListMode();
        // The row button: 0 add friend, 1 send a message, 2 agree.
        userAdapter = new UserAdapter(this, getListView(), mode == 0 ? 0 : (mode == 2 || mode == 3) ? 2 : 1);
        userAdapter.onAddFriendClickListener = getPhotoHelper().contactClickListener;
        initExtra();
        setAdapter(userAdapter);
        getListView().setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof UserBean)) {
                return;
            }
            UserBean user = (UserBean) item;
            if (isChoosing()) {
                if (!user.mIsDisableAtChooseMode) {
                    user.mIsSelectedAtChooseMode = !user.mIsSelectedAtChooseMode;
                    selectedUserIds.remove(user.userID);
                    if (user.mIsSelectedAtChooseMode) {
                        selectedUserIds.add(user.userID);
                    }
                    userAdapter.notifyDataSetChanged();
                }
                return;
            }
            clickedView = view;
            Intent intent = new Intent(AbstractContactListActivity.this, UserDetailActivity.class);
            intent.putExtra("extra_longUserId", user.userID);
            intent.putExtra("extra_obj", user);
            intent.putExtra("from_act", getClass().getName());
            // The detail answers 30 with "ischanges" when the user's state changed there.
            startActivityForResult(intent, 30);
        }
    };

    /** Picking users: the screens that invite or remove group members, on the layout with the letter bar. */
    protected boolean isChoosing() {
        return getLayoutId() == R.layout.listview_with_pinyinsidebar;
    }
}
