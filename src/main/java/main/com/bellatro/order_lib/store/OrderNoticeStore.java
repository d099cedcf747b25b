/*
 * Keeps eleven in-memory lists of notice beans, five for the buyer side and six for the seller
 * side, each reachable through a getter and a clear method. The single instance is created with
 * the class and shared by every caller of getInstance, so lists filled on one screen are the ones
 * read and cleared on another. Getters hand out the live lists, not copies. The clear methods all
 * pass to one helper that either empties a list or removes one order's notices.
 */
package main.com.bellatro.order_lib.store;

import com.teldefen.entity.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The order notices not yet seen, by role and by kind, for the badges of the order centre. One
 * store for the session. A clear with a null key drops every notice of that kind; with a key, only
 * the notices of that order (resourceId).
 */
public final class OrderNoticeStore {

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static final OrderNoticeStore INSTANCE = new OrderNoticeStore();

    private final List<MsgBean> buyerNoPay = new ArrayList<MsgBean>();
    private final List<MsgBean> buyerWaitDelivery = new ArrayList<MsgBean>();
    private final List<MsgBean> buyerWaitReceipt = new ArrayList<MsgBean>();
    private final List<MsgBean> buyerAfterSale = new ArrayList<MsgBean>();
    private final List<MsgBean> buyerRefund = new ArrayList<MsgBean>();
    private final List<MsgBean> sellerNoPay = new ArrayList<MsgBean>();
    private final List<MsgBean> sellerWaitDelivery = new ArrayList<MsgBean>();
    private final List<MsgBean> sellerWaitReceipt = new ArrayList<MsgBean>();
    private final List<MsgBean> sellerAfterSale = new ArrayList<MsgBean>();
    private final List<MsgBean> sellerRefund = new ArrayList<MsgBean>();
    /**
     * Only the seller side has a comment list.
     */
    private final List<MsgBean> sellerComment = new ArrayList<MsgBean>();

    private OrderNoticeStore() {
    }

    public static OrderNoticeStore getInstance() {
        return INSTANCE;
    }

    private static void clear(List<MsgBean> notices, String orderKey) {
        if (orderKey == null) {
            // On an empty list this does nothing.
            notices.clear();
            return;
        }
        // Walks from the end, so removing an element does not shift the next one to check into a
        // slot already passed.
        for (int i = notices.size() - 1; i >= 0; i--) {
            // Matches on the text form of resourceId: key "1024" removes a notice whose resourceId
            // prints as 1024, and a list with no match stays unchanged.
            if (orderKey.equals(String.valueOf(notices.get(i).resourceId))) {
                notices.remove(i);
            }
        }
    }

    /**
     * The live list: callers add notices through it, and the badges count it.
     */
    public List<MsgBean> getBuyerNoPayNotices() {
        return buyerNoPay;
    }

    public List<MsgBean> getBuyerWaitDeliveryNotices() {
        return buyerWaitDelivery;
    }

    public List<MsgBean> getBuyerWaitReceiptNotices() {
        return buyerWaitReceipt;
    }

    public List<MsgBean> getBuyerAfterSaleNotices() {
        return buyerAfterSale;
    }

    public List<MsgBean> getBuyerRefundNotices() {
        return buyerRefund;
    }

    public List<MsgBean> getSellerNoPayNotices() {
        return sellerNoPay;
    }

    public List<MsgBean> getSellerWaitDeliveryNotices() {
        return sellerWaitDelivery;
    }

    public List<MsgBean> getSellerWaitReceiptNotices() {
        return sellerWaitReceipt;
    }

    public List<MsgBean> getSellerAfterSaleNotices() {
        return sellerAfterSale;
    }

    public List<MsgBean> getSellerRefundNotices() {
        return sellerRefund;
    }

    public List<MsgBean> getSellerCommentNotices() {
        return sellerComment;
    }

    /**
     * Each clear method passes its own list and the caller's key straight to the shared helper.
     */
    public void clearBuyerNoPayNotices(String orderKey) {
        clear(buyerNoPay, orderKey);
    }

    public void clearBuyerWaitDeliveryNotices(String orderKey) {
        clear(buyerWaitDelivery, orderKey);
    }

    public void clearBuyerWaitReceiptNotices(String orderKey) {
        clear(buyerWaitReceipt, orderKey);
    }

    public void clearBuyerAfterSaleNotices(String orderKey) {
        clear(buyerAfterSale, orderKey);
    }

    public void clearBuyerRefundNotices(String orderKey) {
        clear(buyerRefund, orderKey);
    }

    public void clearSellerNoPayNotices(String orderKey) {
        clear(sellerNoPay, orderKey);
    }

    public void clearSellerWaitDeliveryNotices(String orderKey) {
        clear(sellerWaitDelivery, orderKey);
    }

    public void clearSellerWaitReceiptNotices(String orderKey) {
        clear(sellerWaitReceipt, orderKey);
    }

    public void clearSellerAfterSaleNotices(String orderKey) {
        clear(sellerAfterSale, orderKey);
    }

    public void clearSellerRefundNotices(String orderKey) {
        clear(sellerRefund, orderKey);
    }

    public void clearSellerCommentNotices(String orderKey) {
        clear(sellerComment, orderKey);
    }
}
