/*
 * Tests the wallet reached from the "me" tab, using a seller's ledger. sellerWithSale signs in and
 * seeds one trade of 100. Each test then opens the wallet, flattens its rows into short strings
 * and checks the balance text, the grouping of records under date headers, and paging through a
 * load-more footer. The first test also sets the pay password on the first visit, saves a
 * withdrawal account through the service, and withdraws 30 with that password.
 */
package main.com.bellatro.order_lib.activity.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.app.me.MyProfileActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Ledger;
import backend.WalletRoutes;
import main.com.bellatro.order_lib.OrderTestCase;
import main.com.bellatro.order_lib.activity.exportcash.ExportCashActivity;
import main.com.bellatro.order_lib.view.PasswordInputView;

/**
 * The wallet from the "me" tab: a seller whose buyer confirmed receipt of a 100 yuan order has it
 * as balance and as a trade record; the first visit sets a pay password, a withdrawal to the saved
 * Alipay account takes the pay password and shows as a record in progress.
 */
public class MyWalletTest extends OrderTestCase {

    /**
     * Filled by sellerWithSale, which each test calls first.
     */
    private User seller;

    private void sellerWithSale() throws Exception {
        seller = signIn("张三", 1);
        Ledger.of(server).add(seller.userID, 100, "DD20240105001", Ledger.TRADE, 100);
    }

    /** The "me" tab as MainActivity hosts it (tab 5). */
    private MyProfileActivity openMeTab() {
        // Index 5 selects the "me" tab, whose page is then fetched from MainActivity's local
        // activity manager.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("extra_tabbarIndex", 5);
        MainActivity main = startActivity(MainActivity.class, intent);
        MyProfileActivity me = (MyProfileActivity) main.getLocalActivityManager().getActivity(MyProfileActivity.class.getName());
        assertNotNull(me);
        // Drains the intents queued by starting MainActivity, so later waits see only what the
        // test's own clicks open.
        while (nextStartedActivity() != null) {
            // what the start itself opened
        }
        return me;
    }

