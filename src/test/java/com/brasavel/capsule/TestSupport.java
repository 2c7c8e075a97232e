package com.brasavel.capsule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.push.CapsuleMessagingService;
import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.ui.WelcomeActivity;
import com.brasavel.capsule.ui.slidingmenu.MyDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;
import com.brasavel.capsule.utils.App;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the stand-in backend for a test and waits for the app's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A new stand-in backend on a free loopback port, with the app pointed at it. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        App.REAL_API_HOST = server.getBaseUrl();
        App.REAL_FILE_HOST = server.getBaseUrl();
        ApiInt.resetUrl();
        // Every test is a fresh start of the app process: no state kept in static fields.
        App.setUser(null);
        App.setHolder(null);
        App.setHomeGoogleFragment(null);
        App.Authorization = null;
        App.isHasVersion = "2";
        App.isAddInfo = false;
        App.isDownload = false;
        HomeGoogleFragment.localPositions = null;
        HomeGoogleFragment.currentLocation = null;
        HomeGoogleFragment.isChoiceCurrentDay = true;
        HomeGoogleFragment.isPlayingBack = false;
        MyDetailActivity.name = "";
        return server;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** A push delivered as the push service delivers it: to the app's messaging service. */
    public static void push(String... pairs) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("capsule");
        for (int i = 0; i < pairs.length; i += 2) {
            b.addData(pairs[i], pairs[i + 1]);
        }
        Robolectric.setupService(CapsuleMessagingService.class).onMessageReceived(b.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account on the backend, made as the app makes it (a code, then the registration); its memberId. */
    public static long register(BackendServer server, String mobile, String password) throws Exception {
        post(server, "common/msg.json", "mobile", mobile, "type", "0");
        String answer = post(server, "member/regist.json", "mobile", mobile, "password", password,
                "code", server.lastCode(mobile));
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("object").get("memberId").getAsLong();
    }

    /** A device bound to the member as its admin, with a named holder (as the add-device screens leave it); its holderId. */
    public static long bindDevice(BackendServer server, long memberId, String imei, String sim, String name)
            throws Exception {
        post(server, "holder/genRegistCode.json", "imei", imei);
        String answer = post(server, "holder/bind.json", "imei", imei, "sim", sim,
                "memberId", String.valueOf(memberId), "code", server.lastCode(imei));
        long holderId = JsonParser.parseString(answer).getAsJsonObject().get("object").getAsLong();
        post(server, "holder/improve.json", "holderId", String.valueOf(holderId), "name", name,
                "birthday", "2015-06-01", "gender", "male", "relation", "0");
        return holderId;
    }

    /** Logs in through the start screen as the app does at a start with a stored account; the MainActivity intent. */
    public static Intent logIn(String mobile, String password) throws Exception {
        storeAccount(mobile, password);
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(welcome).peekNextStartedActivity() != null;
        });
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The account stored as after an earlier login. */
    public static void storeAccount(String mobile, String password) {
        User user = new User();
        user.setMobile(mobile);
        user.setPassword(password);
        user.saveToPrefs(RuntimeEnvironment.getApplication());
        App.setUser(null);
    }

    /** Google Play services and the store, as on a device that has them. */
    public static void installGooglePlay() {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    public static String post(BackendServer server, String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return answer;
    }
}
