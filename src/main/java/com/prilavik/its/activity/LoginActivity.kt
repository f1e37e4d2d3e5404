package com.prilavik.its.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import syvoVik.BBMarkPrinter
import syvoVik.BBUsbManager
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.auth.LoginController
import com.prilavik.its.crash.KioskContext
import com.prilavik.its.scan.ScannerInput
import com.prilavik.its.status.KioskStatusMonitor
import com.prilavik.its.ui.auth.LoginScreen
import com.prilavik.its.ui.auth.LoginScreenActions
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.ui.theme.ThemeController
import com.prilavik.its.view.KioskDialogHelper
import com.bbwxandroid.itssbapp.util.ActivityUtils

/**
 * Activity host for the login [LoginScreen] Composable.
 *
 * The activity itself owns ONLY the cross-cutting concerns the Compose tree
 * cannot reach:
 *   - Keep the screen on + apply fullscreen flags
 *   - Run the [KioskStatusMonitor] (Wi-Fi + printer) for the header
 *   - Swallow USB-keyboard scan KeyEvents
 *   - USB-permission requests on create
 *
 * Every actual user interaction lives in [LoginController], every visual
 * detail lives in [LoginScreen], and the platform is read from
 * [MyApplication.platform], falling back to [Platform.PITPAY].
 */
class LoginActivity : ComponentActivity(), LoginScreenActions {

    private lateinit var controller: LoginController
    private lateinit var status: KioskStatusMonitor
    private var wasStopped = false

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (ScannerInput.swallow(event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        KioskContext.clear()
        ActivityUtils.getInstance().addActivity(this)
        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        ThemeController.load(this)
        controller = LoginController(
            onVerified = {
                startActivity(Intent(this, EventActivity::class.java))
            }
        )

        // Assigned before setContent, which reads its values.
        status = KioskStatusMonitor(this)

        setContent {
            KioskTheme {
                val platform = MyApplication.platform ?: Platform.PITPAY
                LoginScreen(
                    controller = controller,
                    platform = platform,
                    isOnline = status.wifiOnline.value,
                    printerReady = status.printerReady.value,
                    actions = this,
                )
            }
        }

        requestUsbPermissions()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one. The login state is
        // then cleared as on a fresh create.
        setIntent(intent)
        KioskContext.clear()
        controller.reset()
    }

    override fun onStart() {
        super.onStart()
        status.attach()
        // wasStopped starts false, so the first start keeps the fresh controller. Only a return
        // after onStop resets it.
        if (wasStopped) controller.reset()
        wasStopped = false
    }

    override fun onStop() {
        super.onStop()
        status.detach()
        // Marks that the next onStart follows a stop, which triggers a controller reset.
        wasStopped = true
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtils.getInstance().removeActivity(this)
    }

    override fun back() {
        finish()
    }

    private fun requestUsbPermissions() {
        // A null or empty device list means no requests are posted.
        val devices = BBMarkPrinter.enumeraterDevices(this) ?: return
        if (devices.isEmpty()) return
        val manager = BBUsbManager(this)
        val handler = Handler(Looper.getMainLooper())
        // Requests are spaced one second apart.
        var delay = 0L
        for (device in devices) {
            if (!manager.hasPermission(device)) {
                // Each device still lacking permission gets its own slot. Three such devices are
                // asked at 0, 1000 and 2000 ms, and devices already permitted take no slot.
                handler.postDelayed({ manager.requestPermission(device) }, delay)
                delay += 1000L
            }
        }
    }
}
