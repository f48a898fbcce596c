/*
 * Runs one network speed test screen. It registers with a server, runs a ping phase, a download
 * phase and an upload phase, shows each result, uploads the record and animates the rank the
 * server returns. Worker threads, the pinger listener and the native speed callbacks post
 * what-codes to UiHandler. Its switch updates the views, fills the shared HistoryInfo and starts
 * the next phase. The normal order is checkNetAndStartTest, startTest, PING_SUCCESS, a download
 * phase ending in SHOW_DOWNLOAD_FINISH, START_UPLOAD one second later, an upload phase ending in
 * SHOW_UPLOAD_FINISH, then TEST_FINISH, handleTestResult and UploadThread. Two flags steer this:
 * progress and result messages apply only while testing is false, and testStarted chooses between
 * finishing and resetting in handleTestResult.
 */
package com.telrirex.speed.fragment;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2.a_3;
import com.a.a.m;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.telrirex.speed.LocationCallback;
import com.telrirex.speed.R;
import com.telrirex.speed.SpeedApplication;
import com.telrirex.speed.bean.CellIdInfo;
import com.telrirex.speed.bean.ConnectResult;
import com.telrirex.speed.bean.HistoryInfo;
import com.telrirex.speed.bean.SpeedResult;
import com.telrirex.speed.fragment.network.NetworkExceptionFragment;
import com.telrirex.speed.utils.EventTracker;
import com.telrirex.speed.utils.HttpApi;
import com.telrirex.speed.utils.LogUtil;
import com.telrirex.speed.utils.NetworkUtil;
import com.telrirex.speed.utils.PhoneUtil;
import com.telrirex.speed.utils.PrefUtil;
import com.telrirex.speed.utils.ShellUtil;
import com.telrirex.speed.utils.SignalListener;
import com.telrirex.speed.utils.SpeedConverter;
import com.telrirex.speed.utils.SpeedHelper;
import com.telrirex.speed.utils.SpeedUtil;
import com.telrirex.speed.utils.UUPinger;
import com.telrirex.speed.utils.UnitUtil;
import com.telrirex.speed.view.DashPointerView;
import com.telrirex.speed.view.HoloCircularProgressBar;
import com.telrirex.speed.view.VelocimeterView;
import com.telrirex.speed.view.util.DashDimens;
import com.telrirex.speed.view.wheel.WheelView;
import com.telrirex.speed.view.wheel.adapter.NumberWheelAdapter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides hosting the test UI, the fragment listens for preference changes (the display unit),
 * location fixes and signal readings, which feed the fields later sent with registration and
 * uploads. The preference listener is registered in onActivityCreated and removed in onDestroy.
 */
public class SpeedTestFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LocationCallback, SignalListener {
    public static final int NETWORKTYPE_INVALID = 0;
    /**
     * wap 网络
     */
    public static final int NETWORKTYPE_WAP = 1;
    /**
     * 2G网络
     */
    public static final int NETWORKTYPE_2G = 2;
    /**
     * 3G 网络
     */
    public static final int NETWORKTYPE_3G = 3;
    /**
     * wifi网络
     */
    public static final int NETWORKTYPE_WIFI = 4;

    /**
     * The value stored under this key (default "0") is sent with the register request in
     * ConnectReadyThread.
     */
    public static final String LAST_UPDATE_KEY = "last_update";
    public static final String LAST_REPLAY_KEY = "last_replay";
    public static final String TAG = SpeedTestFragment.class.getSimpleName();
    /**
     * Codes posted by UploadThread. UPLOAD_START shows the loading animation, UPLOAD_WRONG takes
     * the check-network path and UPLOAD_FINISH applies the server's answer. Like every code below,
     * each must differ from every other what-code in UiHandler's switch, because Java rejects
     * duplicate case labels.
     */
    public static final int UPLOAD_START = 9422;
    public static final int UPLOAD_WRONG = 9423;
    public static final int UPLOAD_FINISH = 9424;
    /**
     * Registration-state codes handled in UiHandler. ConnectReadyThread posts the connecting and
     * ready codes, and the exception code switches to the error view.
     */
    private static final int MSG_EXCEPTION_CODE = 9521;
    private static final int MSG_CONNECTING_CODE = 9523;
    private static final int MSG_CONNECT_READY_CODE = 9527;
	/*-----------------------speedUI constants Start------------------------*/

    public static final int WHEEL_ANIMATION = 4231;


    /**
     * Layout phase codes. startTest posts UI_PING, showDownloadResult posts UI_UPANDDOWN and
     * handleTestResult posts UI_FINISH. Each one only swaps view visibility in UiHandler.
     */
    public static final int UI_PING = 65537;
    public static final int UI_RESTART = 65538;
    public static final int UI_UPANDDOWN = 65539;
    public static final int UI_FINISH = 65540;

    /*----------------------speedUI constants End ------------------------*/

