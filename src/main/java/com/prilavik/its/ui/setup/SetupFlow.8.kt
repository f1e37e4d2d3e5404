package com.prilavik.its.ui.setup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.prilavik.its.ui.theme.Kiosk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Printer-pairing step: runs one test print and asks which side the band came out of,
 * so that printer A ends up on the left.
 */
@Composable
private fun SetupPrinterStep(host: SetupHost, onFinish: () -> Unit, onBack: () -> Unit) {
    val p = Kiosk.palette
    var phase by remember { mutableStateOf(PrintPhase.IDLE) }
    var printedSlot by remember { mutableStateOf<String?>(null) }
    var trouble by remember { mutableStateOf<String?>(null) }
    // This scope is cancelled when the step leaves composition, which drops the pending delay and
    // phase change.
    val scope = rememberCoroutineScope()

    fun run() {
        // Clears the previous error so a retry does not show a stale message.
        trouble = null
        // Switching away from IDLE removes the "Run test print" button, so a second print cannot
        // start while one is in flight.
        phase = PrintPhase.PRINTING
        scope.launch {
            // The test print blocks on USB, so it runs off the main thread.
            val slot = withContext(Dispatchers.IO) { host.testPrint() }
            // A null slot means no printer took the job; going back to IDLE shows the run button
            // again.
            if (slot == null) {
                trouble = "No printer took the job. Check that the printers are powered and their USB cables are seated, then try again."
                phase = PrintPhase.IDLE
            } else {
                printedSlot = slot
                // Give the band time to come out before asking about it.
                delay(2600L)
                phase = PrintPhase.ASKING
            }
        }
    }

    SetupShell(
        2,
        "Step 3 of 4",
        "Which printer is A?",
        "Printer A is the primary and prints most bands \u2014 it must be the LEFT printer. Run one test print and tell the kiosk which side the band came out of. If the pair is wired backwards from the factory, this corrects it.",
        host.snapshot(),
        host.kioskName(),
        {
            Column {
                // Only DONE passes true here; while printing or asking the label already reads
                // "Finish setup".
                SetupButton(
                    if (phase == PrintPhase.IDLE) "Run the test print to continue" else "Finish setup",
                    onFinish,
                    phase == PrintPhase.DONE,
                )
                Spacer(Modifier.height(14.dp))
                SetupButton("Back", onBack, secondary = true)
            }
        },
    ) {
        ContentPanel {
            Column {
                trouble?.let { BasicText(it, style = TextStyle(color = p.danger)) }
                when (phase) {
                    PrintPhase.IDLE -> SetupButton("Run test print", { run() })
                    PrintPhase.PRINTING -> BasicText("Printing\u2026", style = TextStyle(color = p.text))
                    PrintPhase.ASKING -> {
                        BasicText("Which side did the band come out of?", style = TextStyle(color = p.text))
                        SetupButton("Left", {
                            // ASKING is only reached after printedSlot got a non-null slot, so
                            // both answers refer to the printer that printed.
                            host.confirmPrinterA(printedSlot)
                            phase = PrintPhase.DONE
                        })
                        SetupButton("Right", {
                            host.swapPrinters(printedSlot)
                            phase = PrintPhase.DONE
                        })
                        // Reprinting overwrites printedSlot with whichever slot prints next.
                        SetupButton("Print again", { run() }, secondary = true)
                    }
                    PrintPhase.DONE -> BasicText("Printer A is set.", style = TextStyle(color = p.text))
                }
            }
        }
    }
}
