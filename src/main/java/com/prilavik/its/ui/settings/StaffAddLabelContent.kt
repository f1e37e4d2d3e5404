package com.prilavik.its.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.prilavik.its.alerts.AlertContacts
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

@Composable
private fun StaffAddLabelContent(staff: AlertContacts.Staff) {
    // Staff without a phone get no add label, so this renders nothing for them.
    if (staff.hasPhone()) {
        Text("+ ADD", color = Brand.orange, style = KioskType.black(14.sp, em(0.1f)))
    }
}
