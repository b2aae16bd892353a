/*
 * Provides the shared layout pieces that screens stack: a gradient page column, a bordered card
 * surface, a title header, a state switch for asynchronous lists, and the guest prompt that leads
 * to login. Screens place panels inside a page and let AsyncListContent choose between the loading
 * bar, the error text, the empty text and the rows.
 */
package ma.krilih.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ma.krilih.app.R
import ma.krilih.app.ui.theme.KrilihPalette

/** Page background shared by every screen; children stack top to bottom. */
@Composable
fun SitePage(content: @Composable ColumnScope.() -> Unit) {
    // The gradient runs from the top colour to the bottom colour across the whole screen behind
    // every child.
    Column(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(KrilihPalette.BackgroundTop, KrilihPalette.BackgroundBottom))), content = content)
}

/** White rounded card with the palette border. */
@Composable
fun SitePanel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Callers pass their own padding and click handling through the modifier. The card adds no
    // inner padding, so content pads itself, as ListingCard does with 10 dp.
    Surface(modifier, shape = RoundedCornerShape(18.dp), color = KrilihPalette.Card, shadowElevation = 2.dp, border = BorderStroke(1.dp, KrilihPalette.Border), content = content)
}

/** Page title with a smaller subtitle under it. */
@Composable
fun KrilihHeader(title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, color = KrilihPalette.GreenDark)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = KrilihPalette.Soft)
    }
}

/** Loading bar, error text, empty text, or the rows. */
@Composable
fun <T> AsyncListContent(loading: Boolean, error: String?, data: List<T>, empty: String, content: @Composable (List<T>) -> Unit) {
    // The branches are checked in order. Loading hides any error or rows, an error hides rows
    // still held, and the empty text appears only when neither loading nor failed.
    when {
        loading -> LinearProgressIndicator(Modifier.fillMaxWidth(), color = KrilihPalette.Orange)
        error != null -> Text(error, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        data.isEmpty() -> Text(empty, Modifier.padding(24.dp), color = KrilihPalette.Soft)
        else -> content(data)
    }
}

/** Shown to guests on screens that need an account. */
@Composable
fun AuthRequired(onLogin: () -> Unit) {
    SitePanel(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(18.dp)) {
            Text(stringResource(R.string.account_required), color = KrilihPalette.Text, fontWeight = FontWeight.Bold)
            // The label is set to white directly rather than taking its colour from the button's
            // content colour.
            Button(onClick = onLogin, modifier = Modifier.padding(top = 12.dp)) { Text(stringResource(R.string.open_login), color = Color.White) }
        }
    }
}
