package com.prilavik.its.scan

/** Measures the width of strings in a band font. */
interface TextMeasure {
    fun width(text: String, font: BandFont, size: Int): Int
}
