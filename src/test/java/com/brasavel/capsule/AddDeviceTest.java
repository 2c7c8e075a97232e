/*
 * Robolectric tests of adding a tracked device: scanning or typing an IMEI, confirming it with a
 * code the server also texts to the device, filling in the wearer's details, and asking to follow
 * a device that already has an administrator. A server is started before each test and stopped
 * after it. Screens are chained by building each activity from the intent the previous one
 * started, read through next, which consumes the intent and checks its class. Dialogs and the main
 * looper are driven by hand, and what the server stored is read back from its tables.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.AddCapsuleActivity;
import com.brasavel.capsule.ui.AddCapsuleInfoActivity;
import com.brasavel.capsule.ui.AddCapsuleVerifyActivity;
import com.brasavel.capsule.ui.AddNoFindEwmActivity;
import com.brasavel.capsule.ui.CodeScanActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.slidingmenu.HeadImageChoiceActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.google.gson.JsonObject;
import com.it.capsule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Fifteen digits; the wrong-length case below drops one of them.
     */
    private static final String IMEI = "860000000000001";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Follows what the activity started (waiting for server answers); checks its class. */
    private static Intent next(final Activity a, Class<?> expected) throws Exception {
        // Unlike a peek, getNextStartedActivity removes the intent, so each start is followed only
        // once.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toastIs(Activity a, int id) {
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** The scanner reads an IMEI; the result screen opens with it and the device phone typed. */
    private ScanResultActivity scan(String imei) throws Exception {
        CodeScanActivity scanner = open(CodeScanActivity.class, null);
        // onScanQRCodeSuccess is called directly with the text a scan would yield, so no camera is
        // involved.
        scanner.onScanQRCodeSuccess(imei);
        ScanResultActivity result = open(ScanResultActivity.class, next(scanner, ScanResultActivity.class));
        ((TextView) result.findViewById(R.id.et_capsule_phone)).setText("13900000009");
        return result;
    }

    /** The camera chosen for the avatar: what the screen started (null when nothing). */
    private static Intent camera(Activity screen) {
        click(screen, R.id.head_button);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        HeadImageChoiceActivity choice = open(HeadImageChoiceActivity.class, ask);
        click(choice, R.id.button_take_picture);
        // The avatar chooser's answer is fed back with receiveResult; whatever the screen starts
        // in reply is the camera intent.
        shadowOf(screen).receiveResult(ask, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A second device of the account becomes the current one. */
    @Test
    public void registersNewDeviceAsAdminAndOpensMainScreenWithIt() throws Exception {
        long member = TestSupport.register(server, "13800000001", "secret1");
        // An existing device makes the new one the account's second, which sits at row index 1 of
        // the server tables read below.
        TestSupport.bindDevice(server, member, "860000000000002", "13900000002", "Tom");
        TestSupport.logIn("13800000001", "secret1");
        ScanResultActivity result = scan(IMEI);
        click(result, R.id.AcCapsule_CommitBtn);
        AddCapsuleVerifyActivity verify = open(AddCapsuleVerifyActivity.class,
                next(result, AddCapsuleVerifyActivity.class));
        // The verification text sent by SMS starts with the code, the literal ",u_sms_ip," and the
        // IMEI.
        String code = server.lastCode(IMEI);
        assertTrue(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText()
                .startsWith(code + ",u_sms_ip," + IMEI + ","));

        ((TextView) verify.findViewById(R.id.et_verify_code)).setText(code + "0");
        click(verify, R.id.ActVerify_CommitBtn);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        ((TextView) verify.findViewById(R.id.et_verify_code)).setText(code);
        click(verify, R.id.ActVerify_CommitBtn);
        AddCapsuleInfoActivity info = open(AddCapsuleInfoActivity.class, next(verify, AddCapsuleInfoActivity.class));
        // No camera without a file for the photo; a folder that cannot be made gives way to the
        // temp folder; a cancelled photo is not sent.
        assertNull(camera(info));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CapsulePhone").createNewFile());
        Intent camera = camera(info);
        // The photo file's path is taken from EXTRA_OUTPUT; that file is checked and deleted at
        // the end.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);

        // Commit checks the fields in order (nickname, birthday, relation) and toasts the first
        // one that is missing.
        click(info, R.id.commit_button);
        toastIs(info, R.string.add_capsule_nickname_hint);
        ((TextView) info.findViewById(R.id.name)).setText("Lily");
        click(info, R.id.commit_button);
        toastIs(info, R.string.add_capsule_birthday_hint);
        click(info, R.id.birthday_button);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 9 is October and the stored birthday becomes
        // 2015-10-03.
        date.updateDate(2015, 9, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted, so the chosen date reaches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        click(info, R.id.commit_button);
        toastIs(info, R.string.add_capsule_relatrion_hint);
        click(info, R.id.rl_relation);
        // Picking item 1 of the relation list stores relation "1" on the new monitor row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // radio_w is stored as gender "woman".
        click(info, R.id.radio_w);
        ((TextView) info.findViewById(R.id.ed_height)).setText("110");
        click(info, R.id.commit_button);
        Intent main = next(info, MainActivity.class);

        // The main screen opens with isinit false here, whereas the follow request in the next
        // test passes true.
        assertFalse(main.getBooleanExtra("isinit", true));
        JsonObject holder = server.rows("holders").get(1);
        assertEquals("Lily 2015-10-03 woman 1 110", holder.get("name").getAsString() + " "
                + holder.get("birthday").getAsString() + " " + holder.get("gender").getAsString() + " "
                + server.rows("monitors").get(1).get("relation").getAsString() + " " + holder.get("height").getAsString());
        // The avatar stays empty because the photo was cancelled.
        assertEquals("", holder.get("avatar").getAsString());
        // The photo file was created before the camera ran; deleting it proves that and also
        // cleans it up.
        assertTrue(photo.delete());
        // The new device is now current both in App and in the database.
        assertEquals(IMEI, App.getHolder(info).getImei());
        DBAdapter db = new DBAdapter(info);
        db.open();
        assertEquals(IMEI, db.getCurrentHolder().getImei());
        db.close();

        // The same IMEI again is refused before asking the server; so is a wrong length.
        ScanResultActivity again = scan(IMEI);
        click(again, R.id.AcCapsule_CommitBtn);
        toastIs(again, R.string.add_self);
        ((TextView) again.findViewById(R.id.tv_scan_result)).setText("86000000000000");
        click(again, R.id.AcCapsule_CommitBtn);
        toastIs(again, R.string.add_capsule_imei);
    }

    @Test
    public void asksToFollowDeviceThatHasAnAdmin() throws Exception {
        long admin = TestSupport.register(server, "13800000001", "secret1");
        // The first account binds the device through raw posts: it requests a code, then binds
        // with that code, which makes it the device's administrator.
        TestSupport.post(server, "holder/genRegistCode.json", "imei", IMEI);
        TestSupport.post(server, "holder/bind.json", "imei", IMEI, "sim", "13900000009",
                "memberId", String.valueOf(admin), "code", server.lastCode(IMEI));
        TestSupport.register(server, "13800000002", "secret2");
        TestSupport.logIn("13800000002", "secret2");

        CodeScanActivity scanner = open(CodeScanActivity.class, null);
        // Choosing to type the IMEI opens the same result screen, where the IMEI is then entered.
        click(scanner, R.id.input_imei_textview);
        ScanResultActivity result = open(ScanResultActivity.class, next(scanner, ScanResultActivity.class));
        ((TextView) result.findViewById(R.id.tv_scan_result)).setText(IMEI);
        click(result, R.id.AcCapsule_CommitBtn);
        // Following a device that has an administrator sends a request rather than binding. The
        // main screen opens with isinit true, a success toast appears, and the server records one
        // system message.
        assertTrue(next(result, MainActivity.class).getBooleanExtra("isinit", false));
        toastIs(result, R.string.apply_succeed);
        assertEquals(1, server.rows("sysMessages").size());

        // Clears the last toast so the wait below ends only on the server's answer.
        ShadowToast.reset();
        ScanResultActivity twice = scan(IMEI);
        click(twice, R.id.AcCapsule_CommitBtn);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A second request for the same device is refused by the server with this text.
        assertEquals("already following or applied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherWaysLeadIntoTheFlow() throws Exception {
        CodeScanActivity scanner = open(CodeScanActivity.class, null);
        // The help screen for a missing QR code leads back to the scanner.
        click(scanner, R.id.tv_no_find);
        AddNoFindEwmActivity help = open(AddNoFindEwmActivity.class, next(scanner, AddNoFindEwmActivity.class));
        click(help, R.id.btn_start);
        next(help, CodeScanActivity.class);

        // With no device yet, the main screen prompts to add one.
        TestSupport.register(server, "13800000001", "secret1");
        TestSupport.installGooglePlay();
        // A new account with no device makes the main screen start the add prompt, whose button
        // goes to the result screen.
        MainActivity main = open(MainActivity.class, TestSupport.logIn("13800000001", "secret1"));
        AddCapsuleActivity prompt = open(AddCapsuleActivity.class, next(main, AddCapsuleActivity.class));
        click(prompt, R.id.ActCapsule_AddBtn);
        next(prompt, ScanResultActivity.class);
    }
}
