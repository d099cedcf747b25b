/*
 * Shows a list of bank cards fetched once from the user service and returns the one the user taps
 * to the caller. onCreate sets the layout and calls onAddToCart, which binds the empty shared
 * cardList to the adapter before the request starts. BankCardCallback then fills that list and
 * posts a refresh. A row click packs the tagged card into the result intent and finishes.
 */
package main.com.bellatro.order_lib.activity.bank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.teldefen.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bankcard.BankCardTypeAdapter;
import main.com.bellatro.order_lib.adapter.bean.BankCardModel;

import org.json.JSONException;

/**
 * 银行卡类别
 */

public class BankCardTypeActivity extends AbstractBaseActivity {
    private Context context;
    private BankCardTypeAdapter adapter;
    /**
     * Shared with the adapter by reference, so the callback only appends here and then asks for
     * notifyDataSetChanged.
     */
    private List<BankCardModel> cardList = new ArrayList<BankCardModel>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_type);

        context = BankCardTypeActivity.this;

        onAddToCart();
    }

    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.choose_bank_card_title);
        getDialogHelper().showBackButton();
        listView = (ListView) findViewById(R.id.bank_card_type_lv);
        adapter = new BankCardTypeAdapter(context, cardList, itemClickListener);
        listView.setAdapter(adapter);

        // The request goes out only from onCreate, so the addAll in the callback runs once and
        // does not pile up repeat copies.
        getUserService().openData(new BankCardCallback());
        getPhotoHelper().showLoading();
    }

    private class BankCardCallback extends ProxyCallback {
        @Override
        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            handleResponse((ImApiResponse) response, responseData);
        }

        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException,
                JSONException {
            super.onFinish(response, responseData);
            List<BankCardModel> bankCards = null;
            if (response.dataArray != null) {
                // A missing dataArray leaves bankCards null, so nothing is added, but the refresh
                // is still posted and loading still dismissed.
                bankCards = new Gson().fromJson(response.dataArray.toString(), new TypeToken<List<BankCardModel>>() {
                }.getType());
            }

            if (bankCards != null) {
                cardList.addAll(bankCards);
            }
            mainHandler.post(refreshRunnable);

            getPhotoHelper().dismissLoading();
        }

        @Override
        public void onError(Exception exception) {
            // On error the list stays empty and only the loading indicator is dismissed.
            super.onError(exception);
            getPhotoHelper().dismissLoading();
        }

    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The card is read from the tag each row view carries under R.id.logo_iv, so the
            // adapter must set it. The card is returned under "bank_card" with RESULT_OK, and the
            // screen closes.
            BankCardModel selectCard = (BankCardModel) view.getTag(R.id.logo_iv);
            Intent data = new Intent();
            data.putExtra("bank_card", selectCard);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };
}
