/*
 * Shows a ranking list that can be switched between WiFi, 4G and 5G views, with an optional banner
 * ad below it. The presenter loads the data and calls back into the show and refresh methods here,
 * which create or update a TopResultRankAdapter. The chosen tab is kept in tab_selected and drives
 * both the adapter's show type and the sliding cursor animation. A banner is shown only when a
 * stored ad config yields a local image file; only then is an SDK express banner also requested
 * and added on render.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.HeaderViewListAdapter

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.RankContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.NewTopRankBean
import com.telrirex.uuspeed.mvp.presenter.RankPresenter
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.pulltorefresh.widget.XListView

import java.io.File

import kotlinx.android.synthetic.main.activity_rank.*

import pl.droidsonroids.gif.GifDrawable

/**
 * UUSpeed
 * 排名页
 *
 * @Description: Rank Activity
 */
class RankActivity : BaseActivity(), RankContract.View, XListView.IXListViewListener {
    /**
     * Holds the unwrapped adapter. It is set only once, in showRankData; later updates fetch it
     * again from the list.
     */
    private var adapter: TopResultRankAdapter? = null
    /**
     * Holds one of the TAB_ constants. initData sets it from the current network, and the tab
     * click handlers change it.
     */
    private var tab_selected = 0
    val mPresenter: RankPresenter by lazy {
        RankPresenter()
    }

    /**
     * Read through the Preference delegate under the key banner_ads. If nothing is stored, the
     * fallback JSON has an empty rows list.
     */
    private var bannerAdsConfig: String by Preference("banner_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")


    /**
     * The tab constants are not cursor positions. The cursor offsets, in its own widths, are 0 for
     * WiFi, 1 for 5G and 2 for 4G, so TAB_4G (1) sits at offset 2.
     */
    companion object {
        const val TAB_WIFI = 0
        const val TAB_4G = 1
        const val TAB_5G = 2
    }

    /**
     * Pull-to-refresh callback. It can fire only after showLoadFinishedView has registered this
     * activity as the list listener.
     */
    override fun onRefresh() {
        Logger.d("on refresh")
        mPresenter.refreshRankData(this)
    }


    /**
     * Load-more is switched off in showLoadFinishedView, so this only logs.
     */
    override fun onLoadMore() {
        Logger.d("on load more")
        // nothing to do
    }

    /**
     * Hides the list and error views and runs the frame animation from push_refresh_animation.
     */
    override fun showLoadingView() {
        loading_rank_layout.visibility = View.VISIBLE
        loading_exception_layout.visibility = View.GONE
        top_rank_list.visibility = View.GONE
        loading_anim.visibility = View.VISIBLE
        loading_anim.setImageResource(R.drawable.push_refresh_animation)
        // The drawable has to be fetched and started by hand after setImageResource; otherwise it
        // shows only its first frame.
        val mAnimation = loading_anim.drawable as AnimationDrawable
        mAnimation.start()
    }

    override fun showLoadFailedView() {
        loading_rank_layout.visibility = View.GONE
        loading_exception_layout.visibility = View.VISIBLE
        top_rank_list.visibility = View.GONE
    }

    /**
     * Enables pull-down refresh but disables pull-up and auto load-more. This makes onRefresh the
     * only list callback that does anything.
     */
    override fun showLoadFinishedView() {
        loading_rank_layout.visibility = View.GONE
        loading_exception_layout.visibility = View.GONE
        top_rank_list.visibility = View.VISIBLE
        top_rank_list.setPullRefreshEnable(true)
        top_rank_list.setPullLoadEnable(false)
        top_rank_list.setAutoLoadEnable(false)
        top_rank_list.setXListViewListener(this)
        top_rank_list.setRefreshTime(System.currentTimeMillis())
    }

    /**
     * On the first result it builds the adapter with the current tab and colours the tabs. Later
     * results only re-apply the tab, so data from a second call here does not replace the
     * adapter's data; refreshRankData does that.
     */
    override fun showRankData(newTopRankBean: NewTopRankBean) {
        if (adapter == null) {
            adapter = TopResultRankAdapter(this, newTopRankBean, true, tab_selected)
            top_rank_list.adapter = adapter
            changeTabColor(tab_selected)
        } else {
            changeTabToType(tab_selected)
        }

    }

