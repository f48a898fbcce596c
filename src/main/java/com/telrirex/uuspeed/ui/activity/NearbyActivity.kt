/*
 * Shows nearby speed-test results as AMap markers and lets the user search for more points around
 * the map centre by tapping a rocket button. The presenter is asked for points in initView and
 * again when the rocket's fly-away animation ends. Each result arrives in showNearbyMakers, which
 * keeps it in datas and draws one compact info marker per point. Tapping a marker restores the
 * info markers, drops any earlier detail marker and adds a detail marker found by matching
 * coordinates against datas, while a map tap only restores the info markers. The zoom and type
 * fields, changed by buttons, are read only at the next request.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.NearbyContract
import com.telrirex.uuspeed.mvp.model.bean.NearPointData
import com.telrirex.uuspeed.mvp.presenter.NearbyPresenter
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

import kotlinx.android.synthetic.main.activity_nearby.*
import kotlinx.android.synthetic.main.nearpoint_info_dialog_layout.view.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * Besides acting as the MVP view, it handles marker taps and permission callbacks, and it forwards
 * every MapView lifecycle call, as the AMap MapView requires.
 */
class NearbyActivity : BaseActivity(), NearbyContract.View, AMap.OnMarkerClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Marker titles double as a kind tag: showDetailMaker and onMarkerClick compare titles against
     * these two values to tell compact markers from the detail marker.
     */
    companion object {
        const val MARKER_DETAIL = "detail"
        const val MARKER_INFO = "info"
    }

    //高德地图接口
    private var amap: AMap? = null

    // 所有测速点的数据
    private var datas: NearPointData? = null

    //网络类型点击动作埋点
    private var nearby_net_click_aciton by Preference((10021).toString(), 0)
    //单位距离点击动作埋点
    private var nearby_distance_click_aciton by Preference((10020).toString(), 0)
    //火箭点击动作埋点
    private var nearby_rocket_click_aciton by Preference((10019).toString(), 0)
    //通过app_unit来显示对应的单位
    private var app_unit by Preference("app_unit", "Mbps")
    /**
     * mPresenter
     */
    private val mPresenter by lazy {
        // Created on first use; initView attaches this view to it before the first request, and
        // onDestroy detaches it.
        NearbyPresenter()
    }
    /**
     * Search radius in km sent to the presenter (10 or 1), kept separately from the camera zoom
     * level (12 or 14) that the zoom button sets.
     */
    private var zoom = 10.0f
    /**
     * Network filter sent with each request; the type button cycles it through WIFI, 5G, 4G and
     * ALL.
     */
    private var type = "WIFI"
    var requestPermissionsCount = 0
    /**
     * Checked only in initView to show a hint; nothing in this class requests them.
     */
    val perms = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION")


    override fun layoutId(): Int {
        return R.layout.activity_nearby
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    /**
     * Example: tapping an info marker zooms there, makes every info marker visible again, removes
     * the old detail marker, adds a detail marker for the matching point, and then hides the
     * tapped info marker so the detail marker takes its place.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.let {
            if (it.position != null) {
                zoomTo(it.position)
                showDetailMaker(it.position)
                val info = getDataByMarker(marker)
                showDetailInfo(info)
                // 点击的是info标记时将其隐藏
                if (it.title == MARKER_INFO) {
                    it.setVisible(false)
                }
            }
        }
        // Returning true consumes the tap, so AMap does not apply its own default marker handling,
        // such as an info window.
        return true
    }


    /**
     * Resets the map to its compact view: markers titled MARKER_INFO become visible, and every
     * other marker on screen is removed, so the previous detail marker goes.
     */
    private fun showDetailMaker(position: LatLng?) {
        amap?.mapScreenMarkers?.forEach { marker ->
            if (marker.title == MARKER_INFO) {
                marker.setVisible(true)
            } else {
                marker.remove()
            }
        }
    }

    /**
     * With null data nothing is added. The layout is filled before addMarkerByPostion because the
     * marker icon is made from the view as it is at that call. Speeds go through
     * Tools.formateKbpsToTarget with the user's app_unit appended. replace strips every 省 and 市
     * character in the address, not only a trailing one.
     */
    private fun showDetailInfo(data: NearPointData.Data?) {
        val infoLayout = LayoutInflater.from(this@NearbyActivity).inflate(R.layout.nearpoint_info_dialog_layout, null)
        data?.apply {
            // 获取运营商类型
            infoLayout?.point_optoar?.text = isp_name
            infoLayout?.point_type?.text = device_network
            // 下载速度
            infoLayout?.tv_nearpoint_download?.text = "${Tools.formateKbpsToTarget(download_value, app_unit)}$app_unit"
            // 上传速度
            infoLayout?.tv_nearpoint_upload?.text = "${Tools.formateKbpsToTarget(upload_value, app_unit)}$app_unit"
            // 测试地址
            infoLayout?.tv_nearpoint_address?.text = test_address?.replace("省", "")?.replace("市", "")
            // 测试时间
            infoLayout?.tv_nearpoint_time?.text = test_time
            // The marker uses the point's own coordinates, so it lands exactly over the info
            // marker for the same point.
            val latlng = LatLng(lat.toDouble(), lng.toDouble())
            addMarkerByPostion(latlng, infoLayout, MARKER_DETAIL, true)
        }
    }

    /**
     * Compact marker showing only the download speed and the test time; showNearbyMakers adds one
     * per point.
     */
    private fun showNormalInfo(data: NearPointData.Data?) {
        // 数据为null时候，不显示
        data?.let {
            val infoLayout = LayoutInflater.from(this).inflate(R.layout.nearpoint_info_toast_layout, null)
            val downloadTv = infoLayout.findViewById<TextView>(R.id.tv_nearpoint_toast_download)
            val timeTv = infoLayout.findViewById<TextView>(R.id.tv_nearpoint_toast_time)
            downloadTv.text = "${Tools.formateKbpsToTarget(it.download_value, app_unit)}$app_unit"
            timeTv.text = it.test_time
            val lat = it.lat
            val lng = it.lng
            val latlng = LatLng(lat.toDouble(), lng.toDouble())
            addMarkerByPostion(latlng, infoLayout, MARKER_INFO, true)
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.activity_main_toolbar_title).text = getString(R.string.nearby_titile)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE // 显示返回
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener { finish() }
    }

    override fun dissmissRocket(time: Long, withAnimation: Boolean) {
        if (withAnimation) {
            // miss动画
            Logger.d("miss..")
        } else {
            fragment_nearby_rocket.visibility = View.GONE
        }
    }

    /**
     * The rocket fades out while rising six times its own height over 500 ms. Only when that
     * finishes are the markers cleared and a new search started at the map centre, with the
     * refresh flag true and the current zoom and type.
     */
    fun findNearPoint() {
        fragment_nearby_rocket.visibility = View.VISIBLE // 显示恢复可见
        fragment_nearby_rocket.clearAnimation()
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                .apply {
                    fillAfter = false
                    fillBefore = true
                    duration = 500
                }
        // Y runs from 0 to -6.0 of the view's own height, that is, upward.
        val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -6.0f)
                .apply {
                    duration = 500
                    fillAfter = false
                    fillBefore = true
                }
        // true makes both animations share the set's interpolator.
        val animationSet = AnimationSet(true).apply {
            addAnimation(alphaAnimation)
            addAnimation(translateAnimation)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                // The rocket stays hidden after this until showRocket makes it visible again.
                override fun onAnimationEnd(animation: Animation?) {
                    Logger.d("rocket animation end..")
                    fragment_nearby_rocket.visibility = View.GONE
                    cleanAllMarkers() // 清空所有节点信息
                    // If the map view or its projection is missing, this is null and no request is
                    // made.
                    val mapCenterPostion = getMapCenterPostion()
                    mapCenterPostion?.let {
                        // 找点
                        mPresenter.getNearbyList(this@NearbyActivity, true, it.latitude, it.longitude, zoom, type)
                    }
                }

                override fun onAnimationStart(animation: Animation?) {
                    Logger.d("rocket animation start..")
                }

            })
        }
        Logger.d("rocket animation..")
        fragment_nearby_rocket.setAnimation(animationSet)
    }

    /**
     * Also restarts the idle bobbing, which findNearPoint cleared.
     */
    override fun showRocket(time: Long, withAniamtion: Boolean) {
        fragment_nearby_rocket.visibility = View.VISIBLE
        rocketAnimation()
    }


    /**
     * Scans linearly and compares exact doubles, so a point is found only when its converted lat
     * and lng equal the marker position exactly. If several points share a position, the first one
     * wins. The result is null when no data has arrived yet.
     */
    private fun getDataByMarker(marker: Marker?): NearPointData.Data? {
        if (datas == null || marker == null) return null
        datas!!.data.forEach {
            if (it.lat.toDouble() == marker.position.latitude && it.lng.toDouble() == marker.position.longitude) {
                Logger.d(it.toString())
                return it
            }
        }
        return null
    }

    /**
     * Each new result replaces datas, which getDataByMarker searches.
     */
    override fun showNearbyMakers(nearPointData: NearPointData) {
        datas = nearPointData
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val locations = nearPointData.data.iterator()
        // Adds one info marker per point, in list order.
        while (locations.hasNext()) {
            showNormalInfo(locations.next())
        }
        // 设置marker点击监听
        amap?.setOnMarkerClickListener(this)
        // 设置地图点击监听
        amap?.setOnMapClickListener {
            // Tapping empty map closes the detail view by restoring the info markers.
            showDetailMaker(null)
        }

    }

    /**
     * Takes half the view's width and height as a screen point relative to the map and converts it
     * to coordinates through the map projection. For example, a 1080 × 1920 view gives Point(540,
     * 960). Integer division drops half pixels.
     */
    fun getMapCenterPostion(): LatLng? {
        findViewById<MapView>(R.id.map)?.let {
            val left = it.left
            val top = it.top
            val right = it.right
            val bottom = it.bottom

            val mx = it.x
            val my = it.y

            val midX = (right - left) / 2
            val midY = (bottom - top) / 2
            return amap?.projection?.fromScreenLocation(Point(midX, midY))
        }
        return null
    }


    /**
     * makerType goes into the title, which is how the rest of the class tells marker kinds apart.
     * Both callers pass visible = true.
     */
    private fun addMarkerByPostion(latlng: LatLng, layout: View, makerType: String, visible: Boolean) {
        val options = MarkerOptions().apply {
            position(latlng)
            title(makerType).snippet("")
            draggable(false)
            // 将View绘制给Marker
            icon(BitmapDescriptorFactory.fromView(layout))
            setFlat(true)
        }
        // When amap is null, no marker is added.
        val marker = amap?.addMarker(options)
        if (!visible && marker != null) marker.setVisible(false) // 不显示
    }

    /**
     * findViewById here needs the layout to be set by the time super.onCreate returns. The MapView
     * gets onCreate with the saved state before the AMap instance is read from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 创建地图
        findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
        // amap is taken only once, so later calls keep the first instance.
        if (amap == null) {
            amap = findViewById<MapView>(R.id.map)?.map
        }
        initMap()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map)?.onDestroy()
        mPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map)?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map)?.onSaveInstanceState(outState)
    }


    /**
     * 初始化动画展示
     */
    fun showBtnAnimation() {
        // The staggered durations make the three buttons arrive one after another, 100 ms apart.
        setBtnAnimation(fragment_nearby_zoom_btn, 600)
        setBtnAnimation(fragment_nearby_type_btn, 700)
        setBtnAnimation(fragment_nearby_callback_btn, 800)
    }

    /**
     * 清空所有的节点
     */
    fun cleanAllMarkers() {
        // Removes everything drawn on the map, so both info and detail markers go before a new
        // search.
        amap?.clear()
    }

    /**
     * Slides the view in from one own-width to the left and overshoots slightly before settling;
     * fillAfter keeps it at the end position.
     */
    private fun setBtnAnimation(view: View, duration: Long) {
        view.clearAnimation()
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f).apply {
            setDuration(duration)
            setFillAfter(true)
            setInterpolator(OvershootInterpolator())
        }
        view.setAnimation(animation)
    }

    fun initMap() {
        // 延迟展示按钮动画
        Handler().postDelayed({
            // Runs 2000 ms after initMap is called.
            showBtnAnimation()
        }, 2000)
        // 初始化定位蓝点样式
        val myLocationStyle = MyLocationStyle()
        // Refreshes the location dot every 2000 ms.
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(1)
        amap?.setMyLocationStyle(myLocationStyle)
        amap?.isMyLocationEnabled = true

        //进入NearByActivity 页面时,默认显示 WIFI 类型,单位距离 10 公里
        (fragment_nearby_zoom_btn as TextView).text = "10km"
        // The 10 km radius pairs with camera level 12; the 1 km setting pairs with level 14.
        this.zoom = 10.0f
        // 设置zoom为12
        amap?.moveCamera(CameraUpdateFactory.zoomTo(12f))
        //点击排行榜图标跳入排行榜页面
        fragment_nearby_rank_btn.setOnClickListener {
            startActivity(Intent(this@NearbyActivity, RankActivity::class.java))
        }
        // Toggles between the two settings and counts the tap in its Preference-backed counter. It
        // only moves the camera; the new radius is used at the next rocket search.
        fragment_nearby_zoom_btn.setOnClickListener {
            //单位距离点击动作埋点
            nearby_distance_click_aciton += 1
            // Branching on the label text makes the label the source of truth, and zoomTo reads
            // the same text to choose level 12 or 14.
            if ((fragment_nearby_zoom_btn as TextView).text == "10km") {
                amap?.moveCamera(CameraUpdateFactory.zoomTo(14f))
                (fragment_nearby_zoom_btn as TextView).text = "1km"
                this.zoom = 1.0f
            } else {
                amap?.moveCamera(CameraUpdateFactory.zoomTo(12f))
                (fragment_nearby_zoom_btn as TextView).text = "10km"
                this.zoom = 10.0f
            }
        }
        //点击切换网络类型
        fragment_nearby_type_btn.setOnClickListener {
            nearby_net_click_aciton += 1
            // Cycles WIFI → 5G → 4G → the localized "all" label → WIFI. A label that matches none
            // of these leaves type unchanged. For the last step the request value is "ALL", not
            // the label.
            if ((fragment_nearby_type_btn as TextView).text == "WIFI") {
                (fragment_nearby_type_btn as TextView).text = "5G"
                type = "5G"
            } else if ((fragment_nearby_type_btn as TextView).text == "5G") {
                (fragment_nearby_type_btn as TextView).text = "4G"
                type = "4G"
            } else if ((fragment_nearby_type_btn as TextView).text == "4G") {
                (fragment_nearby_type_btn as TextView).text = getString(R.string.nearby_nettype_all)
                type = "ALL"
            } else if (fragment_nearby_type_btn.text == getString(R.string.nearby_nettype_all)) {
                (fragment_nearby_type_btn as TextView).text = "WIFI"
                type = "WIFI"
            }
        }
        //返回到当前位置
        fragment_nearby_callback_btn.setOnClickListener {
            // 获取当前定位的经纬度
            amap?.myLocation?.let {
                // When myLocation is null, as it is before a location fix, nothing happens.
                val latLng = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
                zoomTo(latLng)
            }
        }
        // Starts the rocket's idle bobbing.
        rocketAnimation()
        //点击在地图中心找点
        fragment_nearby_rocket.setOnClickListener {
            //火箭点击动作埋点
            nearby_rocket_click_aciton += 1
            Logger.d("rocket...")
            findNearPoint()
        }
    }

    /**
     * Keeps the camera level tied to the radius label: 12 for "10km", 14 otherwise.
     */
    private fun zoomTo(latlng: LatLng) {
        Logger.d("zoom to:" + latlng)
        val level: Float
        if (fragment_nearby_zoom_btn.text.equals("10km")) {
            level = 12f
        } else {
            level = 14f
        }
        amap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, level))
    }

    // 播放按钮抖动的动画
    private fun rocketAnimation() {
        fragment_nearby_rocket.clearAnimation()
        // Moves the rocket between −2% and +2% of its height, 500 ms each way, reversing forever
        // until the animation is cleared.
        val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -0.02f, Animation.RELATIVE_TO_SELF, 0.02f)
                .apply {
                    duration = 500
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                    fillAfter = true // 动画执行完毕后保留在最后一帧
                    interpolator = AccelerateInterpolator()
                }
        fragment_nearby_rocket.setAnimation(translateAnimation)
    }

    /**
     * initview
     */
    override fun initView() {
        // The view must be attached before the first request below.
        mPresenter.attachView(this)
        //定位权限提示
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            // This is only a hint: without permission the request still runs, using the
            // coordinates held by UUSpeedApplication.
            ToastUtils.showToast(this, "此功能需要您开启定位权限")
        }
        //隐藏火箭
        fragment_nearby_rocket.visibility = View.GONE
        //以手机当前位置查询附近测速点
        val lat = (applicationContext as UUSpeedApplication).latitude
        val lng = (applicationContext as UUSpeedApplication).longitude
        // The first load uses refresh flag false, the default 10 km radius and the WIFI type.
        mPresenter.getNearbyList(this, false, lat, lng, zoom, type)
    }

    override fun start() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes results to EasyPermissions, which dispatches them to onPermissionsGranted or
        // onPermissionsDenied below; both only log.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, permissions: MutableList<String>) {
        Logger.d("onPermissionsDenied:$requestCode:${permissions.size}")
        Logger.d(" denied:$permissions")
    }

    override fun onPermissionsGranted(requestCode: Int, permissions: MutableList<String>) {
        Logger.d("onPermissionsGranted:$requestCode:${permissions.size}")
        Logger.d(" granted:$permissions")
    }


}
