package com.telrirex.uuspeed.ui.fragment

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.dashboard.UUDashboard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.utils.URatingBar
import com.telrirex.uuspeed.view.StartBtnView
import java.util.HashMap
import pub.devrel.easypermissions.EasyPermissions

class SpeedTestFragment : BaseFragment(), SpeedTestContract.View,
    EasyPermissions.PermissionCallbacks,StartBtnView.StartBtnClick {
    private var loading: HTLoading? = null
    /**
     * Values may be null when rootView is null or an id is not in the layout.
     */
    private var baseWorkLayout = HashMap<String, View?>()

    override fun initView() {
        // loading stays null when the fragment has no context, and every later use goes through ?.
        loading = this.context?.let { HTLoading(it).setLoadingText(getString(R.string.login_dailog_loading)).setSuccessText(getString(R.string.login_dailog_success)).setFailedText(getString(R.string.login_dailog_failed)) }
        loading?.setDismissDelay(300)
        baseWorkLayout.put("connect_layout", rootView?.findViewById<LinearLayout>(R.id.activity_speed_connect_layout))
        baseWorkLayout.put(
            "speed_test_content_layout",
            rootView?.findViewById<LinearLayout>(R.id.activity_speed_test_content)
        )
        baseWorkLayout.put(
            "speed_test_ping_layout",
            rootView?.findViewById<FrameLayout>(R.id.activity_speed_test_ping)
        )
        baseWorkLayout.put(
            "speed_test_dashboard_layout",
            rootView?.findViewById<FrameLayout>(R.id.activity_speed_test_dashboard)
        )
        baseWorkLayout.put(
            "speed_test_tips_layout",
            rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)
        )
        baseWorkLayout.put(
            "speed_test_final_result_layout",
            rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)
        )
        baseWorkLayout.put(
            "speed_test_bottom_action_layout",
            rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_bottom_action)
        )
        // The view is attached before registerDevice so any result of that first request can reach
        // this fragment.
        mPresenter.attachView(this)

        // getContext() is cast to UUSpeedApplication twice, so a context of any other type throws
        // ClassCastException here.
        mPresenter.registerDevice(
            UUSpeedApplication.getContext(),(UUSpeedApplication.getContext() as UUSpeedApplication).longitude,
            (UUSpeedApplication.getContext() as UUSpeedApplication).latitude,
            UUSpeedApplication.ident,UUSpeedApplication.token
        )
        rootView?.findViewById<StartBtnView>(R.id.start_view)?.setStartBtnClick(this)
        rootView?.findViewById<LinearLayout>(R.id.btn_retest)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Counted on every tap, whether or not the test then starts.
                speed_retest_action+=1
                // Ask for permissions first if they are missing and no tips were shown instead
                if(UUSpeedApplication.app_secret_showed&&(!UUSpeedApplication.isPermsGranted&&!showPermissionTips())){
                    showPermissionDialog()
                }else{
                    // Also reached when the secret notice was never shown, so the test starts
                    // without checking permissions.
                    startSpeedTest()
                }
            }

        })
        // Both branches set the mode explicitly on the dashboard, the pointer and its digital
        // readout, so no view keeps an earlier mode.
        if (UUSpeedApplication.isLightMode()) {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setLightMode(true)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setLightMode(true)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.setLightMode(true)
        } else {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setLightMode(false)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setLightMode(false)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.setLightMode(false)
        }
    }
    fun showRatingAnimation(){
        // The rating bar starts with nothing selected each time it is shown.
        rootView?.findViewById<URatingBar>(R.id.ratingBar)?.setCountSelected(0)
        var alphaOut=AlphaAnimation(1.0f,0.0f)
        alphaOut.duration = 300
        alphaOut.fillAfter = false
        // Both views share one AlphaAnimation instance, so they fade out over the same 300 ms.
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.animation=alphaOut
        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.animation=alphaOut
        alphaOut.setAnimationListener(object:
            Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // INVISIBLE rather than GONE keeps the score's space in the layout while the
                // rating bar slides in.
                rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility= View.INVISIBLE
                rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility= View.INVISIBLE
                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility= View.VISIBLE
                // Y goes from -1.0 to 0 of its own height. The bar starts one full height above
                // its place and slides down over 600 ms.
                var rating=TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
                    0.0f, 
                    TranslateAnimation.RELATIVE_TO_SELF, 
                    0.0f, 
                    TranslateAnimation.RELATIVE_TO_SELF, 
                    -1.0f,  
                    TranslateAnimation.RELATIVE_TO_SELF, 
                    0.0f   );
                rating.duration=600
                rating.fillAfter=false

                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.animation=rating
            }

            override fun onAnimationStart(p0: Animation?) {
            }

        })
        // With true, the set shares one interpolator. Its fade (1 to 0) and its slide down by one
        // own height (0 to 1.0) run together for 600 ms.
        var testingTipsInAnimation=AnimationSet(true)
        var testingTipsInHideAlpha=AlphaAnimation(1f,0f)
        testingTipsInHideAlpha.setDuration(600)
        testingTipsInHideAlpha.setFillAfter(false);
        testingTipsInAnimation.addAnimation(testingTipsInHideAlpha);

        var testingTipsOutTranslate= TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

        testingTipsOutTranslate.setDuration(600);
        testingTipsOutTranslate.setFillAfter(false);
        testingTipsOutTranslate.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.setVisibility(View.INVISIBLE)
                rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.setVisibility(View.INVISIBLE)
                // Cleared after hiding so the finished set is not left on the views.
                rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.clearAnimation()
                rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        testingTipsInAnimation.addAnimation(testingTipsOutTranslate);

        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.setAnimation(testingTipsInAnimation)
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.setAnimation(testingTipsInAnimation)
    }
    /**
     * This undoes showRatingAnimation. The bar slides up and out, the score fades back in, and the
     * server tips slide back down.
     */
    fun closeRatingAniamtion(){
        Logger.d(" close rating");
        rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility= View.VISIBLE
        // Y goes from 0 to -1.0: the bar moves up by its own height in 300 ms.
        var rating=TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        rating.duration=300
        rating.fillAfter=false

        rating.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // 0..5 is inclusive, six indices. getChildAt gives null past the last child, and
                // the safe call skips those.
                for(i in 0..5) {
                    rootView?.findViewById<URatingBar>(R.id.ratingBar)?.getChildAt(i)?.isEnabled=true
                }
                var alphaIn=AlphaAnimation(0.0f,1.0f)
                alphaIn.duration = 300
                alphaIn.fillAfter = false
                alphaIn.setAnimationListener(object: Animation.AnimationListener{
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
                // Cleared before GONE so the finished slide is detached before the bar leaves the
                // layout.
                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.clearAnimation()
                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility=View.GONE
                rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility= View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility= View.VISIBLE
                rootView?.findViewById<TextView>(R.id.score_rank_tips)?.animation=alphaIn
                rootView?.findViewById<LinearLayout>(R.id.score_layout)?.animation=alphaIn
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.animation=rating
        // This mirrors the hide set in showRatingAnimation: a fade from 0 to 1, and a slide from
        // one height above (-1.0) to 0, both over 300 ms.
        var testingTipsInAnimation=AnimationSet(true)
        val alphaInShow = AlphaAnimation(0.0f, 1.0f);
        alphaInShow.duration = 300;
        alphaInShow.fillAfter = false;
        testingTipsInAnimation.addAnimation(alphaInShow);

        var animation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.duration = 300;
        animation.fillAfter = false;
        testingTipsInAnimation.addAnimation(animation);
        // Made visible again first, since the hide animation left these views INVISIBLE.
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.visibility=View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.visibility=View.VISIBLE
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.setAnimation(testingTipsInAnimation);
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.setAnimation(testingTipsInAnimation);

    }

    override fun showBottomAction(
        tips: String,
        btnText: String,
        resId: Int,
        listener: View.OnClickListener?
    ) {
        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_bottom_action)?.visibility=View.VISIBLE
        rootView?.findViewById<TextView>(R.id.bottom_tips)?.text=tips
        rootView?.findViewById<ImageView>(R.id.btn_more)?.setBackgroundResource(resId)
        rootView?.findViewById<TextView>(R.id.btn_more_txt)?.text=btnText
        // A null listener leaves whatever listener btn_share already had. The icon and text go on
        // btn_more, but the listener goes on btn_share.
        if(listener!=null)
        rootView?.findViewById<LinearLayout>(R.id.btn_share)?.setOnClickListener(listener)
    }

    override fun resetTestView() {
        showWorkLayout("")
    }
}
