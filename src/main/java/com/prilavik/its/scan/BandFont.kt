package com.prilavik.its.scan

/** The two fonts the band draws with. */
enum class BandFont { MEDIUM, MEDIUM_ITALIC }
