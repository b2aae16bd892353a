/*
 * Renders the body of a listing detail screen as one padded column: title, price, location,
 * condition and availability chips, description, owner, unavailable dates, then the contact and
 * action buttons. Listing fields come straight from the passed DTO. Favorite status and
 * unavailable dates come from the detail state, and login status comes from the session state. The
 * call and WhatsApp buttons pass a digits-only phone number to the system through intents. The
 * favorite and contact-owner buttons call onLogin when logged out; otherwise they call the view
 * model, and the contact button forwards a non-null conversation id to onChat.
 */
package ma.krilih.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ma.krilih.app.R
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.ui.DetailState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.SessionState
import ma.krilih.app.ui.components.etatLabel
import ma.krilih.app.ui.components.formatPrice
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * isOwner disables the call, WhatsApp and contact-owner buttons and shows the owner banner, but
 * leaves the favorite button active.
 */
@Composable
internal fun DetailScreenBody(
  listing: ListingDto, isOwner: Boolean,
  detailState: State<DetailState>,
  context: Context,
  sessionState: State<SessionState>,
  onLogin: () -> Unit, vm: KrilihViewModel,
  onChat: (String) -> Unit,
) {
    // detail and session are read through their State delegates, so this body recomposes whenever
    // the detail or session state changes.
    val detail by detailState
    val session by sessionState
 Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
      Text(listing.titre ?: "—", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, color = KrilihPalette.text)
      Text("${formatPrice(listing.prix)} ${listing.currency}/${listing.unit}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, color = KrilihPalette.greenDark)
 Row(verticalAlignment = Alignment.CenterVertically) {
 Icon(Icons.Default.LocationOn, null, tint = KrilihPalette.green, modifier = Modifier.size(19.dp))
        Spacer(Modifier.width(5.dp))
      // With ville "Rabat" and adresse "Agdal" this shows "Rabat — Agdal". With both null it shows
      // only "—".
      Text((listing.ville ?: "—") + (listing.adresse?.let { " — $it" } ?: ""), color = KrilihPalette.soft)
      }
 Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      val etat = listing.etat
      // The condition chip appears only when etat is non-null, and its text comes from etatLabel.
      if (etat != null) Surface(shape = CircleShape, color = KrilihPalette.greenSoft) { Text("✨ " + etatLabel(etat), fontSize = 12.sp, fontWeight = FontWeight.Black, color = KrilihPalette.greenDark, modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp)) }
      // The check is disponible != false, so a null value counts as available. Only an explicit
      // false shows the reserved-or-sold text on the orange background.
      Surface(shape = CircleShape, color = if (listing.disponible!=false) KrilihPalette.greenSoft else KrilihPalette.orangeSoft) { Text(if(listing.disponible!=false) "✅ "+stringResource(R.string.available) else "⏸️ "+stringResource(R.string.reserved_or_sold), fontSize = 12.sp, fontWeight = FontWeight.Black, color = KrilihPalette.greenDark, modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp)) }
      }
 // The divider and text appear together only for a non-blank description. The ?: "" is there only
 // to meet the nullable type.
 if (!listing.description.isNullOrBlank()) { HorizontalDivider(color = KrilihPalette.border); Text(listing.description ?: "", color = KrilihPalette.text, style = MaterialTheme.typography.bodyLarge) }
      HorizontalDivider(color = KrilihPalette.border)
      Text("${stringResource(R.string.owner)} : ${listing.proprietaire?.displayName ?: "—"}", fontWeight = FontWeight.Bold, color = KrilihPalette.text)
      // At most the first 8 dates are shown, joined with ", ". An ellipsis is added when more
      // exist, so 10 dates show 8 followed by "…".
      if (detail.unavailableDates.isNotEmpty()) Text("${stringResource(R.string.unavailable_dates)} : " + detail.unavailableDates.take(8).joinToString() + (if (detail.unavailableDates.size>8) "…" else ""), style = MaterialTheme.typography.bodySmall, color = KrilihPalette.soft)
      if (isOwner) Surface(shape = RoundedCornerShape(14.dp), color = KrilihPalette.orangeSoft) { Text("${stringResource(R.string.your_listing)} — ${stringResource(R.string.manage_owner_hint)}", modifier = Modifier.padding(13.dp), color = KrilihPalette.text) }
      // Priorité : n° de contact saisi par l'annonceur, sinon téléphone du compte. Jamais affiché en clair.
      val contactNumber = listing.telephone ?: listing.proprietaire?.displayPhone

      // Appel et WhatsApp : désactivés sans numéro ou pour le propriétaire de l'annonce.
 Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // The tap keeps only the digits and dials only if 10 to 15 remain. For example, "06
    // 12-34-56-78" becomes "0612345678" and is dialed. The enabled flag checks the raw string, so
    // a short number leaves the button enabled but doing nothing. runCatching absorbs any
    // exception from startActivity.
    OutlinedButton(onClick = { contactNumber?.filter { it.isDigit() }?.takeIf { it.length in 10..15 }?.let { number -> runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))) } } }, modifier = Modifier.weight(1f), enabled = !contactNumber.isNullOrBlank() && !isOwner, shape = RoundedCornerShape(14.dp)) { Text(stringResource(R.string.call)) }
    OutlinedButton(onClick = {
      if (contactNumber != null) {
        // Numéro local (0…) converti au format international marocain (212…).
        var number = contactNumber.filter { it.isDigit() }
        // For example, "0612345678" becomes "212612345678". A number without a leading 0 is kept
        // as it is.
        if (number.startsWith("0")) number = "212" + number.drop(1)
        // Only 11 to 15 digits open the wa.me link. Other lengths do nothing on tap, and
        // runCatching absorbs any launch failure.
        if (number.length in 11..15) runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number"))) }
      }
    }, modifier = Modifier.weight(1f), enabled = !contactNumber.isNullOrBlank() && !isOwner, shape = RoundedCornerShape(14.dp)) { Text(stringResource(R.string.whatsapp)) }
      }
      // Toggle FAVORIS : si !session.loggedIn → onLogin(), sinon vm.toggleFavorite(id, detail.favorite).
      // CHAT BOUTON   : si !session.loggedIn → onLogin(), sinon vm.createConversation(id) { conversationId -> ... }.
 Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // The current detail.favorite is passed so the view model knows which way to toggle. The label
    // follows that same flag.
    OutlinedButton(onClick = { if (!session.loggedIn) onLogin() else vm.toggleFavorite(listing.resolvedId, detail.favorite) }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(14.dp)) { Text(if (detail.favorite) "❤️ "+stringResource(R.string.in_favorites) else "🤍 "+stringResource(R.string.add_favorite)) }
    // The callback navigates only when createConversation yields a non-null id. A null id leaves
    // the screen unchanged.
    OutlinedButton(onClick = { if (!session.loggedIn) onLogin() else vm.createConversation(listing.resolvedId) { conversationId -> if (conversationId != null) onChat(conversationId) } }, modifier = Modifier.weight(1f), enabled = !isOwner, shape = RoundedCornerShape(14.dp)) { Text(stringResource(R.string.contact_owner)) }
      }
      }
}
