package com.prilavik.its.ui.scan

// ── Fault copy ─────────────

private class FaultCopy(val code: String, val label: String, val headline: String, val body: String, val next: String, val icon: Int)
