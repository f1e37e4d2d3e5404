/*
 * Two kinds of band drawing step: a sized image, or styled text, each at x, y.
 */
package com.prilavik.its.scan

sealed interface BandOp {
    data class Image(val x: Int, val y: Int, val image: BandImage, val width: Int, val height: Int) : BandOp
    data class Text(val x: Int, val y: Int, val font: BandFont, val size: Int, val rotated: Boolean, val text: String) : BandOp
}
