/*
 * Full-screen number-pad dialog backed by NumPadInput, which holds the typed value and its limit.
 * Each key updates the input and then redraws the value and hint. Done passes input.commit() to
 * onValue before dismissing, while close and the scrim dismiss without calling onValue.
 */
package com.prilavik.its.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prilavik.its.R
import com.prilavik.its.input.NumPadInput
import com.prilavik.its.view.KioskDialogHelper

/** A number pad over the screen: [title], a value seeded with [initial], at most [max] [unit]; Done hands the value on. */
class KioskNumPadDialog(
    context: Context,
    private val title: String,
    initial: Int,
    max: Int,
    private val unit: String,
    private val onValue: (Int) -> Unit,
) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    private val input = NumPadInput(initial, max)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_numpad)
        window?.let { KioskDialogHelper.applyFullscreen(it) }
        requireViewById<TextView>(R.id.npLabel).text = title
        requireViewById<TextView>(R.id.npSuffix).text = unit
        val digits = intArrayOf(R.id.np_0, R.id.np_1, R.id.np_2, R.id.np_3, R.id.np_4, R.id.np_5, R.id.np_6, R.id.np_7, R.id.np_8, R.id.np_9)
        // forEachIndexed pairs each view with its index, so the ids must stay in order from 0 to 9
        // for each key to enter its own digit.
        digits.forEachIndexed { digit, id -> requireViewById<View>(id).setOnClickListener { input.press(digit); show(input) } }
        requireViewById<View>(R.id.np_back).setOnClickListener { input.backspace(); show(input) }
        requireViewById<View>(R.id.np_clear).setOnClickListener { input.clear(); show(input) }
        requireViewById<View>(R.id.npDone).setOnClickListener {
            onValue(input.commit())
            dismiss()
        }
        requireViewById<View>(R.id.npClose).setOnClickListener { dismiss() }
        requireViewById<View>(R.id.npScrim).setOnClickListener { dismiss() }
        // Draws the seeded value and hint before any key is pressed.
        show(input)
    }

    private fun show(input: NumPadInput) {
        requireViewById<TextView>(R.id.npValue).text = input.display()
        requireViewById<TextView>(R.id.npHint).apply {
            text = input.hint()
            // The hint takes the warning colour while the value is over max. Done still works then
            // and hands on whatever commit returns.
            setTextColor(if (input.isOverMax) Color.parseColor("#ED4337") else Color.parseColor("#99FFFFFF"))
        }
    }
}
