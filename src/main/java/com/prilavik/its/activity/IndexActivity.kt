package com.prilavik.its.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.prilavik.its.Platform
import com.prilavik.its.scan.ScannerInput
import com.prilavik.its.setup.SetupState
import com.prilavik.its.status.KioskStatusMonitor
import com.prilavik.its.ui.index.PlatformScreen
import com.prilavik.its.ui.index.PlatformScreenActions
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.ui.theme.ThemeController
import com.prilavik.its.ui.theme.themedDialogContext
import com.prilavik.its.update.KioskUpdate
import com.prilavik.its.view.KioskDialogHelper
import com.bbwxandroid.itssbapp.util.ActivityUtils

/**
 * Activity host for [PlatformScreen].
 *
 * The activity owns the app-wide concerns the Compose tree should not:
 *   - dispatchKeyEvent swallowing USB-keyboard scanner echo
 *   - [KioskStatusMonitor] for the Wi-Fi + printer state
 *   - KioskUpdate's onAppStart hook
 *
 * Every actual interaction is delegated to [PlatformScreenActions]
 * implemented here.
 */
class IndexActivity : ComponentActivity(), PlatformScreenActions {

    private lateinit var status: KioskStatusMonitor

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true consumes the event, so scanner keystrokes never reach the focused view or
        // the Compose tree.
        if (ScannerInput.swallow(event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.getInstance().addActivity(this)

        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        ThemeController.load(this)
        KioskUpdate.onAppStart(this)

        // First-boot setup wizard: open SetupActivity until setup is complete.
        if (!SetupState.isComplete(this)) {
            // onCreate carries on after this call, so this screen is still built underneath and
            // shown once setup finishes.
            SetupActivity.open(this)
        }

        // Must be assigned before setContent, because the composable reads its wifiOnline and
        // printerReady values, and the lateinit field throws if it is read earlier.
        status = KioskStatusMonitor(this)

        setContent {
            KioskTheme {
                PlatformScreen(
                    isOnline = status.wifiOnline.value,
                    isPrinterReady = status.printerReady.value,
                    actions = this,
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Attached in onStart and detached in onStop, so monitoring runs only while the screen is
        // visible.
        status.attach()
    }

    override fun onStop() {
        super.onStop()
        status.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addActivity in onCreate so the list does not keep a destroyed activity.
        ActivityUtils.getInstance().removeActivity(this)
    }

    // ── Actions invoked by the Composable ──

    override fun pickPlatform(platform: Platform) {
        // Apply the brand before launching the loading screen.
        platform.apply()
        startActivity(Intent(this, PlatformLoadingActivity::class.java))
    }

    override fun connectWifi() {
        // Wi-Fi panel first, then the legacy Wi-Fi settings; toast if
        // neither can be opened.
        try {
            // Settings.Panel.ACTION_WIFI exists only from API 29. startActivity throws when
            // nothing handles an intent, and the catch turns that into the fallback.
            startActivity(Intent(Settings.Panel.ACTION_WIFI))
        } catch (e: Exception) {
            try {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            } catch (e2: Exception) {
                Toast.makeText(this, "Wi-Fi settings unavailable", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getStarted() {
        GetStartedDialog(themedDialogContext()).show()
    }

    override fun openSettings() {
        KioskSettingsActivity.open(this)
    }
}
