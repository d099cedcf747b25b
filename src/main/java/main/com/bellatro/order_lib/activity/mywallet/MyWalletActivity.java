/*
 * Wallet home screen that shows the balance and a paged deal history with a date header before
 * each day. It also has entry points to withdraw, manage cards and change the payment password.
 * Paging comes from AbstractListActivity, which calls loadData. One WalletCallback class serves
 * both requests, chosen by cbType: 0 for the balance fetched on every onResume, 1 for a history
 * page. Pages accumulate in dealList, with lastDate carried across pages, and the adapter is
 * refilled from the whole list each time.
 */
package main.com.bellatro.order_lib.activity.mywallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.activity.bank.AddZhiFuBaoActivity;
import main.com.bellatro.order_lib.activity.bank.MyBankActivity;
import main.com.bellatro.order_lib.activity.exportcash.ExportCashActivity;
import main.com.bellatro.order_lib.adapter.deal.DealHistoryAdapter;
import main.com.bellatro.order_lib.adapter.bean.DealHistoryModel;
import main.com.bellatro.order_lib.util.MoneyFormatter;

import org.json.JSONException;

/**
 * 我的钱包
 *
 */

public class MyWalletActivity extends AbstractListActivity implements View.OnClickListener {

    private LinearLayout withdrawLayout;
    private DealHistoryAdapter walletAdapter;
    private TextView balanceLabel;
    private LinearLayout myCardLayout;
    private Context context;
    /**
     * Every row loaded so far, header rows included. Kept across pages and cleared only on
     * refresh.
     */
    private List<DealHistoryModel> dealList = new ArrayList<>();
    /**
     * Day key of the last row appended. It is kept across pages so a day split over two pages gets
     * only one header.
     */
    private String lastDate;
    private String balanceDisplay;
    /**
     * True once a page returns fewer than 20 rows or none; passed to onLoadSuccess.
     */
    private boolean lastPage;
    private boolean isRefreshing;

