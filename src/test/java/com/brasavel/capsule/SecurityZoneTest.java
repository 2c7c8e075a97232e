/*
 * Robolectric tests of the safe-zone screens: the zone list, the map screen that places a zone and
 * sets its radius, and the info screen that names and saves it. Each test registers a member and
 * binds one device on a fresh backend, then logs in through the main screen and opens the list
 * from its menu. The tests act on views and check the backend's "barriers" rows. Geocoding is
 * replaced by StreetGeocoder, whose static street field the tests set before a position lookup.
 * One test routes HTTP through the backend via proxy system properties, and tearDown clears them.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.bean.AutoCompeliteSearchData;
import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.SecurityZoneInfoActivity;
import com.brasavel.capsule.ui.SecurityZoneListActivity;
import com.brasavel.capsule.ui.SetSecurityZone;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityZoneTest.StreetGeocoder.class)
public class SecurityZoneTest {

    /** The geocoder service: every point lies on one street, or nowhere while none is set. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Written by the test thread; volatile so the value is seen even if the lookup runs on
         * another thread.
         */
        static volatile String street;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<Address>();
            if (street != null) {
                Address a = new Address(Locale.getDefault());
                a.setAddressLine(0, street);
                found.add(a);
            }
            return found;
        }
    }

    /**
     * Backend for one test; its "barriers" rows are the saved zones.
     */
    private BackendServer server;
    private long holderId;
    /**
     * Member that owns the device, so the zones it creates are made as admin.
     */
    private long memberId;
    /**
     * Controller for the opened list, kept so tests can pause and resume it to make it load again.
     */
    private ActivityController<SecurityZoneListActivity> listScreen;

    @Before
    public void setUp() throws Exception {
        // Every test starts with the same member and one bound device.
        server = TestSupport.startServer();
        memberId = TestSupport.register(server, "13800000008", "secret8");
        holderId = TestSupport.bindDevice(server, memberId, "860000000000008", "13900000008", "Tom");
        TestSupport.installGooglePlay();
        // The street is static and would survive between tests, so it is reset to no address.
        StreetGeocoder.street = null;
    }

    @After
    public void tearDown() {
        // Clears the proxy searchOffersPlaceSuggestions sets, so later tests do not send HTTP
        // through the old server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Logs in, opens the zone list from the menu and waits for its first answer. */
    private SecurityZoneListActivity openList(String mobile, String password) throws Exception {
        // Logging in gives the intent that opens the main screen for that user.
        Intent next = TestSupport.logIn(mobile, password);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitFor(() -> App.getHolder(main).getHolderId() == holderId);
        main.findViewById(R.id.security_layout).performClick();
        // The list is built from the intent the menu click started, so it gets the same extras the
        // app passes.
        listScreen = Robolectric.buildActivity(SecurityZoneListActivity.class, shadowOf(main).getNextStartedActivity());
        final SecurityZoneListActivity list = listScreen.setup().get();
        // Either the no-data text or an adapter shows that the first answer has come.
        TestSupport.waitFor(() -> loaded(list));
        return list;
    }

    private SecurityZoneListActivity openList() throws Exception {
        return openList("13800000008", "secret8");
    }

    /**
     * True once the list shows either its no-data text or an adapter, even an empty one.
     */
    private static boolean loaded(Activity list) {
        return list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE
                || ((ListView) list.findViewById(R.id.listview)).getAdapter() != null;
    }

    /**
     * Builds row i anew from the adapter with no view to reuse, so it reflects the adapter's
     * current data and not a view on screen.
     */
    private static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * The zone name is shown in the security_item_radius view; row 0 is checked only when the
     * adapter has at least one item.
     */
    private static boolean zoneShown(Activity list, String name) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        return lv.getAdapter() != null && lv.getAdapter().getCount() > 0
                && name.equals(text(row(list, 0), R.id.security_item_radius));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Creates one zone straight on the backend: radius 800, name School, days "1,2", from 08:00 to
     * 17:00.
     */
    private void seedZone(String lat, String lon) throws Exception {
        TestSupport.post(server, "barrier/set.json", "holderId", "" + holderId, "memberId", "" + memberId,
                "latitude", lat, "longitude", lon, "address", "1 Park Road", "radius", "800",
                "railName", "School", "weekTime", "1,2", "startHours", "08:00", "endHours", "17:00");
    }

    /**
     * First saved zone; tests call it only once a zone exists.
     */
    private JsonObject zone() {
        return server.rows("barriers").get(0);
    }

    /** The device's last known fix, on every provider. */
    private static void placeDevice(double lat, double lon) {
        // Sets the same fix on every provider the location manager reports, so it does not matter
        // which one the screen asks for.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /**
     * Builds the screen that the given one started last and runs pending main-looper work, so what
     * onCreate posts is done before the test looks.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        T screen = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Clicks the same view the given number of times, to step a value up to or past its limit.
     */
    private static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void listShowsZonesOrNoData() throws Exception {
        SecurityZoneListActivity list = openList();
        // With no zones on the backend the first load shows the no-data text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nodata).getVisibility());

        seedZone("22.5", "113.9");
        // Pausing and resuming makes the list fetch again and pick up the seeded zone.
        listScreen.pause().resume();
        TestSupport.waitFor(() -> zoneShown(list, "School"));
        View row = row(list, 0);
        assertEquals("1 Park Road", text(row, R.id.security_item_address));
        // Start and end hours are shown joined by a double dash.
        assertEquals("08:00--17:00", text(row, R.id.security_item_relation));
        // A newly created zone is switched on.
        assertTrue(((CheckBox) row.findViewById(R.id.item_check)).isChecked());

        list.findViewById(R.id.ActSecurity_BackBtn).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void adminSwitchesZoneOff() throws Exception {
        seedZone("22.5", "113.9");
        final SecurityZoneListActivity list = openList();
        // Tapping the checkbox of the only row switches the zone off on the backend.
        row(list, 0).findViewById(R.id.item_check).performClick();
        // Waits for both the backend row and the rebuilt row to show the zone as off.
        TestSupport.waitFor(() -> zone().get("open").getAsInt() == 0
                && !((CheckBox) row(list, 0).findViewById(R.id.item_check)).isChecked());
        assertEquals(list.getString(R.string.sos_set_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoneDeletedAfterConfirmation() throws Exception {
        seedZone("22.5", "113.9");
        final SecurityZoneListActivity list = openList();
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // A long press is raised through the list's own listener to get the delete dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, 0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(list.getString(R.string.if_secourity_delete), shadowOf(dialog).getMessage().toString());
        // Deletion is confirmed with the negative button; afterwards the backend has no zones and
        // the list shows no data.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> server.rows("barriers").isEmpty()
                && list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adminDrawsNewZone() throws Exception {
        final SecurityZoneListActivity list = openList();
        list.findViewById(R.id.ActSecurity_AddBtn).performClick();
        final SetSecurityZone set = next(list, SetSecurityZone.class);
        // No radius is shown until a point has been chosen.
        TextView distance = (TextView) set.findViewById(R.id.set_security_distance);
        assertEquals("", distance.getText().toString());

        // Clicking the map chooses a point, after which the radius shows in metres.
        set.findViewById(R.id.mapview).performClick();
        assertTrue(distance.getText().toString().endsWith("m"));
        // With no address found yet, saving is refused with the noadress toast.
        set.findViewById(R.id.near_button).performClick();
        assertEquals(set.getString(R.string.securityzone_noadress), ShadowToast.getTextOfLatestToast());

        // Sixty steps down go past the lower limit: the hint is shown and the radius stays at
        // 100m.
        click(set, R.id.set_security_decrease_button, 60);
        assertEquals(set.getString(R.string.distance_min_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("100m", distance.getText().toString());
        // Sixty steps up go past the upper limit, so the max hint is shown.
        click(set, R.id.set_security_add_button, 60);
        assertEquals(set.getString(R.string.distance_max_hint), ShadowToast.getTextOfLatestToast());
        // Two steps down from the maximum land on 4000m.
        click(set, R.id.set_security_decrease_button, 2);
        assertEquals("4000m", distance.getText().toString());

        // The street must be set before the location button, because the lookup of the device
        // position reads it.
        StreetGeocoder.street = "5 Harbour Street";
        // Places the device at 22.6, 114.1; the saved zone must carry those coordinates.
        placeDevice(22.6, 114.1);
        set.findViewById(R.id.button_location).performClick();
        final TextView position = (TextView) set.findViewById(R.id.position_text);
        TestSupport.waitFor(() -> "5 Harbour Street".equals(position.getText().toString()));

        set.findViewById(R.id.near_button).performClick();
        // Saving opens the info screen, where name, hours and weekdays are entered.
        SecurityZoneInfoActivity info = next(set, SecurityZoneInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_zone_name)).setText("Harbour");
        ((EditText) info.findViewById(R.id.et_start_hour)).setText("09:00");
        ((EditText) info.findViewById(R.id.et_end_hour)).setText("18:00");
        // Weekday toggles 1 and 3 are chosen and saved as "1,3".
        info.findViewById(R.id.tb_week_1).performClick();
        info.findViewById(R.id.tb_week_3).performClick();
        // The info screen finishes once the backend has saved the zone.
        info.findViewById(R.id.btn_zone_save).performClick();
        TestSupport.waitFor(info::isFinishing);
        JsonObject z = zone();
        assertEquals(22.6, z.get("latitude").getAsDouble(), 1e-9);
        assertEquals(114.1, z.get("longitude").getAsDouble(), 1e-9);
        assertEquals(4000, z.get("radius").getAsInt());
        assertEquals("5 Harbour Street", z.get("address").getAsString());
        assertEquals("1,3", z.get("weekTime").getAsString());
        assertEquals("09:00", z.get("startHours").getAsString());

        // Returning result code 2 for the info screen's request makes the map screen finish.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, 2, null);
        assertTrue(set.isFinishing());
        // Resuming the list must show the new zone under its entered name.
        listScreen.pause().resume();
        TestSupport.waitFor(() -> zoneShown(list, "Harbour"));
    }

    @Test
    public void zoneEditedFromList() throws Exception {
        seedZone("22.5", "113.9");
        final SecurityZoneListActivity list = openList();
        ListView lv = (ListView) list.findViewById(R.id.listview);
        lv.performItemClick(row(list, 0), 0, 0);
        // Built without visible(), so the map and with it the zone's circle are not ready yet.
        ActivityController<SetSecurityZone> edit = Robolectric.buildActivity(SetSecurityZone.class,
                shadowOf(list).getNextStartedActivity()).create().start().postCreate(null).resume();
        SetSecurityZone set = edit.get();
        // saving before the map has come (and with it the zone's circle) is not taken
        set.findViewById(R.id.near_button).performClick();
        assertNull(shadowOf(set).getNextStartedActivity());
        // Once visible, the screen shows the stored radius and address, and its save button reads
        // as update.
        edit.visible();
        assertEquals("800m", ((TextView) set.findViewById(R.id.set_security_distance)).getText().toString());
        assertEquals("1 Park Road", ((TextView) set.findViewById(R.id.position_text)).getText().toString());
        assertEquals(set.getString(R.string.soft_update_updatebtn),
                ((TextView) set.findViewById(R.id.near_button)).getText().toString());

        // One step up from 800 gives 900, the radius checked after saving.
        set.findViewById(R.id.set_security_add_button).performClick();
        set.findViewById(R.id.near_button).performClick();
        SecurityZoneInfoActivity info = next(set, SecurityZoneInfoActivity.class);
        EditText name = (EditText) info.findViewById(R.id.et_zone_name);
        assertEquals("School", name.getText().toString());
        name.setText("College");
        info.findViewById(R.id.btn_zone_save).performClick();
        // The edit changes the name and radius while leaving one row, position and weekdays as
        // they were.
        TestSupport.waitFor(() -> "College".equals(zone().get("railName").getAsString()));
        assertEquals(1, server.rows("barriers").size());
        assertEquals(900, zone().get("radius").getAsInt());
        assertEquals(22.5, zone().get("latitude").getAsDouble(), 1e-9);
        assertEquals("1,2", zone().get("weekTime").getAsString());
    }

    @Test
    public void searchOffersPlaceSuggestions() throws Exception {
        server.seedPlace("Central Park", "Futian", 22.54, 114.05);
        // The proxy is pointed at the backend's host and port, so the place search goes to the
        // backend, where the seeded place is.
        URI stand = URI.create(server.getBaseUrl());
        System.setProperty("http.proxyHost", stand.getHost());
        System.setProperty("http.proxyPort", "" + stand.getPort());
        SecurityZoneListActivity list = openList();
        list.findViewById(R.id.ActSecurity_AddBtn).performClick();
        SetSecurityZone set = next(list, SetSecurityZone.class);
        final AutoCompleteTextView search = (AutoCompleteTextView) set.findViewById(R.id.search_edit);
        search.setText("central");
        // Typing "central" must yield exactly the one seeded place.
        TestSupport.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        assertEquals("Central Park", ((AutoCompeliteSearchData) search.getAdapter().getItem(0)).getName());

        // picking it sets the zone up there, ready to be saved
        StreetGeocoder.street = "1 Park Gate";
        // A ListView holding the search adapter serves as the parent for the item click, so the
        // listener can read item 0 from it.
        ListView dropDown = new ListView(set);
        dropDown.setAdapter(search.getAdapter());
        // Picking the suggestion moves the zone to the place and looks up its street through
        // StreetGeocoder.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        TestSupport.waitFor(() -> "1 Park Gate".equals(text(set.getWindow().getDecorView(), R.id.position_text)));
        set.findViewById(R.id.near_button).performClick();
        Intent info = shadowOf(set).getNextStartedActivity();
        assertEquals(SecurityZoneInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen gets the place's coordinates as the "lat" and "lon" extras.
        assertEquals(22.54, info.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(114.05, info.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void followerSeesZonesButCannotChangeThem() throws Exception {
        // Seeds the zone at 0, 0 before the follower is added.
        seedZone("0", "0");
        long fan = TestSupport.register(server, "13800000009", "secret9");
        // The follower applies to monitor the device and the admin accepts the first system
        // message.
        TestSupport.post(server, "monitor/apply.json", "imei", "860000000000008", "memberId", "" + fan);
        TestSupport.post(server, "monitor/accept.json", "messageId",
                server.rows("sysMessages").get(0).get("messageId").getAsString());
        SecurityZoneListActivity list = openList("13800000009", "secret9");
        // A follower sees no add button and no on/off checkbox.
        assertEquals(View.GONE, list.findViewById(R.id.ActSecurity_AddBtn).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_check).getVisibility());

        ListView lv = (ListView) list.findViewById(R.id.listview);
        // Tapping the zone shows the coordinate_info toast and starts no screen.
        lv.performItemClick(row(list, 0), 0, 0);
        assertEquals(list.getString(R.string.coordinate_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
