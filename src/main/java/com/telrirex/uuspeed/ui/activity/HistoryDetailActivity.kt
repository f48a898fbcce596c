/*
 * Shows one stored speed-test record as a screen of results with an animated scene, activity
 * scores and a banner ad. initView loads the record from ObjectBox by the "dbId" extra, and
 * showDataInfo then fills the text views, starts one of four scenes and computes the scores in
 * showProgress. initData reads the banner config JSON from Preference, and initScrollView appends
 * three half-height sections before showBanner decides whether an ad shows. The ad path has two
 * steps: a local image from AdsModel, then getAd asks TTAdSdk for an express banner whose rendered
 * view bindAdListener swaps into the ad layout. carAnimator and bannerAdView are the only state
 * held across callbacks, and onDestroy cancels carAnimator.
 */
package com.telrirex.uuspeed.ui.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.utils.DisplayManager
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

import java.io.File

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Views are found by id on each use instead of being cached, so every lookup assumes its id is in
 * the current hierarchy when the call runs.
 */
class HistoryDetailActivity:BaseActivity() {

    /**
     * Set once in initData from the banner config; onRestart reloads the banner only while this
     * stays false.
     */
    var showAD = false;
    private var shareTitle = "";
    private var shareString = "";
    /**
     * Banner ad config kept as a JSON string through the Preference delegate. The default parses
     * to status 0 with no rows, so with nothing stored showAD is false and AdsModel receives an
     * empty row list.
     */
    private var bannerAdsConfig: String by Preference("banner_ads","{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
    /**
     * Counters delegated to Preference under numeric-string keys. A `+=` on them reads through the
     * delegate, adds one and writes the sum back.
     */
    private var detail_rank_action: Int by Preference((10009).toString(), 0)
    private var detail_share_action: Int by Preference((10011).toString(), 0)
    private var ads_banner_action: Int by Preference((10032).toString(), 0)
    /**
     * Unit label shown next to both speed values; it also selects the conversion branch in
     * speedNumScaleByUnit.
     */
    private var app_unit: String by Preference("app_unit", "Mbps")
    /**
     * Held so onDestroy can cancel it: the infinite animator keeps posting matrix updates to the
     * car background view until it is cancelled.
     */
    private var carAnimator: ValueAnimator? = null
    /**
     * The express ad view currently attached to the ad layout, so the next successful render can
     * remove it first.
     */
    private var bannerAdView: View? = null



    override fun layoutId() :Int {
        return R.layout.activity_history_detail
    }

    override fun start() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * Parses the banner config a first time only to set showAD; showBanner parses the same string
     * again on each call.
     */
    override fun initData() {

        shareTitle = getString(R.string.share_main_title)
        shareString = getString(R.string.share_main_title)

        val adsConfig = Gson().fromJson(bannerAdsConfig,AdsConfigBean::class.java)

        // status 为 1 且处于展示时间内才显示广告
        showAD = adsConfig.status == 1 && AdsModel.isAdsShowTime(adsConfig)

        // Builds the three stacked sections and runs the first banner attempt.
        initScrollView()


    }


    /**
     * Inflates the top, middle and bottom sections and appends them in that order to
     * detail_show_view, then makes the ad layout visible and lets showBanner hide it if no ad
     * qualifies.
     */
    private fun initScrollView() {
        //添加视图
        val topView = LayoutInflater.from(this).inflate(R.layout.activity_history_detail_top, null)
        // Each section is half of (screen height minus 48dp), so the three together are 1.5 times
        // that height. All three sections share this one LayoutParams object.
        val layoutParams =  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (DisplayManager.screenHeight!!-DisplayManager.dip2px(48f)!!)/2)

        //设置布局参数
        topView.layoutParams = layoutParams

        //添加到容器中
        findViewById<LinearLayout>(R.id.detail_show_view).addView(topView)

        val middleView = LayoutInflater.from(this).inflate(R.layout.activity_history_detail_middle, null)
        //设置布局参数
        middleView.layoutParams = layoutParams

        findViewById<LinearLayout>(R.id.detail_show_view).addView(middleView)

        Logger.d(" showAd:"+showAD)

        val adsView = LayoutInflater.from(this).inflate(R.layout.activity_history_detail_bottom, null)
        //设置布局参数
        adsView.layoutParams = layoutParams

        findViewById<LinearLayout>(R.id.detail_show_view).addView(adsView)

        // Visible by default here; every failing check in showBanner and the ad error callback set
        // it back to GONE.
        findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.VISIBLE
        showBanner()

    }