    static {
        // Loads the native speed library once, when the class initialises. A missing library is
        // only logged, so the class still loads, but any later call to one of the native methods
        // below would throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("speed");
        } catch (UnsatisfiedLinkError e) {
            LogUtil.print("No Lib Here");
        }
    }
    /*----------------speed native method start-------------------*/
    public native int export_speed_Verify(String resSN);

    public native int export_speed_init(String cpu);

    public native void export_speed_uninit();

    public native int export_speed_start_downlaod_wireless(String[] server, int nNum,
                                                           int nTimes);

    public native int export_speed_start_download(String[] server, int nNum,
                                                  int nTimes);


    public native int export_speed_start_upload(String[] server, int nNum,
                                                int nTimes);

    public native int export_speed_callback(String type, String data);

    /**
     * Receives download progress. A rate other than -1 is stored multiplied by 8, and threadnum is
     * forwarded as arg1, which UiHandler multiplies by 10 to get a percentage. A rate of -1 ends
     * the phase: it records the per-server totals and reports the last stored downloadSpeed, not a
     * new value.
     */
    public void callback_fun_download(int rate, int threadnum,
                                      int[] bandwith, int[] allByte) {

        log(threadnum + "s download speed=" + rate + "bps");
        if (rate == -1) {// 无效速度值
            serverStatus = "";
            // Builds serverStatus as name|bandwidth×8|bytes×8 entries joined by '/'. Example:
            // names [A, B], bandwith [100, 200] and allByte [1000, 2000] give
            // "A|800|8000/B|1600|16000". No slash follows index bandwith.length - 1. Both arrays
            // are indexed by serverNames positions, so each needs at least serverNames.size()
            // entries.
            for (int i = 0; i < serverNames.size(); i++) {
                serverStatus += serverNames.get(i) + "|" + bandwith[i] * 8 + "|" + allByte[i] * 8;
                if (i < bandwith.length - 1) serverStatus += "/";
            }
            LogUtil.log(TAG, "serverStatus:" + serverStatus);
            history.setServer_status(serverStatus);
            Message m = new Message();
            m.what = UiHandler.SHOW_DOWNLOAD_FINISH;
            // UiHandler casts obj to Double, so SpeedConverter.convert must produce one.
            // downloadSpeed is not updated on -1, so the finish value is the last progress value.
            m.obj = SpeedConverter.convert(downloadSpeed);
            uiHandler.sendMessage(m);
        } else {
            // Example: rate 125000 stores 1000000, and a threadnum of 4 later shows as 40% in
            // TEST_DOWNLOAD_SPEED.
            downloadSpeed = rate * 8;
            Message m = new Message();
            m.what = UiHandler.TEST_DOWNLOAD_SPEED;
            m.obj = SpeedConverter.convert(downloadSpeed);
            m.arg1 = threadnum;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Upload counterpart of the download callback. A rate other than -1 updates uploadSpeed and
     * posts TEST_UPLOAD_SPEED with threadnum as arg1. A rate of -1 posts SHOW_UPLOAD_FINISH with
     * the last stored uploadSpeed. No per-server figures are recorded here, so serverStatus keeps
     * what the download phase built.
     */
    public void callback_fun_upload(int rate, int threadnum,
                                    int[] bandwith, int[] allByte) {

        log(threadnum + "s upload speed=" + rate + "bps");
        if (rate != -1) {
            uploadSpeed = rate * 8;
            Message m = new Message();
            m.what = UiHandler.TEST_UPLOAD_SPEED;
            m.obj = SpeedConverter.convert(uploadSpeed);
            m.arg1 = threadnum;
            uiHandler.sendMessage(m);

        } else {//无效速度值
            Message m = new Message();
            m.what = UiHandler.SHOW_UPLOAD_FINISH;
            m.obj = SpeedConverter.convert(uploadSpeed);
            uiHandler.sendMessage(m);
        }
    }


    TextView textUpload;
    TextView textUploadUnit;
    TextView textDownload;
    TextView textDownloadUnit;
    TextView textPing;
    String pingAddress;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private LinearLayout layoutUpload;
    private LinearLayout layoutDownload;
    private LinearLayout layoutBtn;
    private FrameLayout pingTestView;
    private FrameLayout speedTestView;
    private FrameLayout checkNetworkTipsLayout;
    private FrameLayout finalResultView, testingTipsView;
    private LinearLayout finalRankResult, scoreLayout;
    private LinearLayout layoutButtonStart;
    private LinearLayout contentLayout, registerLayout, resultLayout;
    private RelativeLayout connectReady;
    private View registerExceptionView;
    private ImageView loadingProgressbar;
    private LinearLayout dataLayout;
    private TextView serverContactText;
    private WifiManager wifiManager;
    //-----------------------speed test start-----------------------
    private SpeedUtil speedUtil;
    /**
     * Server names, indexed in parallel with the bandwith and allByte arrays passed to the
     * download callback.
     */
    List<String> serverNames;
    private ImageView shareAction;
    private TextView tipsText;
    ImageView pingTips;
    LinearLayout pingTipsBtn;
    LinearLayout downloadResultBtn;
    LinearLayout uploadResultBtn;
    private Button toCheckNetwork, networkExceptionToTest;
    ImageView unitChangeTips;
    private View.OnClickListener shareClickListener;
    TextView titlePing;
    TextView titleDownload;
    TextView titleUpload;
    private TextView downloadProgress;
    private TextView uploadProgress;
    private TextView mainShareText, unusedText;
    private ProgressBar downloadProgressBar;
    private ProgressBar uploadProgressBar;
    /**
     * Record for the current run. startTest replaces it, UiHandler fills it as phases finish,
     * handleTestResult adds server and cell data, both upload threads read it, and UPLOAD_FINISH
     * saves it. Every handler that touches it assumes startTest has already run.
     */
    HistoryInfo history;
    private HoloCircularProgressBar holoBar;
    private VelocimeterView velocimeter;
    private DashPointerView dashPointer;
    private m pingAnimator;
    private ImageButton unusedBtnA, unusedBtnB;
    private ConnectResult connectResult;
    private String address;
    private View.OnClickListener retestClickListener;
    TelephonyManager telephonyManager;
    /**
     * latitude and longitude hold the raw last fix, which is used for registration, uploads,
     * geocoding and the diagnosis arguments. The Display pair holds the same values passed through
     * NetworkUtil.round.
     */
    double latitudeDisplay;
    double longitudeDisplay = 0;
    double latitude;
    double longitude = 0;
    float rotationAngle;
    RotateAnimation rotateAnimation;
    AlphaAnimation alphaAnimation;
    String unusedString;
    /**
     * Last signal value in dBm from changeSignalValue, or -120 when a reading could not be parsed.
     * It is sent to register and copied into history when the upload result arrives.
     */
    int signalStrength;
    UUPinger pinger;
    private SpeedHelper unusedHelper;
    private Button startButton;
    private LinearLayout retestLayout;
    private LinearLayout shareLayout;
    /**
     * Gate for UiHandler: progress, finish and failure messages are applied only while this is
     * false. resetViewBeforeStart clears it and startTestAnimation sets it, so messages that
     * arrive after startTestAnimation are dropped.
     */
    boolean testing = false;
    boolean unusedFlag = false;
    private LocalActivityManager localActivityManager = null;
    private String unusedNetInfo1 = "--";
    private String unusedNetInfo2 = "--";
    private String netType = "--";
    private String signalType = "--";
    private String lac = "";
    private String cid = "";
    /**
     * Read by handleTestResult. false (from resetViewBeforeStart) lets the result be finalised and
     * uploaded. true (from startTestAnimation) sends it down the reset branch instead.
     */
    private boolean testStarted = false;
    /**
     * Latest speeds from the native callbacks, that is the rate × 8. Both are set back to 0 in
     * resetViewBeforeStart.
     */
    private int downloadSpeed = 0;
    private int uploadSpeed = 0;
    private int unusedCount = 3;
    int maxRetries = 10;
    private boolean pingEnabled = true;
    private int timeoutSeconds = 30;
    /**
     * Per-server summary built when the download phase ends and sent with both upload requests. It
     * stays empty until a download phase has finished.
     */
    private String serverStatus = "";
    /**
     * Filled from the server's answer in UPLOAD_FINISH. startTest and resetHongbaoFlag put them
     * back to 0, -1 and 0.
     */
    int eventStatus = 0, rdid = -1, shareFlag = 0;
    /**
     * Becomes true once registration has reached any UI state, or when a retest skips it.
     * onActivityCreated starts registration only while this is still false.
     */
    private boolean registered = false;
    private boolean unusedFlag2 = false, unusedFlag3 = false;
    private String tipsString = "";
    /**
     * Created with the fragment, so it uses the looper of the thread that constructs the fragment.
     * Every view change requested from worker threads goes through its handleMessage.
     */
    final UiHandler uiHandler = new UiHandler(this);
    /**
     * Cleared by startTest. When it is true at finish time, handleTestResult shows the
     * network-switch message instead of uploading.
     */
    private boolean testFailed = false;
    /**
     * pingDone and pingResult are written by PingOutputReader on its own thread and reset by
     * PingThread's constructor.
     */
    boolean pingDone = false;
    String pingResult = "";
    /**
     * One WheelView per rank digit, in the order splitDigits returns. setRankAnimation rebuilds
     * the list, and WHEEL_ANIMATION indexes it by arg1.
     */
    List<WheelView> wheelViews = new ArrayList<WheelView>();

    /**
     * PrepareThread receives this fragment and starts at once; this method does not wait for it.
     */
    private void startPrepareThread() {
        new PrepareThread(this).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventTracker.getInstance().onEvent("dsp_home");
        return getPersistentView(inflater, container, savedInstanceState, R.layout.activity_main);// 界面渲染
    }

    /**
     * Registers this fragment for location fixes and preference changes before any test or
     * registration request reads the coordinates or the unit. A pending "retest" preference is
     * reset to false, so it causes exactly one immediate test. It also marks registration as done
     * and skips the register request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        removeBackHandlerFragment();
        SpeedApplication.getInstance().setLocationCallback(SpeedTestFragment.this);
        netType = NetworkUtil.getNetworkName(SpeedApplication.getInstance());
        PrefUtil.getPreferences(SpeedApplication.getInstance()).registerOnSharedPreferenceChangeListener(this);
        //---------------------------------animation--------------------------
        resetAlphaAnimation(serverContactText, 1000);
        if (PrefUtil.getBoolean(SpeedApplication.getInstance(), "retest", false)) {
            registered = true;
            PrefUtil.putBoolean(SpeedApplication.getInstance(), "retest", false);
            NetworkUtil.setState(PrefUtil.getStore(SpeedApplication.getInstance()), 6);
            checkNetAndStartTest();
        }
        if (!registered) {
            toRegisterAction();
            // On the registration path the share button gets its listener here. On the retest path
            // a listener is installed later, by UPLOAD_FINISH or by the check-network view.
            shareLayout.setOnClickListener(shareClickListener);
        }

    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of its current size. The view must already be laid
     * out, because Bitmap.createBitmap rejects a width or height of 0. At 4 bytes per pixel, a
     * 100×50 view gives the 20000 bytes that get printed.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        System.out.println(bitmap.getByteCount());
        return bitmap;
    }

    /**
     * Removes the preference listener added in onActivityCreated, so unit changes no longer reach
     * this fragment's views.
     */
    @Override
    public void onDestroy() {
        log("destroy");
        PrefUtil.getPreferences(SpeedApplication.getInstance()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Sets the server-result flags back to the same values startTest uses before a run; -0 is
     * simply 0.
     */
    public void resetHongbaoFlag() {
        eventStatus = -0;
        rdid = -1;
        shareFlag = 0;
    }

    /**
     * Binds every view the rest of the class uses, so it must run before any listener or handler
     * message touches them. It ends by creating the pinger that startPingTest relies on.
     */
    @Override
    public void initView() {
        setHandledBackPress(true);
        initTitleBar();
        setTitleText(SpeedApplication.getContext().getString(R.string.foot_string_home));
        backView.setVisibility(View.GONE);
        address = SpeedApplication.getContext().getString(R.string.location_get_null);
        wifiManager = (WifiManager) SpeedApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        velocimeter = (VelocimeterView) findViewById(R.id.velocimeter);
        dashPointer = (DashPointerView) findViewById(R.id.dash_pointer);
        // The dial draws its needle through dashPointer, so the two must be linked before setSpeed
        // or reset is called.
        velocimeter.setPointerView(dashPointer);
        unitChangeTips = (ImageView) findViewById(R.id.unit_change_tips);
        //----------------------------ping---------------------------------
        pingTips = (ImageView) findViewById(R.id.ping_tips);
        pingTipsBtn = (LinearLayout) findViewById(R.id.pingTipsBtn);
        downloadResultBtn = (LinearLayout) findViewById(R.id.download_result_btn);
        uploadResultBtn = (LinearLayout) findViewById(R.id.upload_result_btn);
        tipsText = (TextView) findViewById(R.id.tips);
        checkNetworkTipsLayout = (FrameLayout) findViewById(R.id.layout_check_network_tips);
        loadingProgressbar = (ImageView) findViewById(R.id.loading_progressbar);
        finalResultView = (FrameLayout) findViewById(R.id.final_result_view);
        testingTipsView = (FrameLayout) findViewById(R.id.testing_tips_view);
        finalRankResult = (LinearLayout) findViewById(R.id.final_rank_result);
        scoreLayout = (LinearLayout) findViewById(R.id.score_layout);
        textUpload = (TextView) findViewById(R.id.text_upload);
        textUploadUnit = (TextView) findViewById(R.id.text_upload_unit);
        textDownload = (TextView) findViewById(R.id.text_download);
        textDownloadUnit = (TextView) findViewById(R.id.text_dowload_unit);
        textPing = (TextView) findViewById(R.id.text_ping);
        serverContactText = (TextView) findViewById(R.id.show_contect_server);
        titlePing = (TextView) findViewById(R.id.title_ping);
        titleDownload = (TextView) findViewById(R.id.title_download);
        titleUpload = (TextView) findViewById(R.id.title_upload);
        retestLayout = (LinearLayout) findViewById(R.id.btn_retest);
        shareLayout = (LinearLayout) findViewById(R.id.btn_share);
        startButton = (Button) findViewById(R.id.btn_start);
        layoutUpload = (LinearLayout) findViewById(R.id.layout_upload);
        layoutDownload = (LinearLayout) findViewById(R.id.layout_download);
        layoutBtn = (LinearLayout) findViewById(R.id.layout_btn);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        connectReady = (RelativeLayout) findViewById(R.id.connect_ready);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progressbar_download);
        uploadProgressBar = (ProgressBar) findViewById(R.id.progressbar_upload);
        downloadProgress = (TextView) findViewById(R.id.download_progress);
        uploadProgress = (TextView) findViewById(R.id.upload_progress);
        pingTestView = (FrameLayout) findViewById(R.id.pingTestView);
        speedTestView = (FrameLayout) findViewById(R.id.speedTestView);
        layoutButtonStart = (LinearLayout) findViewById(R.id.layout_button_start);
        holoBar = (HoloCircularProgressBar) findViewById(R.id.holobar);
        holoBar.setMarkerEnabled(false);
        holoBar.setThumbEnabled(false);
        registerLayout = (LinearLayout) findViewById(R.id.register_layout);
        registerExceptionView = findViewById(R.id.register_exption);
        toCheckNetwork = (Button) registerExceptionView.findViewById(R.id.to_check_network);
        networkExceptionToTest = (Button) registerExceptionView.findViewById(R.id.network_exception_to_test);
        mainShareText = (TextView) findViewById(R.id.main_share_txt);
        shareAction = (ImageView) findViewById(R.id.action_share);

        // A zero-duration rotation to -4 degrees that keeps its end state. startTestAnimation
        // later rebuilds it from rotationAngle with a one-second duration.
        rotateAnimation = new RotateAnimation(0,
                -4.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);// 设置保持动画最后的状态
        rotateAnimation.setDuration(0);// 设置动画时间
        telephonyManager = (TelephonyManager) SpeedApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        initUUPinger();
    }

    /**
     * Reads the cell ids, then wires the buttons. If the cell list is empty or its first entry
     * cannot be read, the exception is only printed. lac and cid then stay empty strings: they are
     * sent that way in uploads and fail integer parsing in handleTestResult.
     */
    @Override
    public void initEvent() {
        try {
            CellIdInfo cellId =
                    (CellIdInfo) PhoneUtil.getCellInfos(telephonyManager).get(0);
            lac = cellId.getLac();
            cid = cellId.getCid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both listeners are built once and swapped onto shareLayout as the state changes.
        // shareClickListener goes on after a successful upload, and retestClickListener
        // (diagnosis) goes on in the failure views.
        shareClickListener = new ShareClickListener(this);

        retestClickListener = new CheckNetworkClickListener(this);

        retestLayout.setOnClickListener(new RetestButtonListener(this));

        startButton.setOnClickListener(new StartButtonListener(this));

        toCheckNetwork.setOnClickListener(new ToCheckNetworkListener(this));

        networkExceptionToTest.setOnClickListener(new ExceptionToTestListener(this));
    }

    /**
     * Puts the screen back into its idle start layout and sets both testing and testStarted, so
     * UiHandler ignores further progress or finish messages from the current run. The TEST_FINISH
     * posted at the end is acted on only if testing is cleared again before the handler reaches
     * it. speedTestView is shown and then hidden in the same call, so only the hidden state is
     * drawn.
     */
    private void startTestAnimation() {
        PrefUtil.putBoolean(SpeedApplication.getInstance(), "isTesting", false);
        testing = true;
        testStarted = true;
        velocimeter.setSpeed(0, true);
        rotateAnimation = new RotateAnimation(rotationAngle,
                -4.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);// 设置保持动画最后的状态
        rotateAnimation.setDuration(1000);// 设置动画时间
        layoutBtn.setVisibility(View.VISIBLE);
        layoutButtonStart.setVisibility(View.GONE);
        speedTestView.setVisibility(View.VISIBLE);
        pingTestView.setVisibility(View.GONE);
        textPing.setText("");
        holoBar.setProgress(0);
        speedTestView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        finalResultView.setVisibility(View.GONE);
        testingTipsView.setVisibility(View.VISIBLE);
        checkNetworkTipsLayout.setVisibility(View.GONE);
        uiHandler.sendEmptyMessage(UiHandler.TEST_FINISH);
    }

    /**
     * Decides what happens after both phases. history.getUp() and history.getDown() must both be
     * nonzero; otherwise the run counts as failed and the check-network view appears. With both
     * speeds present and testStarted false, it stores the server name (from the server_name
     * preference), the address and the cell ids, then either shows the finish view and starts
     * UploadThread, or, if testFailed, shows the network-switch message. With testStarted true it
     * only resets the screen.
     */
    private void handleTestResult() {
        PrefUtil.putBoolean(SpeedApplication.getInstance(), "isTesting", false);
        if (history.getUp() != 0 && history.getDown() != 0) {
            if (!testStarted) {
                testStarted = false;
                history.setServer(PrefUtil.getString(SpeedApplication.getInstance(), "server_name", "广东移动"));
                history.setAddr(address);
                // lac is parsed before cid. A non-numeric lac skips both, while a bad cid leaves
                // lac already stored. In either case only a log line records it.
                try {
                    history.setLac(Integer.parseInt(lac));
                    history.setCid(Integer.parseInt(cid));
                } catch (Exception e) {
                    log("lac and cid init wrong!");
                }
                if (!testFailed) {
                    // UI_FINISH is queued before the thread starts, and the thread posts
                    // UPLOAD_START only afterwards. The handler therefore hides the result area
                    // first, and then UPLOAD_START shows it again with the loading animation.
                    uiHandler.sendEmptyMessage(UI_FINISH);
                    new UploadThread().start();
                } else {
                    tipsString = SpeedApplication.getContext().getString(R.string.speed_test_failed_exception);
                    uiTestToCheckNetwork("当前测速过程中,网络发生切换,\n建议您重测或诊断网络");
                }
            } else {
                testStarted = false;
                startTestAnimation();
                rotateAnimation = new RotateAnimation(rotationAngle,
                        -4.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);// 设置保持动画最后的状态
                rotateAnimation.setDuration(1000);// 设置动画时间
            }
        } else {
            tipsString = SpeedApplication.getContext().getString(R.string.speed_test_failed_exception);
            uiTestToCheckNetwork(SpeedApplication.getContext().getString(R.string.speed_test_failed_tips));
        }
    }


    /**
     * With a connection, registration runs on ConnectReadyThread. Without one, the ready state is
     * shown directly so a test can still be started.
     */
    public void toRegisterAction() {
        if (NetworkUtil.isConnected(SpeedApplication.getInstance())) {
            new ConnectReadyThread().start();
        } else {
            log("No Net But Show Ready");
            uiConnectReady();
        }
    }

    /**
     * State 18 is set before the availability check, so it is marked even when no network is
     * found. UPLOAD_FINISH clears it after a successful upload. Without a network only a toast is
     * shown and the views stay as they are.
     */
    public void checkNetAndStartTest() {
        NetworkUtil.setState(PrefUtil.getStore(SpeedApplication.getInstance()),
                18);
        if (!PhoneUtil.isNetworkAvailable(SpeedApplication.getInstance())) {
            Toast.makeText(SpeedApplication.getInstance(), R.string.network_tips,
                    Toast.LENGTH_SHORT).show();
        } else {
            resetViewBeforeStart();
            startTest();

        }
    }


    /**
     * Shows the ping hint only while the hasShowedPingTips preference is false. The triangle view
     * hidden here is handed to PingTipsTouchListener.
     */
    private void showPingTipsIfNeeded() {
        boolean hasShowed = PrefUtil.getBoolean(SpeedApplication.getInstance(), "hasShowedPingTips", false);
        final ImageView isFirstTriange = (ImageView) findViewById(R.id.tips_triange);
        if (!hasShowed) {
            isFirstTriange.setVisibility(View.INVISIBLE);
            pingTips.setVisibility(View.VISIBLE);
            pingTipsBtn.setOnTouchListener(new PingTipsTouchListener(this, isFirstTriange));

        }
    }

    /**
     * Builds a focusable popup holding tipsString but does not show it; the caller must. A
     * non-null background together with outside-touchable lets a touch outside the popup dismiss
     * it. Taps on the content go to PopupDismissListener.
     */
    private PopupWindow createTipsPopup(String tipsString) {
        LayoutInflater layoutInflater
                = (LayoutInflater) SpeedApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_ping_tips_dailog, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        TextView txtv = (TextView) popupView.findViewById(R.id.tips_txt);
        txtv.setText(tipsString);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupView.setOnClickListener(new PopupDismissListener(this, popupWindow));
        return popupWindow;
    }

    /**
     * Starts a run. It clears the failure flag and the server-result flags, marks isTesting in
     * preferences, queues the ping layout and creates a fresh HistoryInfo stamped with the current
     * time. The ping target comes from the ping_url preference. The previous history is discarded
     * here, so every later handler works on this new record.
     */
    public void startTest() {
        testFailed = false;
        eventStatus = 0;
        rdid = -1;
        shareFlag = 0;
        unitChangeTips.setVisibility(View.GONE);
        PrefUtil.putBoolean(SpeedApplication.getInstance(), "isTesting", true);
        uiHandler.sendEmptyMessage(UI_PING);
        history = new HistoryInfo();
        history.setTime(System.currentTimeMillis());
        history.setNetType(NetworkUtil.getNetType(SpeedApplication.getInstance()));
        String mUrlString = PrefUtil.getString(SpeedApplication.getInstance(), "ping_url", "www.baidu.com");
        pingEnabled = true;
        textPing.setText(R.string.testing);
        startPingTest(mUrlString);
    }

    /**
     * Called once from initView. Later runs reuse the same pinger and only replace its listener in
     * startPingTest.
     */
    public void initUUPinger() {
        pinger = new UUPinger();
        pinger.init();
    }

    /**
     * Passes "80" and the target to the pinger with a 4500 ms limit, and at the same time animates
     * holoBar over 6000 ms, longer than the ping limit. The result arrives through
     * PingResultListener; the following steps are in UiHandler's PING_SUCCESS and PING_FAIL cases.
     */
    public void startPingTest(String urlString) {
        pingDone = false;
        pinger.setOnPingListener(new PingResultListener(this));
        String[] arg = {"80", urlString};
        pinger.ping(arg, 4500L);
        animatePingProgress(holoBar, null, 1, 6000);
    }


    /**
     * Starts the download phase: it queues the speed layout, highlights the download labels and
     * starts DownloadTestThread. The download callback reports progress as TEST_DOWNLOAD_SPEED and
     * the end as SHOW_DOWNLOAD_FINISH.
     */
    private void showDownloadResult() {
        uiHandler.sendEmptyMessage(UI_UPANDDOWN);
        textDownload.setTextColor(Color.WHITE);
        titleDownload.setTextColor(Color.WHITE);
        new DownloadTestThread(this).start();

    }

    /**
     * Upload counterpart, reached from START_UPLOAD after the dial has reset. The upload callback
     * reports TEST_UPLOAD_SPEED and SHOW_UPLOAD_FINISH.
     */
    private void showUploadResult() {
        textUpload.setTextColor(Color.WHITE);
        titleUpload.setTextColor(Color.WHITE);
        new UploadTestThread(this).start();

    }

    /**
     * Runs the system ping command on its own thread and waits at most 6 seconds for the reader.
     * The constructor resets pingResult and pingDone on the caller's thread before run starts, so
     * values from an earlier ping are cleared first.
     */
    class PingThread extends Thread {
        private String address = "";

        public PingThread(String addressToPing) {
            address = addressToPing;
            pingResult = "";
            pingDone = false;
        }

        @Override
        public void run() {
            // -w 5 limits the command to 5 seconds and -c 5 sends five packets, so the 6-second
            // join leaves about one second for the output. If the join times out, the reader keeps
            // running and may set pingDone later.
            String command = "ping -w 5 -c 5 " + address;
            LogUtil.log("", "Ping join");
            try {
                PingOutputReader outputReader = new PingOutputReader(command);
                outputReader.start();
                outputReader.join(6000L); // 最多等待 6 秒读取输出
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.log("Ping", "Ping End");
        }
    }

    /**
     * Reads the command output and takes the average round-trip time from the summary line.
     * Example: "rtt min/avg/max/mdev = 10.1/20.2/30.3/4.4 ms" splits on spaces into five parts,
     * and part 3 split on '/' gives "20.2" at index 1.
     */
    public class PingOutputReader extends Thread {

        String command;

        public PingOutputReader(String cmd) {
            command = cmd;
        }

        @Override
        public void run() {
            // If no line contains the summary marker, neither pingResult nor pingDone is changed.
            for (String r : ShellUtil.exec(command)) {
                if (r.indexOf("min/avg/max/mdev") > -1) {
                    String mPingResult = "";
                    String[] first_data = r.split(" ");
                    try {
                        LogUtil.log(TAG, "Ping Result :" + first_data[3].split("/")[1]);
                        mPingResult = first_data[3].split("/")[1];
                        pingResult = mPingResult;
                        LogUtil.log(TAG, "Ping Finish Normal");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // pingDone is set even when parsing fails, so a waiter sees the ping as
                        // finished with pingResult still empty.
                        pingDone = true;
                    }
                }
            }
        }
    }

    /**
     * Builds pingAnimator from holoBar's "progress" property, value and timeMs. It then attaches
     * PingProgressUpdateListener, the optional animlistener and PingAnimatorListener before the
     * last call on it. Each call replaces the earlier pingAnimator reference.
     */
    private void animatePingProgress(HoloCircularProgressBar holocircularProgressBar, a_3 animlistener, float value, int timeMs) {
        pingAnimator = m.a(holocircularProgressBar, "progress", new float[]{value});
        pingAnimator.a_(timeMs);
        LogUtil.log("---", "Ping Start");
        pingAnimator.a(new PingProgressUpdateListener(this, holocircularProgressBar, value));
        if (animlistener != null) pingAnimator.a(animlistener);
        if (pingAnimator == null) {
            log("oA is null");
        }

        pingAnimator.z();
        pingAnimator.a(new PingAnimatorListener(this));
        pingAnimator.a();
    }

    /**
     * Prepares a new run. It clears both flags, so UiHandler accepts the new run's messages and
     * handleTestResult takes the finalise branch. It also puts every result view back to its
     * placeholder, removes the touch listeners that opened results, and zeroes both speeds.
     * checkNetAndStartTest calls it before startTest.
     */
    public void resetViewBeforeStart() {//重置初始化新一次的测试
        testing = false;
        testStarted = false;
        titlePing.setTextColor(Color.parseColor("#ffcc33"));
        textPing.setTextColor(Color.parseColor("#ffcc33"));
        contentLayout.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
        textDownload.setVisibility(View.VISIBLE);
        textDownload.setText("- -");
        textDownload.setTextColor(Color.parseColor("#88ffffff"));
        titleDownload.setTextColor(Color.parseColor("#88ffffff"));
        textDownloadUnit.setVisibility(View.GONE);
        downloadProgressBar.setProgress(0);
        //-----------------------------------------------------
        uploadProgress.setVisibility(View.GONE);
        uploadProgressBar.setVisibility(View.GONE);
        textUpload.setVisibility(View.VISIBLE);
        textUpload.setText("- -");
        textUpload.setTextColor(Color.parseColor("#88ffffff"));
        titleUpload.setTextColor(Color.parseColor("#88ffffff"));
        textUploadUnit.setVisibility(View.GONE);
        uploadProgressBar.setProgress(0);
        downloadProgress.setText("0%");
        uploadProgress.setText("0%");
        uploadResultBtn.setOnTouchListener(null);
        downloadResultBtn.setOnTouchListener(null);
        textDownloadUnit.setText("");
        textDownloadUnit.setTextColor(Color.WHITE);
        textUploadUnit.setText("");
        textUploadUnit.setTextColor(Color.WHITE);
        downloadSpeed = 0;
        uploadSpeed = 0;
        finalResultView.setVisibility(View.GONE);
        checkNetworkTipsLayout.setVisibility(View.GONE);
        log("Speed Test Retest view finish:" + registered);
    }

    /**
     * Opens the diagnosis fragment with the state gathered here: the registration flag, the last
     * tipsString, the network type, the raw coordinates and the cell ids, under the key names
     * shown.
     */
    public void toCheckNetworkExceptionReason() {
        NetworkExceptionFragment networkException = new NetworkExceptionFragment();
        Bundle b = new Bundle();
        b.putBoolean("isRegiterFinish", registered);
        b.putString("tipsString", tipsString);
        b.putString("netType", netType);
        b.putDouble("longitude1", longitude);
        b.putDouble("latitude1", latitude);
        b.putString("lac", lac);
        b.putString("cid", cid);
        networkException.setArguments(b);
        toTransacteFragment(TAG, networkException, NetworkExceptionFragment.TAG);
    }

    /**
     * Maps a speed string to a needle angle in degrees. Strings containing "0Mbps" or "0MB/s"
     * leave the angle at 0. Other units are first rescaled to a Mbps number, and the piecewise
     * scale below then applies.
     */
    private void showSpeedOnDial(String speed) {
        float toDegress = 0;
        log("show speed:" + speed);
        // The XOR is true only when the string's unit family and the app_unit_tag preference
        // disagree. "12Mbps" with preference Mbps is kept; "12Mbps" with any other preference is
        // converted; a string without "bps" is converted when the preference is Mbps.
        if (speed.contains("bps") ^ PrefUtil.getString(SpeedApplication.getInstance(), "app_unit_tag", "Mbps").equals("Mbps"))
            speed = UnitUtil.convertUnit(speed, "");
        if (speed.indexOf("0Mbps") > -1 || speed.indexOf("0MB/s") > -1) {

        } else {
            if (speed.indexOf("Kbps") > -1) {
                float tmp = Float.valueOf(speed.replace("Kbps", ""));
                speed = tmp / 1024 + "Mbps";
            }
            if (speed.indexOf("KB/s") > -1) {
                float tmp = Float.valueOf(speed.replace("KB/s", ""));
                speed = tmp / 8 / 1024 + "Mbps";
            }
            if (speed.indexOf("MB/s") > -1) {
                float tmp = Float.valueOf(speed.replace("MB/s", ""));
                speed = tmp / 8 + "Mbps";
            }
            if (speed.indexOf("Mbps") > -1) {
                float tmp = Float.valueOf(speed.replace("Mbps", ""));
                LogUtil.log("test", "tmp:" + tmp);

                // Piecewise-linear scale: 0.5 → 59, just above 0.5 → 60, 1 → 90, 5 → 120, 10 →
                // 150, 20 → 180, 50 → 210, 100 → 240, and 240 for anything larger. Example: 8 Mbps
                // falls in (5, 10] and gives 90 + 48 = 138; 30 Mbps gives 190. Negative values
                // keep 0.
                if (tmp >= 0 && tmp <= 0.5) {
                    toDegress = (float) (120 * tmp - 1);
                } else if (tmp > 0.5 && tmp <= 1) {
                    toDegress = (float) (30 + 60 * tmp);
                } else if (tmp > 1 && tmp <= 5) {
                    toDegress = (float) (82.5f + 7.5f * tmp);
                } else if (tmp > 5 && tmp <= 10) {
                    toDegress = (float) (90 + 6 * tmp);
                } else if (tmp > 10 && tmp <= 20) {
                    toDegress = (float) (120 + 3 * tmp);
                } else if (tmp > 20 && tmp <= 50) {
                    toDegress = (float) (160 + tmp);
                } else if (tmp > 50 && tmp <= 100) {
                    toDegress = (float) (180 + 0.6f * tmp);
                } else if (tmp > 100) {
                    toDegress = 240;
                }
            }
            LogUtil.log("test", "toDegress:" + toDegress);
        }
    }

    /**
     * The formatted text, converted when the preference is not Mbps, is used only in the log line.
     * The dial receives the raw double and the current network type label. Any exception is caught
     * and logged, so the handler case that called it continues.
     */
    public void toSetDashbordSpeed(double speed) {
        try {
            String originSpeedText = UnitUtil.formatSpeed(speed);
            log("Speed is :" + (!PrefUtil.getString(SpeedApplication.getInstance(), "app_unit_tag", "Mbps").equals("Mbps") ? UnitUtil.convertUnit(originSpeedText, "") : originSpeedText));
            velocimeter.setNetMessage(NetworkUtil.getNetType(SpeedApplication.getInstance()));
            velocimeter.setSpeed(speed, true);
        } catch (Exception e) {
            e.printStackTrace();
            log("Set Dashboard Speed Wrong");
        }
    }

    /**
     * Splits a formatted speed into a number view and a unit view, converting first when the
     * app_unit_tag preference is not Mbps. Example: text "12.5Mbps" with unit "Mbps" gives "12.5"
     * and " Mbps"; the unit keeps a leading space. If conversion throws, both views stay as they
     * were.
     */
    public void toSetUIUnit(String speedAndUnit, TextView speed, TextView unit) {
        try {
            String t = speedAndUnit;
            String u;
            if (!PrefUtil.getString(SpeedApplication.getInstance(), "app_unit_tag", "Mbps").equals("Mbps")) {
                t = UnitUtil.convertUnit(speedAndUnit, "");
            }
            u = UnitUtil.getUnit(t);
            speed.setText(t.replaceAll(u, ""));
            unit.setText(" " + u);
        } catch (Exception e) {
            e.printStackTrace();
            log("Set Unit Exception");
        }
    }

    /**
     * Used when the unit preference changes. It converts only if UnitUtil.isCurrentUnit reports
     * the text is not already in the current unit, and it writes the unit without the leading
     * space that toSetUIUnit adds.
     */
    public void toChangeUIUnit(String speedAndUnit, TextView speed, TextView unit) {
        try {
            String t = speedAndUnit;
            String u;
            if (!UnitUtil.isCurrentUnit(SpeedApplication.getInstance(), speedAndUnit)) {
                t = UnitUtil.convertUnit(speedAndUnit, "");
            }
            u = UnitUtil.getUnit(t);
            speed.setText(t.replaceAll(u, ""));
            unit.setText(u);
        } catch (Exception e) {
            e.printStackTrace();
            log("Set Unit Exception");
        }
    }

    public void toChangeDashboard() {
    }

    /**
     * Ready state, reached after registration or directly without a network. It hides the
     * contacting and error views, shows the ready view and the start button, and sets registered.
     */
    public void uiConnectReady() {
        registerLayout.setVisibility(View.GONE);
        registerExceptionView.setVisibility(View.GONE);
        connectReady.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        registered = true;
    }

    /**
     * Registering state: shows the contacting layout with its blinking text restarted, and hides
     * the start button so no test can begin yet.
     */
    public void uiConnecting() {
        registerLayout.setVisibility(View.VISIBLE);
        resetAlphaAnimation(serverContactText, 1000);
        startButton.setVisibility(View.GONE);
        connectReady.setVisibility(View.GONE);
        registerExceptionView.setVisibility(View.GONE);
    }


    /**
     * Registration error: only the exception view stays visible; its two buttons were wired in
     * initEvent.
     */
    public void uiException() {
        registerLayout.setVisibility(View.GONE);
        connectReady.setVisibility(View.GONE);
        registerExceptionView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        pingTestView.setVisibility(View.GONE);
        speedTestView.setVisibility(View.GONE);
        finalResultView.setVisibility(View.GONE);
        layoutButtonStart.setVisibility(View.GONE);
    }


    /**
     * Turns the bottom share button into the diagnosis button, the same as the end of
     * uiTestToCheckNetwork but without the message text or the upload.
     */
    public void uiSetCheckTestException() {
        layoutButtonStart.setVisibility(View.VISIBLE);
        shareAction.setBackgroundResource(R.drawable.icon_diagnosis);
        tipsText.setVisibility(View.GONE);
        mainShareText.setText(R.string.bottom_action_check);
        shareLayout.setOnClickListener(retestClickListener);
    }

    public void uiButtomReStart() {
        uiTestPing();
    }

    /**
     * Ping-phase layout. It also clears the click listeners of the result buttons, so the previous
     * run's results cannot be opened.
     */
    public void uiTestPing() {
        EventTracker.getInstance().onEvent("dsp_SPTest ");
        layoutBtn.setVisibility(View.GONE);
        layoutButtonStart.setVisibility(View.GONE);
        speedTestView.setVisibility(View.GONE);
        pingTestView.setVisibility(View.VISIBLE);
        pingTips.setVisibility(View.GONE);
        uiFinalResultView();
        uploadResultBtn.setOnClickListener(null);
        downloadResultBtn.setOnClickListener(null);
    }


    /**
     * Counts tests run on a non-Wi-Fi network in the testtimes preference. The first such test
     * shows flow_tips_1, the second shows flow_tips_2, and later ones hide the tip. Wi-Fi runs
     * (type "WIFI" or "wifi") leave the counter unchanged and hide the tip.
     */
    public void addTestTimeWithoutWifi(HistoryInfo history) {
        int testTimes = PrefUtil.getInt(SpeedApplication.getInstance(), "testtimes", 0);
        if (!"WIFI".equals(history.getNetType()) && !"wifi".equals(history.getNetType())) {
            testTimes++;
            LogUtil.log(TAG, "My test Times:" + testTimes);
            PrefUtil.putInt(SpeedApplication.getInstance(), "testtimes", testTimes);
            if (testTimes == 1) {
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.flow_tips_1);
            } else if (testTimes == 2) {
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.flow_tips_2);
            } else {
                tipsText.setVisibility(View.GONE);
            }
        } else {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Switches from the ping layout to the speed layout and clears the ring progress left by the
     * ping animation.
     */
    public void uiUpAndDown() {
        velocimeter.setNetMessage(NetworkUtil.getNetType(SpeedApplication.getInstance()));
        holoBar.setProgress(0);
        pingTestView.setVisibility(View.GONE);
        speedTestView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the in-progress tips area and hides both the loading animation and the rank result.
     */
    public void uiFinalResultView() {
        finalResultView.setVisibility(View.VISIBLE);
        testingTipsView.setVisibility(View.VISIBLE);
        loadingProgressbar.setVisibility(View.GONE);
        finalRankResult.setVisibility(View.GONE);
    }

    public void uiFinish() {
        finalResultView.setVisibility(View.GONE);
        holoBar.setProgress(0);
        layoutButtonStart.setVisibility(View.GONE);
    }

    /**
     * Shared failure ending. It clears isTesting, shows txt in the check-network layout, turns the
     * bottom button into diagnosis, and sends whatever history holds on UploadExceptionThread. It
     * depends on the history created by startTest. Callers set tipsString first so the diagnosis
     * screen can show it.
     */
    public void uiTestToCheckNetwork(String txt) {
        PrefUtil.putBoolean(SpeedApplication.getInstance(), "isTesting", false);
        holoBar.setProgress(0);
        finalResultView.setVisibility(View.GONE);
        testingTipsView.setVisibility(View.GONE);
        checkNetworkTipsLayout.setVisibility(View.VISIBLE);
        TextView exception = (TextView) checkNetworkTipsLayout.findViewById(R.id.exception_wrong_tips);
        exception.setText(txt);
        layoutButtonStart.setVisibility(View.VISIBLE);
        shareAction.setBackgroundResource(R.drawable.icon_diagnosis);
        tipsText.setVisibility(View.GONE);
        mainShareText.setText(R.string.bottom_action_check);
        shareLayout.setOnClickListener(retestClickListener);
        new UploadExceptionThread().start();

    }

    /**
     * Fades the view from opaque to transparent over time ms, after a 200 ms offset, repeating
     * Integer.MAX_VALUE times. The field is overwritten on every call, so cancelAlphaAnimation
     * stops only the most recent animation.
     */
    public void resetAlphaAnimation(View views, int time) {
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(time);
        alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(200);
        views.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    public void cancelAlphaAnimation() {
        if (alphaAnimation != null) alphaAnimation.cancel();
    }

    /**
     * Resets the dial, then posts what 1000 ms later, so START_UPLOAD or TEST_FINISH runs only
     * after the needle has had a second to return.
     */
    public void resetPointer(int what) {
        velocimeter.reset();
        uiHandler.sendEmptyMessageDelayed(what, 1000);
    }

    /**
     * Carries out every view change and phase transition for the fragment. It holds the fragment
     * through a WeakReference, so a queued or delayed message does not keep a discarded fragment
     * reachable; a cleared reference turns the message into a no-op.
     */
    static class UiHandler extends Handler {

        private final WeakReference<SpeedTestFragment> fragmentRef;


        /*---------------UIHandler Status ----------------------*/
        public static final int SHOW_UPLOAD_FINISH = 101;
        public static final int TEST_UPLOAD_SPEED = 201;
        public static final int SHOW_DOWNLOAD_FINISH = 301;
        public static final int TEST_DOWNLOAD_SPEED = 400;
        public static final int PIRATE_VERSION = 412;
        public static final int TEST_DOWNLOAD_SPEED_FAIL = 800;
        public static final int TEST_UPLOAD_SPEED_FAIL = 900;
        public static final int PING_SUCCESS = 2000;
        public static final int PING_FAIL = 2001;
        public static final int UI_DOWNLOAD_BAR = 3000;
        public static final int START_UPLOAD = 3001;
        public static final int TEST_FINISH = 4000;
        /*---------------UIHandler Status ----------------------*/
        public UiHandler(SpeedTestFragment speedTestFragment) {
            fragmentRef = new WeakReference<SpeedTestFragment>(speedTestFragment);
        }


        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            final SpeedTestFragment fragment;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            } else {
                return;
            }
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_UPLOAD_FINISH:
                    // Upload result. It stores the speed, plus the location, network type and
                    // signal strength known at this moment, in history. It then shows the
                    // formatted value and enables the upload result touch, and TEST_FINISH follows
                    // one second later through resetPointer.
                    if (!fragment.testing) {
                        double uploadSpeed = (Double) msg.obj;
                        fragment.log("upload finish by 100:" + uploadSpeed);
                        fragment.textUpload.setVisibility(View.VISIBLE);
                        fragment.textUploadUnit.setVisibility(View.VISIBLE);
                        fragment.uploadProgressBar.setVisibility(View.GONE);
                        fragment.uploadProgress.setVisibility(View.GONE);
                        fragment.titleUpload.setTextColor(Color.WHITE);

                        try {
                            fragment.history.setUp(uploadSpeed);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.log("format up speed wrong!");
                        }
                        fragment.history.setLongitude((float) (fragment.longitude));
                        fragment.history.setLatitude((float) (fragment.latitude));
                        fragment.history.setNetType(NetworkUtil.getNetType(SpeedApplication.getInstance()));
                        fragment.history.setNetSignal(fragment.signalStrength);
                        fragment.toSetUIUnit(UnitUtil.formatSpeed(uploadSpeed), fragment.textUpload, fragment.textUploadUnit);
                        fragment.uploadResultBtn.setOnTouchListener(new UploadResultTouchListener(this, fragment));
                        fragment.resetPointer(TEST_FINISH);

                    }
                    break;
                case TEST_UPLOAD_SPEED:
                    if (!fragment.testing) {
                        fragment.textUpload.setVisibility(View.GONE);
                        fragment.textUploadUnit.setVisibility(View.GONE);
                        fragment.toSetDashbordSpeed((Double) msg.obj);
                        // Progress is arg1 × 10, capped at 100: arg1 7 shows 70%, and arg1 12
                        // shows 100%.
                        int progress = msg.arg1 * 10;
                        if (progress > 100) {
                            progress = 100;
                        }
                        fragment.uploadProgress.setVisibility(View.VISIBLE);
                        fragment.uploadProgress.setText(progress + "%");
                        fragment.uploadProgressBar.setVisibility(View.VISIBLE);
                        fragment.uploadProgressBar.setProgress(progress);
                        fragment.titleUpload.setTextColor(Color.parseColor("#ffcc33"));
                    }
                    break;
                case SHOW_DOWNLOAD_FINISH:
                    if (!fragment.testing) {
                        // Download result: shows and stores the speed, enables the download result
                        // touch, and chains START_UPLOAD one second later through resetPointer,
                        // which begins the upload phase.
                        double downloadSpeed = (Double) msg.obj;
                        LogUtil.log(TAG, "download finish by 300:" + downloadSpeed);
                        fragment.downloadProgressBar.setVisibility(View.GONE);
                        fragment.downloadProgress.setVisibility(View.GONE);
                        fragment.textDownload.setVisibility(View.VISIBLE);
                        fragment.textDownloadUnit.setVisibility(View.VISIBLE);
                        fragment.titleDownload.setTextColor(Color.WHITE);
                        fragment.toSetUIUnit(UnitUtil.formatSpeed(downloadSpeed), fragment.textDownload, fragment.textDownloadUnit);
                        try {
                            fragment.history.setDown(downloadSpeed);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.log("format down speed wrong!");
                        }
                        fragment.downloadResultBtn.setOnTouchListener(new DownloadResultTouchListener(this, fragment));
                        fragment.resetPointer(START_UPLOAD);
                    }
                    break;
                case TEST_DOWNLOAD_SPEED://测试下载速度的动画显示
                    if (!fragment.testing) {
                        fragment.downloadProgressBar.setVisibility(View.VISIBLE);
                        fragment.downloadProgress.setVisibility(View.VISIBLE);
                        fragment.textDownload.setVisibility(View.GONE);
                        fragment.textDownloadUnit.setVisibility(View.GONE);
                        fragment.toSetDashbordSpeed((Double) msg.obj);
                        // arg1 × 10, for example arg1 6 shows 60%.
                        int tmpProgress = msg.arg1 * 10;
                        fragment.downloadProgress.setText(tmpProgress
                                + "%");
                        fragment.downloadProgressBar.setProgress(tmpProgress);
                        fragment.titleDownload.setTextColor(Color.parseColor("#ffcc33"));
                    }
                    break;
                // Only shows a toast; the test state is left as it is.
                case PIRATE_VERSION:
                    Toast.makeText(SpeedApplication.getInstance(),
                            R.string.pirate_tips,
                            Toast.LENGTH_LONG).show();
                    break;
                // Literal code for a network change during a test. It returns to the idle layout
                // through startTestAnimation, rebuilds the rotation from rotationAngle and asks
                // the user to test again.
                case 666:
                    fragment.testStarted = false;
                    fragment.startTestAnimation();
                    fragment.rotateAnimation = new RotateAnimation(fragment.rotationAngle,
                            -4.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    fragment.rotateAnimation.setFillAfter(true);// 设置保持动画最后的状态
                    fragment.rotateAnimation.setDuration(1000);// 设置动画时间
                    Toast.makeText(SpeedApplication.getInstance(),
                            "测速过程中,网络切换,请重新测试",
                            Toast.LENGTH_LONG).show();
                    break;
                // Download failure: down becomes 0.0, startTestAnimation sets testStarted, and
                // handleTestResult, seeing a zero speed, shows the check-network failure view.
                case TEST_DOWNLOAD_SPEED_FAIL:
                    if (!fragment.testing) {
                        Toast.makeText(SpeedApplication.getInstance(),
                                R.string.download_exception_tips,
                                Toast.LENGTH_SHORT).show();
                        fragment.downloadProgressBar.setVisibility(View.GONE);
                        fragment.downloadProgress.setVisibility(View.GONE);
                        fragment.textDownload.setVisibility(View.VISIBLE);
                        fragment.textDownload.setText("--");
                        fragment.textDownloadUnit.setVisibility(View.VISIBLE);
                        fragment.textDownloadUnit.setText("--");
                        fragment.history.setDown(0.0);
                        fragment.titleDownload.setTextColor(Color.WHITE);
                        fragment.startTestAnimation();
                        fragment.handleTestResult();
                    }

                    break;

                // Upload failure follows the same route, with up set to 0.0.
                case TEST_UPLOAD_SPEED_FAIL:
                    if (!fragment.testing) {
                        Toast.makeText(SpeedApplication.getInstance(),
                                R.string.upload_exception_tips,
                                Toast.LENGTH_SHORT).show();
                        fragment.textUpload.setVisibility(View.VISIBLE);
                        fragment.textUploadUnit.setVisibility(View.VISIBLE);
                        fragment.textUpload.setText("--");
                        fragment.textUploadUnit.setText("--");
                        fragment.history.setUp(0.0);
                        fragment.uploadProgressBar.setVisibility(View.GONE);
                        fragment.uploadProgress.setVisibility(View.GONE);
                        fragment.titleUpload.setTextColor(Color.WHITE);
                        fragment.startTestAnimation();
                        fragment.handleTestResult();
                    }
                    break;
                // obj is the ping time as text. It is rounded with NetworkUtil.round, cast to int,
                // shown with " ms" and stored. Text that does not parse is shown as received, and
                // 0.0 is stored. Either way the download phase starts next.
                case PING_SUCCESS:
                    fragment.cancelAlphaAnimation();
                    fragment.titlePing.setTextColor(Color.WHITE);
                    fragment.textPing.setTextColor(Color.WHITE);
                    String pingRes = (String) msg.obj;
                    try {
                        int ping = (int) NetworkUtil.round(Double.parseDouble(pingRes));
                        fragment.textPing.setText(ping + " ms");
                        fragment.history.setPing(ping);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment.textPing.setText(pingRes + "ms");
                        fragment.history.setPing(0.0);
                    }
                    fragment.showDownloadResult();

                    break;
                // A ping failure ends the run at once: tipsString is set for diagnosis, the
                // check-network view replaces the ping layout, and no download or upload is
                // attempted.
                case PING_FAIL:
                    fragment.cancelAlphaAnimation();
                    fragment.titlePing.setTextColor(Color.WHITE);
                    fragment.textPing.setTextColor(Color.WHITE);
                    fragment.textPing.setText(R.string.show_ping_exception);
                    fragment.tipsString = SpeedApplication.getContext().getString(R.string.check_ping_exception);
                    fragment.speedTestView.setVisibility(View.VISIBLE);
                    fragment.pingTestView.setVisibility(View.GONE);
                    fragment.uiTestToCheckNetwork(SpeedApplication.getContext().getString(R.string.speed_test_failed_tips));
                    fragment.testingTipsView.setVisibility(View.GONE);
                    break;
                // Shows the upload progress widgets in place of the upload value and sets
                // rotationAngle to -4, the end angle of the rotation animations.
                case UI_DOWNLOAD_BAR:
                    LogUtil.log(TAG, "3000 " + fragment.testing + " " + fragment.rotationAngle);
                    fragment.textUpload.setVisibility(View.GONE);
                    fragment.textUploadUnit.setVisibility(View.GONE);
                    fragment.uploadProgressBar.setVisibility(View.VISIBLE);
                    fragment.uploadProgress.setVisibility(View.VISIBLE);
                    fragment.rotationAngle = -4.0f;
                    break;
                case START_UPLOAD:
                    fragment.showUploadResult();
                    break;
                // Acts only while testing is false, so the TEST_FINISH that startTestAnimation
                // posts is normally skipped.
                case TEST_FINISH:
                    LogUtil.log(TAG, fragment.testing + " on 4000");
                    if (!fragment.testing) {
                        fragment.handleTestResult();
                    }
                    break;
                // arg1 is the wheel index and arg2 the digit. The wheel scrolls to the digit over
                // 1000 ms and gets a WheelScrollListener for that index. The index must exist in
                // the wheelViews that setRankAnimation built.
                case WHEEL_ANIMATION:
                    int lineIndex = msg.arg1;
                    int score = msg.arg2;
                    fragment.wheelViews.get(lineIndex).scrollTo(score, true, 1000);
                    fragment.wheelViews.get(lineIndex).addScrollingListener(new WheelScrollListener(this, fragment, lineIndex));
                    break;
                case UPLOAD_START:
                    fragment.finalResultView.setVisibility(View.VISIBLE);
                    fragment.testingTipsView.setVisibility(View.GONE);
                    fragment.finalRankResult.setVisibility(View.GONE);
                    fragment.loadingProgressbar.setVisibility(View.VISIBLE);
                    // The cast requires loadingProgressbar's drawable to be an AnimationDrawable.
                    AnimationDrawable animationDrawable = (AnimationDrawable) fragment.loadingProgressbar.getDrawable();
                    animationDrawable.start();
                    fragment.layoutButtonStart.setVisibility(View.GONE);
                    break;
                // The server answered with code 0, so the ranking step counts as failed and the
                // run goes to the check-network view.
                case UPLOAD_WRONG:
                    fragment.tipsString = SpeedApplication.getContext().getString(R.string.rank_test_failed_exception);
                    fragment.uiTestToCheckNetwork(SpeedApplication.getContext().getString(R.string.rank_test_failed_tips));
                    break;
                // Copies the server's ranking, share data and flags into history and into the
                // fragment fields, and replaces the start timestamp with the server's time. It
                // then saves the record and stores the save result as is_refresh_history. Finally
                // it animates the rank, restores the share action, counts the test and clears
                // state 18, which was set at start.
                case UPLOAD_FINISH:
                    fragment.loadingProgressbar.setVisibility(View.GONE);
                    fragment.layoutButtonStart.setVisibility(View.VISIBLE);
                    SpeedResult result = (SpeedResult) msg.obj;
                    fragment.history.setRank(result.getRank());
                    fragment.history.setRate(result.getRate());
                    fragment.history.setScore(result.getScore());
                    fragment.history.setIs_update(1);
                    fragment.history.setShare_url(result.getShareUrl());
                    fragment.history.setAddr(result.getAddr());
                    fragment.history.setOperator(result.getOperator());
                    fragment.history.setRdid(result.getRdid());
                    fragment.history.setEvent_status(result.getEventStatus());
                    fragment.history.setAnimate(result.getAnimate());
                    fragment.eventStatus = fragment.history.getEvent_status();
                    fragment.rdid = fragment.history.getRdid();
                    fragment.shareFlag = result.getShareFlag();
                    // The server time is parsed as yyyy-MM-dd HH:mm:ss in the default time zone.
                    // If parsing fails, this Date, the current time, is used instead.
                    Date ishistoryTime = new Date();
                    try {
                        ishistoryTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(result.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long timeInShared = ishistoryTime.getTime();
                    fragment.history.setTime(timeInShared);
                    boolean isInserted = fragment.history.save();
                    EventTracker.getInstance().onEvent("dsp_SPTestEnd");
                    LogUtil.log(TAG, isInserted + " insert id:" + fragment.history.getId());
                    PrefUtil.putBoolean(SpeedApplication.getInstance(), "is_refresh_history", isInserted);
                    fragment.finalRankResult.setVisibility(View.VISIBLE);
                    fragment.setRankAnimation(fragment.history.getRank());
                    fragment.mainShareText.setText(R.string.bottom_action_more);
                    fragment.shareAction.setBackgroundResource(R.drawable.icon_more);
                    fragment.shareLayout.setOnClickListener(fragment.shareClickListener);
                    fragment.addTestTimeWithoutWifi(fragment.history);
                    NetworkUtil.clearState(PrefUtil.getStore(SpeedApplication.getInstance()), 18);
                    break;
                // Shows the error view and stops the blinking text. Like the other two
                // registration codes, it also sets registered.
                case MSG_EXCEPTION_CODE:
                    fragment.registered = true;
                    fragment.cancelAlphaAnimation();
                    fragment.uiException();
                    break;
                case MSG_CONNECTING_CODE:
                    LogUtil.log(TAG, "start--on");
                    fragment.registered = true;
                    fragment.uiConnecting();
                    LogUtil.log(TAG, "start-off");
                    break;
                case MSG_CONNECT_READY_CODE:
                    LogUtil.log(TAG, "register finish");
                    fragment.registered = true;
                    fragment.cancelAlphaAnimation();
                    fragment.uiConnectReady();
                    break;
                // Literal code that only puts the screen back into its idle state.
                case 12345:
                    fragment.startTestAnimation();
                    break;
                case UI_PING:
                    fragment.uiTestPing();
                    fragment.finalResultView.setVisibility(View.VISIBLE);
                    break;
                case UI_RESTART:
                    fragment.uiButtomReStart();

                    break;
                case UI_UPANDDOWN:
                    fragment.uiUpAndDown();
                    break;
                case UI_FINISH:
                    fragment.uiFinish();
                    break;
                // Literal code that starts a run directly, without the network check and view
                // reset done in checkNetAndStartTest.
                case 111111:
                    fragment.startTest();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Registers on a worker thread after posting the connecting state. Both outcomes end in the
     * ready state; only a nonzero code stores the response through NetworkUtil.saveConnectResult,
     * so a code of 0 shows up only in the log. Location and cell fields are read as they are at
     * this moment.
     */
    class ConnectReadyThread extends Thread {
        @Override
        public void run() {
            log("start ready!");
            uiHandler.sendEmptyMessage(MSG_CONNECTING_CODE);
            connectResult = HttpApi.register(1,
                    SpeedApplication.getInstance(), netType,
                    signalStrength + "",
                    PrefUtil.getString(SpeedApplication.getInstance(), LAST_UPDATE_KEY, "0"),
                    longitude, latitude, lac, cid);
            if (connectResult.getCode() == 0) {
                log("wrong msg:" + connectResult.getMessage() + " But show Connet Ready");
                uiHandler.sendEmptyMessage(MSG_CONNECT_READY_CODE);
            } else {
                log("connect ready!");
                NetworkUtil.saveConnectResult(PrefUtil.getPreferences(SpeedApplication.getInstance()), connectResult);
                uiHandler.sendEmptyMessage(MSG_CONNECT_READY_CODE);
            }
        }
    }

    /**
     * Sends the finished run to the server. UPLOAD_START is posted first so the loading view shows
     * during the request. It then posts UPLOAD_FINISH with the SpeedResult, or UPLOAD_WRONG when
     * the result's code is 0.
     */
    class UploadThread extends Thread {
        @Override
        public void run() {
            LogUtil.log(TAG, "Upload Start:" + System.currentTimeMillis());
            uiHandler.sendEmptyMessage(UPLOAD_START);
            SpeedResult r = HttpApi.uploadResult(1, SpeedApplication.getInstance(),
                    history.getNetType(), history.getNetSignal() + "",
                    history.getLongitude() + "", history.getLatitude() + "", history.getPing() + "",
                    history.getDown(), history.getUp(), lac, cid, history.getAddr(), serverStatus);
            LogUtil.log(TAG, "Upload End:" + System.currentTimeMillis());
            Message msg = new Message();
            msg.obj = r;
            if (r.getCode() == 0) {
                msg.what = UPLOAD_WRONG;
                uiHandler.sendMessage(msg);
            } else {
                msg.what = UPLOAD_FINISH;
                uiHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Sends the failed run with the same fields as UploadThread. The answer is ignored and no UI
     * message follows.
     */
    class UploadExceptionThread extends Thread {
        @Override
        public void run() {
            LogUtil.log(TAG, "Upload Exception Start:" + System.currentTimeMillis());
            HttpApi.uploadResult(1,
                    SpeedApplication.getInstance(),
                    history.getNetType(),
                    history.getNetSignal() + "", history.getLongitude() + "",
                    history.getLatitude() + "", history.getPing() + "",
                    history.getDown(), history.getUp(), lac, cid, history.getAddr(), serverStatus);
            LogUtil.log(TAG, "Upload Exception End:" + System.currentTimeMillis());
        }
    }

    /**
     * Saves a fixed sample record whose values are all literals and whose time is 10 seconds ahead
     * of now, then makes it the current history.
     */
    private void saveMockHistory() {
        HistoryInfo h = new HistoryInfo();
        h.setNetType("WIFI");
        h.setPing(1000.66);
        h.setUp(1000.88);
        h.setDown(1000.99);
        h.setRank(100);
        h.setRate(68.45);
        h.setTime(System.currentTimeMillis() + 10000);
        h.setAddr("北京天安门");
        h.setScore(123456L);
        h.save();
        history = h;
    }

    /**
     * Without a fix, it starts the location client or asks it for a new location. With a fix, it
     * keeps the address only when it is non-empty and stores the raw and rounded coordinates. If
     * either coordinate is exactly 0 while an address other than "--" is known, it geocodes that
     * address, and the answer goes to GeoCodeResultListener.
     */
    @Override
    public void getLocation(BDLocation location) {
        if (location == null) {
            log("location is null");
            if (!SpeedApplication.getInstance().getLocationClient().isStarted()) {
                log("no start");
                SpeedApplication.getInstance().getLocationClient().start();
            } else
                SpeedApplication.getInstance().getLocationClient().requestLocation();
        } else {
            if (location != null && location.getAddrStr() != null && !"".equals(location.getAddrStr())) {
                address = location.getAddrStr();
            }
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            latitudeDisplay = NetworkUtil.round(latitude);
            longitudeDisplay = NetworkUtil.round(longitude);
            if ((longitude == 0 || latitude == 0) && address != null && !address.equals("--")) {
                log("start geocode");
                String city = "";
                try {
                    // For an address of the form A省B市C, splitting on 市 gives "A省B", and splitting
                    // that on 省 gives [A, B], so city is B. An address without 省 has no index 1;
                    // the exception is printed and city stays empty.
                    city = address.split("市")[0].split("省")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GeoCoder getGeoCoder = GeoCoder.newInstance();
                GeoCodeOption option = new GeoCodeOption();
                option.address(address);
                option.city(city);
                getGeoCoder.geocode(option);
                getGeoCoder.setOnGetGeoCodeResultListener(new GeoCodeResultListener(this));
            }
            log("location is " + address + " lon:" + longitude
                    + " lac:" + latitude);
        }
    }

    /**
     * Rebuilds one cyclic 0–9 wheel per rank digit. All wheels start at 0 and share one layout
     * params object with 1 dp side margins; RankAnimationThread then receives the digits. Wheel i
     * pairs with digit i from splitDigits, so wheel 0 is the ones digit: rank 305 gives [5, 0, 3]
     * and three wheels. A rank of 0 or less gives no wheels.
     */
    public void setRankAnimation(long rank) {
        scoreLayout.removeAllViewsInLayout();
        List<Integer> nums = splitDigits(rank);
        wheelViews.clear();

        LinearLayout.LayoutParams rankWheelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rankWheelParams.setMargins(
                DashDimens.dip2px(1f, SpeedApplication
                        .getInstance()), 0,
                DashDimens.dip2px(1f, SpeedApplication
                        .getInstance()), 0);
        for (int i = 0; i < nums.size(); i++) {
            WheelView wheel = new WheelView(SpeedApplication.getInstance());
            NumberWheelAdapter adapter = new NumberWheelAdapter(SpeedApplication
                    .getInstance(), 0, 9);
            adapter.setTextColor(Color.WHITE);
            adapter.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
            wheel.setViewAdapter(adapter);
            wheel.setCurrentItem(0);
            wheel.setVisibleItems(1);
            wheel.setBackgroundResource(R.drawable.wheel_rank_bg);
            wheel.setLayoutParams(rankWheelParams);
            wheel.setCyclic(true);
            wheel.setClickable(false);
            wheel.setInterpolator(new AnticipateOvershootInterpolator());
            scoreLayout.addView(wheel);
            wheelViews.add(wheel);
        }
        new RankAnimationThread(this, nums).start();
    }

    /**
     * Returns the decimal digits least significant first. Example: 305 yields 5, then 30 yields 0,
     * then 3 yields 3, giving [5, 0, 3]. The loop stops at 0, so 0 and negative numbers give an
     * empty list.
     */
    private List<Integer> splitDigits(long number) {
        List<Integer> digits = new ArrayList<Integer>();
        while (number > 0) {
            digits.add((int) (number % 10));
            number /= 10;
        }
        return digits;
    }

    /**
     * Removes "dBm" and parses the rest: "-95dBm" becomes -95. Text that still fails, such as "-95
     * dBm" with its space, or null, stores -120. It also refreshes netType from the current
     * network subtype and keeps the raw string in signalType.
     */
    public void changeSignalValue(String signalDBM) {
        String netType = NetworkUtil.getNetSubType(SpeedApplication.getInstance());
        try {
            signalStrength = Integer.parseInt(signalDBM.replaceAll("dBm", ""));
        } catch (Exception e) {
            signalStrength = -120;
        }
        this.netType = netType;
        signalType = signalDBM;
        log("wlz:on change signal:" + this.netType);
    }

    /**
     * GSM, CDMA and EVDO readings are ignored while the network type is "4G", so on 4G only
     * getLteSignal updates signalStrength.
     */
    @Override
    public void getGsmSignal(String signal) {
        if (!NetworkUtil.getNetType(SpeedApplication.getInstance()).equals("4G")) {
            log("Signal GSM:" + signal + " Type:" + NetworkUtil.getNetSubType(SpeedApplication.getInstance()));
            changeSignalValue(signal);
        }
    }

    @Override
    public void getCdmaSignal(String signal) {
        if (!NetworkUtil.getNetType(SpeedApplication.getInstance()).equals("4G")) {
            log("Signal Cdma:" + signal + " Type:" + NetworkUtil.getNetSubType(SpeedApplication.getInstance()));
            changeSignalValue(signal);
        }

    }

    /**
     * LTE readings are applied on every network type.
     */
    @Override
    public void getLteSignal(String signal) {
        log("Signal Lte:" + signal + " Type:" + NetworkUtil.getNetSubType(SpeedApplication.getInstance()));
        changeSignalValue(signal);
    }

    @Override
    public void getEdvoSignal(String signal) {
        if (!NetworkUtil.getNetType(SpeedApplication.getInstance()).equals("4G")) {
            log("Signal Edvo:" + signal + " Type:" + NetworkUtil.getNetSubType(SpeedApplication.getInstance()));
            changeSignalValue(signal);
        }
    }

    /**
     * When app_unit_tag changes, both result values are re-rendered from their current number text
     * plus unit text. Changes to any other key are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key.equals("app_unit_tag")) {
            log("Unit Change");
            toChangeUIUnit(textDownload.getText().toString() + textDownloadUnit.getText().toString(), textDownload, textDownloadUnit);
            toChangeUIUnit(textUpload.getText().toString() + textUploadUnit.getText().toString(), textUpload, textUploadUnit);
            toChangeDashboard();
        }
    }

    @Override
    public void setBackPressedEvent() {
    }
}
