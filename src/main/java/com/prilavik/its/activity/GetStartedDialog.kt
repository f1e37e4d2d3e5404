/*
 * Full-screen translucent dialog that shows a QR code, generated when the dialog is created,
 * pointing to a fixed guide address. Tapping the scrim, the close button or the main button
 * dismisses it, and nothing else happens.
 */
package com.prilavik.its.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.prilavik.its.R
import com.prilavik.its.view.KioskDialogHelper

/** The start screen's "get started" card: a QR code to the kiosk guide; scrim, close and button dismiss it. */
class GetStartedDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_get_started)
        window?.let { KioskDialogHelper.applyFullscreen(it) }
        requireViewById<ImageView>(R.id.getStartedQrImage).setImageBitmap(KioskDialogHelper.generateQr("kiosk.example/demo", 320))
        // All three views share the same dismiss action, so the button has no separate confirm
        // path.
        for (id in intArrayOf(R.id.getStartedScrim, R.id.getStartedClose, R.id.getStartedButton)) {
            requireViewById<View>(id).setOnClickListener { dismiss() }
        }
    }
}