    /**
     * Sets up the toolbar, then loads the record. When the lookup finds nothing, the screen shows
     * a toast and closes without filling any values.
     */
    override fun initView() {

        findViewById<TextView>(R.id.activity_main_toolbar_title).text = getString(R.string.detail_title)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener {
            finish()
        }


        // -1 is returned when the extra is missing.
        var dbId = intent.getLongExtra("dbId",-1)
        Logger.d("Show "+dbId)
        // Safe calls make the result null when the store is unavailable as well as when no object
        // has that id, and both cases take the toast-and-finish branch.
        val list = UUSpeedApplication.getObjectBox(this)?.boxFor(HistoryData::class.java)?.get(dbId)
        if (list!=null) {
                showDataInfo(list)
        }else{
            ToastUtils.showToast(this,getString(R.string.detail_no_exist_tips));
            finish();
        }



    }

    /**
     * Picks a scene from the record's animate code: 1 rocket, 2 plane, 3 car, and 4 or any other
     * value gives the ship. Each call appends a new scene view to detail_anim, so calling it twice
     * stacks two scenes.
     */
    fun showMainAnimation(type:Int) {
        when(type) {
            1->{
                showRocketAnimation()
            }
            2->{
                showPlaneAnimation()
            }
            3->{
                showCarAnimation()
            }
            4->{
                showShipAnimation()
            }
            else->{
                showShipAnimation()
            }
        }
    }

    /**
     * The rocket bobs vertically while its frame animation plays, and the background slides top to
     * bottom in a loop.
     */
    private fun showRocketAnimation() {


        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        val tempView = inflater.inflate(R.layout.activity_history_detail_rocket,null)
        findViewById<LinearLayout>(R.id.detail_anim).addView(tempView)

        val rocket_main = tempView.findViewById(R.id.detail_rocket_main) as ImageView
        val bg_main = tempView.findViewById(R.id.detai_rocket_main_bg) as RelativeLayout


        // Moves the rocket from 2% above to 2% below its own height. REVERSE with INFINITE repeat
        // swings it back and forth once per second.
        val rocket = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.02f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.02f)

        rocket.duration = 1000
        rocket.fillAfter = true
        rocket.fillBefore = false
        rocket.repeatMode = Animation.REVERSE
        rocket.repeatCount = Animation.INFINITE

        rocket_main.setAnimation(rocket)


        // The cast requires the view's background to be an AnimationDrawable. The isRunning check
        // avoids restarting frames that are already playing.
        var rocketAnimation = rocket_main.background as AnimationDrawable
        if (!rocketAnimation.isRunning) {
            rocketAnimation.start()
        }



