/*
 * Shows one rental listing by id and lets a visitor request it for a date range. On entry it asks
 * the view model to load the listing and clears any earlier action result. Then it draws a
 * progress bar, an error card, or the listing with its video link, image strip, body section and
 * booking card. The chosen start and end dates are kept as yyyy-MM-dd strings and checked against
 * the span limit, the listing's availability and the view model's unavailable dates; only then is
 * the request button enabled. Detail, session and action state all come from view model flows, so
 * the screen redraws whenever any of them changes.
 */
package ma.krilih.app.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale
import ma.krilih.app.R
import ma.krilih.app.data.network.ImageDto
import ma.krilih.app.data.repository.KrilihRepository
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * onChat is only passed on to DetailScreenBody; this composable never calls it itself.
 */
@Composable
fun DetailScreen(
    vm: KrilihViewModel,
    id: String,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onChat: (String) -> Unit,
) {
    val detail by vm.detail.collectAsStateWithLifecycle()
    val session by vm.session.collectAsStateWithLifecycle()
    val action by vm.action.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Both dates start empty and survive configuration changes through rememberSaveable; a string
    // that does not parse counts as no date.
    var start by rememberSaveable { mutableStateOf("") }
    var end by rememberSaveable { mutableStateOf("") }
    // Keyed on id, so loading and clearing run again only when the id changes, not on every
    // recomposition; clearing hides a message left by an earlier request.
    LaunchedEffect(id) { vm.loadDetail(id); vm.clearAction() }

    SitePage {
        // Opens a date picker preset to the parsed initial value (or the minimum) and reports yyyy-MM-dd
        fun pick(
            context: Context,
            initial: String,
            minimum: LocalDate,
            set: (String) -> Unit,
        ) {
            // Falls back to minimum when the stored text is empty or not an ISO date, so an
            // unpicked start opens on today.
            val current = runCatching { LocalDate.parse(initial) }.getOrNull() ?: minimum
            // The platform dialog counts months from zero, hence m + 1 when formatting and
            // monthValue - 1 when presetting: picking 5 March 2024 calls back with m = 2 and sets
            // "2024-03-05". Locale.US keeps the digits ASCII so LocalDate.parse can read the
            // string back, and minDate greys out days before the start of minimum in the device's
            // time zone.
            DatePickerDialog(context, { _, y, m, d -> set(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)) },
                current.year, current.monthValue - 1, current.dayOfMonth
            ).also { it.datePicker.minDate = minimum.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }.show()
        }

        when {
            // Branch order matters: loading wins over error and error wins over item. When none of
            // the three holds, nothing is drawn inside SitePage.
            detail.loading -> LinearProgressIndicator(Modifier.fillMaxWidth(), color = KrilihPalette.orange)
            detail.error != null -> Column(Modifier.fillMaxSize().padding(16.dp)) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                Surface(shape = RoundedCornerShape(18.dp), color = Color.White, shadowElevation = 3.dp) {
                    // error is non-null in this branch; orEmpty only satisfies the nullable type.
                    Text(detail.error.orEmpty(), Modifier.padding(16.dp))
                }
            }
            detail.item != null -> {
                val listing = detail.item!!
                val userId = session.user?.resolvedId
                // Ownership needs a signed-in user with a non-blank id that equals the owner's id.
                // A missing owner or a blank id gives false, so the owner check can never pass by
                // matching two missing ids.
                val isOwner = session.loggedIn && !userId.isNullOrBlank() && listing.proprietaire?.resolvedId == userId
                val startDate = runCatching { LocalDate.parse(start) }.getOrNull()
                val endDate = runCatching { LocalDate.parse(end) }.getOrNull()
                // Day count from start to end, negative when the end comes first and -1 when
                // either date is missing; 2024-03-01 to 2024-03-03 gives 2.
                val span = if (startDate != null && endDate != null) ChronoUnit.DAYS.between(startDate, endDate) else -1L
                // Accepts a same-day pick (0) up to 366 days apart; an end before the start fails.
                val chronologicallyValid = startDate != null && endDate != null && span in 0..366
                // Builds every yyyy-MM-dd string from start to end inclusive; a same-day pick
                // gives one date, 2024-03-01..2024-03-03 gives three. The sequence stops once the
                // next day passes endDate.
                val range = if (chronologicallyValid && startDate != null && endDate != null) generateSequence(startDate) { current ->
                    val next = current.plusDays(1)
                    if (next.isAfter(endDate)) null else next
                }.map(LocalDate::toString).toSet() else emptySet()
                // disponible must not be explicitly false, and null passes. No day of the range
                // may appear in the unavailable list: with 2024-03-02 unavailable, the range
                // 03-01..03-03 disables the button.
                val validRange = chronologicallyValid && listing.disponible != false && range.intersect(detail.unavailableDates.toSet()).isEmpty()

                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    Surface(Modifier.fillMaxWidth(), color = Color.White.copy(alpha = 0.97f), shadowElevation = 3.dp) {
                        IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                    }
                    // The video card shows its URL as plain text, and only when that URL is not
                    // blank.
                    if (!listing.video?.url.isNullOrBlank()) Surface(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                        shape = RoundedCornerShape(22.dp),
                        color = Color.White,
                        shadowElevation = 3.dp,
                        border = BorderStroke(1.dp, KrilihPalette.border),
                    ) { Text(listing.video?.url.orEmpty(), Modifier.padding(14.dp)) }
                    // With no images, a single placeholder ImageDto with a null url keeps one tile
                    // in the strip. The logo drawable covers both the fallback and the error
                    // cases.
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 13.dp)) {
                        (listing.images.orEmpty().ifEmpty { listOf(ImageDto(null, false)) }).forEach { image ->
                            AsyncImage(
                                model = KrilihRepository.imageUrl(image.url),
                                contentDescription = listing.titre,
                                modifier = Modifier.width(330.dp).height(235.dp).padding(4.dp).clip(RoundedCornerShape(20.dp))
                                    .background(KrilihPalette.backgroundBottom),
                                fallback = painterResource(R.drawable.krilih_logo),
                                error = painterResource(R.drawable.krilih_logo),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                        shape = RoundedCornerShape(22.dp),
                        color = Color.White,
                        shadowElevation = 3.dp,
                        border = BorderStroke(1.dp, KrilihPalette.border),
                    ) {
                        // The body receives freshly collected State holders for detail and session
                        // rather than the delegated values above, along with context, the view
                        // model and the callbacks.
                        DetailScreenBody(listing, isOwner, vm.detail.collectAsStateWithLifecycle(), context, vm.session.collectAsStateWithLifecycle(), onLogin, vm, onChat)
                    }
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(14.dp),
                        shape = RoundedCornerShape(22.dp),
                        color = Color.White,
                        shadowElevation = 3.dp,
                        border = BorderStroke(1.dp, KrilihPalette.border),
                    ) {
                        Column(Modifier.padding(16.dp)) {
                            // The start picker's minimum is today. The end picker's minimum is the
                            // parsed start, or today if none, so the dialog blocks days before the
                            // start. An end picked earlier can still fall before a start moved
                            // later; the span check then rejects it.
                            OutlinedButton(onClick = { pick(context, start, LocalDate.now()) { start = it } }) { Text(start.ifBlank { stringResource(R.string.start_date) }) }
                            OutlinedButton(onClick = { pick(context, end, startDate ?: LocalDate.now()) { end = it } }) { Text(end.ifBlank { stringResource(R.string.end_date) }) }
                            // The button is off for owners and invalid ranges; when enabled, it
                            // sends signed-out users to login and requests the rental otherwise.
                            Button(
                                onClick = { if (!session.loggedIn) onLogin() else vm.requestRental(listing.resolvedId, start, end) },
                                enabled = validRange && !isOwner,
                            ) { Icon(Icons.Default.Check, contentDescription = stringResource(R.string.send_request)) }
                            // A success message and an error can both show at once, green for the
                            // message and the theme's error colour for the error.
                            action.message?.let { Text(it, color = KrilihPalette.greenDark) }
                            action.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        }
                    }
                    // Leaves a gap below the booking card at the end of the scrolled column.
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }
}
