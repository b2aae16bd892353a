/*
 * Provides reusable form fields: a city picker that filters a fixed list as the user types, and an
 * outlined text field with an icon and an optional error line. Both report their text to the
 * caller, and only the picker's open state is held locally.
 */
package ma.krilih.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ma.krilih.app.data.local.MoroccoCities

/** City field: typing filters MoroccoCities, a suggestion replaces the text. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoroccoCityPicker(selected: String, onSelected: (String) -> Unit, label: String) {
    var expanded by remember { mutableStateOf(false) }
    // Matching is a case-insensitive substring test on the trimmed text, so empty text matches
    // every city. The exact current value is left out, so once a city is picked the menu has
    // nothing to show.
    val matches = MoroccoCities.all.filter { it.contains(selected.trim(), ignoreCase = true) && it != selected }
    ExposedDropdownMenuBox(expanded, { expanded = it }) {
        // Each keystroke reports the text upward and reopens the menu, so editing a picked city
        // shows suggestions again.
        OutlinedTextField(selected, { onSelected(it); expanded = true }, Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable).fillMaxWidth(), label = { Text(label) }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }, singleLine = true, shape = RoundedCornerShape(14.dp))
        // The menu stays hidden while there are no matches, even when expanded is true.
        ExposedDropdownMenu(expanded && matches.isNotEmpty(), { expanded = false }) {
            matches.forEach { city -> DropdownMenuItem(text = { Text(city) }, onClick = { onSelected(city); expanded = false }) }
        }
    }
}

/** Outlined field with a leading icon and an optional error line. */
@Composable
fun KrilihTextField(value: String, onValueChange: (String) -> Unit, label: String, icon: ImageVector, modifier: Modifier = Modifier.fillMaxWidth(), multiline: Boolean = false, keyboardType: KeyboardType = KeyboardType.Text, error: String? = null) {
    // supportingText is null when there is no error, so no empty line is reserved under the field.
    // Multiline fields start at three lines and drop the single-line limit.
    OutlinedTextField(value, onValueChange, modifier, label = { Text(label) }, leadingIcon = { Icon(icon, null) }, isError = error != null, supportingText = error?.let { { Text(it) } }, singleLine = !multiline, minLines = if (multiline) 3 else 1, keyboardOptions = KeyboardOptions(keyboardType = keyboardType), shape = RoundedCornerShape(14.dp))
}
