/*
 * Installs an APK with root by starting a detached shell that re-grants the overlay permission,
 * waits six seconds, runs pm install -r, and relaunches IndexActivity on success.
 */
package com.prilavik.its.update

import com.prilavik.its.crash.Report
import kotlin.jvm.JvmStatic

object RootInstaller {

    private const val RELAUNCH = "com.prilavik.its/.activity.IndexActivity"

    @JvmStatic
    fun install(apkPath: String): Boolean {
        // The path is embedded in a shell script, so reject characters the shell would interpret.
        if (apkPath.contains("'") || apkPath.contains("\"") ||
            apkPath.contains("$") || apkPath.contains("`") || apkPath.contains("\\")
        ) return false
        // setsid and the trailing & detach the script, so it keeps running when the install
        // replaces the app process; its output goes to /data/local/tmp/kiosk-update.log.
        val script = "setsid sh -c 'cmd appops set com.prilavik.its SYSTEM_ALERT_WINDOW allow; " +
            "sleep 6; pm install -r \"$apkPath\" && sleep 1 && am start -n $RELAUNCH' " +
            "> /data/local/tmp/kiosk-update.log 2>&1 &"
        return try {
            val code = Runtime.getRuntime()
                .exec(arrayOf("su", "0", "sh", "-c", script)).waitFor()
            if (code != 0) {
                Report.warn("update.su", "su exited non-zero starting the installer")
            }
            // True only means su exited 0 after starting the script; the outcome of the install
            // appears only in the log.
            code == 0
        } catch (e: Exception) {
            Report.error("update.su", e)
            false
        }
    }
}
