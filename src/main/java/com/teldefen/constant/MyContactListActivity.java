/*
 * Lists the current user's contacts page by page under a header that holds a search entry and a
 * new-contacts panel with up to four avatars and a count. The count is the size of the message
 * centre's muted-unread collection. onDataLoaded rebuilds that collection on the first page, and
 * the header click clears it before opening NewContactListActivity. refreshContactCount re-reads
 * it on resume and after each first-page load, switching between the panel and the default empty
 * view.
 */
package com.teldefen.constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.purchase.NewContactListActivity;
import com.teldefen.app.purchase.SearchMyContactListActivity;
import com.teldefen.app.purchase.TabView3Activity;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.photo.PhotoController;

import java.util.List;

/**
 * [我的联系人]
 */
public class MyContactListActivity extends AbstractContactListActivity {

    private long currentUserId;
    private TextView emptyText;
    private SimpleDraweeView avatar1;
    private SimpleDraweeView avatar2;
    private SimpleDraweeView avatar3;
    private SimpleDraweeView avatar4;
    private TextView countText;
    private ViewGroup emptyContactView;
    private ViewGroup contactContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyText = (TextView) findViewById(R.id.empty_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_contact_list;
    }

    @Override
    public void loadData(boolean bFirstPage) {
        editMode = bFirstPage;
        showLoading(editMode);
        currentUserId = getUserInfo().userID;
        // Page size 10; the empty string is passed as the third request argument.
        getUserService().requestData(nextPage(editMode),
                10, "", dataCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the count on return, because the header click clears it before leaving.
        refreshContactCount();
    }

    /**
     * Header visibility is first set from the current count, before any page has loaded. The whole
     * header opens new contacts, while the search view has its own listener.
     */
    @Override
    protected void initExtra() {
        View headerView = getLayoutInflater().inflate(R.layout.my_contact_headerview, null);
        emptyContactView = (ViewGroup) headerView.findViewById(R.id.view_default_contact);
        contactContainer = (ViewGroup) headerView.findViewById(R.id.view_contact);
        avatar1 = (SimpleDraweeView) headerView.findViewById(R.id.image_user_icon1);
        avatar2 = (SimpleDraweeView) headerView.findViewById(R.id.image_user_icon2);
        avatar3 = (SimpleDraweeView) headerView.findViewById(R.id.image_user_icon3);
        avatar4 = (SimpleDraweeView) headerView.findViewById(R.id.image_user_icon4);
        countText = (TextView) headerView.findViewById(R.id.text_number2);
        contactContainer.setVisibility(getMessageCentre().getMutedUnreadCounts().size() > 0 ? View.VISIBLE : View.GONE);
        emptyContactView.setVisibility(getMessageCentre().getMutedUnreadCounts().size() > 0 ? View.GONE
                : View.VISIBLE);
        View view = headerView.findViewById(R.id.view_search);
        view.setOnClickListener(searchClickListener);
        getListView().addHeaderView(headerView);
        headerView.setOnClickListener(newContactClickListener);
    }

    @Override
    protected void onDataLoaded(List<String> aryDatas, int updateDataIndex) {
        // This empty label reflects the adapter's list; the header panel is handled separately
        // below.
        if (userAdapter.getUserList() == null || userAdapter.getUserList().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // Only the first page resets the count. It is refilled with one entry per index below
        // updateDataIndex, so with updateDataIndex 3 the keys are 0, 1 and 2 and the count shown
        // becomes 3.
        if (getPage() == 1) {
            getMessageCentre().getMutedUnreadCounts().clear();
            for (int idx = 0; idx < updateDataIndex; ++idx) {
                getMessageCentre().setMutedUnreadCount((long) idx, idx);
            }
            refreshContactCount();
            ((TabView3Activity) getParent()).updateBadge();
        }
        if (aryDatas != null && aryDatas.size() != 0 && getMessageCentre().getMutedUnreadCounts().size() > 0) {
            contactContainer.setVisibility(View.VISIBLE);
            int userSize = aryDatas.size();
            // Every pass sets the visibility of all four avatars, so the last matching pass wins.
            // With two URLs the final pass (i = 1) shows avatars 1 and 2 and hides 3 and 4. Passes
            // from index 4 onward match no case, so more than four URLs leave all four avatars
            // shown.
            for (int i = 0; i < userSize; ++i) {
                switch (i) {
                    case 0:
                        ImageHelper.loadImage(avatar1, aryDatas.get(0));
                        avatar1.setVisibility(View.VISIBLE);
                        avatar2.setVisibility(View.GONE);
                        avatar3.setVisibility(View.GONE);
                        avatar4.setVisibility(View.GONE);
                        break;
                    case 1:
                        ImageHelper.loadImage(avatar1, aryDatas.get(0));
                        ImageHelper.loadImage(avatar2, aryDatas.get(1));
                        avatar1.setVisibility(View.VISIBLE);
                        avatar2.setVisibility(View.VISIBLE);
                        avatar3.setVisibility(View.GONE);
                        avatar4.setVisibility(View.GONE);
                        break;
                    case 2:
                        ImageHelper.loadImage(avatar1, aryDatas.get(0));
                        ImageHelper.loadImage(avatar2, aryDatas.get(1));
                        ImageHelper.loadImage(avatar3, aryDatas.get(2));
                        avatar1.setVisibility(View.VISIBLE);
                        avatar2.setVisibility(View.VISIBLE);
                        avatar3.setVisibility(View.VISIBLE);
                        avatar4.setVisibility(View.GONE);
                        break;
                    case 3:
                        ImageHelper.loadImage(avatar1, aryDatas.get(0));
                        ImageHelper.loadImage(avatar2, aryDatas.get(1));
                        ImageHelper.loadImage(avatar3, aryDatas.get(2));
                        ImageHelper.loadImage(avatar4, aryDatas.get(3));
                        avatar1.setVisibility(View.VISIBLE);
                        avatar2.setVisibility(View.VISIBLE);
                        avatar3.setVisibility(View.VISIBLE);
                        avatar4.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else if (aryDatas == null || aryDatas.size() == 0) {
            emptyContactView.setVisibility(View.VISIBLE);
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getListMode() {
        return 1;
    }

    private View.OnClickListener newContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMessageCentre().getMutedUnreadCounts().clear();
            Intent intent = new Intent(MyContactListActivity.this,
                    NewContactListActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyContactListActivity.this,
                    SearchMyContactListActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    /**
     * A non-null PhotoController event schedules a delayed refresh of the list.
     */
    public void onEventMainThread(PhotoController center) {
        if (center == null) {
            return;
        }
        refreshDelayed();
    }

    /**
     * Posting to mainHandler lets this be called from any thread, and the views are changed on the
     * thread that handles mainHandler. With a zero count, countText is made INVISIBLE rather than
     * GONE, so its space in the layout is kept.
     */
    public final void refreshContactCount() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int l = getMessageCentre().getMutedUnreadCounts().size();
                if (l > 0) {
                    contactContainer.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                    emptyContactView.setVisibility(View.GONE);
                } else {
                    contactContainer.setVisibility(View.GONE);
                    countText.setVisibility(View.INVISIBLE);
                    emptyContactView.setVisibility(View.VISIBLE);
                }
                countText.setText(String.valueOf(l));
            }
        });
    }
}
