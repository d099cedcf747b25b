/*
 * Lists the car models that a commodity fits. It uses the CommodityModel passed under the
 * "commodity_modle" extra and a CarModelAdapter over that model's getCarModels list.
 */
package com.teldefen.app.commodity.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.teldefen.R;
import com.teldefen.app.commodity.adapter.CarModelAdapter;
import com.teldefen.app.commodity.model.CommodityModel;
import com.bellatro.client.android.app.AbstractBaseActivity;

public class FitCarModelActivity extends AbstractBaseActivity {

    private CommodityModel commodity;
    private ListView listView;
    private CarModelAdapter carModelAdapter;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fit_car_model);
        context = this;
        commodity = (CommodityModel) getIntent().getSerializableExtra("commodity_modle");
        onAddToCart();
    }

    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.text_title_car_model);
        getDialogHelper().showBackButton();

        listView = (ListView) findViewById(R.id.listView);

        // Without the extra, no adapter is set and the list stays empty.
        if (commodity != null) {
            carModelAdapter = new CarModelAdapter(context, commodity.getCarModels());
            listView.setAdapter(carModelAdapter);
        }

    }
}
