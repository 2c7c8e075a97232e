/*
 * Robolectric tests that feed push payloads into the app through TestSupport.push and check what
 * each one leaves behind: notifications, rows in the local push-message table, started SOS and map
 * screens, stream volume and the current holder on the main screen. Each test starts with a fresh
 * backend where one member is registered and has one bound device, and the main screen is logged
 * in with that holder current. The payload's cmd value picks the outcome the test checks. Tests
 * that read the local database open and close a DBAdapter around each read, so later pushes can
 * write in between.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.push.CapsuleMessagingService;
import com.brasavel.capsule.push.CapsuleNotifications;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.PushMsgDetailGoogleMapActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.google.firebase.messaging.FirebaseMessaging;
import com.it.capsule.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Pushes delivered as the push service delivers them, to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Backend the app talks to during one test; started in setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * Id the backend returned for the device bound in setUp; pushes put it in their holderId
     * field.
     */
    private long holderId;
    /**
     * Logged-in main screen; its context is used for system services and the local database.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        long memberId = TestSupport.register(server, "13800000011", "pw11");
        holderId = TestSupport.bindDevice(server, memberId, "861234567890111", "13900000011", "Tom");
        TestSupport.installGooglePlay();
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn("13800000011", "pw11")).setup().get();
        // Pushes are only sent once the main screen has loaded the bound device as its current
        // holder.
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == holderId);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a new one.
        server.stop();
    }

    /**
     * Opens the local database, reads every stored push message for the given holder id, and
     * closes it again before returning.
     */
    private List<PushMessageData> stored(long id) {
        DBAdapter db = new DBAdapter(main);
        db.open();
        List<PushMessageData> list = db.getPushMessageDatas(id);
        db.close();
        return list;
    }

    @Test
    public void deviceMessageShowsNotificationOpeningMessagesAndIsStored() {
        // Sends a zone message (cmd 15) with position, log id and address, as the push service
        // would deliver it.
        TestSupport.push("cmd", "15", "title", "Tom left the zone", "holderId", String.valueOf(holderId),
                "datatime", "2026-12-16 10:00:00", "latitude", "22.5", "longitude", "114.1",
                "logMessageId", "7", "name", "Tom", "address", "Park");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tom left the zone", shadowOf(n).getContentTitle());
        // The intent inside the notification's PendingIntent must open MessageActivity for the
        // same holder.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(holderId, open.getLongExtra("holderId", 0));
        // Exactly one row means the message was stored once under its holder.
        assertEquals(1, stored(holderId).size());
    }

    @Test
    public void recordingIsStoredUnderItsHolderWhileTheMapIsOpen() {
        // A recording (cmd 13) carries both a holderId and a logMessageId of 42.
        TestSupport.push("cmd", "13", "title", "Recording", "holderId", String.valueOf(holderId),
                "logMessageId", "42", "datatime", "2026-12-16 10:05:00", "tapeurl", "file/1.amr");
        assertEquals(1, stored(holderId).size());
        // No row under 42 shows that the row is filed under holderId and not under logMessageId.
        assertEquals(0, stored(42).size());
    }

    @Test
    public void sosOpensTheAlarmWhoseButtonShowsThePosition() {
        // Latitude and longitude are given to seven decimals so that the scaling of the extra can
        // be checked.
        TestSupport.push("cmd", "14", "title", "SOS", "holderId", String.valueOf(holderId), "name", "Tom",
                "datatime", "2026-12-16 10:10:00", "address", "Main Street 1",
                "latitude", "22.5430961", "longitude", "114.0578653", "logMessageId", "9");
        // The SOS push starts SOSDialogActivity straight from the application context, with no
        // notification tap.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SOSDialogActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed to build the dialog, so its extras fill the name, time
        // and address views.
        SOSDialogActivity sos = Robolectric.buildActivity(SOSDialogActivity.class, started).setup().get();
        assertTrue(((TextView) sos.findViewById(R.id.tv_message)).getText().toString().contains("Tom"));
        assertEquals("2026-12-16 10:10:00", ((TextView) sos.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Main Street 1", ((TextView) sos.findViewById(R.id.tv_adress)).getText().toString());
        sos.findViewById(R.id.btn_look).performClick();
        Intent map = shadowOf(sos).getNextStartedActivity();
        assertEquals(PushMsgDetailGoogleMapActivity.class.getName(), map.getComponent().getClassName());
        // The map gets latitude as degrees times one million, cut to an int: 22.5430961 becomes
        // 22543096.1, kept as 22543096.
        assertEquals(22543096, map.getIntExtra("latitude", 0));
    }

    @Test
    public void sosWithoutPositionSaysSoWhenLookedAt() {
        // Same SOS, but with no latitude or longitude fields at all.
        TestSupport.push("cmd", "14", "title", "SOS", "holderId", String.valueOf(holderId), "name", "Tom",
                "datatime", "2026-12-16 10:12:00", "address", "Main Street 1", "logMessageId", "10");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SOSDialogActivity sos = Robolectric.buildActivity(SOSDialogActivity.class, started).setup().get();
        sos.findViewById(R.id.btn_look).performClick();
        // With no position the button shows the coordinate_info toast and closes the dialog.
        assertEquals(sos.getString(R.string.coordinate_info), ShadowToast.getTextOfLatestToast());
        assertTrue(sos.isFinishing());
    }

    /** A handler that got a zone message first still alarms on an SOS, and so does an SOS without a holderId. */
    @Test
    public void sosAlarmsAfterAnotherPushAndWithoutAHolderId() {
        // The handler is built around a service created by Robolectric, so showNotification can be
        // called directly without going through the push path.
        CapsuleNotifications handler = new CapsuleNotifications(Robolectric.setupService(CapsuleMessagingService.class));
        HashMap<String, String> zone = new HashMap<String, String>();
        zone.put("cmd", "15");
        zone.put("title", "Tom left the zone");
        zone.put("holderId", String.valueOf(holderId));
        handler.showNotification(zone);
        // The copy keeps title and holderId from the zone message; only cmd changes to SOS.
        HashMap<String, String> sos = new HashMap<String, String>(zone);
        sos.put("cmd", "14");
        handler.showNotification(sos);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SOSDialogActivity.class.getName(), started.getComponent().getClassName());

        // This SOS carries no holderId, datatime or logMessageId, yet the dialog must still start.
        TestSupport.push("cmd", "14", "title", "SOS", "name", "Tom", "address", "Main Street 1",
                "latitude", "22.5", "longitude", "114.1");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SOSDialogActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Quiet hours that began yesterday evening still hold; hours that ended today no longer do. */
    @Test
    public void sosRaisesTheSoundOfAMutedPhoneOnlyOutsideQuietHours() {
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream is set to zero so the phone counts as muted before the pushes.
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        String[] sos = {"cmd", "14", "title", "SOS", "holderId", String.valueOf(holderId), "name", "Tom",
                "address", "Main Street 1", "latitude", "22.5", "longitude", "114.1"};
        DBAdapter db = new DBAdapter(main);
        db.open();
        // Turns quiet hours on; the window itself is written on the next line.
        db.updateByName("app_isdisturb", "1");
        // Start two hours ahead, end one hour ahead: at 10:30 this is "12:30-11:30", a window that
        // wraps past midnight and contains the current time.
        db.updateByName("app_disturb_time", hoursFromNow(2) + "-" + hoursFromNow(1));
        db.close();
        // Music volume starts at zero, so any change after the push comes from the SOS handling.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        TestSupport.push(sos);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        db.open();
        // Now at 10:30 the window is "08:30-09:30", which ended an hour ago, so the next SOS is
        // outside quiet hours.
        db.updateByName("app_disturb_time", hoursFromNow(-2) + "-" + hoursFromNow(-1));
        db.close();
        TestSupport.push(sos);
        // Outside quiet hours the music stream must be raised to the ring stream's maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static String hoursFromNow(int hours) {
        // The hours are multiplied by a long literal, so the product is computed in long; HH:mm in
        // the US locale gives two-digit 24-hour values.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    @Test
    public void unbindOfAFollowedCurrentDeviceMovesTheMainScreenToAnother() throws Exception {
        // A second member becomes admin of another device, which the logged-in member then
        // follows.
        long otherAdmin = TestSupport.register(server, "13800000012", "pw12");
        long followed = TestSupport.bindDevice(server, otherAdmin, "861234567890112", "13900000012", "Amy");
        // Apply then accept: the accept names the message id of the first system message the apply
        // created.
        TestSupport.post(server, "monitor/apply.json", "imei", "861234567890112", "memberId",
                String.valueOf(App.getUser(main).getId()));
        TestSupport.post(server, "monitor/accept.json", "messageId",
                server.rows("sysMessages").get(0).get("messageId").getAsString());
        // A new main screen is built so that its load from the backend includes the followed
        // device.
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn("13800000011", "pw11")).setup().get();
        DBAdapter db = new DBAdapter(main);
        // Polls until the followed holder reaches the local database; the lookup yields holder id
        // 0 while it is absent.
        TestSupport.waitFor(() -> {
            db.open();
            boolean has = db.getHolderById(String.valueOf(followed)).getHolderId() == followed;
            db.close();
            return has;
        });
        // The first child of the gv_head header is the strip that holds one avatar per holder, so
        // two children means both devices are shown.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.gv_head)).getChildAt(0);
        TestSupport.waitFor(() -> strip.getChildCount() == 2);
        // Tapping the second avatar makes the followed device the current holder.
        strip.getChildAt(1).findViewById(R.id.rl_avatar).performClick();
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == followed);
        assertEquals("Amy", name());

        // An unbind push (cmd 19) for the followed device, which is also the current one.
        TestSupport.push("cmd", "19", "title", "Unbound", "holderId", String.valueOf(followed));
        db.open();
        // A holder id of 0 from the lookup means the row was deleted from the local database.
        assertEquals(0, db.getHolderById(String.valueOf(followed)).getHolderId());
        db.close();
        // The main screen must fall back to the device bound in setUp and show its name.
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == holderId && "Tom".equals(name()));
    }

    /**
     * Reads the name label the main screen shows for its current holder.
     */
    private String name() {
        return ((TextView) main.findViewById(R.id.capsule_name)).getText().toString();
    }

    @Test
    public void mainScreenSubscribesTopicAndSetsAlias() throws Exception {
        String alias = App.getUser(main).getAlias();
        // The push topic for the user is the user's alias with "_ANDROID" appended.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(alias + "_ANDROID"));
        // The JPush alias is set to the login mobile number, which may happen after the screen is
        // up, so it is polled.
        TestSupport.waitFor(() -> "13800000011".equals(JPushInterface.getAlias()));
        assertFalse(alias.isEmpty());
    }
}