    /** The wallet's rows as shown: a date header is "# day", a record "type amount status". */
    private static List<String> rows(MyWalletActivity wallet) {
        ListView list = wallet.getListView();
        List<String> rows = new ArrayList<>();
        // Footer rows are left out. Header rows stay in the loop and are told apart from records
        // below.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row without the record ID field is taken as a date header.
            if (row.findViewById(R.id.id_tv) == null) {
                rows.add("# " + text(row, R.id.date_tv));
            } else {
                rows.add(text(row, R.id.txt_statusType) + " " + text(row, R.id.price_tv) + " " + text(row, R.id.status_tv));
            }
        }
        return rows;
    }

    private MyWalletActivity openWallet(Intent intent) throws Exception {
        final MyWalletActivity wallet = startActivity(MyWalletActivity.class, intent);
        // More than one adapter item means at least one header and one record have arrived.
        waitTimed("records", () -> !wallet.isLoading() && wallet.getListView().getAdapter().getCount() > 1);
        return wallet;
    }

    @Test
    public void setPayPasswordWithdrawWithItAndSeeTheRecord() throws Exception {
        sellerWithSale();
        MyProfileActivity me = openMeTab();

        // With no pay password set yet, the wallet row opens the password screen first.
        me.findViewById(R.id.layout_my_money).performClick();
        PasswordActivity setting = startActivity(PasswordActivity.class, waitForStarted(PasswordActivity.class));
        ((PasswordInputView) setting.findViewById(R.id.passwordInputView)).setText("135790");
        // Entering the six digits saves the password and then moves on to the wallet itself.
        Intent walletIntent = waitForStarted(MyWalletActivity.class);
        assertEquals("135790", WalletRoutes.of(server).payPasswords.get(seller.userID));

        final MyWalletActivity wallet = openWallet(walletIntent);
        waitTimed("balance", () -> "100.00元".equals(text(wallet, R.id.yu_e_tv)));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("[# " + today + ", 交易 +100.00元 处理成功]", rows(wallet).toString());

        // the Alipay account that withdrawals go to
        final boolean[] saved = {false};
        service().requestData("13800138000", "张三", false, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onComplete() {
                saved[0] = true;
            }
        });
        waitFor("account saved", () -> saved[0]);

        wallet.findViewById(R.id.tx_ll).performClick();
        final ExportCashActivity export = startActivity(ExportCashActivity.class, started(ExportCashActivity.class));
        // The masked account, the balance and the tip text must all show before the amount is
        // typed, because each one comes from its own answer.
        waitTimed("withdrawal form", () -> text(export, R.id.to_bank_card_et).equals("支付宝(138****8000)")
                && text(export, R.id.yue_tv).contains("100.00") && !text(export, R.id.txt_tip).isEmpty());
        setText(export, R.id.export_cash_et, "30");
        export.findViewById(R.id.export_cash_btn).performClick();
        final PopupWindow popup = latestPopup();
        // 30 is within the balance, so the password popup opens instead of a toast.
        assertTrue(popup.isShowing());
        ((PasswordInputView) popup.getContentView().findViewById(R.id.passwordInputView)).setText("135790");

        dialog("withdrawal done").findViewById(R.id.btn_positive).performClick();
        assertTrue(export.isFinishing());
        // Once the withdrawal is accepted, the balance is 100 − 30 = 70.
        assertEquals(70.0, Ledger.of(server).balance(seller.userID), 0.001);

        final MyWalletActivity again = openWallet(new Intent(app(), MyWalletActivity.class));
        waitTimed("balance", () -> "70.00元".equals(text(again, R.id.yu_e_tv)));
        // The withdrawal is the newest record, so it is listed first under today's header, still
        // in progress.
        assertEquals("[# " + today + ", 提现 -30.00元 处理中, 交易 +100.00元 处理成功]", rows(again).toString());
    }

    @Test
    public void recordsAreGroupedUnderTheirDay() throws Exception {
        sellerWithSale();
        // Balance trace: 100 − 20 + 8.5 = 88.5.
        Ledger.of(server).add(seller.userID, -20, "TX1001", 2, 20);
        Ledger.of(server).add(seller.userID, 8.5, "TK1002", Ledger.REFUND, 8.5);
        // the sale and the withdrawal were on an earlier day
        List<JSONObject> records = Ledger.of(server).records(seller.userID);
        records.get(1).put("createDT", "2024-01-05 09:15:00");
        records.get(2).put("createDT", "2024-01-05 08:30:00");

        final MyWalletActivity wallet = openWallet(new Intent(app(), MyWalletActivity.class));

        waitTimed("balance", () -> "88.50元".equals(text(wallet, R.id.yu_e_tv)));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Days are listed newest first, and today holds only the refund.
        assertEquals("[# " + today + ", 退回 +8.50元 处理成功, # 2024-01-05, 提现 -20.00元 处理成功, 交易 +100.00元 处理成功]",
                rows(wallet).toString());
        // Adapter position 3 is the withdrawal, after today's header, the refund and the earlier
        // day's header.
        View withdrawal = wallet.getListView().getAdapter().getView(3, null, wallet.getListView());
        // The record shows its timestamp to the minute, with the seconds dropped.
        assertEquals("2024-01-05 09:15", text(withdrawal, R.id.date_tv));
        assertEquals("TX1001", text(withdrawal, R.id.id_tv));
    }

    @Test
    public void aFullPageOfRecordsLetsTheNextPageLoad() throws Exception {
        sellerWithSale();
        // Adds 24 more trades of 1 each, so there are 25 records in all, every one dated today.
        for (int i = 2; i <= 25; i++) {
            Ledger.of(server).add(seller.userID, 1, "DD202401050" + (10 + i), Ledger.TRADE, 1);
        }
        final MyWalletActivity wallet = openWallet(new Intent(app(), MyWalletActivity.class));
        // 21 rows are one date header and 20 records, so a page holds 20 records.
        waitTimed("first page", () -> rows(wallet).size() == 21);
        ListView list = wallet.getListView();
        assertEquals("load-more footer under a full page", 1, list.getFooterViewsCount());

        // The last adapter item is the footer, and clicking it asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();

        // 26 rows are the one header plus all 25 records, so the same-day records join the
        // existing header instead of starting a new one.
        waitTimed("second page", () -> !wallet.isLoading() && rows(wallet).size() == 26);
        assertEquals(2, requests("/userAccount/getTradingRecord").size());
        // The second page brought only 5 records, fewer than a full page, and the footer is
        // removed.
        assertEquals(0, list.getFooterViewsCount());
    }

    private static void setText(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }
}
