/*
 * Ties an activity to the chat SDK: it signs the current app user into JMessage and registers the
 * account when login fails, probes once whether the microphone can record, and supplies click
 * listeners that read ids and JSON from view tags to open a chat, a group or group settings.
 * Session data and services come from the ActivityHelper. Login and recording state are static, so
 * every instance shares them.
 */
package com.bellatro.client.android.jmessage.chat.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.teldefen.R;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ChatService;
import com.bellatro.client.android.service.User;

import java.io.File;

public class ImChatHelper {

    private Activity hostActivity;
    /**
     * Used for the screens opened from group, browse and settings taps; falls back to hostActivity
     * when null.
     */
    private Activity uiActivity;
    private ActivityHelper sessionProvider;

    /**
     * Once true, it stays true for the process, so later checks skip the recording probe.
     */
    private static boolean recordingAvailable = false;

    /**
     * Guards against overlapping login attempts across all instances; it is set before the SDK
     * call and cleared only inside the SDK callbacks.
     */
    public static boolean loggingIn = false;

    public ImChatHelper(Activity hostActivity, Activity uiActivity, ActivityHelper sessionProvider) {
        this.hostActivity = hostActivity;
        this.uiActivity = uiActivity;
        if(this.uiActivity == null) this.uiActivity = this.hostActivity;
        this.sessionProvider = sessionProvider;
    }

    public ActivityHelper getSessionProvider() {
        return sessionProvider;
    }

    public User getUser() {
        return getSessionProvider().getCurrentUser();
    }

    public ChatService getAppService() {
        return getSessionProvider().getServiceManager();
    }

