/*
 * Renders the body of a listing card: a video player above a row with the title and price line on
 * the left and a "Voir" button on the right. The class holds one ListingDto and a navigation
 * callback. Its invoke receives the card's ColumnScope but lays out its own padded column instead.
 * Pressing the button passes the listing's resolved id to onListing.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.ui.components.KrilihVideoPlayer
import ma.krilih.app.ui.components.formatPrice
import ma.krilih.app.ui.theme.KrilihPalette

internal class VideoCardContent(
    private val item: ListingDto,
    private val onListing: (String) -> Unit,
) {
    // Body of a listing card; the card's column scope itself is not used.
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The player always takes a full-width 220dp slot, even when the listing has no video
            // and url is null.
            KrilihVideoPlayer(
                url = item.video?.url,
                modifier = Modifier.fillMaxWidth().height(220.dp),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Weight 1f gives the text column all width left after the button, so the button
                // keeps its natural size at the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = item.titre ?: "KRILIH",
                        color = KrilihPalette.text,
                        fontWeight = FontWeight.Black,
                    )
                    // Reads as "formatted price currency/unit • city", with "—" standing in when
                    // ville is null.
                    Text(
                        text = "${item.prix.formatPrice()} ${item.currency}/${item.unit} • ${
                            item.ville ?: "—"
                        }",
                        color = KrilihPalette.soft,
                    )
                }
                // Keyed on item and onListing, so the lambda is rebuilt only when one of them
                // changes, and the button keeps the same onClick across recompositions.
                val onClick: () -> Unit = remember(item, onListing) {
                    {
                        val id = item.resolvedId
                        // A blank resolvedId makes the click do nothing, so onListing never
                        // receives a blank id.
                        if (id.isNotBlank()) onListing(id)
                    }
                }
                FilledTonalButton(
                    onClick = onClick,
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = KrilihPalette.greenSoft,
                    ),
                    content = { Text("Voir") },
                )
            }
        }
    }
}
