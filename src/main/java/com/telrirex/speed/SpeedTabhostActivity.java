/*
 * Hosts the app's main tabbed screen: speed-test, record and about fragments are swapped into a
 * content frame, while the nearby tab is a Baidu map layer that showMap and hideMap toggle.
 * Location fixes arrive through getLocation, are deduplicated, converted with CoordinateConverter,
 * drawn as the user's own location and passed to NearPointManager to reload nearby points, whose
 * markers open an info window. A weak-referenced MessageHandler is handed to UpdateManager and
 * NearPointManager; its cases drive the update dialogs and switch between the loading, map and
 * network-error views. The screen also handles double-back exit, reloads points when connectivity
 * returns, and registers the device by posting collected DeviceInfo.
 */
package com.telrirex.speed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;
import com.telrirex.speed.bean.DeviceInfo;
import com.telrirex.speed.bean.NearPoint;
import com.telrirex.speed.fragment.AboutFragment;
import com.telrirex.speed.fragment.BaseFragment;
import com.telrirex.speed.fragment.FragmentSwitchListener;
import com.telrirex.speed.fragment.NearFragment;
import com.telrirex.speed.fragment.RecordFragment;
import com.telrirex.speed.fragment.SpeedTestFragment;
import com.telrirex.speed.utils.AppManager;
import com.telrirex.speed.utils.CommonUtil;
import com.telrirex.speed.utils.CoordinateConverter;
import com.telrirex.speed.utils.CoordinateResult;
import com.telrirex.speed.utils.DeviceUtil;
import com.telrirex.speed.utils.DialogUtil;
import com.telrirex.speed.utils.ExitState;
import com.telrirex.speed.utils.ExitTimerTask;
import com.telrirex.speed.utils.HttpUtil;
import com.telrirex.speed.utils.LogUtil;
import com.telrirex.speed.utils.PrefUtil;
import com.telrirex.speed.utils.SdkManager;
import com.telrirex.speed.utils.UpdateManager;
import com.telrirex.speed.view.NestRadioGroup;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the location callback, the fragment switch listener (tracking which fragment gets back
 * presses) and the map load listener (recording whether the map loaded).
 */
