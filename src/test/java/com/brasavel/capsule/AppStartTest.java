/*
 * Robolectric tests of what the app shows on start: the guide on a first start and login after it,
 * and the main screen with its map and menu for a stored account.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.NavigationActivity;
import com.brasavel.capsule.ui.WelcomeActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.it.capsule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which is stopped after the test.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The guide is already started when setup returns, so no waiting is needed.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

        NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        guide.findViewById(R.id.btn_navigation_start).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Once the guide has been passed, a new start skips it and opens login.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedAccountLogsInAndOpensMainScreen() throws Exception {
        TestSupport.register(server, "13800000001", "secret1");
        TestSupport.installGooglePlay();
        // The returned intent is the one the login leads to, checked here to name MainActivity.
        Intent next = TestSupport.logIn("13800000001", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work the main screen posted during setup before its map and menu views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.mv_home_map));
        assertNotNull(main.findViewById(R.id.menu_frame));
    }
}
