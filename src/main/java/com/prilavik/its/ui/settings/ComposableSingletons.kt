package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.prilavik.its.R
import com.prilavik.its.ui.theme.Brand

/**
 * Each field holds one lambda instance shared by every caller instead of being rebuilt per
 * composition.
 */
@Suppress("ktlint", "UNCHECKED_CAST")
object `ComposableSingletons$SettingsSheetKt` {
  /**
   * The key repeats the name suffix; false leaves the lambda untracked, as its body captures
   * nothing.
   */
  internal val `lambda$-75931648`: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -75931648,
    false,
    @Composable {
      Box(
          Modifier
              .size(14.dp)
              .background(
                  color = Brand.green,
                  shape = CircleShape,
              ),
      )
    },
  ) as Function2<Composer, Int, Unit>

  internal val `lambda$-176921673`: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -176921673,
    false,
    @Composable {
      // Color.Unspecified keeps the drawable's own colours rather than tinting it.
      Icon(
          painter = painterResource(R.drawable.ic_kiosk_printer),
          contentDescription = "Printer",
          modifier = Modifier.size(22.dp),
          tint = Color.Unspecified,
      )
    },
  ) as Function2<Composer, Int, Unit>

  internal val `lambda$650804882`: Function2<Composer, Int, Unit> = composableLambdaInstance(
    650804882,
    false,
    @Composable {
      // Tinted brand green, unlike the printer icon, which keeps its colours.
      Icon(
          painter = painterResource(R.drawable.ic_kiosk_phone),
          contentDescription = "Print alert contact",
          modifier = Modifier.size(24.dp),
          tint = Brand.green,
      )
    },
  ) as Function2<Composer, Int, Unit>
}
