/*
 * Hosts the home screen above a sliding side menu and keeps the local holder list in step with the
 * server. onCreate subscribes the device to a messaging topic built from the user's alias, makes
 * sure an app-settings row exists, builds both fragments and, unless the intent carries isinit
 * true, fetches the holder list; onNewIntent fetches it only when isinit is true. The fetched list
 * is merged into the database, stale holders are removed, and the home fragment learns of changes
 * through broadcasts on the "android.home.location.record" action. A second back press within two
 * seconds exits.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.it.capsule.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.PushUtils;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;
import com.brasavel.capsule.ui.slidingmenu.fragment.SlidingMenuFragment;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.util.List;

public class MainActivity extends SlidingFragmentActivity {

    private Fragment homeFragment;
    private Fragment menuFragment;
    private Bundle savedInstanceState;
    SlidingMenuFragment leftFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        LogUtils.e("===Alias==" + (App.getUser(this).getAlias() + "_ANDROID").replace("$", "_"));
        // The topic is the alias plus "_ANDROID" with $, @ and . each turned into an underscore;
        // an alias of a.b@c gives a_b_c_ANDROID.
        FirebaseMessaging.getInstance().subscribeToTopic((App.getUser(this).getAlias() + "_ANDROID").replace("$", "_").replace("@", "_")
                .replace(".", "_"));
        Log.e("==主题", (App.getUser(this).getAlias() + "_ANDROID").replace("$", "_").replace("@", "_").replace(".", "_").toString());
        this.savedInstanceState = savedInstanceState;
        DBAdapter db = new DBAdapter(this);
        db.open();
        // Inserts the app settings row on the first run, when none is stored yet.
        if (db.getAppSet() == null) {
            db.insertAppSetInto();
        }
        db.close();
        // Must run before initSlidingment, which places leftFragment in menu_frame and hands it to
        // the home fragment.
        menuFragment = getMenuFragment(savedInstanceState);
        // 启用侧拉侧边栏

        initSlidingment();

        Bundle bundle = getIntent().getExtras();
        // Here isinit true skips the fetch; onNewIntent uses the opposite test and fetches only
        // when isinit is true.
        if (bundle != null && bundle.containsKey("isinit") && bundle.getBoolean("isinit")) {

        } else {
            loadHolder();
        }

        // The push alias is the user's mobile with ., @ and $ replaced by underscores.
        PushUtils.getInstance()
                .setAlias(
                        App.getCurrentUser().getMobile()
                                .replace(".", "_").replace("@", "_")
                                .replace("$", "_"));
    }

    /**
     * 初始化侧拉侧边栏
     */
    private void initSlidingment() {
        // If the content layout lacks menu_frame, the menu goes behind from the menu_frame layout
        // and sliding is on; if it has one, the menu is already on screen, so an empty view goes
        // behind and sliding is off.
        if (findViewById(R.id.menu_frame) == null) {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(
                    SlidingMenu.TOUCHMODE_MARGIN);
        }
        // set the Above View
        if (savedInstanceState != null)
            homeFragment = getSupportFragmentManager().getFragment(
                    savedInstanceState, HomeGoogleFragment.class.getSimpleName());
        // A home fragment restored from saved state is handed the new leftFragment, because
        // getMenuFragment always builds a fresh menu instance.
        if (homeFragment == null)
            homeFragment = getHomeGoogleFragment();
        else
            ((HomeGoogleFragment) homeFragment).setFragment(leftFragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, homeFragment).commit();
        // set the Behind View
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, leftFragment)
                .commit();
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(false);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        sm.setBackgroundImage(R.drawable.mune_left_bg);
        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu behind grows from 0.75 to full size as the menu opens, 0.875 at half
                // open, pivoting left of the canvas.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
            }
        });
        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content above shrinks from full size to 0.75 about the middle of its left
                // edge; at half open it is 0.875.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null)
            return;
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("isinit") && bundle.getBoolean("isinit")) {
            loadHolder();
        }

        PushUtils.getInstance()
                .setAlias(
                        App.getCurrentUser().getMobile()
                                .replace(".", "_").replace("@", "_")
                                .replace("$", "_"));
    }

    public void loadHolder() {
        String accountId = "" + App.getUser(this).getId();
        SWHttpApi.getHolderList(new BaseApi.Callback() {

            @Override
            public void onStart(int apiInt, Object obj) {

            }

            @Override
            public void onSuccess(Object result, int apiInt, Object tag) {
                // Only a response with code "1" is used; failures and other codes are ignored.
                if ("1".equals(((ReturnBean) result).getCode())) {
                    ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
                    List<HolderBean> lists = holderBean.getObject();
                    initHolder(lists);
                }
            }

            @Override
            public void onLoading(long total, long current, int apiInt, Object obj) {

            }

            @Override
            public void onFailure(int error, int apiInt, Object tag) {

            }
        }, accountId);
    }

    /**
     * Merges the server's holders into the database. An empty list deletes the "ijkd79" entry and
     * all local data. Otherwise missing holders are added, local ones absent from the server are
     * deleted, a fallback app holder is chosen, and the home screen and menu are refreshed.
     * Example: local holders 1 and 2 against server holders 2 and 3 adds 3 and deletes 1.
     */
    private void initHolder(List<HolderBean> lists) {
        DBAdapter db = new DBAdapter(this);
        db.open();
        if (lists.size() == 0) {
            PrefsWrapper wrapper = new PrefsWrapper(MainActivity.this);
            wrapper.delete("ijkd79");
            wrapper.close();
            db.delAllData();
            db.close();
        } else {
            // This snapshot is taken before any adds, so the deletion pass below only checks rows
            // that were already stored.
            List<HolderBean> dblists = db.getHolders();
            for (int i = 0; i < lists.size(); i++) {
                // With local rows present only unseen holder ids are added; with an empty database
                // every entry is added and the first is marked selected and saved to prefs.
                if (dblists.size() > 0) {
                    if (!isHad(lists.get(i), dblists)) {
                        db.addHolder(lists.get(i));
                    }
                } else {
                    try {
                        if (i == 0) {
                            lists.get(i).setSelect(1);
                            lists.get(i).saveToPrefs(this);
                            // The first holder becomes the app holder here only when the server
                            // returned exactly one; otherwise the fallback below picks one.
                            if (lists.size() == 1)
                                App.setHolder(lists.get(0));

                        }
                        db.addHolder(lists.get(i));
                    } catch (Exception e) {
                    }
                }
            }

            for (int i = 0; i < dblists.size(); i++) {
                // Local holders the server no longer lists are deleted. If the deleted one was
                // current (known before delHolder moves the flag), flag 2 has the home fragment
                // switch to another and reload the map.
                if (!isHad(dblists.get(i), lists)) {
                    boolean current = dblists.get(i).getHolderId() == db.getCurrentHolder().getHolderId();
                    db.delHolder(dblists.get(i));
                    if (current) {
                        Intent removed = new Intent("android.home.location.record");
                        removed.putExtra("flag", 2);
                        sendBroadcast(removed);
                    }
                }
            }

            // With no valid app holder, fall back to the first local one. Flag 7 rebuilds the
            // home screen's head strip from the synced list.
            if (App.getHolder(this) == null
                    || App.getHolder(this).getHolderId() == 0) {
                dblists = db.getHolders();
                if (dblists != null && dblists.size() > 0) {
                    App.setHolder(dblists.get(0));
                }
            }
            Intent intent = new Intent("android.home.location.record");
            intent.putExtra("flag", 7);
            sendBroadcast(intent);
            // The menu fragment is refreshed only if it has been created.
            if (leftFragment != null) {
                leftFragment.updateUI();
            }
            db.close();
        }
    }

    /**
     * Linear search matching on holder id only, so two beans with the same id count as the same
     * holder even if other fields differ.
     */
    private boolean isHad(HolderBean holder, List<HolderBean> dblists) {
        boolean isHad = false;
        for (int j = 0; j < dblists.size(); j++) {
            if (holder.getHolderId() == dblists.get(j).getHolderId()) {
                isHad = true;
                break;
            }
        }
        return isHad;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The home fragment's key matches the lookup in initSlidingment, which is how it survives
        // recreation.
        getSupportFragmentManager().putFragment(outState,
                SlidingMenuFragment.class.getSimpleName(), menuFragment);
        getSupportFragmentManager().putFragment(outState,
                HomeGoogleFragment.class.getSimpleName(), homeFragment);
    }

    private void initSlidingMenu() {

        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

    }

    /**
     * The saved state is not consulted; each call builds a new menu fragment and stores it in
     * leftFragment.
     */
    public SlidingMenuFragment getMenuFragment(Bundle savedInstanceState) {

        leftFragment = SlidingMenuFragment.newInstance(null);
        return leftFragment;
    }

    public HomeGoogleFragment getHomeGoogleFragment() {

        // Links the home fragment to the current menu fragment before it is shown.
        HomeGoogleFragment homeFragment = HomeGoogleFragment.newInstance(null);
        homeFragment.setFragment(leftFragment);
        return homeFragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until the first one.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 2秒内按下返回按钮，退出程序
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                // A first press shows the hint and records the time; presses at t and t+1.5 s
                // exit, while t and t+2.5 s show the hint again.
                Toast.makeText(getApplicationContext(), getString(R.string.main_back), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The back key-down is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
