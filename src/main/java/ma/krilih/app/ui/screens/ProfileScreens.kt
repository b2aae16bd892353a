/*
 * Compose screens for the signed-in user's account area: a profile screen that switches between a
 * read-only view and an edit form, a favorites list, an own-ads list with video upload and delete
 * confirmation, and the small shared pieces they use (top bar, menu rows, language picker). Every
 * screen reads state from KrilihViewModel flows collected with lifecycle awareness and sends user
 * actions back as view-model calls. ProfileScreen holds the edit drafts itself and passes values
 * and setters down to a stateless form. The list screens ask the view model to load their data
 * once the session reports a login.
 */
package ma.krilih.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import ma.krilih.app.R
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.data.network.UserDto
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.AsyncListContent
import ma.krilih.app.ui.components.AuthRequired
import ma.krilih.app.ui.components.ListingCard
import ma.krilih.app.ui.components.MoroccoCityPicker
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun ProfileScreen(vm: KrilihViewModel, nav: NavController) {
    // Both flows are collected lifecycle-aware, so the screen recomposes whenever the session or
    // the shared action status changes.
    val session by vm.session.collectAsStateWithLifecycle()
    val action by vm.action.collectAsStateWithLifecycle()
    // Logged-out users get only the login prompt. Because of the early return, none of the
    // remembered state below is composed, so it starts fresh after a login.
    if (!session.loggedIn) {
        AuthRequired(onLogin = { nav.navigate("login") })
        return
    }
    val user = session.user
    // Normalises the pack label case-insensitively: "normal" or "simple" give "Simple", "PRO"
    // gives "Pro", "ultra" gives "Ultra". Any other value is shown as received, for example "gold"
    // stays "gold". A missing user or pack falls back to "Simple".
    val pack = when (user?.displayPack?.lowercase()) { "normal", "simple" -> "Simple"; "pro" -> "Pro"; "ultra" -> "Ultra"; else -> user?.displayPack ?: "Simple" }
    // Not keyed on user, so the form stays open when the session's user value is replaced, for
    // example after a save.
    var edit by remember { mutableStateOf(false) }
    // Drafts are keyed on user. A new user value from the session resets them to the saved values,
    // which discards anything typed but not saved.
    var name by remember(user) { mutableStateOf(user?.displayName.orEmpty()) }
    var phone by remember(user) { mutableStateOf(user?.displayPhone.orEmpty()) }
    var city by remember(user) { mutableStateOf(user?.displayCity.orEmpty()) }
    var address by remember(user) { mutableStateOf(user?.adresse.orEmpty()) }
    // The CIN draft always starts empty and is never prefilled from the saved CIN, even when one
    // exists.
    var cinInput by remember(user) { mutableStateOf("") }
    // A null user or a null or blank cin gives false.
    val hasSavedCin = !user?.cin.isNullOrBlank()
    // Compared with true so that a null user or a null flag counts as not confirmed.
    val contractConfirmed = user?.informationsContractuellesConfirmees == true
    // Strips whitespace, dots, parentheses and hyphens, so "+212 6 12-34-56-78" becomes
    // "+212612345678".
    val compactPhone = phone.replace(Regex("[\\s.()-]"), "")
    // Rewrites the country prefix as a leading 0, so "+212612345678" and "212612345678" both
    // become "0612345678". Other forms such as "00212…" are left unchanged.
    val normalizedPhone = when {
        compactPhone.startsWith("+212") -> "0" + compactPhone.drop(4)
        compactPhone.startsWith("212") -> "0" + compactPhone.drop(3)
        else -> compactPhone
    }
    // Requires exactly ten digits: a 0, then 5, 6 or 7, then eight more. "0612345678" passes,
    // "0812345678" and an empty field fail. This flag gates the confirm button in the form.
    val phoneValid = Regex("^0[5-7][0-9]{8}$").matches(normalizedPhone)

    SitePage {
        // Edit mode replaces the whole view column rather than overlaying it.
        if (edit) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .imePadding()
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Surface(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(22.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, KrilihPalette.Border),
                    shadowElevation = 3.dp,
                ) {
                    // The form holds no state of its own. Each value and setter comes from the
                    // drafts above, so the drafts outlive the form when it closes.
                    EditProfileForm(
                    name = name,
                    onNameChange = { name = it },
                    phoneValid = phoneValid,
                    phone = phone,
                    onPhoneChange = { phone = it },
                    city = city,
                    onCityChange = { city = it },
                    address = address,
                    onAddressChange = { address = it },
                    cinInput = cinInput,
                    onCinInputChange = { cinInput = it },
                    pack = pack,
                    hasSavedCin = hasSavedCin,
                    contractConfirmed = contractConfirmed,
                    action = action,
                    vm = vm,
                    onEditChange = { edit = it },
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
        } else Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The header shows the user's stored values, not the edit drafts.
            Surface(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = KrilihPalette.GreenSoft,
                border = BorderStroke(1.dp, KrilihPalette.Border),
            ) { ProfileHeader(user = user, pack = pack) }
            Surface(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = Color.White,
                border = BorderStroke(1.dp, KrilihPalette.Border),
                shadowElevation = 2.dp,
            ) { ProfileDetails(user = user, hasSavedCin = hasSavedCin, contractConfirmed = contractConfirmed, onEdit = { edit = true }) }
            // These menu rows navigate by route string, so each string must match a route
            // registered in the navigation graph.
            MenuButton(Icons.Default.Favorite, stringResource(R.string.favorites)) { nav.navigate("favorites") }
            MenuButton(Icons.Default.Campaign, stringResource(R.string.my_ads)) { nav.navigate("my_ads") }
            MenuButton(Icons.Default.Key, stringResource(R.string.rentals)) { nav.navigate("rentals") }
            MenuButton(Icons.Default.Notifications, stringResource(R.string.notifications)) { nav.navigate("notifications") }
            LanguageSelector()
            Surface(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = KrilihPalette.GreenSoft,
                border = null,
            ) {
                Text(
                    stringResource(R.string.krilih_logo_placeholder),
                    fontWeight = FontWeight.SemiBold,
                    color = KrilihPalette.GreenDark,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
                )
            }
            // Logout goes straight to the view model. If the session then reports a logout, the
            // early return above shows the login prompt.
            Button(
                onClick = vm::logout,
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) { Text(stringResource(R.string.logout)) }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Shows name, email and pack label. A null user produces empty lines rather than a crash.
 */
@Composable
private fun ProfileHeader(user: UserDto?, pack: String) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(user?.displayName.orEmpty(), color = KrilihPalette.GreenDark, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text(user?.email.orEmpty(), color = KrilihPalette.Soft)
        Text("${stringResource(R.string.pack)} : $pack", color = KrilihPalette.Text, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Shows the stored phone, city and address from the user object. The edit button only raises the
 * parent's edit flag.
 */
@Composable
private fun ProfileDetails(user: UserDto?, hasSavedCin: Boolean, contractConfirmed: Boolean, onEdit: () -> Unit) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${stringResource(R.string.phone)} : ${user?.displayPhone.orEmpty()}", color = KrilihPalette.Text)
        Text("${stringResource(R.string.city)} : ${user?.displayCity.orEmpty()}", color = KrilihPalette.Text)
        Text("${stringResource(R.string.address)} : ${user?.adresse.orEmpty()}", color = KrilihPalette.Text)
        ProfileScreenContractText(hasSavedCin, contractConfirmed)
        Button(onEdit, Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) { Text(stringResource(R.string.edit_profile)) }
    }
}

// Saves through updateProfile and closes through onEditChange once the server accepted the change.
@Composable
private fun EditProfileForm(name: String, onNameChange: (String) -> Unit, phoneValid: Boolean, phone: String, onPhoneChange: (String) -> Unit, city: String, onCityChange: (String) -> Unit, address: String, onAddressChange: (String) -> Unit, cinInput: String, onCinInputChange: (String) -> Unit, pack: String, hasSavedCin: Boolean, contractConfirmed: Boolean, action: ActionState, vm: KrilihViewModel, onEditChange: (Boolean) -> Unit) {
    // Form body. Every field writes back through its callback into ProfileScreen's drafts.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(stringResource(R.string.edit_profile), color = KrilihPalette.GreenDark, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text("${stringResource(R.string.pack)} : $pack", color = KrilihPalette.Soft)
        OutlinedTextField(name, onNameChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.name)) }, singleLine = true)
        // The error styling shows only for non-blank invalid input, so an empty field is not red
        // when the form opens, even though confirm stays disabled.
        OutlinedTextField(phone, onPhoneChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.phone)) }, supportingText = { Text(stringResource(R.string.moroccan_phone_hint)) }, isError = phone.isNotBlank() && !phoneValid, singleLine = true)
        MoroccoCityPicker(city, onCityChange, stringResource(R.string.select_city))
        OutlinedTextField(address, onAddressChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.address)) }, minLines = 2)
        OutlinedTextField(cinInput, onCinInputChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.cin_number)) }, supportingText = { ProfileScreenContractText(hasSavedCin, contractConfirmed) }, singleLine = true)
        // The view model's shared action error is shown here, including errors left over from
        // other actions.
        action.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cancel closes the form without resetting the drafts, so reopening it shows the
            // earlier unsaved text unless the user value has changed in between.
            OutlinedButton({ onEditChange(false) }, Modifier.weight(1f)) { Text(stringResource(R.string.cancel)) }
            // Confirm is disabled while an action is busy or the normalised phone fails the check.
            // The phone sent is the raw field text, not the normalised form used for validation.
            Button({ vm.updateProfile(name, phone, city, address, cinInput) { onEditChange(false) } }, Modifier.weight(1f), enabled = !action.busy && phoneValid) { Text(stringResource(R.string.confirm)) }
        }
    }
}

