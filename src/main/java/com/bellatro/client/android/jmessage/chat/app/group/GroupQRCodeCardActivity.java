/*
 * Shows one group's card with its avatar, name and a QR code built from content fetched from the
 * server. onCreate looks the group up in ImGroupCache by the id extra and closes the screen if the
 * cache has no entry. The avatar comes from the group's avatar string, else from a non-empty
 * cached file, else from a default drawable. The QR content is requested through
 * getUserService().refreshData, read from the JSON in a way that depends on the app flavor, and
 * then rendered in run(), which the callback posts to mainHandler.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.FrescoUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

import java.io.File;

/**
 * 群聊二维码资料卡
 */
public class GroupQRCodeCardActivity extends AbstractBaseActivity{
    
    @ViewInject(R.id.user_icon)
    private SimpleDraweeView userIconView;

    @ViewInject(R.id.text_name)
    private TextView nameView;
    
    @ViewInject(R.id.icon_qrcode)
    private ImageView qrCodeView;
    
    private long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs, so anything the base class does in
        // onCreate already sees this layout.
        super.setContentView(R.layout.jmessage_chat_group_qrcode_card);
        super.onCreate(savedInstanceState);
        // A missing extra gives 0L, and the screen then depends on ImGroupCache returning null to
        // reach finish().
        groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
        final ImGroupBean group = ImGroupCache.getGroup(groupId);
        if(group != null){
            if(StringUtils.isNotEmpty(group.mAvatar)){
                FrescoUtils.setImagePath(userIconView, group.mAvatar);
            }else{
                final File avatar = getUserService().getExternalCacheFile(group.getAvatarPath());
                // A cached file is used only if it exists and is non-empty; a zero-length file
                // falls through to the default drawable.
                if(avatar != null && avatar.exists() && avatar.length() > 0){
                    FrescoUtils.setImagePath(userIconView, avatar.getPath());
                    
                }else{
                    FrescoUtils.setImageRes(userIconView, R.drawable.jmessage_chat_group_avatar_default_3x);
                }
            }
            nameView.setText(group.mGroupName);
            
            // Integer division happens before the multiply, so the result is rounded down to a
            // multiple of 3. For example, 1080 / 4 = 270 and 270 * 3 = 810, and 1081 also gives
            // 810.
            final int fixedWidth = getResources().getDisplayMetrics().widthPixels/4*3;
            
            // The QR view stays hidden while the request is in flight; run() decides whether it
            // becomes visible.
            qrCodeView.setVisibility(View.GONE);
            getPhotoHelper().showLoading();
            getUserService().refreshData(groupId, new ProxyCallback<ImApiResponse>() {
                
                // This stays null when the request fails or neither flavor check matches, which
                // makes run() keep the QR view hidden.
                private String qrCodeContent = null;

                @Override
                public void onFinish(ImApiResponse result, RequestCallback.ResponseData rawData) {
                    handleResponse(result, rawData);
                }

                @Override
                public void onError(Exception e) {
                    getPhotoHelper().handleError(e);
                }
                
                public void handleResponse(final ImApiResponse result, final RequestCallback.ResponseData rawData){
                    getPhotoHelper().dismissLoading();
                    if(result.isSuccess()){
                        // These are two independent checks rather than an else-if. If both flavors
                        // report true, the "Result"."data" value overwrites the top-level "data"
                        // value. A missing key yields "" after trim.
                        if (ImHelper.isDdzhaobuApp()) {
                            qrCodeContent = JSONUtils.getString(result.rawJson, "data","").trim();
                        }
                        if(ImHelper.isBizSocialnetApp()){
                            JSONObject result2 = JSONUtils.getJSONObject(result.rawJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
                            qrCodeContent = JSONUtils.getString(result2, "data", "").trim();
                        }
                    }
                    // The callback posts itself even on failure, so run() always executes and
                    // settles the view's visibility.
                    mainHandler.post(this);
                }
                
                @Override
                public void run(){
                    if(StringUtils.isNotEmpty(qrCodeContent)){
                        String qr_code_content = qrCodeContent;
                        qrCodeView.setVisibility(View.VISIBLE);
                        qrCodeView.setImageBitmap(BitmapUtils.createQRCode(qr_code_content,
                                fixedWidth));
                    }else{
                        qrCodeView.setVisibility(View.GONE);
                    }
                }
            });
            
            getDialogHelper().titleView.setText(R.string.jmessage_chat_text_group_qrcode_card);
            getDialogHelper().showBackButton();
            getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
        }else{
            finish();
        }
    }
    
    
    @Override
    protected int getTransitionMode() {
        return 2;
    }

    @Override
    public Activity getActivity() {
        // Returns this activity itself, whereas HotGroupsList0Activity returns its parent.
        return this;
    }
}
