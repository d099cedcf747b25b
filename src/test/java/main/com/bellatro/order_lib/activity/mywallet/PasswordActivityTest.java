/*
 * Drives the pay-password change screen through its stages against the password stored on the test
 * server. It checks the current password first, then takes a new one and asks for it again. The
 * title text shows which stage the screen is in, and a refused entry clears the input and keeps
 * the screen on a stage or sends it back to one. Only the final matching pair reaches the server,
 * after which the screen returns to the wallet and finishes.
 */
package main.com.bellatro.order_lib.activity.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teldefen.R;
import com.bellatro.client.android.service.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.WalletRoutes;
import main.com.bellatro.order_lib.OrderTestCase;
import main.com.bellatro.order_lib.view.PasswordInputView;

/** Changing the pay password from the wallet's title bar: the current one first, then the new one twice. */
public class PasswordActivityTest extends OrderTestCase {

    @Test
    public void changeChecksTheCurrentPasswordThenTakesANewOneTwice() throws Exception {
        User user = signIn("张三", 1);
        // Seeds the server with the current pay password, so every entry below is judged against
        // this value.
        WalletRoutes.of(server).payPasswords.put(user.userID, "111111");
        MyWalletActivity wallet = startActivity(MyWalletActivity.class);
        wallet.findViewById(R.id.nav_right_icon).performClick();
        // Starts the edit screen from the intent recorded for the title-bar click, not from a
        // fresh one.
        final PasswordActivity edit = startActivity(PasswordActivity.class, started(PasswordActivity.class));
        final PasswordInputView input = (PasswordInputView) edit.findViewById(R.id.passwordInputView);
        assertEquals(edit.getString(R.string.check_password_desc), text(edit, R.id.password_title_tv));

        input.setText("222222");
        // A wrong current password is refused with a toast, and the screen stays on the check
        // stage.
        waitTimed("wrong password refused", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        waitTimed("input cleared", () -> input.getText().length() == 0);
        assertEquals(edit.getString(R.string.check_password_desc), text(edit, R.id.password_title_tv));

        input.setText("111111");
        waitTimed("new password asked", () -> edit.getString(R.string.setting_password_desc).equals(text(edit, R.id.password_title_tv))
                && input.getText().length() == 0);

        // Entering the old password as the new one is refused with its own title.
        input.setText("111111");
        waitTimed("same as the old one", () -> edit.getString(R.string.setting_password_old_new).equals(text(edit, R.id.password_title_tv)));

        input.setText("333333");
        waitTimed("asked again", () -> edit.getString(R.string.setting_password_again_desc).equals(text(edit, R.id.password_title_tv)));
        input.setText("444444");
        // A second entry that differs sends the screen back to the first entry of the new
        // password, not to the check stage.
        waitTimed("mismatch", () -> edit.getString(R.string.password_diff).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(edit.getString(R.string.setting_password_desc), text(edit, R.id.password_title_tv));

        input.setText("333333");
        waitTimed("asked again", () -> edit.getString(R.string.setting_password_again_desc).equals(text(edit, R.id.password_title_tv)));
        input.setText("333333");
        Intent back = waitForStarted(MyWalletActivity.class);

        assertEquals("333333", WalletRoutes.of(server).payPasswords.get(user.userID));
        // Exactly one request goes out: none of the refused entries above reached this route.
        assertEquals(1, requests("/user/setPayPassWord").size());
        // The wallet is reopened with CLEAR_TOP, so the screens above an existing wallet are
        // cleared rather than a second one stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(edit.isFinishing());
    }
}
