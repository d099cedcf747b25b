/*
 * Shows the outcome of a submitted order: the order code, the creation time, and the consignee,
 * address, store title, account and logo of the first order detail. The ResultModel comes from the
 * "result" extra set by ConfirmOrderFormActivity. initViews binds the title and views, and
 * onAddToCart then fills them, so the two must run in that order.
 */
package com.teldefen.app.commodity.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.commodity.model.ResultModel;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

public class PreBuyResultActivity extends AbstractBaseActivity {

    private Context context;
    private ResultModel result;
    private TextView resultTv;
    private TextView descTv;
    private TextView formCodeTv;
    private TextView formTimeTv;
    private TextView consigneeNameTv;
    private TextView addressTv;
    private TextView companyTv;
    private TextView phoneTv;
    private SimpleDraweeView logoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_buy_result);
        context = this;
        result = (ResultModel) getIntent().getSerializableExtra("result");

        initViews();

        onAddToCart();
    }

    private void onAddToCart() {
        // Without the extra, the views keep their layout defaults.
        if (result != null) {
            formCodeTv.setText(result.getOrderCode());
            // Drops the last two characters of the creation time, so a 21-character value shows
            // its first 19.
            formTimeTv.setText(result.getCreateDT().substring(0, result.getCreateDT().length() - 2));
            // Only the first order detail is read, so the result must carry at least one.
            consigneeNameTv.setText(result.getOrderDetails().get(0).getName());
            // The area ID is turned into province, city and area names for display.
            addressTv.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(result.getOrderDetails().get(0).getAreaID()));
            companyTv.setText(result.getOrderDetails().get(0).getStoreTitle());
            phoneTv.setText(result.getOrderDetails().get(0).getUserAccount());
            ImageHelper.loadImage(logoImage, result.getOrderDetails().get(0).getLogo());
        }
    }

    private void initViews() {
        getDialogHelper().titleView.setText(R.string.text_title_pre_buy_success);
        getDialogHelper().showBackButton();

        resultTv = (TextView) findViewById(R.id.result_tv);
        descTv = (TextView) findViewById(R.id.result_desc_tv);

        formCodeTv = (TextView) findViewById(R.id.form_code_tv);
        formTimeTv = (TextView) findViewById(R.id.form_time_tv);
        consigneeNameTv = (TextView) findViewById(R.id.consignee_name_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        companyTv = (TextView) findViewById(R.id.company_tv);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        logoImage = (SimpleDraweeView) findViewById(R.id.logo);
    }
}
