package com.prilavik.its.ui.setup

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Every call reruns setupPrinterStepRun with the same captured state. The First and Third variants
 * behave identically.
 */
private class SetupPrinterStepRunSecond(
    private val scope: CoroutineScope,
    private val trouble: MutableState<String?>,
    private val phase: MutableState<PrintPhase>,
    private val host: SetupHost,
    private val printedSlot: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setupPrinterStepRun(scope, trouble, phase, host, printedSlot)
    }
}
