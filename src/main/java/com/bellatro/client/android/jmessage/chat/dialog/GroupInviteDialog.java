/*
 * Shows a dialog with an OK and an Invite button. OK calls an optional result listener, and Invite
 * calls ImHelper.startInviteFriends for the given group. The dialog is full width, centred, on a
 * transparent background, and cannot be dismissed by back or an outside touch. The tip text and
 * the Invite button switch to the orange theme colour when ImHelper reports that theme.
 */
package com.bellatro.client.android.jmessage.chat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupInviteDialog extends Dialog implements View.OnClickListener {
    
    private DialogInterface.OnClickListener resultListener;
    
    @ViewInject(R.id.button_ok)
    private Button okButton;
    
    @ViewInject(R.id.button_invite)
    private Button inviteButton;
    
    @ViewInject(R.id.text_tips)
    private TextView tipsText;
    
    private AbstractBaseActivity activity;
    private long groupId;
    
    public GroupInviteDialog(AbstractBaseActivity activity, long groupId) {
        super(activity, R.style.Theme_Dialog_Default);
        this.activity = activity;
        this.groupId = groupId;
        
        setContentView(R.layout.jmessage_chat_apply_group_success_dialog);
        
        getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        
        // Injection must come after setContentView and before the listeners are attached, or the
        // button and text fields would still be null.
        ViewUtils.inject(this, getWindow().getDecorView());
        
        okButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        
        if (ImHelper.isOrangeTheme()) {
            tipsText.setTextColor(getContext().getResources().getColor(R.color.jmessage_chat_app_orange_theme_color));
            inviteButton.setTextColor(getContext().getResources().getColor(R.color.jmessage_chat_app_orange_theme_color));
        }
        
        // Only the two buttons can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    
    /**
     * Returns the dialog so calls can chain, for example new GroupInviteDialog(a,
     * id).setResultListener(l).show().
     */
    public GroupInviteDialog setResultListener(DialogInterface.OnClickListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                // The isShowing check lets a click arriving after dismissal pass without
                // dismissing again.
                if (isShowing()) {
                    dismiss();
                }
                
                if (resultListener != null) {
                    // The listener always gets 0 as the button id, and it is only called for OK.
                    resultListener.onClick(this, 0);
                }
                
                break;
            
            case R.id.button_invite:
                // The invite flow starts before the dismiss, and the result listener is not called
                // on this path.
                ImHelper.startInviteFriends(groupId, activity);
                if (isShowing()) {
                    dismiss();
                }
                break;
            
            default:
                break;
        }
    }
    
}
