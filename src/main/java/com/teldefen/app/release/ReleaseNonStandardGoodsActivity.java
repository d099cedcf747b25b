/*
 * Collects a part, a vehicle-model choice, a brand, a free-text description and pictures, then
 * sends them as one request through getUserService().requestData. The three selection rows open
 * search screens, and the chosen values come back through the onEventMainThread overloads, which
 * set both the shown TextViews and the id fields that are later sent. submitListener checks the
 * shown texts, the picture list and the login token, in that order, before it calls submitRelease.
 * submitRelease uploads pending pictures one at a time and calls itself again after each
 * successful upload, so the request goes out only on a pass where no picture is still pending.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.app.me.RegistActivity;
import com.teldefen.event.BrandChosenEvent;
import com.teldefen.event.FilterBean;
import com.teldefen.event.OptionBean;
import com.teldefen.event.RecordBean;
import com.e.a.b.j;
import com.e.a.d.e;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布非标商品
 */
public class ReleaseNonStandardGoodsActivity extends AbstractBaseActivity implements View.OnClickListener {
  private RelativeLayout partsLayout;
  private RelativeLayout modelLayout;
  private RelativeLayout brandLayout;
  private TextView partsText;
  private TextView brandText;
  private TextView modelText;
  private EditText descriptionEdit;
  private Button releaseButton;

  private String partsName;
  private long partsId;
  private String modelName;
  /**
   * Set from FilterBean.tags in series mode and in individual-model mode; the all-models case
   * leaves it unchanged, so an earlier list is kept and still sent.
   */
  private List<String> modelIds;
  /**
   * 0 means individual models were picked; submitRelease sends this value through getSelectMode.
   */
  private int selectMode = 0; // 车型选择方式：1 选择了车系，2 全部车型
  private String brandName;
  private String brandId;
  /**
   * Set only in series mode and nulled for individual models; the all-models case leaves any
   * earlier value in place.
   */
  private String seriesId;
  /**
   * Created in onAddToCart; its bean list is the picture check on submit and the upload queue, and
   * getImageKeys supplies the keys that are sent.
   */
  public ImagePicker pictureHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.setContentView(R.layout.goods_information);
    super.onCreate(savedInstanceState);
    getDialogHelper().titleView.setText(R.string.text_release_goods_info);
    getDialogHelper().showBackButton();
    getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
    init();

