/*
 * Collects free-text feedback and submits it through the user service, showing a progress
 * indicator while the request runs. The send listener trims the text and rejects empty input with
 * a toast. When the reply arrives, the indicator is dismissed and a success or failure tip is
 * shown. On success, finishRunnable is posted to the main handler, which returns a result to the
 * caller and closes the screen.
 */
package com.teldefen.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AbstractBaseActivity {

    private EditText feedbackInput;
    private Button sendButton;
    private final View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            // The text is trimmed first, so input made only of whitespace counts as empty.
            String str = feedbackInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(str))
                submitFeedback(str);
            else
                Toast.makeText(FeedbackActivity.this, R.string.text_please_input_feedback, 0).show();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.my_feedback);
        super.onCreate(bundle);
        getDialogHelper().titleView.setText(R.string.text_feedback);
        getDialogHelper().showCloseButton();

        feedbackInput = (EditText) findViewById(R.id.input_feedback);
        sendButton = (Button) findViewById(R.id.button_send);
        sendButton.setOnClickListener(sendClickListener);
    }

    /**
     * The text goes unchanged to editData. The progress shown here is dismissed only in
     * onResponse.
     */
    private final void submitFeedback(String str)
    {
        getPhotoHelper().showProgress(R.string.text_submiting);
        getUserService().editData(str, new ProxyCallback()
        {
            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData)
            {
                onResponse((ImApiResponse) o, responseData);
            }

            @Override
            public void onError(Exception exception)
            {
                getPhotoHelper().handleError(exception);
            }

            public void onResponse(ImApiResponse apiResponse, RequestCallback.ResponseData responseData)
            {
                FeedbackActivity.this.getPhotoHelper().dismissLoading();
                if (apiResponse.isSuccess())
                {
                    // showErrorTipsRes receives both the response and a fallback string resource.
                    FeedbackActivity.this.getPhotoHelper().showErrorTipsRes(apiResponse, R.string.text_submit_success);
                    FeedbackActivity.this.mainHandler.post(finishRunnable);
                } else
                {
                    FeedbackActivity.this.getPhotoHelper().showErrorTipsRes(apiResponse, R.string.text_submit_fail);
                }

            }
        });
    }

    /**
     * -1 is Activity.RESULT_OK, so the opener sees a successful result as this activity finishes.
     */
    final Runnable finishRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            FeedbackActivity.this.setResult(-1);
            FeedbackActivity.this.finish();
        }
    };
}
