/*
 * Rating screen for the target given by the "userBid" extra. On start it fetches the tag list
 * through joinGroup and appends a local Star_Tag_Bean with key 0. The adapter reports tag choices
 * back through onTagSelected, which shows or hides the free-text field, and RatingBar reports the
 * score. The send button needs a score, plus text when key 0 is selected. It submits through
 * loadData. Success posts BusMessageForEvalution on EventBus and, once the user acknowledges,
 * finishes with result code 35.
 */
package com.teldefen.app.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.StarTagAdapter;
import com.teldefen.adapter.bean.BusMessageForEvalution;
import com.teldefen.adapter.bean.Star_Tag_Bean;
import com.teldefen.widget.RatingBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class StarEvalutionActivity extends AbstractBaseActivity implements View.OnClickListener,
        StarTagAdapter.OnTagSelectListener,
        RatingBar.OnRatingChangeListener {

    private String userBid;
    private int status;
    /**
     * Rebuilt on every load: server tags first, then the local key-0 entry. It is handed to the
     * adapter through mainHandler.
     */
    private List<Star_Tag_Bean> tagList = new ArrayList<>();
    private EditText contentInput;
    private Button sendButton;
    /**
     * Stays 0 until RatingBar reports a change, and 0 blocks submission.
     */
    private int score;
    private StarTagAdapter tagAdapter;
    private GridView tagGrid;
    private RatingBar ratingBar;

    private final int maxTags = 10;
    /**
     * Result code set only when the user acknowledges the success dialog.
     */
    private final int resultCode = 35;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.starevaluation_act);
        getDialogHelper().titleView.setText(getResources().getString(R.string.text_evalution_name_title));
        getDialogHelper().showBackButton();

        userBid = getIntent().getStringExtra("userBid");
        // Defaults to 0 and is passed unchanged into the submission.
        status = getIntent().getIntExtra("status", 0);

        tagGrid = (GridView) findViewById(R.id.grid_star_tag);
        contentInput = (EditText) findViewById(R.id.input_evalution_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        sendButton.setOnClickListener(this);

        tagAdapter = new StarTagAdapter();
        tagAdapter.setOnTagSelectListener(this);
        tagGrid.setAdapter(tagAdapter);
        ratingBar.setOnRatingChangeListener(this);
        // Called last, after the adapter is attached, so the posted setTags has a target.
        onAddToCart();
    }

    private void onAddToCart() {
        getPhotoHelper().showLoading();
        getUserService().joinGroup(new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
                handleResponse(responseObject, responseData);
            }

            public void handleResponse(ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
                if (responseObject.isSuccess()) {
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic List type so Gson builds
                    // Star_Tag_Bean elements.
                    List<Star_Tag_Bean> list = gson.fromJson(responseObject.dataArray.toString(), new TypeToken<List<Star_Tag_Bean>>() {
                    }.getType());
                    // Clearing first keeps a reload from duplicating entries.
                    tagList.clear();
                    tagList.addAll(list);
                    tagList.add(new Star_Tag_Bean(0, "其他"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tagAdapter.setTags(tagList);
                        }
                    });
                }
                // Runs for both success and failure responses. On failure the tag list is left
                // unchanged.
                getPhotoHelper().dismissLoading();
            }
        });
    }

    /**
     * Numbers are sent as strings by concatenation, for example tag 3 and score 4 become "3" and
     * "4".
     */
    private void submitEvaluation(int tagidx, String content, int status) {
        getPhotoHelper().showLoading();
        getUserService().loadData(userBid, tagidx + "", content, score + "", status + "", new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
                handleResponse(responseObject, responseData);
            }

            public void handleResponse(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {

                if (responseObject.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The bus event is posted as soon as the submission succeeds, before
                            // the user acknowledges the dialog.
                            EventBus.getDefault().post(new BusMessageForEvalution(true,userBid));
                            CommonDialog commonDialog = new CommonDialog(StarEvalutionActivity.this);
                            commonDialog.setMessage(getResources().getString(R.string.toast_evalution_success));
                            commonDialog.setCancelable(false);
                            commonDialog.setPositiveButton(R.string.text_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(resultCode);
                                    finish();
                                }
                            });
                            commonDialog.setCanceledOnTouchOutside(false);
                            commonDialog.show();
                        }
                    });
                }else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialog commonDialog = new CommonDialog(StarEvalutionActivity.this);
                            commonDialog.setMessage(responseObject.message + "");
                            commonDialog.setCancelable(false);
                            commonDialog.setCanceledOnTouchOutside(false);
                            commonDialog.setPositiveButton(R.string.text_know, ActivityHelper.CANCEL_CLICK_LISTENER);
                            commonDialog.show();
                        }
                    });
                }
                getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception error) {
                getPhotoHelper().handleError(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_send:

                // Text is required only when key 0 is selected, and that check comes before the
                // score check. With key 0, empty text and score 0, the text prompt appears first.
                if (tagAdapter.selectedKey == 0 && StringUtils.isEmpty(contentInput.getText() + "")) {
                    getPhotoHelper().showKnownDialog("请输入评价内容");
                } else if (score == 0) {
                    getPhotoHelper().showKnownDialog("请选择评分");

                } else {
                    // For any key other than 0, an empty string is sent even if the text field
                    // still holds typed text.
                    submitEvaluation(tagAdapter.selectedKey, tagAdapter.selectedKey == 0 ? contentInput.getText() + "" : "", status);
                }

                break;
        }
    }

    @Override
    public void onTagSelected(final boolean isOther) {
        // The visibility change is posted through mainHandler, whichever thread the adapter calls
        // from.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isOther) {
                    contentInput.setVisibility(View.VISIBLE);
                } else {
                    contentInput.setVisibility(View.GONE);
                }
            }


        });
    }

    @Override
    public void onRatingChange(int RatingCount) {
        score = RatingCount;
    }

}
