/*
 * Checks for, downloads and installs app updates on a kiosk device, holding installation back
 * whenever ScanActivity.current() returns non-null. onAppStart records a changed build, grants the
 * overlay permission through root, starts a four-hour timer, tries to install a stored build, then
 * runs the throttled auto check. runCheck drives UpdateFlow over an HttpUpdatePort on a background
 * thread, and the running flag lets only one check proceed at a time. A Ready result is kept in
 * pending until installPendingIfSafe opens UpdatingActivity, and the announcing flag stops a
 * second opening until announceOver clears it.
 */
package com.prilavik.its.update

import android.content.Context
import com.prilavik.its.activity.ScanActivity
import com.prilavik.its.activity.UpdatingActivity
import com.prilavik.its.crash.Report
import java.io.File
import java.util.Timer
import java.util.TimerTask

object KioskUpdate {

    private const val PREFS = "kiosk_update"
    private const val KEY_LAST_RUNNING = "last_running_version"

    /**
     * A build that has been downloaded but not installed, with the local file path handed to the
     * installer later.
     */
    data class Pending(val manifest: UpdateManifest, val path: String)

    /**
     * Set by runCheck on a Ready outcome and cleared on UpToDate; Failed and Installing outcomes
     * leave it unchanged.
     */
    @Volatile private var pending: Pending? = null
    @Volatile private var running = false
    /**
     * Time of the last auto check that passed the four-hour throttle; starting at 0 lets the first
     * call through.
     */
    @Volatile private var lastAutoCheck = 0L
    @Volatile private var relaunchPermissionEnsured = false
    @Volatile private var justUpdatedFrom: Int? = null
    @Volatile private var announcing = false
    private var periodic: Timer? = null
    /**
     * Captured when this object is first initialised; it is the baseline for updatedRecently's
     * window.
     */
    private val processStart = System.currentTimeMillis()

    @JvmStatic
    fun currentLabel(): String = "v3 · build 26"

    fun pendingVersion(): Int? = pending?.manifest?.versionCode

    /**
     * True only within 30 * 60 * 1000 = 1,800,000 ms of processStart, and only if
     * reportAppliedUpdate found an older stored build.
     */
    fun updatedRecently(): Boolean =
        justUpdatedFrom != null && System.currentTimeMillis() - processStart < 30 * 60 * 1000L

    private fun safeToInstall(): Boolean = ScanActivity.current() == null

    @JvmStatic
    fun installPendingIfSafe(context: Context) {
        val ready = pending ?: return
        // announcing is set before UpdatingActivity opens, so repeated calls do not open it twice;
        // it stays set until announceOver or a failed launch.
        if (!safeToInstall() || announcing) return
        announcing = true
        Report.crumb("update", "announcing build ${ready.manifest.versionCode}")
        try {
            UpdatingActivity.openInstall(context, ready.manifest.versionCode)
        } catch (e: Exception) {
            // Cleared on failure so a later call can try to open the screen again.
            announcing = false
            Report.error("update.announce", e)
        }
    }

    fun announceOver() {
        announcing = false
    }

    /**
     * Installs as soon as a build is downloaded, ignoring safeToInstall; onState is called on the
     * new thread.
     */
    fun installNow(context: Context, onState: (UpdateState) -> Unit) {
        Thread { runCheck(context, installWhenReady = true, manual = true, onState = onState) }.start()
    }

    @JvmStatic
    fun onAppStart(context: Context) {
        reportAppliedUpdate(context)
        ensureRelaunchPermission()
        ensurePeriodic(context)
        // Runs before autoCheck so that, if it opens UpdatingActivity, announcing is already set
        // and autoCheck falls back to a silent background check.
        installPendingIfSafe(context)
        autoCheck(context)
    }

    // Grants the overlay permission via root so the app can be relaunched after installing.
    private fun ensureRelaunchPermission() {
        // The flag is set before the thread starts, so only the first call tries the grant, even
        // if it fails.
        if (relaunchPermissionEnsured) return
        relaunchPermissionEnsured = true
        Thread {
            try {
                // waitFor blocks only the background thread; an exit code of 0 counts as success.
                val code = Runtime.getRuntime().exec(arrayOf(
                    "su", "0", "cmd", "appops", "set",
                    "com.prilavik.its", "SYSTEM_ALERT_WINDOW", "allow"
                )).waitFor()
                if (code != 0) {
                    Report.warn("update.appops", "Could not grant the relaunch permission")
                }
            } catch (e: Exception) {
                Report.error("update.appops", e)
            }
        }.start()
    }

