/*
 * Confirms a submitted refund or return request and then closes itself: one second after setup it
 * shows a toast, and three seconds later it finishes unless onPause has cancelled the timer first.
 * A seller contact passed in extra_seller_contact enables a contact button that hands off to the
 * chat helper; with no contact the button is hidden. The back key, the title's back text, the
 * back-to-index button and the timer all exit through finishSafely, which sets RESULT_OK and does
 * nothing once the activity is already finishing.
 */
package main.com.bellatro.order_lib.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提交退款退货申请成功
 */
public class RefundSubmitSuccessActivity extends AbstractBaseActivity {
    @ViewInject(R.id.btn_contact_seller)
    Button btnContactSeller;
    @ViewInject(R.id.btn_back_index)
    Button btnBackIndex;


    private String refundSellerContact;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_refund_submit_success);
        super.onCreate(savedInstanceState);

        refundSellerContact = getIntent().getStringExtra("extra_seller_contact");
        // Turned into an empty string so that the visibility check and the tag below never see
        // null.
        refundSellerContact = refundSellerContact == null ? "" : refundSellerContact;

        this.onAddToCart();
    }

    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.apply_refund_commit);
        getDialogHelper().showBackButton();
        getDialogHelper().leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSafely();
            }
        });

        btnContactSeller.setVisibility(StringUtils.isNotEmpty(refundSellerContact) ? View.VISIBLE : View.GONE);
        btnContactSeller.setTag(R.id.tag_user_uid, String.valueOf(refundSellerContact));
        setClickListeners(btnContactSeller, btnBackIndex);

        timer = new Timer();
        // The instance is captured locally because onPause nulls the field; scheduling on a
        // cancelled instance throws, and the catch below absorbs that.
        final Timer autoCloseTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, not on the UI thread.
                getPhotoHelper().showToast(R.string.timer_back);
                try {
                    autoCloseTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finishSafely();
                        }
                    }, 3000);
                } catch (IllegalStateException e) {
                    // The timer was cancelled in onPause, so the auto-close no longer applies.
                }
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling drops any pending toast or close, so the screen is not closed after the user
        // has moved on, for example into chat; nothing restarts the timer on resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onBackPressed() {
        finishSafely();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_contact_seller: //联系卖家
                getChatHelper().sendMessageClickListener.onClick(btnContactSeller);
                break;

            case R.id.btn_back_index: //返回首页
                finishSafely();
                break;

            default:
                break;
        }
    }

    /**
     * The isFinishing check stops a second trigger, such as the timer firing after a button tap,
     * from calling setResult and finish again.
     */
    private void finishSafely() {
        if (!this.isFinishing()) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }
}
