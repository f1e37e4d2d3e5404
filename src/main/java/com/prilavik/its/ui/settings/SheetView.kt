package com.prilavik.its.ui.settings

/** Which view the settings sheet is showing. */
enum class SheetView { MAIN, PREVIEW, REPRINT, TESTPRINT }
