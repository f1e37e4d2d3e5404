/*
 * Declares a one-method callback contract, back(), that implementers must supply.
 */
package com.prilavik.its.ui.auth

interface LoginScreenActions {

    fun back()
}
