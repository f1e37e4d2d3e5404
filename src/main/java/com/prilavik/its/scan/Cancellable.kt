/*
 * A single-method interface, so a lambda can serve as the cancel action.
 */
package com.prilavik.its.scan

fun interface Cancellable {
    fun cancel()
}