// Applies the chosen locale via AndroidX per-app language support.
@Composable
private fun LanguageSelector() {
    // Local and not saved, so the menu starts closed on every new composition.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // Tapping the row opens the dropdown anchored in the same Box.
        Surface({ expanded = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.White, shadowElevation = 1.dp, border = BorderStroke(1.dp, KrilihPalette.Border)) { Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) { Text(stringResource(R.string.language), fontWeight = FontWeight.SemiBold, color = KrilihPalette.Text); Spacer(Modifier.weight(1f)); Icon(Icons.Default.ChevronRight, null, tint = KrilihPalette.Soft) } }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each entry pairs a BCP 47 language tag with its display label string. The order here
            // is the order shown in the menu.
            listOf("fr" to R.string.french, "ar" to R.string.arabic, "en" to R.string.english, "es" to R.string.spanish).forEach { (tag, label) ->
                DropdownMenuItem(
                    text = { Text(stringResource(label)) },
                    onClick = { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag)); expanded = false },
                )
            }
        }
    }
}

/**
 * Loads favorites whenever the session turns logged in and renders loading, error, empty or list
 * states through AsyncListContent.
 */
@Composable
fun FavoritesScreen(vm: KrilihViewModel, onBack: () -> Unit, onLogin: () -> Unit, onListing: (String) -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle()
    val favorites by vm.favorites.collectAsStateWithLifecycle()
    // Keyed on loggedIn, so loading runs on first composition when already logged in and again
    // each time a login happens while the screen is shown.
    LaunchedEffect(session.loggedIn) { if (session.loggedIn) vm.loadFavorites() }
    SitePage {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TopBar(stringResource(R.string.favorites), onBack)
        if (!session.loggedIn) AuthRequired(onLogin) else AsyncListContent(favorites.loading, favorites.error, favorites.data, stringResource(R.string.no_favorites)) { rows -> ListingItems(rows, onListing) }
    }
    }
}

