/*
 * Renders a searchable video list whose contents come from the view model's videos state flow.
 * Typing updates a local query, and a keyed effect reloads through loadVideos after a pause, so
 * results follow the query without a request per keystroke. The screen then shows exactly one of
 * four states: progress, error with retry, empty message, or the card list. Tapping through a card
 * hands a string to onListing.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import ma.krilih.app.R
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.KrilihHeader
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * The effect keyed on search also runs on first composition, so the initial list loads with the
 * empty query about 300 ms after the screen appears; each edit cancels the pending delay and
 * starts a new one.
 */
@Composable
fun VideosScreen(vm: KrilihViewModel, onListing: (String) -> Unit) {
    val state by vm.videos.collectAsStateWithLifecycle()
    var search by remember { mutableStateOf("") }
    // Debounce: reload only after the query has been stable for 300 ms
    LaunchedEffect(search) { delay(300); vm.loadVideos(search) }
    SitePage {
        Column(Modifier.fillMaxSize()) {
            KrilihHeader(title = stringResource(R.string.krilih_videos), subtitle = stringResource(R.string.video_free_all_packs))
            // An edit that would make the text longer than 120 characters is dropped whole rather
            // than truncated, so pasting 130 characters leaves the field as it was.
            OutlinedTextField(
                value = search,
                onValueChange = { if (it.length <= 120) search = it },
                label = { Text(stringResource(R.string.search_placeholder)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                shape = RoundedCornerShape(16.dp)
            )
            // Branch order sets precedence: loading hides any error or previous data, and an error
            // hides the empty message.
            when {
                state.loading -> {
                    LinearProgressIndicator(Modifier.fillMaxWidth(), color = KrilihPalette.orange)
                }
                state.error != null -> {
                    Column(Modifier.padding(18.dp)) {
                        Text(state.error!!, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(10.dp))
                        // Retry reloads right away with the current query, skipping the debounce.
                        Button(onClick = { vm.loadVideos(search) }) { Text(stringResource(R.string.retry)) }
                    }
                }
                state.data.isEmpty() -> {
                    Text(
                        stringResource(R.string.no_videos),
                        Modifier.padding(24.dp),
                        color = KrilihPalette.soft
                    )
                }
                else -> {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(14.dp, 12.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Lazy list keys must be distinct; a blank resolvedId falls back to the
                        // item's hashCode as text.
                        items(state.data, key = { it.resolvedId.ifBlank { it.hashCode().toString() } }) {
                            // VideoCardContent returns a function that is run with the Card's
                            // column scope as its receiver.
                            Card { VideoCardContent(it, onListing)(this) }
                        }
                    }
                }
            }
        }
    }
}
