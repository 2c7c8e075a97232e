/*
 * Drives the app's message screens end to end under Robolectric, against a backend that setUp
 * starts for each test and tearDown stops; setUp also registers the admin member and binds one
 * device to them. Each test seeds rows on the server, logs in through main, and opens a screen. It
 * does that either by tapping a button and building the activity from the intent that tap started
 * (openMessages, started) or by building the activity directly. It then polls with
 * TestSupport.waitFor until list rows appear. rows, row, text and shown read either
 * MessageActivity or SystemMsgActivity, choosing view ids by the activity's class, while
 * sysMessage and follows check the server's tables afterwards.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.ui.InviteFollowActivity;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.PushMsgDetailGoogleMapActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.it.capsule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * ADMIN is the mobile of the member registered in setUp, who owns the device bound with IMEI;
     * tests log in with it and also look for it as row text on the invited member's side.
     */
    private static final String ADMIN = "13800000001", IMEI = "861234567890123";

    /**
     * A new server per test, so rows seeded or created by one test never reach another.
     */
    private BackendServer server;
    /**
     * Id returned by bindDevice; passed when seeding log messages and compared with holderId in
     * follows.
     */
    private long holder;

    /** A geocoder that knows one street for every point. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Harbour Street");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The member id returned by register is passed straight into bindDevice, so the device
        // belongs to ADMIN.
        holder = TestSupport.bindDevice(server, TestSupport.register(server, ADMIN, "secret1"),
                IMEI, "13900000001", "Tom");
        TestSupport.installGooglePlay();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** "yyyy-MM-dd HH:mm:ss" the given minutes before now. */
    private static String minutesAgo(int minutes) {
        // Uses the default time zone, the same one the app formats times with when it labels rows
        // today or yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutes);
        // Locale.US keeps the digits plain whatever the default locale; for example, with the
        // clock at 12:00, minutesAgo(90) gives that day at 10:30:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /** Logs in; the main screen, already left for another screen as the caller starts it. */
    private static MainActivity main(String mobile) throws Exception {
        // Sets App's holder to null first, so a second call in one test, as when members take
        // turns, begins without a holder kept from the earlier call.
        App.setHolder(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                TestSupport.logIn(mobile, "secret1")).setup();
        // Runs the work the main screen posted during setup before it is paused.
        shadowOf(Looper.getMainLooper()).idle();
        return main.pause().stop().get();
    }

    /** Logs in and taps the main screen's message button; the message centre once its rows came. */
    private MessageActivity openMessages(String mobile, int rows) throws Exception {
        MainActivity main = main(mobile);
        // The click only queues an intent; started builds the screen from it.
        main.findViewById(R.id.btn_home_right).performClick();
        return started(main, MessageActivity.class, rows);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type, final int rows) throws Exception {
        // getNextStartedActivity takes the oldest queued intent of from, so each call consumes the
        // one the last click made.
        final T a = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        // With rows 0 this returns at once, which lets a caller wait for an empty-list view
        // instead.
        TestSupport.waitFor(() -> rows(a).size() >= rows);
        return a;
    }

    /** The message rows shown, header and footer left out. */
    private static List<View> rows(Activity a) {
        // The two screens keep their lists under different ids, so the id is chosen by class.
        ListView lv = (ListView) a.findViewById(a instanceof MessageActivity ? R.id.lv_message
                : R.id.follow_member_listview);
        // A ListView only holds child views for laid-out positions, so it is measured and laid out
        // 480 by 8000 pixels to make all loaded rows children before they are read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        List<View> list = new java.util.ArrayList<View>();
        // Skips headers at the start and footers at the end; with one header, twenty messages and
        // one footer there are 22 children, and i runs from 1 to 20.
        for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount() - lv.getFooterViewsCount(); i++) {
            list.add(lv.getChildAt(i));
        }
        return list;
    }

    /**
     * Returns the first row whose message text contains text, or null, which tests poll for with
     * waitFor.
     */
    private static View row(Activity a, String text) {
        for (View r : rows(a)) {
            if (text(r, a instanceof MessageActivity ? R.id.tv_content : R.id.item_msg).contains(text)) {
                return r;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A follow request of another member, as their phone sends it. */
    private void apply(String mobile) throws Exception {
        // Registers a new member and posts the follow request the device's owner must answer; this
        // creates a system message of type 4.
        long follower = TestSupport.register(server, mobile, "secret1");
        TestSupport.post(server, "monitor/apply.json", "imei", IMEI, "memberId", "" + follower);
    }

    /**
     * Returns the first system message of that type, or null while none exists yet.
     */
    private JsonObject sysMessage(int type) {
        for (JsonObject o : server.rows("sysMessages")) {
            if (o.get("type").getAsInt() == type) {
                return o;
            }
        }
        return null;
    }

    private boolean follows(String mobile) {
        // The last member with that mobile wins; id stays -1 when no member has it.
        long id = -1;
        for (JsonObject m : server.rows("members")) {
            id = m.get("mobile").getAsString().equals(mobile) ? m.get("memberId").getAsLong() : id;
        }
        for (JsonObject m : server.rows("monitors")) {
            // A monitors row that links the member to this test's device means the follow took
            // effect.
            if (m.get("memberId").getAsLong() == id && m.get("holderId").getAsLong() == holder) {
                return true;
            }
        }
        return false;
    }

    private void pullDown(ListView lv) {
        // One gesture sharing down time t: press at y 10, drag to y 600 within 50 ms, lift at 100
        // ms, a 590-pixel pull from the top of the list.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void messageCentreListsMessagesNewestFirstAndRefreshes() throws Exception {
        // Seeded one minute, one day and three days back; with the follow request made next, the
        // centre has four rows.
        server.seedLogMessage(holder, 12, minutesAgo(1), "Park Road", 22.5, 114.0, "Park Road");
        server.seedLogMessage(holder, 14, minutesAgo(24 * 60), "School gate", 22.6, 114.1, "School gate");
        server.seedLogMessage(holder, 20, minutesAgo(3 * 24 * 60), "Moved", 22.6, 114.1, "");
        apply("13800000002");
        MessageActivity a = openMessages(ADMIN, 4);

        List<View> rows = rows(a);
        // The follow request is the newest row, so it comes first.
        assertTrue(text(rows.get(0), R.id.tv_content).contains("13800000002"));
        assertFalse(shown(rows.get(0), R.id.iv_read));
        // The second row is the log message from one minute ago; its time carries the today label
        // and its unread dot is shown.
        assertEquals("Park Road", text(rows.get(1), R.id.tv_content));
        assertTrue(text(rows.get(1), R.id.tv_time_one).contains(a.getString(R.string.home_today)));
        assertTrue(shown(rows.get(1), R.id.iv_read));
        assertEquals(R.drawable.message_location_icon, shadowOf(
                ((ImageView) rows.get(1).findViewById(R.id.iv_message_type)).getDrawable()).getCreatedFromResId());
        // One day back carries the yesterday label.
        assertTrue(text(rows.get(2), R.id.tv_time_one).contains(a.getString(R.string.home_yestoday)));
        assertEquals("Moved", text(rows.get(3), R.id.tv_content));
        // Older rows start with the month and day; characters 5 to 10 of "yyyy-MM-dd HH:mm:ss" are
        // "MM-dd".
        assertTrue(text(rows.get(3), R.id.tv_time_one).startsWith(minutesAgo(3 * 24 * 60).substring(5, 10)));

        // Seeded now, so after the pull it is the newest row.
        server.seedLogMessage(holder, 17, minutesAgo(0), "Low battery", 22.5, 114.0, "");
        // Wall time is measured around the pull and one idle of the main looper to show the
        // request runs off the main thread.
        long t = System.currentTimeMillis();
        pullDown((ListView) a.findViewById(R.id.lv_message));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - t < 1000); // the pull does not hold the main thread
        // Advancing the clock one second lets work the pull delayed run before the new row is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> row(a, "Low battery") != null);
        // The icon is read from the resource the drawable was created from.
        assertEquals(R.drawable.message_electic_icon, shadowOf(((ImageView) row(a, "Low battery")
                .findViewById(R.id.iv_message_type)).getDrawable()).getCreatedFromResId());

        // seen rows are stored read: a second visit shows no dots
        MessageActivity again = openMessages(ADMIN, 5);
        // Five rows are the four from before plus the low battery message; the dot that showed on
        // the first visit is gone.
        assertFalse(shown(row(again, "Park Road"), R.id.iv_read));
    }

    /** Pages come newest first; the footer's button and a scroll to the end each load the next. */
    @Test
    public void twentyMessagesBringLoadMore() throws Exception {
        // Message i is 100 - i minutes old, so Place 44, at 56 minutes, is the newest.
        for (int i = 0; i < 45; i++) {
            server.seedLogMessage(holder, 12, minutesAgo(100 - i), "Place " + i, 22.5, 114.0, "");
        }
        // The first page holds twenty rows.
        MessageActivity a = openMessages(ADMIN, 20);
        ListView lv = (ListView) a.findViewById(R.id.lv_message);
        assertEquals(20, rows(a).size());
        // Newest first means Place 44 is on the first page.
        assertNotNull(row(a, "Place 44"));
        assertEquals(1, lv.getFooterViewsCount());

        // a page that fails can be asked for again
        View load = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.bt_load);
        // Port 1 on the loopback address takes no connection, so the next page request fails.
        App.REAL_API_HOST = "http://127.0.0.1:1/";
        // resetUrl follows every host change here, both before the failing click and before the
        // one that succeeds.
        ApiInt.resetUrl();
        load.performClick();
        // After the failure the load button is visible again to be pressed.
        TestSupport.waitFor(() -> load.getVisibility() == View.VISIBLE);
        App.REAL_API_HOST = server.getBaseUrl();
        ApiInt.resetUrl();
        load.performClick();
        // The retried page adds twenty more rows.
        TestSupport.waitFor(() -> rows(a).size() == 40);
        assertEquals(1, lv.getFooterViewsCount());
        AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
        // First visible 0 and visible count equal to the total report the last item on screen; the
        // idle state that follows asks for the next page.
        scroll.onScroll(lv, 0, lv.getCount(), lv.getCount());
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two seconds of clock let any delayed load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> rows(a).size() == 45);
        // The last page brings the remaining five, and the footer is removed.
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void deletedMessagesDoNotComeBack() throws Exception {
        server.seedLogMessage(holder, 12, minutesAgo(5), "Park Road", 22.5, 114.0, "");
        apply("13800000002");
        MessageActivity a = openMessages(ADMIN, 2);

        // One log message and one follow request, so both kinds are deleted and both server tables
        // are checked.
        for (String text : new String[] {"Park Road", "13800000002"}) {
            View r = row(a, text);
            // The long click on the row's content comes before the tap on its delete icon.
            r.findViewById(R.id.rl_longonclik).performLongClick();
            r.findViewById(R.id.iv_delete).performClick();
            TestSupport.waitFor(() -> row(a, text) == null);
        }
        // Both tables are empty, so each deletion reached the server and not only the list.
        assertTrue(server.rows("logMessages").isEmpty());
        assertTrue(server.rows("sysMessages").isEmpty());
        // rows 0 makes the helper return at once; the no-data view is awaited instead.
        MessageActivity again = openMessages(ADMIN, 0);
        TestSupport.waitFor(() -> shown(again.getWindow().getDecorView(), R.id.ll_nodata));
        assertEquals(0, rows(again).size());

        // a message that came later shows on a pull in the emptied list
        server.seedLogMessage(holder, 12, minutesAgo(1), "School gate", 22.5, 114.0, "");
        // The pull is on the first screen, whose list the deletions emptied.
        pullDown((ListView) a.findViewById(R.id.lv_message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> row(a, "School gate") != null);
    }

    /** Positions of the last days still come when the system messages cannot be fetched. */
    @Test
    public void positionsComeWhenSystemMessagesFail() throws Exception {
        server.seedLogMessage(holder, 12, minutesAgo(5), "Park Road", 22.5, 114.0, "");
        MainActivity main = main(ADMIN);
        main.findViewById(R.id.btn_home_right).performClick();
        // The host is unreachable only while create runs and is restored before start and resume,
        // so what the screen requests during create fails while later requests reach the backend.
        App.REAL_API_HOST = "http://127.0.0.1:1/";
        ApiInt.resetUrl();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).create();
        App.REAL_API_HOST = server.getBaseUrl();
        ApiInt.resetUrl();
        MessageActivity a = c.start().resume().visible().get();
        TestSupport.waitFor(() -> row(a, "Park Road") != null);
    }

    /** A notification of another device, tapped while the message centre is open, shows that device's messages. */
    @Test
    public void notificationOfAnotherDeviceShowsItsMessagesInTheOpenCentre() throws Exception {
        // The first member row is the admin from setUp, so the second device belongs to the same
        // member.
        long amy = TestSupport.bindDevice(server, server.rows("members").get(0).get("memberId").getAsLong(),
                "861234567890124", "13900000002", "Amy");
        server.seedLogMessage(holder, 12, minutesAgo(5), "Park Road", 22.5, 114.0, "");
        server.seedLogMessage(amy, 12, minutesAgo(3), "School gate", 22.5, 114.0, "");
        MainActivity main = main(ADMIN);
        main.findViewById(R.id.btn_home_right).performClick();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> row(c.get(), "Park Road") != null);

        // A push naming the second device by holderId; the notification it raises carries the
        // intent that is read next.
        TestSupport.push("cmd", "4", "title", "Follow request", "holderId", String.valueOf(amy));
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The saved intent is delivered to the centre already open, as a new intent, not a new
        // screen.
        c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        TestSupport.waitFor(() -> row(c.get(), "School gate") != null);
    }

    @Test
    public void requestAndInvitationAreAnsweredInTheMessageCentre() throws Exception {
        // Both members exist before either asks or is invited.
        TestSupport.register(server, "13800000002", "secret1");
        TestSupport.register(server, "13800000003", "secret1");
        // a follower asks through the scan screen
        MainActivity main = main("13800000002");
        // The scan screen gets the device's imei as an extra, as a scan would give it.
        ScanResultActivity scan = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(main, ScanResultActivity.class).putExtra("imei", IMEI)).setup().get();
        scan.findViewById(R.id.AcCapsule_CommitBtn).performClick();
        // The follower's request arrives as a type 4 system message.
        TestSupport.waitFor(() -> sysMessage(4) != null);
        // the admin invites another one
        main = main(ADMIN);
        InviteFollowActivity invite = Robolectric.buildActivity(InviteFollowActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.et_invite_follow_phone)).setText("13800000003");
        invite.findViewById(R.id.ActInvite_CommitBtn).performClick();
        // The invitation arrives as a type 5 system message.
        TestSupport.waitFor(() -> sysMessage(5) != null);

        MessageActivity a = openMessages(ADMIN, 2);
        View request = row(a, "13800000002");
        // The admin sees the invitation they sent but no accept button on it; only the invited
        // member answers it.
        assertFalse(shown(row(a, "13800000003"), R.id.item_accept_button));
        request.findViewById(R.id.item_agree_button).performClick();
        TestSupport.waitFor(() -> shown(request, R.id.item_isagree_button));
        // Agreeing sets the message state to 1 and adds the follower's monitors row.
        assertEquals(1, sysMessage(4).get("state").getAsInt());
        assertTrue(follows("13800000002"));
        // After agreeing, the centre starts the main screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The invited member's own centre shows the invitation, found by the admin's mobile in its
        // text.
        MessageActivity c = openMessages("13800000003", 1);
        View invitation = row(c, ADMIN);
        invitation.findViewById(R.id.item_accept_button).performClick();
        TestSupport.waitFor(() -> shown(invitation, R.id.item_isaccept_button));
        assertEquals(1, sysMessage(5).get("state").getAsInt());
        assertTrue(follows("13800000003"));
        assertFalse(shown(invitation, R.id.item_accept_button));
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void positionOpensOnTheMapAndRowsWithoutTextLookTheirAddressUp() throws Exception {
        // Coordinates pass to the map as integers scaled by a million: 22.543096 becomes 22543096.
        server.seedLogMessage(holder, 12, minutesAgo(1), "Park Road", 22.543096, 114.0, "");
        // Empty text makes the row look its address up with the geocoder.
        server.seedLogMessage(holder, 14, minutesAgo(2), "", 22.6, 114.1, "");
        // A position of 0, 0 opens no map and shows a toast instead.
        server.seedLogMessage(holder, 17, minutesAgo(3), "Nowhere", 0, 0, "");
        MessageActivity a = openMessages(ADMIN, 3);
        // The looked-up address appears once the lookup returns.
        TestSupport.waitFor(() -> row(a, "1 Harbour Street") != null);

        // a tap on the row's text, and one beside it (the list's own item click)
        View park = row(a, "Park Road");
        park.findViewById(R.id.rl_longonclik).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(PushMsgDetailGoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(22543096, map.getIntExtra("latitude", 0));
        // Opening the position marks the row read, so its dot goes.
        assertFalse(shown(row(a, "Park Road"), R.id.iv_read));
        // The map screen must build from the intent the row produced.
        Robolectric.buildActivity(PushMsgDetailGoogleMapActivity.class, map).setup();

        ListView lv = (ListView) a.findViewById(R.id.lv_message);
        // One past the headers is the second message row, the one with empty text; its position is
        // passed as both position and id.
        int sos = lv.getHeaderViewsCount() + 1;
        lv.performItemClick(lv.getChildAt(sos), sos, sos);
        // 22.6 scaled by a million gives 22600000.
        assertEquals(22600000, shadowOf(a).getNextStartedActivity().getIntExtra("latitude", 0));

        row(a, "Nowhere").findViewById(R.id.rl_longonclik).performClick();
        assertEquals(a.getString(R.string.coordinate_info), ShadowToast.getTextOfLatestToast());
        // No screen is started for the position at 0, 0.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void recordingIsFetchedOnceKeptAndPlayed() throws Exception {
        // Four bytes are stored, so the file kept on disk must be four bytes long.
        server.seedRecording(holder, minutesAgo(1), 3, new byte[] {1, 2, 3, 4});
        MessageActivity a = openMessages(ADMIN, 1);
        // The recording is kept under Voice in the app's directory from CommonUtils.getDir.
        File kept = new File(CommonUtils.getDir(a) + "Voice/1.amr");
        // Without this media info the shadow player has nothing to play; with it, play lasts 3000
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        View r = rows(a).get(0);
        ImageView play = (ImageView) r.findViewById(R.id.iv_record_to_play);
        r.findViewById(R.id.ll_record).performClick();
        // The play icon turns into an animation while the recording plays.
        AnimationDrawable anim = (AnimationDrawable) play.getDrawable();
        assertTrue(anim.isRunning());
        TestSupport.waitFor(() -> kept.exists());
        assertEquals(4, Files.readAllBytes(kept.toPath()).length);
        // Four seconds pass the 3000 ms length, so play completes and the animation stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(anim.isRunning());

        // kept: the second play needs no backend
        server.stop();
        // Toasts are counted before the second play; the same count after it shows no error was
        // raised.
        int toasts = ShadowToast.shownToastCount();
        r.findViewById(R.id.ll_record).performClick();
        // With the server stopped, the animation still runs, so the second play comes from the
        // kept file.
        assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void recordingThatCannotBeFetchedOrPlayedSaysSo() throws Exception {
        // No media info is registered for these recordings, unlike the play test.
        server.seedRecording(holder, minutesAgo(1), 3, new byte[] {1, 2});
        server.seedRecording(holder, minutesAgo(2), 3, new byte[] {1, 2});
        MessageActivity a = openMessages(ADMIN, 2);

        // fetched, but no player takes it
        rows(a).get(0).findViewById(R.id.ll_record).performClick();
        TestSupport.waitFor(() -> a.getString(R.string.paly_erreor).equals(ShadowToast.getTextOfLatestToast()));

        // With the server gone, the second recording cannot be fetched.
        server.stop();
        rows(a).get(1).findViewById(R.id.ll_record).performClick();
        TestSupport.waitFor(() -> a.getString(R.string.message_download_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A failed fetch leaves the play animation stopped.
        assertFalse(((AnimationDrawable) ((ImageView) rows(a).get(1).findViewById(R.id.iv_record_to_play))
                .getDrawable()).isRunning());
    }

    @Test
    public void systemMessagesFromSettingsAreAnswered() throws Exception {
        apply("13800000002");
        main(ADMIN);
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        // The settings screen's message entry opens the system messages, from which started builds
        // them.
        settings.findViewById(R.id.msg_layout).performClick();
        SystemMsgActivity s = started(settings, SystemMsgActivity.class, 1);

        View request = row(s, "13800000002");
        // The follow request shows the agree button before it is answered.
        assertTrue(shown(request, R.id.item_agree_button));
        request.findViewById(R.id.item_refuse_button).performClick();
        TestSupport.waitFor(() -> shown(request, R.id.item_isrefuse_button));
        // Refusing sets the state to -1 and adds no monitors row.
        assertEquals(-1, sysMessage(4).get("state").getAsInt());
        assertFalse(follows("13800000002"));
    }

    /** An answer that comes after its row was scrolled away marks its own message, not the one now in the row. */
    @Test
    public void lateAnswerMarksOnlyItsOwnSystemMessage() throws Exception {
        // Both late-answer tests share the setup and the check; only how the screen is reached
        // differs.
        sixRequestsInTouchMode();
        main(ADMIN);
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        settings.findViewById(R.id.msg_layout).performClick();
        refuseAndScrollOn(Robolectric.buildActivity(SystemMsgActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get());
    }

    /** The same in the message centre. */
    @Test
    public void lateAnswerMarksOnlyItsOwnMessageInTheCentre() throws Exception {
        sixRequestsInTouchMode();
        MainActivity main = main(ADMIN);
        main.findViewById(R.id.btn_home_right).performClick();
        refuseAndScrollOn(Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());
    }

    /** Six follow requests, and a screen in touch mode, as a phone is once it is tapped. */
    private void sixRequestsInTouchMode() throws Exception {
        // Mobiles ending 2 to 7 make six follow requests.
        for (int i = 2; i <= 7; i++) {
            apply("1380000000" + i);
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static void refuseAndScrollOn(Activity a) throws Exception {
        // The message text view and the list are chosen by class, as in rows and row.
        int msg = a instanceof MessageActivity ? R.id.tv_content : R.id.item_msg;
        ListView lv = (ListView) a.findViewById(a instanceof MessageActivity ? R.id.lv_message
                : R.id.follow_member_listview);
        // All six requests are loaded and at least three rows have views before one is answered.
        TestSupport.waitFor(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 6
                && lv.getChildCount() > 2);
        // The first row after the headers is answered; its text is kept to find its request later.
        View row = lv.getChildAt(lv.getHeaderViewsCount());
        String refused = text(row, msg);
        // A new toast is taken as the sign the answer came back.
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(R.id.item_refuse_button).performClick();
        lv.scrollListBy(row.getBottom() + 1); // its view moves on to another request before the answer comes
        // The same view now shows another request's text, so marking the view would mark the wrong
        // one.
        assertFalse(refused.equals(text(row, msg)));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Among the rows on screen, only the one showing the refused request's text carries the
        // refused mark; views without a message text are skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (r.findViewById(msg) != null) {
                assertEquals(refused.equals(text(r, msg)), shown(r, R.id.item_isrefuse_button));
            }
        }
    }

    /** Leaving the system messages while they load closes the progress box; a late failure does not show it again. */
    @Test
    public void leavingSystemMessagesWhileTheyLoadClosesTheProgress() throws Exception {
        main(ADMIN);
        // The server is stopped before the screen is built, so its load can only fail, and that
        // failure comes late.
        server.stop();
        ActivityController<SystemMsgActivity> c = Robolectric.buildActivity(SystemMsgActivity.class).create().start()
                .resume();
        // The progress box shows while the load is pending.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        c.get().findViewById(R.id.ActFollow_BackBtn).performClick();
        // Leaving and destroying the screen closes the box.
        c.pause().stop().destroy();
        assertFalse(hud.isShowing());
        // Twenty-five idles of the main looper twenty milliseconds apart, half a second, let the
        // failed request's callback run on the main thread.
        for (int i = 0; i < 25; i++) { // the failure comes after the screen is gone
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The box stays closed after the late failure is handled.
        assertFalse(hud.isShowing());
    }
}
