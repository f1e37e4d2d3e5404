package com.prilavik.its.scan

/** A bitmap's size in pixels. */
data class ImageSize(val width: Int, val height: Int)
