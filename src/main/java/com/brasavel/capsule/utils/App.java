package com.brasavel.capsule.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.ui.AddCapsuleActivity;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The application: request settings, and the current account and holder shared by all screens.
 */
public class App extends Application {

    /**
     * Base URL of the API, ending with '/'. It comes from the system property capsule.api.host
     * and is set here, before ApiInt first builds its URLs from it. Whoever changes it later has
     * to call ApiInt.resetUrl(). Recordings are served under the same base.
     */
    public static String REAL_API_HOST;
    public static String REAL_FILE_HOST;

    public static String client_id = "capsule_android";
    public static String client_secret = "capsule_secret";
    public static String version = "2.0.0";
    public static String lang;
    public static String timezone;
    public static String appId = "";
    /** Access token of the last login. */
    public static String Authorization;

    /** "2" not checked yet, "0" no newer version, otherwise the download URL of the newer one. */
    public static String isHasVersion = "2";
    public static boolean isAddInfo = false;
    public static boolean isDownload = false;

    private static Context appContext;
    private static User user;
    private static HolderBean holder;
    private static HomeGoogleFragment homeGoogleFragment;

    static {
        REAL_API_HOST = System.getProperty("capsule.api.host", "http://127.0.0.1:8080/");
        REAL_FILE_HOST = REAL_API_HOST;
        lang = Locale.getDefault().getLanguage();
        timezone = TimeZone.getDefault().getID();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The current account, loaded from preferences when none is set; never null.
     */
    public static User getUser(Context context) {
        if (user == null) {
            user = User.fromPrefs(context);
        }
        return user;
    }

    public static User getCurrentUser() {
        return getUser(appContext);
    }

    /**
     * Callers store the user in preferences themselves; null makes the next getUser reload it.
     */
    public static void setUser(User user) {
        App.user = user;
    }

    /**
     * The current holder, loaded from preferences when none is set; holderId 0 means none.
     * Callers change the returned instance in place.
     */
    public static HolderBean getHolder(Context context) {
        if (holder == null) {
            holder = HolderBean.fromPrefs(context);
        }
        return holder;
    }

    public static void setHolder(HolderBean holder) {
        App.holder = holder;
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * type 1 is a phone account, 2 an e-mail account. Both use the one host of
     * capsule.api.host, so there is no host to switch and the URLs stay as they are.
     */
    public static void updateType(int type, boolean refresh) {
    }

    /** The home map screen while it is alive, so that pushes can refresh it; else null. */
    public static HomeGoogleFragment getHomeGoogleFragment() {
        return homeGoogleFragment;
    }

    public static void setHomeGoogleFragment(HomeGoogleFragment fragment) {
        homeGoogleFragment = fragment;
    }

    /** With no device yet: the screen that offers to add one. */
    public static void addCapsuleDialog(Activity activity) {
        activity.startActivity(new Intent(activity, AddCapsuleActivity.class));
    }
}
