package ma.krilih.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun HomeScreen(vm: KrilihViewModel, onListing: (String) -> Unit, onNotifications: () -> Unit, onSearch: (String, String) -> Unit) {
    val state by vm.feed.collectAsStateWithLifecycle()
    val query = rememberSaveable { mutableStateOf("") }

    SitePage {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            item { HomeHeader(onNotifications) }
            // Home search always passes an empty category, so results are filtered by text only.
            item { HomeSearchBar(query.value, { query.value = it }) { q -> onSearch(q, "") } }
            item { HomeActionButtons() }

            when {
                state.loading -> item { LoadingGrid() }
                state.error != null -> item {
                    // The fallback text is unreachable in practice since the branch requires a
                    // non-null error, but it satisfies the nullable type without using !!.
                    ErrorBox(state.error ?: stringResource(R.string.loading)) {
                        // Retry reloads silently, relying on the view model to avoid flashing the
                        // loading grid.
                        vm.refreshFeed(silent = true)
                    }
                }
                state.data.isEmpty() -> item { Empty(stringResource(R.string.no_results)) }
                else -> items(state.data, key = { item -> item.resolvedId.ifBlank { item.hashCode().toString() } }) { item ->
                    ListingItem(item, onListing)
                }
            }
        }
    }
}

@Composable
fun SearchScreen(vm: KrilihViewModel, initialQuery: String = "", initialCategory: String = "", onListing: (String) -> Unit) {
    val state by vm.search.collectAsStateWithLifecycle()
    val categories by vm.categories.collectAsStateWithLifecycle()
    // Keyed on initialQuery so a new navigation argument resets the field, while rotation keeps
    // what the user typed for the same argument.
    val q = rememberSaveable(initialQuery) { mutableStateOf(initialQuery) }
    val city = rememberSaveable { mutableStateOf("") }
    // Same reset rule as q: a different initialCategory discards the saved selection.
    val category = rememberSaveable(initialCategory) { mutableStateOf(initialCategory) }
    val maxPrice = rememberSaveable { mutableStateOf("") }
    val sort = rememberSaveable { mutableStateOf("recent") }
    // Plain remember: open dropdowns close after rotation, unlike filtersVisible, which is saved.
    var sortExpanded by remember { mutableStateOf(false) }
    var categoryExpanded by remember { mutableStateOf(false) }
    var filtersVisible by rememberSaveable { mutableStateOf(false) }
    // Runs once per (initialQuery, initialCategory) pair, not on every recomposition, and uses the
    // initial values, not the edited q or category, so typing in the panel does not trigger a
    // search from here.
    LaunchedEffect(initialQuery, initialCategory) { vm.search(initialQuery, category = initialCategory) }

    SitePage {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.search),
                    modifier = Modifier.weight(1f),
                    color = KrilihPalette.greenDark,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )
                FilledTonalButton(
                    onClick = { filtersVisible = !filtersVisible },
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(containerColor = KrilihPalette.orangeSoft)
                ) { FilterButtonContent(filtersVisible) }
            }
            if (filtersVisible) {
                Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp), shape = RoundedCornerShape(20.dp), color = Color.White.copy(alpha = .97f), shadowElevation = 3.dp, border = BorderStroke(1.dp, KrilihPalette.border)) {
                    FilterPanel(q, vm, city, category, maxPrice, sort, { filtersVisible = false }, categoryExpanded, categories, sortExpanded, { categoryExpanded = it }, { sortExpanded = it })
                }
            }
            when {
                state.loading -> LinearProgressIndicator(Modifier.fillMaxWidth(), color = KrilihPalette.orange)
                // The !! is safe here because the branch condition just checked error is non-null
                // on the same state snapshot.
                state.error != null -> Text(state.error!!, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                state.data.isEmpty() -> Text(stringResource(R.string.no_results), modifier = Modifier.padding(24.dp), color = KrilihPalette.soft)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 18.dp)
                ) {
                    // Same key rule as the home feed: item ids must be unique within the list, or
                    // LazyColumn throws on a duplicate key, and two blank-id items with equal
                    // hashCode collide the same way.
                    items(state.data, key = { item -> item.resolvedId.ifBlank { item.hashCode().toString() } }) { item ->
                        ListingItem(item, onListing)
                    }
                }
            }
        }
    }
}
