package com.prilavik.its.ui.setup

/**
 * Each call hands network choice to host. Behaves the same as SetupWifiStepChooseNetwork.
 */
private class SetupWifiStepChooseNetworkAlt(private val host: SetupHost) : () -> Unit {
    override fun invoke() { host.chooseNetwork() }
}
