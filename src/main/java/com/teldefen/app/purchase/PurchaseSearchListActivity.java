/*
 * Searches purchase orders by keyword. The button beside the input reads "cancel" while the
 * trimmed text is empty and "search" otherwise. Tapping it with text stores the keyword, which
 * getSearchKeyword returns, and starts a reload; tapping it with empty text closes the page.
 * Nothing loads on resume, so results appear only after a search, and the soft keyboard is opened
 * shortly after each resume.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;

/**
 * 采购单搜索结果列表
 */
public class PurchaseSearchListActivity extends AbstractPurchaseListActivity {

    private EditText searchInput;

    private TextView searchButton;

    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate runs, so the base setup and the view
        // lookups below work against purchase_search_listview.
        super.setContentView(R.layout.purchase_search_listview);
        super.onCreate(savedInstanceState);
        
        this.findViewById(R.id.search_layout_hint_text).setVisibility(View.VISIBLE);
        this.findViewById(R.id.include_line).setVisibility(View.VISIBLE);
        this.getDialogHelper().showBackButton();

        this.searchInput = (EditText) this.findViewById(R.id.search_layout_hint_text);
        
        this.searchButton = (TextView) this.findViewById(R.id.btn_search);
        // The input starts empty, so the button starts as cancel, matching what a tap does at that
        // point.
        this.searchButton.setText(R.string.text_cancel);
        this.searchButton.setOnClickListener(searchClickListener);
        
        this.searchInput.addTextChangedListener(searchTextWatcher);
    }

    @Override
    public int getListType() {
        return 0;
    }
    
    @Override
    public String getSearchKeyword() {
        // Stays null until the first search tap, and keeps the last searched text even if the
        // input is edited afterwards.
        return this.keyword;
    }
    
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected String getEmptyText() {
        return this.getString(R.string.text_search_purchase_list_is_empty);
    }
    
    View.OnClickListener searchClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The keyword is taken from the raw text, while the watcher below trims before
            // choosing the label.
            keyword = PurchaseSearchListActivity.this.searchInput.getText().toString();
            if(StringUtils.isNotEmpty(keyword)){
                getPhotoHelper().hideKeyboard(v);
                
                refreshDelayed();
            }else{
                // An empty input makes the button act as cancel and close the page.
                finish();
            }
        }};
        
        TextWatcher searchTextWatcher = new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is recomputed on each change from the trimmed text, switching between
                // search and cancel.
                if(StringUtils.isNotEmpty(PurchaseSearchListActivity.this.searchInput.getText().toString().trim())){
                    PurchaseSearchListActivity.this.searchButton.setText(R.string.text_search);
                }else{
                    PurchaseSearchListActivity.this.searchButton.setText(R.string.text_cancel);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        };

    @Override
    protected void onResume() {
        super.onResume();

        // 打开弹出键盘
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 250L);
    }
    
    @Override
    protected int getDefaultTransitionMode() {
        return 3;
    }
    
    @Override
    protected boolean shouldLoadOnResume() {
        // With automatic loading off, the list stays empty until the search button triggers
        // refreshDelayed.
        return false;
    }
}
