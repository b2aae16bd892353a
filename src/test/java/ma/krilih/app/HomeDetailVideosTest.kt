/*
 * Covers browsing and renting flows: home search, filtered search, a listing's detail with held
 * dates, favourites, contacting the owner, rental requests and the video list. Preconditions such
 * as creating and accepting a rental are set up directly through the base class's api helper with
 * the renter or owner account. Results are then checked on screen or in api responses. Dates are
 * counted from today, so they always lie in the future.
 */
package ma.krilih.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Search, detail, favourites, contact the owner, rental request, videos; preconditions go straight to the stand-in. */
@Config(qualifiers = "w411dp-h1600dp")
class HomeDetailVideosTest : KrilihAppTest() {
    private val day1 = LocalDate.now().plusDays(3)
    private val day2 = day1.plusDays(1)

    /**
     * Accepts whichever request comes first in the owner's received list. Tests call it right
     * after creating one request, so that request is the one accepted.
     */
    private fun acceptFirstRequest() = api("PATCH", "locations/" + api("GET", "locations/demandes-recues", owner).getJSONArray("locations").getJSONObject(0).getString("_id") + "/accepter", owner, JSONObject())

    /**
     * Returns whether the text is present without asserting, so it can be used inside waitUntil
     * both for text that must appear and for text that must be gone.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun click(label: String, substring: Boolean = false) = compose.onNode(hasText(label, substring) and hasClickAction()).performClick().also { compose.waitForIdle() }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Waits for the list, opens the listing's card, then waits for its 300 MAD/jour price line to
     * confirm the detail screen is showing.
     */
    private fun openDacia() { waitForText("Dacia Logan 2020"); click("Dacia Logan 2020"); waitForText("300 MAD/jour") }
    private fun pick(label: String, date: LocalDate) {
        click(label)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(date.year, date.monthValue - 1, date.dayOfMonth); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        compose.waitForIdle()
    }
    /**
     * A getter, so every use looks the send button up again by its content description after
     * recomposition.
     */
    private val sendRequest get() = compose.onNode(hasContentDescription(string(R.string.send_request)) and hasClickAction())

    @Test
    fun theHomeSearchCardOpensSearchWithItsText() {
        waitForText("Vélo tout terrain")
        compose.onNode(hasSetTextAction()).performTextInput("vélo")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The home search field's IME action should open search with the typed text. The wait
        // passes only once the matching listing is shown and a non-matching one is gone.
        compose.waitUntil(10_000) { shown("Vélo tout terrain") && !shown("Dacia Logan 2020") }
    }

    @Test
    fun searchWithCityAndMaxPriceShowsOnlyMatchingListings() {
        openDrawerItem(string(R.string.search))
        waitForText("Appartement vue mer")
        click(string(R.string.filters))
        field(string(R.string.city)).performTextInput("Rabat")
        field(string(R.string.max_price)).performTextInput("100")
        // Matching both the text and the Button role avoids the drawer entry and title that carry
        // the same search label.
        compose.onNode(hasText(string(R.string.search)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        // Only the listing that is both in the typed city and within the maximum price should
        // remain, and each of the other three must be absent.
        compose.waitUntil(10_000) { shown("Perceuse Bosch Pro") && listOf("Dacia Logan 2020", "Appartement vue mer", "Vélo tout terrain").none(::shown) }
    }

    @Test
    fun detailShowsPriceAndHeldDatesAndRefusesThemLocally() {
        api("POST", "locations", renter, JSONObject().put("annonceId", api("GET", "annonces?search=Dacia").getJSONArray("annonces").getJSONObject(0).getString("_id")).put("dateDebut", day1.toString()).put("dateFin", day2.toString()))
        acceptFirstRequest()
        openDacia()
        // After an accepted rental on both days, the detail lists them as unavailable. Choosing
        // those same days leaves the send button disabled, so the app refuses them before any
        // request is sent.
        waitForText("${string(R.string.unavailable_dates)} : $day1, $day2")
        pick(string(R.string.start_date), day1)
        pick(string(R.string.end_date), day2)
        waitForText(day2.toString())
        sendRequest.assertIsNotEnabled()
    }

    @Test
    fun signedInTheFavouriteToggleAddsItToFavorites() {
        login("renter@krilih.test", "Renter#Pass2026")
        openDacia()
        click(string(R.string.add_favorite), substring = true)
        waitForText(string(R.string.in_favorites), substring = true)
        // Back is sent through the activity's dispatcher on the UI thread to leave the detail
        // before opening favourites.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        openDrawerItem(string(R.string.favorites))
        // Only the favourited listing should appear in favourites; another seeded listing must be
        // absent.
        compose.waitUntil(10_000) { shown("Dacia Logan 2020") && !shown("Perceuse Bosch Pro") }
    }

    @Test
    fun contactOwnerLandsInTheChatForThatListing() {
        login("renter@krilih.test", "Renter#Pass2026")
        openDacia()
        click(string(R.string.contact_owner))
        waitForText(string(R.string.send))
        val conversations = api("GET", "messages/conversations", renter).getJSONArray("conversations")
        // Exactly one conversation must exist, and it must be tied to the listing that was opened.
        assertEquals(1, conversations.length())
        assertEquals("Dacia Logan 2020", conversations.getJSONObject(0).getJSONObject("annonce").getString("titre"))
    }

    @Test
    fun aGuestContactingTheOwnerIsSentToLogin() {
        openDacia()
        click(string(R.string.contact_owner))
        // A guest is sent to the login screen, which the secure-session text identifies.
        waitForText(string(R.string.secure_session))
    }

    @Test
    fun aRentalRequestSucceedsThenTheServerRefusesTakenDates() {
        login("renter@krilih.test", "Renter#Pass2026")
        openDacia()
        pick(string(R.string.start_date), day1)
        pick(string(R.string.end_date), day2)
        sendRequest.performClick()
        waitForText("Demande de location envoyée")
        acceptFirstRequest()
        // The same days are requested again after the first request was accepted, so this time the
        // server's refusal message must appear.
        sendRequest.performClick()
        waitForText("Ces dates ne sont pas disponibles")
    }

    @Test
    fun videosListOnlyListingsWithAVideoAndNarrowOnSearch() {
        waitForText("Perceuse Bosch Pro")
        openDrawerItem(string(R.string.krilih_videos))
        // The video list must contain a listing with a video and leave out one without. A search
        // matching only the listing without a video then leaves the empty-list text.
        compose.waitUntil(10_000) { shown("Dacia Logan 2020") && !shown("Perceuse Bosch Pro") }
        compose.onNode(hasSetTextAction()).performTextInput("Perceuse")
        waitForText(string(R.string.no_videos))
    }
}
