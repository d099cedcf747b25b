/*
 * Edits a cached group's name or its description, showing only one of the two fields based on an
 * intent extra. The submit handler sends both trimmed values to the user service. On success it
 * writes them into the cached bean, then posts itself to the main handler so that run() broadcasts
 * a GroupNoticeEvent and closes the screen. The screen closes at once when the group id is missing
 * or -1, or when the group is not in the cache.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.event.GroupNoticeEvent;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class EditGroupNameDescActivity extends AbstractBaseActivity {
    @ViewInject(R.id.input_name)
    private EditText nameEdit;
    @ViewInject(R.id.input_desc)
    private EditText descEdit;

    /**
     * Read from the intent with a default of 0; it keys both the cache lookup and the update
     * request.
     */
    private long groupId;
    /**
     * The cached bean that is shown and then updated in place after a successful save; it is null
     * when the group is not cached.
     */
    private ImGroupBean groupBean;

    @Override
    protected int getTransitionMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and nameEdit and descEdit are used as soon as
        // super returns.
        setContentView(R.layout.jmessage_chat_edit_group_desc);
        super.onCreate(savedInstanceState);
        
        // 群组ID
        groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
        // 群组信息对象
        groupBean = ImGroupCache.getGroup(groupId);
        // When the group is not cached, the fields stay empty, and the check at the end of
        // onCreate closes the screen.
        if (groupBean != null) {
            nameEdit.setText(groupBean.mGroupName);
            descEdit.setText(groupBean.mGroupDesc);
            
            // Edit type 1 shows only the name field. Any other value, including a missing extra
            // (default 0), shows only the description.
            if (getIntent().getIntExtra("extra_intEditTypeNameOr_Desc", 0) == 1) {
                nameEdit.setVisibility(View.VISIBLE);
                descEdit.setVisibility(View.GONE);
                // Puts the cursor after the existing text, e.g. a 5-character name gives selection
                // index 5.
                nameEdit.setSelection(groupBean.mGroupName.length());
            } else {
                nameEdit.setVisibility(View.GONE);
                descEdit.setVisibility(View.VISIBLE);
                descEdit.setSelection(groupBean.mGroupDesc.length());
            }
        }
        
        getDialogHelper().titleView.setText(R.string.jmessage_chat_text_group_desc);
        getDialogHelper().showBackButton();
        getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
        
        // This runs after the toolbar setup, so a screen that finishes here has still been fully
        // initialised.
        if (groupId == 0 || groupId == -1 || groupBean == null) {
            finish();
        }
    }
    
    /**
     * 提交
     */
    @OnClick(R.id.button_submit)
    public void swtichSubmitClick(View view) {
        // Both values are read even though one field is hidden. The hidden one still holds its
        // cached text, so the update sends both.
        final String name = nameEdit.getText().toString().trim();
        final String desc = descEdit.getText().toString().trim();
        // The name is always checked; the description only when its field is visible. A hidden
        // name keeps its cached value, so it fails only if that stored value is blank.
        if (StringUtils.isEmpty(name)) {
            getPhotoHelper().showToast(R.string.jmessage_chat_tips_group_name_can_not_be_empty);
        } else if (descEdit.getVisibility() == View.VISIBLE && StringUtils.isEmpty(desc)) {
            getPhotoHelper().showToast(R.string.jmessage_chat_tips_group_desc_can_not_be_empty);
        } else {
            getPhotoHelper().showProgress(R.string.jmessage_chat_text_submiting);
            // 提交修改
            getUserService().loadData(groupId, name, desc, new ProxyCallback() {
                @Override
                public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                    // Both callbacks funnel into handleResult; onError only routes the exception
                    // to handleError.
                    handleResult((ImApiResponse) o, responseData);
                }

                @Override
                public void onError(Exception e) {
                    getPhotoHelper().handleError(e);
                }

                public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                    getPhotoHelper().dismissLoading();
                    // The cache is changed only after the server reports success, so a failed save
                    // leaves the cached name and description as they were.
                    if (result.isSuccess()) {
                        groupBean.mGroupName = name;
                        groupBean.mGroupDesc = desc;
                        ImGroupCache.saveGroup(groupBean);
                        
                        getPhotoHelper().showErrorTipsRes(result, R.string.jmessage_chat_text_submit_success);
                        // The callback is itself the Runnable, so posting it runs run() below on
                        // the main thread.
                        mainHandler.post(this);
                    } else {
                        // On failure the screen stays open with the entered text, so the user can
                        // submit again.
                        getPhotoHelper().showErrorTipsRes(result, R.string.jmessage_chat_text_submit_fail);
                    }
                }
                
                @Override
                public void run() {
                    // Broadcasts the saved values so other screens can update before this one
                    // closes.
                    EventBus.getDefault().post(new GroupNoticeEvent(groupId, groupBean.mGroupName, groupBean.mGroupDesc));
                    finish();
                }
            });
        }
    }
}
