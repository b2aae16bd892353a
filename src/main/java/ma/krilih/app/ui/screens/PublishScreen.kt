package ma.krilih.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.Title
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.AuthRequired
import ma.krilih.app.ui.components.KrilihHeader
import ma.krilih.app.ui.components.KrilihTextField
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun PublishScreen(vm: KrilihViewModel, onLogin: () -> Unit, onDone: () -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle()
    val action by vm.action.collectAsStateWithLifecycle()
    val categories by vm.categories.collectAsStateWithLifecycle()
    // This returns before any form state is created, so a logged-out session shows only the login
    // prompt and keeps no draft fields.
    if (!session.loggedIn) { AuthRequired(onLogin); return }
    var title by rememberSaveable { mutableStateOf("") }
    var desc by rememberSaveable { mutableStateOf("") }
    var cat by rememberSaveable { mutableStateOf("") }
    var price by rememberSaveable { mutableStateOf("") }
    var deposit by rememberSaveable { mutableStateOf("0") }
    // City and phone are seeded from the profile only when first created; later session changes
    // don't overwrite what the user typed.
    var city by rememberSaveable { mutableStateOf(session.user?.displayCity.orEmpty()) }
    var phone by rememberSaveable { mutableStateOf(session.user?.displayPhone.orEmpty()) }
    var items by rememberSaveable { mutableStateOf("Bon état") }
    // Photos and video use remember, not rememberSaveable, so unlike the text fields the selected
    // media is lost when the activity is recreated.
    var photos by remember { mutableStateOf<List<Uri>>(emptyList()) }
    var video by remember { mutableStateOf<Uri?>(null) }
    var catOpen by remember { mutableStateOf(false) }
    // The pack name is trimmed and lowercased before matching, so " Pro " selects the 20-image
    // tier; a missing user or an unknown pack gets 5.
    val userPlan = session.user?.displayPack?.trim()?.lowercase()
    // Maximum number of images per ad depends on the user's pack
    val photoLimit = when (userPlan) {
        "pro" -> 20
        "ultra" -> 10
        else -> 5
    }
    // The picker is given photoLimit, and the result is trimmed with take(photoLimit) as well, so
    // no more than photoLimit photos are ever kept in state.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(photoLimit)) { photos = it.take(photoLimit) }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { video = it }
    // Normalize international Moroccan numbers to the local 0XXXXXXXXX form
    val localPhone = phone.replace(Regex("[\\s.()-]"), "").let {
        when {
            // Only the prefix is rewritten, so "+212612345678" becomes "0612345678"; a number
            // already in 0XXXXXXXXX form passes through unchanged.
            it.startsWith("+212") -> "0" + it.drop(4)
            it.startsWith("212") -> "0" + it.drop(3)
            else -> it
        }
    }
    // After normalizing, the number must be 0, then 5, 6 or 7, then eight more digits, ten digits
    // in all; letters or any leftover "+" fail.
    val phoneOk = localPhone.matches(Regex("^0[5-7][0-9]{8}$"))
    // Submit stays disabled until every rule holds: title 5 to 120 chars, description 20 to 5000,
    // a category chosen, price parsing above 0, deposit parsing at 0 or more, a non-blank city,
    // and a phone that normalizes to a valid local number. A blank phone fails the check too, so
    // the phone is required to submit even though its label calls it optional.
    val canSubmit = title.length in 5..120 && desc.length in 20..5000 && cat.isNotBlank() && price.toDoubleOrNull()?.let { it > 0 } == true && deposit.toDoubleOrNull()?.let { it >= 0 } == true && city.isNotBlank() && phoneOk
    SitePage {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            KrilihHeader(stringResource(R.string.publish), stringResource(R.string.moderation_notice))
            Surface(Modifier.fillMaxWidth().padding(14.dp), shape = RoundedCornerShape(22.dp), color = Color.White, shadowElevation = 3.dp, border = BorderStroke(1.dp, KrilihPalette.Border)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    KrilihTextField(title, { title = it }, stringResource(R.string.ad_title), Icons.Filled.Title)
                    KrilihTextField(desc, { desc = it }, stringResource(R.string.description), Icons.Filled.Description, multiline = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
                        KrilihTextField(price, { price = it.filter { c -> c.isDigit() || c == '.' } }, stringResource(R.string.price_mad), Icons.Filled.Payments, keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
                        KrilihTextField(deposit, { deposit = it.filter { c -> c.isDigit() || c == '.' } }, stringResource(R.string.deposit_expected_mad), Icons.Filled.Savings, keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
                    }
                    Text(stringResource(R.string.deposit_expected_delta_help), color = KrilihPalette.Amber)
                    KrilihTextField(city, { city = it }, stringResource(R.string.city), Icons.Filled.LocationCity)
                    // The error shows only for a non-blank phone that fails, so an empty field
                    // shows no message even though it still blocks submit.
                    KrilihTextField(phone, { phone = it }, stringResource(R.string.phone_optional), Icons.Filled.Phone, error = if (phone.isNotBlank() && !phoneOk) stringResource(R.string.phone_invalid) else null)
                    Column(Modifier.fillMaxWidth()) {
                        OutlinedButton(onClick = { catOpen = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
                            // The button shows the stored slug, not the label, once a category is
                            // chosen.
                            Text(cat.ifBlank { stringResource(R.string.category) }, Modifier.weight(1f))
                            Icon(Icons.Filled.ExpandMore, null)
                        }
                        DropdownMenu(expanded = catOpen, onDismissRequest = { catOpen = false }) {
                            // The "all" entry is left out so that slug can never be stored as the
                            // ad's category.
                            categories.filter { it.slug != "all" }.forEach { category ->
                                DropdownMenuItem(text = { Text(category.label) }, onClick = { cat = category.slug; catOpen = false })
                            }
                        }
                    }
                    KrilihTextField(items, { items = it }, stringResource(R.string.items_included), Icons.Filled.Inventory2)
                    Surface(color = KrilihPalette.GheddaPaper, shape = RoundedCornerShape(18.dp), border = BorderStroke(1.dp, KrilihPalette.GheddaGold.copy(.45f))) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.PhotoCamera, null); Spacer(Modifier.width(10.dp)); Text("$photoLimit images / annonce (selon votre offre)", fontWeight = FontWeight.Black, color = KrilihPalette.GheddaGreenDark) }
                            Button(onClick = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, colors = ButtonDefaults.buttonColors(KrilihPalette.GheddaGreen), shape = RoundedCornerShape(14.dp)) { Text(if (photos.isEmpty()) "Ajouter photos" else "${photos.size} photo(s) sélectionnée(s)") }
                            Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.VideoFile, null); Spacer(Modifier.width(10.dp)); Text("Vidéo optionnelle (100 Mo ou 3 min max)", fontWeight = FontWeight.Black, color = KrilihPalette.GheddaGreenDark) }
                            Button(onClick = { videoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)) }, colors = ButtonDefaults.buttonColors(KrilihPalette.MoroccanTerracotta), shape = RoundedCornerShape(14.dp)) { Text(if (video == null) "Ajouter une vidéo optionnelle" else "Vidéo sélectionnée") }
                            Text("Upload R2 préparé : les médias sont validés avant envoi vers le stockage sécurisé.")
                        }
                    }
                    // action is cast again because the delegated property can't be smart-cast
                    // after the is check.
                    if (action is ActionState.Error) Text((action as ActionState.Error).message, color = MaterialTheme.colorScheme.error)
                    // The raw phone text is sent, not localPhone, so the normalized form is used
                    // only for validation. Photo and video URIs are passed as strings, and onDone
                    // runs from the callback given to createAd.
                    Button(onClick = { vm.createAd(title, desc, cat, price, deposit, city, phone, items, maxPhotos = photoLimit, messageOnly = true, photoUris = photos.map { uri -> uri.toString() }, videoUri = video?.toString()) { onDone() } }, enabled = canSubmit && action !is ActionState.Loading, colors = ButtonDefaults.buttonColors(KrilihPalette.GheddaRed), shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().height(52.dp)) { Text(stringResource(R.string.submit_ad), fontWeight = FontWeight.Black) }
                }
            }
            // This extra space at the bottom lets the submit button scroll clear of anything laid
            // over the end of the page.
            Spacer(Modifier.height(80.dp))
        }
    }
}
