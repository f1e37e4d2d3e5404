package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.prilavik.its.alerts.AlertContacts
import com.prilavik.its.ui.theme.KioskPalette

@Composable
private fun RecipientRemoveContent(
    palette: KioskPalette,
    state: SettingsUiState,
    contact: AlertContacts.Contact,
    actions: SettingsActions,
) {
    // Prefixing the contact name gives each remove button its own screen-reader description, for
    // example "Remove " plus the name.
    val descriptionPrefix = "Remove "
    // Clip comes after background and border, so only the click ripple is clipped to the rounded
    // shape.
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(palette.chipBg, RoundedCornerShape(10.dp))
            .border(1.dp, palette.cardBorder, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            // Only contacts that already have an id can be removed, and not while staff data is busy
            .clickable(enabled = !state.staffBusy && contact.id != null) {
                // The id is read into a local because a smart cast from the enabled check does not
                // carry into this lambda.
                val id = contact.id
                if (id != null) {
                    // False drops this contact from the recipients rather than deleting the
                    // contact.
                    actions.setRecipient(id, false)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(com.prilavik.its.R.drawable.ic_kiosk_close),
            contentDescription = descriptionPrefix + contact.name,
            modifier = Modifier.size(16.dp),
            tint = palette.ink,
        )
    }
}
