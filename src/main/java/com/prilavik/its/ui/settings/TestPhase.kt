package com.prilavik.its.ui.settings

/**
 * Declaration order fixes ordinals; reordering changes any comparison or storage that uses them.
 */
enum class TestPhase { IDLE, PRINTING, DONE, FAILED }
