/*
 * Drives the SOS number list, follow list, invitation and system messages as an admin and as a
 * follower, against a BackendServer that tests set up by direct posts and check by reading its
 * tables. setUp registers the admin. Each test then binds a device, optionally with a follower who
 * has applied and been accepted, logs in through MainActivity and waits until the holder has
 * loaded. open() clicks a view, checks which screen started, keeps that intent in started and
 * builds the screen from it, so a result can later be handed back for that exact launch. Rows are
 * taken from the adapter by index.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.FollowMemberActivity;
import com.brasavel.capsule.ui.InviteFollowActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.SOSAddActivity;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.utils.App;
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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosFollowTest {

    /**
     * ADMIN is registered in setUp, and FAN only in tests that register it; SIM is the device
     * number that receives the slot SMS.
     */
    private static final String ADMIN = "13900000001", FAN = "13900000002", PW = "secret1";
    private static final String IMEI = "860000000000001", SIM = "13700000001";
    private BackendServer server;
    /**
     * adminId comes from registration, and holderId from binding; tests post with holderId to add
     * numbers or list monitors.
     */
    private long adminId, holderId;
    /**
     * Intent of the latest screen built through open(), which receiveResult needs to match a
     * result to its launch.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.installGooglePlay();
        adminId = TestSupport.register(server, ADMIN, PW);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device bound to the admin, of the given type, and FAN following it (applied and accepted). */
    private void bindWithFollower(String type) throws Exception {
        // The type is set before binding so the bound device has it; these tests use "2" for the
        // SOS list and "1" for the follow list.
        server.setDeviceType(IMEI, type);
        bind();
        long fan = TestSupport.register(server, FAN, PW);
        TestSupport.post(server, "monitor/apply.json", "imei", IMEI, "memberId", String.valueOf(fan));
        // The apply creates a system message, and accepting it by its messageId completes the
        // follow; get(0) takes the first sysMessages row as that message.
        TestSupport.post(server, "monitor/accept.json", "messageId", server.rows("sysMessages").get(0).get("messageId").getAsString());
    }

    private void bind() throws Exception {
        holderId = TestSupport.bindDevice(server, adminId, IMEI, SIM, "Tom");
    }

    private MainActivity main(String mobile) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(mobile, PW)).setup().get();
        // Clicks need the loaded holder, so this polls until App's holder has a non-zero id.
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() != 0);
        return main;
    }

    /** Clicks the view and starts the screen it opens. */
    private <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        view.performClick();
        started = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click opened a different screen; building from the same intent
        // passes its extras on.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private SOSActivity sos(String mobile, final int rows) throws Exception {
        MainActivity main = main(mobile);
        final SOSActivity sos = open(main, main.findViewById(R.id.sos_layout), SOSActivity.class);
        // Waits for the exact final row count so that assertions never read a half-loaded list.
        TestSupport.waitFor(() -> list(sos).getAdapter() != null && list(sos).getAdapter().getCount() == rows);
        return sos;
    }

    private static ListView list(Activity a) {
        // SOSActivity uses the SOS list id, and every other screen, including the messages screen,
        // uses the follow list id.
        return (ListView) a.findViewById(a instanceof SOSActivity ? R.id.lv_soslist : R.id.follow_member_listview);
    }

    private static View row(Activity a, int i) {
        ListView lv = list(a);
        // A null convertView makes the adapter inflate a new row bound to position i.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void tap(ListView lv, int i) {
        // Runs the list's item click listener, with both position and id set to i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** The dialog's view with that id. */
    private static View inDialog(int id) {
        // The option dialogs opened by a row tap or the add button are the latest dialog shown.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private JsonObject family(String mobile) {
        // A linear search of the backend's family numbers by mobile; null when there is none,
        // which tests use to prove a deletion.
        for (JsonObject o : server.rows("familyNumbers")) {
            if (o.get("mobile").getAsString().equals(mobile)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void sosListShowsNumbersSlotsAdminAndFollower() throws Exception {
        bindWithFollower("2");
        // The admin's number is put in slot 1 before the list loads, and the list then shows the
        // admin row followed by the follower row.
        TestSupport.post(server, "family_number/set_sort.json", "familyNumberId",
                family(ADMIN).get("familyNumberId").getAsString(), "sort", "1");
        SOSActivity sos = sos(ADMIN, 2);

        View own = row(sos, 0), fan = row(sos, 1);
        assertEquals(ADMIN, text(own, R.id.tv_number));
        // The slot number is shown as text in iv_isnumber.
        assertEquals("1", text(own, R.id.iv_isnumber));
        assertEquals(str(R.string.isadmin), text(own, R.id.tv_admin));
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_admin).getVisibility());
        assertEquals(FAN, text(fan, R.id.tv_name));
        // The follower row hides the slot and shows the follow marker.
        assertEquals(View.INVISIBLE, fan.findViewById(R.id.iv_isnumber).getVisibility());
        assertEquals(View.VISIBLE, fan.findViewById(R.id.iv_attention).getVisibility());
    }

    @Test
    public void adminAddsTypedNumberAfterHints() throws Exception {
        bind();
        final SOSActivity sos = sos(ADMIN, 1);
        sos.findViewById(R.id.ib_add_number).performClick();
        // The add button opens a dialog whose ll_add_sos option launches SOSAddActivity.
        SOSAddActivity add = open(sos, inDialog(R.id.ll_add_sos), SOSAddActivity.class);

        // The name is checked before the number, and each missing field gets its own prompt toast.
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals(str(R.string.add_sos_input_name), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("Grandma");
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals(str(R.string.add_sos_input_number), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13600000009");
        add.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(add::isFinishing);

        // Robolectric does not pass the child's result back by itself, so RESULT_OK is delivered
        // for the launch kept in started, and the list reloads to two rows.
        shadowOf(sos).receiveResult(started, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> list(sos).getAdapter().getCount() == 2);
        assertEquals("Grandma", text(row(sos, 1), R.id.tv_name));
        assertEquals("13600000009", text(row(sos, 1), R.id.tv_number));
    }

    /** The host's contacts: one phone row, whatever is asked. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The number carries a dash and a space, and the test expects the add screen to strip
            // them: "136-0000 0008" becomes "13600000008".
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DATA1});
            c.addRow(new Object[] {"Grandpa", "7", "136-0000 0008"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type lookups give null, and writes return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void adminAddsNumberPickedFromContacts() throws Exception {
        // Registered under the contacts authority before any screen is built, so the pick result
        // resolves against it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        bind();
        SOSActivity sos = sos(ADMIN, 1);
        sos.findViewById(R.id.ib_add_number).performClick();
        final SOSAddActivity add = open(sos, inDialog(R.id.ll_add_sos), SOSAddActivity.class);

        add.findViewById(R.id.tv_byphone).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The returned URI ends in id 7, the same _ID as the single provider row.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("Grandpa", ((EditText) add.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13600000008", ((EditText) add.findViewById(R.id.et_phone)).getText().toString());
        add.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(add::isFinishing);
        // The backend keeps the picked name with the stripped number.
        assertEquals("Grandpa", family("13600000008").get("name").getAsString());
    }

    @Test
    public void adminSetsSlotAndDeviceGetsSms() throws Exception {
        bind();
        final SOSActivity sos = sos(ADMIN, 1);
        tap(list(sos), 0);
        // The second slot option assigns slot 2, and the test waits until the row shows it.
        inDialog(R.id.ll_set_number2).performClick();
        TestSupport.waitFor(() -> "2".equals(text(row(sos, 0), R.id.iv_isnumber)));

        assertEquals("2", family(ADMIN).get("sort").getAsString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(SIM, sms.getDestinationAddress());
        // The SMS goes to the device's SIM as mobile, ",u_sms_phone,", slot, "@", mobile, for
        // example "13900000001,u_sms_phone,2@13900000001".
        assertEquals(ADMIN + ",u_sms_phone,2@" + ADMIN, sms.getText());
    }

    @Test
    public void deleteRefusesOwnAsksForFollowerAndDeletesOthers() throws Exception {
        bindWithFollower("2");
        // A third number is added on the server before the list loads, giving the rows admin,
        // follower, Aunt.
        TestSupport.post(server, "family_number/add.json", "holderId", String.valueOf(holderId),
                "name", "Aunt", "mobile", "13600000007");
        final SOSActivity sos = sos(ADMIN, 3);

        tap(list(sos), 0);
        inDialog(R.id.ll_delete).performClick();
        // The admin's own row cannot be deleted; only a toast appears.
        assertEquals(str(R.string.sos_number_delete_self), ShadowToast.getTextOfLatestToast());

        tap(list(sos), 2);
        inDialog(R.id.ll_delete).performClick();
        // A plain number is deleted without confirmation, and the list and the backend both lose
        // it.
        TestSupport.waitFor(() -> list(sos).getAdapter().getCount() == 2);
        assertEquals(null, family("13600000007"));

        tap(list(sos), 1);
        inDialog(R.id.ll_delete).performClick();
        // The follower row asks for confirmation first. Confirming ends the follow, leaving one
        // monitors row and removing the follower's family number.
        assertEquals(str(R.string.sos_attention_after), ((TextView) inDialog(R.id.tv_message)).getText().toString());
        inDialog(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> list(sos).getAdapter().getCount() == 1);
        assertEquals(1, server.rows("monitors").size());
        assertEquals(null, family(FAN));
    }

    @Test
    public void followCancelFailingOnTheNetworkClosesItsProgress() throws Exception {
        bindWithFollower("2");
        final SOSActivity sos = sos(ADMIN, 2);
        // The server is stopped before the confirmation, so the cancel request fails.
        server.stop();
        tap(list(sos), 1);
        inDialog(R.id.ll_delete).performClick();
        inDialog(R.id.btn_add).performClick();
        // Right after confirming, the latest dialog is the progress dialog, and it must close once
        // the network error toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitFor(() -> str(R.string.unknown_network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void nonAdminMayNotChangeNumbers() throws Exception {
        bindWithFollower("2");
        SOSActivity sos = sos(FAN, 2);
        // For a follower the add button is hidden, and tapping a row only shows the
        // admin-permission toast.
        assertEquals(View.GONE, sos.findViewById(R.id.ib_add_number).getVisibility());
        tap(list(sos), 0);
        assertEquals(str(R.string.administrator_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminRemovesFollowerAfterConfirmation() throws Exception {
        bindWithFollower("1");
        MainActivity main = main(ADMIN);
        final FollowMemberActivity follow = open(main, main.findViewById(R.id.follow_member_layout),
                FollowMemberActivity.class);
        TestSupport.waitFor(() -> list(follow).getAdapter() != null);
        assertEquals(2, list(follow).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(follow, 0).findViewById(R.id.follow_item_admin).getVisibility());
        assertEquals(FAN, text(row(follow, 1), R.id.follow_item_mobile));
        assertEquals(View.GONE, row(follow, 1).findViewById(R.id.follow_item_admin).getVisibility());

        ListView lv = list(follow);
        // A long click on the admin row opens no confirmation; one on the follower row does.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(follow, 0), 0, 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(follow, 1), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The message is built from the follower's mobile and the holder name "Tom" given at
        // binding.
        assertEquals(follow.getString(R.string.member_cancel_attention, FAN, "Tom"),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list(follow).getAdapter().getCount() == 1);
        // Checks the raw monitor/list reply for the follower's number.
        assertFalse(TestSupport.post(server, "monitor/list.json", "holderId", String.valueOf(holderId)).contains(FAN));
    }

    @Test
    public void inviteByMobileReachesInviteesMessages() throws Exception {
        bind();
        TestSupport.register(server, FAN, PW);
        final SOSActivity sos = sos(ADMIN, 1);
        sos.findViewById(R.id.ib_add_number).performClick();
        final InviteFollowActivity invite = open(sos, inDialog(R.id.ll_yaoqing), InviteFollowActivity.class);
        EditText phone = (EditText) invite.findViewById(R.id.et_invite_follow_phone);
        View send = invite.findViewById(R.id.ActInvite_CommitBtn);

        send.performClick();
        // The checks run in order: an empty number, then the admin's own number, then an
        // unregistered number (known only after the server replies), and finally a registered one,
        // which finishes the screen.
        assertEquals(str(R.string.register_first_step_title), ShadowToast.getTextOfLatestToast());
        phone.setText(ADMIN);
        send.performClick();
        assertEquals(str(R.string.invite_self), ShadowToast.getTextOfLatestToast());
        phone.setText("13900000009");
        send.performClick();
        TestSupport.waitFor(() -> str(R.string.invite_no_user).equals(ShadowToast.getTextOfLatestToast()));
        phone.setText(FAN);
        send.performClick();
        TestSupport.waitFor(invite::isFinishing);
        assertEquals(str(R.string.invite_succeed), ShadowToast.getTextOfLatestToast());

        // Clears the admin's static holder before logging in as the follower.
        App.setHolder(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(FAN, PW)).setup().get();
        SystemSettingsActivity settings = open(main, main.findViewById(R.id.app_set_layout), SystemSettingsActivity.class);
        final SystemMsgActivity msgs = open(settings, settings.findViewById(R.id.msg_layout), SystemMsgActivity.class);
        TestSupport.waitFor(() -> list(msgs).getAdapter() != null);
        // The follower's first system message names the inviting admin.
        assertTrue(text(row(msgs, 0), R.id.item_msg).contains(ADMIN));
    }

    @Test
    public void refusedOrFailedChangesOnlyShowToasts() throws Exception {
        bind();
        TestSupport.post(server, "family_number/add.json", "holderId", String.valueOf(holderId),
                "name", "Aunt", "mobile", "13600000007");
        final SOSActivity sos = sos(ADMIN, 2);
        // The number is deleted on the server after the list has loaded, so the row is still
        // shown. Setting its slot gets the backend's "number not found" as a toast, and no SMS is
        // sent.
        TestSupport.post(server, "family_number/delete.json", "familyNumberId",
                family("13600000007").get("familyNumberId").getAsString());

        tap(list(sos), 1);
        inDialog(R.id.ll_set_number1).performClick();
        TestSupport.waitFor(() -> "number not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // With the server down, the delete fails with the generic network error toast.
        server.stop();
        tap(list(sos), 1);
        inDialog(R.id.ll_delete).performClick();
        TestSupport.waitFor(() -> str(R.string.unknown_network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
