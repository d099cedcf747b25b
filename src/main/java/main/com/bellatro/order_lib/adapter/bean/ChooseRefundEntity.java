/*
 * Adapter bean wrapping a list of order detail entries. The list starts out empty, not null, but
 * the setter replaces it by reference and accepts null.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseRefundEntity extends AbstractBaseAdapter.AdapterBean {
    private List<OrderDetailListEntity> OrderDetailListEntity_list = new ArrayList<OrderDetailListEntity>();

    public List<OrderDetailListEntity> getOrderDetailListEntity_list() {
        return OrderDetailListEntity_list;
    }

    public void setOrderDetailListEntity_list(List<OrderDetailListEntity> orderDetailListEntity_list) {
        OrderDetailListEntity_list = orderDetailListEntity_list;
    }
}
