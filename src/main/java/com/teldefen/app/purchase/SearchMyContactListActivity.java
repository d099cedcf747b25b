/*
 * Lets the user search their contacts by typed text and shows the matches through the inherited
 * contact list. A text watcher shows a search button and hides cancel while the box holds text,
 * and swaps them back when it empties. Tapping search calls loadData, which sends the trimmed text
 * to the user service; cancel closes the screen.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.constant.AbstractContactListActivity;
import com.teldefen.widget.ClearEditText;
import com.bellatro.android.util.StringUtils;

public class SearchMyContactListActivity extends AbstractContactListActivity{
    private ClearEditText searchInput;
    private TextView searchButton;
    private TextView cancelButton;
    /**
     * Updated on every text change and used only by the watcher to pick a button; loadData reads
     * the input view itself.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput = (ClearEditText) findViewById(R.id.search_layout_hint_text);
        searchButton = (TextView) findViewById(R.id.btn_search);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        searchButton.setOnClickListener(searchClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        searchInput.setHint("输入姓名/店铺名称搜索");
        // The box starts empty, so cancel is offered and search is hidden until the watcher sees
        // text.
        searchButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = searchInput.getText().toString();
                if (StringUtils.isNotEmpty(keyword)) {
                    searchButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    searchButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes true, which loadData keeps as editMode for showLoading, nextPage and the
            // finish call.
            loadData(true);
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void loadData(boolean refresh) {
        this.editMode = refresh;
        showLoading(editMode);
        // The text is trimmed here but not in the watcher, so the request goes out only when
        // something other than spaces remains.
        if (StringUtils.isNotEmpty(searchInput.getText().toString().trim())) {
            // Asks for 10 results per page; the reply goes to the inherited dataCallback.
            getUserService().requestData(nextPage(editMode), 10,
                    searchInput.getText().toString().trim(), dataCallback);
        }else {
            // With no search text no request is made, and the load is finished at once with true
            // as the second flag.
            onLoadSuccess(editMode, true);
        }
    }

    @Override
    public int getListMode() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_search_listview;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected boolean onAddToCart() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return "没有找到匹配的客户";
    }
}
