/*
 * UI tests for conversations, rental requests, notifications, packs and the law screen. Each test
 * first creates its data with api() as the renter or owner, then signs in, opens a screen from the
 * drawer and waits for the expected text. Where a click changes server state, the test reads that
 * state back from the stub to confirm the change reached the server.
 */
package ma.krilih.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Rentals, messages, notifications, packs and law; preconditions go straight to the stand-in. */
@Config(qualifiers = "w411dp-h1600dp")
class MessagesRentalsTest : KrilihAppTest() {

    /**
     * Uses the first listing the Dacia search returns; the renter's conversations and rentals on
     * it are expected to reach the owner account.
     */
    private fun dacia() = api("GET", "annonces?search=Dacia").getJSONArray("annonces").getJSONObject(0).getString("_id")
    /**
     * Opened by the renter, so the conversation links the renter with the listing's owner; returns
     * its id.
     */
    private fun openConversation() = api("POST", "messages/conversation", renter, JSONObject().put("annonceId", dacia())).getJSONObject("conversation").getString("_id")
    /**
     * Five to seven days ahead keeps the request in the future on any run day; LocalDate.toString
     * gives the ISO yyyy-MM-dd form.
     */
    private fun requestRental() = api("POST", "locations", renter, JSONObject().put("annonceId", dacia()).put("dateDebut", LocalDate.now().plusDays(5).toString()).put("dateFin", LocalDate.now().plusDays(7).toString())).getJSONObject("location").getString("_id")
    /**
     * Reads the status of the renter's first rental; each test makes at most one request, so that
     * is the one under test.
     */
    private fun renterStatus() = api("GET", "locations/mes-locations", renter).getJSONArray("locations").getJSONObject(0).getString("statut")
    private fun unread() = api("GET", "notifications", owner).getInt("count")
    /**
     * onNode needs exactly one node with both the text and a click action, and fails on none or
     * several.
     */
    private fun click(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick().also { compose.waitForIdle() }
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theChatShowsTheHistoryMarksItReadAndSends() {
        val conversation = openConversation()
        // The owner writes first, so the renter has an unread message when the conversation opens.
        api("POST", "messages/conversations/$conversation", owner, JSONObject().put("contenu", "Bonjour, la voiture est libre."))
        login("renter@krilih.test", "Renter#Pass2026")
        openDrawerItem(string(R.string.messages))
        waitForText(string(R.string.conversation_with, "Alami Yassine"))
        compose.onNodeWithText(string(R.string.conversation_with, "Alami Yassine")).performClick()
        waitForText("Bonjour, la voiture est libre.")
        // Opening the conversation in the UI must mark it read on the server, bringing the unread
        // count of the renter's first conversation to zero.
        compose.waitUntil(10_000) { api("GET", "messages/conversations", renter).getJSONArray("conversations").getJSONObject(0).getInt("nonLus") == 0 }
        compose.onNode(hasSetTextAction()).performTextInput("Je la prends samedi.")
        click(string(R.string.send))
        waitForText("Je la prends samedi.")
        // Read back as the owner to confirm that the message typed in the UI was stored as the
        // conversation's last one.
        val messages = api("GET", "messages/conversations/$conversation", owner).getJSONArray("messages")
        assertEquals("Je la prends samedi.", messages.getJSONObject(messages.length() - 1).getString("contenu"))
    }

    @Test
    fun theOwnersConversationRowNamesTheRenter() {
        // Only the renter acts here; the owner's row must be labelled with the renter's name.
        openConversation()
        login("owner@krilih.test", "Owner#Pass2026")
        openDrawerItem(string(R.string.messages))
        waitForText(string(R.string.conversation_with, "Bennani Salma"))
    }

    @Test
    fun theOwnerAcceptsStartsAndFinishesARequest() {
        requestRental()
        login("owner@krilih.test", "Owner#Pass2026")
        openDrawerItem(string(R.string.rentals))
        waitForText("en_attente")
        // Each button moves the rental one step, and after each click both the owner's screen and
        // the status the renter gets from the server must show the new state.
        for ((button, state) in listOf(R.string.accept to "acceptee", R.string.start to "en_cours", R.string.finish to "terminee")) {
            click(string(button))
            waitForText(state)
            assertEquals(state, renterStatus())
        }
        // A finished rental offers neither finish nor cancel.
        assertEquals(false, shown(string(R.string.finish)) || shown(string(R.string.cancel)))
    }

    @Test
    fun theRenterCancelsAPendingRental() {
        requestRental()
        login("renter@krilih.test", "Renter#Pass2026")
        openDrawerItem(string(R.string.rentals))
        waitForText("en_attente")
        // The renter must not be offered the accept button.
        assertEquals(false, shown(string(R.string.accept)))
        click(string(R.string.cancel))
        waitForText("annulee")
        assertEquals("annulee", renterStatus())
        assertEquals(false, shown(string(R.string.cancel)))
    }

    @Test
    fun aCancelRejectedByTheServerShowsItsMessage() {
        val rental = requestRental()
        login("renter@krilih.test", "Renter#Pass2026")
        openDrawerItem(string(R.string.rentals))
        waitForText("en_attente")
        // The owner refuses it behind the screen's back, so the renter still sees en_attente with
        // a cancel button; the server's refusal text must then appear.
        api("PATCH", "locations/$rental/refuser", owner, JSONObject())
        click(string(R.string.cancel))
        waitForText("Action impossible : la location est « refusee »")
    }

    @Test
    fun notificationsMarkReadMarkAllAndDelete() {
        // One message from the renter and one rental request give the owner two notifications.
        api("POST", "messages/conversations/${openConversation()}", renter, JSONObject().put("contenu", "Est-elle libre ?"))
        requestRental()
        login("owner@krilih.test", "Owner#Pass2026")
        openDrawerItem(string(R.string.notifications))
        waitForText("Nouveau message")
        waitForText("Nouvelle demande de location")
        compose.onNodeWithText("Nouveau message").performClick()
        // Opening one notification marks it read, leaving one unread.
        compose.waitUntil(10_000) { unread() == 1 }
        click(string(R.string.mark_all_read))
        compose.waitUntil(10_000) { unread() == 0 }
        // Clickable nodes under the message notification; waiting for exactly one makes sure its
        // delete control is present and unambiguous before clicking.
        val delete = hasClickAction() and hasAnyAncestor(hasText("Nouveau message"))
        compose.waitUntil(10_000) { compose.onAllNodes(delete).fetchSemanticsNodes().size == 1 }
        compose.onNode(delete).performClick()
        compose.waitUntil(10_000) { !shown("Nouveau message") }
        // Only the rental notification remains on the server.
        assertEquals(1, api("GET", "notifications", owner).getJSONArray("notifications").length())
        waitForText("Nouvelle demande de location")
    }

    @Test
    fun packsShowTheThreePacks() {
        // No login is done, so packs must be reachable while signed out.
        openDrawerItem(string(R.string.packs))
        for (id in listOf(R.string.simple_pack, R.string.pack_normal_details, R.string.pro_pack, R.string.pack_pro_details, R.string.ultra_pack, R.string.pack_ultra_details)) waitForText(string(id))
    }

    @Test
    fun lawOpensFromTheDrawer() {
        openDrawerItem(string(R.string.open_law))
        waitForText(string(R.string.moroccan_law))
    }
}
