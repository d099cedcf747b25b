/*
 * Three-tab search screen whose tabs host the product-name, order-id and store-name search lists.
 * Every change in the search box is trimmed into keyword. The keyboard's search action posts a
 * TextEvent with that keyword on the default EventBus, and the list activities receive it through
 * onEventMainThread. Each tab intent carries the role and the keyword current at creation time.
 * Activity results are passed on to the current child when it is an order list.
 */
package main.com.bellatro.order_lib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.widget.ClearEditText;

import main.com.bellatro.client.android.app.AbstractViewPagerOrangeOrderStyleTabViewActivityGroup;
import main.com.bellatro.order_lib.activity.order.OrderListOrderIdSearch;
import main.com.bellatro.order_lib.activity.order.OrderListProductNameSearch;
import main.com.bellatro.order_lib.activity.order.OrderListStoreNameSearch;
import main.com.bellatro.order_lib.event.TextEvent;

public abstract class AbstractSearchOrderTabActivity extends AbstractViewPagerOrangeOrderStyleTabViewActivityGroup {

    protected TextView productNameCount;
    protected TextView orderIdCount;
    protected TextView storeNameCount;
    protected ClearEditText searchInput;

    private int currentTab;
    private String keyword;

    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the tab views are looked up from it
        // afterwards.
        setContentView(R.layout.activity_search_order_tab);
        super.onCreate(savedInstanceState);
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        tabView3 = findViewById(R.id.tab3);
        productNameCount = (TextView) findViewById(R.id.text_tabbar11_number);
        orderIdCount = (TextView) findViewById(R.id.text_tabbar22_number);
        storeNameCount = (TextView) findViewById(R.id.text_tabbar33_number);

        // setupSearchBar runs after initTabs, so the tab labels are set once the tabs are in
        // place.
        initTabs();
        setupSearchBar();
    }

    protected void setupSearchBar() {
        setupTabLabels();
        searchInput = (ClearEditText) findViewById(R.id.search_shop_item);
        cancelButton = (TextView) findViewById(R.id.txt_cancel);

        // Role 0 gets the buyer hint; any other role gets the seller hint.
        searchInput.setHint(getRole() == 0 ? R.string.buyer_search_edit_hint : R.string.seller_search_edit_hint);
        searchInput.addTextChangedListener(keywordWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action posts the keyword. Returning false leaves the action to
                // its default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    EventBus.getDefault().post(new TextEvent(keyword));
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected abstract void setupTabLabels();

    @Override
    protected int getTabCount() {
        return 3;
    }

    @Override
    public void onTabSelected(int index, boolean forwardDirection) {
        super.onTabSelected(index, forwardDirection);
        // currentTab records the index passed to onTabSelected after the base class has handled
        // the selection.
        currentTab = index;
    }

    @Override
    protected Intent createTab1Intent(boolean forwardDirection) {
        return buildSearchIntent(OrderListProductNameSearch.class, forwardDirection);
    }

    @Override
    protected Intent createTab2Intent(boolean forwardDirection) {
        return buildSearchIntent(OrderListOrderIdSearch.class, forwardDirection);
    }

    @Override
    protected Intent createTab3Intent(boolean forwardDirection) {
        return buildSearchIntent(OrderListStoreNameSearch.class, forwardDirection);
    }

    private Intent buildSearchIntent(Class<?> cls, boolean forwardDirection) {
        Intent lIntent = new Intent(this, cls);
        lIntent.putExtra("status_key", getRole());
        // keyword may still be null if nothing has been typed yet. The search list turns a null
        // extra into an empty keyword.
        lIntent.putExtra("extra_string_key_word", keyword);
        // prepareTabIntent is applied only when no tab activity exists yet for this intent.
        if (!hasTabActivity(lIntent))
            prepareTabIntent(lIntent);
        return lIntent;
    }

    @Override
    protected Activity getActivity() {
        return getParent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when the current child is an order list, so its payment
        // popup can react.
        if (getCurrentActivity() instanceof AbstractOrderList_Activity)
            ((AbstractOrderList_Activity) getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
    }

    public abstract int getRole();

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The stored keyword is always trimmed; for example, "  abc " becomes "abc".
            keyword = charSequence == null ? "" : charSequence.toString();
            keyword = keyword.trim();
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };
}
