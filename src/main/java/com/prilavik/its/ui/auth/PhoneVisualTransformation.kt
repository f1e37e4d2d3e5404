package com.prilavik.its.ui.auth

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.prilavik.its.auth.LoginController

private object PhoneVisualTransformation : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val original = text.text
        val formatted = LoginController.formatPhone(original)
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val mapped = when {
                    original.isEmpty() -> 0
                    // Offsets assume one character before the digits, two after the third digit
                    // and one after the sixth; original offset 5 maps to 8.
                    offset <= 3 -> offset + 1
                    offset <= 6 -> offset + 3
                    else -> offset + 4
                }
                // Clamped because formatted text for partial input can be shorter than the offset
                // math assumes.
                return mapped.coerceIn(0, formatted.length)
            }

            override fun transformedToOriginal(offset: Int): Int {
                val mapped = when {
                    offset <= 1 -> 0
                    offset <= 4 -> offset - 1
                    // Transformed offset 5 falls inside the separator after the third digit, so it
                    // maps back to 3.
                    offset <= 5 -> 3
                    offset <= 9 -> offset - 3
                    else -> offset - 4
                }
                return mapped.coerceIn(0, original.length)
            }
        }

        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
