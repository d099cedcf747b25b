/*
 * Shows, for one product, the car series it fits and the models under each series. onAddToCart
 * asks the server for the product's series codes and collects them in seriesCodes. renderModels
 * then looks up each code in the local database on a worker thread and posts one row per found
 * series to mainHandler. At the end, either the scroll view with its rows or the empty text is
 * shown.
 */
package com.teldefen.app.release;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.ChildListThreeBean_11;
import com.teldefen.db.ChildListTwoBean_11;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布供应适用车系车型列表
 */
public class ApplicableModelsActivity extends AbstractBaseActivity {


    private ViewGroup contentLayout;
    private ScrollView scrollView;
    private TextView emptyView;

    /**
     * Read from the extra_longProductId extra; it is 0 when the extra is absent.
     */
    private long productId;
    /**
     * Appended to by the server response and read by the worker thread; codes are added on each
     * load and never removed.
     */
    private ArrayList<String> seriesCodes = new ArrayList<String>();
    /**
     * Loop counter of the worker thread, kept as a field; each row captures its own copy of it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.applicable_model);
        super.onCreate(savedInstanceState);
        productId = getIntent().getLongExtra("extra_longProductId", 0L);
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_product_style);
        contentLayout = (ViewGroup) findViewById(R.id.view_content);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        emptyView = (TextView) findViewById(R.id.text_empty);
        onAddToCart();
    }

    /**
     * Shows the loading indicator and requests the series list for productId. Each array element
     * contributes its seriesCode, or an empty string when the key is missing. renderModels runs
     * after every finished response, successful or not, and it is what dismisses the indicator; on
     * error the helper handles the exception instead.
     */
    public void onAddToCart() {
        getPhotoHelper().showLoading();
        getUserService().loadList(productId,
                new ProxyCallback() {
                    @Override
                    public void onFinish(Object rst, RequestCallback.ResponseData data) throws JSONException {
                        handleResponse((ImApiResponse) rst, data);
                    }

                    public void handleResponse(ImApiResponse response, RequestCallback.ResponseData data) throws JSONException {
                        if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataArray)) {
                            for (int i = 0; i < response.dataArray.length(); i++) {
                                JSONObject jsonObject = response.dataArray.getJSONObject(i);
                                seriesCodes.add(JSONUtils.getString(jsonObject, "seriesCode", ""));
                            }
                        }

                        renderModels();
                    }

                    @Override
                    public void onError(Exception ex) {
                        getPhotoHelper().handleError(ex);
                    }
                });
    }

    public void renderModels() {
        getPhotoHelper().dismissLoading();
        // series and models are read from the local database off the UI thread
        new Thread(new Runnable() {
            public void run() {
                // An empty list, from a failed or empty response, leads straight to the empty
                // text.
                if (!seriesCodes.isEmpty()) {
                    for (currentIndex = 0; currentIndex < seriesCodes.size(); currentIndex++) {
                        String code = seriesCodes.get(currentIndex);
                        final ChildListTwoBean_11 twoBean = CategoryDbPresenter.findSeries(code);
                        List<ChildListThreeBean_11> childListThreeBeanList = CategoryDbPresenter.loadModelsBySeries(code);
                        // A code with no series in the database produces no row, and the models
                        // already loaded for it are dropped.
                        if (null == twoBean) {
                            continue;
                        }
                        // currentIndex keeps changing while the loop runs ahead of the posted
                        // tasks, so each row takes its own copy for the last-row check.
                        final int index = currentIndex;
                        final View modelView = getLayoutInflater().inflate(R.layout.item_applicable_model, null);
                        final TextView textTwo = (TextView) modelView.findViewById(R.id.text_two);
                        final TextView textThree = (TextView) modelView.findViewById(R.id.text_three);
                        StringBuilder models = new StringBuilder();
                        // Each model name is followed by a newline; for example, models A and B
                        // give the text A, newline, B, newline.
                        for (int i = 0; i < childListThreeBeanList.size(); i++) {
                            ChildListThreeBean_11 threeBean = childListThreeBeanList.get(i);
                            models.append(threeBean.carModelName).append("\n");
                        }
                        final StringBuilder finalModels = models;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                textTwo.setText(twoBean.seriesName);
                                textThree.setText(finalModels.toString());
                                // The divider is hidden on the row built for the last code in
                                // seriesCodes.
                                if (index == seriesCodes.size() - 1) {
                                    modelView.findViewById(R.id.view_line).setVisibility(View.GONE);
                                }
                                contentLayout.addView(modelView);
                            }
                        });
                    }
                    // Handler tasks run in the order they are posted, so this runs after every row
                    // posted above has been added.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            scrollView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            scrollView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

}
