/*
 * Exercises the settings screens under Robolectric against a BackendServer started fresh for each
 * test: the settings rows, the update check through download to the install intent, the reminder
 * options stored in the app-set database row, feedback submission and the about pages. setUp
 * resets the static App update flags and stores an account, which the settings label shows and
 * feedback sends as the mobile. tearDown stops the server. The helpers drive an activity through
 * its whole lifecycle, pop the next launched screen's class, read a TextView, and reopen the
 * database to read the current settings row.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.AboutCapsuleActivity;
import com.brasavel.capsule.ui.AlarmRemindSetActivity;
import com.brasavel.capsule.ui.CapsuleInstallDescActivity;
import com.brasavel.capsule.ui.CapsulePrivacyDescActivity;
import com.brasavel.capsule.ui.CapsuleWebsiteActivity;
import com.brasavel.capsule.ui.FeedBackActivity;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.slidingmenu.ExitDialogActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.ui.widget.WheelView;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.DownloadService;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Created in setUp and stopped in tearDown; tests read its stored rows and set the version it
     * offers.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // These App fields are static, so they are set here rather than left from an earlier test;
        // the update test waits for isHasVersion to move away from "2".
        App.isHasVersion = "2";
        App.isDownload = false;
        // The settings screen shows this number, and feedback is sent under it.
        TestSupport.storeAccount("13800000009", "pw9");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> c) {
        // setup() runs create, start and resume, so views are inflated and click listeners
        // attached before a test clicks anything.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the screen
        // started by the next click in order.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AppSetBean appSet() {
        // A new adapter is opened for each read, so every assertion sees what the activity has
        // just written.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        AppSetBean set = db.getAppSet();
        db.close();
        return set;
    }

    @Test
    public void settingsShowAccountKeepTrackLineChooseMapAndOpenRows() {
        SystemSettingsActivity s = open(SystemSettingsActivity.class);
        assertEquals("13800000009", text(s, R.id.account_textview));
        s.findViewById(R.id.ck_switch).performClick();
        // The switch writes isline into the "capsuleset" preferences, and a second, freshly built
        // screen shows it checked, so the state is read back when the screen is created.
        assertTrue(s.getSharedPreferences("capsuleset", 0).getBoolean("isline", false));
        assertTrue(((CheckBox) open(SystemSettingsActivity.class).findViewById(R.id.ck_switch)).isChecked());

        s.findViewById(R.id.mapset_layout).performClick();
        // The map chooser dialog: picking an entry dismisses it, updates the map label and reveals
        // the offline-map row.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.baidumap).performClick();
        assertFalse(d.isShowing());
        assertEquals(s.getString(R.string.set_baidumap), text(s, R.id.tv_maptype));
        assertEquals(View.VISIBLE, s.findViewById(R.id.offlinemap_layout).getVisibility());

        // Parallel arrays: rows[i] must open screens[i], and next() consumes one intent per click,
        // so their order must match.
        int[] rows = {R.id.rl_sosremind, R.id.msg_layout, R.id.about_advice_layout, R.id.exit_layout};
        Class<?>[] screens = {AlarmRemindSetActivity.class, SystemMsgActivity.class, FeedBackActivity.class,
                ExitDialogActivity.class};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(s));
        }

        s.findViewById(R.id.about_soft_layout).performClick();
        Intent page = shadowOf(s).getNextStartedActivity();
        // The intent from the about-soft row is fed to WebViewActivity, so the title and loaded
        // URL are checked as that launch delivers them.
        WebViewActivity web = open(WebViewActivity.class, page);
        assertEquals(s.getString(R.string.set_user_install_xieyi), text(web, R.id.tv_titile));
        assertEquals(s.getString(R.string.set_user_install_html),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.findViewById(R.id.back_button).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void checkForUpdateSaysLatestOrDownloadsTheNewerVersion() throws Exception {
        SystemSettingsActivity s = open(SystemSettingsActivity.class);
        s.findViewById(R.id.check_update_layout).performClick();
        // With no newer version on the server, the check ends with isHasVersion at "0"; waitFor
        // polls until that happens, and then the toast and the label both show the no-new-version
        // text.
        TestSupport.waitFor(() -> "0".equals(App.isHasVersion));
        assertEquals(s.getString(R.string.checking_no_newversion), ShadowToast.getTextOfLatestToast());
        assertEquals(s.getString(R.string.checking_no_newversion), text(s, R.id.tv_newversion));

        byte[] apk = {1, 2, 3, 4};
        // Offers a version code one above the installed one, with a four-byte body; for example,
        // if the installed code is 5, the server reports 6.
        server.setLatestVersion(CommonUtils.getVersionCode(s) + 1, apk);
        // Set back to the starting value before the second check, as setUp does before the first.
        App.isHasVersion = "2";
        s.findViewById(R.id.check_update_layout).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the dialog button before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

        // Robolectric only records startService, so the service is created and given its start
        // command by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // peek leaves the intent in the queue for getNextStartedActivity on the next line.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", install.getData().getScheme());
        // The install intent points through a content URI at a file in filesDir named by its last
        // path segment, and that file holds exactly the served bytes. isDownload is false again
        // once the download is done.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), install.getData().getLastPathSegment()).toPath()));
        assertFalse(App.isDownload);
    }

    @Test
    public void quietHoursAndForcedRingAreKeptInAppSet() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Creates the default settings row that the reminder screen reads when it opens.
        db.insertAppSetInto();
        db.close();
        AlarmRemindSetActivity a = open(AlarmRemindSetActivity.class);
        assertTrue(((CheckBox) a.findViewById(R.id.ck_open_switch)).isChecked());
        // Clicking the row turns quiet hours off (stores "0" and hides the time row), and clicking
        // the checkbox itself stores "1", so both views toggle the same field.
        a.findViewById(R.id.rl_mdr).performClick();
        assertEquals("0", appSet().getApp_isdisturb());
        assertEquals(View.GONE, a.findViewById(R.id.ll_dtime).getVisibility());
        a.findViewById(R.id.ck_open_switch).performClick();
        assertEquals("1", appSet().getApp_isdisturb());

        a.findViewById(R.id.ll_dtime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.start_time)).setCurrentItem(21);
        ((WheelView) d.findViewById(R.id.end_time)).setCurrentItem(7);
        // Wheel index 21 and index 7 are stored as "21:00-07:00", a range that crosses midnight.
        d.findViewById(R.id.btn_add).performClick();
        assertEquals("21:00-07:00", appSet().getApp_disturb_time());
        assertEquals(a.getString(R.string.set_disturb_time, "21:00", "07:00"), text(a, R.id.tv_mdrtime));

        // Forced ring uses the same pattern: a row click stores "0" and a checkbox click stores
        // "1".
        a.findViewById(R.id.rl_sos).performClick();
        assertEquals("0", appSet().getForced_ring());
        a.findViewById(R.id.ck_voice_switch).performClick();
        assertEquals("1", appSet().getForced_ring());
    }

    @Test
    public void feedbackNeedsATextAndIsKeptByTheBackend() throws Exception {
        FeedBackActivity f = open(FeedBackActivity.class);
        f.findViewById(R.id.btn_submit).performClick();
        // An empty submission is refused with the prompt toast.
        assertEquals(f.getString(R.string.set_feedback_txt), ShadowToast.getTextOfLatestToast());

        // The location type arrives at the backend as suggestType "2".
        f.findViewById(R.id.rb_location).performClick();
        ((EditText) f.findViewById(R.id.et_content)).setText("map is slow");
        f.findViewById(R.id.btn_submit).performClick();
        // The activity finishes only after the backend has accepted the feedback.
        TestSupport.waitFor(f::isFinishing);
        assertEquals(f.getString(R.string.set_advice_info_hint), ShadowToast.getTextOfLatestToast());
        // get(0) is the submitted row because the server is new for each test.
        List<JsonObject> rows = server.rows("feedback");
        assertEquals("map is slow", rows.get(0).get("suggestContext").getAsString());
        assertEquals("2", rows.get(0).get("suggestType").getAsString());
        assertEquals("13800000009", rows.get(0).get("mobile").getAsString());
    }

    @Test
    public void aboutShowsVersionAndPagesOpenAndGoBack() throws Exception {
        AboutCapsuleActivity about = open(AboutCapsuleActivity.class);
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The label is "Version " followed by the package versionName.
        assertEquals("Version " + versionName, text(about, R.id.version_name));
        about.findViewById(R.id.ll_gfwz).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        // The site row passes the page to open in the "url" and "title" extras.
        assertEquals(about.getString(R.string.about_gfwz_html), site.getStringExtra("url"));
        assertEquals(about.getString(R.string.about_gfwz), site.getStringExtra("title"));
        about.findViewById(R.id.ll_ysxy).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(about.getString(R.string.install), terms.getStringExtra("title"));
        // WebViewActivity loads exactly the URL passed in the terms intent.
        assertEquals(terms.getStringExtra("url"), shadowOf((WebView) open(WebViewActivity.class, terms)
                .findViewById(R.id.webview)).getLastLoadedUrl());

        CapsuleWebsiteActivity website = open(CapsuleWebsiteActivity.class);
        // This page loads a fixed address and needs no intent extras.
        assertEquals("http://www.company.example",
                shadowOf((WebView) website.findViewById(R.id.webview)).getLastLoadedUrl());
        // Each of the three pages finishes when its back button is clicked.
        for (Activity a : new Activity[] {website, open(CapsulePrivacyDescActivity.class),
                open(CapsuleInstallDescActivity.class)}) {
            a.findViewById(R.id.back_button).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
