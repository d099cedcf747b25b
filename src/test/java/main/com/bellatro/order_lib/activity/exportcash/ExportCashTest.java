/*
 * Tests withdrawals that the form or the server refuses. openForm seeds a balance of 50 as one
 * ledger record, sets the pay password, optionally adds an Alipay account, then waits until the
 * form shows both. withdraw types an amount, presses the button and returns the latest popup,
 * which is null when the form refused before asking for the password.
 */
package main.com.bellatro.order_lib.activity.exportcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.teldefen.R;
import com.bellatro.client.android.service.User;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Ledger;
import backend.WalletRoutes;
import main.com.bellatro.order_lib.OrderTestCase;
import main.com.bellatro.order_lib.activity.bank.AddZhiFuBaoActivity;
import main.com.bellatro.order_lib.view.PasswordInputView;

/** Withdrawals that are refused: more than the balance, a wrong pay password, no account to pay to. */
public class ExportCashTest extends OrderTestCase {

    /**
     * Set by openForm, so tests read it only after calling openForm.
     */
    private User user;

    private ExportCashActivity openForm(boolean withAccount) throws Exception {
        user = signIn("张三", 1);
        // One trade record of 50 gives a balance of 50.
        Ledger.of(server).add(user.userID, 50, "DD20240105001", Ledger.TRADE, 50);
        WalletRoutes.of(server).payPasswords.put(user.userID, "123456");
        if (withAccount) {
            WalletRoutes.of(server).alipayAccounts.put(user.userID,
                    new JSONObject().put("guid", 1).put("alipayid", 1).put("account", "zhang@example.com").put("name", "张三"));
        }
        // Exactly one account request is expected here, and the later test relies on this to
        // detect the second one.
        final ExportCashActivity export = startActivity(ExportCashActivity.class);
        // the account and the balance are asked at once; the account is only known once its answer shows
        waitTimed("balance and account", () -> text(export, R.id.yue_tv).contains("50.00")
                && requests("/userAccount/getUserAlipayAccountInfo").size() == 1
                && (!withAccount || text(export, R.id.to_bank_card_et).startsWith("支付宝(")));
        return export;
    }

    private PopupWindow withdraw(ExportCashActivity export, String amount) {
        ((EditText) export.findViewById(R.id.export_cash_et)).setText(amount);
        export.findViewById(R.id.export_cash_btn).performClick();
        // No popup means the form's own check on the amount or the account failed.
        return latestPopup();
    }

    @Test
    public void refusedOverTheBalanceOrWithAWrongPayPassword() throws Exception {
        ExportCashActivity export = openForm(true);

        // 80 is more than the balance of 50, so no password popup opens.
        assertNull(withdraw(export, "80"));
        assertEquals(export.getString(R.string.please_input_less_yue), ShadowToast.getTextOfLatestToast());

        final PopupWindow popup = withdraw(export, "20");
        ((PasswordInputView) popup.getContentView().findViewById(R.id.passwordInputView)).setText("654321");
        // A wrong password closes the popup and is answered with a toast.
        waitTimed("wrong password refused", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()) && !popup.isShowing());

        // money taken out elsewhere since the form showed the balance: the server refuses
        Ledger.of(server).add(user.userID, -40, "TX1001", 2, 40);
        final PopupWindow again = withdraw(export, "20");
        ((PasswordInputView) again.getContentView().findViewById(R.id.passwordInputView)).setText("123456");
        waitTimed("over the balance refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()) && !again.isShowing());

        // The 40 taken out leaves 50 − 40 = 10. The refused withdrawal of 20 added nothing, so
        // only the two seeded records remain and the form stays open.
        assertEquals(10.0, Ledger.of(server).balance(user.userID), 0.001);
        assertEquals(2, Ledger.of(server).records(user.userID).size());
        assertFalse(export.isFinishing());
    }

    @Test
    public void withoutAnAccountAsksToAddOne() throws Exception {
        ExportCashActivity export = openForm(false);

        // Without an account the form refuses before any password popup opens.
        assertNull(withdraw(export, "20"));
        assertEquals(export.getString(R.string.please_choose_bank_card), ShadowToast.getTextOfLatestToast());
        export.findViewById(R.id.account_layout).performClick();
        // Tapping the account row is expected to open the form for adding an Alipay account.
        started(AddZhiFuBaoActivity.class);
    }

    @Test
    public void anAccountRemovedMeanwhileIsNotOfferedOnReturn() throws Exception {
        final ExportCashActivity export = openForm(true);
        // The account is removed on the server only, so the form still shows the one it loaded.
        WalletRoutes.of(server).alipayAccounts.remove(user.userID);

        // the form comes back to the front and asks for the account again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(export);
        // Pausing and then resuming makes the form ask for the account again, and that second
        // request is awaited next.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(export);
        waitTimed("no account shown", () -> requests("/userAccount/getUserAlipayAccountInfo").size() == 2
                && text(export, R.id.to_bank_card_et).isEmpty());

        // The emptied field means the old account is no longer used, so the withdrawal is refused
        // as if there were no account.
        assertNull(withdraw(export, "20"));
        assertEquals(export.getString(R.string.please_choose_bank_card), ShadowToast.getTextOfLatestToast());
    }
}
