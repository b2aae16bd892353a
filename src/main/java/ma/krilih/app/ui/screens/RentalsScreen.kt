/*
 * Shows two lists of rentals, with a button for each status change allowed at a row's current
 * status. The first list holds the user's own bookings and the second holds requests received on
 * their listings. Both lists and a shared action state come from the view model. Each button sends
 * the rental's id and an action name to rentalAction, and every button is disabled while that
 * action state reports loading, so only one change runs at a time.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.data.network.RentalDto
import ma.krilih.app.ui.AsyncList
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.AsyncListContent
import ma.krilih.app.ui.components.AuthRequired
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.components.SitePanel
import ma.krilih.app.ui.components.formatPrice
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * The renter cancels while pending or accepted; the owner accepts or refuses a pending request,
 * starts an accepted one and finishes a running one.
 */
@Composable
fun RentalsScreen(vm: KrilihViewModel, onBack: () -> Unit, onLogin: () -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle()
    val myRentals by vm.myRentals.collectAsStateWithLifecycle()
    val requests by vm.requests.collectAsStateWithLifecycle()
    val action by vm.action.collectAsStateWithLifecycle()
    // Runs on entry and on each login change. It calls clearAction first, then loads rentals only
    // when signed in.
    LaunchedEffect(session.loggedIn) { vm.clearAction(); if (session.loggedIn) vm.loadRentals() }
    SitePage {
        Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.rentals), onBack)
        if (!session.loggedIn) AuthRequired(onLogin) else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            action.error?.let { Text(it, Modifier.padding(16.dp, 8.dp), color = MaterialTheme.colorScheme.error) }
            // Own bookings offer only cancel, and only while the status is en_attente or acceptee.
            // Any other status shows no button.
            RentalSection(stringResource(R.string.my_rentals), myRentals, vm, action.loading) { if (it.statut == "en_attente" || it.statut == "acceptee") listOf(R.string.cancel to "cancel") else emptyList() }
            RentalSection(stringResource(R.string.requests_received), requests, vm, action.loading) {
                // Received requests follow the owner's steps. en_attente can be accepted or
                // refused, acceptee can be started, en_cours can be finished, and any other status
                // shows no button.
                when (it.statut) { "en_attente" -> listOf(R.string.accept to "accept", R.string.refuse to "refuse"); "acceptee" -> listOf(R.string.start to "start"); "en_cours" -> listOf(R.string.finish to "finish"); else -> emptyList() }
            }
        }
        }
    }
}

/**
 * Draws a section title followed by one panel per rental. Rows are laid out in the parent
 * scrolling column rather than in a lazy list, so every row is composed at once.
 */
@Composable
private fun RentalSection(title: String, rentals: AsyncList<RentalDto>, vm: KrilihViewModel, busy: Boolean, actions: (RentalDto) -> List<Pair<Int, String>>) {
    Text(title, Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), color = KrilihPalette.GreenDark, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
    AsyncListContent(rentals.loading, rentals.error, rentals.data, stringResource(R.string.no_rentals)) { rows ->
        rows.forEach { rental ->
            SitePanel(Modifier.fillMaxWidth().padding(14.dp, 4.dp)) {
                Column(Modifier.padding(12.dp)) {
                    Text(rental.annonce?.titre.orEmpty(), color = KrilihPalette.Text, fontWeight = FontWeight.ExtraBold)
                    // Each date keeps its first ten characters, which is the calendar part of an
                    // ISO timestamp. A total of 450.0 with no currency prints 450 MAD.
                    Text("${rental.dateDebut.orEmpty().take(10)} → ${rental.dateFin.orEmpty().take(10)} · ${formatPrice(rental.total)} ${rental.devise ?: "MAD"}", color = KrilihPalette.Soft)
                    Text(rental.statut.orEmpty(), color = KrilihPalette.Orange, fontWeight = FontWeight.Bold)
                    // The pair's string is the action name passed to rentalAction with the
                    // rental's resolvedId, and the Int is the label's string resource.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { actions(rental).forEach { (label, name) -> Button({ vm.rentalAction(rental.resolvedId, name) }, enabled = !busy) { Text(stringResource(label), color = Color.White) } } }
                }
            }
        }
    }
}
