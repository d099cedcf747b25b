/*
 * Shows a full-screen popup with a PasswordInputView; when input completes, it submits the order
 * number, trade id, account number and entered password through the host activity's user service.
 * The context is cast to Activity and AbstractBaseActivity, so it must be both. showWithKeyboard
 * shows the popup and opens the keyboard after a delay. PaymentCallback then hides the loading
 * indicator. On failure it shows a toast and clears the input; on success it shows a confirm
 * dialog that finishes the host. After either result the popup is dismissed.
 */
package main.com.bellatro.order_lib.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;

import main.com.bellatro.order_lib.activity.exportcash.ExportCashActivity;
import main.com.bellatro.order_lib.view.PasswordInputView;

import org.json.JSONException;

public class PasswordPopupWindow
        extends PopupWindow implements PasswordInputView.PasswordInputListener {
    private Context context;
    private PasswordInputView passwordInput;
    private String orderNo;
    private String tradeId;
    private String accountNo;


    public PasswordPopupWindow(Context context,String orderNo,String tradeId,String accountNo) {
        super(context);
        this.context = context;
        this.orderNo=orderNo;
        this.tradeId=tradeId;
        this.accountNo=accountNo;

        View popupView = View.inflate(context, R.layout.popup_password, null);

        passwordInput = (PasswordInputView) popupView.findViewById(R.id.passwordInputView);
        // Registering this popup as the listener is what lets the input view call
        // onPasswordComplete.
        passwordInput.setPasswordListener(this);

        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE resizes the popup window when the keyboard opens, so the password field
        // stays above the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(popupView);
    }

    /**
     * The context is cast to Activity here to get the decor view the popup is anchored to.
     */
    public void showWithKeyboard() {
        // show popup window from bottom


        showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        // A Handler built with no Looper binds to the calling thread's Looper, so this method must
        // be called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // The 500 ms delay gives the just-shown popup time to attach and take focus before the
        // keyboard is requested for the input view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) passwordInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordInput, 0);

            }
        }, 500);
    }

    /**
     * Shows the loading indicator before submitting, and sends the input view's current text as
     * the password.
     */
    @Override
    public void onPasswordComplete() {
        ((AbstractBaseActivity)context).getPhotoHelper().showLoading();
        ((AbstractBaseActivity)context).getUserService()
                .saveData(orderNo,tradeId,accountNo,passwordInput.getText().toString(),new PaymentCallback());
    }

    private class PaymentCallback extends ProxyCallback {

        @Override
        public void onFinish(Object result, RequestCallback.ResponseData response)
                throws UnsupportedEncodingException, JSONException {
            // The result is cast before super.onFinish runs, so the service must deliver an
            // ImApiResponse here.
            ImApiResponse data = (ImApiResponse) result;
            super.onFinish(result, response);
            ((AbstractBaseActivity)context).getPhotoHelper().dismissLoading();
            // A nonzero resultCode counts as failure: the server message is shown and the password
            // is cleared; a resultCode of 0 leads to the success dialog. View changes go through
            // mainHandler, so they run on that handler's thread whichever thread calls onFinish.
            if(data.resultCode !=0) {
                ((AbstractBaseActivity)context).getPhotoHelper().showToast(data.message);
                ((AbstractBaseActivity) context).mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        passwordInput.setText("");
                    }
                });
            }else{
                   ((AbstractBaseActivity)context).getPhotoHelper()
                           .showConfirmDialog(context.getResources().getString(R.string.export_cash_success),
                                   new DialogInterface.OnClickListener() {
                                       // The click finishes the host through a cast to
                                       // ExportCashActivity, so this success path needs that
                                       // activity as host.
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           ((ExportCashActivity) context).finish();
                                       }
                                   });
               }
            ((AbstractBaseActivity) context).mainHandler.post(new Runnable() {
                    // The popup is dismissed after both outcomes, so a failed attempt means
                    // opening it again.
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }


        /**
         * Only the loading indicator is hidden; the popup stays open with the typed password still
         * in place.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            ((AbstractBaseActivity)context).getPhotoHelper().dismissLoading();
        }
    }
}
