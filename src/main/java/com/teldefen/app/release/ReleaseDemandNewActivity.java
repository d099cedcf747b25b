/*
 * Builds a form for publishing a parts demand as one list: the header holds the car model text and
 * a VIN field, the rows are the chosen part categories, and the footer holds a free-text note, a
 * photo picker and the add and submit controls. Chosen categories are kept in two places,
 * categoryMap and the adapter rows, and both are updated together when the form is prefilled, when
 * ChooseCategoryListActivity returns a selection under request code 30, and when a row is removed.
 * An incoming purchase bean prefills the car, VIN, categories, note and pictures. Submitting
 * validates the form, makes sure every picture has uploaded, then calls one of two requestData
 * overloads depending on whether the caller was MessageListActivity, and reports success through
 * EventBus.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.ReleaseCategoryAdapter;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.adapter.bean.FinishActivity;
import com.teldefen.adapter.bean.ForMap;
import com.teldefen.adapter.bean.MessageUpdateBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.ProductCategory;
import com.teldefen.adapter.bean.ReleaseCategoryListBean;
import com.teldefen.adapter.bean.TempBean;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.teldefen.presenter.CategoryDbPresenter;
import com.teldefen.presenter.ReleaseDemandPresenter2;
import com.e.a.b.j;
import com.e.a.d.e;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布需求 (新版)
 */
