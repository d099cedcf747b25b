/*
 * Shows a group's public profile and one action button: an avatar or member-avatar collage, the
 * name, member count, description and inviter. The button's label and state follow the user's
 * relation to the group. onAddToCart does the rendering. It runs first on the bean passed in the
 * intent, again when loadGroupInfo's fetch returns, and again during a join application. The
 * button either opens the group chat or calls applyToJoin, which submits the application,
 * refetches the group, and then opens the chat or shows an invite dialog. A missing user name or
 * company sends the user to profile editing, and a GroupStatusEvent retries the join after that.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.dialog.GroupInviteDialog;
import com.bellatro.client.android.jmessage.chat.event.GroupStatusEvent;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.FrescoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class GroupIntroInfoActivity extends AbstractBaseActivity {
    private long groupId;
    /**
     * The inviter id from the intent, -1 when absent. It is sent with the application and checked
     * against the group's owner and managers to choose the button label.
     */
    private long inviteUserId;
    /**
     * Starts as the intent's bean, which may be null. Each successful fetch with non-empty data
     * replaces it, and applyToJoin also edits its relation type in place.
     */
    private ImGroupBean groupBean;
    /**
     * The inviter text for the invite tip; when it is null or empty, the tip is hidden.
     */
    private String inviteUserInfo;
    
    @Override
    protected int getTransitionMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.jmessage_chat_group_intro_info);
        super.onCreate(savedInstanceState);

        // Defaults to -1 when absent; the same id drives both group fetches and the join
        // application.
        groupId = getIntent().getLongExtra("extra_intGroupId", -1L);
        groupBean = (ImGroupBean) getIntent().getSerializableExtra("extra_beanGroupInfo");
        inviteUserId = getIntent().getLongExtra("extra_longInviteUserId", -1L);
        inviteUserInfo = getIntent().getStringExtra("extra_StringInviteUserInfo");

        // Content starts hidden so that onAddToCart can fade it in once. With no intent bean it
        // stays hidden until a fetch delivers data.
        scrollView.setVisibility(View.GONE);
        // Renders the passed bean straight away, so the page shows data while the fetch below is
        // still running.
        onAddToCart();

        // 加载群组详情数据
        loadGroupInfo();

        getDialogHelper().titleView.setText(R.string.jmessage_chat_join_im_group);
        getDialogHelper().showBackButton();
        getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 申请入群或进入群聊
     */
    @OnClick(R.id.button_apply)
    public void switchApplyClick(View view) {
        // Joining needs both a user name and a company. When either is empty, the profile editor
        // opens instead, and onEventMainThread can retry later.
        if (StringUtils.isEmpty(getUserInfo().getUserName()) || StringUtils.isEmpty(getUserInfo().getCompany())) {
            ChatUtils.openProfileEdit(GroupIntroInfoActivity.this);
        } else if (groupBean.mRelationType == 3 || groupBean.isOwner(getUserInfo().getUid())
                || groupBean.isManager(getUserInfo().getUid()) || groupBean.isMember(getUserInfo().getUid())) {
            // Relation type 3 and owners, managers and members skip the application and go
            // directly to the group chat.
            Intent message = new Intent(GroupIntroInfoActivity.this, MessageListActivity.class);
            message.putExtra("extra_longGroupId", groupBean.mGroupId);
            message.putExtra("extra_stringGroupName", groupBean.mGroupName);
            startActivity(message);
            
            // Records the chat entry with the user service using a fixed label; no callback is
            // passed.
            getUserService().requestData(0, "通过群聊推荐申请入群", 0, groupBean.mGroupId, 0, null , null);
        } else {
            applyToJoin();
        }
    }

    /**
     * bus回调
     */
    public void onEventMainThread(GroupStatusEvent event) {
        // Passes only a non-null, enabled event whose groupId equals the current user's uid. The
        // join is retried only once the profile now has a name and a company.
        if (event != null && event.groupId == getUserInfo().getUid() && event.enabled) {
            // 当前用户已完善姓名和公司名称
            if(StringUtils.isNotEmpty(getUserInfo().getUserName()) && StringUtils.isNotEmpty(getUserInfo().getCompany())) {
                applyToJoin();
            }
        }
    }

    @ViewInject(R.id.scroll_view)
    private View scrollView;
    /** 群组图标 */
    @ViewInject(R.id.group_icon)
    private SimpleDraweeView groupIconView;
    @ViewInject(R.id.group_user_icons_layout)
    private ViewGroup userIconsLayout;
    @ViewInject(R.id.group_user_icon_1)
    private SimpleDraweeView userIcon1;
    @ViewInject(R.id.group_user_icon_2)
    private SimpleDraweeView userIcon2;
    @ViewInject(R.id.group_user_icon_3)
    private SimpleDraweeView userIcon3;
    @ViewInject(R.id.group_user_icon_4)
    private SimpleDraweeView userIcon4;
    @ViewInject(R.id.group_user_icon_5)
    private SimpleDraweeView userIcon5;
    @ViewInject(R.id.group_user_icon_6)
    private SimpleDraweeView userIcon6;
    @ViewInject(R.id.group_user_icon_7)
    private SimpleDraweeView userIcon7;
    @ViewInject(R.id.group_user_icon_8)
    private SimpleDraweeView userIcon8;
    @ViewInject(R.id.group_user_icon_9)
    private SimpleDraweeView userIcon9;
    
    /** 群组名称 */
    @ViewInject(R.id.text_group_name)
    private TextView groupNameView;

    /** 群组成员数 */
    @ViewInject(R.id.text_group_member_count)
    private TextView memberCountView;

    /** 群组描述 */
    @ViewInject(R.id.text_group_desc)
    private TextView groupDescView;

    /** 邀请提示 */
    @ViewInject(R.id.text_invite_tips)
    private TextView inviteTipsView;

    /** 提交申请 */
    @ViewInject(R.id.button_apply)
    private Button applyButton;

    /**
     * 展示群组关系数据
     */
    public final void onAddToCart() {
        // With no bean, nothing is rendered and the scroll view stays hidden.
        if (groupBean != null) {
            // 设置群组图标
           if(StringUtils.isNotEmpty(groupBean.mAvatar)){
               groupIconView.setVisibility(View.VISIBLE);
               FrescoUtils.setImagePath(groupIconView, groupBean.mAvatar);
           }else{
               groupIconView.setVisibility(View.GONE);
           }

            // The member collage is built only when there is no group avatar; otherwise its
            // container is hidden further down.
            if(groupIconView.getVisibility() == View.GONE){
                userIconsLayout.setVisibility(View.VISIBLE);
                // Clears any collage left by an earlier render, so repeated calls do not stack
                // layouts.
                userIconsLayout.removeAllViews();

                ArrayList<ChatUser> users = groupBean.getNineMembers();
                final int userCount = users.size();
                View bigIconsView = null;
                // With no members, the group icon is shown again using the avatar path, which is
                // empty in this branch.
                if (userCount == 0) {
                    groupIconView.setVisibility(View.VISIBLE);
                    FrescoUtils.setImagePath(groupIconView, groupBean.mAvatar);
                } else if (userCount == 1) {
                    // Each count from 1 to 9 has its own collage layout; any larger count reuses
                    // the nine-icon layout.
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_1, null, false);
                } else if (userCount == 2) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_2, null, false);
                } else if (userCount == 3) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_3, null, false);
                } else if (userCount == 4) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_4, null, false);
                } else if (userCount == 5) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_5, null, false);
                } else if (userCount == 6) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_6, null, false);
                } else if (userCount == 7) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_7, null, false);
                } else if (userCount == 8) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_8, null, false);
                } else if (userCount == 9) {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
                } else {
                    bigIconsView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
                }

                if (bigIconsView != null) {
                    userIconsLayout.addView(bigIconsView);

                    // The icon fields are cleared before injecting from the new layout. Icons that
                    // the chosen layout lacks then stay null instead of pointing at views from an
                    // earlier layout, and the null checks below rely on this.
                    userIcon1 = userIcon2 = userIcon3 = userIcon4 = userIcon5 = userIcon6 = this.userIcon7 = userIcon8 = userIcon9 = null;
                    ViewUtils.inject(this, bigIconsView);
                    // Slots beyond the member count get an empty path, e.g. with 3 members slots 4
                    // to 9 receive "".
                    String userIcon1Url = userCount > 0 ? users.get(0).getAvatar() : "";
                    String userIcon2Url = userCount > 1 ? users.get(1).getAvatar() : "";
                    String userIcon3Url = userCount > 2 ? users.get(2).getAvatar() : "";
                    String userIcon4Url = userCount > 3 ? users.get(3).getAvatar() : "";
                    String userIcon5Url = userCount > 4 ? users.get(4).getAvatar() : "";
                    String userIcon6Url = userCount > 5 ? users.get(5).getAvatar() : "";
                    String userIcon7Url = userCount > 6 ? users.get(6).getAvatar() : "";
                    String userIcon8Url = userCount > 7 ? users.get(7).getAvatar() : "";
                    String userIcon9Url = userCount > 8 ? users.get(8).getAvatar() : "";

                    FrescoUtils.setImagePath(userIcon1, userIcon1Url);
                    FrescoUtils.setImagePath(userIcon2, userIcon2Url);
                    FrescoUtils.setImagePath(userIcon3, userIcon3Url);
                    FrescoUtils.setImagePath(userIcon4, userIcon4Url);
                    FrescoUtils.setImagePath(userIcon5, userIcon5Url);
                    FrescoUtils.setImagePath(userIcon6, userIcon6Url);
                    FrescoUtils.setImagePath(this.userIcon7, userIcon7Url);
                    FrescoUtils.setImagePath(userIcon8, userIcon8Url);
                    FrescoUtils.setImagePath(userIcon9, userIcon9Url);

                    // INVISIBLE hides a slot that has no member but keeps its space in the layout.
                    if (userIcon1 != null) {
                        userIcon1.setVisibility(userCount > 0 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon2 != null) {
                        userIcon2.setVisibility(userCount > 1 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon3 != null) {
                        userIcon3.setVisibility(userCount > 2 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon4 != null) {
                        userIcon4.setVisibility(userCount > 3 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon5 != null) {
                        userIcon5.setVisibility(userCount > 4 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon6 != null) {
                        userIcon6.setVisibility(userCount > 5 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (this.userIcon7 != null) {
                        this.userIcon7.setVisibility(userCount > 6 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon8 != null) {
                        userIcon8.setVisibility(userCount > 7 ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (userIcon9 != null) {
                        userIcon9.setVisibility(userCount > 8 ? View.VISIBLE : View.INVISIBLE);
                    }
                    // A lone member without an avatar produces no usable collage, so the group
                    // icon comes back and the collage view is removed.
                    if (userCount == 1 && StringUtils.isEmpty(userIcon1Url)) {
                        groupIconView.setVisibility(View.VISIBLE);
                        FrescoUtils.setImagePath(groupIconView, groupBean.mAvatar);
                        userIconsLayout.removeView(bigIconsView);
                    }
                }
            }else{
                userIconsLayout.setVisibility(View.GONE);
            }

            // 设置群组名称
            groupNameView.setText(groupBean.mGroupName);
            // 设置群组成员数
            memberCountView.setText("(" + groupBean.mMemberCount + "人)");
            // 设置群组描述
            groupDescView.setText(groupBean.mGroupDesc);

            // 展示邀请提示
            if (StringUtils.isNotEmpty(inviteUserInfo)) {
                inviteTipsView.setVisibility(View.VISIBLE);
                // indexOf finds the first occurrence of the inviter text. For inviter "Ann" the
                // text is "来自‘Ann’的邀请", the index is 3, and characters 3 to 6 are coloured black.
                final String inviteHtml = "来自‘" + inviteUserInfo + "’的邀请";
                SpannableString spannable = new SpannableString(inviteHtml);
                int index = inviteHtml.indexOf(inviteUserInfo);
                spannable
                        .setSpan(new ForegroundColorSpan(Color.BLACK), index, index + inviteUserInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                inviteTipsView.setText(spannable);
            } else {
                inviteTipsView.setVisibility(View.GONE);
            }

            // 对申请按钮进行设置
            applyButton.setVisibility(View.VISIBLE);
            // Relation types 0, 2, 4 and 5 offer an enabled apply button, 1 shows a disabled
            // already-applied label, 3 offers entry to the group, and any other value hides the
            // button.
            switch (groupBean.mRelationType) {
                case 0:
                case 2:
                case 4:
                case 5: {
                    applyButton.setEnabled(true);
                    applyButton.setText(R.string.jmessage_chat_submit_apply_join_im_group);

                    // The inviter id decides the label, except for type 4, which checks id 0
                    // instead.
                    long checkUserId = inviteUserId;
                    if (groupBean.mRelationType == 4) {
                        checkUserId = 0;
                    }

                    // 邀请人为当前群创建者或管理员
                    if (groupBean.isOwner(checkUserId) || groupBean.isManager(checkUserId)) {
                        applyButton.setText(R.string.jmessage_chat_agree_invite_apply_join_im_group);
                    }
                    break;
                }
                case 1: {
                    applyButton.setEnabled(false);
                    applyButton.setText(R.string.jmessage_chat_already_apply_join);
                    break;
                }
                case 3: {
                    applyButton.setEnabled(true);
                    applyButton.setText(R.string.jmessage_chat_goto_im_group);
                    break;
                }
                default: {
                    applyButton.setVisibility(View.GONE);
                    break;
                }
            }

            // 当前用户为当前群创建者、管理员或成员
            if (groupBean.isOwner(getUserInfo().getUid()) || groupBean.isManager(getUserInfo().getUid())
                    || groupBean.isMember(getUserInfo().getUid())) {
                applyButton.setEnabled(true);
                applyButton.setText(R.string.jmessage_chat_goto_im_group);
            }

            // The fade-in plays only on the first render that has data; later renders update views
            // that are already visible.
            if (scrollView.getVisibility() != View.VISIBLE) {
                scrollView.setVisibility(View.VISIBLE);
                scrollView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }
    }

    /**
     * 加载群组详情
     */
    public void loadGroupInfo() {
        // 非静默方式加载
        if (groupBean == null) {
            // The blocking loader is shown only when no bean came with the intent; otherwise the
            // fetch refreshes the page silently.
            getPhotoHelper().showLoading();
        }
        
        // The callback also serves as its own Runnable: handleResult stores the response and posts
        // this object, so run() renders on the main thread.
        getUserService().fetchGroupIntro(groupId, new ProxyCallback() {
            ImApiResponse result;

            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                handleResult((ImApiResponse) o, responseData);
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                this.result = result;

                // A failed or empty response keeps the previous bean, so the page keeps showing
                // the intent's data.
                if (result.isSuccess() && JSONUtils.isNotEmpty(result.dataObject)) {
                    groupBean = new ImGroupBean(result.dataObject);
                }
                mainHandler.post(this);
            }

            @Override
            public void run() {
                if (result != null) {
                    if (!result.isSuccess()) {
                        // For result code 90014 the deleted-group message is shown and the screen
                        // closes. Any other failure shows the load-failure tip.
                        if (result.resultCode == 90014) {
                            getPhotoHelper().showResponseError(result, "抱歉，此群已经删除");
                            finish();
                        } else {
                            getPhotoHelper().showErrorTipsRes(result, R.string.text_load_failure);
                        }
                    }
                    // Renders even after a failure, with whatever bean is held; a null bean leaves
                    // the page hidden.
                    onAddToCart();
                }
            }
        });
    }

    /**
     * 申请入群
     */
    private void applyToJoin() {
        // The progress text depends on the current label: the plain apply label shows the applying
        // text, and every other label shows the waiting text.
        if (applyButton.getText().toString().equals(getString(R.string.jmessage_chat_submit_apply_join_im_group))) {
            // 显示申请中提示
            getPhotoHelper().showProgress(R.string.jmessage_chat_text_applying);
        } else {
            // 显示等待提示
            getPhotoHelper().showProgress(R.string.jmessage_chat_text_waiting);
        }
        
        // Submits the application with the inviter id and the group id; the callback again serves
        // as its own Runnable.
        getUserService().loadData(inviteUserId, groupId, new ProxyCallback() {
            String message;

            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                handleResult((ImApiResponse) o, responseData);
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if (result.isSuccess()) {
                    // 当前交互状态为申请已提交
                    groupBean.mRelationType = 1;
                    // Refetches the group so that the following step depends on the server's
                    // relation type.
                    getUserService().fetchGroupIntro(groupId, new ProxyCallback() {
                        ImApiResponse result;

                        @Override
                        public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                            handleResult((ImApiResponse) o, responseData);
                        }

                        @Override
                        public void onError(Exception e) {
                            getPhotoHelper().handleError(e);
                        }

                        public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                            getPhotoHelper().dismissLoading();
                            this.result = result;

                            if (result.isSuccess() && JSONUtils.isNotEmpty(result.dataObject)) {
                                // Replaces the bean only when the response succeeded and carries
                                // data; otherwise the locally marked bean stays.
                                groupBean = new ImGroupBean(result.dataObject);
                            }
                            mainHandler.post(this);
                        }

                        @Override
                        public void run() {
                            if (result != null) {
                                // A refetched relation type of 0 is raised to 1, so the button
                                // cannot offer applying again right after a successful submission.
                                if (groupBean.mRelationType == 0) {
                                    groupBean.mRelationType = 1;
                                }
                                onAddToCart();

                                // Type 3 opens the chat immediately and reports the entry the same
                                // way switchApplyClick does; type 1 shows the invite dialog
                                // instead.
                                if (groupBean.mRelationType == 3) {
                                    Intent message = new Intent(GroupIntroInfoActivity.this, MessageListActivity.class);
                                    message.putExtra("extra_longGroupId", groupBean.mGroupId);
                                    message.putExtra("extra_stringGroupName", groupBean.mGroupName);
                                    startActivity(message);
                                    
                                    getUserService().requestData(0, "通过群聊推荐申请入群", 0, groupBean.mGroupId, 0, null , null);
                                } else if (groupBean.mRelationType == 1) {
                                    // When the dialog returns a result, the hot-groups screen
                                    // opens (tab or list form, per ImHelper) and this screen
                                    // closes.
                                    new GroupInviteDialog(GroupIntroInfoActivity.this, groupId).setResultListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(GroupIntroInfoActivity.this, 
                                                    ImHelper.useHotGroupsTab() ? HotGroupsTabActivity.class : HotGroupsListActivity.class);
                                            intent.putExtra("extra_parent_activity_is_index", true);
                                            startActivity(intent);
                                            
                                            // Reports the dialog action to the user service with a
                                            // fixed label and no callback.
                                            getUserService().requestData("加入更多群聊的点击次数和人数", "加入更多群聊的点击次数和人数", (Object) null);
                                            finish();
                                        }
                                    }).show();
                                }
                            }
                        }
                    });
                } else {
                    // A failed application shows the server's message, or "申请失败" when that message
                    // is empty.
                    message = result.message;
                    if (StringUtils.isEmpty(message)) {
                        message = "申请失败";
                    }
                    
                    // 申请提交失败
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GroupIntroInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                
                // Runs on both paths. It re-renders right away, before any refetch returns, and
                // skips rendering once the screen is finishing.
                mainHandler.post(this);
            }

            @Override
            public void run() {
                if (!isFinishing()) {
                    onAddToCart();
                }
            }
        });
    }
}
