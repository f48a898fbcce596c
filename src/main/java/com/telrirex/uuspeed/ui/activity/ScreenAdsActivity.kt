/*
 * Shows a full-screen ad image with a countdown view, and moves to MainActivity when the countdown
 * finishes or the timer is tapped. The image path and target link come from the launching intent.
 * Tapping the image increments a persisted counter and opens the link with a VIEW intent.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.view.AdTimePickView

import java.io.File

class ScreenAdsActivity : BaseActivity() {

    /**
     * Persisted through the Preference delegate under this key and defaulting to 0; each tap on
     * the background adds one.
     */
    private var ads_screen_action by Preference(10031.toString(), 0)

    override fun initData() {

    }

    public fun jumpToMainActivity(context: Activity) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("show_bottom_animation", false)
        ContextCompat.startActivity(context, intent, null)
        context.finish()
        // Passing 0, 0 right after finish() suppresses the transition animation when switching to
        // the main screen.
        context.overridePendingTransition(0, 0)
    }

    override fun initView() {
        val image = intent.getStringExtra("background") ?: ""
        val link = intent.getStringExtra("link") ?: ""
        Logger.d("Show $image")
        var screen_timer = findViewById<AdTimePickView>(R.id.screen_timer)
        screen_timer.refresh()

        findViewById<AdTimePickView>(R.id.screen_timer).setOnCountdownListener(object : AdTimePickView.OnCountdownListener {
            override fun onTimerFinished() {
                jumpToMainActivity(this@ScreenAdsActivity)
            }
        })

        findViewById<AdTimePickView>(R.id.screen_timer).setOnClickListener {
            // Detaching the countdown listener first stops a later timer finish from starting a
            // second jump.
            findViewById<AdTimePickView>(R.id.screen_timer).setOnCountdownListener(null)
            jumpToMainActivity(this@ScreenAdsActivity)
        }

        // With no image path, the background is never set and gets no click handler, so only the
        // timer can leave this screen.
        if (image.length > 0) {
            var uri = Uri.fromFile(File(image))
            var bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            findViewById<ImageView>(R.id.screen_background).setImageBitmap(bitmap)

            findViewById<ImageView>(R.id.screen_background).setOnClickListener {
                ads_screen_action += 1
                Logger.d("sceeen click:$ads_screen_action")
                // Once the link is opened, the timer no longer returns the app to MainActivity on
                // its own.
                findViewById<AdTimePickView>(R.id.screen_timer).setOnCountdownListener(null)
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url = Uri.parse(link)
                intent.data = content_url
                startActivity(intent)
            }
        }
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_screen_ads
    }


}
