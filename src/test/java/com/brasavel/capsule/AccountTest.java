/*
 * Robolectric tests that walk the account screens (start-up login, login, registration, password
 * reset and logout) against a BackendServer started before each test and stopped after it. Each
 * test builds one activity and acts on its views. It then builds the next activity from the intent
 * the previous one started, so the screens chain as they would on a device. Server answers are
 * awaited by polling with TestSupport.waitFor, and the main looper is idled by hand where a screen
 * waits on delayed work. The package-visible helpers hudText, started and storedHolders read the
 * latest dialog, the next started screen and the holders kept by DBAdapter.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.ForgotPasswordActivity;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.WelcomeActivity;
import com.brasavel.capsule.ui.register.RegisterActivity;
import com.brasavel.capsule.ui.slidingmenu.ExitDialogActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.MD5_;
import com.brasavel.capsule.utils.PrefsWrapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.it.capsule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A server is obtained per test, so accounts and codes registered in one test are not seen by
     * another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The text the progress box shows now. */
    static String hudText() {
        // Returns an empty string, not null, when no dialog has been shown yet, so callers can
        // compare it with equals inside waitFor.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : firstText(d.getWindow().getDecorView());
    }

    /**
     * Searches depth-first in child order for the first TextView, which includes subclasses such
     * as Button and EditText. Returns null when the subtree holds none, which lets the loop move
     * on to the next child.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = firstText(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Waits until any start is recorded, then peeks without removing it, so a second call sees the
     * same intent until something consumes it.
     */
    static String started(Activity a) throws Exception {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens and closes its own adapter on each call, so it can be polled repeatedly inside waitFor
     * without leaving the database open.
     */
    static List<HolderBean> storedHolders() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        List<HolderBean> list = db.getHolders();
        db.close();
        return list;
    }

    /**
     * Posts to the token address directly, without any screen, after hashing the password with
     * MD5_.MD5Hash. Returns the raw answer text, whose "code" field the tests check.
     */
    private static String loginAnswer(BackendServer server, String user, String password) throws Exception {
        return TestSupport.post(server, "oauth2/accessToken", "username", user, "password", MD5_.MD5Hash(password));
    }

    @Test
    public void startLogsInAgainAfterTwoSecondsOrOpensLoginWhenRefused() throws Exception {
        TestSupport.register(server, "13800000001", "secret1");
        TestSupport.storeAccount("13800000001", "secret1");
        long start = System.currentTimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits for the automatic login that WelcomeActivity starts from the stored account.
        TestSupport.waitFor(() -> App.getCurrentUser().getId() > 0);
        // the answer came in real time; before 2 s have passed the screen waits on the looper
        assertTrue(shadowOf(welcome).peekNextStartedActivity() == null
                || System.currentTimeMillis() - start >= 2000);
        // Moves the main looper two seconds of virtual time ahead, so the delayed start of
        // MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), started(welcome));

        // getNextStartedActivity removes each recorded start, so the loop ends with the queue
        // empty and the check below sees only what the second WelcomeActivity starts.
        while (shadowOf(welcome).getNextStartedActivity() != null) {
            // only the next start's screen counts
        }
        // The stored password no longer matches the server's, so the second start-up login is
        // refused and LoginActivity opens instead.
        TestSupport.storeAccount("13800000001", "changed");
        WelcomeActivity refused = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(refused));
    }

    @Test
    public void logInAsAnotherUserClearsOldDataFetchesHoldersAndStoresAccount() throws Exception {
        TestSupport.register(server, "13800000001", "secret1");
        // Only the second account has a device, so after switching accounts exactly one holder,
        // this one, should be stored.
        long other = TestSupport.register(server, "13800000002", "secret2");
        long holderId = TestSupport.bindDevice(server, other, "860000000000002", "13700000002", "Ann");
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Holder 99 is the previous user's data, placed in the database and set as App's current
        // holder; logging in as the other user must remove it.
        HolderBean old = new HolderBean();
        old.setHolderId(99);
        db.addHolder(old);
        db.close();
        TestSupport.storeAccount("13800000001", "");
        App.setHolder(old);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.ActLogin_LoginBtn);
        // Empty fields are checked in order, username before password, each reported by its own
        // toast.
        type(login, R.id.et_login_username, "");
        button.performClick();
        assertEquals(login.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_username, "13800000002");
        button.performClick();
        assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_password, "wrong");
        button.performClick();
        // A wrong password shows the failure text in the progress dialog. By then the old current
        // holder is already gone and App reports id 0.
        TestSupport.waitFor(() -> login.getString(R.string.login_failed_error).equals(hudText()));
        assertEquals(0, App.getHolder(login).getHolderId());

        type(login, R.id.et_login_password, "secret2");
        button.performClick();
        assertEquals(MainActivity.class.getName(), started(login));
        // The database holds only the new account's device: holder 99 was cleared and the fetched
        // holder stored.
        List<HolderBean> holders = storedHolders();
        assertEquals(1, holders.size());
        assertEquals(holderId, holders.get(0).getHolderId());
        // The account kept in preferences now belongs to the user who just logged in.
        assertEquals("13800000002", User.fromPrefs(login).getMobile());
    }

    @Test
    public void registerByEmailWithCountdownLogsInAndOpensAddDevice() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ActLogin_RegisterBtn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        Button verify = (Button) reg.findViewById(R.id.ActRegister_VerifyBtn);
        // An email address is accepted as the username, and requesting a code disables the button
        // while the countdown runs.
        type(reg, R.id.et_register_username, "ann@mail.example");
        verify.performClick();
        TestSupport.waitFor(() -> !verify.isEnabled());
        // After ten seconds of virtual time, the button shows the retry text with 110 seconds
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(reg.getString(R.string.register_second_step_retry_1, 110), verify.getText().toString());
        // Two more minutes take the countdown past its end, so the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(verify.isEnabled());

        type(reg, R.id.et_register_password, "pw1");
        // The eye button switches the password field to plain text.
        reg.findViewById(R.id.bt_visible_pwd).performClick();
        assertTrue(((EditText) reg.findViewById(R.id.et_register_password)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        // The code is read straight from the server's record of what it sent to this address.
        type(reg, R.id.et_register_verify_code, server.lastCode("ann@mail.example"));
        reg.findViewById(R.id.ActRegister_RegisterBtn).performClick();
        // A finished registration logs the new user in and goes on to the device-adding screen.
        assertEquals(ScanResultActivity.class.getName(), started(reg));
        assertEquals("ann@mail.example", App.getCurrentUser().getMobile());

        // Asking for a code for an address that is already registered is refused, and the refusal
        // shows in the progress dialog.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_register_username, "ann@mail.example");
        again.findViewById(R.id.ActRegister_VerifyBtn).performClick();
        TestSupport.waitFor(() -> again.getString(R.string.loginorregister_had_username).equals(hudText()));
    }

    @Test
    public void resetForgottenPasswordLogsInWithTheNewOne() throws Exception {
        TestSupport.register(server, "13800000003", "old1");
        // This is the code sent at registration; opening the reset screen must request a newer
        // one.
        String first = server.lastCode("13800000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, "13800000003");
        login.findViewById(R.id.tv_login_forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        // Waits until the server has issued a different code and the progress dialog has closed.
        TestSupport.waitFor(() -> !first.equals(server.lastCode("13800000003"))
                && !ShadowDialog.getLatestDialog().isShowing());

        type(forgot, R.id.et_forgot_password, "new1");
        // A confirmation that differs from the new password is reported by a toast.
        type(forgot, R.id.et_forgot_password_again, "new2");
        type(forgot, R.id.et_forgot_code, server.lastCode("13800000003"));
        forgot.findViewById(R.id.ActForgot_ForgotBtn).performClick();
        assertEquals(forgot.getString(R.string.forgot_password_third_step_comfirm_password_false),
                ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_forgot_password_again, "new1");
        forgot.findViewById(R.id.ActForgot_ForgotBtn).performClick();
        assertEquals(MainActivity.class.getName(), started(forgot));
        // only the stored account (the start logs in with it) keeps the password
        assertNull(forgot.getSharedPreferences("date", 0).getString("password", null));
        // Right after the reset, the server answers code "0" for the old password and "1" for the
        // new one.
        assertTrue(loginAnswer(server, "13800000003", "old1").contains("\"code\":\"0\""));
        assertTrue(loginAnswer(server, "13800000003", "new1").contains("\"code\":\"1\""));
    }

    @Test
    public void logOutFromSettingsClearsAccountAndLeavesTopic() throws Exception {
        // The member has a device, so MainActivity finds holders to store.
        long member = TestSupport.register(server, "13800000004", "pw4");
        TestSupport.bindDevice(server, member, "860000000000004", "13700000004", "Bo");
        TestSupport.installGooglePlay();
        Intent main = TestSupport.logIn("13800000004", "pw4");
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.waitFor(() -> !storedHolders().isEmpty());
        // Logging in subscribes push messages to a topic named after the mobile number with
        // "_ANDROID" appended.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("13800000004_ANDROID"));

        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        // Exit asks through ExitDialogActivity. Its result code and intent are passed back to the
        // settings screen with receiveResult, as the system would do on return.
        settings.findViewById(R.id.exit_layout).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivity();
        ExitDialogActivity exit = Robolectric.buildActivity(ExitDialogActivity.class, ask).setup().get();
        exit.findViewById(R.id.button_exit).performClick();
        shadowOf(settings).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());

        assertEquals(LoginActivity.class.getName(), started(settings));
        PrefsWrapper prefs = new PrefsWrapper(settings);
        // Both stored account entries read back as null after the logout.
        assertNull(prefs.getString("jiod23", true));
        assertNull(prefs.getString("ijkd79", true));
        assertTrue(storedHolders().isEmpty());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("13800000004_ANDROID"));
        // The main screen that was opened before the logout is finishing too.
        assertTrue(home.isFinishing());
    }
}
