/*
 * Search order list variant whose getRole2 is 2; getRole reads status_key from the intent, 0 when
 * absent. A RefreshTab reloads it only when its tabNum is 2, the same value.
 */
package main.com.bellatro.order_lib.activity.order;

import main.com.bellatro.order_lib.activity.account.AbstractSearchOrderListActivity;
import main.com.bellatro.order_lib.adapter.bean.RefreshTab;

public class OrderListOrderIdSearch extends AbstractSearchOrderListActivity {
  
  @Override
  protected int getRole2() {
    return 2;
  }
  
  @Override
  public int getRole() {
    return getIntent().getIntExtra("status_key", 0);
  }
  
  public void onEventMainThread(RefreshTab tabEntity) {
    if ((tabEntity != null) && (tabEntity.tabNum == 2)) {
      loadData(true);
    }
  }
}
