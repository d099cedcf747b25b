package main.com.bellatro.order_lib.adapter.bean;

import java.util.List;

/**
 * The answer of /orders/getCancelReason, read by Gson from the whole response: data is the list
 * of reasons a buyer may give for cancelling an order.
 */
public class CancelEntity {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
