/*
 * Shows a short branded loading screen for the chosen platform, then hands over to staff sign-in.
 * onCreate goes full screen, sets the badge and title from MyApplication.platform, spins the
 * spinner without end, and posts the move to LoginActivity on the main looper after 1200 ms.
 * onDestroy removes that post, so a screen closed early never opens sign-in.
 */
package com.prilavik.its.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.LinearInterpolator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.view.KioskDialogHelper

/** Shown after a platform is picked: its brand and a spinner, then the staff sign-in. */
class PlatformLoadingActivity : ComponentActivity() {

    private val main = Handler(Looper.getMainLooper())
    /**
     * finish() after startActivity takes this screen off the back stack, so Back from sign-in does
     * not land here.
     */
    private val next = Runnable {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KioskDialogHelper.applyFullscreen(window)
        setContentView(R.layout.activity_platform_loading)
        // A two-way choice: one platform value gets the first badge and title, and every other
        // value gets the second.
        val hoss = MyApplication.platform == Platform.TICKETHOSS
        requireViewById<ImageView>(R.id.platformLoadingBadge)
            .setImageResource(if (hoss) R.drawable.kiosk_brand_tickethoss else R.drawable.kiosk_brand_pitpay)
        requireViewById<TextView>(R.id.platformLoadingTitle).text = if (hoss) "Loading Ticket Hoss…" else "Loading Pit Pay…"
        ObjectAnimator.ofFloat(findViewById(R.id.platformLoadingSpinner), "rotation", 0f, 360f).apply {
            duration = 900
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        main.postDelayed(next, 1200)
    }

    override fun onDestroy() {
        main.removeCallbacks(next)
        super.onDestroy()
    }
}
