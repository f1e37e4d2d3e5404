package com.prilavik.its.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

import kotlinx.coroutines.CoroutineScope

/**
 * Shows one screen per PrintPhase. The caller owns all the state passed in, so recomposing keeps
 * the phase, the printed slot and the message.
 */
@Composable
private fun StepContent(
  palette: KioskPalette,
  scope: CoroutineScope,
  host: SetupHost,
  trouble: MutableState<String?>,

  printPhase: MutableState<PrintPhase>,
  printedSlot: MutableState<String?>,

) {
  when (printPhase.value) {
    PrintPhase.IDLE -> {
      PrinterGlyph(110.dp, palette.textB3)
      Text("Print one test band", color = palette.ink, style = KioskType.black(40.sp), modifier = Modifier.padding(top = 26.dp))
      // While trouble holds a message, it replaces the hint and turns red. A null message restores
      // the hint in the muted colour.
      Text(trouble.value ?: "Watch the two printers and note which one feeds a band.",
        color = if (trouble.value != null) Brand.red else palette.textA6, style = KioskType.body(24.sp, 34.sp),
        textAlign = TextAlign.Center, modifier = Modifier.padding(top = 16.dp).widthIn(max = 660.dp))
      Box(Modifier.padding(top = 34.dp).width(560.dp)) {
        SetupButton("Run test print", onClick = { runPrinterTest(scope, trouble, printPhase, host, printedSlot) })
      }
    }
    PrintPhase.PRINTING -> {
      Spinner(130.dp)
      Text("Printing…", color = Brand.orange, style = KioskType.black(42.sp), modifier = Modifier.padding(top = 30.dp))
      Text("Watch which side the band comes out of.", color = palette.textA6, style = KioskType.bold(24.sp), modifier = Modifier.padding(top = 14.dp))
    }
    PrintPhase.ASKING -> {
      Text("Which side did the band come out of?", color = palette.ink, style = KioskType.black(44.sp, em(-0.02f)), textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 760.dp))
      Row(Modifier.fillMaxWidth().padding(top = 34.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        SideButton("Left", primary = true, modifier = Modifier.weight(1f)) {
          // If printedSlot is still null, the answer is recorded against slot "A". The side is
          // recorded before the phase moves to DONE.
          host.recordPrinterSide(printedSlot.value ?: "A", left = true); printPhase.value = PrintPhase.DONE
        }
        SideButton("Right", primary = false, modifier = Modifier.weight(1f)) {
          host.recordPrinterSide(printedSlot.value ?: "A", left = false); printPhase.value = PrintPhase.DONE
        }
      }
      // A retry runs the same test as the first attempt. runPrinterTest gets the same state
      // holders, so it can move the phase again.
      Box(Modifier.padding(top = 22.dp)) { TextAction("Nothing printed? — try again", onClick = { runPrinterTest(scope, trouble, printPhase, host, printedSlot) }) }
    }
    PrintPhase.DONE -> {
      CheckGlyph(96.dp, Brand.orange)
      Text("Printers mapped", color = palette.ink, style = KioskType.black(40.sp), modifier = Modifier.padding(top = 24.dp))
      Row(Modifier.fillMaxWidth().padding(top = 26.dp), horizontalArrangement = Arrangement.spacedBy(22.dp)) {
        SlotCard(letter = "A", name = "Left printer", role = "Primary", modifier = Modifier.weight(1f))
        SlotCard(letter = "B", name = "Right printer", role = "Backup", modifier = Modifier.weight(1f))
      }
      // Lets the mapping be redone from DONE without leaving this step.
      Box(Modifier.padding(top = 22.dp)) { TextAction("Test again", onClick = { runPrinterTest(scope, trouble, printPhase, host, printedSlot) }) }
    }
  }
}
