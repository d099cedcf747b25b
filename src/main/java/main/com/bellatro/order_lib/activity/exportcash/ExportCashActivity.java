/*
 * Withdrawal screen that checks an entered amount against the balance and a selected payout
 * account, then hands the amount and account to PasswordPopupWindow. onAddToCart binds the views
 * and loads the tip text once. Every onResume reloads the first saved account through modifyData
 * and the balance through notifyData. Each callback writes its field and then posts the matching
 * label update to mainHandler. onClick reads selectedCard and balance, so both keep their reset or
 * default values until those callbacks have run.
 */
package main.com.bellatro.order_lib.activity.exportcash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ExportCashEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.List;

import main.com.bellatro.order_lib.activity.bank.AddZhiFuBaoActivity;
import main.com.bellatro.order_lib.adapter.bean.BankCardModel;
import main.com.bellatro.order_lib.util.MoneyFormatter;
import main.com.bellatro.order_lib.popup.PasswordPopupWindow;

import org.json.JSONException;

/**
 * 提现
 */

public class ExportCashActivity extends AbstractBaseActivity implements View.OnClickListener {
    private Context context;
    private TextView bankCardText;
    private LinearLayout accountLayout;
    private TextView balanceText;
    private TextView tipText;
    private Button exportButton;
    private EditText cashInput;
    /**
     * Balance from the last successful notifyData response. It stays 0.0 until then, so any
     * positive amount is rejected as above the balance.
     */
    private double balance;
    /**
     * First card from the last successful account lookup, or null when there is none. Null both
     * blocks withdrawal and makes the account row open AddZhiFuBaoActivity.
     */
    private BankCardModel selectedCard;
    /**
     * Set by loadCashInfo; only its tip message is used.
     */
    private ExportCashEntity cashInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_cash);

        context = ExportCashActivity.this;

        onAddToCart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so after an account is added in AddZhiFuBaoActivity
        // the account row and balance are current on return.
        loadSelectedCard();
        getUserService().notifyData(new BalanceCallback());
    }

    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.export_cash);
        getDialogHelper().showBackButton();
        bankCardText = (TextView) findViewById(R.id.to_bank_card_et);
        accountLayout = (LinearLayout) findViewById(R.id.account_layout);
        cashInput = (EditText) findViewById(R.id.export_cash_et);
        balanceText = (TextView) findViewById(R.id.yue_tv);
        tipText = (TextView) findViewById(R.id.txt_tip);
        exportButton = (Button) findViewById(R.id.export_cash_btn);
        exportButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        loadCashInfo();
    }

    private void loadSelectedCard() {
        getPhotoHelper().showLoading();
        getUserService().modifyData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    // The selection is cleared before parsing, so a successful response with an
                    // empty array leaves no account and a blank label. A failed response keeps the
                    // previous selection.
                    selectedCard = null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bankCardText.setText("");
                        }
                    });
                    if (response.dataArray != null && response.dataArray.length() > 0) {
                        final List<BankCardModel> cards = new Gson().fromJson(response.dataArray.toString(), new TypeToken<List<BankCardModel>>() {
                        }.getType());
                        if (cards != null && cards.size() > 0) {
                            // Only the first returned card is used. The label shows a fixed prefix
                            // with the account, masked by MoneyFormatter.formatAccount, in
                            // parentheses.
                            selectedCard = cards.get(0);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bankCardText.setText("支付宝(" + MoneyFormatter.formatAccount(cards.get(0).account) + ")");
                                }
                            });

                        }
                    }

                }
            }

            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                getPhotoHelper().handleError(exception);
            }

        });
    }

    private void loadCashInfo() {
        getUserService().exchangeData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    // The whole raw response is parsed into ExportCashEntity, and the tip is read
                    // from its data part.
                    cashInfo = new Gson().fromJson(response.rawJson.toString(), ExportCashEntity.class);
                    // The callback object itself is posted, and its run method below sets the tip
                    // from cashInfo. Handler.post takes a Runnable, so ProxyCallback must be one.
                    mainHandler.post(this);
                } else {
                    getPhotoHelper().showResponseError(response, "连接失败");
                }

            }

            // Failures are swallowed here: no message is shown and the tip keeps the text it had.
            @Override
            public void onError(Exception exception) {
            }

            public void run() {
                tipText.setText(cashInfo.getData().getTipMsg());
            }

        });
    }

    private class BalanceCallback extends ProxyCallback {
        @Override
        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws JSONException {
            handleResponse((ImApiResponse) response, responseData);

        }

        public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData responseData) throws JSONException {
            // A nonzero resultCode counts as failure. Its message is toasted and balance keeps its
            // old value.
            if (response.resultCode != 0) {
                getPhotoHelper().showToast(response.message);
            } else {
                // balance is stored right away, while the label re-reads the same "data" value
                // from rawJson inside the runnable and formats it with MoneyFormatter.
                balance = response.rawJson.getDouble("data");
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            balanceText.setText(getString(R.string.yu_e) + " "
                                    + MoneyFormatter.format(response.rawJson.getDouble("data")) + getString(R.string.yuan));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Runs for success and failure alike.
            getPhotoHelper().dismissLoading();
        }

        @Override
        public void onError(Exception exception) {
            getPhotoHelper().handleError(exception);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_layout) {
            // With an account already selected, the row does nothing; only a missing account leads
            // to AddZhiFuBaoActivity.
            if (selectedCard == null) {
                startActivity(new Intent(context, AddZhiFuBaoActivity.class));
            }

        }else if (view.getId() == R.id.export_cash_btn) {
            //输入框的金额
            double inputNum = 0.0;
            // Unparsable text leaves inputNum at 0.0, so non-empty input such as "abc" ends at the
            // greater-than-zero message below.
            try {
                inputNum = Double.parseDouble(cashInput.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Checks run in this order and stop at the first hit: no account, empty text, zero,
            // more than the balance. With a balance of 50.0 and an account selected, "60" hits the
            // balance check, "0" hits zero, and "20" opens the password popup.
            if (selectedCard == null){
                getPhotoHelper().showToast(R.string.please_choose_bank_card);
            } else if (TextUtils.isEmpty(cashInput.getText().toString())){
                getPhotoHelper().showToast(R.string.please_input_cash);
            }else if (inputNum == 0){
                getPhotoHelper().showToast(R.string.please_input_more_zero);
            }
            else if (inputNum > balance){
                getPhotoHelper().showToast(R.string.please_input_less_yue);
            } else {
                // The popup receives the raw input text, not the parsed double, along with the
                // account number and name.
                new PasswordPopupWindow(context, cashInput.getText().toString(),
                        selectedCard.account, selectedCard.name).showWithKeyboard();
            }

        }
    }

}
