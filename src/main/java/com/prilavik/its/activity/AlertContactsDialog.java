/*
 * Shows a fullscreen, read-only list of alert contacts from a list copied at construction. Each
 * contact becomes one inflated row with its name and phone formatted by AlertContacts, and a
 * separate empty view shows only when the list is empty.
 */
package com.prilavik.its.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavik.its.KioskTheme;
import com.prilavik.its.R;
import com.prilavik.its.alerts.AlertContacts;
import com.prilavik.its.view.KioskDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only "Alert Contacts" popup: lists each contact's name and formatted phone, or an empty
 * view when there are none. Themed via {@link KioskTheme}; fullscreen via
 * {@link KioskDialogHelper}.
 */
public class AlertContactsDialog extends Dialog {

    private final List<AlertContacts.Contact> contacts;

    public AlertContactsDialog(Context context, List<AlertContacts.Contact> contacts) {
        // Wraps the caller's context with the kiosk theme, and the translucent no-title style lets
        // the layout's scrim cover the screen.
        super(KioskTheme.wrap(context), android.R.style.Theme_Translucent_NoTitleBar);
        // Copies the list so later changes by the caller do not affect the dialog; null is
        // replaced by AlertContacts.none().
        this.contacts = new ArrayList<>(contacts == null ? AlertContacts.none() : contacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KioskDialogHelper.applyFullscreen(getWindow());
        setContentView(R.layout.dialog_alert_contacts);

        // A tap on the scrim outside the card or on Done both close the dialog.
        findViewById(R.id.acScrim).setOnClickListener(v -> dismiss());
        findViewById(R.id.acDoneBtn).setOnClickListener(v -> dismiss());
        ((TextView) findViewById(R.id.acHint)).setText(
                "Turn Kiosk Warnings on or off for each person under Staff → Communications "
                        + "in the dashboard.");

        ViewGroup list = findViewById(R.id.acList);
        View emptyView = findViewById(R.id.acEmpty);
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inf = LayoutInflater.from(getContext());
        for (AlertContacts.Contact c : contacts) {
            // Inflates with attachToRoot false so the row gets the list's layout params, then adds
            // it explicitly.
            View row = inf.inflate(R.layout.alert_contact_row, list, false);
            ((TextView) row.findViewById(R.id.acName)).setText(c.name);
            ((TextView) row.findViewById(R.id.acPhone)).setText(AlertContacts.formatPhone(c));
            list.addView(row);
        }
    }
}
