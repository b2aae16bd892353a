/*
 * Draws one listing as a tappable card with its first image, title, price line and city. It also
 * holds the price and state formatters that other screens use. A missing title, city or price
 * shows a dash.
 */
package ma.krilih.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.Locale
import ma.krilih.app.R
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.data.repository.KrilihRepository
import ma.krilih.app.ui.theme.KrilihPalette

/** A listing row: first photo, title, price and city. */
@Composable
fun ListingCard(item: ListingDto, onClick: () -> Unit) {
    SitePanel(Modifier.fillMaxWidth().padding(vertical = 5.dp).clickable(onClick = onClick)) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Coil shows the logo as the fallback when the model is null and as the error image
            // when loading fails. The logo therefore covers both a listing without photos and a
            // broken image.
            AsyncImage(
                model = KrilihRepository.imageUrl(item.images?.firstOrNull()?.url),
                contentDescription = item.titre,
                modifier = Modifier.size(86.dp).clip(RoundedCornerShape(14.dp)).background(KrilihPalette.BackgroundBottom),
                fallback = painterResource(R.drawable.krilih_logo),
                error = painterResource(R.drawable.krilih_logo),
                contentScale = ContentScale.Crop,
            )
            Column(Modifier.padding(start = 12.dp)) {
                Text(item.titre ?: "—", color = KrilihPalette.Text, fontWeight = FontWeight.ExtraBold, maxLines = 2)
                // A price of 300.0 with currency MAD and unit jour reads 300 MAD/jour, because
                // whole prices drop their decimals.
                Text("${formatPrice(item.prix)} ${item.currency}/${item.unit}", color = KrilihPalette.GreenDark, fontWeight = FontWeight.Bold)
                Text(item.ville ?: "—", color = KrilihPalette.Soft)
            }
        }
    }
}

/** 300.0 → "300", 12.5 → "12.50", null → "—". */
fun formatPrice(value: Double?): String = value?.let { if (it % 1.0 == 0.0) it.toLong().toString() else String.format(Locale.US, "%.2f", it) } ?: "—"

/**
 * The JVM name keeps this extension apart from the top-level formatPrice(Double?), because both
 * would otherwise have the same static JVM signature in this file's class.
 */
@JvmName("formatPriceOf")
fun Double?.formatPrice(): String = formatPrice(this)

/** Shows the listing's state as typed by its owner, with a capital first letter. */
fun etatLabel(etat: String): String = etat.trim().replaceFirstChar { it.uppercase() }
