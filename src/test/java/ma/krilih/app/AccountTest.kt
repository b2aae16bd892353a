/*
 * Runs account flows end to end through the composed app under Robolectric on a 411 by 1600 dp
 * screen. It covers login, a refused password, registration, profile editing, the language switch
 * and logout. The base class provides compose, vm, login, openDrawerItem, string and waitForText.
 * Tests start from seeded accounts and check results on screen, in the view model's session, or in
 * the application locales.
 */
package ma.krilih.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Log in, register, profile (edit, language, log out), through the app's screens. */
@Config(qualifiers = "w411dp-h1600dp")
class AccountTest : KrilihAppTest() {
    /**
     * Matches only editable nodes whose text or label equals the given one, so the same words
     * shown as plain text elsewhere are not picked up.
     */
    fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Waits for idle after every click so the next lookup sees the recomposed screen.
     */
    fun click(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick().also { compose.waitForIdle() }

    /**
     * Application locales set through AppCompatDelegate outlive a single test, so they are reset
     * to the empty list after each one.
     */
    @After fun defaultLocale() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    /**
     * Signs in through the profile entry and the login form itself, so the form's fields and
     * button are exercised.
     */
    private fun signIn(email: String, password: String) {
        openDrawerItem(string(R.string.profile))
        click(string(R.string.open_login))
        field(string(R.string.email)).performTextInput(email)
        field(string(R.string.password)).performTextInput(password)
        click(string(R.string.login))
    }

    private fun openProfile() {
        login("owner@krilih.test", "Owner#Pass2026")
        openDrawerItem(string(R.string.profile))
    }

    @Test
    fun loginWithTheSeededUserShowsTheProfile() {
        signIn("owner@krilih.test", "Owner#Pass2026")
        waitForText(string(R.string.edit_profile))
        waitForText("Alami Yassine")
    }

    @Test
    fun aWrongPasswordShowsTheServerMessage() {
        signIn("owner@krilih.test", "Wrong#Pass2026")
        waitForText("E-mail ou mot de passe incorrect")
    }

    @Test
    fun registerSignsInOnceThePhoneIsValid() {
        openDrawerItem(string(R.string.profile))
        click(string(R.string.open_login))
        click(string(R.string.register))
        field(string(R.string.full_name)).performTextInput("Idrissi Nadia")
        field(string(R.string.email)).performTextInput("nadia@krilih.test")
        field(string(R.string.phone)).performTextInput("0812345678")
        field(string(R.string.select_city)).performTextInput("Casablanca")
        field(string(R.string.address)).performTextInput("3 Rue des Fleurs, Agdal")
        field(string(R.string.cin_cne)).performTextInput("K123456")
        field(string(R.string.password)).performTextInput("Nadia#Pass2026")
        // onNode requires a single match, so the form must have exactly one toggleable control for
        // this click to work.
        compose.onNode(isToggleable()).performClick()
        val button = compose.onNode(hasText(string(R.string.register)) and hasClickAction())
        // The test expects a phone typed as 0812345678 to keep the button disabled and the spaced
        // number starting with 06 to enable it.
        button.assertIsNotEnabled()
        field(string(R.string.phone)).performTextReplacement("06 12 34 56 79")
        button.assertIsEnabled().performClick()
        // Waits on the view model's session rather than on screen text, because the screen shown
        // after registering is the login screen.
        compose.waitUntil(10_000) { vm.session.value.loggedIn }
        compose.onNodeWithContentDescription("Back").performClick() // register returned to login; back to the profile
        waitForText(string(R.string.edit_profile))
        waitForText("Idrissi Nadia")
    }

    @Test
    fun aProfileEditIsSavedAndShown() {
        openProfile()
        click(string(R.string.edit_profile))
        field(string(R.string.address)).performTextReplacement("7 Boulevard Zerktouni, Gauthier")
        click(string(R.string.confirm))
        waitForText("${string(R.string.address)} : 7 Boulevard Zerktouni, Gauthier")
    }

    @Test
    fun theLanguageSwitchChangesAVisibleString() {
        openProfile()
        click(string(R.string.language))
        click("Español")
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // What Android does with the app's locale request: a new configuration, the activity recreated.
        RuntimeEnvironment.setQualifiers("+es")
        compose.activityRule.scenario.recreate()
        waitForText("Editar perfil")
    }

    @Test
    fun logoutShowsTheSignInPrompt() {
        openProfile()
        click(string(R.string.logout))
        waitForText(string(R.string.account_required))
    }
}