public class SpeedTabhostActivity extends FragmentActivity implements
        LocationCallback, FragmentSwitchListener, MapLoadListener {

    public static final String REFRESH_HISTORY_ACTION = "refresh_history_data";
    /**
     * These three codes are handled in MessageHandler: MSG_SHOW_MAP reveals the map, MSG_MAP_RETRY
     * redraws points and the user's location, and MSG_LOCATE_FAILED shows the network-error panel
     * instead of the map.
     */
    public static final int MSG_SHOW_MAP = 1013; // 显示地图
    public static final int MSG_MAP_RETRY = 1014;
    public static final int MSG_LOCATE_FAILED = 1015;
    /**
     * Preference key for the last address string; handleLocation writes it on the first fix and
     * reads it back when a later fix carries no address.
     */
    public static final String BD_ADDRESS_KEY = "bdaddress";
    public static final String PACKAGE_NAME = "com.telrirex.speed";
    public static String DEVICE_REGISTER_URL = "http://dev.register.example/apps/device_register";
    /**
     * The four tips keys hold preference ints; updateTipsVisibility shows a tip while its value is
     * still 0 and sets the home and record values to 1.
     */
    private final String homeTipsKey = "isShowHomeBottomTips";
    private final String recordTipsKey = "isShowRecordBottomTips";
    private final String nearTipsKey = "isShowNearBottomTips";
    private final String aboutTipsKey = "isShowAboutBottomTips";
    /**
     * Sizes the fragments cache; indexes 0 to 3 match createFragment and radioIdToIndex.
     */
    private final int tabCount = 4;
    public final String rankTipsKey = "isShowRankBtnTips";
    // Handler
    public final MessageHandler messageHandler;
    public LinearLayout mainView;
    // fragment
    public BaseFragment[] fragments = new BaseFragment[tabCount];
    public NestRadioGroup radioGroup;
    public RadioButton homeRadio;
    public RadioButton recordRadio;
    public RadioButton nearRadio;
    public RadioButton aboutRadio;
    // FragmentManager
    private FragmentManager fragmentManager;
    /**
     * Set and cleared through setCurrentFragment and clearCurrentFragment; while non-null,
     * onBackPressed delegates to it instead of starting the exit sequence.
     */
    private BaseFragment currentFragment;
    private UpdateManager updateManager;
    /**
     * Set while an update download is in progress, so repeated 1002 messages open only one
     * progress dialog; cleared on finish, failure or error.
     */
    private boolean updating = false;
    // Tabs
    private RelativeLayout mapContainer;
    private FrameLayout contentLayout;
    private LinearLayout homeTips;
    private LinearLayout recordTips;
    private LinearLayout nearTips;
    private LinearLayout aboutTips;
    protected LinearLayout backLayout;
    protected TextView titleText;
    protected TextView backMsgText;
    // 以下为地图
    BDLocation currentLocation;// 当前地址
    // 百度地图以及相关数据
    BaiduMap baiduMap;
    // 地图标注信息对话框
    private View infoWindowView;
    private InfoWindow infoWindow;

    private RelativeLayout bottomLayout;
    private TextView addressText;
    private View netErrorLayout;
    private ImageView testAnim;
    private ImageView testAnimRedPoint;
    private LinearLayout loadingNearLayout;
    private ImageView loadingNearAnim;
    ImageView researchNearAction;
    /**
     * Configuration handed to each DeviceInfo that registerDevice builds before collecting data.
     */
    private DeviceInfo.DeviceConfig deviceConfig = new DeviceInfo.DeviceConfig();
    /**
     * True until the first accepted location fix; that fix also saves the address, fills
     * addressText and centers the map.
     */
    private boolean firstLocation = true;
    NearPointManager nearPointManager;
    /**
     * Guards initNearPoint so the NearPointManager and the info window view are created only once.
     */
    private boolean mapInitialized;
    /**
     * A single Timer is reused across back presses; each press schedules a new ExitTimerTask
     * because a cancelled or already scheduled TimerTask cannot be scheduled again.
     */
    private Timer exitTimer;
    private ExitTimerTask exitTimerTask;
    /**
     * Starts as true and is updated by onLoadSuccess and onLoadFailed.
     */
    boolean loadSuccess;
    /**
     * A Handler created with no Looper argument binds to the current thread's Looper, which is the
     * main thread when the system constructs the activity, so MessageHandler can touch views.
     */
    public SpeedTabhostActivity() {
        messageHandler = new MessageHandler(this);
        exitTimer = new Timer();
        exitTimerTask = new ExitTimerTask();
        loadSuccess = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature must be requested before setContentView; afterwards Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_tabhost);
        fragmentManager = getSupportFragmentManager();
        // initViews must run first: it finds testAnim, radioGroup and the map views that
        // initNearPoint then uses.
        initViews();
        initNearPoint();

        // 初始化状态
        PrefUtil.putBoolean(getApplicationContext(), "isTesting", false);
        PrefUtil.putBoolean(getApplicationContext(), "is_refresh_history", false);
        PrefUtil.putBoolean(getApplicationContext(), "retest", false);
        // 版本检测更新
        initUpdate(messageHandler);

        // The receiver registered here is removed in onDestroy; it reloads nearby points when the
        // network comes back while the error panel is visible.
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);
        SpeedApplication.getInstance().setTabActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Umeng single sign-on handler registered for this request code;
        // codes with no handler are ignored.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
                .getSsoHandler(requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void setSoftInputMode2(int mode) {

        this.getWindow().setSoftInputMode(mode);
    }

    /**
     * Builds the UpdateManager with messageHandler, so update progress and results come back as
     * messages whose cases 1001 to 1007 show and dismiss the update dialogs.
     */
    public void initUpdate(Handler h) {
        updateManager = new UpdateManager(this, messageHandler);
        updateManager.checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tab labels are set again on every resume from string resources.
        homeRadio.setText(R.string.foot_string_home);
        recordRadio.setText(R.string.foot_string_record);
        nearRadio.setText(R.string.foot_string_near);
        aboutRadio.setText(R.string.foot_string_about);
        LogUtil.log("tab on resume");
        SpeedApplication.getInstance().setTabActivity(this);
        // While no location has been accepted, the activity registers itself again as the location
        // callback, in case another screen replaced the callback.
        if (currentLocation == null) {
            SpeedApplication.getInstance().setLocationCallback(this);
        }
        // The Baidu MapView needs the activity's resume, pause and destroy forwarded to it;
        // mapView is null-checked because the map may not have been found yet.
        if (mapView!=null){
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; unregistering one that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the support fragments entry stops the FragmentManager from restoring old
        // fragments on re-creation; initViews builds fresh tab fragments instead.
        if (outState != null) {
            // 不保存Fragment状态
            outState.remove("android:support:fragments");

        }
    }

    /**
     * The steps run in dependency order: the containers used by hideMap are found before
     * switchTab(0), and initBackButton must set titleText and backLayout before they are used.
     */
    private void initViews() {
        mainView = (LinearLayout) findViewById(R.id.main_view);
        mapContainer = (RelativeLayout) findViewById(R.id.map);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        bottomLayout = (RelativeLayout) findViewById(R.id.relativelayout_bottom);
        radioGroup = (NestRadioGroup) findViewById(R.id.radio_group1);
        homeRadio = (RadioButton) findViewById(R.id.radio_home);
        recordRadio = (RadioButton) findViewById(R.id.radio_record);
        nearRadio = (RadioButton) findViewById(R.id.radio_near);
        aboutRadio = (RadioButton) findViewById(R.id.radio_about);
        homeTips = (LinearLayout) findViewById(R.id.home_tips);
        recordTips = (LinearLayout) findViewById(R.id.record_tips);
        nearTips = (LinearLayout) findViewById(R.id.near_tips);
        aboutTips = (LinearLayout) findViewById(R.id.about_tips);
        homeRadio.setChecked(true);
        switchTab(0);
        SdkManager.getInstance().onEvent("home_begin");
        initBackButton();
        titleText.setText(R.string.foot_string_near);
        backLayout.setVisibility(View.GONE);
        initMapViews();
        testAnim = (ImageView) findViewById(R.id.test_anim);
        testAnimRedPoint = (ImageView) findViewById(R.id.test_anim_red_point);
        loadingNearLayout = (LinearLayout) findViewById(R.id.loading_near_layout);
        loadingNearAnim = (ImageView) findViewById(R.id.loading_near_anim);

        // The loading image's drawable must be an AnimationDrawable or the cast throws
        // ClassCastException; starting it makes the loading frames play.
        AnimationDrawable drawable2 = (AnimationDrawable) loadingNearAnim
                .getDrawable();
        drawable2.start();

        // Applies the saved theme preference, defaulting to 0.
        setThemeBackground(PrefUtil.getInt(getApplicationContext(), "theme", 0));
    }

    /**
     * Maps a theme number to a background drawable; for example theme 1 gives bg_2, and any value
     * other than 1 or 2, such as 5, falls back to bg.
     */
    public int getThemeBackground(int theme) {
        int bgId = R.drawable.bg;
        switch (theme) {
            case 0:
                bgId = R.drawable.bg;
                break;
            case 1:
                bgId = R.drawable.bg_2;
                break;
            case 2:
                bgId = R.drawable.bg_3;
                break;
        }
        return bgId;
    }

    public void setThemeBackground(int theme) {
        mainView.setBackgroundResource(getThemeBackground(theme));
    }

    /**
     * Wires the back bar and title views; the bar starts hidden in initViews and is shown on the
     * map screen.
     */
    protected void initBackButton() {
        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new BackClickListener(this));
        titleText = (TextView) findViewById(R.id.title);
        backMsgText = (TextView) findViewById(R.id.back_msg);
    }

    /**
     * Runs its setup once: it makes sure baiduMap exists, creates NearPointManager with the
     * handler, map and map view, registers for locations and inflates the reusable info window
     * view. The testAnim and tab listeners are attached on every call.
     */
    private void initNearPoint() {
        if (!mapInitialized) {

            ensureMap();
            nearPointManager = new NearPointManager(getApplicationContext(),
                    messageHandler, baiduMap, mapView, this);
            SpeedApplication.getInstance().setLocationCallback(this);
            // 填充InfoWindow到视图
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoWindowView = inflater.inflate(
                    R.layout.nearpoint_info_dialog_layout, null);

            mapInitialized = true;
        }

        testAnim.setOnClickListener(new TestAnimClickListener(this));
        radioGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
    }

    /**
     * Reads the back stack count once and then calls d() that many times on the fragment manager;
     * any exception is printed and the loop stops.
     */
    public void clearFragmentStack() {
        try {
            int backStackSize = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackSize; ++i) {
                fragmentManager.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the map layer: it clears the fragment back stack, shows the map and its bottom
     * bar, hides the content frame and logs a dsp_near event. If the unit preference (default
     * Mbps) differs from nearPointManager.unitTag, the points are cleared and shown again so their
     * speeds use the current unit.
     */
    public void showMap() {
        clearFragmentStack();
        mapContainer.setVisibility(View.VISIBLE);
        if (currentLocation == null) {
            SpeedApplication.getInstance().setLocationCallback(this);
        }
        // Puts a transaction with no operations on the back stack after the stack was cleared.
        fragmentManager.beginTransaction().addToBackStack(null).i();
        bottomLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        SdkManager.getInstance().onEvent("dsp_near");
        if (nearPointManager != null
                && !PrefUtil.getString(getApplicationContext(), "app_unit_tag", "Mbps")
                .equals(nearPointManager.unitTag)) {

            nearPointManager.clearPoints();
            nearPointManager.showNearPoints();
        }
    }

    /**
     * Reverses showMap's visibility changes and also clears the fragment back stack, so each
     * caller starts from an empty stack.
     */
    public void hideMap() {
        clearFragmentStack();
        mapContainer.setVisibility(View.GONE);

        bottomLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike addFragment, replace removes the fragments currently in the content frame before
     * adding f; both hide the map first and push the transaction onto the back stack.
     */
    public void replaceFragment(Fragment f, String tag) {
        hideMap();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.content, f, tag);
        ft.i();
    }

    /**
     * The new fragment is stacked over the existing ones in the content frame rather than
     * replacing them.
     */
    public void addFragment(Fragment f, String tag) {
        hideMap();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(null);
        ft.add(R.id.content, f, tag);
        ft.i();
    }

    /**
     * Index 2 is skipped, so no fragment is placed; the map layer is toggled only by showMap and
     * hideMap. Other indexes take their cached or newly created fragment from getFragment.
     */
    public void switchTab(int index) {
        if (index != 2) {
            hideMap();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content, getFragment(index));
            ft.addToBackStack(null);
            ft.i();
        }
    }

    /**
     * Puts a new SpeedTestFragment into slot 0 of the cache, so later switchTab(0) calls reuse it.
     * It also checks the home radio button to keep the tab bar in step.
     */
    public void showSpeedTest() {
        SpeedTestFragment sf = new SpeedTestFragment();
        fragments[0] = sf;
        clearFragmentStack();
        hideMap();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content, sf);
        ft.addToBackStack(null);
        ft.i();
        homeRadio.setChecked(true);
    }

    // 地图显示控件
    private MapView mapView;
    /**
     * Finds the map widgets, starts the search icon's frame animation and attaches the marker, map
     * status, re-search, error panel and address listeners. baiduMap is taken from this MapView,
     * so ensureMap later finds it already set.
     */
    private void initMapViews() {
        mapView = (MapView) findViewById(R.id.bmapView);
        addressText = (TextView) findViewById(R.id.tv_location_address);
        netErrorLayout = findViewById(R.id.net_excption_layout);
        researchNearAction = (ImageView) findViewById(R.id.research_near_action);
        AnimationDrawable drawable2 = (AnimationDrawable) researchNearAction
                .getDrawable();
        drawable2.start();
        researchNearAction.setVisibility(View.VISIBLE);
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
        baiduMap.setOnMapStatusChangeListener(new MapStatusListener(this));
        researchNearAction.setOnClickListener(new ResearchClickListener(this));
        netErrorLayout.setOnClickListener(new NetErrorClickListener(this));
        addressText.setOnClickListener(new LocationClickListener(this));
    }

    /**
     * Shows the search icon and sets a 600 ms fade from 20% to full opacity; fill-before applies
     * the starting opacity before the animation begins.
     */
    public void playSearchAnim() {
        researchNearAction.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(new AlphaAnimation(0.2f, 1.0f));
        animationSet.setDuration(600);
        animationSet.setFillBefore(true);

        researchNearAction.clearAnimation();
        researchNearAction.setAnimation(animationSet);
    }

    /**
     * Combines a fade from opaque to transparent with a slide upward, both lasting duration ms.
     * The translate uses RELATIVE_TO_SELF, so an offset of 7 moves the icon up seven times its own
     * height. AnimationEndListener receives the end of the set.
     */
    public void playRefreshAnim(long duration) {

        AnimationSet animationSet = new AnimationSet(false);
        Animation animation = new AlphaAnimation(1.0f, 0.0f),
                animation2 = null;
        animation.setDuration(duration);
        int offset = computeAnimOffset();
        animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -offset);
        animation2.setDuration(duration);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(animation2);
        animationSet.setFillBefore(true);
        animationSet
                .setAnimationListener(new AnimationEndListener(this));

        researchNearAction.clearAnimation();
        researchNearAction.setAnimation(animationSet);
    }

    /**
     * Gives the number of icon heights that fit in the map, minus one. For example a map 800 px
     * high and an icon 100 px high give 800 / 100 - 1 = 7. If the icon height is 0 the division
     * throws, the exception is printed and the default 7 is returned.
     */
    public int computeAnimOffset() {

        int defaultOffset = 7;
        try {
            defaultOffset = mapView.getHeight()
                    / (researchNearAction.getHeight()) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultOffset;
    }

    /**
     * Looks up the NearPoint behind the marker and installs a map click listener while the window
     * is open. fillInfoWindow must run before BitmapDescriptorFactory.fromView because the window
     * shows a bitmap taken from the view. The window sits 2 px above the marker; the map then pans
     * to the point's coordinates before the window is shown.
     */
    private void showNearPointInfo(Marker marker) {
        CommonUtil.round(PrefUtil.getValue(getApplicationContext()), 12);
        NearPoint nearPoint = nearPointManager.getNearPoint(marker);

        InfoWindowClickListener infoViewClickLister = new InfoWindowClickListener(
                this);

        baiduMap.setOnMapClickListener(new MapClickListener(this));
        // 更新信息框里的数据内容
        fillInfoWindow(infoWindowView, nearPoint);
        // 创建InfoWindow展示的view
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView),
                marker.getPosition(), -2, infoViewClickLister);

        System.out.println("Point:" + nearPoint.toString());
        moveMapTo(new LatLng(nearPoint.getLatitude(), nearPoint.getLongitude()));
        // 显示InfoWindow
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * The destination is passed through convertCoordinate first, so callers give unconverted
     * coordinates; any exception from conversion or animation is printed and the map stays where
     * it is.
     */
    public void moveMapTo(LatLng destLatLng) {
        try {
            baiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newLatLng(convertCoordinate(new LatLng(
                            destLatLng.latitude, destLatLng.longitude))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses data as a number and formats it by the unit preference. With Mbps, values above 10.0
     * are divided by 1024 and labelled Mbps, so "20" shows 20/1024 Mbps while "5" shows 5 Kbps.
     * Any other unit divides by 8, so "80" shows 10 KB/s. Null or non-numeric data throws, is
     * printed and leaves the text unchanged.
     */
    public void setSpeedText(String data, TextView textView) {

        try {
            double temp = java.lang.Double.valueOf(data);
            String unit = PrefUtil.getString(getApplicationContext(), "app_unit_tag", "Mbps");
            if (unit.equals("Mbps")) {
                if (temp > 10.0) {
                    textView.setText(CommonUtil.formatNumber(temp / 1024)
                            + "Mbps");
                } else {
                    textView.setText(CommonUtil.formatNumber(temp) + "Kbps");
                }
            } else {
                textView.setText(CommonUtil.formatNumber(temp / 8) + "KB/s");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the three Chinese operator names to their English names; any other string, including an
     * empty one, is returned unchanged.
     */
    public String translateOperator(String tempString) {
        if (tempString.equals("电信")) {
            tempString = "China Telecom";
        } else if (tempString.equals("联通")) {
            tempString = "China Unicom";
        } else if (tempString.equals("移动")) {
            tempString = "China Mobile";
        }
        return tempString;
    }

    // 填充地图标注信息
    private void fillInfoWindow(View infoWindowView, NearPoint nearPoint) {

        // Does nothing when the view or the point is missing.
        if (infoWindowView == null || nearPoint == null) {
            return;
        }
        TextView optoarView = (TextView) infoWindowView
                .findViewById(R.id.point_optoar);
        TextView typeView = (TextView) infoWindowView
                .findViewById(R.id.point_type);
        TextView downloaddView = (TextView) infoWindowView
                .findViewById(R.id.tv_nearpoint_download);
        TextView uploadView = (TextView) infoWindowView
                .findViewById(R.id.tv_nearpoint_upload);
        TextView addressView = (TextView) infoWindowView
                .findViewById(R.id.tv_nearpoint_address);
        TextView timeView = (TextView) infoWindowView
                .findViewById(R.id.tv_nearpoint_time);
        String tempString = nearPoint.getNetType();
        LogUtil.logWithTag("Location:", tempString);

        // A null or empty operator shows the unknown label; otherwise lite mode hides the operator
        // field and normal mode shows the name.
        if (nearPoint.getOperator() == null || nearPoint.getOperator().equals("")) {
            optoarView.setText(R.string.unknow);
        } else {
            if (DeviceUtil.isLiteMode()) {
                optoarView.setVisibility(View.GONE);
            } else {
                optoarView.setText(nearPoint.getOperator());
            }
        }
        typeView.setText(tempString);
        setSpeedText(nearPoint.getDownload(), downloaddView);
        setSpeedText(nearPoint.getUpload(), uploadView);
        // Both an empty address and the literal text "null" show the placeholder string.
        if (nearPoint.getAddress().equals("") || nearPoint.getAddress().equals("null")) {
            LogUtil.logWithTag("Map Point", "联网获取的点地址为空");
            addressView.setText(R.string.location_get_null);
        } else
            addressView.setText(nearPoint.getAddress());
        timeView.setText(nearPoint.getTime());
    }

    /**
     * Looks up the map view and its BaiduMap only when baiduMap is still null, so it is cheap to
     * call before every map operation.
     */
    public void ensureMap() {

        if (baiduMap == null) {
            if (mapView == null) {
                mapView = (MapView) findViewById(R.id.bmapView);
            }
            baiduMap = mapView.getMap();
        }
    }

    /**
     * Clears the manager's points and every overlay on the map, then loads points around the
     * converted current location. Without a location the map is only cleared. Exceptions are
     * printed and ignored.
     */
    public void refreshNearPoints() {
        try {
            ensureMap();

            nearPointManager.clearPoints();
            baiduMap.clear();
            if (currentLocation != null) {
                LatLng latLng = convertCoordinate(new LatLng(currentLocation
                        .getLatitude(), currentLocation.getLongitude()));
                nearPointManager.loadNearPoints(latLng);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null fix starts the location client if it is stopped and waits for the next callback; a
     * real fix goes to handleLocation.
     */
    @Override
    public void getLocation(BDLocation location) {
        if (location == null) {
            if (!SpeedApplication.getInstance().getLocationClient().isStarted()) {
                SpeedApplication.getInstance().getLocationClient().start();
            }
            LogUtil.log("Get Location Wrong! -- recall");
        } else {
            if (location != null) {
                LogUtil.log("The BDLocation: Latitude "
                        + location.getLatitude() + ","
                        + "Longitude" + location.getLongitude());

            }
            handleLocation(location);
        }
    }

    /**
     * Two positions count as the same when both latitude and longitude are equal after
     * CommonUtil.round with 3 as its second argument.
     */
    public boolean isSameLocation(double latitude1, double longitude1, double latitude2, double longitude2) {

        return (CommonUtil.round(latitude1, 3) == CommonUtil.round(latitude2, 3) && CommonUtil
                .round(longitude1, 3) == CommonUtil.round(longitude2, 3));
    }

    /**
     * Sends the point through CoordinateConverter and wraps the result in a new LatLng; the input
     * is left unchanged.
     */
    public LatLng convertCoordinate(LatLng latLng) {
        CoordinateResult coordinateResult = CoordinateConverter.convert(
                latLng.latitude,
                latLng.longitude);
        return new LatLng(coordinateResult.getLatitude(), coordinateResult.getLongitude());
    }

    // 获取附近的点
    private void handleLocation(BDLocation bdLocation) {

        // The first fix is always accepted. A later fix that isSameLocation matches with the
        // stored one returns early, so the map is not redrawn and points are not reloaded for
        // small moves.
        if (currentLocation == null) {
            currentLocation = bdLocation;

        } else {

            if (isSameLocation(bdLocation.getLatitude(),
                    bdLocation.getLongitude(), currentLocation.getLatitude(),
                    currentLocation.getLongitude())) {
                System.out.println("Same Laction Dont draw");
                return;
            }
            currentLocation = bdLocation;
        }
        try {
            LatLng latLng = convertCoordinate(new LatLng(currentLocation
                    .getLatitude(), currentLocation.getLongitude()));

            // Uses the converted coordinates and the fix radius as accuracy, with a fixed
            // direction of 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(currentLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(latLng.latitude)
                    .longitude(latLng.longitude).build();
            ensureMap();
            baiduMap.setMyLocationEnabled(true);
            baiduMap.setMyLocationData(locData);
            //---地图打点
            refreshNearPoints();
            //---
            if (firstLocation) {
                // The flag is cleared before the address and camera steps, so those run for the
                // first accepted fix only, even if one of them throws.
                firstLocation = false;
                if (currentLocation.getAddrStr() != null) {
                    PrefUtil.putString(getApplicationContext(), BD_ADDRESS_KEY,
                            currentLocation.getAddrStr());
                }
                // Without an address in the fix, the last saved address is shown, or the
                // unknown-address string if none was ever saved.
                if (currentLocation.getAddrStr() != null) {
                    addressText.setText(currentLocation.getAddrStr());
                } else {
                    addressText
                            .setText(PrefUtil
                                            .getString(getApplicationContext(),
                                                    BD_ADDRESS_KEY,
                                                    SpeedApplication
                                                            .getContext()
                                                            .getString(
                                                                    R.string.location_unknown_address)));
                }

                // Centers the map on the converted position once; later fixes only move the
                // location marker and reload points.
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(new LatLng(latLng.latitude, latLng.longitude));
                baiduMap.animateMapStatus(u);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //只更新地图上的中心点的位置
    public void updateMyLocation() {

        // Builds the location data from currentLocation's coordinates as they are, without
        // convertCoordinate, so currentLocation must already be set; it does nothing while
        // baiduMap is null.
        if (baiduMap != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(currentLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(currentLocation.getLatitude())
                    .longitude(currentLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
        }
        return;
    }

    /**
     * Returns the cached fragment for the index or creates and caches one. An index outside 0 to 3
     * throws ArrayIndexOutOfBoundsException at the array read.
     */
    private BaseFragment getFragment(int index) {
        return fragments[index] == null ? createFragment(index)
                : fragments[index];
    }

    /**
     * Creates the fragment for a tab index and stores it in the cache before returning it.
     */
    private BaseFragment createFragment(int index) {
        BaseFragment result;
        switch (index) {
            case 0:
                result = new SpeedTestFragment();
                break;
            case 1:
                result = new RecordFragment();
                break;
            case 2:
                result = new NearFragment();
                break;
            case 3:
                result = new AboutFragment();
                break;
            default:
                result = new SpeedTestFragment();
                break;
        }
        fragments[index] = result;
        return result;
    }

    /**
     * Marks the home and record tips as seen and hides them, then shows the near and about tips
     * only while their stored value is still 0.
     */
    private void updateTipsVisibility() {
        PrefUtil.putInt(getApplicationContext(), homeTipsKey, 1);
        PrefUtil.putInt(getApplicationContext(), recordTipsKey, 1);
        homeTips.setVisibility(View.GONE);
        recordTips.setVisibility(View.GONE);

        if (PrefUtil.getInt(getApplicationContext(), nearTipsKey, 0) == 0) {
            nearTips.setVisibility(View.VISIBLE);
        } else {
            nearTips.setVisibility(View.GONE);
        }
        if (PrefUtil.getInt(getApplicationContext(), aboutTipsKey, 0) == 0) {
            aboutTips.setVisibility(View.VISIBLE);
        } else {
            aboutTips.setVisibility(View.GONE);
        }
    }

    /**
     * With no fragment handling back, the first press shows the exit toast and arms a 2000 ms
     * ExitTimerTask. A press while an exit is pending finishes the activity, tells AppManager to
     * exit and kills the process.
     */
    @Override
    public void onBackPressed() {

        Log.e("--", "on back press");
        if (currentFragment == null) {
            // 2秒内再按一次返回键退出
            if (!ExitState.isExitPending()) {
                ExitState.setExitPending(true);
                Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT)
                        .show();
                // Any earlier task is cancelled so only one timer task is pending at a time.
                if (exitTimer != null) {
                    if (exitTimerTask != null) {
                        exitTimerTask.cancel();
                    }
                    exitTimerTask = new ExitTimerTask();
                    exitTimer.schedule(exitTimerTask, 2000);
                }
            } else {
                ExitState.setExitPending(false);
                finish();
                AppManager appManager = AppManager.getInstance(getApplicationContext());
                appManager.setExiting(true);
                appManager.exit();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            // The registered fragment decides what back does, and may clear itself through
            // clearCurrentFragment.
            currentFragment.onBackPressed();
        }
    }

    /**
     * Each call starts a new unpooled thread; the runnable must not touch views directly.
     */
    public void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Called through FragmentSwitchListener; the fragment set here receives back presses until
     * clearCurrentFragment sets it to null.
     */
    @Override
    public void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public void clearCurrentFragment() {
        currentFragment = null;
    }

    /**
     * Turns a tab button id into a tab index: record is 1, near 2, about 3, and any other id,
     * including home, gives 0.
     */
    public int radioIdToIndex(int radioButtonId) {
        int result = 0;
        switch (radioButtonId) {
            case R.id.radio_record:
                result = 1;
                break;
            case R.id.radio_near:
                result = 2;
                break;
            case R.id.radio_about:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * With a network it starts registration at once; offline it registers connectivityReceiver
     * with the same filter instead.
     */
    private void checkNetworkAndRegister() {
        if (CommonUtil.isNetworkAvailable(this)) {
            startDeviceRegister();
        } else {
            registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    /**
     * Registration runs on a DeviceRegisterThread rather than the caller's thread.
     */
    private void startDeviceRegister() {

        new DeviceRegisterThread(this).start();
    }

    /**
     * Collects device data into a DeviceInfo built with deviceConfig and hands it to
     * handleDeviceInfo, which may post it over the network.
     */
    final void registerDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setConfig(deviceConfig);
        deviceInfo.collect(getApplicationContext(), SpeedTabhostActivity.this);
        handleDeviceInfo(deviceInfo);
    }

    /**
     * A device already registered, or a null DeviceInfo, sets deviceRegistered; otherwise the info
     * is sent only while a network is available.
     */
    private void handleDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            if (deviceInfo.isRegistered()) {
                deviceRegistered = true;
            } else {
                if (CommonUtil.isNetworkAvailable(SpeedTabhostActivity.this)) {
                    sendDeviceInfo(deviceInfo);
                }
            }
        } else {
            deviceRegistered = true;
        }
    }

    /**
     * Posts the data and parses the reply as JSON. Only a status of "1" marks the device
     * registered, both in memory and in the deviceinfo preference; a reply that is not valid JSON
     * or lacks status is printed and changes nothing.
     */
    private void sendDeviceInfo(DeviceInfo deviceInfo) {
        String result = HttpUtil.post(
                DEVICE_REGISTER_URL, deviceInfo.getPostData());

        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                deviceInfo.setRegistered(true);
                PrefUtil.putString(getApplicationContext(),
                        "deviceinfo", "1");
                deviceRegistered = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so a queued message does not
     * keep a destroyed activity in memory.
     */
    public static class MessageHandler extends Handler {

        private final WeakReference<SpeedTabhostActivity> activityRef;

        public MessageHandler(SpeedTabhostActivity activity) {
            activityRef = new WeakReference<SpeedTabhostActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages arriving after the activity has been collected are dropped.
            if (activityRef != null) {
                SpeedTabhostActivity theActivity = activityRef.get();
                if (theActivity == null) {
                    return;
                }

                super.handleMessage(msg);
                switch (msg.what) {
                    case 1001:
                        theActivity.updateManager.handleUpdate();
                        break;
                    case 1002:
                        // The updating flag keeps repeated download messages from opening a second
                        // progress dialog.
                        if (!theActivity.updating) {
                            DialogUtil
                                    .showProgress(theActivity,
                                            SpeedApplication
                                                    .getContext()
                                                    .getString(
                                                            R.string.update_downloading));
                            theActivity.updating = true;
                        }
                        break;
                    case 1003:
                        theActivity.updating = false;
                        DialogUtil.dismiss();
                        // Uses the directory sent with the message, or the uuspeedTmp folder on
                        // external storage when none is given, and appends UpdateInfo.fileName to
                        // install.
                        String filePath = (String) msg.obj;
                        if (filePath == null) {
                            filePath = Environment
                                    .getExternalStorageDirectory().toString()
                                    + "/uuspeedTmp/";
                        }
                        CommonUtil.installApk(theActivity, filePath
                                + UpdateInfo.fileName);
                        break;
                    case 1004:
                        theActivity.updating = false;
                        DialogUtil.dismiss();
                        Toast.makeText(theActivity,
                                R.string.update_download_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1005:
                        LogUtil.logWithTag("Update", "Get Update Msg Wrong");
                        theActivity.updating = false;
                        Toast.makeText(theActivity,
                                R.string.update_get_msg_wrong,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1006:
                        LogUtil.logWithTag("Update", "Get UpdateMsg");
                        theActivity.updating = true;
                        break;
                    case 1007:
                        LogUtil.logWithTag("Update", "Get Msg");
                        theActivity.updating = false;
                        break;
                    // Hides the loading layout and the test animation views and reveals the map
                    // and address line, looking up mapView again by id.
                    case MSG_SHOW_MAP:
                        theActivity.loadingNearLayout.setVisibility(View.GONE);
                        theActivity.mapView = (MapView) theActivity
                                .findViewById(R.id.bmapView);

                        theActivity.mapView.setVisibility(View.VISIBLE);
                        theActivity.addressText.setVisibility(View.VISIBLE);
                        theActivity.netErrorLayout.setVisibility(View.GONE);
                        theActivity.testAnim.setVisibility(View.GONE);
                        theActivity.testAnimRedPoint.setVisibility(View.GONE);
                        break;
                    // Redraws points and the user's location; the test animation stays hidden in
                    // lite mode and is shown otherwise.
                    case MSG_MAP_RETRY:
                        theActivity.loadingNearLayout.setVisibility(View.GONE);
                        theActivity.nearPointManager.showNearPoints();
                        theActivity.nearPointManager.showMyLocation();
                        theActivity.mapView.setVisibility(View.VISIBLE);
                        theActivity.addressText.setVisibility(View.VISIBLE);
                        theActivity.netErrorLayout.setVisibility(View.GONE);
                        if (DeviceUtil.isLiteMode()) {
                            theActivity.testAnim.setVisibility(View.GONE);
                        } else {
                            theActivity.testAnim.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Replaces the map and address line with the network-error panel, whose
                    // visibility ConnectivityReceiver checks before reloading points.
                    case MSG_LOCATE_FAILED:
                        //定位失败
                        theActivity.loadingNearLayout.setVisibility(View.GONE);
                        Toast.makeText(theActivity,
                                R.string.location_find_failed,
                                Toast.LENGTH_SHORT).show();

                        theActivity.mapView = (MapView) theActivity
                                .findViewById(R.id.bmapView);

                        theActivity.mapView.setVisibility(View.GONE);
                        theActivity.addressText.setVisibility(View.GONE);
                        theActivity.netErrorLayout.setVisibility(View.VISIBLE);
                        theActivity.testAnim.setVisibility(View.GONE);
                        theActivity.testAnimRedPoint.setVisibility(View.GONE);
                        break;
                    // Plays the refresh animation for 1000 ms; the following cases redraw points
                    // or show fixed toasts.
                    case 5491:
                        theActivity.playRefreshAnim(1000);
                        break;
                    case 5492:
                        theActivity.nearPointManager.showNearPoints();
                        break;
                    case 5494:
                        Toast.makeText(theActivity,
                                R.string.location_find_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 5591:
                        Toast.makeText(theActivity,
                                R.string.location_timeout_tips,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 10001:
                        Toast.makeText(theActivity,
                                R.string.about_report_thanks,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 10002:
                        Toast.makeText(theActivity,
                                R.string.about_report_sorry,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private LinearLayout unusedLayout = null;
    /**
     * Filter for connectivity changes, shared by onCreate and checkNetworkAndRegister.
     */
    private IntentFilter intentFilter = null;//注册网络状态广播接收器
    private BroadcastReceiver connectivityReceiver = null;

    /**
     * Reloads nearby points when connectivity changes to available while the error panel is
     * showing; other changes are ignored.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                if (CommonUtil.isNetworkAvailable(SpeedTabhostActivity.this)) {
                    if (netErrorLayout.isShown()) {
                        refreshNearPoints();
                    }
                }
            }
        }
    }

    /**
     * Set by handleDeviceInfo and sendDeviceInfo when the device counts as registered.
     */
    boolean deviceRegistered = false;

    /**
     * MapLoadListener callbacks; these two methods only record the outcome in loadSuccess.
     */
    @Override
    public void onLoadSuccess() {
        System.out.println("on load success");
        loadSuccess = true;
    }

    @Override
    public void onLoadFailed() {
        loadSuccess = false;
    }


}
