/*
 * Wraps a roll's colour code. byCode turns a blank or whitespace-only code into null instead of an
 * empty colour.
 */
package com.prilavik.its

/** The band colour a printer's loaded roll has, by its catalog code. */
data class BandColor(val code: String) {
    companion object {
        /** Null for a blank code. */
        fun byCode(code: String): BandColor? = code.takeIf { it.isNotBlank() }?.let { BandColor(it) }
    }
}
