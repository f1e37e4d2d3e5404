package com.prilavik.its.ui.settings

/**
 * State machine for the settings Updates row.
 */
sealed interface UpdatePhase {
    /** Idle; no update found. */
    data object NoUpdate : UpdatePhase
    /** Update check in flight. */
    data object Checking : UpdatePhase
    /** An update is available; [progress], when non-null, is the download progress. */
    data class Found(val build: Int, val progress: Float? = null) : UpdatePhase
    /** Downloaded and about to be installed. */
    data class Installing(val build: Int?) : UpdatePhase
    /** Check, download or install failed; [detail] is a short reason. */
    data class Failed(val detail: String) : UpdatePhase
}
