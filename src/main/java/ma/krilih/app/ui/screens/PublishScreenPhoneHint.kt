/*
 * Renders the phone-format hint text, coloured soft or error depending on the entered phone.
 */
package ma.krilih.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ma.krilih.app.R
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun PublishScreenPhoneHint(
    phoneValid: Boolean,
    phone: MutableState<String>,
) {
    Text(
        text = stringResource(R.string.moroccan_phone_hint),
        color = when {
            // Blank input stays soft even if phoneValid is false, so the error colour appears only
            // after something is typed.
            phone.value.isBlank() -> KrilihPalette.soft
            phoneValid -> KrilihPalette.soft
            else -> MaterialTheme.colorScheme.error
        },
    )
}
