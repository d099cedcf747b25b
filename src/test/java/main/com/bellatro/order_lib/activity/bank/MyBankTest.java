/*
 * Tests the screens for the withdrawal account. The Alipay form is opened from the wallet, refuses
 * a malformed account, saves a valid one to the wallet routes, and is then reopened from the
 * account list for editing. The bank card form is checked for the holder details it takes from the
 * saved account store and for the bank chosen in a picker, whose result is handed back by hand.
 */
package main.com.bellatro.order_lib.activity.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teldefen.R;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.WalletRoutes;
import main.com.bellatro.order_lib.OrderTestCase;
import main.com.bellatro.order_lib.activity.mywallet.MyWalletActivity;
import main.com.bellatro.order_lib.store.SavedAccountStore;

/** The Alipay account that withdrawals go to, from the wallet; the bank card form with its bank picker. */
public class MyBankTest extends OrderTestCase {

    /**
     * Fills both fields and saves in one call, so each call is one attempt to submit the form.
     */
    private static void type(AddZhiFuBaoActivity form, String account, String name) {
        ((EditText) form.findViewById(R.id.input_phone)).setText(account);
        ((EditText) form.findViewById(R.id.input_name)).setText(name);
        form.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void alipayAccountAddedFromTheWalletThenEdited() throws Exception {
        User user = signIn("张三", 1);
        MyWalletActivity wallet = startActivity(MyWalletActivity.class);
        wallet.findViewById(R.id.my_card_ll).performClick();
        AddZhiFuBaoActivity add = startActivity(AddZhiFuBaoActivity.class, waitForStarted(AddZhiFuBaoActivity.class));

        // An account without a full domain is refused with a toast, and nothing is saved.
        type(add, "zhang@example", "张三");
        assertEquals("请输入正确的支付宝账号", ShadowToast.getTextOfLatestToast());
        type(add, "zhang@example.com", "张三");
        // A valid save moves on to the account list.
        Intent bank = waitForStarted(MyBankActivity.class);
        JSONObject saved = WalletRoutes.of(server).alipayAccounts.get(user.userID);
        assertEquals("zhang@example.com", saved.getString("account"));

        final MyBankActivity list = startActivity(MyBankActivity.class, bank);
        final ListView cards = (ListView) list.findViewById(R.id.bank_card_lv);
        waitTimed("account listed", () -> cards.getAdapter().getCount() == 1);
        // The list masks the account, keeping the first three characters and the ending with four
        // stars between them.
        assertEquals("zha****.com", text(cards.getAdapter().getView(0, null, cards), R.id.bank_card_num_tv));
        // Clicking the listed row reopens the form in edit mode with the account filled in.
        cards.getAdapter().getView(0, null, cards).performClick();
        AddZhiFuBaoActivity edit = startActivity(AddZhiFuBaoActivity.class, started(AddZhiFuBaoActivity.class));
        assertEquals("修改账户", edit.getDialogHelper().titleView.getText().toString());
        assertEquals("zhang@example.com", text(edit, R.id.input_phone));

        type(edit, "13800138000", "张三丰");
        waitTimed("updated", () -> edit.isFinishing());
        // These assertions read the object fetched before the edit, so the test expects the update
        // to change the stored entry in place. The size check shows that no second account was
        // added.
        assertEquals("13800138000", saved.getString("account"));
        assertEquals("张三丰", saved.getString("name"));
        assertEquals(1, WalletRoutes.of(server).alipayAccounts.size());
    }

    @Test
    public void bankCardFormTakesTheSavedHolderAndThePickedBank() throws Exception {
        signIn("张三", 1);
        SavedAccountStore.getInstance(app()).save("李四", "13900000002", "110101199001011234");
        AddBankCardActivity form = startActivity(AddBankCardActivity.class);
        assertEquals("李四", text(form, R.id.name_et));
        // The saved ID number keeps its first three and last four characters, with the eleven
        // between them shown as stars. The field cannot take focus, so it cannot be edited.
        assertEquals("110***********1234", text(form, R.id.id_card_et));
        assertFalse(form.findViewById(R.id.id_card_et).isFocusable());

        form.findViewById(R.id.bank_et).performClick();
        // The picker is started for a result, which Robolectric records but does not deliver, so
        // receiveResult passes the result back below.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        BankCardTypeActivity types = startActivity(BankCardTypeActivity.class, request.intent);
        final ListView banks = (ListView) types.findViewById(R.id.bank_card_type_lv);
        waitTimed("bank types", () -> banks.getAdapter().getCount() == 5);
        assertEquals("中国银行", text(banks.getAdapter().getView(2, null, banks), R.id.title_tv));
        // Item 2 is the third of the five banks.
        banks.getAdapter().getView(2, null, banks).performClick();
        assertTrue(types.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        assertEquals("中国银行", text(form, R.id.bank_et));
    }
}