    /**
     * Colours each of the three tab labels separately. The selected tab gets the full-strength
     * colour for the current light or dark mode, and the other two get the lower-alpha version of
     * the same colour.
     */
    private fun changeTabColor(type: Int) {
        if (type == TAB_WIFI) {
            if (UUSpeedApplication.isLightMode()) {
                tab_wifi_tx.setTextColor(Color.parseColor("#FF132E7B"))
            } else {
                tab_wifi_tx.setTextColor(Color.parseColor("#deffffff"))
            }
        } else {
            if (UUSpeedApplication.isLightMode()) {
                tab_wifi_tx.setTextColor(Color.parseColor("#80132E7B"))
            } else {
                tab_wifi_tx.setTextColor(Color.parseColor("#99ffffff"))
            }
        }
        if (type == TAB_5G) {
            if (UUSpeedApplication.isLightMode()) {
                tab_5g_tx.setTextColor(Color.parseColor("#FF132E7B"))
            } else {
                tab_5g_tx.setTextColor(Color.parseColor("#deffffff"))
            }
        } else {
            if (UUSpeedApplication.isLightMode()) {
                tab_5g_tx.setTextColor(Color.parseColor("#80132E7B"))
            } else {
                tab_5g_tx.setTextColor(Color.parseColor("#99ffffff"))
            }
        }
        if (type == TAB_4G) {
            if (UUSpeedApplication.isLightMode()) {
                tab_4g_tx.setTextColor(Color.parseColor("#FF132E7B"))
            } else {
                tab_4g_tx.setTextColor(Color.parseColor("#deffffff"))
            }
        } else {
            if (UUSpeedApplication.isLightMode()) {
                tab_4g_tx.setTextColor(Color.parseColor("#80132E7B"))
            } else {
                tab_4g_tx.setTextColor(Color.parseColor("#99ffffff"))
            }
        }
    }

    /**
     * Does nothing until the list has an adapter. So a tab tapped before the first load changes
     * tab_selected and the cursor but not the colours; showRankData applies both later.
     */
    private fun changeTabToType(type: Int) {
        if (top_rank_list.adapter != null) {
            // The list returns its adapter wrapped in a HeaderViewListAdapter because of its
            // header and footer views, so the real adapter is unwrapped first.
            val adapter = (top_rank_list.adapter as HeaderViewListAdapter).wrappedAdapter as TopResultRankAdapter
            // The data set is re-notified only when the type actually changes. The colours are
            // still re-applied either way.
            if (!adapter.isTargetType(type)) {
                adapter.setShowType(type)
                adapter.notifyDataSetChanged()
            }
            changeTabColor(type)

        }
    }

    /**
     * Ends both the refresh and load-more states and stamps the header with the current time.
     */
    override fun stopRefresh() {
        top_rank_list.stopRefresh()
        top_rank_list.stopLoadMore()
        top_rank_list.setRefreshTime(System.currentTimeMillis())
    }

    /**
     * Relies on showRankData having installed the adapter already; there is no null check before
     * the cast. It swaps in the new data and re-applies tab_selected, because the new data may
     * reset the show type.
     */
    override fun refreshRankData(newTopRankBean: NewTopRankBean) {
        val adapter = (top_rank_list.adapter as HeaderViewListAdapter).wrappedAdapter as TopResultRankAdapter
        adapter.setRankTopData(newTopRankBean)
        adapter.setShowType(tab_selected)
        adapter.notifyDataSetChanged()
    }

    override fun showError(msg: String, errorCode: Int) {
        // nothing to do
    }

    override fun showLoading() {
        // nothing to do
    }

    override fun dismissLoading() {
        // nothing to do
    }

