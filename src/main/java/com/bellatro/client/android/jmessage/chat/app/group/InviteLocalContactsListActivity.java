/*
 * Lists the phone numbers in the device address book so the user can invite them to the group
 * whose id comes in the intent extra. A runnable handed to the user service reads every contact
 * and keeps each number that passes validation once a leading 86 prefix and all spaces are
 * removed. It sorts and groups the rows, then posts an update to the main handler that fills the
 * adapter and rebuilds its letter index for the side bar. A tap marks the row invited at once,
 * records the number and sends the request. A failure or error undoes both and redraws the list.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.adapter.LocalContactAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.LocalContactAdapterBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.ValidationUtils;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * 邀请本地通讯录的好友加入群组
 * 
 */
public class InviteLocalContactsListActivity extends AbstractListActivity {
    
    /** 当前群组ID */
    public long groupId;
    
    @ViewInject(R.id.side_bar)
    private PinyinSideBar sideBar;
    private LocalContactAdapter adapter;
    
    /**
     * Holds numbers invited in this activity, so a rebuilt list still shows them as invited. The
     * loader runnable, the click handler and the request callbacks all touch it, and each access
     * is inside synchronized on the set.
     */
    private HashSet<String> invitedMobiles = new HashSet<String>();
    /**
     * Holds the flag from the latest loadData call. updateRunnable reads it later to decide
     * whether old rows are cleared.
     */
    private boolean refreshing;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so anything the base class does in its onCreate
        // already sees this list-with-side-bar layout.
        super.setContentView(R.layout.jmessage_chat_listview_with_pinyinsidebar);
        super.onCreate(savedInstanceState);
        
        // Falls back to 0 when the intent carries no group id.
        groupId = getIntent().getLongExtra("extra_longGroupId", 0);
        getDialogHelper().titleView.setText(R.string.jmessage_chat_text_local_conacts);
        getDialogHelper().showBackButton();
        // INVISIBLE rather than GONE keeps the right area's space in the title bar.
        getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
        