        // Travels from one parent height above to one parent height below in 12 seconds. The
        // linear interpolator keeps the speed constant, and RESTART jumps it back to the top on
        // each loop.
        val bg = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.00f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.00f)

        bg.duration = 12000
        bg.fillAfter = true
        bg.fillBefore = false
        bg.repeatMode = Animation.RESTART
        bg.repeatCount = Animation.INFINITE
        bg.interpolator = LinearInterpolator()

        bg_main.setAnimation(bg)



    }

    /**
     * Same structure as the rocket scene, except the craft jitters horizontally instead of
     * vertically.
     */
    private fun showPlaneAnimation() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        val tempView = inflater.inflate(R.layout.activity_history_detail_plane,null)
        findViewById<LinearLayout>(R.id.detail_anim).addView(tempView)

        val plane_main = tempView.findViewById(R.id.detail_plane_main) as ImageView
        val bg_main = tempView.findViewById(R.id.detail_plane_main_bg) as RelativeLayout


        // Shifts the plane between -2% and +2% of its own width, with no vertical movement.
        val plane = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.02f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.02f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f)

        plane.duration = 1000
        plane.fillAfter = true
        plane.fillBefore = false
        plane.repeatMode = Animation.REVERSE
        plane.repeatCount = Animation.INFINITE

        plane_main.setAnimation(plane)


        var planeAnimation = plane_main.background as AnimationDrawable
        if (!planeAnimation.isRunning) {
            planeAnimation.start()
        }


        val bg = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.00f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.00f)

        bg.duration = 12000
        bg.fillAfter = true
        bg.fillBefore = false
        bg.repeatMode = Animation.RESTART
        bg.repeatCount = Animation.INFINITE
        bg.interpolator = LinearInterpolator()

        bg_main.setAnimation(bg)

    }

    /**
     * Scrolls the car background image horizontally with a matrix animator and shakes the car on
     * both axes.
     */
    private fun showCarAnimation() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        val tempView = inflater.inflate(R.layout.activity_history_detail_car,null)
        findViewById<LinearLayout>(R.id.detail_anim).addView(tempView)

        val bg_main = tempView.findViewById(R.id.detail_car_main_bg) as ImageView
        val car_main = tempView.findViewById(R.id.detail_car_main) as ImageView

        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no bitmap, so the image size is known without loading it.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        BitmapFactory.decodeResource(getResources(), (R.drawable.detail_car_bg), options)
        val maxTranslate : Int
        // All Int arithmetic, with the multiply done before the division. Half of (screen
        // height minus 48dp) is multiplied by the bitmap width, then divided by its height. For
        // example, 888 * 2000 / 400 = 4440 px.
        maxTranslate = (DisplayManager.screenHeight!!-DisplayManager.dip2px(48f)!!)/2 * options.outWidth / options.outHeight
        // realWidth is the screen width. maxTranslate minus realWidth is the overflow, how far the
        // scaled image extends past the screen's right edge.
        val realWidth = DisplayManager.screenWidth!!
        Logger.d(maxTranslate.toString()+"max translate:"+ (maxTranslate - realWidth))



            // The image starts shifted left by the full overflow. Example: 4440 − 1080 = 3360, so
            // it starts at x = −3360.
            val matrix =  Matrix()
            matrix.preTranslate(-(maxTranslate - realWidth).toFloat(), 0f)
            bg_main.imageMatrix = matrix
            val animator = ValueAnimator()
            carAnimator = animator
            animator.interpolator = LinearInterpolator()
            // The animated value runs from 0 to the overflow, so the applied offset goes from
            // −overflow to 0. With 3360 that is −3360 → 0 over 20 seconds, then RESTART jumps
            // back.
            animator.setFloatValues(0f,(maxTranslate - realWidth).toFloat())
            animator.duration = 20000
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            // Each frame builds a fresh matrix from the start offset plus the current value,
            // instead of adding steps to the old matrix, so offsets never accumulate.
            animator.addUpdateListener ( { animation ->
                val matrix = Matrix()
                matrix.postTranslate(-(maxTranslate - realWidth).toFloat() + (animation.animatedValue as Float), 0f)
                bg_main.imageMatrix = matrix
        })
            animator.start()

        // Moves the car ±1% of its own size on both axes at once, so it shakes diagonally every
        // second.
        val car_animation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.01f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.01f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.01f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.01f)

        car_animation.duration = 1000
        car_animation.fillAfter = true
        car_animation.fillBefore = false
        car_animation.repeatMode = Animation.REVERSE
        car_animation.repeatCount = Animation.INFINITE

        car_main.setAnimation(car_animation)


        // Same AnimationDrawable requirement on the background as in the other scenes.
        var carAnimation = car_main.background as AnimationDrawable
        if (!carAnimation.isRunning) {
            carAnimation.start()
        }

    }

    /**
     * Ship and buoy rock together, three fish cross at different speeds, and the cloud band drifts
     * across.
     */
    private fun showShipAnimation() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        val tempView = inflater.inflate(R.layout.activity_history_detail_ship,null)
        findViewById<LinearLayout>(R.id.detail_anim).addView(tempView)


        val ship_main = tempView.findViewById(R.id.detail_ship_anim_body) as ImageView
        val buoy_main = tempView.findViewById(R.id.detail_ship_anim_buoy) as ImageView
        val fish_1 = tempView.findViewById(R.id.detail_ship_fish_1) as ImageView
        val fish_2 = tempView.findViewById(R.id.detail_ship_fish_2) as ImageView
        val fish_3 = tempView.findViewById(R.id.detail_ship_fish_3) as ImageView
        val cloud_main = tempView.findViewById(R.id.detail_ship_cloud) as RelativeLayout


        //组合动画
        val buoy_rotate = RotateAnimation(-5f, 5f, RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f)

        // Tilts between −5° and +5° around the view's centre, reversing each second.
        buoy_rotate.duration = 1000
        buoy_rotate.fillAfter = true
        buoy_rotate.fillBefore = false
        buoy_rotate.repeatMode = Animation.REVERSE
        buoy_rotate.repeatCount = Animation.INFINITE

        // Rises to 8% above and sinks to 2% below the view's own height, in step with the tilt.
        val buoy_translate = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.08f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.02f)

        buoy_translate.duration = 1000
        buoy_translate.fillAfter = true
        buoy_translate.fillBefore = false
        buoy_translate.repeatMode = Animation.REVERSE
        buoy_translate.repeatCount = Animation.INFINITE

        // Passing true makes the set's interpolator apply to both child animations.
        var buoy : AnimationSet = AnimationSet(true)
        buoy.addAnimation(buoy_rotate)
        buoy.addAnimation(buoy_translate)

        // The same set object goes on both views, so ship and buoy move in step.
        ship_main.setAnimation(buoy)
        buoy_main.setAnimation(buoy)

        // Each fish swims from 10% of the parent width left of its start to one full parent width
        // right. Durations of 5, 10 and 8 seconds keep the three out of step.
        val fish_1_move = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f)

        fish_1_move.duration = 5000
        fish_1_move.fillAfter = true
        fish_1_move.fillBefore = false
        fish_1_move.repeatMode = Animation.RESTART
        fish_1_move.repeatCount = Animation.INFINITE
        fish_1_move.interpolator = LinearInterpolator()

        fish_1.setAnimation(fish_1_move)


        val fish_2_move = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f)

        fish_2_move.duration = 10000
        fish_2_move.fillAfter = true
        fish_2_move.fillBefore = false
        fish_2_move.repeatMode = Animation.RESTART
        fish_2_move.repeatCount = Animation.INFINITE
        fish_2_move.interpolator = LinearInterpolator()

        fish_2.setAnimation(fish_2_move)


        val fish_3_move = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f)

        fish_3_move.duration = 8000
        fish_3_move.fillAfter = true
        fish_3_move.fillBefore = false
        fish_3_move.repeatMode = Animation.RESTART
        fish_3_move.repeatCount = Animation.INFINITE
        fish_3_move.interpolator = LinearInterpolator()

        fish_3.setAnimation(fish_3_move)


        // The cloud band crosses from one parent width left to one parent width right in 12
        // seconds, moving at a constant speed.
        val cloud_move = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f)

        cloud_move.duration = 12000
        cloud_move.fillAfter = true
        cloud_move.fillBefore = false
        cloud_move.repeatMode = Animation.RESTART
        cloud_move.repeatCount = Animation.INFINITE
        cloud_move.interpolator = LinearInterpolator()

        cloud_main.setAnimation(cloud_move)

    }




    /** 按单位换算速度数值 */
    private fun speedNumScaleByUnit(num : Float,unit : String ): String{
        // Zero and negative inputs return "0" without applying the per-unit minimum below.
        if (num<=0) {
            return "0"
        }
        // Example with num = 20480: "KB/s" gives 20480/8 = 2560 → "2560", "MB/s" gives 2.5 →
        // "2.50", and "Mbps" gives 20.0 → "20.0". With num = 50, "Mbps" gives 0.049, which is
        // clamped up to 0.1 → "0.1". Any other unit returns the text "error unit".
        when(unit){
            "KB/s" ->{
                return speedNumScale(num/8, 0, 1f)
            }
            "MB/s"->{
                return speedNumScale(num/8/1024, 2, 0.01f)
            }
            "Mbps"->{
                return speedNumScale(num/1024, 1, 0.1f)
            }
            else -> {
                return "error unit"
            }
        }
    }

    /** 速度数值缩减，不低于最小值 */
    private fun speedNumScale(num : Float,scale : Int,min : Float): String{
        // A value equal to the minimum also takes this branch, so the output is never below min at
        // the given precision.
        return if (num<=min) {
            speedNumScale(min, scale)
        }else{
            speedNumScale(num, scale)
        }
    }

    /** 按小数位数格式化速度数值，0 为截断取整 */
    private fun speedNumScale(num : Float,scale : Int): String{

        // Scale 0 cuts off the fraction toward zero (2.9 → "2"), while 1–3 round through
        // String.format, which uses the default locale's decimal separator. Any other scale gets 3
        // decimals.
        when(scale){
            0->{
             return  num.toInt().toString()
            }
            1-> {
                return  String.format("%.1f",num)
            }
            2->{
                return String.format("%.2f",num)
            }
            3->{
                return String.format("%.3f",num)
            }
            else->{
                return String.format("%.3f",num)
            }
        }
    }




    /**
     * Fills every result field from the record, applies the light or dark colours, hands the
     * scores to showProgress and wires the rank link. The toolbar share button is hidden at the
     * end.
     */
    fun showDataInfo(data:HistoryData) {

        Logger.d("show data..")

        showMainAnimation(data.animate)
        findViewById<TextView>(R.id.detail_up_value).text = speedNumScaleByUnit(data.up.toFloat(),app_unit)
        findViewById<TextView>(R.id.detail_up_unit).text = app_unit
        findViewById<TextView>(R.id.detail_down_value).text = speedNumScaleByUnit(data.down.toFloat(),app_unit)
        findViewById<TextView>(R.id.detail_down_unit).text = app_unit

        // Downlink divided by 1024, plus one, then cut to a whole number with a floor of 1.
        // Example: down = 20480 → 21 → "21", and down = 0 → "1".
        val detail_bandwidth : String  = speedNumScale(data.down.toFloat()/1024 + 1f, 0, 1f)
        if (!detail_bandwidth.isNullOrBlank()) {
            findViewById<TextView>(R.id.detail_bandwidth_tips1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_tips2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth).text = detail_bandwidth
            if (UUSpeedApplication.isLightMode()) {
                findViewById<TextView>(R.id.detail_bandwidth)?.setTextColor(ContextCompat.getColor(this, R.color.light_mode_blue))
            }else{
                findViewById<TextView>(R.id.detail_bandwidth)?.setTextColor(ContextCompat.getColor(this, R.color.speed_brandwidth_value_color))
            }
        }else{
            findViewById<TextView>(R.id.detail_bandwidth_tips1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_tips2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth).text = Tools.formateKbpsToTarget(data.down.toString(), "Mbps").toDouble().toInt().toString()
            if (UUSpeedApplication.isLightMode()) {
                findViewById<TextView>(R.id.detail_bandwidth)?.setTextColor(ContextCompat.getColor(this, R.color.light_mode_blue))
            }else{
                findViewById<TextView>(R.id.detail_bandwidth)?.setTextColor(ContextCompat.getColor(this, R.color.speed_download_value_blue))
            }
        }

        // Example: down = 20480 → 20480/8/1024 = 2.5, × 9.62 = 24.05 → "24.05".
        val detail_download_used : String = speedNumScale(data.down.toFloat()/8/1024 * 9.62f, 2)
        if (!detail_download_used.isNullOrBlank()) {
            findViewById<TextView>(R.id.detail_bandwidth_download_used_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_download_used_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_download_used).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_download_used).text = detail_download_used
        }else{
            findViewById<TextView>(R.id.detail_bandwidth_download_used_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_download_used_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_download_used).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_download_used).text = findViewById<TextView>(R.id.detail_down_value).text
        }
        if (UUSpeedApplication.isLightMode()) {
            findViewById<TextView>(R.id.detail_bandwidth_download_used)?.setTextColor(ContextCompat.getColor(this, R.color.light_mode_blue))
        }else{
            findViewById<TextView>(R.id.detail_bandwidth_download_used)?.setTextColor(ContextCompat.getColor(this, R.color.speed_download_value_blue))
        }

        // Same formula as the download value, applied to the uplink with factor 9.54. Example: up
        // = 8192 → 1.0 × 9.54 → "9.54".
        val detail_upload_used : String = speedNumScale(data.up.toFloat()/8/1024 * 9.54f, 2)
        if (!detail_upload_used.isNullOrBlank()) {
            findViewById<TextView>(R.id.detail_bandwidth_upload_used_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_upload_used_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_upload_used).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_upload_used).text = detail_upload_used
        }else{
            findViewById<TextView>(R.id.detail_bandwidth_upload_used_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_upload_used_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_upload_used).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_bandwidth_upload_used).text = findViewById<TextView>(R.id.detail_up_value).text
        }
        if (UUSpeedApplication.isLightMode()) {
            findViewById<TextView>(R.id.detail_bandwidth_upload_used)?.setTextColor(ContextCompat.getColor(this, R.color.light_mode_green))
        }else{
            findViewById<TextView>(R.id.detail_bandwidth_upload_used)?.setTextColor(ContextCompat.getColor(this, R.color.speed_upload_value_green))
        }


        // The ping is cut to a whole number of milliseconds before display, while tik is shown as
        // stored.
        findViewById<TextView>(R.id.detail_ping_value).text = data.ping.toInt().toString()+"ms"
        findViewById<TextView>(R.id.detail_tik_value).text = data.tik.toString()+"ms"

        // Only a positive loss shows a number, cut to an integer. Zero or below shows "-%".
        if (data.loss > 0) {
            findViewById<TextView>(R.id.detail_loss_value).text = data.loss.toInt().toString()+"%"
        }else{
            findViewById<TextView>(R.id.detail_loss_value).text = "-%"
        }
        findViewById<TextView>(R.id.detail_score_percent).text = data.rate.toString()+"%"

        // Wi‑Fi results append the network name only when one was stored. Any other network type
        // appends the operator instead.
        if (data.netType == "WIFI") {
            var netName = data.netName
            if (netName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.detail_net_type).text = getString(R.string.detail_network) + data.netType
            }else {
                findViewById<TextView>(R.id.detail_net_type).text = getString(R.string.detail_network) + data.netType +" - "+data.netName
            }
        }else{
            findViewById<TextView>(R.id.detail_net_type).text = getString(R.string.detail_network) + data.netType +" - "+data.operator
        }

        findViewById<TextView>(R.id.detail_net_op).text = "运营商 : "+data.operator

        // An empty or null server name shows a fixed label instead of a blank.
        var showServer = data.show_server
        if (showServer.isNullOrEmpty()) {
            findViewById<TextView>(R.id.detail_net_server)?.text = "服务器 : 互联网服务器"
        }else{
            // Removes every 省 and 市 character from the stored server name before showing it.
            findViewById<TextView>(R.id.detail_net_server)?.text = "服务器 : "+data.show_server!!.replace("省","").replace("市","")
        }


        findViewById<TextView>(R.id.detail_score_test_type).text = String.format(getString(R.string.detail_beat_enemy),data.netType )
        findViewById<TextView>(R.id.detail_inner_ip).text = getString(R.string.detail_inner_ip)+data.inner_ip
        findViewById<TextView>(R.id.detail_outer_ip).text = getString(R.string.detail_outer_ip)+data.outer_ip
        findViewById<TextView>(R.id.detail_device).text = getString(R.string.detail_device)+Tools.getInstance().deviceModel


        findViewById<TextView>(R.id.detail_time).text = getString(R.string.detail_time)+Tools.getInstance().formatYearTime(data.time)+" "+Tools.getInstance().formatSecondTime(data.time)
        findViewById<TextView>(R.id.detail_location).text = getString(R.string.detail_location)

        // "UNKNOWN" is a stored marker that is replaced by a fixed message, and any other address
        // is shown as is.
        if (data.addr == "UNKNOWN") {
            findViewById<TextView>(R.id.detail_location_msg).text = "本次结果未获得位置权限"
        }else{
            findViewById<TextView>(R.id.detail_location_msg).text = data.addr
        }

        showProgress(data)

        // Each tap adds one to the rank counter before opening RankActivity.
        findViewById<RelativeLayout>(R.id.detail_rank_layout)?.setOnClickListener{
            detail_rank_action += 1
            startActivity(Intent(this,RankActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE

    }

    /**
     * Scores below 10 get one leading space: 5 → " 5" plus the unit, and 42 → "42" plus the unit.
     */
    private fun getScoreMsg(score: Int):String{
        if (score < 10) {
            var msg = " "+score.toString()+getString(R.string.detail_score_unit)
            return msg
        }else{
            return score.toString()+getString(R.string.detail_score_unit)
        }
    }

    /**
     * Turns the downlink speed (and, for games, the ping) into 0–100 scores for four activities.
     * Each score is written to a progress bar and a label.
     */
    private fun showProgress(data: HistoryData) {
        var speed = data.down

        // Theme type 4 swaps all four bars to the light progress drawable, and other themes keep
        // the layout's own drawable.
        if (UUSpeedApplication.themeType == 4) {
            findViewById<ProgressBar>(R.id.detail_movie_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.progress_light_normal)
            findViewById<ProgressBar>(R.id.detail_talk_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.progress_light_normal)
            findViewById<ProgressBar>(R.id.detail_shopping_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.progress_light_normal)

            findViewById<ProgressBar>(R.id.detail_game_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.progress_light_normal)
        }

        // Every score below is based on this converted value, speed_num.
        var speedString = Tools.formateKbpsToTarget(speed.toString(), "Mbps")

        var speed_num = speedString.toDouble()

        // Piecewise linear: 50+ gives 100, 20–50 gives 80 + (s−20)/1.5, 8–20 gives 60 + (s−8)/0.6,
        // 1–8 gives (s−1)/0.12, and anything lower gives 0. Examples: 35 → 90, 14 → 70, 4 → 25.
        var movie_score = 0
        if (speed_num >= 50) movie_score= 100;
        else if (speed_num >= 20 && speed_num < 50) movie_score = (80 + (speed_num - 20) / 1.50).toInt();
        else if (speed_num >= 8 && speed_num < 20) movie_score  = (60 + (speed_num - 8) / 0.60).toInt();
        else if (speed_num >= 1 && speed_num < 8) movie_score  = (0 + (speed_num - 1) / 0.12).toInt();
        else movie_score  = 0;

        findViewById<ProgressBar>(R.id.detail_movie_progress).progress = movie_score;

        findViewById<TextView>(R.id.detail_movie_score).text = getScoreMsg(movie_score)

        // 20+ gives 100, and the bands 8–20, 4–8 and 1–4 rise linearly from 80, 60 and 40. Each
        // band meets the next at its boundary (4 → 60, 8 → 80, 20 → 100). Example: 6 → 60 + 2/0.2
        // = 70.
        var talk_score = 0
        if (speed_num >= 20) talk_score = 100;
        else if (speed_num >= 8 && speed_num < 20) talk_score  = (80 + (speed_num - 8) / 0.60).toInt();
        else if (speed_num >= 4 && speed_num < 8) talk_score  = (60 + (speed_num - 4) / 0.20).toInt();
        else if (speed_num >= 1 && speed_num < 4) talk_score  = (40 + (speed_num - 1) / 0.15).toInt();
        else talk_score  = 0;


        findViewById<ProgressBar>(R.id.detail_talk_progress).progress = talk_score;

        findViewById<TextView>(R.id.detail_talk_score).text = getScoreMsg(talk_score)

        // 12+ gives 100, 4–12 gives 60 + (s−4)/0.2, and above 0 up to 4 gives s/0.066. Example: 2
        // → 30.3 → 30.
        var shopping_score  = 0
        if (speed_num >= 12) shopping_score = 100;
        else if (speed_num >= 4 && speed_num < 12) shopping_score  = (60 + (speed_num - 4) / 0.20).toInt();
         else if (speed_num > 0 && speed_num < 4) shopping_score  = (speed_num / 0.066).toInt();
        else shopping_score  = 0;


        findViewById<ProgressBar>(R.id.detail_shopping_progress).progress = shopping_score;

        findViewById<TextView>(R.id.detail_shopping_score).text = getScoreMsg(shopping_score)

        // The game score depends on latency as well as speed.
        var game_score  = 0
        var delay = data.ping.toInt()

        // 延迟上限 160，计算用速度下限 1
        delay = if (delay>160) 160 else delay
        // delay is capped at 160 ms so the penalty (delay−80)/5, an integer division, tops out at
        // 16. min_speed never goes below 1.
        val min_speed = if (speed_num<1) 1.0 else speed_num

        // The branch uses the uncapped ping. From 80 ms up, the penalty is subtracted: speed 10+
        // with ping 130 → 100 − 10 = 90, and ping 300 → 100 − 16 = 84. Speed 6 with ping 100 → 80
        // + 10 − 4 = 86, and speed 2 with ping 90 → 40 − 2 = 38.
        if (data.ping.toInt() >= 80) {
            if (speed_num >= 10) game_score = 100 - (delay - 80) / 5;
            else if (speed_num >= 4 && speed_num < 10) game_score  = (80 + (min_speed - 4) / 0.20 - (delay - 80) / 5).toInt();
            else if (speed_num > 0 && speed_num < 4) game_score  = (speed_num / 0.05 - (delay - 80) / 5).toInt();
            else game_score  = 0;

        } else {
            // Below 80 ms there is no penalty: 7 → 80 + 3/0.3 = 90, 2 → 40, and 0.5 → min_speed 1
            // → 20.
            if (speed_num >= 10) game_score  =100;
            else if (speed_num >= 4 && speed_num < 10) game_score  = (80 + (min_speed-4)/0.30).toInt();
            else if (speed_num > 0 && speed_num < 4) game_score  = (min_speed/0.05).toInt();
            else game_score  = 0;
        }


        findViewById<ProgressBar>(R.id.detail_game_progress).progress = game_score;

        findViewById<TextView>(R.id.detail_game_score).text = getScoreMsg(game_score)

    }

    /**
     * Below 1024 it returns "1M". Otherwise it adds one to the integer part of Tools.Number2
     * applied to down/1024.0 and appends "M".
     */
    fun getSpeedMsg(data:HistoryData): String{
        if (data.down < 1024) {
            return "1M"
        }else{
            return (1+Tools.Number2(data.down/1024.0).toInt()).toString()+"M"
        }

    }

    /**
     * Shows the local banner image from the stored config and then requests an SDK express banner.
     * It hides the ad layout if the SDK failed to initialise, under the YYB_ADS_VERSION screen
     * check, or when AdsModel returns no path.
     */
    private fun showBanner() {

        // Without a successful SDK init the layout is hidden, and neither the local image nor the
        // SDK ad is loaded.
        if (!TTAdSdk.isInitSuccess() ) {
            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
            return;
        }

        if (UUSpeedApplication.YYB_ADS_VERSION && !UUSpeedApplication.isScreen()) {
            Logger.d("-----YYB close...")
            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
            return;
        }

        val adsConfig = Gson().fromJson(bannerAdsConfig,AdsConfigBean::class.java)

        // An empty string from AdsModel means no banner qualifies, and a non-empty one is a local
        // image file path.
        val showPath = AdsModel.isShowAds(adsConfig)
        Logger.d("show banner:[${showPath}] $adsConfig")

        // rows[0] is read directly, so a non-empty path is expected to come with at least one row
        // in the config.
        if (showPath.length > 0) {

            val link = adsConfig.data.rows[0].link_url
            val title = adsConfig.data.rows[0].name

            val file = File(showPath)
            val imageFileUri = Uri.fromFile(file)
            // Files ending in .gif go through GifDrawable so they animate. Any other file is
            // decoded to a static bitmap.
            if (file.path.endsWith(".gif")) {

                val gif = GifDrawable(contentResolver, imageFileUri)
                Logger.d(gif.toString())
                findViewById<GifImageView>(R.id.detail_banner_iv).setImageDrawable(gif)

            }else {

                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageFileUri)
                findViewById<GifImageView>(R.id.detail_banner_iv).setImageBitmap(bitmap)

            }

            // Every tap adds one to the banner counter, even when the link is empty and nothing
            // opens.
            findViewById<GifImageView>(R.id.detail_banner_iv).setOnClickListener {
                ads_banner_action += 1
                if (link.length > 0) {
                    // The listener removes itself before the web view opens, so later taps do
                    // nothing until showBanner sets it again (onRestart does this while showAD is
                    // false).
                    findViewById<GifImageView>(R.id.detail_banner_iv).setOnClickListener(null)
                    val intent  = Intent(this, AdsWebviewActivity::class.java)
                    intent.putExtra("url",link)
                    title?.let {
                        intent.putExtra("title",it)
                    }
                    startActivity(intent)
                }
            }
            // Runs even though the local image is already set, so a rendered express ad is added
            // to the same layout.
            getAd()


        }else {

            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
        }

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * Only the ValueAnimator needs an explicit cancel. The view animations end with the destroyed
     * views, but this animator would keep running and updating bg_main.
     */
    override fun onDestroy() {
        super.onDestroy()
        carAnimator?.cancel()

    }

    override fun onRestart() {
        super.onRestart()


        // When showAD is false, returning to the screen re-runs showBanner and restores the click
        // listener that the tap handler removed.
        if (!showAD) {
         showBanner()
        }
    }

    /**
     * Requests one express banner from TTAdSdk. An exception while building or sending the request
     * is caught and logged, and the layout stays as it was.
     */
    fun getAd() {

        try {
            // Asks for an express view 350dp wide with height 0, and a 640×320 image.
            TTAdSdk.getAdManager().createAdNative(applicationContext).loadBannerExpressAd(AdSlot.Builder() //广告位id
                    .setCodeId("YOUR_BANNER_CODE_ID") //请求是否支持deepLink
                    .setSupportDeepLink(true) //请求广告数量
                    .setAdCount(1) //期望view的大小，单位dp
                    .setExpressViewAcceptedSize(350f, 0f) //期望图片的大小
                    .setImageAcceptedSize(640, 320)
                    .build(), object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {

                    // An empty or null result returns without hiding the layout, while onError
                    // hides it.
                    if (ads == null || ads.size == 0) {
                        return
                    }

                    // The listener is bound before render() so that onRenderSuccess can attach the
                    // rendered view.
                    bindAdListener(ads[0])

                    //渲染广告
                    ads[0].render()

                }

                // A load failure hides the whole ad layout, including any local banner image
                // already shown.
                override fun onError(code: Int, message: String?) {

                    findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
                    Logger.d(" ad error:" + code + " " + message)

                }

            })
        } catch (e: Exception) {
            // Exceptions are only logged, and no retry is made.
            Logger.d("load banner:")
            Logger.d(e)
        }
    }

    /**
     * Listens for render results on the express ad. Clicks, shows and render failures are only
     * logged, and a successful render makes the ad layout visible and attaches the new view.
     */
    fun bindAdListener(ad:TTNativeExpressAd) {

        ad?.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(p0: View?, p1: Int) {
                Logger.d("ad click")
            }

            override fun onAdShow(p0: View?, p1: Int) {
                Logger.d("ad show")
            }

            // p0 is the rendered ad view, and p1 and p2 are the sizes it reports; only the view is
            // used beyond logging.
            override fun onRenderSuccess(p0: View, p1: Float, p2: Float) {
                Logger.d("render success:" + p1 + " " + p2)
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.VISIBLE
                // Each successful render replaces the ad view added by the previous render.
                bannerAdView?.let { findViewById<RelativeLayout>(R.id.telrirex_ads_layout).removeView(it) }
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).addView(p0)
                bannerAdView = p0
            }

            override fun onRenderFail(p0: View?, p1: String?, p2: Int) {

                Logger.d("ad fail")
            }

        })
    }

}
