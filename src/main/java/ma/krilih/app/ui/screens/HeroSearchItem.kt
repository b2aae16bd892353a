/*
 * Draws the hero card at the top of a lazy list: a rounded, shadowed panel with a gradient
 * backdrop, an emoji badge, a title, a subtitle and a search field. HeroSearchItem holds the
 * caller's query state and search callback, and its invoke renders the card inside a
 * LazyItemScope. SearchField binds the text field to that shared MutableState, so every keystroke
 * is written back to the caller. When the user submits, it hands the trimmed text to onSearch.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ma.krilih.app.R
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * Holds no text of its own: query is owned by the caller, so the typed text outlives this item
 * leaving and re-entering composition for as long as the caller keeps that state.
 */
internal class HeroSearchItem(
    private val query: MutableState<String>,
    private val onSearch: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
            // The outer Surface is transparent and supplies only the rounded shape, the clip and
            // the 5.dp shadow; the visible fill comes from the gradient on the Column inside it.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                shape = RoundedCornerShape(26.dp),
                color = Color.Transparent,
                shadowElevation = 5.dp
            ) {
                // background comes before padding so the gradient also covers the 18.dp and 24.dp
                // insets; linearGradient with no offsets runs diagonally from the top-left corner
                // to the bottom-right.
                Column(
                    modifier = Modifier
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    KrilihPalette.GreenSoft,
                                    Color.White,
                                    KrilihPalette.OrangeSoft
                                )
                            )
                        )
                        .padding(horizontal = 18.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Surface(shape = CircleShape, color = Color.White.copy(alpha = 0.9f)) {
                        Text("👉", modifier = Modifier.padding(18.dp), fontSize = 30.sp)
                    }
                    Spacer(Modifier.height(14.dp))
                    Text(
                        stringResource(R.string.hero_title),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Black,
                        color = KrilihPalette.Text,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.hero_subtitle),
                        style = MaterialTheme.typography.bodyLarge,
                        color = KrilihPalette.Soft,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(18.dp))
                    // Near-opaque white keeps the field readable over the gradient while a faint
                    // tint still shows through.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        color = Color.White.copy(alpha = .96f),
                        shadowElevation = 4.dp
                    ) { SearchField(query, onSearch) }
                }
            }
    }
}

/** Query field of the hero card; the button and the keyboard's search key both run onSearch with no category. */
@Composable
private fun SearchField(query: MutableState<String>, onSearch: (String, String) -> Unit) {
    // Both container colors are transparent so the white Surface behind the field shows instead of
    // the default filled background. Trimming happens only on submit, so query keeps the raw
    // spaces: typing "  tajine " stores that text, but onSearch receives "tajine".
    TextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(stringResource(R.string.search_placeholder)) },
        trailingIcon = { IconButton(onClick = { onSearch(query.value.trim(), "") }) { Icon(Icons.Filled.Search, stringResource(R.string.search), tint = KrilihPalette.Orange) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch(query.value.trim(), "") }),
        colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent),
    )
}
