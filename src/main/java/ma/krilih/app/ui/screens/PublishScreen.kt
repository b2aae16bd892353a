/*
 * Builds the ad publishing form. It reads session, action and category state from the view model
 * and shows the login prompt to logged-out users. Otherwise it holds every form field as state and
 * passes it, with the pickers and computed checks, to PublishScreenContent for rendering. Phone
 * normalization and validation are recomputed from the current field values on each recomposition.
 * Text fields use rememberSaveable and survive configuration changes, while the chosen photos,
 * video and category-menu flag use plain remember and reset.
 */
package ma.krilih.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.AuthRequired
import ma.krilih.app.ui.components.KrilihHeader
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun PublishScreen(vm: KrilihViewModel, onLogin: () -> Unit, onDone: () -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle()
    // Action and categories stay as State objects rather than delegated values, so
    // PublishScreenContent reads their current values itself.
    val action = vm.action.collectAsStateWithLifecycle()
    val categories = vm.categories.collectAsStateWithLifecycle()
    // The return comes before any form state is remembered, so that state exists only while the
    // user is logged in.
    if (!session.loggedIn) { AuthRequired(onLogin); return }
    val title = rememberSaveable { mutableStateOf("") }
    val desc = rememberSaveable { mutableStateOf("") }
    val cat = rememberSaveable { mutableStateOf("") }
    val price = rememberSaveable { mutableStateOf("") }
    val deposit = rememberSaveable { mutableStateOf("0") }
    // The session's city and phone seed these fields only when they are first created; later
    // session changes do not overwrite what the user typed.
    val city = rememberSaveable { mutableStateOf(session.user?.displayCity.orEmpty()) }
    val phone = rememberSaveable { mutableStateOf(session.user?.displayPhone.orEmpty()) }
    val itemState = rememberSaveable { mutableStateOf("Bon état") }
    val photos = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val video = remember { mutableStateOf<Uri?>(null) }
    val catOpen = remember { mutableStateOf(false) }
    // Trimming and lowercasing make " Pro " match "pro"; a missing user or unknown pack falls
    // through to the limit of 5.
    val userPlan = session.user?.displayPack?.trim()?.lowercase()
    // Maximum number of images per ad depends on the user's pack
    val photoLimit = when (userPlan) {
        "pro" -> 20
        "ultra" -> 10
        else -> 5
    }
    // Each pick replaces the earlier photo list instead of appending to it, and take trims any
    // excess: an "ultra" user keeps at most 10 URIs.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(photoLimit)) { photos.value = it.take(photoLimit) }
    // The contract returns null on cancel, so cancelling the picker also clears a previously
    // chosen video.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { video.value = it }
    // Normalize international Moroccan numbers to the local 0XXXXXXXXX form
    val localPhone = phone.value.replace(Regex("[\\s.()-]"), "").let {
        when {
            // Separators are already stripped, so "+212 612-345678" becomes "+212612345678" and
            // then "0612345678".
            it.startsWith("+212") -> "0" + it.drop(4)
            it.startsWith("212") -> "0" + it.drop(3)
            else -> it
        }
    }
    // The pattern needs exactly 10 digits: a leading 0, then 5, 6 or 7, then eight more digits.
    val phoneOk = localPhone.matches(Regex("^0[5-7][0-9]{8}$"))
    // Submit stays disabled until every rule holds: title 5 to 120 chars, description 20 to 5000,
    // a category chosen, price parsing above 0, deposit parsing at 0 or more, a non-blank city,
    // and a phone that normalizes to a valid local number. A blank phone fails the check too, so
    // the phone is required to submit.
    val canSubmit = title.value.length in 5..120 && desc.value.length in 20..5000 && cat.value.isNotBlank() && price.value.toDoubleOrNull()?.let { it > 0 } == true && deposit.value.toDoubleOrNull()?.let { it >= 0 } == true && city.value.isNotBlank() && phoneOk
    SitePage {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            KrilihHeader(stringResource(R.string.publish), stringResource(R.string.moderation_notice))
            Surface(Modifier.fillMaxWidth().padding(14.dp), shape = RoundedCornerShape(22.dp), color = Color.White, shadowElevation = 3.dp, border = BorderStroke(1.dp, KrilihPalette.Border)) {
                // The MutableState holders themselves are passed, so the content can both read and
                // update each field.
                PublishScreenContent(title, desc, city, phoneOk, phone, itemState, photoPicker, photoLimit, videoPicker, canSubmit, vm, cat, price, deposit, onDone, catOpen, categories, photos, video, action)
            }
            Spacer(Modifier.height(80.dp))
        }
    }
}
