/*
 * Draws the login form from state the caller owns: the email and password text, the remember-email
 * flag, and an ActionState whose busy and error fields drive the spinner, the error line and
 * whether the button is enabled. Pressing the login button passes the current email and password
 * to the view model's login. The callback given to that call then saves or clears the remembered
 * email in SharedPreferences and calls onBack. The register and forgot-password buttons only leave
 * the form, through onRegister or a browser intent.
 */
package ma.krilih.app.ui.screens

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ma.krilih.app.R
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * Keeps no state of its own, so every recomposition reads the current values from the MutableState
 * and State objects it was given.
 */
class LoginScreenColumnContent(
	private val email: MutableState<String>,
	private val vm: KrilihViewModel,
	private val rememberEmail: MutableState<Boolean>,
	private val prefs: SharedPreferences,
	private val onBack: () -> Unit,
	private val onRegister: () -> Unit,
	private val context: Context,
	private val password: MutableState<String>,
	private val action: State<ActionState>
) {
	@Composable fun ColumnScope.Content() {
		Column(
			modifier = Modifier.padding(18.dp),
			verticalArrangement = Arrangement.spacedBy(12.dp)
		) {
			Text(
				text = stringResource(R.string.login),
				color = KrilihPalette.greenDark,
				style = MaterialTheme.typography.headlineSmall
			)
			// An edit longer than 254 characters is dropped whole rather than cut short, so
			// pasting a 300-character string leaves the field as it was.
			OutlinedTextField(
				value = email.value,
				onValueChange = remember(email) { { newValue: String ->
					if (newValue.length <= 254) {
						// A different email invalidates the password typed so far.
						if (newValue != email.value && password.value.isNotEmpty()) {
							password.value = ""
						}
						email.value = newValue
					}
				} },
				modifier = Modifier.fillMaxWidth(),
				label = { Text(stringResource(R.string.email)) },
				keyboardOptions = KeyboardOptions(
					keyboardType = KeyboardType.Email,
					imeAction = ImeAction.Next
				),
				singleLine = true
			)
			// Same rule with a 128-character cap; the dots come only from the visual
			// transformation, and the state holds the plain text.
			OutlinedTextField(
				value = password.value,
				onValueChange = remember { { newValue: String ->
					if (newValue.length <= 128) {
						password.value = newValue
					}
				} },
				modifier = Modifier.fillMaxWidth(),
				label = { Text(stringResource(R.string.password)) },
				visualTransformation = PasswordVisualTransformation(),
				keyboardOptions = KeyboardOptions(
					keyboardType = KeyboardType.Password,
					imeAction = ImeAction.Done
				),
				singleLine = true
			)
			Row(verticalAlignment = Alignment.CenterVertically) {
				Checkbox(
					checked = rememberEmail.value,
					onCheckedChange = remember(rememberEmail) { { checked: Boolean ->
						rememberEmail.value = checked
					} }
				)
				Text(stringResource(R.string.remember_email), color = KrilihPalette.soft)
			}
			// The error line shows only while the ActionState carries an error; null hides it.
			action.value.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
			// The button stays disabled while busy, or while either field is blank or only
			// whitespace, so a second login cannot start during a request.
			Button(
				onClick = remember(vm, email, rememberEmail, prefs, onBack) { {
					vm.login(email.value, password.value) {
						// The checkbox is read when the callback runs, not when the button was
						// pressed, so toggling it during the request changes what is stored.
						if (rememberEmail.value) {
							prefs.edit().putString("remembered_email", email.value.trim()).apply()
						} else {
							prefs.edit().remove("remembered_email").apply()
						}
						onBack()
					}
				} },
				modifier = Modifier.fillMaxWidth(),
				enabled = !action.value.busy && email.value.isNotBlank() && password.value.isNotBlank()
			) {
				LoginButtonContent(action)
			}
			OutlinedButton(onClick = onRegister, modifier = Modifier.fillMaxWidth()) {
				Text(stringResource(R.string.register))
			}
			// Opens the password-reset web page in whichever app handles ACTION_VIEW for that
			// address.
			TextButton(
				onClick = remember(context) { { context.startActivity(Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://app.example/mot-de-passe-oublie.html")
				)) } },
				modifier = Modifier.align(Alignment.CenterHorizontally)
			) {
				Text(stringResource(R.string.forgot_password))
			}
		}
	}
}

/** Spinner while the login runs, the login label otherwise. */
@Composable
fun LoginButtonContent(action: State<ActionState>) {
	// Reads the same busy flag that disables the login button, so the spinner shows only while
	// clicks are blocked.
	if (action.value.busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.login))
}
