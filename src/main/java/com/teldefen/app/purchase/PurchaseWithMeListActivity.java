/*
 * Lists purchase orders related to the user (list type 2), with loading gated by whether the user
 * has main categories set. The same header layout is inflated twice: as the list header with the
 * empty message hidden, and as the empty view with it shown. setHeaderText writes to both copies,
 * and enableLoad tracks whether category text exists. Category changes arriving as DetailBean
 * events reload the list when the text differs from sourceTag. Tapping a header asks the server
 * whether categories exist, then either shows a notice or opens the category editor.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NotifiBean;
import com.teldefen.app.me.MyCategoryActivity;
import com.teldefen.app.me.RegistActivity;
import com.teldefen.event.DetailBean;
import com.teldefen.event.PurchaseRefreshEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我相关采购单列表
 */
public class PurchaseWithMeListActivity extends AbstractPurchaseListActivity {

    /**
     * Each inflated header keeps its own category label, so the list header and the empty view can
     * both be updated.
     */
    private TextView   stallsCategoryText; // 列表头部使用的
    private TextView   stallsCategoryTextAlt; // 空页面使用的

    private TextView   emptyText;
    protected List<String>           selectedCategories = new ArrayList<String>();

    /**
     * Overwritten on every createHeaderView call; emptyText below is reassigned the same way, so
     * both point at whichever header was inflated last.
     */
    private View       headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Type 0 builds the list-header variant, with the empty message and image hidden.
        getListView().addHeaderView(createHeaderView(0));
    }

    public View createHeaderView(int type) {
        headerView = this.getLayoutInflater().inflate(R.layout.purchase_list_headerview, null);
        headerView.setOnClickListener(headerClickListener);

        if (type == 0) {
            stallsCategoryText = (TextView) headerView.findViewById(R.id.text_stalls_category);
        } else {
            stallsCategoryTextAlt = (TextView) headerView.findViewById(R.id.text_stalls_category);
        }
        emptyText = (TextView) headerView.findViewById(R.id.text_empty);
        if (type == 0) {
            emptyText.setVisibility(View.GONE);
            headerView.findViewById(R.id.image).setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.image).setVisibility(View.VISIBLE);
        }

        // Category text present turns loading on and shows the text; otherwise loading is off, the
        // header shows the no-input text and the empty message asks the user to complete their
        // profile.
        if (StringUtils.isNotEmpty(getUserInfo().getCategoryText(this, 50))) {
            enableLoad = true;
            setHeaderText(getUserInfo().getCategoryText(getActivity(), 50));
            emptyText.setText(R.string.text_purchase_list_is_empty);
        } else {
            enableLoad = false;
            setHeaderText(getString(R.string.text_no_input));
            emptyText.setText(R.string.text_purchase_list_no_perfect);
        }

        return headerView;
    }

    public void onEventMainThread(DetailBean detailResp) {
        if(detailResp != null){
            // Any non-null DetailBean rebuilds the header state from the current user info.
            refreshHeader();
        }
    }
    
    public void onEventMainThread(NotifiBean notifiBean){
        if(notifiBean != null){
            if(notifiBean.isRefresh){
                refreshDelayed();
            }
        }
        
    }

    public void refreshHeader() {
        if (StringUtils.isNotEmpty(getUserInfo().getCategoryText(this, 50))) {
            enableLoad = true;
            String tem = getUserInfo().getCategoryText(this, 50);
            setHeaderText(getUserInfo().getCategoryText(this, 50));
            // With categories set, the list reloads only if the text differs from sourceTag and no
            // load is running. For example, sourceTag "A,B" with text now "A,C" reloads, while
            // unchanged text does not.
            if(!tem.equals(sourceTag) && !this.isLoading()){
                refreshDelayed();
            }
            emptyText.setText(R.string.text_purchase_list_is_empty);
        } else {
            enableLoad = false;
            emptyText.setText(R.string.text_purchase_list_no_perfect);
            setHeaderText(getString(R.string.text_no_input));
            // Without categories, any idle moment triggers a reload, so the list reflects the
            // cleared state.
            if(!this.isLoading()){
                refreshDelayed();
            }
        }
    }

    public void setHeaderText(String text) {
        if (stallsCategoryText != null) {
            stallsCategoryText.setText(text);
        }
        if (stallsCategoryTextAlt != null) {
            stallsCategoryTextAlt.setText(text);
        }
    }
    
    @Override
    public int getListType() {
        return 2;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume without a token opens the registration screen from the bottom.
        if(!getUserInfo().hasToken()){
            startActivityFromBottom(new Intent(this, RegistActivity.class));
        }
    }
    
    @Override
    protected View createEmptyView() {
        // The empty view is a type 1 header, which shows the empty message and image and takes
        // over headerView and emptyText.
        return this.createHeaderView(1);
    }
    
    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPhotoHelper().showLoadingDialog("正在获取主营信息");
            getUserService().getExistCategory(new ProxyCallback(){

                @Override
                public void onComplete() {
                    getPhotoHelper().dismissLoading();
                }

                @Override
                public void onError(Exception ex) {
                    getPhotoHelper().handleError(ex);
                }

                @Override
                public void onFinish(Object o, RequestCallback.ResponseData routine) {
                    onResponse((ImApiResponse) o, routine);
                }

                public void onResponse(ImApiResponse resp, RequestCallback.ResponseData routine) {
                    if (resp.isSuccess()) {
                        // code defaults to 0 when the field is missing. Only 1 shows the notice
                        // dialog; any other value opens MyCategoryActivity flagged as coming from
                        // the purchase list.
                        int code = JSONUtils.getInt(resp.dataObject, "code", 0);
                        if (code == 1) {
                            // The callback posts itself, because it also implements run, so the
                            // dialog below is built in a main-thread message.
                            mainHandler.post(this);
                        } else {
                            Intent intent = new Intent(getActivity(), MyCategoryActivity.class);
                            intent.putExtra("extra_is_purchase_list", true);
                            PurchaseWithMeListActivity.this.startActivity(intent);
                        }
                    } else {
                        getPhotoHelper().showToast("无法获取主营信息");
                    }
                }

                @Override
                public void run() {
                    // The dialog cannot be cancelled, so it closes only through the OK button.
                    new android.app.AlertDialog.Builder(getActivity())
                    .setMessage(R.string.not_edit_category)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
                }
                
            });
        }
    };
    
    @Override
    protected Activity getActivity() {
        // Dialogs and intents in this class use the activity two steps up the getParent chain, so
        // this screen expects to be nested inside two parent activities.
        return this.getParent().getParent();
    }
    
    public void onEventMainThread(PurchaseRefreshEvent event) {
        if (event != null) {
            // Any non-null PurchaseRefreshEvent triggers a reload.
            refreshDelayed();
        }
    }
}
