/*
 * Dealer authentication form. It is prefilled from the user record, takes four required photos and
 * sends them with name, shop name, area and address. Tapping a photo slot records it in
 * selectedPhotoView and selectedDeleteView, so the camera or gallery result lands in that slot.
 * Each image is kept in uploadedImages under the slot's view id and uploaded at once when the user
 * has a token. submit calls itself after each pending upload until every image has a key, then
 * posts the form. A three-level province, city and district picker sets committedAreaID only on
 * OK, and loadAuthInfo locks some fields when the server reports code 1.
 */
package com.teldefen.app.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.popup.ScrollerPickerDialog;
import com.teldefen.popup.SimpleItemsDialog2;
import com.teldefen.view.ScrollerNumberPicker;
import com.e.a.b.j;
import com.e.a.d.e;
import com.e.a.d.f;
import com.e.a.d.h;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tip:车行认证界面
 */
public class AuthenticateAccountActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * selectedPhotoView and selectedDeleteView name the slot last tapped; onImageCropped writes
     * the new image and reveals the delete button through them.
     */
    private SimpleDraweeView photoView1, photoView2, photoView3, photoView4, selectedPhotoView;

    private ImageView deleteButton1, deleteButton2, deleteButton3, deleteButton4, selectedDeleteView;

    private TextView cityView;

    private Button authenticateButton;

    private EditText nameEdit, shopNameEdit, addressEdit;

    /**
     * Working picker selection; it can differ from what was committed until the user presses OK.
     */
    protected CityAreaConstant.CityArea selectedProvince;
    protected CityAreaConstant.CityArea selectedCity;
    protected CityAreaConstant.CityArea selectedDistrict;

    /**
     * The area id that submit sends; only onCreate and the picker's OK listener change it.
     */
    private int committedAreaID;

    private ScrollerPickerDialog cityPicker;

    private LinearLayout successLayout;


    /**
     * Keyed by photo slot view id, so a slot holds at most one image. A size of 4 means every slot
     * is filled, which both the slot taps and the submit check rely on.
     */
    private Map<Integer, GridImageAdapterBean> uploadedImages = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenticate_account_act);

        getDialogHelper().showBackButton();
        // Back goes through finishClickListener so the screen closes with the slide-out-to-bottom
        // animation.
        getDialogHelper().leftText.setOnClickListener(finishClickListener);
        getDialogHelper().titleView.setText(R.string.authenticate_title);

        initView();

        // Callers set "visi" to true to show the success layout on top of the form.
        if (getIntent().getBooleanExtra("visi", false))
            successLayout.setVisibility(View.VISIBLE);

        nameEdit.setText(getUserInfo().name);
        shopNameEdit.setText(getUserInfo().storeTitle);
        cityView.setText(getUserInfo().getAreaText());
        // The user record supplies only areaID, so the other fields stay 0 or null. submit reads
        // only the committed areaID, which lets the user submit without opening the picker.
        selectedDistrict = new CityAreaConstant.CityArea(getUserInfo().areaID, 0, null, null);
        committedAreaID = getUserInfo().areaID;
        addressEdit.setText(getUserInfo().address);

        loadAuthInfo();
    }

    private void initView() {

        photoView1 = (SimpleDraweeView) findViewById(R.id.product_image1);
        photoView2 = (SimpleDraweeView) findViewById(R.id.product_image2);
        photoView3 = (SimpleDraweeView) findViewById(R.id.product_image3);
        photoView4 = (SimpleDraweeView) findViewById(R.id.product_image4);

        deleteButton1 = (ImageView) findViewById(R.id.product_image_del1);
        deleteButton2 = (ImageView) findViewById(R.id.product_image_del2);
        deleteButton3 = (ImageView) findViewById(R.id.product_image_del3);
        deleteButton4 = (ImageView) findViewById(R.id.product_image_del4);

        successLayout = (LinearLayout) findViewById(R.id.au_success_layout);

        cityView = (TextView) findViewById(R.id.txt_city);
        authenticateButton = (Button) findViewById(R.id.btn_authenticate);

        nameEdit = (EditText) findViewById(R.id.edit_name);
        shopNameEdit = (EditText) findViewById(R.id.edit_shop_name);
        addressEdit = (EditText) findViewById(R.id.edit_address);

        authenticateButton.setOnClickListener(this);
        cityView.setOnClickListener(this);
        deleteButton1.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        deleteButton3.setOnClickListener(this);
        deleteButton4.setOnClickListener(this);

        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);
        photoView4.setOnClickListener(this);
    }

    /**
     * Passes no_anim as the enter animation and out_to_bottom as the exit animation.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
        }
    };

    @Override
    public void onClick(View v) {
        // Photo slots open the source dialog only while fewer than four images are held. With all
        // four filled, tapping a photo does nothing until a delete frees a slot.
        if (uploadedImages.size() < 4) {
            // 用于图片占位布局里面的内容
            switch (v.getId()) {
                case R.id.product_image1:
                    selectedPhotoView = (SimpleDraweeView) v;
                    selectedDeleteView = deleteButton1;
                    showPhotoDialog();
                    break;
                case R.id.product_image2:
                    selectedPhotoView = (SimpleDraweeView) v;
                    selectedDeleteView = deleteButton2;
                    showPhotoDialog();
                    break;
                case R.id.product_image3:
                    selectedPhotoView = (SimpleDraweeView) v;
                    selectedDeleteView = deleteButton3;
                    showPhotoDialog();
                    break;
                case R.id.product_image4:
                    selectedPhotoView = (SimpleDraweeView) v;
                    selectedDeleteView = deleteButton4;
                    showPhotoDialog();
                    break;
            }
        }
        // Runs for every click, independent of the slot switch above.
        switch (v.getId()) {
            case R.id.txt_city:
                showCityPicker((TextView) v);
                break;
            case R.id.product_image_del1:
                // Each delete case drops the slot's image, restores that slot's own placeholder
                // drawable and hides its delete button.
                uploadedImages.remove(photoView1.getId());
                photoView1.setImageResource(R.drawable.mentou_img);
                v.setVisibility(View.GONE);
                break;
            case R.id.product_image_del2:
                uploadedImages.remove(photoView2.getId());
                photoView2.setImageResource(R.drawable.shouchishenfenzheng_img);
                v.setVisibility(View.GONE);
                break;
            case R.id.product_image_del3:
                uploadedImages.remove(photoView3.getId());
                photoView3.setImageResource(R.drawable.shenfenzheng_img);
                v.setVisibility(View.GONE);
                break;
            case R.id.product_image_del4:
                uploadedImages.remove(photoView4.getId());
                photoView4.setImageResource(R.drawable.yinyezhizhao_img);
                v.setVisibility(View.GONE);
                break;
            case R.id.btn_authenticate:
                // Checks run in order: name, shop name, city text, address, then all four images.
                // Only the first failure is toasted, and submit runs only when all pass.
                if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    getPhotoHelper().showToast("请输入认证姓名");
                } else if (StringUtils.isEmpty(shopNameEdit.getText().toString().trim())) {
                    getPhotoHelper().showToast("请输入店铺名称");
                } else if (StringUtils.isEmpty(cityView.getText().toString().trim())) {
                    getPhotoHelper().showToast("请选择所在城市");
                } else if (StringUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    getPhotoHelper().showToast("请输入详细地址");
                } else if (uploadedImages.size() < 4) {
                    getPhotoHelper().showToast("请上传对应图片");
                } else {
                    submit();
                }
                break;
        }
    }

    /**
     * 加载认证信息
     */
    private void loadAuthInfo() {
        getPhotoHelper().showLoading();
        getUserService().downloadData(new ProxyCallback() {

            @Override
            public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                onResponse((ImApiResponse) result, responseData);
            }

            public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    // A "code" of 1 in the response data makes city, shop name and address
                    // read-only and gray, while the name field stays editable. A missing code
                    // counts as 0 and leaves the form editable.
                    if (JSONUtils.getInt(response.dataObject, "code", 0) == 1) {
                        // The view changes go through mainHandler rather than running directly in
                        // the callback.
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                cityView.setClickable(false);
                                cityView.setOnClickListener(null);
                                shopNameEdit.setFocusable(false);
                                shopNameEdit.setFocusableInTouchMode(false);
                                addressEdit.setFocusable(false);
                                addressEdit.setFocusableInTouchMode(false);
                                cityView.setTextColor(getResources().getColor(R.color.textGray));
                                shopNameEdit.setTextColor(getResources().getColor(R.color.textGray));
                                addressEdit.setTextColor(getResources().getColor(R.color.textGray));
                            }
                        });
                    }
                } else {
                    getPhotoHelper().showToast("无法获取资料信息");
                }
            }

            @Override
            public void onError(Exception ex) {
                getPhotoHelper().handleError(ex);
            }

            @Override
            public void onComplete() {
                getPhotoHelper().dismissLoading();
            }
        });
    }

    /**
     * 提交认证
     */
    private void submit() {
        getPhotoHelper().showLoading();
        // Finds the first image not yet marked uploaded, uploads it, and returns. The upload
        // callback re-enters submit, so uploads run one at a time. Example: if slots 1 and 3 are
        // pending, the first pass uploads 1, the second uploads 3, and the third reaches
        // submitAuth.
        for (Integer key : uploadedImages.keySet()) {
            if (!uploadedImages.get(key).mIsUploadSuccess) {
                // 上传图片
                uploadImage(uploadedImages.get(key), true, new e() {
                    @Override
                    public void a(String uploadKey, j info, JSONObject response) {
                        // 上传成功后重新检查是否还有未上传的图片
                        if (info.a()) {
                            // Re-entering submit rescans the map, so images that finished
                            // uploading in the meantime are skipped.
                            submit();
                        } else {
                            getPhotoHelper().dismissLoading();
                            getPhotoHelper().showToast("图片上传失败");
                        }
                    }
                });
                return;
            }
        }

        // Reads the four keys by slot id. This depends on all four entries being present and
        // uploaded, which the onClick check and the loop above establish.
        submitAuth(nameEdit.getText().toString().trim(), committedAreaID,
                shopNameEdit.getText().toString().trim(), addressEdit.getText().toString().trim(),
                uploadedImages.get(photoView1.getId()).mKey,
                uploadedImages.get(photoView2.getId()).mKey,
                uploadedImages.get(photoView3.getId()).mKey,
                uploadedImages.get(photoView4.getId()).mKey);
    }

    private void submitAuth(String realName, int areaID, String storeTitle, String storeAddress, String penPhoto1,
                            String penPhoto2, String penPhoto3, String penPhoto4) {
        // On success it marks applyStatus as 1 and returns result code 15 with "apply" set to
        // true. Loading is dismissed after both the success and failure branches.
        getUserService().requestData(realName, areaID, storeTitle, storeAddress, penPhoto1, penPhoto2, penPhoto3, penPhoto4,
                new ProxyCallback() {

                    @Override
                    public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                        onResponse((ImApiResponse) result, responseData);
                    }

                    public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                        if (response.isSuccess()) {
                            getPhotoHelper().showToast("认证已提交");
                            getUserInfo().applyStatus = 1;
                            Intent in = new Intent();
                            in.putExtra("apply", true);
                            setResult(15, in);
                            finish();
                        } else {
                            getPhotoHelper().showResponseError(response, "提交失败");
                        }
                        getPhotoHelper().dismissLoading();
                    }

                    @Override
                    public void onError(Exception ex) {
                        getPhotoHelper().handleError(ex);
                    }
                });
    }

    private void showPhotoDialog() {
        // Both the camera item and the gallery item use request code 200, which onImageCropped and
        // onGalleryResult handle.
        new SimpleItemsDialog2(this).setItems(new String[]{getString(R.string.text_capture_photo), getString(R.string.text_take_photo_from_gallery)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        getPhotoHelper().takePhoto(200, 0, 0);
                        break;
                    case 1:
                        getPhotoHelper().pickImages(200, 1, false);
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    @Override
    public void onImageCropped(int requestCode, final Bitmap croppedBitmap) {
        switch (requestCode) {
            case 200:
                // A new bean replaces any earlier image for the tapped slot, because the map key
                // is the slot's view id.
                GridImageAdapterBean bean = new GridImageAdapterBean(this, croppedBitmap, 0);
                selectedPhotoView.setImageBitmap(bean.mRoundSimpleBitmap);
                uploadedImages.put(selectedPhotoView.getId(), bean);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedDeleteView.setVisibility(View.VISIBLE);
                    }
                });
                // Without a token, no upload starts here; submit uploads any bean not marked
                // uploaded.
                if (getUserInfo().hasToken()) {
                    uploadImage(bean, false, null);
                }
                break;
        }
    }

    @Override
    public void onGalleryResult(final int requestCode, final ArrayList<String> paths, ArrayList<Boolean> isOriginalFlags) {
        switch (requestCode) {
            case 200:
                if (paths != null && !paths.isEmpty()) {
                    // Bitmaps are decoded off the main thread, and each one is posted back to
                    // onImageCropped. Null or recycled bitmaps are skipped.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Every path goes into the same selectedPhotoView, so if several
                            // arrive, each replaces the previous one and the last one stays.
                            for (String path : paths) {
                                if (StringUtils.isNotEmpty(path)) {
                                    Log.i("WDK", "path-" + path);
                                    final Bitmap bitmap = getPhotoHelper().loadScaledBitmap(path);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onImageCropped(requestCode, bitmap);
                                            }
                                        });
                                    }
                                }
                            }
                            getPhotoHelper().dismissLoading();
                        }
                    }).start();

                    getPhotoHelper().dismissLoading();
                }
                break;
        }
    }

    /**
     * 上传图片
     *
     * @param bean     上传图片实体
     */
    public final void uploadImage(final GridImageAdapterBean bean, boolean showLoad, final e callback) {
        // With no bean or no bitmap bytes, nothing is uploaded and the callback is not called.
        if (bean == null || bean.mBitmapData == null || bean.mBitmapData.length == 0) {
            return;
        }
        getUserHelper().upload(bean.mBitmapData, 14, new e() {
            @Override
            public void a(String key, j info, JSONObject response) {
                // Only when info.a() returns true does the bean get marked uploaded and keep the
                // key that submit later sends. The caller's callback is called in either case.
                if (info.a()) {
                    bean.mIsUploadSuccess = true;
                    bean.mKey = key;
                }
                if (callback != null) {
                    callback.a(key, info, response);
                }
            }
        }, new h(null, null, false, new f() {
            @Override
            public void a(String key, double percent) {
            }
        }, null));
    }

    /**
     * The picker is built once and then reused. Default positions are derived from the view's text
     * only on the first call; later calls just show the dialog.
     */
    protected void showCityPicker(final TextView view) {
        if (cityPicker == null) {
            cityPicker = new ScrollerPickerDialog(this);

            final List<CityAreaConstant.CityArea> provinces = new ArrayList<CityAreaConstant.CityArea>(CityAreaConstant.getFirstCityAreas());
            final List<CityAreaConstant.CityArea> cities = new ArrayList<CityAreaConstant.CityArea>();
            final List<CityAreaConstant.CityArea> districts = new ArrayList<CityAreaConstant.CityArea>();

            int cityDefaultIndex = 0, provinceDefaultIndex = 0, districtDefaultIndex = 0;

            // The text is split on spaces. The first part picks the first province whose name it
            // contains. The second and third parts must equal a city and district name exactly.
            // Example: "A B C" selects a province whose name is contained in "A", the city named
            // "B" and the district named "C". Any level with no match defaults to index 0.
            String text = view.getText().toString();
            String[] strings = null;
            if (StringUtils.isNotEmpty(text.trim())) {
                strings = text.split(" ");
            }

            if (strings != null) {
                for (int i = 0; i < provinces.size(); i++) {
                    if (strings[0].contains(provinces.get(i).areaName)) {
                        provinceDefaultIndex = i;
                        break;
                    }
                }
            }
            // Each level is filled from the chosen parent's areaID, so cities depend on the
            // province index and districts on the city index.
            if (!provinces.isEmpty()) {
                selectedProvince = provinces.get(provinceDefaultIndex);
                cities.addAll(CityAreaConstant.getCityAreas(provinces.get(provinceDefaultIndex).areaID));
            }
            if (strings != null && strings.length > 1) {
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).areaName.equals(strings[1])) {
                        cityDefaultIndex = i;
                        break;
                    }
                }
            }
            if (!cities.isEmpty()) {
                selectedCity = cities.get(cityDefaultIndex);
                districts.addAll(CityAreaConstant.getCityAreas(cities.get(cityDefaultIndex).areaID));
            }
            if (strings != null && strings.length > 2) {
                for (int i = 0; i < districts.size(); i++) {
                    if (districts.get(i).areaName.equals(strings[2])) {
                        districtDefaultIndex = i;
                        break;
                    }
                }
            }
            // This replaces the partial district built in onCreate with a full entry from the
            // list.
            if (!districts.isEmpty()) {
                selectedDistrict = districts.get(districtDefaultIndex);
            }

            final ScrollerNumberPicker.OnSelectListener rightListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int pos, String text) {
                }

                @Override
                public void onSelected(int pos, String text) {
                    selectedDistrict = districts.get(pos);
                }
            };

            final ScrollerNumberPicker.OnSelectListener middleListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int pos, String text) {
                }

                @Override
                public void onSelected(int pos, String text) {
                    // Choosing a city reloads districts, resets the right wheel to 0 and selects
                    // its first district through rightListener.
                    selectedCity = cities.get(pos);
                    if (selectedCity != null) {
                        districts.clear();
                        districts.addAll(CityAreaConstant.getCityAreas(selectedCity.areaID));
                        cityPicker.setRightPicker(CityAreaConstant.getCityAreaNames(districts), 0, rightListener);
                        if (!districts.isEmpty()) {
                            rightListener.onSelected(0, districts.get(0).areaName);
                        }
                    }
                }
            };

            final ScrollerNumberPicker.OnSelectListener leftListener = new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void onSelecting(int pos, String text) {
                }

                @Override
                public void onSelected(int pos, String text) {
                    // Choosing a province cascades: cities reload and the middle wheel resets to
                    // 0. middleListener then reloads districts and resets the right wheel. As a
                    // result, selectedProvince, selectedCity and selectedDistrict always come from
                    // one consistent chain.
                    selectedProvince = provinces.get(pos);
                    if (selectedProvince != null) {
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(selectedProvince.areaID));
                        cityPicker.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), 0, middleListener);
                        if (!cities.isEmpty()) {
                            middleListener.onSelected(0, cities.get(0).areaName);
                        }
                    }
                }
            };

            DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text changes only when all three levels are selected. selectedDistrict
                    // supplies the areaID that submit sends.
                    if (selectedProvince != null && selectedCity != null && selectedDistrict != null) {
                        committedAreaID = selectedDistrict.areaID;
                        view.setText(CityAreaConstant.getShowProvinceCityAreaText(selectedProvince, selectedCity, selectedDistrict));
                        view.setTextColor(Color.BLACK);
                    }
                }
            };
            // Wheels are set left to right with the indexes found above, each bound to its
            // listener.
            cityPicker.setLeftPicker(CityAreaConstant.getCityAreaNames(provinces), provinceDefaultIndex, leftListener);
            cityPicker.setMiddlePicker(CityAreaConstant.getCityAreaNames(cities), cityDefaultIndex, middleListener);
            cityPicker.setRightPicker(CityAreaConstant.getCityAreaNames(districts), districtDefaultIndex, rightListener);
            cityPicker.setOkListener(onOkListener);
        }
        cityPicker.show();
    }
}
