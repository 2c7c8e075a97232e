/*
 * Exercises the main screen under Robolectric: syncing holders from a backend started for each
 * test, drawing a day's positions on the map, picking days through the title calendar, replaying a
 * past day, switching holders, the side-menu rows and the update check. Each test seeds backend
 * data first, then opens MainActivity through open(), which waits until the map exists and the
 * expected holder is current. Later backend changes reach the screen through newIntent with
 * isinit, a pushed message, or the fragment's refresh task run by hand. Map state is read from the
 * GoogleMap's shapes list and local state through DBAdapter, and waitFor polls wherever loading
 * runs off the main thread.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.AboutCapsuleActivity;
import com.brasavel.capsule.ui.AddCapsuleActivity;
import com.brasavel.capsule.ui.FollowMemberActivity;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.SecurityZoneListActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.slidingmenu.MyDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.DownloadService;
import com.brasavel.capsule.view.CalendarView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.it.capsule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The main screen: holders, the day's positions on the map, history, replay, menu and update check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Admin mobile; it also ends the texts sent to the device.
     */
    private static final String MOBILE = "13800000005";
    private BackendServer server;
    private long member;
    private long holder;
    /**
     * Kept so tests can pause, resume, destroy or send newIntent to the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = TestSupport.register(server, MOBILE, "secret5");
        holder = TestSupport.bindDevice(server, member, "860000000000005", "13900000005", "Tom");
        TestSupport.installGooglePlay();
        // These static fields are reset so each test starts with no cached positions and today
        // chosen.
        HomeGoogleFragment.localPositions = null;
        HomeGoogleFragment.isChoiceCurrentDay = true;
        // Set to "2" here so noNewerVersionMarksNone can see the update check change it to "0".
        App.isHasVersion = "2";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String ago(int minutes) {
        // The minutes are widened to long before multiplying, so large values cannot overflow int.
        return CommonUtils.getDateFull(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private static String day(int daysAgo, String time) {
        // Builds the date of daysAgo days back (86400000 ms each) plus the given time. day(1,
        // "").trim() gives the date alone, as the title shows it.
        return CommonUtils.getNowDateYMD(new Date(System.currentTimeMillis() - daysAgo * 86400000L)) + " " + time;
    }

    /** Opens the main screen and waits until its holders are synced and the map is ready. */
    private MainActivity open(final long current) throws Exception {
        // logIn supplies the intent MainActivity starts with; setup() takes it through create,
        // start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(MOBILE, "secret5")).setup();
        main = controller.get();
        // open(0) waits for no current holder, for an account without devices.
        TestSupport.waitFor(() -> map() != null && App.getHolder(main).getHolderId() == current);
        return main;
    }

    /** A start with the holders already known, as after an earlier one. */
    private MainActivity openAgain() throws Exception {
        // The first open stores the holders locally. Destroying it makes the second open start
        // with them already known.
        open(holder);
        controller.pause().stop().destroy();
        return open(holder);
    }

    private GoogleMap map() {
        // Returns null until the map is ready, which open() polls for.
        return ((MapView) main.findViewById(R.id.mv_home_map)).getMap();
    }

    private int count(Class<?> type) {
        int n = 0;
        // Counts markers, circles or polylines by type among everything drawn on the map.
        for (Object o : map().getShapes()) {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean toasted(int id) {
        // Only the latest toast is compared, so a toast shown before a later one is not seen.
        return main.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private List<Long> dbHolders() {
        DBAdapter db = new DBAdapter(main);
        db.open();
        List<Long> ids = new ArrayList<Long>();
        for (com.brasavel.capsule.bean.json.HolderBean h : db.getHolders()) {
            ids.add(h.getHolderId());
        }
        db.close();
        return ids;
    }

    private int dbPositions(long holderId) {
        DBAdapter db = new DBAdapter(main);
        db.open();
        // Counts the stored positions whose times fall within today, from 00:00:00 to 23:59:59.
        int n = db.getPositionsByDate(holderId, day(0, "00:00:00"), day(0, "23:59:59")).size();
        db.close();
        return n;
    }

    /** Picks a day in the title's calendar as a finger would. */
    private void pickDay(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        main.findViewById(R.id.tv_home_title).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CalendarView cal = pop.findViewById(R.id.calendar);
        // Month difference between the target day and the month the calendar shows, each as
        // year*12+month. Negative values page left and positive values page right.
        int months = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - cal.getYear() * 12 - cal.getmonth();
        for (; months < 0; months++) {
            pop.findViewById(R.id.calendarLeft).performClick();
        }
        for (; months > 0; months--) {
            pop.findViewById(R.id.calendarRight).performClick();
        }
        // Lays the calendar out 700 pixels wide, so each of the 7 columns is 100 pixels.
        cal.layout(0, 0, 700, 2000);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index counted from a Sunday-first grid: the weekday offset of the 1st plus day-1.
        // If the 1st is a Wednesday (offset 3) and the day is the 10th, cell = 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float h = 40 * main.getResources().getDisplayMetrics().density;
        // Taps the middle of the cell. Cell 12 gives column 5 and row 1, so x = 550 and y = 2.5
        // rows of 40dp; the extra row skips the header above the day grid.
        float x = (cell % 7 + 0.5f) * 100, y = (cell / 7 + 1.5f) * h;
        // A down and an up at the same point make the tap the calendar reacts to.
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String started() {
        // Pops the most recently started activity, so repeated calls see each start only once.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** The current holder gone from the backend: the map moves to the remaining one. */
    @Test
    public void holdersSyncOnOpenAndOnReload() throws Exception {
        // The position is from two minutes ago, so it counts as today's.
        server.seedPosition(holder, 22.50, 114.00, ago(2), "0", 80, "Park Road");
        open(holder);
        assertEquals(List.of(holder), dbHolders());
        assertEquals("Tom", text(R.id.capsule_name));
        // The head strip's first child holds one view per holder.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.gv_head)).getChildAt(0);
        assertEquals(1, strip.getChildCount());

        long amy = TestSupport.bindDevice(server, member, "860000000000006", "13900000006", "Amy");
        server.seedPosition(amy, 23.0, 113.0, ago(1), "0", 80, "Amy Street");
        // Only the current holder's position is drawn, even after the second holder has one too.
        TestSupport.waitFor(() -> count(Marker.class) == 1);
        TestSupport.post(server, "holder/unbound.json", "holderId", String.valueOf(holder), "imei", "860000000000005");
        // isinit makes the screen sync its holders again, as on a fresh start.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("isinit", true));
        // Done once the local holders, the current holder and the bubble have all moved to the
        // remaining holder.
        TestSupport.waitFor(() -> dbHolders().equals(List.of(amy)) && App.getHolder(main).getHolderId() == amy
                && main.findViewById(R.id.map_pop_view_name) != null && "Amy Street".equals(text(R.id.map_pop_view_name)));
        assertEquals("Amy", text(R.id.capsule_name));
        assertEquals(1, count(Marker.class));
    }

    @Test
    public void todaysPositionsShowStoredAndRefreshOnTheTimer() throws Exception {
        server.seedPosition(holder, 22.50, 114.00, ago(2), "0", 80, "Park Road");
        server.seedPosition(holder, 22.51, 114.01, ago(1), "1", 60, "Harbour Street");
        open(holder);
        // Both stored and drawn: two markers for today and two rows in the local database.
        TestSupport.waitFor(() -> count(Marker.class) == 2 && dbPositions(holder) == 2);
        // One circle is drawn with the newest of the two positions.
        assertEquals(1, count(Circle.class));
        assertEquals("Harbour Street", text(R.id.map_pop_view_name));
        // The newest position's type "1" shows this label in tv_jingdu.
        assertEquals(main.getString(R.string.location_mhdw), text(R.id.tv_jingdu));

        server.seedPosition(holder, 22.52, 114.02, null, "0", 50, "Hill Lane");
        // The fragment's private refresh task is run directly through reflection instead of
        // waiting for its timer.
        Field task = HomeGoogleFragment.class.getDeclaredField("refreshPositionTask");
        task.setAccessible(true);
        ((TimerTask) task.get(App.getHomeGoogleFragment())).run();
        // The third position adds a marker, and with its type "0" no circle is left.
        TestSupport.waitFor(() -> count(Marker.class) == 3 && count(Circle.class) == 0);
        assertEquals("Hill Lane", text(R.id.map_pop_view_name));
    }

    /** The geocoder service: the older point's street at once, the newer one's only when let go. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Set by the test before use; counting it down releases the lookup for the newer point.
         */
        static CountDownLatch newer;
        /**
         * Threads blocked in a lookup, so the test can join them before checking. A concurrent
         * list is used because lookups add to it off the main thread.
         */
        static final List<Thread> waiting = new CopyOnWriteArrayList<Thread>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws InterruptedException {
            Address a = new Address(Locale.US);
            // Points north of 22.505 (the newer at 22.51) get one street and the older at 22.50
            // the other.
            a.setAddressLine(0, lat > 22.505 ? "Harbour Street" : "Park Road");
            if (lat > 22.505) {
                waiting.add(Thread.currentThread());
                // Waits at most 30 seconds, so a test that never counts down cannot hang.
                newer.await(30, TimeUnit.SECONDS);
            }
            return List.of(a);
        }
    }

    /** A bubble opened while the first one's address is still looked up keeps its own point. */
    @Test
    @Config(shadows = SlowGeocoder.class)
    public void lateAddressStaysWithItsOwnMarker() throws Exception {
        SlowGeocoder.newer = new CountDownLatch(1);
        SlowGeocoder.waiting.clear();
        server.seedPosition(holder, 22.50, 114.00, ago(2), "0", 80, "");
        server.seedPosition(holder, 22.51, 114.01, ago(1), "0", 80, "");
        open(holder);
        TestSupport.waitFor(() -> count(Marker.class) == 2 && dbPositions(holder) == 2);
        Marker older = (Marker) map().getShapes().get(0);
        // Opens the older bubble while the newer point's lookup is still blocked.
        older.showInfoWindow();
        TestSupport.waitFor(() -> "Park Road".equals(text(R.id.map_pop_view_name)));
        SlowGeocoder.newer.countDown();
        // Joining the released lookups, then idling the main looper, makes any late address update
        // run before the check.
        for (Thread t : SlowGeocoder.waiting) {
            t.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The older marker's snippet must still decode to its own latitude, not the newer point's.
        assertEquals(22.50, CommonUtils.HolderPositionFromJson(older.getSnippet()).getLatitude(), 1e-9);
    }

    @Test
    public void locateNowTextsTheDeviceAndAPositionPushEndsIt() throws Exception {
        open(holder);
        main.findViewById(R.id.ll_location_where).performClick();
        // The locate request goes out as a text to the device's number.
        TestSupport.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("13900000005", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The text is the member's last code, the command word and the admin's mobile.
        assertEquals(server.lastCode(String.valueOf(member)) + ",u_sms_nowpos," + MOBILE,
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(toasted(R.string.location_message_secend));
        TestSupport.waitFor(() -> text(R.id.tv_location).equals(main.getString(R.string.locaiton_zbdw)));

        server.seedPosition(holder, 22.5, 114.0, null, "0", 70, "Park Road");
        // A pushed message with cmd "12" tells the app a new position is there for this holder.
        TestSupport.push("cmd", "12", "title", "Position", "holderId", String.valueOf(holder));
        TestSupport.waitFor(() -> main.findViewById(R.id.map_pop_view_name) != null
                && text(R.id.map_pop_view_name).equals("Park Road"));
        // The pause and idle let delayed main-thread work finish before the status and button are
        // checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(Marker.class));
        // Once the position arrives, the status text changes back and the locate button is enabled
        // again.
        assertEquals(main.getString(R.string.location_zzbb), text(R.id.tv_location));
        assertTrue(main.findViewById(R.id.ll_location_where).isEnabled());
    }

    @Test
    public void callTheDeviceOrSayItHasNoNumber() throws Exception {
        open(holder);
        main.findViewById(R.id.ll_call_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the SIM number bound with the device.
        assertEquals("tel:13900000005", call.getDataString());

        // Without a SIM number, the phone icon only shows a toast.
        App.getHolder(main).setSim(null);
        main.findViewById(R.id.icon_phone).performClick();
        assertTrue(toasted(R.string.home_no_phone));
    }

    @Test
    public void pastDayShowsStartEndAndLineThenReplays() throws Exception {
        server.seedPosition(holder, 22.50, 114.00, day(1, "08:00:00"), "0", 80, "A");
        server.seedPosition(holder, 22.51, 114.01, day(1, "08:10:00"), "0", 80, "B");
        server.seedPosition(holder, 22.52, 114.02, day(1, "08:20:00"), "0", 80, "C");
        // The isline setting in the app's preferences makes past days draw a line through the
        // points.
        RuntimeEnvironment.getApplication().getSharedPreferences("capsuleset", Context.MODE_PRIVATE).edit()
                .putBoolean("isline", true).commit();
        open(holder);
        main.findViewById(R.id.btn_seek_player).performClick();
        // Replay is refused for today.
        assertTrue(toasted(R.string.home_player_today));

        pickDay(1);
        // Yesterday shows two markers, for its first and last points, joined by one polyline.
        TestSupport.waitFor(() -> count(Marker.class) == 2 && count(Polyline.class) == 1);
        assertEquals(day(1, "").trim(), text(R.id.tv_home_title));

        main.findViewById(R.id.btn_seek_player).performClick();
        TestSupport.waitFor(() -> toasted(R.string.home_player_finish));
        // Replay ends with the bar at the last point's minute of the day, 08:20 = 8*60+20 = 500.
        assertEquals(8 * 60 + 20, ((SeekBar) main.findViewById(R.id.home_seekbar)).getProgress());
    }

    /** The replayed holder unbound meanwhile: the replay ends with its map, it does not run on. */
    @Test
    public void replayStopsWhenItsHolderIsRemoved() throws Exception {
        for (int i = 0; i < 9; i++) {
            // Nine positions from 08:00 to 08:08, each 0.01 degrees further north, give the replay
            // enough steps to still be running when the holder changes.
            server.seedPosition(holder, 22.50 + i / 100.0, 114.00, day(1, "08:0" + i + ":00"), "0", 80, "P" + i);
        }
        long amy = TestSupport.bindDevice(server, member, "860000000000006", "13900000006", "Amy");
        open(holder);
        pickDay(1);
        TestSupport.waitFor(() -> count(Marker.class) == 9);
        main.findViewById(R.id.btn_seek_player).performClick();
        TestSupport.waitFor(() -> HomeGoogleFragment.isPlayingBack);

        // Unbinding during replay and then reloading makes the current holder change under the
        // running replay.
        TestSupport.post(server, "holder/unbound.json", "holderId", String.valueOf(holder), "imei", "860000000000005");
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("isinit", true));
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == amy);
        // Waits long enough for the replay to have reached its end if it ran on; the finish toast
        // must never appear.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.home_player_finish)));
    }

    @Test
    public void dayWithoutDataAndFutureDaySayWhy() throws Exception {
        open(holder);
        pickDay(2);
        // Two days back has no positions, which is reported by toast after the load.
        TestSupport.waitFor(() -> toasted(R.string.location_no_data));
        pickDay(-1);
        // A future day is refused straight away, without any wait.
        assertTrue(toasted(R.string.date_hint));
    }

    @Test
    public void timeBarReloadsUpToTheChosenMinuteAndLayerSwitches() throws Exception {
        server.seedPosition(holder, 22.50, 114.00, ago(30), "0", 80, "A");
        server.seedPosition(holder, 22.51, 114.01, ago(1), "0", 80, "B");
        // openAgain makes the screen start with the holders already stored locally.
        openAgain();
        TestSupport.waitFor(() -> count(Marker.class) == 2 && dbPositions(holder) == 2);
        ((SeekBar) main.findViewById(R.id.home_seekbar)).setProgress(CommonUtils.getDateMinValue(
                new Date(System.currentTimeMillis() - 20 * 60000L)));
        TestSupport.waitFor(() -> count(Marker.class) == 1);

        main.findViewById(R.id.iv_maptype).performClick();
        // Each press of the layer button switches between hybrid and normal.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        main.findViewById(R.id.iv_maptype).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
    }

    @Test
    public void switchHolderFromHeadStripAndMenu() throws Exception {
        long amy = TestSupport.bindDevice(server, member, "860000000000006", "13900000006", "Amy");
        // Frequency "3" on the second holder shows as the trace-mode label once it is current.
        TestSupport.post(server, "holder/frequency.json", "holderId", String.valueOf(amy), "frequency", "3");
        server.seedPosition(amy, 23.0, 113.0, ago(1), "0", 80, "Amy Street");
        open(holder);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.gv_head)).getChildAt(0);
        // Waits until the strip holds a head for each of the two holders.
        TestSupport.waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).findViewById(R.id.rl_avatar).performClick();
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == amy && count(Marker.class) == 1);
        assertEquals("Amy", text(R.id.capsule_name));
        assertEquals(main.getString(R.string.trace_mode), text(R.id.freq_textview));

        main.findViewById(R.id.avatar).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup list is laid out so its rows exist for the item click.
        list.layout(0, 0, 500, 1000);
        // Row 1 brings back the first holder.
        list.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == holder);
        assertEquals("Tom", text(R.id.capsule_name));
    }

    @Test
    public void unreadBadgeAndSideMenuScreens() throws Exception {
        open(holder);
        main.findViewById(R.id.avatar).performClick();
        // With one holder the avatar does not open the switch list; a toast says so.
        assertTrue(toasted(R.string.sliding_menu_only_one));
        assertEquals(View.GONE, main.findViewById(R.id.home_msg_tag).getVisibility());
        // cmd "15" with a log message id marks an unread message for this holder.
        TestSupport.push("cmd", "15", "title", "Tom left the zone", "holderId", String.valueOf(holder),
                "datatime", day(0, "00:00:01"), "latitude", "22.5", "longitude", "114.1", "logMessageId", "7");
        // The badge is refreshed on resume, so a pause and resume make it show.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_msg_tag).getVisibility());
        main.findViewById(R.id.btn_home_right).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        // The message screen is opened for the current holder.
        assertEquals(holder, messages.getLongExtra("holderId", 0));

        assertEquals(View.VISIBLE, main.findViewById(R.id.sos_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.follow_member_layout).getVisibility());
        // performClick runs a row's listener even when the row is hidden, so the loop reaches
        // every row, the hidden follower row included.
        int[] rows = {R.id.sos_layout, R.id.follow_member_layout, R.id.security_layout, R.id.add_capsule_layout,
            R.id.iv_editor, R.id.app_set_layout, R.id.about_layout, R.id.message_layout};
        Class<?>[] screens = {SOSActivity.class, FollowMemberActivity.class, SecurityZoneListActivity.class,
            ScanResultActivity.class, MyDetailActivity.class, SystemSettingsActivity.class,
            AboutCapsuleActivity.class, MessageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void withoutHolderTheMenuOffersToAddOne() throws Exception {
        // The only holder is unbound before opening, so the account starts without one.
        TestSupport.post(server, "holder/unbound.json", "holderId", String.valueOf(holder), "imei", "860000000000005");
        open(0);
        // Drains every activity started during the open, so started() below sees only the menu's
        // start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.security_layout).performClick();
        // Without a holder, the zone row offers to add a device instead.
        assertEquals(AddCapsuleActivity.class.getName(), started());
    }

    @Test
    public void newerVersionOffersDownloadFromBackend() throws Exception {
        // The backend offers version 2 with a three-byte package.
        server.setLatestVersion(2, "apk".getBytes());
        open(holder);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the confirm button, which starts the download service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The service is built and started by hand, since only its start intent was recorded.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File apk = new File(CommonUtils.getDir(main) + "capsule_update.apk");
        // Done when the whole package, all three bytes, is on disk.
        TestSupport.waitFor(() -> apk.exists() && apk.length() == 3);
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void noNewerVersionMarksNone() throws Exception {
        server.setLatestVersion(1, null);
        open(holder);
        // With no newer version the check sets the flag to "0".
        TestSupport.waitFor(() -> "0".equals(App.isHasVersion));
    }
}
