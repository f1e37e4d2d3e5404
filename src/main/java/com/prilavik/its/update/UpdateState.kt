/*
 * Models each phase of an app update as a closed set of states, most carrying the target manifest,
 * a file path, or failure details.
 */
package com.prilavik.its.update

sealed interface UpdateState {
    data object Checking : UpdateState
    data class UpToDate(val versionCode: Int) : UpdateState
    /**
     * Progress starts at 0f when not given.
     */
    data class Downloading(val target: UpdateManifest, val progress: Float = 0f) : UpdateState
    data class Ready(val target: UpdateManifest, val path: String) : UpdateState
    data class Installing(val target: UpdateManifest) : UpdateState
    data class Failed(val where: String, val detail: String) : UpdateState
}
