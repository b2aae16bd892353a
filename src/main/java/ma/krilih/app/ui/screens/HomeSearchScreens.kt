/*
 * Renders the home feed and the search screen for listings, each reading a view-model flow and
 * showing loading, error, empty or a lazy list of cards in that order of precedence. HomeScreen
 * stacks a header, a hero search item that shares a saveable query and the onSearch callback,
 * badges, then the feed. SearchScreen owns every filter value as saveable state, runs one search
 * when its initial query or category changes, and hands that state to FilterPanel. FilterPanel
 * writes into the screen's state and calls vm.search when applied. Both screens key rows by
 * resolvedId, falling back to hashCode when it is blank.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.data.network.CategoryDto
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.ListingCard
import ma.krilih.app.ui.components.MoroccoCityPicker
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun HomeScreen(vm: KrilihViewModel, onListing: (String) -> Unit, onNotifications: () -> Unit, onSearch: (String, String) -> Unit) {
    // Collected with lifecycle awareness, so the feed stops being collected while the screen is
    // below the started state and recomposes on each new value.
    val state by vm.feed.collectAsStateWithLifecycle()
    // Held here rather than inside the hero item so the typed text survives recreation and is
    // handed to onSearch from the same state.
    val query = rememberSaveable { mutableStateOf("") }

    SitePage {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            item { HomeHeader(onNotifications) }
            // Builds a HeroSearchItem from the shared query and onSearch and calls its invoke with
            // that object as receiver, inside this lazy item.
            item { with(HeroSearchItem(query, onSearch)) { invoke() } }
            item { HomeActionButtons() }

            when {
                // Branch order sets precedence: a feed that is loading shows only LoadingGrid,
                // even if it also carries an error or old data.
                state.loading -> item { LoadingGrid() }
                state.error != null -> item {
                    // The fallback text is unreachable in practice since the branch requires a
                    // non-null error, but it satisfies the nullable type without using !!.
                    // Retry reloads the feed through the view model's loadHome.
                    ErrorBox(state.error ?: stringResource(R.string.loading), LoadHomeReference(vm))
                }
                // Reached only when not loading and with no error; otherwise each row is keyed by
                // resolvedId, or by its hashCode string when the id is blank, because lazy-list
                // keys must be unique.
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
    // Categories feed the dropdown in FilterPanel; an empty list leaves only the All entry.
    val categories by vm.categories.collectAsStateWithLifecycle()
    val query = rememberSaveable(initialQuery) { mutableStateOf(initialQuery) }
    // Not keyed, so a new initialQuery keeps the chosen city, unlike query and category.
    val city = rememberSaveable { mutableStateOf("") }
    // Same reset rule as query: a different initialCategory discards the saved selection.
    val category = rememberSaveable(initialCategory) { mutableStateOf(initialCategory) }
    // Kept as a digits-only string; FilterPanel strips other characters before storing it.
    val maxPrice = rememberSaveable { mutableStateOf("") }
    // Starts at "recent", which is also the first entry of FilterPanel's sorts and its fallback
    // label.
    val sort = rememberSaveable { mutableStateOf("recent") }
    // Menu flags use plain remember, so an open dropdown closes after recreation, while
    // filtersVisible below is saved and restored.
    var sortExpanded by remember { mutableStateOf(false) }
    var categoryExpanded by remember { mutableStateOf(false) }
    var filtersVisible by rememberSaveable { mutableStateOf(false) }
    // Runs once per (initialQuery, initialCategory) pair, not on every recomposition, and uses the
    // initial values, not the edited query or category, so typing in the panel does not trigger a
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
                // Toggles the panel; FilterButtonContent switches its label on the same flag.
                FilledTonalButton(
                    onClick = { filtersVisible = !filtersVisible },
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(containerColor = KrilihPalette.orangeSoft)
                ) { FilterButtonContent(filtersVisible) }
            }
            // The panel leaves composition when hidden, but its fields live in this screen's
            // state, so reopening it shows the last values.
            if (filtersVisible) {
                Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp), shape = RoundedCornerShape(20.dp), color = Color.White.copy(alpha = .97f), shadowElevation = 3.dp, border = BorderStroke(1.dp, KrilihPalette.border)) {
                    // State objects and setter lambdas are passed in, so FilterPanel keeps no
                    // state of its own and its menu flags stay owned here.
                    FilterPanel(query, vm, city, category, maxPrice, sort, { filtersVisible = false }, categoryExpanded, categories, sortExpanded, { categoryExpanded = it }, { sortExpanded = it })
                }
            }
            when {
                // Same precedence as the home feed: loading first, then error, then empty, then
                // results.
                state.loading -> LinearProgressIndicator(Modifier.fillMaxWidth(), color = KrilihPalette.orange)
                // state is a delegated property, so the null check above cannot smart-cast it and
                // the value is asserted non-null.
                state.error != null -> Text(state.error!!, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                state.data.isEmpty() -> Text(stringResource(R.string.no_results), modifier = Modifier.padding(24.dp), color = KrilihPalette.soft)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 18.dp)
                ) {
                    // Blank ids fall back to hashCode so keys stay distinct while ListingItem
                    // still refuses to open them.
                    items(state.data, key = { item -> item.resolvedId.ifBlank { item.hashCode().toString() } }) { item ->
                        ListingItem(item, onListing)
                    }
                }
            }
        }
    }
}

@Composable
private fun HomeHeader(onNotifications: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The app name doubles as the logo's content description for accessibility.
        Image(painterResource(R.drawable.krilih_logo_header), stringResource(R.string.app_name), Modifier.height(40.dp))
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onNotifications) { Icon(Icons.Filled.Notifications, stringResource(R.string.notifications), tint = KrilihPalette.GreenDark) }
    }
}

// Badges under the hero card, then the title of the feed.
@Composable
private fun HomeActionButtons() {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // RoundedCornerShape(50) rounds by half of each side, which draws the badges as pills.
            listOf(R.string.hero_badge, R.string.secure_marketplace).forEach { label -> Surface(shape = RoundedCornerShape(50), color = KrilihPalette.GreenSoft) { Text(stringResource(label), Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = KrilihPalette.GreenDark, style = MaterialTheme.typography.labelMedium) } }
        }
        Text(stringResource(R.string.latest_listings), color = KrilihPalette.Text, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun LoadingGrid() {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        LinearProgressIndicator(Modifier.fillMaxWidth(), color = KrilihPalette.Orange)
        // Three fixed grey blocks stand in for cards while the progress bar runs; the count does
        // not depend on the feed.
        repeat(3) { Surface(Modifier.fillMaxWidth().height(96.dp), shape = RoundedCornerShape(18.dp), color = KrilihPalette.Border.copy(alpha = .5f)) {} }
    }
}

@Composable
private fun ErrorBox(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(18.dp)) {
        Text(message, color = MaterialTheme.colorScheme.error)
        // onRetry is whatever the caller supplies; on the home screen it reloads the feed.
        Button(onClick = onRetry, modifier = Modifier.padding(top = 10.dp)) { Text(stringResource(R.string.retry)) }
    }
}

@Composable
private fun Empty(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(24.dp), color = KrilihPalette.Soft)
}

// A listing without an id opens nothing.
@Composable
private fun ListingItem(item: ListingDto, onListing: (String) -> Unit) {
    // The id check sits in the click lambda, so blank-id cards still render but clicks do nothing.
    Box(Modifier.padding(horizontal = 14.dp)) { ListingCard(item) { if (item.resolvedId.isNotBlank()) onListing(item.resolvedId) } }
}

@Composable
private fun RowScope.FilterButtonContent(filtersVisible: Boolean) {
    Icon(Icons.Filled.Tune, null, tint = KrilihPalette.OrangeDark)
    Text(stringResource(if (filtersVisible) R.string.search_filters else R.string.filters), Modifier.padding(start = 6.dp), color = KrilihPalette.OrangeDark, fontWeight = FontWeight.Bold)
}

// The sort values are those KrilihRepository accepts for "tri"; applying runs the search and closes the panel.
@Composable
private fun FilterPanel(query: MutableState<String>, vm: KrilihViewModel, city: MutableState<String>, category: MutableState<String>, maxPrice: MutableState<String>, sort: MutableState<String>, onApplied: () -> Unit, categoryExpanded: Boolean, categories: List<CategoryDto>, sortExpanded: Boolean, onCategoryExpanded: (Boolean) -> Unit, onSortExpanded: (Boolean) -> Unit) {
    // Each pair maps the value sent to vm.search to the label shown; list order is menu order.
    val sorts = listOf("recent" to R.string.recent, "prix_asc" to R.string.price_asc, "prix_desc" to R.string.price_desc, "vues" to R.string.views)
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.search_placeholder)) }, singleLine = true)
        MoroccoCityPicker(city.value, { city.value = it }, stringResource(R.string.city))
        Box {
            // A blank category shows the generic category label instead of an empty button.
            OutlinedButton(onClick = { onCategoryExpanded(true) }, modifier = Modifier.fillMaxWidth()) { Text(category.value.ifBlank { stringResource(R.string.category) }) }
            DropdownMenu(categoryExpanded, { onCategoryExpanded(false) }) {
                // Sets an empty string, the same value SearchScreen starts with when no
                // initialCategory is given.
                DropdownMenuItem(text = { Text(stringResource(R.string.all)) }, onClick = { category.value = ""; onCategoryExpanded(false) })
                // A category whose nom is null stores an empty string, which matches what All
                // selects.
                categories.forEach { c -> DropdownMenuItem(text = { Text(c.nom.orEmpty()) }, onClick = { category.value = c.nom.orEmpty(); onCategoryExpanded(false) }) }
            }
        }
        // Non-digits are dropped on each edit: typing "1 500 dh" stores "1500", and a pasted "-20"
        // stores "20".
        OutlinedTextField(maxPrice.value, { maxPrice.value = it.filter { c -> c.isDigit() } }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.max_price)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        Box {
            // An unknown sort value shows the first label, "recent", without changing the stored
            // value.
            OutlinedButton(onClick = { onSortExpanded(true) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sort) + " : " + stringResource((sorts.firstOrNull { it.first == sort.value } ?: sorts[0]).second)) }
            DropdownMenu(sortExpanded, { onSortExpanded(false) }) { sorts.forEach { (value, label) -> DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { sort.value = value; onSortExpanded(false) }) } }
        }
        // Sends the current query, city, category, price and sort in one call and then closes the
        // panel; nothing is searched until this button is pressed.
        Button(onClick = { vm.search(query.value, city.value, category.value, maxPrice.value, sort.value); onApplied() }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.search)) }
    }
}
