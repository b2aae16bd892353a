/*
 * Shows a vertical stack of panels, one for each pack, each with the pack's name and details text.
 * PackPanels looks up the string resource for each name and details pair and passes the resulting
 * text to a private helper. The helper draws a row with an icon beside the title and description.
 * It is a ColumnScope extension, so it can only be called inside a Column, which PackPanels
 * provides within each SitePanel.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ma.krilih.app.R
import ma.krilih.app.ui.components.SitePanel
import ma.krilih.app.ui.theme.KrilihPalette

/** The three packs, one panel each. */
@Composable
internal fun PackPanels() {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each pair links a pack-name resource to its details resource; the list order sets the
        // top-to-bottom order on screen, and a new pack needs only another pair here.
        listOf(R.string.simple_pack to R.string.pack_normal_details, R.string.pro_pack to R.string.pack_pro_details, R.string.ultra_pack to R.string.pack_ultra_details).forEach { (name, details) ->
            SitePanel(Modifier.fillMaxWidth()) { Column { InfoScreenCardContent(stringResource(name), stringResource(details)) } }
        }
    }
}

/* ---------------- Helpers ---------------- */

@Composable
private fun ColumnScope.InfoScreenCardContent(name: String, details: String) {
    Row(
        modifier = Modifier.padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The contentDescription is null, so screen readers skip the icon and announce only the
        // two texts.
        Icon(Icons.Default.PlayCircle, contentDescription = null, modifier = Modifier.size(34.dp), tint = KrilihPalette.Orange)
        Spacer(Modifier.width(12.dp))
        // The title and details stack in this column, to the right of the icon.
        Column {
            Text(name, color = KrilihPalette.GreenDark, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(4.dp))
            Text(details, color = KrilihPalette.Soft)
        }
    }
}
