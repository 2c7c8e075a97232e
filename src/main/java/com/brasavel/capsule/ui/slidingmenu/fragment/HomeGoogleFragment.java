/*
 * Shows one tracked holder's positions for a chosen day on a Google map, with a minute slider, a
 * playback thread and an on-demand locate request. getMapData reads the points for a time range
 * from the local database. Missing or newer points come from the server, are thinned by
 * initOverlay, written back to the database on a background thread and drawn by addOverlays. The
 * static list localPositions holds the drawn points and is shared by the slider listener, the
 * playback thread, the refresh timer and the broadcast receiver, each of which resets it or
 * appends to it. The map is only usable after checkGoogleService finds Google Play services and
 * the store, initMap requests the map and onMapReady stores it; onMapReady then reloads the
 * selected day.
 */
package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.it.capsule.R;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.bean.json.Position;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.adapter.HeadAdapter;
import com.brasavel.capsule.ui.adapter.MapPopviewAdapter;
import com.brasavel.capsule.ui.datesql.DateService;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.HorizontalListView;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.DownloadManager;
import com.brasavel.capsule.utils.PrefsWrapper;
import com.brasavel.capsule.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页页面
 */
public class HomeGoogleFragment extends Fragment implements BaseApi.Callback, LocationListener
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Action of the broadcasts that mReceiver is registered for; the int extra "flag" in each one
     * selects the branch the receiver runs.
     */
    public static final String LOCATION_RECORD_INTENTFILET = "android.home.location.record";

    /**
     * Static, so it outlives this fragment instance. getMapData sets it from the map's own
     * location layer and leaves it unchanged when the map reports no location.
     */
    public static LatLng currentLocation;

    private HorizontalListView gv_head;
    private ImageView iv_maptype, iv_bottom_line, icon_phone;

    TextView calendarCenter, mTitleTv;

    ImageView calendarLeft, calendarRight;

    /**
     * Taken when the calendar popup is built and never updated afterwards; the month arrow
     * listeners compare the displayed month against it.
     */
    Date date;

    GoogleMap mGoogleMap;

    private SeekBar seekBar;

    /**
     * getMapData recomputes it through isDayFrist before each load. The server callback reads it
     * to decide whether to show the loading dialog and whether an empty answer may clear the map.
     */
    private boolean isDayFirst;

    private ImageButton btn_seek_player;

    /**
     * The highest slider value the user may reach: the current time's value when today is shown,
     * or 1439 for a past day. onProgressChanged snaps the thumb back to it when a drag goes past
     * it.
     */
    private int currentSeekBarValue;


    private PopupWindow calendarPopWindow;

    private ZProgressHUD hud;

    private ImageView leftButton;
    private ImageView rightButton;

    private CalendarView calendar;

    private ImageView ivLocation, ivUnReadTag;

    private LinearLayout ll_call_phone;
    private LinearLayout ll_location_where, ll_bottom_bg;
    /**
     * Posted by addCustomMapView for a past day with more than one point. Fits the camera to the
     * bounds of every point in localPositions with 20 px padding. If the "isline" flag in the
     * "capsuleset" preferences is on, it also joins all points, in list order, with one 2 px
     * polyline.
     */
    Handler zoomHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int padding = 20;
            for (int i = 0; i < localPositions.size(); i++) {
                LatLng llng = new LatLng(localPositions.get(i)
                        .getLatitude(), localPositions.get(i)
                        .getLongitude());
                builder.include(llng);
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mGoogleMap.animateCamera(cu);

            if (!isChoiceCurrentDay) {
                isLine = getActivity().getSharedPreferences("capsuleset", Context.MODE_PRIVATE).getBoolean("isline", false);
                if (isLine) {
                    List<LatLng> options = new ArrayList<LatLng>();
                    for (int i = 0; i < localPositions.size(); i++) {
                        options.add(new LatLng(localPositions.get
                                (i).getLatitude(), localPositions.get
                                (i).getLongitude()));
                    }

                    if (options != null && options.size() > 0) {
                        plPpoints = new PolylineOptions().color(Color.parseColor("#02a3ec")).width
                                (2);
                        plPpoints.addAll(options);
                        mGoogleMap.addPolyline(plPpoints);
                    }

                }
            }
        }
    };
    PolylineOptions plPpoints;
    private FrameLayout seekbarLayout, operateLayout, seekbar_layout;
    private TextView tvShowTime, tv_location;

    /**
     * setArguments keeps the bundle with the fragment, so the fragment manager can hand it back
     * when it re-creates the fragment.
     */
    public static HomeGoogleFragment newInstance(Bundle args) {
        HomeGoogleFragment fragment = new HomeGoogleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The selected day as CommonUtils.getNowDateYMD formats it. Every range query is this string
     * plus a time of day. Comparing it with today's value decides whether the live refresh and the
     * newest-point loads run.
     */
    private String nowDate = CommonUtils.getNowDateYMD(new Date());
    private View myView = null;
    private SlidingMenuFragment leftFragment;
    /**
     * 动画执行类
     */
    public TimerTask animLocationTask;
    /**
     * Set to this in onCreateView, so anonymous listeners can pass the fragment itself as the API
     * callback.
     */
    private BaseApi.Callback callBack;

    // 查询最近获取点的定时器
    TimerTask refreshPositionTask;

    Marker marker;
    String localPath;
    // 头像对象
    HeadAdapter adapter;
    // 定时器，当需要刷新点的时候
    private Timer timer;
    /**
     * Play button listener; playback is refused for today and needs loaded points. With no thread
     * it creates and starts one. If the flag mStop is set, it calls start on that object again. A
     * suspended thread is resumed and a running one is suspended, with the slider disabled while
     * paused and the icon following each state.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isChoiceCurrentDay) {

                ToastUtil.toastShort(getActivity(),
                        getString(R.string.home_player_today));
            } else {
                if (localPositions != null && localPositions.size() > 0) {
                    if (playerThread == null) {
                        seekBar.setEnabled(true);
                        playerThread = new PlayerThread();
                        playerThread.start();
                        btn_seek_player
                                .setImageResource(R.drawable.home_pasue_icon);
                    } else {

                        if (playerThread.mStop) {
                            seekBar.setEnabled(true);
                            playerThread.start();
                            btn_seek_player
                                    .setImageResource(R.drawable.home_pasue_icon);
                        } else {
                            if (playerThread.suspendFlag) {
                                seekBar.setEnabled(true);
                                playerThread.myresume();
                                btn_seek_player
                                        .setImageResource(R.drawable.home_pasue_icon);
                            } else {
                                seekBar.setEnabled(false);
                                playerThread.mysuspend();
                                btn_seek_player
                                        .setImageResource(R.drawable.home_palyer_icon);
                            }

                        }

                    }

                } else {
                    ToastUtil.toastShort(getActivity(),getString(R.string.coordinate_info));
                }

            }
        }
    };
    /**
     * 0 when the pending code request is for a locate, any other value for a recording; onSuccess
     * and onFailure choose the SMS command and the toast text by it.
     */
    private int operateType = 0;

    // 即时定位超时处理定时器
    public int animPlayTime = 60;
    /**
     * The last value read from the "isline" preference. onResume compares a fresh read with it to
     * decide whether a past day must be redrawn.
     */
    boolean isLine = false;
    /**
     * Main-thread handler for the locate countdown started in setListen: messages 6, 0 and 1 step
     * the status text, 2 ends the wait on timeout and 3 ends a recording wait.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (tv_location != null) {
                        tv_location.setText(getString(R.string.locaiton_zzdw));
                    }
                    break;
                case 1:
                    if (tv_location != null) {
                        tv_location.setText(getString(R.string.locaiton_zzcs));
                    }
                    break;
                case 2: // 当定时器执行了60次后，停止动画，获取最新点，并跳转滑动条到当前时间
                    // On timeout the locate button is restored and the countdown reset to 60 for
                    // the next request. It then does what a pushed position does: moves the slider
                    // to the current time and fetches points newer than the last stored one.
                    if (ivLocation != null) {
                        ivLocation.clearAnimation();
                        ivLocation.setImageResource(R.drawable.home_location_icon);
                        ivLocation.setEnabled(true);
                        ll_location_where.setEnabled(true);
                    }
                    animPlayTime = 60;
                    if (animLocationTask != null) {
                        animLocationTask.cancel();
                    }
                    ToastUtil.toastShort(getActivity(),
                            getString(R.string.location_timeout));
                    stopAnimByPush = false;
                    tv_location.setText(R.string.location_zzbb);
                    currentSeekBarValue = CommonUtils
                            .getDateMinValue(new Date());
                    refreshSeekBar(currentSeekBarValue);
                    getLastTimeMapData();

                    LogUtils.i("获取位置超时");
                    break;
                case 3:
                    // Recording timeout: resets the shared countdown and cancels the recording
                    // task, so a later request counts down from 60 again.
                    animPlayTime = 60;
                    if (animRecordTask != null)
                        animRecordTask.cancel();
                    ToastUtil.toastShort(getActivity(),
                            "获取录音数据超时");
                    stopAnimByPush = false;
                    break;
                case 6:
                    if (tv_location != null) {
                        tv_location.setText(getString(R.string.locaiton_zbdw));
                    }
                    break;
            }
        }

        ;
    };

    public TimerTask animRecordTask;
    /**
     * Set while the thumb is dragged. During playback the next progress change consumes it to move
     * the playback index to the dragged time, so progress set by playback itself never moves the
     * index.
     */
    private boolean isMoveUp = false;
    /**
     * False while a finger is on the slider and true after it lifts; an empty server answer only
     * clears the map and shows the no-data toast when it is true.
     */
    private boolean isMoveAndUp = true;
    /**
     * When true, the countdown task ends the wait at its next tick through message 2; the timeout
     * path and the broadcast paths set it back to false.
     */
    public boolean stopAnimByPush;

    // 位置集合（分页获取，多次会增加）
    public static List<HolderPositionDto> localPositions;

    // 判断点是否是在当前日期或以前的
    public static boolean isChoiceCurrentDay = true;
    // 头像绘制处理器
    private Handler playhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // While the activity is finishing, the tick is dropped without drawing.
                    if ((getActivity()!=null)&&(getActivity().isFinishing())) {

                    }else{
                        // The list can change between the thread's send and this handling, so the
                        // index is checked again here.
                        int isCurrentIndex = msg.getData().getInt("index");
                        if (localPositions.size() > isCurrentIndex) {
                            addPlayerOverlay(localPositions.get(isCurrentIndex),
                                    isCurrentIndex, false);
                        } else {
                            if (tvShowTime.getVisibility() == View.VISIBLE) {
                                tvShowTime.setVisibility(View.INVISIBLE);
                            }
                            seekBar.setEnabled(true);
                            playerThread.mStop = true;
                            isPlayingBack = false;
                            playerThread = null;
                            if (playbackMarker != null)
                                playbackMarker.remove();
                            btn_seek_player
                                    .setImageResource(R.drawable.home_palyer_icon);
                            ToastUtil.toastShort(getActivity(),
                                    getString(R.string.home_player_finish));
                        }

                    }

                    break;
                case 1: // 最后一次播放，播放完成后就停止地图显示
                    if (tvShowTime.getVisibility() == View.VISIBLE) {
                        tvShowTime.setVisibility(View.INVISIBLE);
                    }
                    seekBar.setEnabled(true);
                    playerThread.mStop = true;
                    isPlayingBack = false;
                    playerThread = null;
                    if (playbackMarker != null)
                        playbackMarker.remove();
                    btn_seek_player
                            .setImageResource(R.drawable.home_palyer_icon);
                    ToastUtil.toastShort(getActivity(),
                            getString(R.string.home_player_finish));
                    break;
            }

        }

    };

    /**
     * findID must run before setListen and initHolder because both use the views it looks up. The
     * receiver is registered last, once the views it updates exist. App.setHomeGoogleFragment lets
     * other classes reach this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myView = inflater.inflate(R.layout.ac_homegoogle_activity, null);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        widthHeight = CommonUtils.getWidthHeight(getActivity());
        App.setHomeGoogleFragment(this);
        callBack = this;
        hud = new ZProgressHUD(getActivity());
        findID(savedInstanceState);
        setListen();
        initHolder();
        checkUpdate();
        mRegisterReceiver();
        return myView;
    }

    /**
     * MapView needs each lifecycle call forwarded. Cancelling the timer stops the refresh but
     * leaves refreshPositionTask non-null, so getMapData will not restart it; onResume does that
     * through startTimerRefreh.
     */
    @Override
    public void onPause() {

        mapView.onPause();
        if (timer != null)
            timer.cancel();
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    /**
     * Forwards to the map, and checkGoogleService may begin map setup here. It then refreshes the
     * holder list and, when today is shown, moves the slider to the current time and loads newer
     * points.
     */
    @Override
    public void onResume() {

        mapView.onResume();
        checkGoogleService();
        getHoldersList(getActivity());
        HolderBean holder = App.getHolder(getActivity());
        if (holder != null) {
            // Device type "1" hides the call row and its divider, and any other type, null
            // included, shows them; mReceiver's flag 3 branch applies the same rule.
            String type = holder.getDevicetype();
            if (type != null && type.equals("1")) {
                ll_call_phone.setVisibility(View.GONE);
                iv_bottom_line.setVisibility(View.GONE);
            } else {
                ll_call_phone.setVisibility(View.VISIBLE);
                iv_bottom_line.setVisibility(View.VISIBLE);
            }
        }
        // Only when today is selected: a past day keeps the route it already loaded.
        if (nowDate.equals(CommonUtils.getNowDateYMD())) {
            currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
            // 初始化seekbar 时间
            refreshSeekBar(currentSeekBarValue);
            getLastTimeMapData();

        }

        int fre = holder.getFrequency();
        // Restarts the periodic refresh that onPause stopped, using the current holder's
        // frequency.
        startTimerRefreh(fre);
        refreshMsgTag();
        super.onResume();
        // For a past day, the day is redrawn when the "isline" preference changed while the
        // fragment was away, so markers and polyline match it; this needs at least two points.
        if (!isChoiceCurrentDay) {

            boolean isCLine = getActivity().getSharedPreferences("capsuleset", Context.MODE_PRIVATE).getBoolean("isline", false);


            if (isLine != isCLine) {
                if (localPositions != null && localPositions.size() > 1) {

                    clearMapView();
                    addOverlays();
                }
            }
        }
        MobclickAgent.onPageStart("MainScreen");
    }

    /**
     * Undoes onCreateView: the receiver registered there is removed, the countdown tasks are
     * cancelled so they stop posting to views that are gone, and stopPeriodicUpdates disconnects
     * and drops the location client that onMapReady builds again.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        mUnRegisterReceiver();

        if (animRecordTask != null)
            animRecordTask.cancel();
        if (animLocationTask != null)
            animLocationTask.cancel();
        stopPeriodicUpdates();
    }

    /**
     * 开始执行滑动条出现动画
     */
    private void startAnimInSeekBar() {
        // seekbarLayout and seekbar_layout are both found by R.id.seekbar_layout in findID.
        // Visibility is switched first, then the bottom bar plays its slide-out while the slider
        // plays its slide-in.
        seekbarLayout.setVisibility(View.VISIBLE);
        seekbar_layout.setVisibility(View.VISIBLE);
        ll_bottom_bg.setVisibility(View.GONE);
        Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.location_right_out);
        mHiddenAction.setFillEnabled(true);
        ll_bottom_bg.startAnimation(mHiddenAction);

        Animation mShowAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.main_progress_left_in);
        mShowAction.setFillEnabled(true);
        seekbarLayout.startAnimation(mShowAction);

    }

    /**
     * 开始执行滑动条隐藏动画
     */
    private void startAnimOutSeekBar() {
        // The reverse of startAnimInSeekBar, used when the user returns to today and playback is
        // no longer offered.
        seekbarLayout.setVisibility(View.GONE);
        seekbar_layout.setVisibility(View.GONE);
        ll_bottom_bg.setVisibility(View.VISIBLE);

        Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.main_progress_right_out);
        mHiddenAction.setFillEnabled(true);
        seekbarLayout.startAnimation(mHiddenAction);

        Animation mShowAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.location_left_in);
        mShowAction.setFillEnabled(true);
        ll_bottom_bg.startAnimation(mShowAction);
    }

    // 初始化日历弹出层
    private void initCalendarPop() {
        calendarPopWindow = new PopupWindow();
        calendarview = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_caleander, null);
        // Full display width, with the height taken from the content. Focusable plus
        // outside-touchable lets a touch outside close it, and a touch that reaches the content
        // view itself also closes it, since the listener consumes it.
        calendarPopWindow = new PopupWindow(
                calendarview,
                getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        calendarPopWindow.setAnimationStyle(R.style.MyPopwindowCenter);
        calendarPopWindow.setFocusable(true);
        calendarPopWindow.setOutsideTouchable(true);
        calendarPopWindow.getContentView().setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (calendarPopWindow.isShowing()) {
                            calendarPopWindow.dismiss();
                        }
                        return true;
                    }
                });
        // Fixed here as "now" for the arrow checks below; a popup kept open across midnight keeps
        // the older day.
        date = new Date();
        // 日历
        calendarCenter = (TextView) calendarview
                .findViewById(R.id.calendarCenter);
        calendarLeft = (ImageView) calendarview.findViewById(R.id.calendarLeft);
        calendarRight = (ImageView) calendarview
                .findViewById(R.id.calendarRight);

        calendar = (CalendarView) calendarview.findViewById(R.id.calendar);

        // After stepping back a month, the right arrow is shown only if the displayed year and
        // month lie before this date's. Date.getYear counts from 1900, hence the +1900.
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.clickLeftMonth();
                calendarCenter.setText(calendar.getYearAndmonth());

                if (calendar.getYear() < (date.getYear() + 1900)) {
                    calendarRight.setVisibility(View.VISIBLE);
                } else if (calendar.getYear() == (date.getYear() + 1900)) {
                    if (calendar.getmonth() < date.getMonth()) {
                        calendarRight.setVisibility(View.VISIBLE);
                    } else {
                        calendarRight.setVisibility(View.GONE);
                    }
                } else {
                    calendarRight.setVisibility(View.GONE);
                }
            }
        });
        // After stepping forward, the right arrow hides once the displayed month reaches this
        // date's month, so the calendar cannot be browsed into later months.
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.clickRightMonth();
                calendarCenter.setText(calendar.getYearAndmonth());

                if (calendar.getYear() > (date.getYear() + 1900)) {
                    calendarRight.setVisibility(View.GONE);
                } else if (calendar.getYear() == (date.getYear() + 1900)) {
                    if (calendar.getmonth() >= date.getMonth()) {
                        calendarRight.setVisibility(View.GONE);
                    } else {
                        calendarRight.setVisibility(View.VISIBLE);
                    }
                } else {
                    calendarRight.setVisibility(View.VISIBLE);
                }

            }
        });
        // Day picks go to CalendarItemClickListener, which switches the day, the slider mode and
        // the title.
        calendar.setOnItemClickListener(new CalendarItemClickListener());
        calendarCenter.setText(calendar.getYearAndmonth());
    }

    // 绑定ID
    private void findID(Bundle savedInstanceState) {
        // The calendar popup is built here, before the map view. MapView must get onCreate with
        // the saved state before its other forwarded lifecycle calls.
        tvShowTime = (TextView) myView.findViewById(R.id.show_time_textview);
        seekBar = (SeekBar) myView.findViewById(R.id.home_seekbar);
        initCalendarPop();
        mapView = (MapView) myView.findViewById(R.id.mv_home_map);
        mapView.onCreate(savedInstanceState);
        mTitleTv = (TextView) myView.findViewById(R.id.tv_home_title);
        rightButton = (ImageView) myView
                .findViewById(R.id.btn_home_right);
        ivLocation = (ImageView) myView.findViewById(R.id.location_button);
        ll_location_where = (LinearLayout) myView.findViewById(R.id.ll_location_where);
        icon_phone = (ImageView) myView.findViewById(R.id.icon_phone);
        ll_call_phone = (LinearLayout) myView.findViewById(R.id.ll_call_phone);
        iv_bottom_line = (ImageView) myView.findViewById(R.id.iv_bottom_line);
        btn_seek_player = (ImageButton) myView
                .findViewById(R.id.btn_seek_player);

        seekbarLayout = (FrameLayout) myView.findViewById(R.id.seekbar_layout);
        iv_maptype = (ImageView) myView.findViewById(R.id.iv_maptype);
        ll_bottom_bg = (LinearLayout) myView.findViewById(R.id.ll_bottom_bg);
        seekbar_layout = (FrameLayout) myView.findViewById(R.id.seekbar_layout);
        gv_head = (HorizontalListView) myView.findViewById(R.id.gv_head);
        operateLayout = (FrameLayout) myView.findViewById(R.id.operate_layout);
        ivUnReadTag = (ImageView) myView.findViewById(R.id.home_msg_tag);
        tv_location = (TextView) myView.findViewById(R.id.tv_location);
    }

    // 请求刷新广播
    private void mRegisterReceiver() {

        // Registered on the host activity, so mUnRegisterReceiver must run against that same
        // activity; onDestroyView pairs with this.
        IntentFilter filter = new IntentFilter(LOCATION_RECORD_INTENTFILET);
        getActivity().registerReceiver(mReceiver, filter);
        Log.d("HomeFragment", "广播已注册");

    }

    private void mUnRegisterReceiver() {

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            Log.d("HomeFragment", "广播已注销");
        }
    }

    private void setListen() {

        // Locate button. With a current holder it starts a 60 s countdown ticking once a second
        // after a 1 s delay, disables the button and asks the server for a code; onSuccess then
        // sends the locate SMS. The wait ends on timeout (message 2), on a pushed position (flag
        // 0) or on a request failure.
        ll_location_where.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HolderBean holder = App.getHolder(getActivity());
                if (holder.getHolderId() != 0l) {
                    // A new Timer per tap, and the previous task is cancelled first, so only one
                    // task decrements animPlayTime at a time.
                    animTimer = new Timer();
                    if (animLocationTask != null) {
                        animLocationTask.cancel();
                    }
                    animLocationTask = new TimerTask() {

                        @Override
                        public void run() {

                            // Trace from 60: after 1 s it is 59. At 57 (3 s) message 6, at 53 (7
                            // s) message 0, at 45 (15 s) message 1, and at 0 (60 s) message 2 ends
                            // the wait. Only the timeout and push paths reset it to 60.
                            animPlayTime--;
                            if (animPlayTime == 0 || stopAnimByPush) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            if (animPlayTime == 57) {
                                handler.sendEmptyMessage(6);
                            } else if (animPlayTime == 53) {
                                handler.sendEmptyMessage(0);
                            } else if (animPlayTime == 45) {
                                handler.sendEmptyMessage(1);
                            }
                        }

                    };
                    operateType = 0;
                    animTimer.schedule(animLocationTask, 1000, 1000);
                    Animation anim = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.location_anim);
                    ivLocation.setImageResource(R.drawable.location_anim);
                    ivLocation.startAnimation(anim);
                    ivLocation.setEnabled(false);
                    ll_location_where.setEnabled(false);
                    // The reply comes back to onSuccess or onFailure under
                    // ApiInt.GET_LOCATION_CODE; the user id is sent as a string.
                    SWHttpApi.getLocationCode(callBack, App.getUser(getActivity()).getId() + "");
                } else {
                    showNoCapsuleDialog();
                }
            }
        });
        ll_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
        icon_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
        btn_seek_player.setOnClickListener(onClickListener);
        // Only tracks touch state and returns false, so the SeekBar still handles the touch. While
        // dragging, the label shows the first five characters of CommonUtils.getMinByInt. On
        // release it hides unless playback exists and is paused.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                isMoveAndUp = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    tvShowTime.setVisibility(View.VISIBLE);
                    tvShowTime.setText(CommonUtils.getMinByInt(seekBar.getProgress()).substring(0, 5));
                    isMoveUp = true;


                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (playerThread == null || playerThread.mStop) {
                        tvShowTime.setVisibility(View.INVISIBLE);
                    } else {
                        if (playerThread.suspendFlag && tvShowTime.getVisibility() == View.INVISIBLE) {
                            tvShowTime.setVisibility(View.VISIBLE);
                        }
                    }
                    isMoveAndUp = true;
                }

                return false;
            }
        });
        // Runs for user drags and also for setProgress calls from refreshSeekBar and playback
        // whenever the value changes. Without active playback, any allowed value reloads the day
        // from 00:00:00 up to that value, which makes refreshSeekBar a reload trigger.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Past the limit the thumb is set back; that setProgress re-enters this method
                // with the allowed value, which then performs the load.
                if (playerThread == null || playerThread.mStop) {
                    if (seekBar.getProgress() > currentSeekBarValue) {
                        refreshSeekBar(currentSeekBarValue);
                    } else {
                        LogUtils.i("时间段切换");
                        String startTime;
                        String endTime;

                        if (progress >= 10) {
                            startTime = " " + progress + ":00:00";
                        } else {
                            startTime = " 0" + progress + ":00:00";
                        }
                        startTime = nowDate + " 00:00:00";
                        endTime = nowDate + " "
                                + CommonUtils.getMinByInt(progress);
                        clearMapView();

                        // Cleared so getMapData adopts the fresh database list instead of
                        // appending to points from the previous range.
                        localPositions = null;
                        getMapData(startTime, endTime, false);

                        isMoveUp = false;
                    }
                } else {
                    // During playback only a user drag repositions. isIndex returning -1 means the
                    // dragged time is later than every point, so playback jumps to the last one.
                    if (isMoveUp) {
                        isMoveUp = false;
                        int current = isIndex(progress);

                        if (current == -1) {
                            playerThread.isCurrentIndex = localPositions.size()
                                    - 1;
                        } else {
                            playerThread.isCurrentIndex = current;
                        }
                    }
                    if (tvShowTime.getVisibility() == View.INVISIBLE) {
                        tvShowTime.setVisibility(View.VISIBLE);
                    }
                    tvShowTime.setText(CommonUtils.getMinByInt(seekBar.getProgress()).substring(0, 5));
                }
            }
        });
        // Opens the message screen for the current holder, passing its id as "holderId".
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                long id = App.getHolder(getActivity()).getHolderId();
                intent.putExtra("holderId", id);
                intent.setClass(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });

        leftButton = (ImageView) myView.findViewById(R.id.btn_home_userinfo);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).toggle();
            }
        });
        // The title toggles the calendar popup below itself.
        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPopWindow.isShowing()) {
                    calendarPopWindow.dismiss();
                } else {
                    calendarPopWindow.showAsDropDown(view);
                }
            }
        });


        // Switches between normal and hybrid map types and updates the icon; it does nothing
        // before onMapReady has stored the map.
        iv_maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap != null) {
                    if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        iv_maptype.setImageResource(R.drawable.map_icon_layer_weixin);
                    } else {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        iv_maptype.setImageResource(R.drawable.map_icon_layer_normal);
                    }

                }
            }
        });


    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission. With no current
     * holder nothing happens, and with no SIM number a toast is shown.
     */
    private void callPhone() {
        HolderBean holder = App.getHolder(getActivity());
        if (holder != null) {
            String phoneNumber = holder.getSim();
            if (phoneNumber != null) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(phoneIntent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.home_no_phone), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes every marker, circle and polyline from the map while keeping the camera; callers
     * null draggableCircle and playbackMarker themselves when needed.
     */
    private void clearGoogleMap() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    // 滑动条滑动时显示当前点
    private int isIndex(int progress) {

        // Maps a slider value to the index of the last point at or before it, assuming points are
        // in time order. With point values 600, 605 and 610: 607 gives 1, 605 gives 1, 599 gives
        // 0, and 700 gives -1. Entries whose date fails to parse are skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < localPositions.size(); i++) {
            try {
                Date date = sdf.parse(localPositions.get(i).getDate());
                int min = CommonUtils.getDateMinValue(date);
                if (progress < min) {
                    if (i == 0)
                        return 0;
                    return i - 1;
                } else if (progress == min) {
                    return i;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 刷新频率
     */
    private void startTimerRefreh(int fre) {

        // Frequency 3 gives a 60000 ms period and any other value 300000 ms, with the first run
        // after 60 s either way. The task acts only while nowDate is today: on the UI thread it
        // moves the slider to the current time, which reloads the day when the value changed, and
        // fetches newer points.
        long duration = 0l;
        if (fre == 3) {
            duration = 60000l;
            LogUtils.i("设置刷新频率为:" + duration);
        } else {
            duration = 60000l * 5;
            LogUtils.i("设置刷新频率为:" + duration);
        }
        // A daemon timer, so it does not keep the process alive; this field always holds the
        // latest one, which onPause cancels.
        timer = new Timer(true);
        if (refreshPositionTask != null)
            refreshPositionTask.cancel();
        refreshPositionTask = new TimerTask() {
            public void run() {
                if (nowDate.equals(CommonUtils.getNowDateYMD())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentSeekBarValue = CommonUtils
                                    .getDateMinValue(new Date());
                            refreshSeekBar(currentSeekBarValue);
                            getLastTimeMapData();
                        }
                    });

                }
            }
        };
        timer.schedule(refreshPositionTask, 60 * 1000, duration);
    }

    /**
     * The task is cancelled and nulled so the next getMapData schedules a fresh one. Playback is
     * stopped through its flag, which the thread checks after its current sleep.
     */
    @Override
    public void onStop() {

        super.onStop();
        if (refreshPositionTask != null)
            refreshPositionTask.cancel();

        if (playerThread != null) {
            playerThread.mStop = true;
            isPlayingBack = false;
            playerThread = null;
            seekBar.setEnabled(true);
            btn_seek_player.setImageResource(R.drawable.home_palyer_icon);

        }
        refreshPositionTask = null;
    }

    /**
     * The static day flag is reset so a later instance starts on today. clearMapView runs before
     * mapView.onDestroy because it still uses the map.
     */
    @Override
    public void onDestroy() {

        isChoiceCurrentDay = true;
        clearMapView();
        mapView.onDestroy();
        super.onDestroy();

    }

    /**
     * MapView keeps its own state in the bundle and must be given the call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //核心方法，将后台坐标点以从旧到新顺序排列
    private List<HolderPositionDto> reverseOrder(List<HolderPositionDto> positions) {
        // Returns a new list in reverse index order, such as [a, b, c] to [c, b, a]; null or empty
        // input is returned as it is.
        List<HolderPositionDto> reversed = null;
        if (positions != null && positions.size() > 0) {
            reversed = new ArrayList<HolderPositionDto>();
            for (int i = positions.size() - 1; i >= 0; i--) {
                reversed.add(positions.get(i));
            }
            positions = reversed;
        }
        return positions;
    }

    /**
     * True when the range starts at 00:00:00 and covers the whole visible span. For today that
     * means the slider sits at currentSeekBarValue; for a past day the end must be 23:59:59. A
     * start of "D 00:00:00" with an end of "D 23:59:59" on a past day gives true. A start of "D
     * 08:15:31" gives false.
     */
    private boolean isDayFrist(String start, String end) {
        String[] times = start.split(" ");
        String[] endtimes = end.split(" ");
        if (times.length > 1 && times[1].equals("00:00:00")) {
            if (endtimes.length > 1) {
                if (isChoiceCurrentDay) {
                    if (seekBar.getProgress() == currentSeekBarValue)
                        return true;
                } else {
                    if (endtimes[1].equals("23:59:59"))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads points for [start, end] and draws them. Local rows are used unless there are none or
     * isGetNews forces the server. Server rows are appended, stored and drawn through initOverlay.
     * For a past day with a stored tail missing, it calls itself for that tail.
     */
    public void getMapData(String start, String end, boolean isGetNews) {

        try {
            // Holder id 0 means no current holder; the else branch tries to obtain one unless
            // App.isAddInfo is set.
            if (App.getHolder(getActivity()).getHolderId() != 0l) {

                // mGoogleMap is null until onMapReady. That call then throws, and the empty catch
                // at the end abandons the whole load silently.
                Location location = mGoogleMap.getMyLocation();
                if (location != null) {
                    currentLocation = new LatLng(location.getLatitude(),
                            location.getLongitude());
                }

                LogUtils.i("获取从" + start + "到" + end + "的数据");

                isDayFirst = false;
                isDayFirst = isDayFrist(start, end);
                String mobile = App.getUser(getActivity()).getMobile();
                long holderId = App.getHolder(getActivity()).getHolderId();

                // 刷新频率设置
                if (refreshPositionTask == null) {
                    // Schedules the refresh only when no task exists; onStop and
                    // showNoCapsuleDialog null the task, onPause does not.
                    int fre = App.getHolder(getActivity()).getFrequency();
                    startTimerRefreh(fre);
                }
                // 载入数据
                DBAdapter db = null;
                // 数据库查询当天是否有数据
                db = new DBAdapter(getActivity());
                db.open();
                List<HolderPositionDto> tempData = db.getPositionsByDate(
                        holderId, start, end);
                // With an existing list the database rows are appended, as when newer points
                // follow an earlier load; otherwise the result list becomes localPositions.
                if (localPositions != null) {
                    localPositions.addAll(tempData);
                } else {
                    localPositions = tempData;
                }
                if (tempData.size() > 1) {
                    LogUtils.i("最旧点时间：" + tempData.get(0).getDate());
                    LogUtils.i("最新点时间：" + tempData.get(tempData.size() - 1).getDate());
                }
                // The server is asked when the database has nothing for the range or the caller
                // forces it. The newest-point loads and the holder-change broadcasts pass true.
                if (tempData.size() == 0 || isGetNews) {
                    db.close();
                    SWHttpApi.getHolderPositionList(new BaseApi.Callback() {
                        // Set in onStart to the time the request began, and saved as the "endTime"
                        // preference only when the answer contains points.
                        private String loadingTime;

                        @Override
                        public void onSuccess(Object result, int apiInt, Object tag) {
                            @SuppressWarnings("unchecked")
                            ReturnBean<List<HolderPositionDto>> bean = (ReturnBean<List<HolderPositionDto>>) result;
                            if (bean != null) {
                                if (apiInt == ApiInt.GET_HOLDER_POSITION) {
                                    List<HolderPositionDto> lists = bean.getObject();
                                    if (lists != null && lists.size() > 0 && getActivity() != null) {
                                        PrefsWrapper wrapper = new PrefsWrapper(getActivity());
                                        wrapper.setValue("endTime", loadingTime, false);
                                        wrapper.close();
                                        try {
                                            // insert=true makes initOverlay append the server rows
                                            // to localPositions and write the list to the
                                            // database.
                                            initOverlay(
                                                    bean.getObject(), true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        if (isDayFirst&&isMoveAndUp&&getActivity()!=null) {//当天的曲线才清空
                                            // Clears only when nothing is loaded at all, so an
                                            // empty answer to a newer-points request keeps the
                                            // route already drawn.
                                            if (localPositions == null
                                                    || localPositions.size() <= 0) {
                                                clearMapView();
                                                if (marker != null) {
                                                    marker.remove();
                                                }
                                                Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                                // The loading dialog closes for any non-null answer, whatever its
                                // api code or contents.
                                hud.dismiss();
                            }
                        }

                        @Override
                        public void onStart(int apiInt, Object tag) {
                            if (!hud.isShowing()) {
                                // The dialog is shown only for a whole-range load (isDayFirst) and
                                // not for periodic newer-point requests.
                                if (isDayFirst && getActivity() != null && !getActivity().isFinishing()) {
                                    hud.setMessage(getResources().getString(R.string.loading));
                                    hud.show();
                                }

                            }
                            loadingTime = CommonUtils.getDateFull(new Date());
                        }

                        @Override
                        public void onLoading(long total, long current, int apiInt, Object tag) {

                        }

                        @Override
                        public void onFailure(int errno, int apiInt, Object tag) {
                            hud.dismiss();
                        }
                    }, mobile, Integer.parseInt(holderId + ""), start, end);
                } else {
                    // Local rows are drawn without inserting, since they already came from the
                    // database.
                    initOverlay(localPositions, false);

                    String lastTime = db.getLastPositionsByDate(
                            App.getHolder(getActivity()).getHolderId(),
                            nowDate).getDate();
                    LogUtils.i(nowDate + "最后保存点的时间：" + lastTime);
                    // For a range not starting today whose end is later than the newest stored
                    // point, the tail is requested from one second after it. A stored "D 17:40:12"
                    // with an end of "D 23:59:59" recurses from "D 17:40:13". If the database has
                    // nothing there, the recursive call asks the server.
                    if (!CommonUtils.isToday(start)
                            && CommonUtils.getDateLong(end) > CommonUtils
                            .getDateLong(lastTime)) {
                        LogUtils.i("获取今天之前没有获取全的数据");
                        LogUtils.i("上次保存点的时间："
                                + localPositions.get(tempData.size() - 1)
                                .getDate());
                        String requstTime = CommonUtils.getDateByLong(CommonUtils
                                .getDateLong(lastTime) + 1000);
                        getMapData(requstTime, end, false);
                        LogUtils.i("现在请求的开始时间：" + requstTime);
                        LogUtils.i("现在请求的结束时间：" + end);
                    }
                }
                db.close();
            } else {
                // While App.isAddInfo is set, no holder is looked up.
                if (!App.isAddInfo) {
                    getHolderOne(getActivity());

                }
            }
        } catch (Exception e) {
        }
    }

    // 当查询到设备量为0时，显示添加设备弹框
    private void showNoCapsuleDialog() {

        // Puts the screen into a no-holder state. The side menu is refreshed, the App holder and a
        // stored preference key are cleared, and the add dialog is offered unless App.isAddInfo is
        // set. The map is cleared and the refresh is stopped.
        if (leftFragment != null) {
            leftFragment.updateUI();
        }

        App.setHolder(null);
        PrefsWrapper wrapper = new PrefsWrapper(getActivity());
        wrapper.delete("ijkd79");
        wrapper.close();
        if (!App.isAddInfo) {// 当在查看联系人的时候不进行胶囊添加提示。
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
            App.addCapsuleDialog(getActivity());
            gv_head.setVisibility(View.GONE);
        }
        clearMapView();
        if (refreshPositionTask != null) {
            refreshPositionTask.cancel();
            refreshPositionTask = null;
        }
        if (hud != null && hud.isShowing())
            hud.dismiss();
    }

    // 获取设备1，当设备列表为空时候

    public void getHolderOne(Context context) {
        // With an empty holder table the list is fetched. Code "1" with items goes to
        // initHolder(lists), any other code to the no-holder dialog, and an empty list or a
        // failure does nothing. With stored holders but current id 0, the first stored holder
        // becomes current.
        DBAdapter db = new DBAdapter(context);
        db.open();
        List<HolderBean> holders = db.getHolders();
        if (holders.size() == 0) {
            String accountId = App.getUser(context).getId() + "";
            SWHttpApi.getHolderList(new BaseApi.Callback() {
                @Override
                public void onSuccess(Object result, int apiInt, Object tag) {
                    if ("1".equals(((ReturnBean<?>) result).getCode())) {
                        @SuppressWarnings("unchecked")
                        ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
                        List<HolderBean> lists = holderBean.getObject();
                        if (lists != null && lists.size() > 0) {
                            initHolder(lists);
                        }
                    } else {
                        showNoCapsuleDialog();
                    }
                }

                @Override
                public void onStart(int apiInt, Object tag) {

                }

                @Override
                public void onLoading(long total, long current, int apiInt,
                                      Object tag) {

                }

                @Override
                public void onFailure(int errno, int apiInt, Object tag) {

                }
            }, accountId);
        } else {
            if (App.getHolder(getActivity()).getHolderId() == 0l) {
                HolderBean bean = holders.get(0);
                db.updateCurrentHolder(bean);
                initCurentHolder();
            }
        }
        db.close();
    }

    @Override
    public void onLoading(long total, long current, int apiInt, Object tag) {

    }

    @Override
    public void onStart(int apiInt, Object tag) {

    }

    /**
     * Receives failures of requests sent with this fragment as callback; the dialog closes for
     * each one. A failed code request also restores the locate button and tells which request
     * failed.
     */
    @Override
    public void onFailure(int errno, int apiInt, Object tag) {

        hud.dismiss();
        if (apiInt == ApiInt.GET_LOCATION_CODE) {
            ivLocation.clearAnimation();
            ivLocation.setImageResource(R.drawable.home_location_icon);
            if (adPlaying != null) {
                adPlaying.stop();
            }
            ll_location_where.setEnabled(true);
            ivLocation.setEnabled(true);
            if (operateType == 0)
                Toast.makeText(getActivity(), getString(R.string.location_send_failed), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), "录音请求发送失败", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Dispatches replies to the requests sent with callBack: holder list, locate or record code,
     * and update check. The loading dialog closes at the end for every reply.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {

        @SuppressWarnings("rawtypes")
        ReturnBean<Object> returnBean = (ReturnBean) result;

        if (apiInt == ApiInt.GET_HOLDER_LIST) {
            if ("1".equals(returnBean.getCode())) {
                ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
                List<HolderBean> lists = holderBean.getObject();
                if (lists.size() > 0) {
                    lists.get(0).getIsAdmin();
                    PrefsWrapper wrapper = new PrefsWrapper(getActivity());
                    DBAdapter db = new DBAdapter(getActivity());
                    db.open();
                    // Local holders are replaced only when the server lists more than the table
                    // holds; an equal or smaller count leaves both the table and the
                    // "refresh_holder" flag untouched.
                    if (lists.size() > db.getHolders().size()) {
                        wrapper.setValue("refresh_holder", false);
                        db.updateAllHolders(lists);
                        initHolder(lists);
                    }
                    db.close();

                    wrapper.close();
                } else {
                    showNoCapsuleDialog();
                }
            }
        } else if (apiInt == ApiInt.GET_LOCATION_CODE) {
            if ("1".equals(returnBean.getCode())) {
                // The SMS goes to the holder's SIM as the code, a command word and the user's
                // mobile joined by commas. The word is u_sms_nowpos for a locate and u_sms_nowtape
                // otherwise.
                String code = returnBean.getObject().toString();
                if (operateType == 0) {
                    CommonUtils.sendSMS(App.getHolder(getActivity())
                            .getSim(), code + "," + "u_sms_nowpos" + ","
                            + App.getUser(getActivity()).getMobile(), getActivity());
                    Toast.makeText(getActivity(), getString(R.string.location_message_secend), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    CommonUtils.sendSMS(App.getHolder(getActivity())
                            .getSim(), code + "," + "u_sms_nowtape" + ","
                            + App.getUser(getActivity()).getMobile(), getActivity());
                    Toast.makeText(getActivity(), "录音指令发送成功，正在录音", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        } else if (apiInt == ApiInt.CHECK_UPDATE) {

            // The reply code is parsed as a float and compared with the installed version code.
            // When it is higher and the object is non-empty, the object is kept in
            // App.isHasVersion and DownloadManager shows its notice with the message. Otherwise
            // App.isHasVersion becomes "0".
            if (Float.parseFloat(returnBean.getCode()) > CommonUtils
                    .getVersionCode(getActivity())) {
                if (returnBean.getObject() != null
                        && returnBean.getObject().toString().length() > 0) {
                    App.isHasVersion = returnBean.getObject().toString();
                    DownloadManager downloadManager = new DownloadManager(
                            getActivity(), returnBean.getObject().toString(), returnBean
                            .getMessage().toString());
                    downloadManager.showNoticeDialog();
                } else {
                    App.isHasVersion = "0";
                }
            } else {
                App.isHasVersion = "0";
            }
        }
        hud.dismiss();
    }

    // 获取设备列表
    public void getHoldersList(Context context) {

        // The server is asked only when the "refresh_holder" flag is set or no holder is stored.
        // The flag is deleted as soon as the request is sent, not when the reply arrives.
        DBAdapter db = new DBAdapter(context);
        db.open();
        List<HolderBean> holders = db.getHolders();
        PrefsWrapper wrapper = new PrefsWrapper(context);
        boolean update = wrapper.getBoolean("refresh_holder");
        db.close();
        wrapper.close();
        if (update || holders.size() == 0) {
            hud.setMessage(getResources().getString(
                    R.string.get_capsule));
            hud.show();
            String accountId = App.getUser(context).getId() + "";
            SWHttpApi.getHolderList(callBack, accountId);
            if (update) {
                PrefsWrapper wrapper1 = new PrefsWrapper(getActivity());
                wrapper1.delete("refresh_holder");
                wrapper1.close();
            }
        }
    }

    /**
     * Run after the current holder changes: refreshes the side menu and head list, clears the map
     * and its points, and refreshes the unread badge.
     */
    public void initCurentHolder() {
        if (leftFragment != null) {
            leftFragment.updateUI();
        }
        initHolder();
        clearMapView();
        localPositions = null;
        refreshMsgTag();
    }

    // Unread badge: shown while the current holder has unread pushed messages.
    private void refreshMsgTag() {
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        int count = db.getAllPushMsgCount(App.getHolder(getActivity()).getHolderId());
        db.close();
        ivUnReadTag.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // 添加设备，添加到数据库和application类
    private void initHolder(List<HolderBean> lists) {

        // The table size is read again on each pass. With an empty table and three holders, item 0
        // is marked selected, saved, made current and added. Items 1 and 2 then see one stored row
        // and take the second branch, which only adds them because a current holder now exists.
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        for (int i = 0; i < lists.size(); i++) {

            try {
                if (db.getHolders().size() == 0) {
                    if (i == 0) {
                        lists.get(i).setSelect(1);
                        lists.get(i).saveToPrefs(getActivity());
                        App.setHolder(lists.get(0));
                        db.addHolder(lists.get(0));
                        initCurentHolder();
                    } else {
                        db.addHolder(lists.get(i));
                    }

                } else {
                    // The table already has rows but no holder is current, so the first listed
                    // holder becomes current.
                    if (App.getHolder(getActivity()) == null) {
                        App.setHolder(lists.get(0));
                        initCurentHolder();
                    }

                    db.addHolder(lists.get(i));

                }
            } catch (Exception e) {

            }

        }
        db.close();
    }

    public SlidingMenuFragment getFragment() {
        return leftFragment;
    }

    /**
     * The side menu is set from outside; every call site checks it for null before calling
     * updateUI.
     */
    public void setFragment(SlidingMenuFragment fragment) {
        this.leftFragment = fragment;
    }

    // 刷新seekbar
    private void refreshSeekBar(int value) {
        // Secondary progress is drawn at the same value to show how far the slider may go.
        // setProgress calls onProgressChanged only when the value differs, and that reloads the
        // day up to value.
        seekBar.setSecondaryProgress(value);
        seekBar.setProgress(value);
    }

    /**
     * Fetches points newer than the last one stored for the selected day, up to the slider limit,
     * and forces the server because it passes isGetNews as true.
     */
    public void getLastTimeMapData() {

        try {
            String lastTime = "";
            DBAdapter db = new DBAdapter(getActivity());
            db.open();
            // The start is one second after the newest stored point, so a stored "D 08:15:30"
            // gives "D 08:15:31". With nothing stored, the start is the day's 00:00:00.
            HolderPositionDto data = db.getLastPositionsByDate(App.getHolder(
                    getActivity()).getHolderId(), nowDate);
            if (data != null) {
                lastTime = CommonUtils.getDateByLong(CommonUtils.getDateLong(data
                        .getDate()) + 1000);
            } else {
                lastTime = nowDate + " 00:00:00";
            }

            db.close();
            // Runs only when that start falls on today; for a past day nothing is requested.
            if (lastTime.length() > 0 && CommonUtils.isToday(lastTime)) {
                String endTime = nowDate + " "
                        + CommonUtils.getMinByInt(currentSeekBarValue);
                getMapData(lastTime, endTime, true);
                LogUtils.i("獲取時間從" + lastTime + "到" + endTime + "点");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public int[] widthHeight;

    /**
     * Handles a picked day. It stops playback, switches between live and route mode, sets the
     * slider limit, reloads the range and updates the title.
     */
    class CalendarItemClickListener implements
            CalendarView.OnItemClickListener {

        @Override
        public void onItemClick(Date date) {

            // 重置seekValue
            if (playerThread != null) {
                playerThread.mStop = true;
                isPlayingBack = false;
                playerThread = null;
                seekBar.setEnabled(true);
                if (tvShowTime.getVisibility() == View.VISIBLE) {
                    tvShowTime.setVisibility(View.INVISIBLE);
                }
                btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
            }
            clearMapView();
            // Both sides are formatted by CommonUtils.getNowDateYMD, so only the calendar day is
            // compared.
            boolean isDay = CommonUtils.getNowDateYMD().equals(
                    CommonUtils.getNowDateYMD(date));
            isChoiceCurrentDay = isDay;
            if (marker != null) {
                marker.hideInfoWindow();
            }
            // 校准time
            if (isDay) {
                // 24 * 60 - 1 = 1439 is set as the maximum only for today; a past day keeps
                // whatever maximum the SeekBar already has.
                seekBar.setMax(24 * 60 - 1);
            }
            // A later day that is not today only gets a toast, and the popup stays open for
            // another pick.
            if (date.getTime() >= new Date().getTime() && !isDay) {

                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.date_hint), Toast.LENGTH_SHORT).show();
            } else {
                LogUtils.i("日期切换:选择的日期" + CommonUtils.getDateEnd(date));

                if (isDay) {
                    currentSeekBarValue = CommonUtils
                            .getDateMinValue(new Date());
                    if (seekbarLayout.getVisibility() == View.VISIBLE) {
                        startAnimOutSeekBar();
                    }
                } else {
                    // A past day uses 1439 so the whole day is loaded, and the slider slides in to
                    // offer playback.
                    currentSeekBarValue = 1440 - 1;
                    if (seekbarLayout.getVisibility() == View.GONE) {
                        startAnimInSeekBar();
                    }
                }

                nowDate = CommonUtils.getNowDateYMD(date);
                String startTime = nowDate + " 00:00:00";
                String endTime = nowDate + " "
                        + CommonUtils.getMinByInt(currentSeekBarValue);
                localPositions = null;
                // setProgress with an unchanged value fires no listener, so the load is called
                // directly. Otherwise refreshSeekBar triggers onProgressChanged, which loads from
                // 00:00:00 using the nowDate set just above.
                if (currentSeekBarValue == seekBar.getProgress()) {
                    getMapData(startTime, endTime, false);
                } else {
                    refreshSeekBar(currentSeekBarValue);
                }
                DateService serv = new DateService(getActivity());
                serv.findBySelectedDate(nowDate);

                if (isDay) {
                    mTitleTv.setText(R.string.home_today);
                } else {
                    mTitleTv.setText(nowDate);
                }
                calendarPopWindow.dismiss();
            }
        }
    }

    /**
     * Created anew on each locate tap to run animLocationTask.
     */
    Timer animTimer;
    /**
     * 播放 录音动画实体
     */
    AnimationDrawable adPlaying;

    /**
     * 接收定位、录音完成或超时消息 标识 操作类型 0为即时定位 1为录音
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Reacts to the int extra "flag". 0: a pushed position ends the locate wait and loads
        // newer points. 1: a recording ended. 2 and 3: the holder set or the current holder
        // changed. 4: frequency. 5: reload the holders. 6: close the activity. 7: redraw the head
        // list.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Same steps as the timeout in handler message 2 without its toast: restore the
                // button, reset the countdown, move the slider to the current time and fetch newer
                // points.
                if (intent.getExtras().getInt("flag") == 0) {
                    if (ivLocation != null) {
                        ivLocation.clearAnimation();
                        ivLocation.setImageResource(R.drawable.home_location_icon);
                        ivLocation.setEnabled(true);
                        ll_location_where.setEnabled(true);
                    }
                    animPlayTime = 60;
                    if (animLocationTask != null) {
                        animLocationTask.cancel();
                    }
                    stopAnimByPush = false;
                    tv_location.setText(R.string.location_zzbb);
                    currentSeekBarValue = CommonUtils
                            .getDateMinValue(new Date());
                    refreshSeekBar(currentSeekBarValue);
                    getLastTimeMapData();
                    LogUtils.i("接受到推送到的最新位置点");

                } else if (intent.getExtras().getInt("flag") == 1) {
                    // Recording finished: resets the shared countdown and cancels the recording
                    // task.
                    animPlayTime = 60;
                    if (animRecordTask != null)
                        animRecordTask.cancel();
                    stopAnimByPush = false;
                } else if (intent.getExtras().getInt("flag") == 2) {

                    // The refresh restarts with the "fre" extra and the first stored holder
                    // becomes current. The selected day is then reloaded from the server: up to
                    // now for today, or up to CommonUtils.getDateEnd for a past day. With no
                    // stored holders the no-holder state is shown.
                    DBAdapter db = new DBAdapter(getActivity());
                    db.open();
                    int fre = intent.getExtras().getInt("fre");
                    startTimerRefreh(fre);
                    if (db.getHolders().size() > 0) {

                        HolderBean bean = db.getHolders().get(0);
                        db.updateCurrentHolder(bean);
                        if (leftFragment != null) {
                            leftFragment.updateUI();
                        }
                        initHolder();
                        clearMapView();
                        localPositions = null;
                        if (CommonUtils.isToday(nowDate)) {
                            getMapData(nowDate + " 00:00:00", CommonUtils
                                    .getDateFull(new Date()), true);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            Date date = null;
                            try {
                                date = sdf.parse(nowDate);
                                getMapData(nowDate + " 00:00:00",
                                        CommonUtils.getDateEnd(date), true);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                        refreshMsgTag();
                    } else {
                        showNoCapsuleDialog();
                    }
                    db.close();
                } else if (intent.getExtras().getInt("flag") == 3) {

                    // The current holder was switched: playback stops and the call row follows the
                    // "type" extra. The selected day is then reloaded with local rows preferred,
                    // since false is passed for isGetNews.
                    if (playerThread != null) {
                        playerThread.mStop = true;
                        isPlayingBack = false;
                        playerThread = null;
                        seekBar.setEnabled(true);
                        if (tvShowTime.getVisibility() == View.VISIBLE) {
                            tvShowTime.setVisibility(View.INVISIBLE);
                        }
                    }

                    clearGoogleMap();

                    String type = intent.getExtras().getString("type");
                    if (type != null && type.equals("1")) {
                        ll_call_phone.setVisibility(View.GONE);
                        iv_bottom_line.setVisibility(View.GONE);
                    } else {
                        ll_call_phone.setVisibility(View.VISIBLE);
                        iv_bottom_line.setVisibility(View.VISIBLE);
                    }
                    if (leftFragment != null) {
                        leftFragment.updateUI();
                    }
                    clearMapView();
                    localPositions = null;
                    if (CommonUtils.isToday(nowDate)) {
                        getMapData(nowDate + " 00:00:00", CommonUtils
                                .getDateFull(new Date()), false);
                    } else {

                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = sdf.parse(nowDate);
                            getMapData(nowDate + " 00:00:00",
                                    CommonUtils.getDateEnd(date), false);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    initHolder();
                    refreshMsgTag();
                    // The refresh period follows the chosen holder's frequency.
                    startTimerRefreh(App.getHolder(getActivity()).getFrequency());
                } else if (intent.getExtras().getInt("flag") == 4) {

                    // Only the refresh period changes; the loaded points stay as they are.
                    int fre = intent.getExtras().getInt("fre");
                    startTimerRefreh(fre);
                } else if (intent.getExtras().getInt("flag") == 5) {
                    // 当接收到推送改变或者修改了设备信息，重新获取设备列表
                    getHoldersList(getActivity());
                } else if (intent.getExtras().getInt("flag") == 6) {
                    // Closes the host activity, which also ends this fragment.
                    getActivity().finish();
                } else if (intent.getExtras().getInt("flag") == 7) {
                    // Redraws the head list from the stored holders.
                    initHolder();
                }
            }
        }

    };
    /**
     * Static; addPlayerOverlay sets it true and each path that stops playback sets it false.
     */
    public static boolean isPlayingBack = false;

    /**
     * Walks localPositions from isCurrentIndex and posts one index to playhandler every 1500 ms.
     * For three points starting at 0, it posts 0 at once, 1 after 1.5 s, then 2 after 3 s followed
     * straight away by the finish message 1.
     */
    private class PlayerThread extends Thread {
        public int isCurrentIndex = 0;

        public PlayerThread() {
            super();
        }

        /**
         * Volatile so the main thread's writes are seen on the next check. The thread is never
         * interrupted, so a stop takes effect after the current sleep.
         */
        public volatile boolean mStop = false;

        public volatile boolean suspendFlag = false; // 控制线程的执行

        /**
         * Only sets the flag; the thread parks at the top of its next loop, so one more index may
         * still be posted.
         */
        public synchronized void mysuspend() {
            suspendFlag = true;
        }

        /**
         * 唤醒线程
         */
        public synchronized void myresume() {
            // notify runs under the same monitor as the thread's wait, which the synchronized
            // method provides.
            suspendFlag = false;
            notify();
        }

        @Override
        public void run() {

            while (!mStop) {

                // 如果信号标记为暂停，则线程暂停
                while (suspendFlag) {
                    // The inner loop checks the flag again after every wake-up, so a spurious
                    // wake-up does not resume playback.
                    try {
                        synchronized (this) {
                            if (suspendFlag) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!mStop) {
                    // The list can be replaced or shrunk by a reload, so the index is checked
                    // before each post.
                    if (localPositions.size() <= isCurrentIndex) {
                        playhandler.sendEmptyMessage(1);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putInt("index", isCurrentIndex);
                    msg.setData(data);
                    playhandler.sendMessage(msg);
                    // The finish message follows the last point at once, without a further sleep.
                    if (localPositions.size() - 1 == isCurrentIndex) {
                        playhandler.sendEmptyMessage(1);
                        return;
                    }
                    isCurrentIndex = isCurrentIndex + 1;
                }

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Created in onCreateView with "yyyy-MM-dd HH:mm" and used by addPlayerOverlay on the main
     * thread.
     */
    SimpleDateFormat sdf;
    private View calendarview;
    PlayerThread playerThread;

    Marker customMarker;

    /**
     * Sets the camera for a past day. More than one point posts zoomHandler to fit them all.
     * Exactly one point animates to it at zoom 16 and tilt 30. None shows the no-data toast. For
     * today it only toasts when nothing is loaded.
     */
    private void addCustomMapView(HolderPositionDto hoderPositionDto) {

        LatLng llg = new LatLng(hoderPositionDto.getLatitude(),
                hoderPositionDto.getLongitude());
        int headHeight;
        if (isChoiceCurrentDay) {
            if (localPositions != null && localPositions.size() > 0) {
                headHeight = BitmapFactory.decodeResource(
                        getActivity().getResources(),
                        R.drawable.new_position_icon_max_g).getHeight();

            } else {
                Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (localPositions != null && localPositions.size() > 1) {

                zoomHandler.sendEmptyMessage(0);

            } else if (localPositions != null && localPositions.size() == 1) {

                CameraPosition cp = new CameraPosition.Builder().target(llg)
                        .zoom(16).bearing(0).tilt(30).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

            } else {
                Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 在地图添加点的覆盖物（设备，录音数据点）
     */

    private void initOverlay(List<HolderPositionDto> list, boolean insert) {

        // Thins the points before drawing. Walking from the newest, a point with location mode "1"
        // is dropped when its Position equals the last kept one. The map is cleared first, and an
        // empty list leaves it cleared.
        clearGoogleMap();
        if (list.size() > 0) {
            // buf expresses 250 m as degrees scaled by 1e7, the same scale as x and y: 250 * 1e7 /
            // 111319.49 is about 22457.9, which the cast truncates to 22457.
            int dis = 250;//m
            // 赤道上每度对应的米数
            double degToMeter = 111319.49079327358;
            int buf = (int) (dis * 1E07 / degToMeter);
            if (insert && localPositions != null) {
                localPositions.addAll(list);
            }
            List<HolderPositionDto> dropped = new ArrayList<HolderPositionDto>();
            List<HolderPositionDto> kept = new ArrayList<HolderPositionDto>();
            List<Position> keptPoints = new LinkedList<Position>();

            Position last = null;
            // The loop runs from the last index to the first, and each candidate is compared with
            // the last point kept so far.
            for (int i = localPositions.size() - 1; i >= 0; i--) {
                HolderPositionDto dto = localPositions.get(i);
                int x = (int) (dto.getLatitude()*10000000), y = (int) (dto.getLongitude()*10000000);
                Position cur = new Position(x, y);
                cur.setBuffer(buf);
                if (localPositions.size() - 1 - i > 1) {
                }
                boolean isThrid = false;
                if (isChoiceCurrentDay) {
                    // For today the last two points (distance 0 and 1 from the end) are never
                    // dropped, so the newest fixes always show. For a past day every point is a
                    // candidate.
                    if (localPositions.size() - 1 - i > 1) {
                        isThrid = true;
                    }
                } else {
                    isThrid = true;
                }

                // For points p0 to p4 on today, p4 and p3 are kept. p2 is compared with p3, and
                // p1, if its mode is "1" and its Position equals p2's, is dropped.
                if (isThrid && dto.getLocationMode().equals("1")
                        && cur.equals(last)) {
                    dropped.add(dto);
                } else {
                    last = cur;
                    keptPoints.add(cur);
                    kept.add(dto);
                    Log.e("------", (kept.size()) + "  时间：" + dto.getDate());
                }
            }
            kept = reverseOrder(kept);
            LogUtils.i("共有：" + localPositions.size() + "个");
            LogUtils.i("需要清除：" + dropped.size() + "个");
            LogUtils.i("保留了：" + kept.size() + "个");
            // The database write happens before removeAll, so the stored rows include the dropped
            // points and thinning is repeated on every draw.
            if (insert)
                inserSQ(localPositions);
            localPositions.removeAll(dropped);

            LogUtils.i("将" + localPositions.size() + "条数据添加到地图");

            addOverlays();
        }
    }

    /**
     * The copy is taken because removeAll runs on localPositions right after this call, while the
     * thread is still writing.
     */
    private void inserSQ(List<HolderPositionDto> localPositions) {
        List<HolderPositionDto> items = new ArrayList<HolderPositionDto>();
        for (int i = 0; i < localPositions.size(); i++) {
            items.add(localPositions.get(i));
        }
        new InsertThead(items).start();
    }

    /**
     * Opens and closes its own DBAdapter on the background thread, so inserting does not block the
     * UI.
     */
    private class InsertThead extends Thread {
        List<HolderPositionDto> iLocalPositions;

        public InsertThead(List<HolderPositionDto> iLocalPositions) {
            this.iLocalPositions = iLocalPositions;
        }

        @Override
        public void run() {

            DBAdapter db = new DBAdapter(getActivity());
            db.open();
            db.addPositions(iLocalPositions);
            LogUtils.i("插入数据库成功");
            db.close();

        }
    }

    /**
     * Stops playback only if it is running, removes the accuracy circle, then clears the map.
     * localPositions is left alone, and callers null it when a new range follows.
     */
    private void clearMapView() {

        btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
        if (playerThread != null) {
            if (!playerThread.mStop) {
                playerThread.mStop = true;
                isPlayingBack = false;
                playerThread = null;
                seekBar.setEnabled(true);
                if (tvShowTime.getVisibility() == View.VISIBLE) {
                    tvShowTime.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (draggableCircle != null) {
            draggableCircle.remove();
            draggableCircle = null;
        }
        clearGoogleMap();
        mapView.postInvalidate();
    }

    /**
     * The 250 m ring around the newest point when its location mode is "1"; at most one exists,
     * and each draw or clear removes the old one first.
     */
    DraggableCircle draggableCircle;
    /**
     * The single moving marker of playback, replaced on each tick.
     */
    Marker playbackMarker;

    // mapView
    private MapView mapView;

    /**
     * Built once on the first playback tick from getOnBitmap and reused afterwards.
     */
    BitmapDescriptor mMaxHead;

    public static String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    public static String GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gms";

    /**
     * "male" picks the _g icon, any other non-null value the _m icon, and null falls back to _g.
     */
    private Bitmap getOnBitmap() {
        String sex = App.getHolder(getActivity()).getSex();
        Bitmap backgroundBmp;
        if (sex != null) {
            if (sex.equals("male")) {
                backgroundBmp = BitmapFactory
                        .decodeResource(getActivity().getResources(),
                                R.drawable.new_position_icon_max_g);
            } else {
                backgroundBmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.new_position_icon_max_m);
            }
        } else {
            backgroundBmp = BitmapFactory
                    .decodeResource(getActivity().getResources(),
                            R.drawable.new_position_icon_max_g);
        }
        return backgroundBmp;
    }

    /**
     * Draws localPositions. For today every point becomes a marker, the newest with the holder's
     * head icon and an info window. For a past day the first point gets the start icon and the
     * last the end icon, and middle points appear only when the "isline" preference is off.
     */
    private void addOverlays() {

        BitmapDescriptor bc = BitmapDescriptorFactory
                .fromResource(R.drawable.new_position_icon);
        BitmapDescriptor bcLbs = BitmapDescriptorFactory
                .fromResource(R.drawable.new_position_icon_lbs);
        BitmapDescriptor bcHead = BitmapDescriptorFactory
                .fromBitmap(getOnBitmap());
        // Reset so the info window at the end opens only on a head marker added in this draw.
        marker = null;
        if (draggableCircle != null) {
            draggableCircle.remove();
            draggableCircle = null;
        }
        if (isChoiceCurrentDay) {
            for (int i = 0; i < localPositions.size(); i++) {
                HolderPositionDto position = localPositions.get(i);

                // The last index is the newest point in this list's order.
                if (i == localPositions.size() - 1) {
                    LatLng llg = new LatLng(position.getLatitude(),
                            position.getLongitude());
                    MarkerOptions option = new MarkerOptions().position(llg)
                            .snippet(CommonUtils.HolderPositionToJson(position))
                            .icon(bcHead);

                    marker = mGoogleMap.addMarker(option);

                    // 添加范围式曲线
                    if (position.getLocationMode().equals("1")) {
                        // CircleOptions takes its radius in metres, so this is a 250 m ring around
                        // the newest point.
                        draggableCircle = new DraggableCircle(llg, 250.0D);
                    }

                } else {
                    if (position.getLocationMode().equals("1")) {

                        mGoogleMap
                                .addMarker(
                                        new MarkerOptions()
                                                .position(
                                                        new LatLng(
                                                                position.getLatitude(),
                                                                position.getLongitude()))
                                                .snippet(
                                                        CommonUtils
                                                                .HolderPositionToJson(position))
                                                .icon(bcLbs));
                    } else {

                        mGoogleMap
                                .addMarker(new MarkerOptions().position(
                                        new LatLng(position.getLatitude(),
                                                position.getLongitude())).snippet(
                                        CommonUtils
                                                .HolderPositionToJson(position))
                                        .icon(bc));
                    }

                }
            }
            // The camera jumps without animation to the newest point at zoom 15.5 and tilt 25.
            HolderPositionDto position = localPositions.get(localPositions
                    .size() - 1);
            addCustomMapView(position);
            CameraPosition cp = new CameraPosition.Builder().target(
                    new LatLng(position.getLatitude(), position.getLongitude()))
                    .zoom(15.5f).bearing(0).tilt(25).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        } else {
            // The past-day route mode sets no head marker, so no info window opens at the end.
            marker = null;
            BitmapDescriptor startp = BitmapDescriptorFactory
                    .fromResource(R.drawable.start_point);
            BitmapDescriptor endp = BitmapDescriptorFactory
                    .fromResource(R.drawable.end_point);

            // 其余点构成线路
            for (int i = 0; i < localPositions.size(); i++) {
                HolderPositionDto position = localPositions.get(i);
                // The last-index check comes first, so a single point gets the end icon and not
                // the start icon.
                if (i == localPositions.size() - 1) {
                    mGoogleMap.addMarker(new MarkerOptions().position(
                            new LatLng(position.getLatitude(), position
                                    .getLongitude())).snippet(
                            CommonUtils.HolderPositionToJson(position)).icon(
                            endp));
                } else if (i == 0) {
                    mGoogleMap.addMarker(new MarkerOptions().position(
                            new LatLng(position.getLatitude(), position
                                    .getLongitude())).snippet(
                            CommonUtils.HolderPositionToJson(position)).icon(
                            startp));
                } else {
                    // With the "isline" preference on, middle points get no markers because
                    // zoomHandler draws the polyline through them.
                    isLine = getActivity().getSharedPreferences("capsuleset", Context.MODE_PRIVATE).getBoolean("isline", false);
                    if (!isLine) {
                        if (position.getLocationMode().equals("1")) {
                            mGoogleMap
                                    .addMarker(
                                            new MarkerOptions()
                                                    .position(
                                                            new LatLng(
                                                                    position.getLatitude(),
                                                                    position.getLongitude()))
                                                    .snippet(
                                                            CommonUtils
                                                                    .HolderPositionToJson(position))
                                                    .icon(bcLbs));
                        } else {
                            mGoogleMap
                                    .addMarker(new MarkerOptions().position(
                                            new LatLng(position.getLatitude(),
                                                    position.getLongitude()))
                                            .snippet(
                                                    CommonUtils
                                                            .HolderPositionToJson(position))
                                            .icon(bc));
                        }
                    }
                }
            }
            HolderPositionDto position = localPositions.get(localPositions
                    .size() - 1);
            // When this runs on the main thread, zoomHandler's message is handled after this
            // method returns, so with several points its bounds fit follows this jump.
            addCustomMapView(position);
            CameraPosition cp = new CameraPosition.Builder().target(
                    new LatLng(position.getLatitude(), position.getLongitude()))
                    .zoom(15.5f).bearing(0).tilt(25).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

        }



        // The info window adapter is rebuilt with the current list on every draw.
        mGoogleMap.setInfoWindowAdapter(new MapPopviewAdapter(getActivity(), localPositions));
        if (marker != null)
            marker.showInfoWindow();
    }

    /**
     * 将播放中的点附加到地图上
     *
     * @param hoderPositionDto 播放中的点
     * @param index            播放中点所在集合中的索引
     * @param isPasue          为true时不更新滑动条进度
     */
    private void addPlayerOverlay(HolderPositionDto hoderPositionDto,
                                  int index, boolean isPasue) {
        // Keeps one moving marker: the previous one is removed before the next is added, and the
        // camera animates to each point.
        if (playbackMarker != null) {
            playbackMarker.remove();
        }

        if (mMaxHead == null)
            mMaxHead = BitmapDescriptorFactory.fromBitmap(getOnBitmap());
        LatLng proposalLoc = new LatLng(hoderPositionDto.getLatitude(),
                hoderPositionDto.getLongitude());
        MarkerOptions option = new MarkerOptions().position(proposalLoc)
                .snippet(CommonUtils.HolderPositionToJson(hoderPositionDto))
                .icon(mMaxHead);
        playbackMarker = mGoogleMap.addMarker(option);

        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(proposalLoc));
        mGoogleMap.setInfoWindowAdapter(new MapPopviewAdapter(getActivity(), localPositions));
        playbackMarker.hideInfoWindow();
        isPlayingBack = true;
        // setProgress calls onProgressChanged, which during active playback with isMoveUp false
        // only updates the time label and reloads nothing.
        if (!isPasue) {
            try {
                Date date = sdf.parse(hoderPositionDto.getDate());
                int i = CommonUtils.getDateMinValue(date);
                seekBar.setProgress(i);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The reply arrives in onSuccess under ApiInt.CHECK_UPDATE.
     */
    private void checkUpdate() {
        SWHttpApi.checkUpdate(callBack, CommonUtils.getVersionCode(getActivity()));
    }

    /**
     * The map is requested only while mGoogleMap is null, so repeated onResume calls do not
     * register the callback again.
     */
    private void initMap() {

        MapsInitializer.initialize(getActivity());
        if (mGoogleMap == null) {
            mapView.getMapAsync(this);
        }

    }

    /**
     * Stores the map, sets up its controls and the location client, then reloads the selected day,
     * because earlier loads could not draw.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The my-location layer supplies the location getMapData reads; enabling it needs a
        // location permission.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (customMarker != null) {
                    customMarker.setVisible(false);
                    customMarker.remove();
                }
            }
        });
        // One client per view lifetime; stopPeriodicUpdates disconnects it and nulls it.
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (mLocationClient.isConnected()) {
            startUpdates();
        } else {
            mLocationClient.connect();
        }
        // The loads in onResume ran before the map was ready: the day so far, then (when that
        // came from the local DB) the newer points.
        localPositions = null;
        getMapData(nowDate + " 00:00:00", nowDate + " " + CommonUtils.getMinByInt(currentSeekBarValue), false);
        // Newer points are requested only when the day already had something to draw.
        if (localPositions != null && localPositions.size() > 0) {
            getLastTimeMapData();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Updates are requested but not used here; positions come from getMapData reading the map's
     * location layer.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    private GoogleApiClient mLocationClient;

    /**
     * When Play services offers a resolution, its screen is started for the host activity;
     * otherwise the error code is only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(
                        getActivity(),
                        9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.i("定位失败******" + result.getErrorCode());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        startUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Holds the Circle added to the map at construction, so clearMapView and addOverlays can
     * remove it later.
     */
    private class DraggableCircle {
        private double radius;
        private final Circle circle;
        private int mStrokeColor = 0xff02a3ec;
        /**
         * Hue 220 at full saturation and value with an alpha of 20 out of 255, a faint fill under
         * the stroke.
         */
        private int mFillColor = Color.HSVToColor(20, new float[]{220, 1, 1});
        private LatLng latLng;

        public DraggableCircle(LatLng center, double radius) {
            this.radius = radius;
            circle = mGoogleMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(2)
                    .strokeColor(mStrokeColor)
                    .fillColor(mFillColor));
            latLng = center;
        }

        public void remove() {
            circle.remove();
        }

        public void changeRadius(double dm) {
            this.circle.setRadius(dm);
        }

        public void changePosition(LatLng latLng) {
            this.circle.setCenter(latLng);
        }
    }

    /**
     * Reads the holders and passes them to SlidingMenuFragment.changeIndexByCruuent with the same
     * open adapter, closing it afterwards.
     */
    private List<HolderBean> initHolderData() {
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        List<HolderBean> lists = db.getHolders();
        lists = SlidingMenuFragment.changeIndexByCruuent(lists, db, getActivity());
        db.close();
        return lists;
    }

    /**
     * Shows the head list when holders are stored and hides it when none are.
     */
    private void initHolder() {

        List<HolderBean> lists = initHolderData();
        if (lists.size() > 0) {
            gv_head.setVisibility(View.VISIBLE);
            adapter = new HeadAdapter(lists,
                    getActivity());
            gv_head.setAdapter(adapter);
        }else {
            gv_head.setVisibility(View.GONE);
        }
    }

    /**
     * Start periodic location updates if Google Play services is available
     */
    public void startUpdates() {
        // Location updates are requested only when GooglePlayServicesUtil reports SUCCESS;
        // otherwise nothing is requested.
        if (servicesConnected()) {
            startPeriodicUpdates();
        }
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean servicesConnected() {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Requests high-accuracy fixes every 5 s, taken as often as every 1 s, delivered to this
     * fragment. Any exception, such as an unconnected client, is only printed.
     */
    private void startPeriodicUpdates() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mLocationClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the update request before disconnecting. Nulling the client lets onMapReady build a
     * new one.
     */
    private void stopPeriodicUpdates() {
        if (mLocationClient != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mLocationClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mLocationClient.disconnect();
            mLocationClient = null;
        }
    }

    /**
     * A missing Play services package opens a dialog that cannot be cancelled; its Back key is
     * swallowed with a toast. A missing store opens a cancelable dialog. Install opens the store
     * page and closes the activity. The map is set up only when both packages are present.
     */
    private void checkGoogleService() {
        if (!CommonUtils.checkPackage(getContext(),
                GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Install Google Service ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME));
                    getContext().startActivity(intent);
                    getActivity().finish();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ToastUtil.toastShort(getActivity(), "please install google service");
                        result = true;
                    }
                    return result;
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (!CommonUtils.checkPackage(getActivity(), GOOGLE_PLAY_STORE_PACKAGE_NAME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Install Google Store?");
            builder.setCancelable(true);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_STORE_PACKAGE_NAME));
                    getActivity().startActivity(intent);
                    getActivity().finish();

                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ToastUtil.toastShort(getActivity(), "please install google store");
                        result = true;
                    }
                    return result;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            initMap();
        }
    }
}
