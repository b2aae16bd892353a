/*
 * Draws a registration form as the body of a composable column. Each field reads and writes a
 * MutableState owned by the caller, and each input lambda drops any edit that goes past that
 * field's length cap. Phone, CIN and password validity arrive as precomputed booleans, which the
 * form only displays and combines with its own length checks to enable the submit button. The
 * button passes every current value and onBack to vm.register, while action supplies the busy and
 * error status that the form shows below the fields.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ma.krilih.app.R
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.MoroccoCityPicker
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * Implementing the composable ColumnScope lambda type lets an instance go wherever column content
 * is expected. The class holds state holders rather than plain strings, so each recomposition
 * reads the current text.
 */
internal class RegisterScreenColumnContent(
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>,
    private val phoneValid: Boolean,
    private val city: MutableState<String>,
    private val address: MutableState<String>,
    private val cin: MutableState<String>,
    private val cinValid: Boolean,
    private val strongPassword: Boolean,
    private val vm: KrilihViewModel,
    private val confirmed: MutableState<Boolean>,
    private val onBack: () -> Unit,
    private val password: MutableState<String>,
    private val action: State<ActionState>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * columnScope is never used here; the form builds its own nested Column with 18dp padding and
     * 10dp gaps between items.
     */
    @Composable
    override fun invoke(
        columnScope: ColumnScope,
    ) {
        Column(
            Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
            Text(stringResource(R.string.register), color = KrilihPalette.greenDark, style = MaterialTheme.typography.headlineSmall)
            Text(
                stringResource(R.string.contract_identity_notice),
                color = KrilihPalette.soft,
                style = MaterialTheme.typography.bodySmall,
            )
            OutlinedTextField(
                name.value,
                {
                    // An edit longer than 100 characters is rejected whole, not cut short. Pasting
                    // text that would make the name 101 characters leaves the old value in place.
                    if (it.length <= 100) {name.value = it}
                },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.full_name)) },
                singleLine = true,
                            )
            OutlinedTextField(
                email.value,
                {
                    // The same reject-whole rule applies to email, with a cap of 254 characters.
                    if (it.length <= 254) {email.value = it}
                },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.email)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                            )
            // The field shows an error only when the phone is non-blank and phoneValid is false,
            // so an empty field is never flagged. phoneValid is not recomputed from phone here.
            OutlinedTextField(
                phone.value,
                {
                    if (it.length <= 20) {phone.value = it}
                },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.phone)) },
                singleLine = true,
                isError = phone.value.isNotBlank() && !phoneValid,
                supportingText = {
                    if (phoneValid) {
                        // The check mark appears in the supporting slot only while phoneValid is
                        // true.
                        Text("✓", color = KrilihPalette.green, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
                    }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            // Every city selection is stored as given, with no length check.
            MoroccoCityPicker(
                city.value,
                {city.value = it},
                stringResource(R.string.select_city),
                                )
            OutlinedTextField(
                address.value,
                {
                    // The address is capped at 300 characters and shows two to three lines.
                    if (it.length <= 300) {address.value = it}
                },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.address)) },
                maxLines = 3,
                minLines = 2,
                            )
            OutlinedTextField(
                cin.value,
                {
                    // The length check runs on the raw input, and only accepted text is uppercased
                    // before it is stored.
                    if (it.length <= 20) {cin.value = it.uppercase()}
                },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.cin_cne)) },
                singleLine = true,
                supportingText = { Text(stringResource(R.string.cin_hint)) },
                isError = cin.value.isNotBlank() && !cinValid,
                            )
            OutlinedTextField(
                password.value,
                {
                    // The password is capped at 128 characters and masked on screen; the check
                    // mark below depends only on strongPassword.
                    if (it.length <= 128) {password.value = it}
                },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.password)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                supportingText = {
                    if (strongPassword) {
                        Text("✓", color = KrilihPalette.green, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
                    }
                },
                            )
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
                ) {
                // confirmed is both a condition for enabling submit and an argument to register.
                Checkbox(confirmed.value, { confirmed.value = it })
                Spacer(Modifier.width(6.dp))
                // weight(1f) makes the notice wrap within the width left after the checkbox, and
                // the 10dp top padding lines it up with the box.
                Text(
                    stringResource(R.string.confirm_contract_info),
                    modifier = Modifier.weight(1f).padding(top = 10.dp),
                    color = KrilihPalette.text,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The error line appears only while action carries a non-null error.
            action.value.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Submit is enabled only when the form is not busy, the name has at least 2
            // characters, the email contains '@', the city has at least 2 characters and the
            // address at least 5. phoneValid, cinValid, strongPassword and confirmed must also be
            // true. For example, the address "Rue 1" (5 chars) passes and "Rue" fails.
            Button(
                {vm.register(name.value, email.value, phone.value, city.value, address.value, cin.value, confirmed.value, password.value, onBack)},
                Modifier.fillMaxWidth(),
                enabled = !action.value.busy && name.value.length >= 2 && email.value.contains('@') && phoneValid && city.value.length >= 2 && address.value.length >= 5 && cinValid && strongPassword && confirmed.value,
                            ) {
                // While busy, the button is disabled and shows an 18dp spinner in place of its
                // label, so register cannot be called a second time.
                if (action.value.busy) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.register))
                }
            }
        }
    }
}