    /**
     * Sets up the toolbar and picks the starting tab. On WiFi it stays at TAB_WIFI with the cursor
     * at offset 0. On any other network it picks TAB_5G.
     */
    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.rank_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            finish()
        }
        if (Tools.getInstance().getcurrentNetwork(this) == "WIFI") {
            tab_selected = TAB_WIFI
        } else {
            // Moves the cursor from offset 0 to offset 1 (the 5G slot) in 10 ms. fillAfter keeps
            // it there after the animation ends.
            val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f)
            translateAnimation.fillAfter = true
            translateAnimation.duration = 10L
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(arg0: Animation) {
                }

                override fun onAnimationRepeat(arg0: Animation) {
                }

                override fun onAnimationEnd(arg0: Animation) {
                    // The cursor was hidden just before the move, so the jump from the WiFi slot
                    // is never seen.
                    cursor.visibility = View.VISIBLE
                }
            })
            cursor.visibility = View.INVISIBLE
            cursor.startAnimation(translateAnimation)
            tab_selected = TAB_5G
        }
    }

    /**
     * Attaches the presenter before the first request so the results have a view to return to.
     */
    override fun initView() {
        mPresenter.attachView(this)
        mPresenter.requestRankData(this)
        // Each tab handler animates the cursor from the current tab's offset to the target's and
        // then updates the state. For example, going from 4G to WiFi slides from offset 2 to 0 in
        // 300 ms.
        tab_wifi.setOnClickListener {
            if (tab_selected != TAB_WIFI) {
                // From 4G the start offset is 2; the else branch can only be 5G, at offset 1.
                if (tab_selected == TAB_4G) {
                    val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f)
                    translateAnimation.fillAfter = true
                    translateAnimation.duration = 300L
                    cursor.startAnimation(translateAnimation)
                } else {
                    val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f)
                    translateAnimation.fillAfter = true
                    translateAnimation.duration = 300L
                    cursor.startAnimation(translateAnimation)
                }
                tab_selected = TAB_WIFI
                // tab_selected is set before changeTabToType so that a later refreshRankData uses
                // the new tab.
                changeTabToType(tab_selected)
            }
        }
        tab_4g.setOnClickListener {
            if (tab_selected != TAB_4G) {
                // WiFi starts at offset 0; otherwise the current tab is 5G at offset 1. Both end
                // at 4G's offset 2.
                if (tab_selected == TAB_WIFI) {
                    val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 2f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f)
                    translateAnimation.fillAfter = true
                    translateAnimation.duration = 300L
                    cursor.startAnimation(translateAnimation)
                } else {
                    val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 2f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f)
                    translateAnimation.fillAfter = true
                    translateAnimation.duration = 300L
                    cursor.startAnimation(translateAnimation)
                }
                tab_selected = TAB_4G
                changeTabToType(tab_selected)
            }
        }
        tab_5g.setOnClickListener {
            if (tab_selected != TAB_5G) {
                // WiFi starts at 0; otherwise the current tab is 4G at 2. Both end at 5G's offset
                // 1.
                if (tab_selected == TAB_WIFI) {
                    val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f)
                    translateAnimation.fillAfter = true
                    translateAnimation.duration = 300L
                    cursor.startAnimation(translateAnimation)
                } else {
                    val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f,
                            Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f)
                    translateAnimation.fillAfter = true
                    translateAnimation.duration = 300L
                    cursor.startAnimation(translateAnimation)
                }
                tab_selected = TAB_5G
                changeTabToType(tab_selected)
            }
        }
        // Tapping the error layout repeats the full first request, including the loading view.
        loading_exception_layout.setOnClickListener {
            mPresenter.requestRankData(this)
        }
    }


    override fun start() {
        showBanner()
    }

    override fun layoutId(): Int {
        return R.layout.activity_rank
    }


    /**
     * Exits without showing anything if the ad SDK failed to initialise, or if the YYB flag is set
     * and isScreen is false. In both cases the ads layout keeps its layout-defined visibility.
     */
    private fun showBanner() {
        if (!TTAdSdk.isInitSuccess()) {
            return
        }
        if (UUSpeedApplication.YYB_ADS_VERSION && !UUSpeedApplication.isScreen()) {
            Logger.d("-----YYB close...")
            return
        }

        val adConfig = Gson().fromJson(bannerAdsConfig, AdsConfigBean::class.java)
        // 可以显示advert
        val localAdFile = AdsModel.isShowAds(adConfig)
        Logger.d("show banner:[$localAdFile] $adConfig")

        if (localAdFile.isNotEmpty()) {
            //有广告，展示
            val click_url = adConfig.data.rows[0].link_url
            val title = adConfig.data.rows[0].name

            //Banner图片
            val f = File(localAdFile)
            val uri = Uri.fromFile(f)
            val path = f.path
            // GIF files are chosen by extension and decoded as an animated GifDrawable. All other
            // files are loaded as a single bitmap.
            if (path.endsWith(".gif")) {
                val gifFromUri = GifDrawable(contentResolver, uri)
                Logger.d(gifFromUri.toString())
                detail_banner_iv.setImageDrawable(gifFromUri)
            } else {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                detail_banner_iv.setImageBitmap(bitmap)
            }
            detail_banner_iv.setOnClickListener {
                if (click_url.isNotEmpty()) {
                    // The listener removes itself before opening the web page, so repeated taps
                    // cannot open more than one page. An empty link leaves the listener in place
                    // and does nothing.
                    detail_banner_iv.setOnClickListener(null)
                    val intent = Intent(this@RankActivity, AdsWebviewActivity::class.java)
                    intent.putExtra("url", click_url)
                    if (title != null) {
                        intent.putExtra("title", title)
                    }
                    startActivity(intent)
                }
            }
            // The SDK banner is requested only when a local banner was found.
            getAd()
        } else {
            telrirex_ads_layout.visibility = View.GONE
        }

    }

    /**
     * Requests one express banner. The SDK result arrives in the listener: on an error the ads
     * layout is hidden; on success the first ad gets its listeners and is rendered, and the view
     * appears in onRenderSuccess. Any exception thrown while building or sending the request is
     * logged and the banner is skipped.
     */
    fun getAd() {
        try {
            val mTTAdNative = TTAdSdk.getAdManager().createAdNative(applicationContext)
            //创建Banner广告请求参数AdSlot
            val adSlot = AdSlot.Builder()
                    .setCodeId("YOUR_BANNER_CODE_ID") //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量
                    .setExpressViewAcceptedSize(350f, 0f) //期望模板广告view的size
                    .setImageAcceptedSize(640, 320)
                    .build()
            //请求Banner广告，加载到广告后绑定监听并渲染
            mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    telrirex_ads_layout.visibility = View.GONE
                    Logger.d(" ad error:" + code + " " + message)
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                    // A null or empty result returns without changing the layout.
                    if (ads == null || ads.size == 0) {
                        return
                    }
                    val mTTAd = ads.get(0)

                    // Listeners are bound before render() so that the render result is not missed.
                    bindAdListener(mTTAd)
                    mTTAd.render()
                }
            })
        } catch (ex: Exception) {
            Logger.d("load banner:")
            Logger.d(ex)
        }
    }

    /**
     * The render and dislike callbacks change the same bottom margin, by +350 and -350, so that
     * the list content clears the ad area. This cast requires rank_view_content_ll to sit inside a
     * FrameLayout.
     */
    fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                Logger.d("ad click")
            }

            override fun onAdShow(view: View?, type: Int) {
                Logger.d("ad show")
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                Logger.d("ad fail")
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {

                Logger.d("render success:" + width + " " + height)
                val params = rank_view_content_ll.layoutParams as FrameLayout.LayoutParams
                // The margin grows only when a view came back, but the layout is shown and addView
                // is called in either case.
                if (view != null) {
                    params.bottomMargin = params.bottomMargin + 350
                    rank_view_content_ll.layoutParams = params
                }
                telrirex_ads_layout.visibility = View.VISIBLE
                telrirex_ads_layout.addView(view)
            }
        })
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            // Hides the ads layout and gives back the 350 margin added on render. This does not
            // check whether that render happened.
            override fun onSelected(p0: Int, p1: String?, p2: Boolean) {
                Logger.d("ad dislike")
                telrirex_ads_layout.visibility = View.GONE
                val params = rank_view_content_ll.layoutParams as FrameLayout.LayoutParams
                params.bottomMargin = params.bottomMargin - 350
                rank_view_content_ll.layoutParams = params
            }

            override fun onShow() {
                Logger.d("ad dislike show")
            }

            override fun onCancel() {
                Logger.d("ad dislike cancel")
            }
        })
    }

    /**
     * Releases the view attached in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
    }
}