        adapter = new LocalContactAdapter(this, getListView());
        // inviteClickListener is a field initializer, so it is already non-null here. It is set
        // before setAdapter so rows built from the start get it.
        adapter.inviteListener = inviteClickListener;
        setAdapter(adapter);
        
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
            
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps a letter to a row position, and setSelection scrolls that row
                // to the top.
                getListView().setSelection(adapter.getLetterPosition(s));
            }
        });
    }
    
    @Override
    protected int getTransitionMode() {
        return 2;
    }
    
    @Override
    protected boolean isPagingEnabled() {
        // With paging off, the whole address book arrives in a single load.
        return false;
    }
    
    @Override
    public void loadData(boolean refresh) {
        refreshing = refresh;
        showLoading(refreshing);
        
        // The adapter is only changed inside updateRunnable, which the loader posts to mainHandler
        // once its list is ready.
        getUserService().post2(new Runnable() {
            
            // Shared by the loader and updateRunnable. It is cleared before a scan and again after
            // its rows are copied into the adapter.
            final ArrayList<LocalContactAdapterBean> contactBeans = new ArrayList<LocalContactAdapterBean>();
            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // On refresh the old rows go first; otherwise the new rows are appended to
                    // what is shown.
                    if (refreshing) {
                        adapter.clearItems();
                    }
                    
                    adapter.addAll(contactBeans);
                    // The letter index is rebuilt after adding, so side-bar positions match the
                    // new rows.
                    adapter.buildLetterIndex();
                    adapter.notifyDataSetChanged();
                    contactBeans.clear();
                    
                    onLoadSuccess(refreshing, true);
                }
            };
            
            @Override
            public void run() {
                contactBeans.clear();
                
                // Queries all contacts with no projection, filter or sort. On a null cursor
                // nothing is added, but the sort and update still run, so a refresh ends with an
                // empty list.
                Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        String columnDisplayName = ContactsContract.Contacts.DISPLAY_NAME;
                        int columnIndexDisplayName = cursor.getColumnIndex(columnDisplayName);
                        
                        String contactId = cursor.getString(columnIndex);
                        String displayName = cursor.getString(columnIndexDisplayName);
                        
                        int columnHasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // The phone table is only queried for contacts whose HAS_PHONE_NUMBER
                        // count is above zero.
                        if (columnHasPhoneNumber > 0) {
                            // Selects only the phone rows that belong to this contact's id.
                            String queryPhoneSql = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
                            Cursor phoneCusor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, queryPhoneSql, null, null);
                            if (phoneCusor.moveToFirst()) {
                                do {
                                    // "data1" is the column where phone rows keep the number.
                                    String phoneNumber = phoneCusor.getString(phoneCusor.getColumnIndex("data1"));
                                    // Strips one leading 086, +86, +086 or 86 and every space. For
                                    // example, "+86 139 1234 5678" becomes "13912345678". Other
                                    // separators such as hyphens stay.
                                    phoneNumber = phoneNumber.replaceAll("^(086|\\+86|\\+086|86)| ", "").trim();
                                    // Only numbers the validator accepts become rows, so a contact
                                    // with two valid numbers gives two rows under the same name.
                                    if (ValidationUtils.isPhoneNumber(phoneNumber)) {
                                        
                                        LocalContactAdapterBean contactBean = new LocalContactAdapterBean(displayName, phoneNumber);
                                        // 是否已经邀请添加
                                        boolean invited;
                                        synchronized (invitedMobiles) {
                                            invited = invitedMobiles.contains(phoneNumber);
                                        }
                                        // Numbers invited before a reload keep their invited mark,
                                        // so they cannot be invited twice.
                                        if (invited) {
                                            contactBean.mIsInvited = true;
                                        }
                                        
                                        contactBeans.add(contactBean);
                                    }
                                } while (phoneCusor.moveToNext());
                            }
                            
                            if (phoneCusor != null && !phoneCusor.isClosed()) {
                                phoneCusor.close();
                            }
                        }
                    }
                    
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                
                // sortAndGroup returns a new collection, which replaces the raw scan order in
                // contactBeans.
                Collection<LocalContactAdapterBean> beans = LocalContactAdapter.sortAndGroup(contactBeans);
                contactBeans.clear();
                contactBeans.addAll(beans);
                
                mainHandler.post(updateRunnable);
            }
        });
    }
    
    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The row view carries its bean under tag_bean. A missing bean or a row already marked
            // invited ends here, so repeated taps send nothing.
            final LocalContactAdapterBean bean = (LocalContactAdapterBean) v.getTag(R.id.tag_bean);
            if (bean == null || bean.mIsInvited) {
                return;
            }
            
            // The row is marked invited before the request returns, and the redraw shows it at
            // once.
            bean.mIsInvited = true;
            getListView().invalidateViews();
            
            synchronized (invitedMobiles) {
                invitedMobiles.add(bean.mMobile);
            }
            
            getUserService().loadData(groupId, bean.mMobile, new ProxyCallback() {
                
                @Override
                public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                    final ImApiResponse apiResponse = (ImApiResponse) response;
                    // Only a failed response is handled. On success the row keeps its invited
                    // mark.
                    if (!apiResponse.isSuccess()) {
                        synchronized (invitedMobiles) {
                            invitedMobiles.remove(bean.mMobile);
                        }
                        bean.mIsInvited = false;
                        // Posting the callback itself runs its run() on the main handler, which
                        // redraws the list with the mark removed.
                        mainHandler.post(this);
                    }
                }
                
                @Override
                public void onError(Exception e) {
                    synchronized (invitedMobiles) {
                        invitedMobiles.remove(bean.mMobile);
                    }
                    bean.mIsInvited = false;
                    mainHandler.post(this);
                    // The mark is undone before the error is passed to the photo helper.
                    getPhotoHelper().handleError(e);
                }
                
                @Override
                public void run() {
                    getListView().invalidateViews();
                }
            });
        }
    };
}
