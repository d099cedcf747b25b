/*
 * Runs a push-to-talk recorder inside the button's own touch handling; it does nothing until bind
 * supplies the activity, adapter and chat target. A press checks permission and recording
 * availability, then records AMR-NB from the microphone into a new file named by the current time.
 * A release inside the button's bounds stops the recorder and, if at least one whole second was
 * captured, sends any pending share messages and then the voice message to the group or single
 * chat. Every dropped recording has its file deleted.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.teldefen.R;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.jmessage.chat.adapter.ChatMessageAdapter;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;

import java.io.File;

/**
 * The hold-to-talk button (R.id.voice_button): pressing starts an AMR recording into the cache,
 * releasing sends it as a voice message; sliding off the button or a recording under a second
 * drops it.
 */
@SuppressLint("AppCompatCustomView")
public class RecordVoiceButtonController extends Button {

    /**
     * Null until bind, and then touches fall through to normal Button handling.
     */
    private AbstractMessageListActivity activity;
    private ChatMessageAdapter adapter;
    private long targetUid;
    /**
     * A value above 0 selects a group voice message; otherwise the message goes to targetUid.
     */
    private long groupId;

    /**
     * Non-null only while recording, so stopRecording can tell a live recording from a failed
     * start.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public RecordVoiceButtonController(Context context) {
        super(context);
    }

    public RecordVoiceButtonController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(AbstractMessageListActivity activity, ChatMessageAdapter adapter, long targetUid, long groupId) {
        this.activity = activity;
        this.adapter = adapter;
        this.targetUid = targetUid;
        this.groupId = groupId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unbound or disabled, the button behaves like a plain Button.
        if (activity == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Returning true for every action, including moves, keeps the rest of the gesture coming
        // to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is in view coordinates; with a width of 300, letting go at x =
                // 320 is outside, so the recording is dropped without a toast.
                boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= getWidth() && event.getY() <= getHeight();
                stopRecording(inside);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
            default:
                return true;
        }
    }

    private void startRecording() {
        // On refusal no recorder is created, so the matching release returns early in
        // stopRecording.
        if (!activity.mediaPermissionChecker.isAllowed() || !activity.getChatHelper().checkRecordingAvailable()) {
            Toast.makeText(activity, R.string.text_tips_sorry_voice_can_not_be_play, Toast.LENGTH_SHORT).show();
            return;
        }
        voiceFile = activity.getUserService().getExternalCacheFile("/MESSAGE_VOICE/" + System.currentTimeMillis() + ".amr");
        // The MESSAGE_VOICE folder may not exist yet, and the recorder cannot create it.
        voiceFile.getParentFile().mkdirs();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText(R.string.jmessage_record_voice_release_hint);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            // Clears the half-built recorder so the coming release does nothing.
            releaseRecorder();
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        try {
            // stop() can throw, for example when no audio has been captured yet; that recording is
            // then treated as not sent.
            recorder.stop();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            send = false;
        }
        releaseRecorder();
        setText(R.string.jmessage_record_voice_hint);
        // Whole seconds, truncated: 1900 ms gives 1 and is sent, 900 ms gives 0 and is dropped as
        // too short.
        int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (!send || duration < 1 || !voiceFile.isFile()) {
            // The too-short toast appears only when the user released inside the button.
            if (send) {
                Toast.makeText(activity, R.string.jmessage_record_voice_too_short, Toast.LENGTH_SHORT).show();
            }
            voiceFile.delete();
            return;
        }
        try {
            // Pending share messages go out before the voice message.
            ImHelper.sendPendingShareMessages(activity, targetUid, groupId);
            ImHelper.sendImMessage(activity, groupId > 0 ? JMessageClient.createGroupVoiceMessage(groupId, voiceFile, duration)
                    : JMessageClient.createSingleVoiceMessage(ImHelper.uidToImName(targetUid), activity.getAppKey(), voiceFile, duration));
            activity.getUserService().requestData(targetUid, "语音", null);
            if (adapter != null) {
                adapter.scrollToBottom();
            }
        } catch (Exception e) {
            // A failure here is only logged, and the recorded file is kept.
            LogUtils.printStackTrace(e);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            // Nulling the field lets repeated release calls and the guard in stopRecording work.
            recorder = null;
        }
    }
}
