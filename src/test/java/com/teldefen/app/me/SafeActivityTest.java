/*
 * Tests the password row of SafeActivity when it is launched with the "safe" extra set. Tapping
 * the row shows a dialog asking for the current password; a match opens a second dialog for the
 * new one, whose value ends up in the server's user record. A mismatch instead shows a toast and
 * leaves no dialog open. enterInDialog is the shared step: it fills whichever CommonDialog is
 * showing and presses its button 1, so it must only be called while such a dialog is up.
 */
package com.teldefen.app.me;

import static com.teldefen.app.me.MeScreens.dialogText;
import static com.teldefen.app.me.MeScreens.showingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.service.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SafeActivityTest extends AppTestCase {

    private SafeActivity openWithPassword(User user) {
        // With "safe" set to true the screen starts by showing the password as already set, which
        // the first test's opening assertion checks.
        Intent intent = new Intent(app(), SafeActivity.class).putExtra("safe", true);
        return startActivity(SafeActivity.class, intent);
    }

    /** Types into the password dialog showing and presses its OK button. */
    private void enterInDialog(String password) {
        CommonDialog dialog = (CommonDialog) showingDialog();
        ((EditText) dialog.findViewById(R.id.edit_setPasswords)).setText(password);
        // Button 1 is the one pressed to confirm in both the old-password and the new-password
        // dialog.
        dialog.getButton(1).performClick();
    }

    @Test
    public void checksTheOldPasswordThenSetsTheNewOne() throws Exception {
        User user = signIn("张三", 1);
        SafeActivity safe = openWithPassword(user);
        assertEquals(safe.getString(R.string.text_settingpassword_yes), text(safe, R.id.isSetting));

        safe.findViewById(R.id.layout_password).performClick();
        assertTrue(dialogText(showingDialog()).contains(safe.getString(R.string.text_set_match)));
        enterInDialog("123456");
        waitFor("new password dialog", () -> showingDialog() != null
                && dialogText(showingDialog()).contains(safe.getString(R.string.text_set_newpassword)));
        enterInDialog("654321");
        // Polls the server's stored user until its password field holds the new value, proving the
        // second dialog's input was sent.
        waitFor("password saved", () -> "654321".equals(server.users.get(user.userID).optString("password")));

        // Leaving through the dialog helper's left text finishes the screen with result code 11
        // and set_yes_no true, as the next two assertions check.
        safe.getDialogHelper().leftText.performClick();
        assertTrue(shadowOf(safe).getResultIntent().getBooleanExtra("set_yes_no", false));
        assertEquals(11, shadowOf(safe).getResultCode());
    }

    @Test
    public void aWrongOldPasswordOpensNoNewPasswordDialog() throws Exception {
        User user = signIn("张三", 1);
        SafeActivity safe = openWithPassword(user);

        safe.findViewById(R.id.layout_password).performClick();
        enterInDialog("000000");

        waitFor("not-match toast", () -> ShadowToast.showedToast(safe.getString(R.string.text_password_not_match)));
        assertNull(showingDialog());
        // "123456" is the same old password the first test enters successfully, so this shows a
        // wrong entry leaves it unchanged.
        assertEquals("123456", server.users.get(user.userID).optString("password"));
    }
}
