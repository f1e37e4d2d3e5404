/*
 * Holds the update server's description of a build and parses it from JSON, returning null instead
 * of throwing when the answer cannot be used.
 */
package com.prilavik.its.update

import org.json.JSONObject

data class UpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val sizeBytes: Long
) {
    companion object {
        @JvmStatic
        fun parse(body: String?): UpdateManifest? {
            if (body.isNullOrBlank()) return null
            return try {
                val o = JSONObject(body)
                val code = o.optInt("versionCode", -1)
                val url = o.optString("apkUrl", "")
                val hash = o.optString("sha256", "")
                // Rejects a missing or non-positive versionCode, an empty apkUrl, or a sha256 that
                // is not exactly 64 characters; versionCode 0, for example, returns null.
                if (code <= 0 || url.isEmpty() || hash.length != 64) return null
                // versionName defaults to "?" and sizeBytes to -1 when absent; sha256 is stored
                // lowercased.
                UpdateManifest(
                    versionCode = code,
                    versionName = o.optString("versionName", "?"),
                    apkUrl = url,
                    sha256 = hash.lowercase(),
                    sizeBytes = o.optLong("sizeBytes", -1L)
                )
            } catch (e: Exception) {
                // Malformed JSON ends here as null.
                null
            }
        }
    }
}
