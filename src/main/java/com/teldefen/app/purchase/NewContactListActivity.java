/*
 * Shows the "new friends" list of contact applications and lets the user accept one by tapping its
 * agree button. Loading clears the message centre's friend apply list and requests a page of 10,
 * with results going to the base class's dataCallback. Accepting marks the row as added at once
 * and then sends the request. On an error or a failed response the list is reloaded. A result from
 * request code 30 with "ischanges" true, or an enabled status event with code 2, also reloads it.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.constant.AbstractContactListActivity;
import com.teldefen.event.StatusBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

/**
 * 系统消息 新朋友<br/>
 */
public class NewContactListActivity extends AbstractContactListActivity {
    /**
     * Action code sent with each add request.
     */
    private final int actionType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialogHelper().navBar.setVisibility(View.VISIBLE);
        getDialogHelper().titleView.setText(R.string.text_usercontracts_new_friends);
        getDialogHelper().showBackButton();
        userAdapter.onAgreeClickListener = addClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_contact_list;
    }

    @Override
    public void loadData(boolean isRefresh) {
        // editMode holds the refresh flag here.
        editMode = isRefresh;
        showLoading(editMode);

        // 加载新朋友信息
        getMessageCentre().getFriendApplyList().clear();
        getUserService().editData(nextPage(isRefresh), 10, dataCallback);
    }

    @Override
    public int getListMode() {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 30 && data != null && data.getBooleanExtra("ischanges", false)) {
            reloadList();
        }
    }

    public void onEventMainThread(StatusBean statusBean) {
        if(statusBean != null && statusBean.enabled && statusBean.code == 2){
            reloadList();
        }
    }

    private View.OnClickListener addClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view must be a TextView tagged with its UserBean. Its text,
                    // colour and background change before the request is sent, and dealStatus is
                    // set to 3 on the bean.
                    UserBean user = (UserBean)view.getTag();
                    ((TextView)view).setTextColor(ContextCompat.getColor(NewContactListActivity.this,R.color.stalls_reason_color));
                    ((TextView)view).setBackgroundResource(R.drawable.shape_gray_industry_button_background_round);
                    ((TextView)view).setText("已添加");
                    user.dealStatus = 3;
                    addContact(user);
                }
            };
    /**
     * 添加联系人
     */
    private void addContact(UserBean user) {
        getPhotoHelper().showLoading();
        getUserService().saveData(user.userID, actionType, new ProxyCallback() {

            @Override
            public void onFinish(Object responseObject, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) responseObject, responseData);
            }

            @Override
            public void onError(Exception ex) {
                getPhotoHelper().handleError(ex);
                reloadList();
            }


            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                // Success keeps the row as already updated; only a failure reloads the list so the
                // rows are fetched again.
                if (response.isSuccess()) {
                } else {
                    getPhotoHelper().showErrorTipsRes(response, R.string.text_operate_failure);
                    reloadList();
                }
            }

        });
    }

}