    @Override
    public void loadData(boolean refresh) {
        // The refresh flag is kept in a field because WalletCallback and updateListRunnable read
        // it later to decide on clearing and reporting.
        isRefreshing = refresh;
        showLoading(isRefreshing);
        // Page number from nextPage and a fixed size of 20, which must match the 20-row threshold
        // in WalletCallback.
        getUserService().fetchData("" + nextPage(isRefreshing), "20",
                new WalletCallback(1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(R.layout.activity_my_wallet);
        super.onCreate(savedInstanceState);
        context = MyWalletActivity.this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    private void loadBalance() {
        getPhotoHelper().showLoading();
        // lastPage is reset here along with the balance request.
        lastPage = false;
        getUserService().notifyData(new WalletCallback(0));
    }

    private void initView() {
        getDialogHelper().titleView.setText(R.string.my_wallet);
        getDialogHelper().showBackButton();
        int rightResourceId = R.drawable.wallet_setting_selector;
        // An alternate settings icon is used when configureKeepAlive returns true; otherwise the
        // default stays.
        if (ApiServiceImpl.configureKeepAlive()) {
            rightResourceId = R.drawable.wallet_setting_teldefen_selector;
        } else if (ApiServiceImpl.isTestBuild()) {
        }
        getDialogHelper().showRightIcon(rightResourceId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PasswordActivity in edit mode, which starts by checking the current
                // password.
                Intent intent = new Intent(context, PasswordActivity.class);
                intent.putExtra("is_edit", true);
                startActivity(intent);
            }
        });

        walletAdapter = new DealHistoryAdapter(context, getListView());
        setAdapter(walletAdapter);
        balanceLabel = (TextView) findViewById(R.id.yu_e_tv);
        withdrawLayout = (LinearLayout) findViewById(R.id.tx_ll);
        myCardLayout = (LinearLayout) findViewById(R.id.my_card_ll);
        withdrawLayout.setOnClickListener(this);
        myCardLayout.setOnClickListener(this);
    }


    @Override
    protected boolean onAddToCart() {
        return false;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tx_ll) {
            startActivity(new Intent(context, ExportCashActivity.class));

        } else if (view.getId() == R.id.my_card_ll) {
            // Cards are fetched only to choose the next screen: any card leads to MyBankActivity,
            // none to AddZhiFuBaoActivity. A failed response only dismisses loading.
            getPhotoHelper().showLoading();
            getUserService().modifyData(new ProxyCallback() {
                @Override
                public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                    handleResponse((ImApiResponse) response, responseData);
                }

                public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                    getPhotoHelper().dismissLoading();
                    if (response.isSuccess()) {
                        if (response.dataArray != null && response.dataArray.length() > 0) {
                            startActivity(new Intent(context, MyBankActivity.class));

                        } else {
                            startActivity(new Intent(context, AddZhiFuBaoActivity.class));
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

    }

    class WalletCallback extends ProxyCallback {
        /**
         * 0 for the balance, 1 for a deal history page. Other values do nothing in handleResponse.
         */
        private int cbType;

        @Override
        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            handleResponse((ImApiResponse) response, responseData);
        }

        public WalletCallback(int type) {
            this.cbType = type;
        }

        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            super.onFinish(response, responseData);
            switch (cbType) {
                case 0:
                    if (response.isSuccess()) {
                        // balanceDisplay changes only on success, but the label update is posted
                        // either way, so a failure shows the previous text.
                        balanceDisplay=(MoneyFormatter.format(response.rawJson.getDouble("data"))+ getString(R.string.yuan));
                    }
                    mainHandler.post(updateBalanceRunnable);
                    getPhotoHelper().dismissLoading();
                    break;
                case 1:
                    final List<DealHistoryModel> deals = response.dataArray == null ? null : new Gson().<List<DealHistoryModel>>fromJson(response.dataArray.toString(), new TypeToken<List<DealHistoryModel>>() {
                    }.getType());
                    // 20 or more rows means more may follow; fewer rows, or no array, marks the
                    // last page. For example, 20 rows keeps paging and 7 rows stops it.
                    if (deals != null && deals.size() >= 20) {
                        lastPage = false;
                    } else {
                        lastPage = true;
                    }
                    if (deals != null) {
                        // The adapter is emptied here and refilled from all of dealList in
                        // updateListRunnable, so earlier pages reappear once rather than being
                        // added twice.
                        walletAdapter.clearItems();
                        // On refresh the accumulated rows and lastDate are reset, so the first day
                        // of the new data gets its header again.
                        if (isRefreshing) {
                            dealList.clear();
                            lastDate = null;
                        }
                        appendDeals(deals);

                    }
                    // Posted even when deals is null, so onLoadSuccess is still reported, with
                    // lastPage true.
                    mainHandler.post(updateListRunnable);
                    break;
            }
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            // Errors from either request only dismiss the loading indicator.
            getPhotoHelper().dismissLoading();
        }
    }

    // Inserts a date header row before each group of deals from the same day
    private void appendDeals(List<DealHistoryModel> deals) {
        for (int i = 0; i < deals.size(); i++) {
            // The first eight characters of getCreateDT serve as the day key, so createDT must be
            // at least eight long. Example: keys X, X, Y become header X, deal, deal, header Y,
            // deal.
            String date = deals.get(i).getCreateDT().substring(0, 8);
            if (date.equals(lastDate)) {
                dealList.add(deals.get(i));
            } else {
                // A header row is a DealHistoryModel holding only the day key, with empty and zero
                // values elsewhere.
                dealList.add(new DealHistoryModel(0, date, "", 0, 0, 0, 0, 0));
                dealList.add(deals.get(i));
            }
            lastDate = date;
        }
    }

    private Runnable updateListRunnable = new Runnable() {
        public void run() {
            // Refills the adapter that WalletCallback emptied with all of dealList, then reports
            // the page to the base class.
            walletAdapter.addAll(dealList);
            walletAdapter.notifyDataSetChanged();
            onLoadSuccess(isRefreshing, lastPage);
        }
    };

    private Runnable updateBalanceRunnable=new Runnable() {
        @Override
        public void run() {
            balanceLabel.setText(balanceDisplay);

        }
    };



}
