package ma.krilih.app

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayInputStream
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Favourites list, publish with photos, my ads with deletion. */
@Config(qualifiers = "w411dp-h1600dp")
class PublishMyAdsTest : KrilihAppTest() {
    /** Types content://krilih.test.files/NAME by its extension; the bytes are registered per file below. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only the extension decides the type, never the bytes, so a test can give a file a type
         * its content contradicts.
         */
        override fun getType(uri: Uri) = if (uri.path!!.endsWith(".png")) "image/png" else "image/jpeg"
        /**
         * Beyond getType the provider stores and returns nothing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    /**
     * Registered under the authority the picked URIs use, before any test resolves one.
     */
    @Before fun files() { Robolectric.setupContentProvider(Files::class.java, "krilih.test.files") }

    /**
     * When several clickable nodes carry the text, the first in tree order is clicked.
     */
    fun click(label: String) = compose.onAllNodes(hasText(label) and hasClickAction())[0].performClick().also { compose.waitForIdle() }
    fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * Targets the editable node matching the label; performTextInput adds to what the field
     * already holds.
     */
    fun type(label: String, text: String) = compose.onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    /** Fills the publish form as the owner and answers the photo picker with the given files. */
    private fun publish(vararg names: String) {
        login("owner@krilih.test", "Owner#Pass2026")
        openDrawerItem(string(R.string.publish))
        type(string(R.string.title), "Tondeuse Makita")
        type(string(R.string.description), "Tondeuse silencieuse avec bac de ramassage de 40 litres.")
        click(string(R.string.category)); click("Maison et jardin")
        type(string(R.string.price), "90")
        click(string(R.string.choose_photos))
        // The shadow records activities the app starts for a result, which the picker answer below
        // needs.
        val activity = shadowOf(compose.activity)
        val picked = names.map { Uri.parse("content://krilih.test.files/$it") }
        // PNG bytes unless the name says jpeg, so "jpeg.png" is a JPEG under a PNG type.
        picked.forEach { uri -> val head = if ("jpeg" in uri.path!!) intArrayOf(0xFF, 0xD8, 0xFF, 0xE0) else intArrayOf(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
            // Each supplier yields the header followed by 64 zero bytes, so every file is longer
            // than its header.
            shadowOf(compose.activity.applicationContext.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(head.map { it.toByte() }.toByteArray() + ByteArray(64)) } }
        // The first URI seeds the ClipData and the rest are added as items, which is how a
        // multi-select result carries several files.
        val result = Intent().apply { clipData = ClipData.newRawUri(null, picked[0]).apply { picked.drop(1).forEach { addItem(ClipData.Item(it)) } } }
        // Answers the latest activity started for a result, so this must follow the choose-photos
        // click with no other launch in between.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        // The count shown must equal the number of files handed back.
        waitForText(string(R.string.photos_selected, names.size))
        click(string(R.string.submit_listing))
    }

    @Test
    fun publishWithTwoPhotosShowsTheListingInMyAds() {
        // b.jpeg.jpg has jpeg in its name and no .png ending, so both its bytes and its type are
        // JPEG.
        publish("a.png", "b.jpeg.jpg")
        // Waiting for an existing listing first ensures the list has loaded before the new title
        // is sought.
        waitForText("Vélo tout terrain")
        // Editable nodes are excluded so the title still held in a form field cannot satisfy the
        // wait.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Tondeuse Makita") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aPhotoWhoseBytesDoNotMatchItsTypeIsRefused() {
        // jpeg.png gets JPEG bytes under a PNG type, so the app must refuse it with this message.
        publish("a.png", "jpeg.png")
        waitForText("Le contenu de l'image ne correspond pas à son format")
    }

    @Test
    fun myAdsListsTheListingsAndDeletesOneAfterConfirmation() {
        login("owner@krilih.test", "Owner#Pass2026")
        openDrawerItem(string(R.string.my_ads))
        listOf("Dacia Logan 2020", "Perceuse Bosch Pro", "Appartement vue mer", "Vélo tout terrain").forEach { waitForText(it) }
        click(string(R.string.delete)) // the newest listing comes first
        // The confirm button is matched inside the dialog so that no same-label control behind it
        // can be chosen.
        compose.onNode(hasText(string(R.string.confirm_delete_short)) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // Dacia Logan 2020 must vanish while the other listings stay.
        compose.waitUntil(10_000) { count("Dacia Logan 2020") == 0 && count("Vélo tout terrain") == 1 }
    }

    @Test
    fun favouritesListWhatWasFavoured() {
        login("renter@krilih.test", "Renter#Pass2026")
        waitForText("Perceuse Bosch Pro")
        click("Perceuse Bosch Pro")
        waitForText("🤍 " + string(R.string.add_favorite))
        // Favouring changes the button from the white-heart label to the red-heart one, which
        // shows the favourite was stored.
        click("🤍 " + string(R.string.add_favorite))
        waitForText("❤️ " + string(R.string.in_favorites))
        // Back leaves the detail screen before the drawer is used.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        openDrawerItem(string(R.string.favorites))
        waitForText("Perceuse Bosch Pro")
        // The list must hold only what was favoured, not another listing.
        check(count("Dacia Logan 2020") == 0)
    }
}