public class ReleaseDemandNewActivity extends AbstractBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView contentListView;
    private View headerView;
    private View footerView;

    /**
     * Set from the "car_key" extra and replaced in onEventMainThread; it supplies the header car
     * text and carModelId.
     */
    private ChildCarBulerBean carBean;//childCarBuyer获得
    private TextView addCategoryText;//添加配件
    private LinearLayout bottomLayout;//底部两个button布局(添加配件button和提交需求button)

    private TextView carText;//选择车型
    private EditText carTypeEdit;//车型编辑框

    private EditText otherEdit;//其他需求编辑框
    private LinearLayout tipLayout;//建议点按钮提示布局
    private Button categoryButton;//添加配件button
    private Button releaseButton;//提交需求button
    private LinearLayout mengLayout;//蒙板布局
    private ImagePicker pictureUploader;//照片选择器
    /**
     * Sent with the demand; it comes from carBean, from the purchase bean's carModelCode, or from
     * a later model-selection event, and stays null if none of these gives a value.
     */
    private String carModelId;//车型id
    private ReleaseCategoryAdapter adapter;//配件分类列表适配器

    /**
     * all_data_map maps a category code (or, for code "-1000", the category name) to a one-entry
     * map of parent code to display name; it is null until first filled and is set back to null in
     * onDestroy.
     */
    private ForMap categoryMap = new ForMap();//选择配件map
    private ReleaseDemandPresenter2 demandPresenter;//发布需求presenter
    /**
     * A non-null bean switches on the prefill, the refresh on back press, the groupNo sent on
     * submit and, on the add-to-cart path, the two ids passed to the server.
     */
    private NewPurchaseAdapterBean purchaseBean;//采购Bean or 添加至清单 消息Bean (由其他Activity传入)
    /**
     * Each entry maps one removed row's key (its code, or its name for "-1000") to its
     * userPurchaseId, so restoreCategories can give the same id back if that category is chosen
     * again.
     */
    private List<Map<String, Long>> removedCategories = new ArrayList<Map<String, Long>>();//移除集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_demand_new_act);

        // Read before the views are built so every later step can branch on it; it is null when
        // the caller passed no bean.
        purchaseBean = (NewPurchaseAdapterBean) getIntent().getSerializableExtra("extra_beanUserPurchaseInfo");
        getDialogHelper().titleView.setText(R.string.text_repease_demand);
        getDialogHelper().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before initViews because initViews hands it the buttons and other click targets.
        demandPresenter = new ReleaseDemandPresenter2(this);
        // Must be read before initViews, because createHeaderView takes the car text and model id
        // from it.
        carBean = (ChildCarBulerBean) getIntent().getSerializableExtra("car_key");
        initViews();
        // The overlay appears at most once: the flag defaults to true and is written false the
        // first time it is shown, and on the add-to-cart path it is neither shown nor written.
        SharedPreferences preferences = getSharedPreferences("first_release", MODE_PRIVATE);
        if (preferences.getBoolean("first", true) && !onAddToCart()) {
            mengLayout.setVisibility(View.VISIBLE);
            preferences.edit().putBoolean("first", false).apply();
        }

        // Runs after initViews because fillPurchase writes into the header, footer and adapter
        // created there.
        if (purchaseBean != null) {
            fillPurchase(purchaseBean);
        }

        // When the form is opened from the chat message list, the add-part button is hidden and
        // the submit button is relabelled.
        if (onAddToCart()) {
            categoryButton.setVisibility(View.GONE);
            releaseButton.setText("确认并发布");
        }
    }

    /**
     * True when the parent is MessageListActivity; this selects the add-to-cart submit overload,
     * skips the car-model check in validateInput and lets the car text open model search whatever
     * the purchase status is.
     */
    private boolean onAddToCart() {
        return getParentActivityClassName().equals(MessageListActivity.class.getName());
    }

    @Override
    public void onBackPressed() {
        // With a purchase bean the activity is not finished here; a loading indicator is shown and
        // the presenter's refreshDemand is given the bean's status and group number. Either way,
        // the selection state is cleared afterwards.
        if (purchaseBean != null) {
            //退到采购列表并且刷新列表
            getPhotoHelper().showLoading();
            demandPresenter.refreshDemand(purchaseBean.status, purchaseBean.groupNo);
        } else {
            finish();
        }
        if (categoryMap.all_data_map != null) {
            categoryMap.all_data_map.clear();
        }
        removedCategories.clear();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        contentListView = (ListView) findViewById(R.id.listview_content);
        categoryButton = (Button) findViewById(R.id.btn_category);
        releaseButton = (Button) findViewById(R.id.btn_release);
        mengLayout = (LinearLayout) findViewById(R.id.layout_meng);

        // The adapter needs the ListView; header and footer are added before setAdapter, which
        // older ListView versions require.
        adapter = new ReleaseCategoryAdapter(this, contentListView);

        //添加ListView HeaderView
        contentListView.addHeaderView(createHeaderView());
        //添加ListView FooterView
        contentListView.addFooterView(createFooterView());
        contentListView.setAdapter(adapter);
        //初始化照片选择控件
        pictureUploader = new ImagePicker(this, this.footerView, 7);
        // carText, addCategoryText and tipLayout come from the header and footer, so this call
        // must follow their creation.
        demandPresenter.setClickListeners(categoryButton, releaseButton, carText, mengLayout, addCategoryText, tipLayout);
        // Row remove buttons report back through categoryRemoveListener, which reads the row bean
        // from the clicked view's tag.
        adapter.setClickListener(categoryRemoveListener);
        // Tapping a row reopens the category chooser.
        contentListView.setOnItemClickListener(this);
    }

    /**
     * 创建ListViewHeaderView
     */
    private View createHeaderView() {
        // Inflated without a parent because the ListView attaches it as a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.release_demand_new_header, null);

        carText = (TextView) headerView.findViewById(R.id.txt_car);
        carTypeEdit = (EditText) headerView.findViewById(R.id.edit_car_type);

        // With no car bean the text is empty, which validateInput rejects outside the add-to-cart
        // path.
        carText.setText(carBean != null ? carBean.car_three : "");
        // carModelId is taken only when non-empty, so otherwise it stays null.
        if (carBean != null && StringUtils.isNotEmpty(carBean.carModelId)) {
            this.carModelId = carBean.carModelId;
        }
        return headerView;
    }

    /**
     * 创建ListViewFooterView
     */
    private View createFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.release_demand_new_footer, null);
        otherEdit = (EditText) footerView.findViewById(R.id.edit_other);
        tipLayout = (LinearLayout) footerView.findViewById(R.id.tip_layout);
        addCategoryText = (TextView) footerView.findViewById(R.id.txt_add_category);
        // bottomLayout and tipLayout are switched as a pair: the tip shows while the list is
        // empty, the bottom buttons once any category is listed.
        bottomLayout = (LinearLayout) footerView.findViewById(R.id.bottom_layout);
        return footerView;
    }

    /**
     * 重要 :由采购列表传入，填充数据
     */
    private void fillPurchase(NewPurchaseAdapterBean purchaseBean) {
        // An empty model name keeps the header text from carBean, but carModelId is overwritten in
        // every case.
        if (StringUtils.isNotEmpty(purchaseBean.carModelName)) {
            carText.setText(purchaseBean.carModelName);
        }
        carModelId = purchaseBean.carModelCode;
        //填充编码
        carTypeEdit.setText(purchaseBean.vinCode);
        if (purchaseBean.productCategoryList != null && purchaseBean.productCategoryList.size() > 0) {
            if (categoryMap.all_data_map == null) {
                categoryMap.all_data_map = new HashMap<String, Map<String, String>>();
            }
            // For each category with a code, the name comes from the bean, else from the level-1
            // category table, else from level 2; code "-1000" skips the lookups, so it needs its
            // own name. Entries with no name are dropped.
            for (int i = 0; i < purchaseBean.productCategoryList.size(); i++) {
                ProductCategory pc = purchaseBean.productCategoryList.get(i);
                if (StringUtils.isNotEmpty(pc.categoryCode)) {
                    String categoryName = "";
                    if (StringUtils.isNotEmpty(pc.categoryName)) {
                        categoryName = pc.categoryName;
                    } else {
                        if (!"-1000".equals(pc.categoryCode)) {//不是其他点
                            //categoryCode 在表level=1中
                            categoryName = CategoryDbPresenter.getNameByType(1, pc.categoryCode);
                            if (StringUtils.isEmpty(categoryName)) {
                                //categoryCode 在表level=2中
                                categoryName = CategoryDbPresenter.getNameByType(2, pc.categoryCode);
                            }
                        }
                    }
                    if (StringUtils.isNotEmpty(categoryName)) {
                        // Uses the same shape as the chooser result; e.g. code "A1" named "Brakes"
                        // under parent "P" gives key "A1" -> {P=Brakes}, while a "-1000" entry is
                        // keyed by its name so that several such entries can coexist.
                        Map<String, String> realMap = new HashMap<String, String>();
                        realMap.put(pc.parentCode,categoryName);
                        categoryMap.all_data_map.put("-1000".equals(pc.categoryCode) ? categoryName : pc.categoryCode, realMap);
                        // The row keeps the bean's userPurchaseId.
                        adapter.addItem(new ReleaseCategoryListBean(pc.categoryCode, categoryName, null, pc.userPurchaseId));
                        // Posted once per added category; each post repeats the same refresh and
                        // swaps the tip for the bottom buttons.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                //隐藏建议点提示布局
                                bottomLayout.setVisibility(View.VISIBLE);
                                tipLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }
        if (StringUtils.isNotEmpty(purchaseBean.purchaseDesc)) {
            otherEdit.setText(purchaseBean.purchaseDesc);
        }
        // Prefilled pictures go into the picker, the same object submitDemand reads image keys
        // from.
        if (purchaseBean.picutres != null && purchaseBean.picutres.size() > 0) {
            pictureUploader.addImages(purchaseBean.picutres);
        }
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_car:
                // Model search opens only when there is no purchase bean, its status is not 0, or
                // on the add-to-cart path; otherwise the tap does nothing. A picked
                // ChildCarBulerBean updates the header through onEventMainThread.
                if ((purchaseBean == null || purchaseBean.status != 0) || onAddToCart())
                    startActivity(new Intent(this, ModelSearchActivity.class));//打开选择车型界面
                break;
            case R.id.btn_category://下方添加配件
            case R.id.tip_layout://中间建议点按钮
            case R.id.txt_add_category://底部添加配件
                openCategoryChooser();//打开选择配件界面
                break;
            case R.id.btn_release://提交
                // Nothing is sent unless validation passes; pictures are checked for upload before
                // the request.
                if (validateInput()) {//验证
                    uploadImagesThenSubmit();
                }
                break;
            case R.id.layout_meng://关闭蒙板按钮
                mengLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 验证提交信息
     */
    private boolean validateInput() {
        // The checks run in order and only the first failure is shown: empty car text (except on
        // add-to-cart), a trimmed VIN that is non-empty but not 17 characters, no rows, or more
        // than 50 rows. E.g. a 16-character VIN fails even with parts chosen, while a blank VIN
        // passes.
        if ((StringUtils.isEmpty(carText.getText().toString())) && !onAddToCart()) {
            getPhotoHelper().showToast("请选择车型");
        } else if (StringUtils.isNotEmpty(carTypeEdit.getText().toString().trim()) && (carTypeEdit.getText().toString().trim()).length() != 17) {
            getPhotoHelper().showToast("vin码必须是17位");
        } else if (adapter.getItems2().size() <= 0) {
            getPhotoHelper().showToast("请选择至少一个配件");
        } else if (adapter.getItems2().size() > 50) {
            getPhotoHelper().showToast("最多可选择50个配件");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 上传并提交
     */
    private void uploadImagesThenSubmit() {
        //判断是否上传成功
        List<GridImageAdapterBean> beans = pictureUploader.getBeans();
        // At the first picture whose upload has not succeeded, its upload is started, a toast is
        // shown and the method returns without calling submitDemand; only when every bean has
        // succeeded, or there are none, does submission run.
        for (GridImageAdapterBean bean : beans) {
            if (!bean.mIsUploadSuccess) {
                pictureUploader.uploadBean(bean, true, new e() {
                    @Override
                    public void a(String filePath, j result, JSONObject response) {
                        if (result.a()) {
                        }
                    }
                });
                getPhotoHelper().showToast("正在上传图片");
                return;
            }
        }
        submitDemand();
    }

    /**
     * submit to service
     */
    private void submitDemand() {
        getPhotoHelper().showLoading();

        // Area id comes from the saved address preference, defaulting to -1; if that is 0 or less
        // and the purchase bean has a positive area, the bean's value is used. E.g. a missing
        // preference (-1) with bean areaID 12 sends 12; if both are non-positive, the preference
        // value is sent.
        SharedPreferences preferences = getSharedPreferences("share_addr_file_name", MODE_PRIVATE);
        int areaID = preferences.getInt("share_addr_areaid", -1);
        if (areaID <= 0 && purchaseBean != null) {
            if (purchaseBean.areaID > 0) {
                areaID = purchaseBean.areaID;
            }
        }

        // Category JSON is built from the adapter rows; an empty result is sent as "[]".
        final String strJson = demandPresenter.toCategoryJson(adapter);
        String groupNo = "";
        // Only a purchase with status 0 passes its groupNo; otherwise an empty string is sent.
        if (purchaseBean != null && purchaseBean.status == 0) {
            groupNo = purchaseBean.groupNo;
        }

        if (onAddToCart()) {
            // Add-to-cart overload: the area goes as text, the image keys as a JSON array string,
            // plus oneKeyPurchaseId and messageUserId read from purchaseBean, so this path needs a
            // bean.
            getUserService().requestData(StringUtils.isNotEmpty(carModelId) ? carModelId : "",
                    carText.getText().toString().trim(), otherEdit.getText().toString().trim(), String.valueOf(areaID),
                    StringUtils.isNotEmpty(strJson) ? strJson : "[]",
                    ApiServiceImpl.toJsonArrayString(pictureUploader.getImageKeys()),
                    StringUtils.isNotEmpty(carTypeEdit.getText().toString().trim()) ? carTypeEdit.getText().toString().trim() : "",
                    purchaseBean.oneKeyPurchaseId, purchaseBean.messageUserId, new ProxyCallback() {
                        @Override
                        public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                            handleResult((ImApiResponse) result, responseData);
                        }

                        public void handleResult(ImApiResponse apiResponse, RequestCallback.ResponseData responseData) {
                            getPhotoHelper().dismissLoading();
                            if (apiResponse.isSuccess()) {
                                // Two separate MessageUpdateBean events are posted: first one
                                // carrying the response's rawData as groupNo, then one with
                                // canInputEdittext set to 1, and only then does the activity
                                // finish.
                                MessageUpdateBean bean = new MessageUpdateBean();
                                bean.groupNo = apiResponse.rawData.toString();
                                EventBus.getDefault().post(bean);
                                bean = new MessageUpdateBean();
                                bean.canInputEdittext = 1;
                                EventBus.getDefault().post(bean);
                                finish();
                            } else {
                                getPhotoHelper().showResponseError(apiResponse, "发布失败请重试");
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            super.onError(ex);
                            getPhotoHelper().handleError(ex);
                        }
                    });
        } else {
            // Regular overload: groupNo first, the area as an int, and the image keys as a list.
            getUserService().requestData(groupNo, carModelId, carText.getText().toString().trim(), otherEdit.getText().toString().trim(), areaID,
                    StringUtils.isNotEmpty(strJson) ? strJson : "[]",
                    StringUtils.isNotEmpty(carTypeEdit.getText().toString().trim()) ? carTypeEdit.getText().toString().trim() : "",
                    pictureUploader.getImageKeys(),
                    new ProxyCallback() {
                        @Override
                        public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                            handleResult((ImApiResponse) result, responseData);
                        }

                        public void handleResult(ImApiResponse apiResponse, RequestCallback.ResponseData responseData) {
                            getPhotoHelper().dismissLoading();
                            if (apiResponse.isSuccess()) {
                                //finish选择配件界面
                                EventBus.getDefault().post(new FinishActivity(true));

                                //刷新采购列表界面
                                TempBean bean = new TempBean();
                                bean.isrefresh = true;
                                EventBus.getDefault().post(bean);

                                // The detail screen gets the group number from the response's
                                // "data" field and a need_dialog flag.
                                if (purchaseBean == null) {//purchaseBean为null，进入新的采购详情（PurchaseDetail_ForMyPurchase_Activity）
                                    String data = JSONUtils.getString(apiResponse.rawJson, "data", "");
                                    String groupNo = StringUtils.isEmpty(data) ? "" + purchaseBean.groupNo : data;
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), PurchaseDetail_ForMyPurchase_Activity.class);
                                    intent.putExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID, groupNo);
                                    intent.putExtra("need_dialog", true);
                                    startActivity(intent);
                                } else {
                                    getPhotoHelper().showToast("发布成功");
                                }
                                //finish自己
                                getActivity().finish();
                                // The transition is set right after finish so it applies to this
                                // activity's exit.
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } else {
                                getPhotoHelper().showResponseError(apiResponse, "发布失败请重试");
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            super.onError(ex);
                            getPhotoHelper().handleError(ex);
                        }
                    });
        }
    }

    @Override
    public void onImageCropped(int requestCode, Bitmap bitmap) {
        // Cropped camera images are handed to the picker, which holds the image list read on
        // submit.
        pictureUploader.addBitmap(requestCode, bitmap);
    }

    @Override
    public void onGalleryResult(int from_id, ArrayList<String> selectedList, ArrayList<Boolean> isOriginalList) {
        // Gallery picks are loaded into the same picker asynchronously.
        pictureUploader.loadPhotosAsync(from_id, selectedList, isOriginalList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 30 is the request code used by openCategoryChooser; a result without the "category_key"
        // extra changes nothing.
        if (30 == requestCode) {
            if (intent != null && intent.getSerializableExtra("category_key") != null) {
                ForMap roundBean = (ForMap) intent.getSerializableExtra("category_key");
                // isZuiZhong is true only when the returned map is empty and the adapter has no
                // rows, meaning nothing is selected.
                boolean isZuiZhong = (roundBean == null || roundBean.all_data_map == null || roundBean.all_data_map.size() == 0) && (adapter.getItems2() == null || adapter.getItems2().size() == 0);
                if (isZuiZhong) {//列表数据被remove完之后 显示建议点提示
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bottomLayout.setVisibility(View.GONE);
                            tipLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {//填充列表
                    if (roundBean != null || roundBean.all_data_map != null || roundBean.all_data_map.size() > 0) {//有添加配件
                        if (categoryMap.all_data_map == null) {
                            categoryMap.all_data_map = new HashMap<String, Map<String, String>>();
                        }
                        // Merges the returned selection into categoryMap and the adapter.
                        restoreCategories(roundBean);//核心方法
                    }
                }
                // Refreshes the list after the rows change.
                mainHandler.post(new Runnable() {//设置下层Button显示
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        bottomLayout.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * 填充数据核心方法
     */
    private void restoreCategories(ForMap roundBean) {
        // Duplicates are stripped from the returned map first, so putAll and the row loop add only
        // categories that are not already listed; categoryMap.all_data_map must already be
        // non-null.
        removeDuplicateCategories(roundBean);
        categoryMap.all_data_map.putAll(roundBean.all_data_map);
        long userPurchaseId = 0;
        for (String str : roundBean.all_data_map.keySet()) {
            //str是一级配件或2级配件的code
            String parentName = getPhotoHelper().trimBrackets(roundBean.all_data_map.get(str).keySet().toString());
            // A matching key in removedCategories supplies the saved userPurchaseId; the labelled
            // break stops at the first match.
            if (removedCategories.size() > 0) {//不为空，则要填充userPurchaseId
                //先判断当前删除集合，保存配件id 或 其他点 从而 避免重复增加
                searchRemoved:
                for (Map<String, Long> map : removedCategories) {
                    for (String key : map.keySet()) {
                        if (key.equals("-1000".equals(parentName) ? parentName : str)) {
                            userPurchaseId = map.get(key);
                            break searchRemoved;
                        }
                        userPurchaseId = 0;
                    }
                }
            }
            //key为"-1000"表示其他点
            adapter.addItem(new ReleaseCategoryListBean("-1000".equals(parentName) ? parentName : str, getPhotoHelper().trimBrackets(roundBean.all_data_map.get(str).values().toString()), null, userPurchaseId));
        }
    }

    /**
     * 判断重复值
     */
    private void removeDuplicateCategories(ForMap roundBean) {
        // Iterates the current selection and deletes from the incoming map, so the returned map is
        // changed while the map being iterated is not; any key already selected is dropped from
        // the new set.
        for (String str : categoryMap.all_data_map.keySet()) {
            if (roundBean.all_data_map.get(str) != null) {
                roundBean.all_data_map.remove(str);
            }
        }
    }

    //选择车型实体回调结果
    public void onEventMainThread(ChildCarBulerBean childCarBuler) {
        // A null event is ignored; otherwise the car text and model id are replaced, with a null
        // car_three shown as empty.
        if (childCarBuler != null) {
            this.carBean = childCarBuler;
            carText.setText(carBean.car_three != null ? carBean.car_three : "");
            carModelId = carBean.carModelId;
        }
    }

    /**
     * 选择配件接口
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openCategoryChooser();//打开选择界面
    }

    /**
     * 数据整理
     * 打开选择界面
     */
    private void openCategoryChooser() {
        // The current selection is passed only when it is non-empty; request code 30 routes the
        // result back to onActivityResult.
        Intent intent = new Intent(this, ChooseCategoryListActivity.class);
        //如果是添加配件 穿上当前已选配件
        if (categoryMap.all_data_map != null && categoryMap.all_data_map.size() > 0) {
            intent.putExtra("category_key", categoryMap);
        }
        startActivityForResult(intent, 30);
    }

    /**
     * 移除监听
     */
    private View.OnClickListener categoryRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ReleaseCategoryListBean categoryBean = (ReleaseCategoryListBean) v.getTag();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removal keys follow the insert rules: the name for "-1000" entries, the code
                    // otherwise. The removed row's id is recorded so restoreCategories can reuse
                    // it if the category is added again.
                    categoryMap.all_data_map.remove("-1000".equals(categoryBean.code) ? categoryBean.name : categoryBean.code);
                    Map<String,Long> map = new HashMap<String, Long>();
                    map.put("-1000".equals(categoryBean.code) ? categoryBean.name : String.valueOf(categoryBean.code), categoryBean.userPurchaseid);
                    removedCategories.add(map);

                    // The row is removed by its stored position; when the last row goes, the tip
                    // takes the place of the bottom buttons.
                    adapter.removeItem(categoryBean.position);
                    adapter.notifyDataSetChanged();

                    if (adapter.getItems2().size() == 0) {
                        bottomLayout.setVisibility(View.GONE);
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the adapter's list is emptied and the category map is dropped.
        if (adapter.getItems2() != null && adapter.getItems2().size() > 0) {
            adapter.getItems2().clear();
        }
        categoryMap.all_data_map = null;
        categoryMap=null;
    }
}