/**
 * Lists the user's own ads, lets each row start a video upload or request deletion, and shows a
 * confirmation dialog before any delete.
 */
@Composable
fun MyAdsScreen(vm: KrilihViewModel, onBack: () -> Unit, onLogin: () -> Unit, onListing: (String) -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle()
    val myAds by vm.myAds.collectAsStateWithLifecycle()
    // Kept as a State object rather than delegated, because it is passed to each row, which reads
    // the current value itself.
    val action = vm.action.collectAsStateWithLifecycle()
    // A non-null id means the delete dialog is open for that listing.
    val deleteId = remember { mutableStateOf<String?>(null) }

    // The picker result carries only a URI, so the listing that started the pick is kept here
    // until the result arrives.
    val pendingVideoListingId = remember { mutableStateOf<String?>(null) }
    // Uploads the picked video to the listing that requested it.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val listingId = pendingVideoListingId.value
        // Cleared before uploading so a later pick cannot reuse a stale id. A cancelled pick gives
        // a null URI and uploads nothing.
        pendingVideoListingId.value = null
        if (uri != null && !listingId.isNullOrBlank()) vm.uploadVideo(listingId, uri)
    }

    // Same loading rule as favorites: it runs on entry while logged in and again after each login.
    LaunchedEffect(session.loggedIn) { if (session.loggedIn) vm.loadMyAds() }
    SitePage {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TopBar(stringResource(R.string.my_ads), onBack)
        // Rows are keyed by resolvedId. The LazyColumn requires keys to be unique, so duplicate
        // ids in the data would fail at runtime.
        if (!session.loggedIn) AuthRequired(onLogin) else AsyncListContent(myAds.loading, myAds.error, myAds.data, stringResource(R.string.no_my_ads)) { rows ->
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(10.dp, 10.dp, 16.dp, 16.dp)) { items(rows, key = { it.resolvedId }) { row -> MyAdsListingContent(row, onListing, videoPicker, vm, pendingVideoListingId, action, deleteId) } }
        }
    }
    }
    // The dialog is composed after the page, so it appears above it. Confirming deletes and then
    // clears the id, and dismissing only clears it.
    deleteId.value?.let { id ->
        AlertDialog(
            onDismissRequest = { deleteId.value = null },
            confirmButton = { Button({ vm.deleteListing(id); deleteId.value = null }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text(stringResource(R.string.confirm_delete_short)) } },
            dismissButton = { TextButton({ deleteId.value = null }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.confirm_delete_title)) },
            text = { Text(stringResource(R.string.confirm_delete_text)) }
        )
    }
}

