/*
 * Renders a chat composer row: a text field bound to caller-owned text state and a send button
 * that passes that text to the view model. Typing writes straight into the shared state. Clearing
 * is handed to sendMessage as a callback, so the text stays until the view model calls it.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ma.krilih.app.R
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel

/**
 * The caller holds textState, so the draft outlives recomposition and can be read or reset
 * elsewhere.
 */
@Composable
internal fun ChatInputRow(
    textState: MutableState<String>,
    viewModel: KrilihViewModel,
    id: String,
    actionState: State<ActionState>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the width the icon button leaves free.
        OutlinedTextField(
            value = textState.value,
            onValueChange = {
                // Input longer than 2000 characters is ignored
                if (it.length <= 2000) {
                    // An edit past the limit is dropped whole, not truncated: pasting into a
                    // 1990-character draft to reach 2010 keeps the old 1990.
                    textState.value = it
                }
            },
            modifier = Modifier.weight(1f),
            placeholder = { Text(stringResource(R.string.message_hint)) },
            shape = RoundedCornerShape(15.dp),
        )
        IconButton(
            onClick = {
                viewModel.sendMessage(id, textState.value) { textState.value = "" }
            },
            enabled = id.isNotBlank() &&
                textState.value.isNotBlank() &&
                !actionState.value.busy,
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.send))
        }
    }
}
