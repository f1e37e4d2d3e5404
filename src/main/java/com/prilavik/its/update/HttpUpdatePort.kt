/*
 * Runs the update flow over HTTP. fetchManifest returns the raw manifest text, download turns a
 * parsed UpdateManifest into a local APK path whose hash has been checked, and install passes that
 * path to the injected installer. Failures are reported through Report and come back as null or
 * false instead of being thrown. The updates directory is shared state: download reuses, writes,
 * deletes and prunes files there, and the name pattern it writes is the one prune matches.
 */
package com.prilavik.its.update

import com.prilavik.its.KioskSettings
import com.prilavik.its.crash.Report
import com.prilavik.its.net.KioskHttp
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * The real [UpdatePort]: fetches `manifest.json`, downloads the versioned APK into
 * [updatesDir], and verifies its SHA-256 against the manifest before handing back its path.
 *
 *  - **Integrity**: the APK's SHA-256 must match the manifest's. The manifest itself is not
 *    signed.
 *  - Requests are plain HTTPS GETs without an Authorization header.
 *
 * An already downloaded build whose hash still matches is reused instead of being fetched
 * again. Installs are handed to [installer].
 */
class HttpUpdatePort(
    private val updatesDir: File,
    private val installer: (apkPath: String) -> Boolean,
    private val onProgress: (Float) -> Unit = {}
) : UpdatePort {

    // Returns null on a non-2xx status, on a missing body or on any exception, so callers only
    // ever see a complete body or null.
    override fun fetchManifest(): String? = try {
        val request = Request.Builder()
            .url(KioskSettings.url("https://updates.example/builds/manifest.json"))
            .build()
        KioskHttp.client().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Report.warn("update.manifest_http", "Manifest fetch returned HTTP ${response.code}")
                null
            } else {
                response.body?.string()
            }
        }
    } catch (e: Exception) {
        Report.crumb("update", "manifest fetch failed: ${e.javaClass.simpleName}: ${e.message}")
        null
    }

    override fun download(manifest: UpdateManifest): String? {
        // The name is keyed by versionCode, so version 42 becomes update-v42.apk, and prune's
        // regex and number parsing depend on this exact shape.
        val apkFile = File(updatesDir, "update-v${manifest.versionCode}.apk")
        return try {
            updatesDir.mkdirs()
            // The comparison is exact string equality against lowercase hex, so a manifest hash
            // written in uppercase never matches and forces a fresh download.
            if (apkFile.exists() && sha256(apkFile) == manifest.sha256) {
                // Already downloaded and verified.
                Report.crumb("update", "build ${manifest.versionCode} already downloaded and verified")
                apkFile.absolutePath
            } else {
                val request = Request.Builder().url(manifest.apkUrl).build()
                KioskHttp.client().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Report.warn("update.download_http", "APK download returned HTTP ${response.code}")
                        // This returns from download itself, not just the lambda, and use still
                        // closes the response on the way out.
                        return null
                    }
                    val body = response.body ?: return null
                    // Content-Length wins when it is positive. A chunked body reports -1, so it
                    // falls back to sizeBytes, and if both are unknown total is 0 and no progress
                    // is reported.
                    val total = body.contentLength().takeIf { it > 0 }
                        ?: manifest.sizeBytes.takeIf { it > 0 } ?: 0L
                    var downloaded = 0L
                    var lastPercent = -1
                    // The hash is built while streaming, so the file never has to be read a second
                    // time.
                    val digest = MessageDigest.getInstance("SHA-256")
                    FileOutputStream(apkFile).use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                digest.update(buffer, 0, read)
                                out.write(buffer, 0, read)
                                downloaded += read
                                if (total > 0) {
                                    // With 2,621,440 of 5,000,000 bytes this gives 52 and
                                    // onProgress(0.52). The clamp stops the value at 100 if more
                                    // bytes arrive than expected, and the lastPercent check limits
                                    // callbacks to at most 101.
                                    val percent = ((100 * downloaded) / total).toInt().coerceIn(0, 100)
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        onProgress(percent / 100f)
                                    }
                                }
                            }
                        }
                    }
                    val actual = digest.digest().joinToString("") { "%02x".format(it) }
                    if (actual != manifest.sha256) {
                        Report.warn(
                            "update.checksum",
                            "Downloaded build ${manifest.versionCode} hash mismatch",
                            "expected", manifest.sha256,
                            "actual", actual
                        )
                        // Deleting the bad file means the next call downloads again instead of
                        // retrying the reuse check.
                        apkFile.delete()
                        return null
                    }
                    // Keep only the current and previous build on disk.
                    prune(keep = manifest.versionCode)
                    apkFile.absolutePath
                }
            }
        } catch (e: Exception) {
            // This also deletes a partly written file after a mid-stream I/O failure.
            Report.error("update.download", e)
            apkFile.delete()
            null
        }
    }

    override fun install(path: String): Boolean = installer(path)

    /** Deletes older versioned APKs in the updates dir, keeping [keep] and its predecessor. */
    private fun prune(keep: Int) {
        // With v40, v41 and v42 present and keep=42, the sorted rest is v41 then v40, v41 survives
        // the drop, and v40 is deleted. A higher leftover version would be the one kept instead.
        updatesDir.listFiles { f -> f.name.matches(Regex("update-v\\d+\\.apk")) }?.toList().orEmpty()
            .filterNot { it.name == "update-v$keep.apk" }
            .sortedByDescending { it.name.removePrefix("update-v").removeSuffix(".apk").toIntOrNull() ?: 0 }
            .drop(1) // one predecessor kept
            .forEach { it.delete() }
    }

    // It uses the same chunked hashing and lowercase hex as download, so the reuse check compares
    // like with like.
    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