    public final void loginToJMessage(final boolean showLoading) {
        // No login is attempted without an app token, or when push is stopped for the app.
        if (!getUser().hasToken() || JPushInterface.isPushStopped(this.hostActivity.getApplicationContext())) return;

        String imName = ImHelper.uidToImName(getUser().getUid());
        String imAccount = ImHelper.uidToImAccount(getUser().getUid());
        if (StringUtils.isEmpty(imName) || StringUtils.isEmpty(imAccount)) return;

        // If the user is already signed in under the same name (compared ignoring case), there is
        // nothing to do. A different account is logged out first, and the guard is cleared so a
        // stale attempt does not block the switch.
        UserInfo myInfo = JMessageClient.getMyInfo();
        if (myInfo != null) {
            if (imName.equalsIgnoreCase(myInfo.getUserName())) return;
            JMessageClient.logout();
            loggingIn = false;
        }
        if (loggingIn) return;
        loggingIn = true;
        if (showLoading) getSessionProvider().showProgress(R.string.text_logining);
        ChatUtils.clearUserData();

        JMessageClient.login(imName, imAccount, new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
                if (showLoading) {
                    getSessionProvider().dismissLoading();
                    Toast.makeText(hostActivity, responseCode == 0 ? R.string.text_login_success : R.string.text_login_fail, Toast.LENGTH_SHORT).show();
                }
                // Every attempt, successful or not, writes the last login code and message to a
                // private preferences file, synchronously through commit.
                hostActivity.getSharedPreferences("___temp_login_jmessage_test", Context.MODE_PRIVATE)
                        .edit().putInt("status", responseCode).putString("desc", responseMessage).commit();

                if (responseCode == 0) {
                    // On success the guard is released only after the user-info lookup returns,
                    // and the IM profile is updated only when that lookup also succeeds.
                    JMessageClient.getUserInfo(imName, new GetUserInfoCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMsg, UserInfo userInfo) {
                            loggingIn = false;
                            if (responseCode == 0 && userInfo != null) {
                                // 更新用户资料
                                ImHelper.updateImProfile(hostActivity.getApplicationContext());
                            }
                        }
                    });
                } else {
                    // 尝试注册
                    JMessageClient.register(imName, imAccount, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String s) {
                            // Cleared before the retry so the recursive loginToJMessage call is
                            // not stopped by its own guard; a failed registration ends the attempt
                            // with no further retry.
                            loggingIn = false;
                            if (responseCode == 0) {
                                // 注册成功后立即登录
                                loginToJMessage(showLoading);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isRecordingAvailable(){
        return recordingAvailable;
    }

    /**
     * Returns the cached true at once. Otherwise it starts a short AMR recording into the cache
     * file and counts recording as available only if start succeeds and the file then exists with
     * a non-zero length. Any exception during setup or start gives false, and the recorder is
     * released in every case.
     */
    public final boolean checkRecordingAvailable() {
        if(recordingAvailable) return true;
        MediaRecorder recorder = null;
        File cacheFile = getAppService().getExternalCacheFile("/MESSAGE_VOICE/voice_test.amr");
        // Creates the parent folder so the output file can be opened.
        cacheFile.getParentFile().mkdirs();
        try{
            recorder = new MediaRecorder();
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(cacheFile.getPath());
            recorder.prepare();
            recorder.start();
            recordingAvailable = true;
        } catch (Exception ignored) {
            recordingAvailable = false;
        } finally {
            if (recorder != null) recorder.release();
            if (recordingAvailable && (!cacheFile.exists() || cacheFile.length() == 0)) recordingAvailable = false;
        }
        return recordingAvailable;
    }

    public final View.OnClickListener sendMessageClickListener = new View.OnClickListener() {

        void refreshSession() {
            ChatUtils.onActivityResume(hostActivity);
        }

        @Override
        public void onClick(View v) {
            // -1 is the fallback uid given to getLong and is forwarded as it is; the other tags
            // fall back to null.
            long longUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
            String stringToName = StringUtils.getString(v.getTag(R.id.tag_uname), null);
            String stringTel = StringUtils.getString(v.getTag(R.id.tag_tel), null);
            String jsonStringUserProfile = StringUtils.getString(v.getTag(R.id.tag_json_1), null);
            String jsonStringForBid = StringUtils.getString(v.getTag(R.id.tag_json_2), null);
            String jsonStringBidQuote = StringUtils.getString(v.getTag(R.id.tag_json_3), null);
            String jsonStringBidMessage = StringUtils.getString(v.getTag(R.id.tag_json_4), null);

            refreshSession();
            Intent intent = new Intent(hostActivity, MessageListActivity.class);
            intent.putExtra("extra_longUid", longUid);
            intent.putExtra("extra_stringUName", stringToName);
            // When the name is empty, the phone number from tag_tel is sent as the display name
            // instead, overwriting the extra set just above.
            if(StringUtils.isEmpty(stringToName)) intent.putExtra("extra_stringUName", stringTel);
            // The four JSON tags map in order to these extras; tag_json_1 goes to the product body
            // even though its local variable names a profile, so keep this mapping when adding
            // tags.
            intent.putExtra("extra_jsonStringBrowseProductMsgBody", jsonStringUserProfile);
            intent.putExtra("extra_jsonStringBrowseBidInterestMsgBody", jsonStringForBid);
            intent.putExtra("extra_jsonStringBidQuoteMsgBody", jsonStringBidQuote);
            intent.putExtra("extra_jsonStringBrowseQuoteMsgBody", jsonStringBidMessage);
            getSessionProvider().startActivity2(intent);
        }
    };

    public final View.OnClickListener browseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatUtils.onMessageReceived(v, uiActivity);
        }
    };

    public final View.OnClickListener groupBeanClickListener = new View.OnClickListener() {
        // Holds the bean from the latest click only; it is reset to null when the tag is missing
        // or is not an ImMessageBean.
        ImMessageBean clickedBean;
        @Override
        public void onClick(final View v) {
            long longGroupId = NumberUtils.getLong(v.getTag(R.id.tag_group_id), -1);
            Object tagBean = v.getTag(R.id.tag_bean);
            if (tagBean != null && tagBean instanceof ImMessageBean) clickedBean = (ImMessageBean) tagBean;
            else clickedBean = null;
            // uiActivity must be an AbstractBaseActivity or this cast throws; a missing group id
            // tag arrives as -1 and is passed on unchecked.
            ImHelper.openGroupById(longGroupId, clickedBean, sessionProvider.getCurrentUser().getUid(), (AbstractBaseActivity) uiActivity);
        }
    };

    public final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            long longGroupId = NumberUtils.getLong(v.getTag(R.id.tag_group_id), -1);
            // A missing tag (-1) or a zero id opens nothing.
            if(longGroupId == -1 || longGroupId == 0) return;
            Intent intent = new Intent(uiActivity, GroupSettingsPageActivity.class);
            intent.putExtra("extra_longGroupId", longGroupId);
            uiActivity.startActivity(intent);
        }
    };
}
