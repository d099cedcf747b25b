/*
 * Exercises the account screens against the fake backend of AppTestCase, then reads the server's
 * users, tokens and code maps to check what each screen sent. Each test taps through real
 * activities and then waits for the recorded start intent of the next screen instead of expecting
 * it to open. requestSmsCode walks the captcha dialog through to the SMS code.
 * waitForConfirmDialog and waitForStarted poll until a dialog shows or a matching intent appears.
 * The client's session lives in user(), and a test blanks its _TOKEN to look signed out before
 * signing in again.
 */
package com.teldefen.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.dialog.CommonDialog;
import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.WelcomeActivity;
import com.teldefen.WelcomeGuideActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;

/**
 * Sign-in: register, login, password reset, WeChat/QQ sign-in and binding a phone to an open id,
 * completing the profile, logout.
 */
public class AccountTest extends AppTestCase {

    /**
     * The captcha and SMS code maps of the fake server are looked up by this phone.
     */
    private static final String PHONE = "13912345678";

    /**
     * System properties outlive a test, so any location.fix set during one is cleared before the
     * next test runs.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.fix");
    }

    @Test
    public void registerThenLogin() throws Exception {
        RegistActivity regist = startActivity(RegistActivity.class);
        type(regist, R.id.input_phone, PHONE);
        requestSmsCode(regist, PHONE);
        type(regist, R.id.input_password, "abc123");
        regist.findViewById(R.id.button_next).performClick();

        // a new account has no name or identity yet
        waitForStarted(CompleteProfileActivity.class);
        // The server stores account JSON by userID, and user() already holds the id from the
        // registration answer.
        JSONObject account = server.users.get(user().userID);
        assertEquals(PHONE, account.getString("userAccount"));
        assertEquals("abc123", account.getString("password"));
        // The token the client kept must map, on the server, to this account's id.
        assertEquals(account.getLong("userID"), (long) server.tokens.get(user()._TOKEN));

        // A blank token makes the client look signed out, so the login below starts a fresh
        // session.
        user()._TOKEN = "";
        LoginActivity login = startActivity(LoginActivity.class);
        type(login, R.id.input_phone, PHONE);
        type(login, R.id.input_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();

        waitForStarted(CompleteProfileActivity.class);
        assertEquals(account.getLong("userID"), (long) server.tokens.get(user()._TOKEN));
        assertEquals(PHONE, user().userAccount);
        // The test expects one device upload per sign-in, and registration plus login make two.
        waitFor("device id uploaded", () -> requests("/user/saveUserDevice").size() == 2);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        newUser(PHONE, "abc123", "张三", 0);
        LoginActivity login = startActivity(LoginActivity.class);
        type(login, R.id.input_phone, PHONE);
        type(login, R.id.input_password, "abc124");
        login.findViewById(R.id.btn_login).performClick();

        // The toast comes after the server's answer, so the test polls for it.
        waitFor("error shown", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps no token and starts no screen.
        assertFalse(user().hasToken());
        assertNull(nextStartedActivity());
    }

    @Test
    public void unknownPhoneIsOfferedRegistration() throws Exception {
        LoginActivity login = startActivity(LoginActivity.class);
        type(login, R.id.input_phone, PHONE);
        type(login, R.id.input_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();

        // No account exists for PHONE here, so the login answer leads to the register-now dialog.
        CommonDialog dialog = waitForConfirmDialog();
        assertEquals("该手机号未注册，是否立即注册？", text(dialog, R.id.text_message));
        assertEquals(login.getString(R.string.text_regist_now), text(dialog, R.id.btn_positive));
        dialog.findViewById(R.id.btn_positive).performClick();
        waitForStarted(RegistActivity.class);
    }

    @Test
    public void registeringAKnownPhoneOffersLogin() throws Exception {
        newUser(PHONE, "abc123", "张三", 0);
        RegistActivity regist = startActivity(RegistActivity.class);
        type(regist, R.id.input_phone, PHONE);
        type(regist, R.id.input_code, "123456");
        type(regist, R.id.input_password, "abc123");
        regist.findViewById(R.id.button_next).performClick();

        CommonDialog dialog = waitForConfirmDialog();
        assertEquals(regist.getString(R.string.already_regist_please_login), text(dialog, R.id.text_message));
        dialog.findViewById(R.id.btn_positive).performClick();
        // The login screen is handed the phone under the "phone" extra; the refused registration
        // added no second account.
        assertEquals(PHONE, waitForStarted(LoginActivity.class).getStringExtra("phone"));
        assertEquals(1, server.users.size());
    }

    @Test
    public void passwordResetLogsIn() throws Exception {
        JSONObject account = newUser(PHONE, "abc123", "张三", 0);
        ForgetPassword_Activity reset = startActivity(ForgetPassword_Activity.class);
        type(reset, R.id.input_phone, PHONE);
        requestSmsCode(reset, PHONE);
        type(reset, R.id.input_password, "xyz789");
        reset.findViewById(R.id.button_next).performClick();

        waitForStarted(MainActivity.class);
        // The server changes the very record newUser returned, so the new password shows on it.
        assertEquals("xyz789", account.getString("password"));
        assertEquals(account.getLong("userID"), (long) server.tokens.get(user()._TOKEN));
        assertEquals("张三", user().name);
        // the answer's thread starts MainActivity and then finishes this screen
        waitFor("the reset screen finished", reset::isFinishing);
    }

    @Test
    public void thirdPartySignInReportsTheMissingClient() throws Exception {
        WelcomeGuideActivity guide = startActivity(WelcomeGuideActivity.class);
        guide.findViewById(R.id.btn_login_weixin).performClick();
        // No WeChat client is installed, so the tap reports it at once and no wait is needed.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Installing a package under QQ's name gets the tap past the installed-client check, so it
        // fails at authorisation instead, before any otherLogin request is sent.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(app().getPackageManager()).installPackage(qq);
        guide.findViewById(R.id.btn_login_qq).performClick();
        waitFor("failure shown", () -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests("/user/otherLogin").isEmpty());
    }

    @Test
    public void openIdWithoutAccountIsBoundToPhone() throws Exception {
        JSONObject account = newUser(PHONE, "abc123", "张三", 0);
        WelcomeGuideActivity guide = startActivity(WelcomeGuideActivity.class);
        // loginWithOpenId is called directly with an open id and type 1; the server knows no
        // account for that id yet, so the binding screen is started.
        guide.loginWithOpenId("wx-open-1", 1);
        Intent intent = waitForStarted(BindingPhone_Activity.class);

        // The bind screen is launched from the captured intent so it gets whatever extras the
        // guide screen passed.
        BindingPhone_Activity bind = startActivity(BindingPhone_Activity.class, intent);
        type(bind, R.id.input_phone, PHONE);
        requestSmsCode(bind, PHONE);
        bind.findViewById(R.id.button_next).performClick();
        waitForStarted(MainActivity.class);
        assertEquals(account.getLong("userID"), (long) server.tokens.get(user()._TOKEN));

        // the bound open id now signs in by itself
        user()._TOKEN = "";
        guide.loginWithOpenId("wx-open-1", 1);
        waitForStarted(MainActivity.class);
        assertEquals(account.getLong("userID"), (long) server.tokens.get(user()._TOKEN));
    }

    @Test
    public void completeProfileIsSavedWithNoPosition() throws Exception {
        // An empty name and identity -1 leave the profile incomplete, which is the case this
        // screen handles.
        JSONObject account = newUser(PHONE, "abc123", "", -1);
        signIn(account);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device has no position (no location.fix): the app's no-location branch sends 0.0
        CompleteProfileActivity profile = startActivity(CompleteProfileActivity.class);
        type(profile, R.id.text_name, "李四");
        profile.findViewById(R.id.identity_tv).performClick();
        // Pressing OK on the identity picker without moving it picks 快修店, which is sent as
        // identity 0.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.button_ok).performClick();
        assertEquals("快修店", text(profile, R.id.identity_tv));
        profile.findViewById(R.id.button_ok).performClick();

        waitForStarted(MainActivity.class);
        assertEquals("李四", account.getString("name"));
        assertEquals(0, account.getInt("identity"));
        assertEquals(0.0, account.getDouble("latitude"), 0.001);
        assertEquals(0.0, account.getDouble("longitude"), 0.001);
        // A repair shop saves no categories, so the store's list is stored as "[]".
        assertEquals("[]", account.getJSONObject("store").getString("storeCategorys"));
        assertEquals("李四", user().name);
        assertEquals(0, user().identity);
    }

    @Test
    public void supplierWithoutCategoriesIsAskedToCompleteProfile() throws Exception {
        // The account is a supplier (identity 1) with no store categories.
        newUser(PHONE, "abc123", "张三", 1);
        LoginActivity login = startActivity(LoginActivity.class);
        type(login, R.id.input_phone, PHONE);
        type(login, R.id.input_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();

        waitForStarted(CompleteProfileActivity.class);
        assertEquals(1, user().identity);
        assertTrue(user().categoryList.isEmpty());
        // waitForStarted drained the queue up to the profile screen, so a null here means no other
        // screen was started.
        assertNull(nextStartedActivity());
    }

    @Test
    public void logoutFromMeTabReturnsToWelcome() throws Exception {
        signIn("张三", 0);
        MainActivity main = startActivity(MainActivity.class);
        main.findViewById(R.id.tabbar5).performClick();
        // The tabs are child activities of a LocalActivityManager, so the me tab's views are found
        // through its current activity.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.cell_logout).performClick();
        waitForConfirmDialog().findViewById(R.id.btn_positive).performClick();

        waitForStarted(WelcomeActivity.class);
        assertFalse(user().hasToken());
        // Logging out clears the token and also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /** Gets the image captcha, types it into the dialog, and types the SMS code the server then issued. */
    private void requestSmsCode(Activity screen, String phone) throws Exception {
        // The code button shows the captcha dialog, the latest dialog read below.
        screen.findViewById(R.id.button_getcode).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The captcha image is loaded from the server, so the code is typed only once the image is
        // set.
        waitFor("captcha shown", () -> ((ImageView) dialog.findViewById(R.id.iv_code)).getDrawable() != null);
        // The fake server keeps the captcha it issued for each phone, which gives the test the
        // right answer.
        type(dialog, R.id.et_ver_code, AccountRoutes.of(server).imageCodes.get(phone));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The SMS code exists only after the server accepts the captcha, and the sent toast marks
        // that moment.
        waitFor("code sent", () -> screen.getString(R.string.msm_ver_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.input_code, AccountRoutes.of(server).smsCodes.get(phone));
    }

    /**
     * Each poll scans all shown dialogs and keeps the last CommonDialog still showing; the
     * one-element array lets the lambda hand it out.
     */
    private CommonDialog waitForConfirmDialog() throws InterruptedException {
        final CommonDialog[] found = new CommonDialog[1];
        waitFor("confirm dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof CommonDialog && dialog.isShowing()) {
                    found[0] = (CommonDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Each poll drains the queue of started intents and stops at the first one for this class, so
     * intents for other screens ahead of it are consumed and lost.
     */
    private Intent waitForStarted(final Class<?> type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            for (Intent i = nextStartedActivity(); i != null; i = nextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * Activity and Dialog share no type that declares findViewById, hence one overload each.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
