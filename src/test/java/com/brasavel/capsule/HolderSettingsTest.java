/*
 * Drives the holder summary, edit, device and picture-chooser screens under Robolectric against a
 * backend server started for each test, then checks what the backend's tables, the app's local
 * database and the screens hold afterwards. Each test logs in through TestSupport and moves
 * between screens by taking the intent the previous screen started and building that activity.
 * Results go back by calling receiveResult on the screen that launched the next one, so the order
 * of steps follows a user moving forward and back. Backend writes finish on other threads, so
 * checks that depend on them poll with waitFor instead of asserting at once. The helpers at the
 * end share the server field and drain the record of started activities between steps.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brasavel.capsule.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.AddCapsuleActivity;
import com.brasavel.capsule.ui.FollowMemberActivity;
import com.brasavel.capsule.ui.slidingmenu.HeadImageChoiceActivity;
import com.brasavel.capsule.ui.slidingmenu.HolderDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.IcapsooActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.slidingmenu.MyDetailActivity;
import com.brasavel.capsule.ui.widget.WheelView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HolderSettingsTest {

    /**
     * Device identifier bound in setUp. It is passed again wherever a test unbinds the device or a
     * follower applies for it.
     */
    private static final String IMEI = "860000000000001";
    /**
     * Started in setUp and stopped in tearDown. offline() also stops it mid-test, and those tests
     * start it again on the same port.
     */
    private BackendServer server;
    /**
     * Id of the admin account registered in setUp. Its last issued code starts the texts the app
     * sends to the device.
     */
    private long member;
    private long holderId;

    /**
     * Order matters here: the member must exist before a device can be bound to it. External
     * storage is marked mounted because the camera path needs a place for the photo file; the
     * camera test changes this state itself.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = TestSupport.register(server, "13800000001", "secret1");
        holderId = TestSupport.bindDevice(server, member, IMEI, "13900000001", "Tom");
        TestSupport.installGooglePlay();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Stops the backend from setUp, or the one a test started again after offline().
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void summaryKeepsRelationMoveRemindAndQuietHours() throws Exception {
        // Every change below is checked on the backend before the next click, so no step reads a
        // value before its request has landed.
        MainActivity main = login("13800000001");
        MyDetailActivity summary = openSummary(main);
        summary.findViewById(R.id.rl_relation).performClick();
        // Relation list item 1 is stored on the backend as relation "1" and shown on the summary
        // as the text checked at the end.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitFor(() -> "1".equals(relation()));
        summary.findViewById(R.id.cb_play_switch).performClick();
        waitFor(() -> "true".equals(held("isMoveRemind")));
        summary.findViewById(R.id.ck_open_switch).performClick();
        waitFor(() -> "true".equals(held("staticOpen")));
        summary.findViewById(R.id.ll_dtime).performClick();
        // The quiet-hours dialog has two wheels. Items 22 and 7 come out as 22:00 and 07:00, as
        // the assertions below show.
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.start_time)).setCurrentItem(22);
        ((WheelView) wheels.findViewById(R.id.end_time)).setCurrentItem(7);
        wheels.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "07:00".equals(held("endHours")));
        assertEquals("22:00", held("startHours"));
        // the backend holds the hours before the app has its answer: wait until the app stored them
        waitFor(() -> {
            // A new adapter is opened on each poll and closed again, so no database handle
            // outlives the check.
            DBAdapter db = new DBAdapter(summary).open();
            boolean stored = "07:00".equals(db.getCurrentHolder().getEndHours());
            db.close();
            return stored;
        });

        // Finishing and reopening makes the new summary read back the relation, both switches and
        // the hours. Each assertion below therefore checks a value the app kept, not one it just
        // set on screen.
        summary.finish();
        MyDetailActivity again = openSummary(main);
        assertEquals("Mother", text(again, R.id.tv_relation));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_play_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ck_open_switch)).isChecked());
        // The hours appear through a formatted string resource, so the expected text is built from
        // the same resource with both times.
        assertEquals(again.getString(R.string.set_disturb_time1, "22:00", "07:00"), text(again, R.id.tv_dtime));
    }

    @Test
    public void summaryPictureFromCameraIsShrunkAndUploaded() throws Exception {
        MyDetailActivity summary = openSummary(login("13800000001"));
        // The take-picture button of the chooser leads the summary to start the camera, and last()
        // picks up that intent.
        chooseSource(summary, summary.findViewById(R.id.avatar), R.id.button_take_picture);
        Intent camera = last(summary);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera app writes to the file named in EXTRA_OUTPUT, so a 1200x900 JPEG is placed
        // there before the OK result arrives.
        writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(summary).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload runs off the main thread; the avatar field turns non-empty once the backend
        // has the picture.
        waitFor(() -> held("avatar").length() > 0);
        try (InputStream in = new URL(held("avatar")).openStream()) {
            java.awt.image.BufferedImage sent = ImageIO.read(in);
            // The picture fetched back from the avatar URL must measure 600x450, each side of the
            // 1200x900 original halved before upload.
            assertEquals("600x450", sent.getWidth() + "x" + sent.getHeight());
        }
    }

    @Test
    public void adminSetsFrequencyAndTraceModeTextsTheCode() throws Exception {
        MyDetailActivity summary = openSummary(login("13800000001"));
        summary.findViewById(R.id.location_hz_button).performClick();
        // The gao button sets frequency "2" on the backend, and zcms sets "3" in the next step;
        // only the stored values are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.gao).performClick();
        waitFor(() -> "2".equals(held("frequency")));
        summary.findViewById(R.id.location_hz_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcms).performClick();
        waitFor(() -> "3".equals(held("frequency")));
        // Switching to frequency "3" also texts the device. The text is the member's last code,
        // the command word and the admin's mobile, sent to the SIM number given when the device
        // was bound.
        assertEquals(server.lastCode(String.valueOf(member)) + ",u_sms_tracking,13800000001",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("13900000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    /** A female holder keeps her gender when the radio buttons are left alone. */
    @Test
    public void editBasicInformationShowsOnSummary() throws Exception {
        // Gender is set on the backend first. The save below must send it back unchanged, since no
        // gender control is touched.
        TestSupport.post(server, "holder/improve.json", "holderId", String.valueOf(holderId), "gender", "woman");
        MyDetailActivity summary = openSummary(login("13800000001"));
        summary.findViewById(R.id.rl_jbxx).performClick();
        HolderDetailActivity edit = next(summary, HolderDetailActivity.class);
        // The birthday row answers once the screen has its details from the backend.
        waitFor(() -> edit.findViewById(R.id.birthday_button).performClick()
                && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // The loop above clicks until the dialog appears, so the latest dialog is the birthday
        // picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 2 is stored one higher in the backend's
        // birthday field.
        picker.updateDate(2016, 2, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ((EditText) edit.findViewById(R.id.name)).setText("Jerry");
        ((EditText) edit.findViewById(R.id.ed_height)).setText("120");
        ((EditText) edit.findViewById(R.id.ed_weight)).setText("25");
        edit.findViewById(R.id.ll_grade).performClick();
        // Grade list item 2 ends up as grade "2" on the backend.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        // The photo sits on external storage, so the gallery result can point to it with a file
        // URI.
        File picked = writePicture(new File(Environment.getExternalStorageDirectory(), "picked.jpg").getPath());
        chooseSource(edit, edit.findViewById(R.id.avatar), R.id.button_choice_from_photo);
        Intent gallery = last(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery answers with the file URI as the result's data, as a content picker would.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        edit.findViewById(R.id.save_button).performClick();
        // The edit screen finishes only after saving, so the backend row is read after that.
        waitFor(edit::isFinishing);

        JsonObject h = server.rows("holders").get(0);
        assertEquals("Jerry|2016-03-09|woman|120|25|2", h.get("name").getAsString() + "|" + h.get("birthday").getAsString()
                + "|" + h.get("gender").getAsString() + "|" + h.get("height").getAsString() + "|"
                + h.get("weight").getAsString() + "|" + h.get("grade").getAsString());
        assertTrue(held("avatar").length() > 0);
        // The summary gets the edit screen's result as if the user came back, then shows the new
        // name once it has reloaded.
        shadowOf(summary).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "Jerry".equals(text(summary, R.id.name)));
    }

    /**
     * The device screen from the edit screen of a summary refreshed from the backend (the name
     * changed elsewhere); its answer is forwarded to the summary.
     */
    @Test
    public void adminUnbindsAfterRefreshAndMainShowsRemainingHolder() throws Exception {
        // A second bound device makes sure a holder remains after the unbind, for the main screen
        // to switch to.
        long other = TestSupport.bindDevice(server, member, "860000000000002", "13900000002", "Ann");
        MainActivity main = login("13800000001");
        // The name changes on the backend after login. Only a summary that refreshes from the
        // backend puts it into the app's current holder.
        TestSupport.post(server, "holder/improve.json", "holderId", String.valueOf(holderId), "name", "Tommy");
        MyDetailActivity summary = openSummary(main);
        waitFor(() -> "Tommy".equals(App.getHolder(summary).getHolderName()));
        summary.findViewById(R.id.rl_jbxx).performClick();
        HolderDetailActivity edit = next(summary, HolderDetailActivity.class);
        // The device number shows once the edit screen has its details; the device button is
        // pressed only after that.
        waitFor(() -> text(edit, R.id.icapsoo_num).length() > 0);
        edit.findViewById(R.id.icapsoo_button).performClick();
        assertTrue(edit.isFinishing());
        // The edit screen finishes and starts the device screen with FLAG_ACTIVITY_FORWARD_RESULT.
        // The device screen's answer therefore goes to whoever started the edit screen, here the
        // summary.
        assertTrue((shadowOf(edit).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // recreated (as on a rotation) before the admin confirms
        IcapsooActivity device = Robolectric.buildActivity(IcapsooActivity.class, last(edit)).setup().recreate().get();
        // After recreation the number, image and unbind label must still be shown, so the screen
        // keeps them across a restart.
        assertEquals("13900000001", text(device, R.id.icapsoo_num));
        assertNotNull(((ImageView) device.findViewById(R.id.icapsoo_image)).getDrawable());
        assertEquals(device.getString(R.string.unbound), text(device, R.id.cancel_button));
        confirm(device);

        // Only the second device's holder is left on the backend.
        assertEquals(1, server.rows("holders").size());
        // The result is delivered against the edit screen's intent, since that is the request the
        // summary made. The code and data come from the device screen, which the result was
        // forwarded from.
        shadowOf(summary).receiveResult(edit.getIntent(), shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        // The summary answers by starting the main screen. That screen's current holder and the
        // local database must both hold only the remaining holder.
        MainActivity back = next(summary, MainActivity.class);
        assertEquals(other, App.getHolder(back).getHolderId());
        DBAdapter db = new DBAdapter(back);
        db.open();
        assertEquals(1, db.getHolders().size());
        db.close();
    }

    @Test
    public void followerIsRefusedSettingsAndStopsFollowing() throws Exception {
        // Logs in as the second account, which follows the device but is not its admin.
        MainActivity main = login(follower());
        MyDetailActivity summary = openSummary(main);
        summary.findViewById(R.id.location_hz_button).performClick();
        // A frequency choice from a follower is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.sd).performClick();
        assertEquals(summary.getString(R.string.administrator_permissions), ShadowToast.getTextOfLatestToast());
        // For a follower the device row opens the device screen with a stop-following label
        // instead of unbind.
        summary.findViewById(R.id.ll_device_info).performClick();
        IcapsooActivity device = next(summary, IcapsooActivity.class);
        assertEquals(device.getString(R.string.cancel_focused), text(device, R.id.cancel_button));
        confirm(device);

        // One monitor, the admin's, and the holder remain: stopping following drops only the
        // follower's link.
        assertEquals(1, server.rows("monitors").size());
        assertEquals(1, server.rows("holders").size());
        shadowOf(summary).receiveResult(device.getIntent(), shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        MainActivity back = next(summary, MainActivity.class);
        // With no holder left for this account, the main screen moves on to the add-device screen
        // after its load, so that start is polled for.
        waitFor(() -> shadowOf(back).peekNextStartedActivity() != null);
        assertEquals(AddCapsuleActivity.class.getName(),
                shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void familyMembersRowOpensFollowerList() throws Exception {
        MyDetailActivity summary = openSummary(login("13800000001"));
        summary.findViewById(R.id.rl_family_member).performClick();
        assertEquals(FollowMemberActivity.class.getName(),
                last(summary).getComponent().getClassName());
    }

    // ---- rules and error paths ----

    /** A cancelled photo is not sent with a relation change; a change the backend refuses is not shown. */
    @Test
    public void relationChangeSkipsCancelledPhotoAndKeepsRefusedOne() throws Exception {
        MyDetailActivity summary = openSummary(login("13800000001"));
        // The camera photo is cancelled first, so a relation change after it must not carry a
        // picture.
        chooseSource(summary, summary.findViewById(R.id.avatar), R.id.button_take_picture);
        shadowOf(summary).receiveResult(last(summary), Activity.RESULT_CANCELED, null);
        summary.findViewById(R.id.rl_relation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitFor(() -> "1".equals(relation()));
        // The backend's avatar stays empty after the relation change.
        assertEquals("", held("avatar"));

        // Unbinding on the backend makes the next relation change fail there.
        TestSupport.post(server, "holder/unbound.json", "holderId", String.valueOf(holderId), "imei", IMEI);
        summary.findViewById(R.id.rl_relation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        waitFor(() -> summary.getString(R.string.submit_failure).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the summary still shows the relation from the first change.
        assertEquals("Mother", text(summary, R.id.tv_relation));
    }

    /** Opened while the backend is unreachable (nothing cached), saved once it answers again. */
    @Test
    public void editSavedAfterDetailsFailedToLoadKeepsFrequency() throws Exception {
        // Frequency "2" is set on the backend before login, so the app's stored holder carries it.
        TestSupport.post(server, "holder/frequency.json", "holderId", String.valueOf(holderId), "frequency", "2");
        MainActivity main = login("13800000001");
        // The backend goes down after login but before the summary opens, so the summary's load
        // fails. openSummary is not used, because it waits for a loaded name.
        int port = offline();
        main.findViewById(R.id.iv_editor).performClick();
        MyDetailActivity summary = next(main, MyDetailActivity.class);
        summary.findViewById(R.id.ll_device_info).performClick();
        // Even without a load, the device row passes the SIM number from the app's stored holder.
        assertEquals("13900000001", last(summary).getStringExtra(IcapsooActivity.EXTRA_ICAPSOO_NUM));
        summary.findViewById(R.id.rl_jbxx).performClick();
        HolderDetailActivity edit = next(summary, HolderDetailActivity.class);
        // Waits for two toasts counted from the reset in offline(), then starts the backend again
        // on its old port.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        server.start(port);
        ((EditText) edit.findViewById(R.id.name)).setText("Jerry");
        // Saving with only the name filled in must not overwrite the backend's frequency of "2".
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Jerry 2", held("name") + " " + held("frequency"));
        summary.findViewById(R.id.rl_relation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitFor(() -> "Mother".equals(text(summary, R.id.tv_relation)));
        // The relation change refreshes the current holder, which still reports frequency 2.
        assertEquals(2, App.getHolder(summary).getFrequency());
    }

    /** Filled from the cache as the backend is unreachable, saved once it answers again. */
    @Test
    public void editFilledFromCacheKeepsFrequency() throws Exception {
        TestSupport.post(server, "holder/frequency.json", "holderId", String.valueOf(holderId), "frequency", "2");
        MyDetailActivity summary = openSummary(login("13800000001"));
        // Here the summary loaded before the backend stopped, so the edit screen falls back to
        // stored details after one failure toast.
        int port = offline();
        summary.findViewById(R.id.rl_jbxx).performClick();
        HolderDetailActivity edit = next(summary, HolderDetailActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Tom", text(edit, R.id.name));
        server.start(port);
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        // The save did not reset the frequency.
        assertEquals("2", held("frequency"));
    }

    /**
     * No camera without a file for the photo; a folder that cannot be made gives way to the temp
     * folder; a cancelled photo leaves the avatar shown.
     */
    @Test
    public void cameraGetsAFileForThePhotoAndCancelKeepsTheAvatar() throws Exception {
        MyDetailActivity summary = openSummary(login("13800000001"));
        summary.findViewById(R.id.rl_jbxx).performClick();
        HolderDetailActivity edit = next(summary, HolderDetailActivity.class);
        waitFor(() -> text(edit, R.id.icapsoo_num).length() > 0);
        for (Activity screen : new Activity[] {summary, edit}) {
            // With storage removed, choosing the camera starts nothing, which last() reports as
            // null.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            chooseSource(screen, screen.findViewById(R.id.avatar), R.id.button_take_picture);
            assertNull(last(screen));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // A plain file named CapsulePhone takes the name that folder needs, so the folder
            // cannot be made. The camera must still be given a file elsewhere.
            new File(Environment.getExternalStorageDirectory(), "CapsulePhone").createNewFile();
            // The drawable is kept so the check below can show by identity that a cancelled photo
            // leaves the avatar untouched.
            Drawable head = ((ImageView) screen.findViewById(R.id.avatar)).getDrawable();
            chooseSource(screen, screen.findViewById(R.id.avatar), R.id.button_take_picture);
            Intent camera = last(screen);
            shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
            assertSame(head, ((ImageView) screen.findViewById(R.id.avatar)).getDrawable());
            // delete() returning true shows the photo file existed before the camera started.
            // Removing it also leaves the next loop pass starting clean.
            assertTrue(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete());
        }
    }

    // ---- helpers ----

    /** Stops the backend; returns its port, to start it again on. */
    private int offline() throws Exception {
        // The port is read before stopping, so the backend can later start again at the base URL
        // the app already uses.
        int port = new URL(server.getBaseUrl()).getPort();
        server.stop();
        // The toast count restarts here, so callers count only toasts shown while offline.
        ShadowToast.reset();
        return port;
    }

    /** The main screen after logging in with the stored account, once it holds the holders. */
    private MainActivity login(String mobile) throws Exception {
        Intent next = TestSupport.logIn(mobile, "secret1");
        // setup() takes the activity through create, start and resume; the wait covers the holder
        // sync that follows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> App.getHolder(main).getHolderId() == holderId);
        return main;
    }

    /** A second account that follows the device, as after the admin accepted its request. */
    private String follower() throws Exception {
        long id = TestSupport.register(server, "13800000002", "secret1");
        // The follower applies for the device, and the admin accepts by the id of the first system
        // message.
        TestSupport.post(server, "monitor/apply.json", "memberId", String.valueOf(id), "imei", IMEI);
        TestSupport.post(server, "monitor/accept.json", "messageId",
                server.rows("sysMessages").get(0).get("messageId").getAsString());
        return "13800000002";
    }

    /** The summary opened from the main screen's menu, once loaded from the backend. */
    private static MyDetailActivity openSummary(MainActivity main) throws Exception {
        main.findViewById(R.id.iv_editor).performClick();
        MyDetailActivity summary = next(main, MyDetailActivity.class);
        // A non-empty name marks the end of the summary's backend load.
        waitFor(() -> text(summary, R.id.name).length() > 0);
        return summary;
    }

    /** The screen last started; the record of earlier ones (shared by all activities) is dropped. */
    private static Intent last(Activity a) {
        // Returns null when nothing was started, which the camera test relies on.
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Clearing stops an older intent from being read later as the next screen.
        shadowOf(a).clearNextStartedActivities();
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = last(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Fails at once if another screen was started, then builds the expected one with the
        // intent that was actually sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Avatar click, the picture-source chooser answered with one of its buttons. */
    private static void chooseSource(Activity screen, android.view.View avatar, int button) {
        avatar.performClick();
        HeadImageChoiceActivity choice = next(screen, HeadImageChoiceActivity.class);
        // The button makes the chooser set its result, which is read back from its shadow.
        choice.findViewById(button).performClick();
        // receiveResult matches the chooser's launch intent to the request the screen made, so the
        // chooser's own intent goes with its result.
        shadowOf(screen).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    /** A 1200x900 photo written where a camera or gallery app would put it. */
    private static File writePicture(String path) throws Exception {
        File f = new File(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 90. The parent folder of the path must already exist.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The device screen's button, confirmed in its dialog; waits for the screen to close. */
    private static void confirm(IcapsooActivity device) throws Exception {
        device.findViewById(R.id.cancel_button).performClick();
        // btn_add is the confirm button of the dialog the device screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        waitFor(device::isFinishing);
    }

    private String held(String key) {
        // Row 0 is the holder bound in setUp. Fields are read as strings, so numbers compare as
        // text such as "2".
        JsonObject h = server.rows("holders").get(0);
        return h.get(key).getAsString();
    }

    /** The relation the admin gave (the first monitor of the holder). */
    private String relation() {
        // The first monitor row is the admin's link, made when the device was bound.
        return server.rows("monitors").get(0).get("relation").getAsString();
    }

    private static String text(Activity a, int id) {
        // Works for any TextView, buttons included, and returns the text as shown.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
