/*
 * Follows a seller through their quotes. A buyer posts a purchase; the seller reads the purchase's
 * part id from the bid-detail route and quotes 88 for it, all through post calls before signing
 * in, so the screens open on existing data. The test then goes from the hall's right button to the
 * list of quoted purchases, on to the quotes on that purchase, and finally to the single bid's own
 * detail screen.
 */
package com.teldefen.app.purchase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.HallRoutes;

/** A seller's quotes: the purchases quoted, the quotes on one, a quote in detail. */
public class MyBidsTest extends HallTestCase {

    @Test
    public void myQuotesListTheirPurchaseAndOpenInDetail() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        String groupNo = postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        JSONObject seller = newUser("13900000002", "123456", "张三汽配", 2);
        // The quote must name the purchase's part, so its id is read from the first entry of
        // userPurchaseTypeList in the bid-detail response.
        long part = post(seller, "/purchaseBidGroup/getBidInfoDetail", "groupNo", groupNo).getJSONObject("data")
                .getJSONArray("userPurchaseTypeList").getJSONObject(0).getLong("userPurchaseId");
        // With bidType 2 and supplyType 0, the quote row below is expected to read "品牌件" and
        // "(现货)".
        JSONArray quote = new JSONArray().put(new JSONObject().put("userPurchaseId", part).put("price", 88).put("bidType", 2)
                .put("supplyType", 0).put("bidDesc", "博世"));
        post(seller, "/purchaseBidGroup/deployGroupBid", "groupNo", groupNo, "userBidStr", quote.toString());
        signIn(seller);

        TabView2Activity hall = openHall();
        hall.findViewById(R.id.right_layout).performClick();
        final MyBidsListActivity bids = follow(MyBidsListActivity.class);
        waitTimed("the purchase I quoted", () -> shown(bids.getListView()).size() == 1);
        assertEquals(groupNo, shown(bids.getListView()).get(0).groupNo);
        clickItem(bids.getListView(), shown(bids.getListView()).get(0));

        final Quote_DetailActivity detail = follow(Quote_DetailActivity.class);
        // The adapter holds two items, read below at list positions 1 and 2: the category title
        // row, then the quote row.
        waitTimed("my quotes on it", () -> detail.getAdapter().getCount() == 2);
        assertEquals("机油滤清器", ((TextView) row(detail.getListView(), 1).findViewById(R.id.txt_category_title)).getText().toString());
        View quoted = row(detail.getListView(), 2);
        assertEquals("品牌件", ((TextView) quoted.findViewById(R.id.txt_category_name)).getText().toString());
        assertEquals("¥88.0(现货)", ((TextView) quoted.findViewById(R.id.txt_category_money)).getText().toString());

        // Only one bid exists on the server, so the first key of its bids map is this quote's id.
        long bidId = HallRoutes.of(server).bids.keySet().iterator().next();
        final BidProductDetailActivity bid = startActivity(BidProductDetailActivity.class,
                new Intent(app(), BidProductDetailActivity.class).putExtra("extra_longUserBidId", bidId));
        final TextView price = (TextView) bid.findViewById(R.id.text_price);
        waitFor("the quote", () -> price.getText().length() > 0);
        // The bid detail shows the price with two decimals and a per-piece suffix, unlike the
        // one-decimal form of the quote row.
        assertEquals("￥88.00/件", price.getText().toString());
        assertEquals("张三汽配", ((TextView) bid.findViewById(R.id.text_name)).getText().toString());
        assertEquals("13900000002", ((TextView) bid.findViewById(R.id.text_tel)).getText().toString());
    }
}
