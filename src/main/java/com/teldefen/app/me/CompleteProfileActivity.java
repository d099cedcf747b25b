/*
 * Lets a user complete their profile by entering a name and choosing an identity, then saves both
 * to the server along with the device's coordinates. The identity comes from a two-column picker
 * built in onAddToCart, whose OK button sets identity and shows or hides the category row. The
 * screen's OK button validates the input, may clear and upload the stored categories, and calls
 * saveProfile. On a successful save, returnToMainRunnable opens MainActivity and posts a
 * SummaryBean and an EmptyBean, and this activity finishes itself when the EmptyBean arrives. A
 * DetailBean refreshes the category label.
 */
package com.teldefen.app.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.event.EmptyBean;
import com.teldefen.event.SummaryBean;
import com.teldefen.event.DetailBean;
import com.teldefen.image.LocationHelper;
import com.teldefen.presenter.MyCategoryPresenter;
import com.teldefen.view.ScrollerNumberPicker;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.util.ValidationUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;
import com.teldefen.constant.ShopTypeConstant;
import com.tencent.map.location.LocationResult;

import java.util.ArrayList;

/**
 * 完善资料
 *
 */
public class CompleteProfileActivity extends MyCategoryPresenter {

    private TextView identityText;
    private TextView nameView;
    private Button okButton;
    private LinearLayout categoryCell;
    private TextView categoryText;
    /**
     * Preference file that, together with carPrefs, is cleared and passed to uploadCategories when
     * the chosen identity is 0, 2 or 3.
     */
    private SharedPreferences categoryPrefs;
    private SharedPreferences carPrefs;
    private ScrollerPickerDialog categoryDialog;
    private LocationHelper locationHelper;
    /**
     * Last fix read from locationHelper; it may be null, and then the save sends 0.0 for both
     * coordinates.
     */
    private LocationResult location;
    /**
     * Position of the chosen label in ShopTypeConstant.shopTypes; -1 means nothing has been chosen
     * yet, which the OK check rejects.
     */
    private int identity = -1;
    private ArrayList<String> repairTypes = new ArrayList<String>();
    private ArrayList<String> shopTypes = new ArrayList<String>();
    private ArrayList<String> supplierTypes = new ArrayList<String>();
    /**
     * Label currently highlighted in the identity picker; the picker listeners write it and the
     * dialog's OK reads it.
     */
    private String selectedItem;

