/*
 * Builds the login and registration screens. Each one keeps its form fields in Compose state and
 * observes the view model's action state. Each clears the previous action when it enters
 * composition, then places a back header, the app header and a card whose fields come from a
 * content helper. Login reads a saved email from private shared preferences. Register recomputes
 * phone, CIN and password validity on every recomposition and hands those flags to its content.
 */
package ma.krilih.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import ma.krilih.app.R
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.KrilihHeader
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * Top bar shared by both screens: a back arrow that calls onBack, then the title. The
 * auto-mirrored icon flips in right-to-left layouts.
 */
@Composable
private fun BackHeader(title: String, onBack: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.surface.copy(alpha = .96f), shadowElevation = 2.dp) {
        Row(Modifier.fillMaxWidth().padding(horizontal=8.dp, vertical=4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription="Back") }
            Text(title, style = MaterialTheme.typography.titleLarge, color = KrilihPalette.text)
        }
    }
}

/**
 * Login form. The email field is pre-filled, and the remember flag set, from the
 * "remembered_email" preference key.
 */
@Composable
fun LoginScreen(vm: KrilihViewModel, onBack: () -> Unit, onRegister: () -> Unit) {
    val context = LocalContext.current
    // Wrapped in remember so the preferences lookup runs once when the screen enters composition,
    // not on every recomposition.
    val prefs = remember { context.getSharedPreferences("krilih_login_preferences", Context.MODE_PRIVATE) }
    // Saveable, so the typed email survives recreation. The stored value is read only for the
    // first value. A missing key falls back to the empty default.
    val email = rememberSaveable { mutableStateOf(prefs.getString("remembered_email", "").orEmpty()) }
    // Plain remember keeps the password out of saved instance state, so it is lost when the
    // activity is recreated.
    val password = remember { mutableStateOf("") }
    // True whenever the key exists, even if the value stored under it is empty.
    val rememberEmail = rememberSaveable { mutableStateOf(prefs.contains("remembered_email")) }
    // Collection pauses while the lifecycle is below STARTED, so action changes are only observed
    // while the screen is visible.
    val action = vm.action.collectAsStateWithLifecycle()
    // Clears any outcome left over from an earlier action, so a stale error or busy
    // state from another screen does not show here or disable the button.
    LaunchedEffect(Unit) { vm.clearAction() }

    SitePage {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BackHeader(stringResource(R.string.login), onBack)

            KrilihHeader(
                stringResource(R.string.app_name),
                stringResource(R.string.secure_session)
            )

            Card(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // The MutableState holders themselves are passed, so the content can write field
                // edits back into this screen's state. Its Content is called with that object as
                // receiver.
                with(LoginScreenColumnContent(email, vm, rememberEmail, prefs, onBack, onRegister, context, password, action)) { Content() }
            }
        }
    }
}

/**
 * Registration form. Every field except the password is saveable.
 */
@Composable
fun RegisterScreen(vm: KrilihViewModel, onBack: () -> Unit) {
    val name = rememberSaveable { mutableStateOf("") }
    val email = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val city = rememberSaveable { mutableStateOf("") }
    val address = rememberSaveable { mutableStateOf("") }
    val cin = rememberSaveable { mutableStateOf("") }
    val accepted = rememberSaveable { mutableStateOf(false) }
    // Not saveable, like the login password.
    val password = remember { mutableStateOf("") }
    val action = vm.action.collectAsStateWithLifecycle()
    // Strips spaces, dots, parentheses and hyphens, then rewrites a +212 or 212 prefix as 0. For
    // example, "+212 6 12-34-56-78" becomes "+212612345678" and then "0612345678".
    val digits = phone.value.replace(Regex("[\\s.()-]"), "").let { raw -> if (raw.startsWith("+212")) "0" + raw.drop(4) else if (raw.startsWith("212")) "0" + raw.drop(3) else raw }
    // Exactly ten digits: a 0, then 5, 6 or 7, then eight more. The match runs on the normalized
    // digits, but register is passed the raw phone text, not this form.
    val phoneValid = digits.matches(Regex("^0[5-7][0-9]{8}$"))
    // The CIN is checked after upper-casing and removing all whitespace, so "ab 12345" passes as
    // "AB12345". The raw value is what register receives.
    val cinValid = cin.value.trim().uppercase(Locale.ROOT).replace(Regex("\\s+"), "").matches(Regex("^[A-Z0-9-]{5,20}$"))
    // At least 12 characters with a lowercase letter, an uppercase letter, a digit and a character
    // that is neither letter nor digit. "Abcdefgh123!" passes, but "abcdefgh123!" fails for lack
    // of an uppercase letter.
    val passwordValid = password.value.length >= 12 && password.value.any { it.isLowerCase() } && password.value.any { it.isUpperCase() } && password.value.any { it.isDigit() } && password.value.any { !it.isLetterOrDigit() }
    // Same reset of any leftover action as on the login screen.
    LaunchedEffect(Unit) { vm.clearAction() }
    SitePage {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BackHeader(stringResource(R.string.register), onBack)

            KrilihHeader(
                stringResource(R.string.app_name),
                stringResource(R.string.contract_identity_notice)
            )

            Card(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // The content object is invoked with the card's column scope as its argument. It
                // receives the precomputed validity flags rather than the rules themselves.
                RegisterScreenColumnContent(name, email, phone, phoneValid, city, address, cin, cinValid, passwordValid, vm, accepted, onBack, password, action)(this)
            }
            // Leaves room below the card at the end of the scrolling column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
