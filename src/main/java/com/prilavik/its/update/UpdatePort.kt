/*
 * Network and install steps for UpdateFlow; null or false signals failure.
 */
package com.prilavik.its.update

interface UpdatePort {
    fun fetchManifest(): String?
    fun download(manifest: UpdateManifest): String?
    fun install(path: String): Boolean
}
