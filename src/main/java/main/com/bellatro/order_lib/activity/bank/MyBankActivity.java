/*
 * Lists the user's saved cards and reloads them each time the screen comes to the front. onCreate
 * only wires the title, list and adapter through onAddToCart. onResume calls loadCards, which
 * requests the cards through modifyData, parses dataArray into BankCardModel objects and swaps
 * them into the shared cardList through mainHandler. Tapping a row opens AddZhiFuBaoActivity with
 * that card as an extra.
 */
package main.com.bellatro.order_lib.activity.bank;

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

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bankcard.MyBankCardAdapter;
import main.com.bellatro.order_lib.adapter.bean.BankCardModel;

/**
 * 我的银行卡
 * 
 */
public class MyBankActivity extends AbstractBaseActivity {
    private List<BankCardModel> cardList = new ArrayList<BankCardModel>();
    private Context context;
    private MyBankCardAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank);

        context = MyBankActivity.this;

        onAddToCart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that coming back from AddZhiFuBaoActivity
        // shows the current cards.
        loadCards();
    }

    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.my_bank_card);
        getDialogHelper().showBackButton();
        listView = (ListView) findViewById(R.id.bank_card_lv);
        adapter = new MyBankCardAdapter(context, cardList);
        adapter.setListener(cardClickListener);
        listView.setAdapter(adapter);
    }

    private void loadCards() {
        getPhotoHelper().showLoading();
        getUserService().modifyData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    // An empty or missing array counts as no accounts: an error is shown with a
                    // fallback message and the previous list stays. A failed response does nothing
                    // beyond dismissing loading.
                    if (response.dataArray != null && response.dataArray.length()>0) {
                        final List<BankCardModel> cards = new Gson().fromJson(response.dataArray.toString(), new TypeToken<List<BankCardModel>>() {
                        }.getType());
                        if (cards != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is cleared and refilled inside the posted runnable,
                                    // right before notifyDataSetChanged, so repeated onResume
                                    // calls replace the rows rather than stacking duplicates.
                                    cardList.clear();
                                    cardList.addAll(cards);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }else{
                        getPhotoHelper().showResponseError(response, "未查询到相关账户");
                    }

                }
            }

            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                // Request failures go to handleError, and the list is left as it was.
                getPhotoHelper().handleError(exception);
            }

        });
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Uses the same tag contract as BankCardTypeActivity: the adapter must store the card
            // under R.id.logo_iv. The card travels under "bank_card", and this screen stays open
            // underneath.
            BankCardModel selectCard = (BankCardModel) view.getTag(R.id.logo_iv);
            Intent intent = new Intent(MyBankActivity.this, AddZhiFuBaoActivity.class);
            intent.putExtra("bank_card", selectCard);
            startActivity(intent);
        }
    };
}