    onAddToCart();
  }

  /**
   * Binds the form views, sends clicks on the three selection rows to onClick and the release
   * button to submitListener, and creates the picture picker.
   */
  private void onAddToCart() {
    partsLayout = (RelativeLayout) findViewById(R.id.info_parts);
    modelLayout = (RelativeLayout) findViewById(R.id.info_model);
    brandLayout = (RelativeLayout) findViewById(R.id.info_brand);
    releaseButton = (Button) findViewById(R.id.btn_release_nonstandard);

    partsText = (TextView) findViewById(R.id.tv_non_parts);
    brandText = (TextView) findViewById(R.id.tv_non_brand);
    modelText = (TextView) findViewById(R.id.tv_non_model);
    descriptionEdit = (EditText) findViewById(R.id.edt_non_stndard);

    partsLayout.setOnClickListener(this);
    modelLayout.setOnClickListener(this);
    brandLayout.setOnClickListener(this);
    releaseButton.setOnClickListener(submitListener);

    pictureHelper = new ImagePicker(this, 2);
  }

  private void init() {
  }

  /**
   * A chosen part sets the id sent in the request and the label used in BrandChosenEvent; the
   * shown label is what submitListener checks for being non-empty.
   */
  public void onEventMainThread(RecordBean bean) {
    if (bean != null) {
      partsId = bean.id;
      partsName = bean.label;
      partsText.setText(partsName);
    }
  }

  /**
   * The three cases exclude each other: hasImage means a series (mode 1, id from sortOrder, name
   * from category), onlyOnSale means all models (mode 2, only the text changes), and anything else
   * means individual models (name from keyword).
   */
  public void onEventMainThread(FilterBean bean) {
    if (bean != null) {
      if (bean.hasImage) {
        selectMode = 1;
        modelIds = bean.tags;
        modelName = bean.category;
        seriesId = bean.sortOrder;
        modelText.setText(modelName + " " + getResources().getString(R.string.text_model_search_serise));
      } else if (bean.onlyOnSale) {
        selectMode = 2;
        modelText.setText(getResources().getString(R.string.text_nonstandard_all_model));
      } else {
        // Picking individual models resets selectMode to 0 and clears any earlier series id.
        selectMode = 0;
        seriesId = null;
        modelIds = bean.tags;
        modelName = bean.keyword;
        modelText.setText(modelName);
      }

    }
  }

  /**
   * In the any-brand case brandText is still filled, so the non-empty brand check in
   * submitListener passes while a null brandId is sent.
   */
  public void onEventMainThread(OptionBean bean) {
    if (bean != null) {
      if (bean.selected) {
        // With "any", brandId and brandName are cleared to null.
        brandId = null;
        brandName = null;
        brandText.setText(getResources().getString(R.string.text_nonstandard_any));
      } else {
        brandId = bean.title;
        brandName = bean.subtitle;
        brandText.setText(brandName);
      }
    }
  }

  @Override
  public void onClick(View v) {
    Intent intent = null;
    // Each row opens its search screen with the same "nonstandard" extra; startActivity is used,
    // so no result is awaited here.
    switch (v.getId()) {
      case R.id.info_parts:
        intent = new Intent(ReleaseNonStandardGoodsActivity.this, ClassficationSearchActivity.class);
        break;
      case R.id.info_model:
        intent = new Intent(ReleaseNonStandardGoodsActivity.this, ModelSearchActivity.class);
        break;
      case R.id.info_brand:
        intent = new Intent(ReleaseNonStandardGoodsActivity.this, BrandSearchActivity.class);
        break;
    }
    intent.putExtra("nonstandard","ReleaseNonStandardGoodsActivity");
    startActivity(intent);
  }

  @Override
  public void onImageCropped(int requestCode, Bitmap bitmap) {
    // Cropped and gallery images go to pictureHelper together with the request code they arrived
    // with.
    pictureHelper.addBitmap(requestCode, bitmap);
  }

  @Override
  public void onGalleryResult(int requestCode, ArrayList<String> filePaths, ArrayList<Boolean> isReadPathData) {
    pictureHelper.loadPhotosAsync(requestCode, filePaths, isReadPathData);
  }

  /**
   * A missing token opens RegistActivity from the bottom with request code 227 instead of
   * submitting; the form is not sent on that click.
   */
  View.OnClickListener submitListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (StringUtils.isEmpty(partsText.getText().toString())) {
        getPhotoHelper().showToast(R.string.text_nonstandard_no_parts);
      } else if (StringUtils.isEmpty(modelText.getText().toString())) {
        getPhotoHelper().showToast(R.string.text_nonstandard_no_model);
      } else if (StringUtils.isEmpty(brandText.getText().toString())) {
        getPhotoHelper().showToast(R.string.text_nonstandard_no_brand);
      } else if (pictureHelper.getBeans().isEmpty()) {
        getPhotoHelper().showToast(R.string.text_nonstandard_no_picture);
      } else if (!getUserInfo().hasToken()) {
        Intent intent = new Intent(ReleaseNonStandardGoodsActivity.this, RegistActivity.class);
        startActivityForResultFromBottom(intent, 227);
      } else {
        submitRelease();
      }
    }
  };

  /**
   * 发布求购单
   */
  private void submitRelease() {
    // Progress is shown on every pass, including each pass made again after an upload; it is
    // dismissed only in the upload-failure branch or in handleResult.
    getPhotoHelper().showProgress(R.string.text_releasing);
    boolean readyForUpload = true;
    // Finds the first bean whose mIsUploadSuccess is false, starts its upload and breaks, so at
    // most one upload runs per pass and the rest wait for the callback.
    for (GridImageAdapterBean bean : pictureHelper.getBeans()) {
      if (!bean.mIsUploadSuccess) {
        readyForUpload = false;
        // 先上传未成功的图片，上传成功后重新发布
        pictureHelper.uploadBean(bean, true, new e() {
          @Override
          public void a(String savePath, j uploadResult, JSONObject jsonObject) {
            // Otherwise the chain stops, the progress is dismissed and nothing is submitted.
            if (uploadResult.a()) {
              submitRelease();
            } else {
              getPhotoHelper().dismissLoading();
              getPhotoHelper().showToast(R.string.text_release_failure);
            }
          }
        });
        break;
      }
    }

    // Stays true only when the loop found no pending bean; otherwise this pass ends here and the
    // upload callback makes the next one.
    if (readyForUpload) {
      // 已经执行到该行说明所有图片已上传成功
      getUserService().requestData(partsId, modelIds, descriptionEdit.getText().toString(), pictureHelper.getImageKeys(), getSelectMode(),
          seriesId, brandId, new ProxyCallback() {

            @Override
            public void onFinish(Object result, RequestCallback.ResponseData response) {
              handleResult((ImApiResponse) result, response);
            }

            public void handleResult(ImApiResponse result, RequestCallback.ResponseData response) {
              // 结束发布进度条
              getPhotoHelper().dismissLoading();

              if (result.isSuccess()) {
                getPhotoHelper().showToast(R.string.text_release_demand_successful);
                // demandId defaults to -1 and is read from the "data" field of the raw JSON; when
                // no id is found the success toast still shows, but no event is posted and the
                // screen stays open.
                long demandId = -1L;
                if (JSONUtils.isNotEmpty(result.rawJson)) {
                  demandId = JSONUtils.getLong(result.rawJson,"data",-1L);
                }
                if (demandId != -1L) {
                  // Carries the names set by the three handlers, with brandName null for any
                  // brand; SearchGoodsActivity finishes itself when it receives this event.
                  EventBus.getDefault().post(new BrandChosenEvent(demandId, brandName, partsName, modelName));
                  finish();
                }
              } else {
                getPhotoHelper().showErrorTipsRes(result, R.string.text_release_failure);
              }
            }

            @Override
            public void onError(Exception error) {
              // Transport errors are passed to handleError.
              getPhotoHelper().handleError(error);
            }

          });
    }
  }

  /**
   * Returns the mode set by the FilterBean handler, which is 0 until a model choice arrives.
   */
  private int getSelectMode(){
    return selectMode;
  }

}