/**
 * Shared header with a back button and title, used by the list screens.
 */
@Composable
fun TopBar(title: String, onBack: () -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, shadowElevation = 3.dp) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
            // The auto-mirrored arrow flips for right-to-left layouts such as Arabic.
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = KrilihPalette.Muted) }
            Text(title, color = KrilihPalette.GreenDark, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
private fun ListingItems(rows: List<ListingDto>, onListing: (String) -> Unit) {
    // The whole card opens the listing by its resolvedId, which is also the lazy key.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(10.dp, 10.dp, 16.dp, 16.dp)) { items(rows, key = { it.resolvedId }) { item -> ListingCard(item = item, onClick = { onListing(item.resolvedId) }) } }
}

/**
 * Fills the 38dp rounded tile from MenuButton and centres a 20dp icon inside it.
 */
@Composable
private fun MenuIconBox(icon: ImageVector) {
    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
        Icon(imageVector = icon, contentDescription = null, tint = KrilihPalette.GreenDark, modifier = Modifier.size(20.dp))
    }
}

/**
 * A full-width clickable row: icon tile, label, then a chevron pushed to the end.
 */
@Composable
private fun MenuButton(icon: ImageVector, text: String, onClick: () -> Unit) {
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.White, shadowElevation = 1.dp, border = BorderStroke(1.dp, KrilihPalette.Border)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(modifier = Modifier.size(38.dp), shape = RoundedCornerShape(12.dp), color = KrilihPalette.GreenSoft) { MenuIconBox(icon) }
            Spacer(Modifier.width(10.dp))
            Text(text, fontWeight = FontWeight.SemiBold, color = KrilihPalette.Text)
            // The weighted spacer takes up all the leftover width, which pins the chevron to the
            // trailing edge.
            Spacer(Modifier.weight(1f))
            Icon(Icons.Default.ChevronRight, null, tint = KrilihPalette.Soft)
        }
    }
}