    fun checkNow(context: Context, onState: (UpdateState) -> Unit) {
        // Whether it installs is decided at call time; otherwise a found build becomes pending.
        Thread { runCheck(context, installWhenReady = safeToInstall(), manual = true, onState = onState) }.start()
    }

    private fun autoCheck(context: Context) {
        val now = System.currentTimeMillis()
        // 4 * 60 * 60 * 1000 = 14,400,000 ms; calls within four hours of the last accepted check
        // are dropped.
        if (now - lastAutoCheck < 4 * 60 * 60 * 1000L) return
        lastAutoCheck = now
        // When it is safe, UpdatingActivity's check screen does the check. Otherwise the check
        // runs silently with installWhenReady false, so a new build only becomes pending.
        if (safeToInstall() && !announcing) {
            announcing = true
            try {
                UpdatingActivity.openCheck(context.applicationContext)
            } catch (e: Exception) {
                announcing = false
                Report.error("update.announce", e)
            }
        } else {
            Thread { runCheck(context, installWhenReady = false, manual = false) {} }.start()
        }
    }

    private fun ensurePeriodic(context: Context) {
        // The lock makes sure only one timer is created when several calls arrive together.
        synchronized(this) {
            if (periodic != null) return
            val appContext = context.applicationContext
            // The daemon timer first fires four hours after scheduling, then every four hours, and
            // it uses the application context.
            periodic = Timer("kiosk-update", true).apply {
                schedule(object : TimerTask() {
                    override fun run() = autoCheck(appContext)
                }, 4 * 60 * 60 * 1000L, 4 * 60 * 60 * 1000L)
            }
        }
    }

    private fun runCheck(
        context: Context,
        installWhenReady: Boolean,
        manual: Boolean,
        onState: (UpdateState) -> Unit
    ) {
        // The busy test and the set share the object's lock, so two checks cannot both start; the
        // later one gets a "busy" Failed.
        synchronized(this) {
            if (running) {
                onState(UpdateState.Failed("busy", "An update check is already running."))
                return
            }
            running = true
        }
        try {
            Report.crumb("update", "${if (manual) "manual" else "auto"} check, build 26")
            var target: UpdateManifest? = null
            // Remembers the manifest from the Downloading state so download progress can be
            // attached to it; progress that arrives before then is dropped.
            val observer: (UpdateState) -> Unit = { state ->
                if (state is UpdateState.Downloading) target = state.target
                onState(state)
            }
            val port = HttpUpdatePort(
                File(context.applicationContext.filesDir, "updates"),
                RootInstaller::install
            ) { percent ->
                target?.let { onState(UpdateState.Downloading(it, percent.toFloat())) }
            }
            // Every state, including this outcome, has already reached the observer; this branch
            // only updates pending and logs.
            when (val outcome = UpdateFlow(port, 26, observer).run(installWhenReady)) {
                is UpdateState.UpToDate -> {
                    pending = null
                    Report.crumb("update", "up to date")
                }
                is UpdateState.Ready -> {
                    pending = Pending(outcome.target, outcome.path)
                    Report.info("update.ready",
                        "Build ${outcome.target.versionCode} downloaded; installs at the next safe moment")
                }
                is UpdateState.Installing -> Report.info("update.installing",
                    "Installing build ${outcome.target.versionCode} over 26")
                is UpdateState.Failed -> Report.warn("update.${outcome.where}", outcome.detail)
                else -> Unit
            }
        } finally {
            // Cleared in finally so an exception does not block every later check.
            running = false
        }
    }

    private fun reportAppliedUpdate(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val before = prefs.getInt(KEY_LAST_RUNNING, -1)
            // Stored 24 gives justUpdatedFrom = 24. Stored -1 (nothing saved yet) or 26 reports
            // nothing.
            if (before in 1 until 26) {
                justUpdatedFrom = before
                Report.info("update.applied",
                    "Now running build 26 (was $before)")
            }
            // Any value other than 26, including one above it, is overwritten; writing only on
            // change avoids a write on each start.
            if (before != 26) {
                prefs.edit().putInt(KEY_LAST_RUNNING, 26).apply()
            }
        } catch (e: Exception) {
            Report.error("update.applied", e)
        }
    }
}