    /**
     * Opens MyCategoryActivity; the chosen category comes back through a DetailBean, whose handler
     * below refreshes categoryText.
     */
    private final View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(getActivity(), MyCategoryActivity.class);
            startActivity(intent);
        }
    };
    private final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure with a toast: an empty name, a
            // name ValidationUtils does not accept as Chinese, an identity outside 0 to 6
            // (including the initial -1), then a missing category for identities 1, 4 and 5.
            final String name = nameView.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                Toast.makeText(getApplicationContext(), R.string.text_login_plese_input_you_name, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ValidationUtils.isChineseName(name)) {
                Toast.makeText(getApplicationContext(), R.string.text_profile_input_name_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(identity >= 0 && identity <= 6)) {
                Toast.makeText(getApplicationContext(), R.string.text_select_identity, Toast.LENGTH_SHORT).show();
                return;

            }
            if (identity == 1 || identity == 4 || identity == 5) {
                if (StringUtils.isEmpty(getUserInfo().getCategoryText(CompleteProfileActivity.this, 0))) {
                    Toast.makeText(getApplicationContext(), R.string.text_stalls_plese_select_category, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // For identities 0, 2 and 3 both category preference files are cleared before being
            // passed to uploadCategories; that upload's result is ignored and only its errors are
            // reported.
            if (identity == 0 || identity == 2 || identity == 3) {
                categoryPrefs.edit().clear().apply();
                carPrefs.edit().clear().apply();
                uploadCategories(categoryPrefs, carPrefs, new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {

                    }

                    @Override
                    public void onError(Exception e) {
                        getPhotoHelper().handleError(e);
                    }
                });
            }
            // Runs right after the upload is started, without waiting for its callback, so the two
            // requests proceed independently.
            saveProfile(name);
        }
    };

    /**
     * Shows a progress dialog, waits for locationHelper to finish locating, then sends the
     * profile; the request is built inside the Runnable given to locate, so the coordinates come
     * from that fix.
     */
    private void saveProfile(final String name) {
        getPhotoHelper().showProgress(R.string.text_saveing);
        locationHelper.locate(new Runnable() {
            @Override
            public void run() {
                location = locationHelper.getLocator();
                // Only the name, the identity and the coordinates carry values; the other text
                // arguments are empty strings and the other number is 0.
                getUserService().requestData(name, "", "", "", 0, identity, "", "", "",
                        location != null ? location.getLongitude() : 0.0, location != null ? location.getLatitude() : 0.0, new ProxyCallback<ImApiResponse>() {
                            @Override
                            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                                // Any server reply closes the progress dialog opened in
                                // saveProfile; on the error path the exception goes to handleError
                                // instead.
                                getPhotoHelper().dismissLoading();
                                if (result.isSuccess()) {
                                    getPhotoHelper().showToast(R.string.text_save_successful);
                                    // The local user record is updated and saved only after the
                                    // server confirms, so a failed save leaves the stored name and
                                    // identity unchanged.
                                    getUserInfo().name = name;
                                    getUserInfo().identity = identity;
                                    getUserInfo().save();
                                    // Navigation is posted to mainHandler rather than started from
                                    // inside the network callback.
                                    mainHandler.post(returnToMainRunnable);
                                } else {
                                    getPhotoHelper().showErrorTipsRes(result, R.string.text_save_failure);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getPhotoHelper().handleError(e);
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base onCreate already runs with this
        // content view in place.
        setContentView(R.layout.complete_infomation);
        super.onCreate(savedInstanceState);
        ZhaoqipeiApp.addActivity(this);
        getDialogHelper().titleView.setText(R.string.text_login_perfect_information);
        getDialogHelper().showBackButton();
        getDialogHelper().leftLayout.setVisibility(View.INVISIBLE);
        categoryPrefs = getSharedPreferences("category_type_category", MODE_PRIVATE);
        carPrefs = getSharedPreferences("category_type_car", MODE_PRIVATE);
        locationHelper = new LocationHelper(this);
        // The picker lists must be filled before any click can open the identity dialog.
        fillTypeLists();
        bindViews();
    }

    private void bindViews() {
        identityText = (TextView) findViewById(R.id.identity_tv);
        nameView = (TextView) findViewById(R.id.text_name);
        okButton = (Button) findViewById(R.id.button_ok);
        categoryCell = (LinearLayout) findViewById(R.id.cell_stalls_category);
        categoryText = (TextView) findViewById(R.id.text_stalls_category);
        // The name field starts out holding the name stored in the user record.
        nameView.setText(getUserInfo().name);
        categoryCell.setOnClickListener(categoryClickListener);
        okButton.setOnClickListener(okClickListener);
        identityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出身份选择框
                onAddToCart();
            }

        });

    }

    private void fillTypeLists() {
        // 身份大类
        repairTypes.add("汽修店");
        // Left column of the identity picker: position 0 puts shopTypes in the middle column and
        // position 1 puts supplierTypes there.
        repairTypes.add("配件商");

        // 商店
        shopTypes.add("快修店");
        shopTypes.add("维修厂");
        shopTypes.add("4S店");

        // 供货方
        supplierTypes.add("经销商");
        supplierTypes.add("代理商");
        supplierTypes.add("配件厂");
    }

    /**
     * Builds and shows the two-column identity picker, preselected from the label already shown.
     * Example: if identityText reads the second supplier entry, leftId is 1, the middle column
     * shows supplierTypes and middleId is 1; any other text, including empty, falls back to the
     * first shop type.
     */
    public void onAddToCart() {
        categoryDialog = new ScrollerPickerDialog(this);
        int leftId = 0;
        ArrayList<String> middleData = shopTypes;
        int middleId = 0;
        String dialogSelectedText = identityText.getText().toString();
        if (!TextUtils.isEmpty(dialogSelectedText)) {
            if (shopTypes.contains(dialogSelectedText)) {
                leftId = 0;
                middleData = shopTypes;
                middleId = shopTypes.indexOf(dialogSelectedText);
            } else if (supplierTypes.contains(dialogSelectedText)) {
                leftId = 1;
                middleData = supplierTypes;
                middleId = supplierTypes.indexOf(dialogSelectedText);
            }
        }

        // 选择层监听
        final ScrollerNumberPicker.OnSelectListener middleListener = new ScrollerNumberPicker.OnSelectListener() {
            // Scrolling the middle column only records the label; nothing else changes until OK is
            // pressed.
            @Override
            public void onSelected(int id, String text) {
                selectedItem = text;
            }

            @Override
            public void onSelecting(int id, String text) {

            }
        };
        final ScrollerNumberPicker.OnSelectListener leftListener = new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void onSelected(int id, String text) {
                // Switching the left column replaces the middle column and resets both its
                // position and selectedItem to the new list's first entry, so a label from the
                // other list cannot be confirmed.
                switch (id) {
                    case 0:
                        categoryDialog.setMiddlePicker(shopTypes, 0, middleListener);
                        selectedItem = shopTypes.get(0);
                        break;
                    case 1:
                        categoryDialog.setMiddlePicker(supplierTypes, 0, middleListener);
                        selectedItem = supplierTypes.get(0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSelecting(int id, String text) {

            }
        };
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shop labels hide the category row and supplier labels show it; identity is then
                // looked up by label and becomes -1 if ShopTypeConstant.shopTypes lacks it.
                identityText.setText(selectedItem);
                if(shopTypes.contains(selectedItem)){
                    categoryCell.setVisibility(View.GONE);
                } else if (supplierTypes.contains(selectedItem)){
                    categoryCell.setVisibility(View.VISIBLE);
                }
                identity = ShopTypeConstant.shopTypes.indexOf(selectedItem);
            }
        };
        // Seeds selectedItem with the preselected entry, so pressing OK without scrolling keeps
        // the current choice.
        selectedItem = middleData.get(middleId);
        categoryDialog.setLeftPicker(repairTypes, leftId, leftListener);
        categoryDialog.setMiddlePicker(middleData, middleId, middleListener);
        categoryDialog.setOkListener(okListener);
        categoryDialog.show();
    }

    /**
     * Arrives after a category has been chosen elsewhere; reloads the category text from the user
     * record.
     */
    public void onEventMainThread(DetailBean event) {
        if (event != null) {
            categoryText.setText(getUserInfo().getCategoryText(this, 0));
        }
    }

    /**
     * Posted by returnToMainRunnable after a successful save, so this screen closes once
     * MainActivity has been started.
     */
    public void onEventMainThread(EmptyBean event) {
        if (event != null) {
            finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public boolean isSaving() {
        return true;
    }

    /**
     * Starts MainActivity first, then posts SummaryBean and EmptyBean; the EmptyBean closes this
     * activity through its onEventMainThread handler.
     */
    final Runnable returnToMainRunnable = new Runnable() {
        public void run() {
            startActivity(new Intent(getActivity(), MainActivity.class));
            SummaryBean summaryBean = new SummaryBean();
            EventBus.getDefault().post(summaryBean);
            EventBus.getDefault().post(new EmptyBean());
        }
    };
}
