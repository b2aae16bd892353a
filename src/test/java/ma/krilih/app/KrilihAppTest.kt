/*
 * Shared base for the Robolectric UI tests. Each test gets a fresh KrilihApiStub whose URL is
 * published as the krilih.api.url system property before MainActivity launches, and cleared after
 * the activity is torn down. Helpers let a test create data by calling the stub over HTTP with the
 * owner's or renter's bearer token. Other helpers drive the UI through Compose finders, the drawer
 * and the activity's view model.
 */
package ma.krilih.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import ma.krilih.app.stubs.KrilihApiStub
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ma.krilih.app.ui.KrilihViewModel
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as MainActivity starts it, on a fresh stand-in API started before the activity. */
@RunWith(RobolectricTestRunner::class)
abstract class KrilihAppTest {
    /**
     * JUnit creates a new instance for each test, so every test starts its own server.
     */
    val stub = KrilihApiStub()
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule starts the stub and sets the property before the compose rule launches
     * MainActivity, and clears it only after the activity ends. With the order reversed, the
     * activity would start before the property exists.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { System.setProperty("krilih.api.url", stub.start()) }
        override fun after() { stub.shutdown(); System.clearProperty("krilih.api.url") }
    }).around(compose)

    /** The activity's own view model, as Hilt gave it to MainActivity. */
    val vm: KrilihViewModel get() = ViewModelProvider(compose.activity)[KrilihViewModel::class.java]

    private val http = OkHttpClient()
    /**
     * Lazy, so the login request is sent on first use, once the rule has started the stub;
     * evaluating it at construction would call a server that is not yet running.
     */
    val owner by lazy { token("owner@krilih.test", "Owner#Pass2026") }
    val renter by lazy { token("renter@krilih.test", "Renter#Pass2026") }

    /** A call straight to the stand-in, for a test's preconditions and checks. */
    fun api(method: String, path: String, token: String? = null, body: JSONObject? = null): JSONObject {
        // The path is appended to the property value as it stands, so that value must end with a
        // separator. A null body is passed through, which OkHttp allows for GET but refuses for
        // POST and PATCH.
        val req = Request.Builder().url(System.getProperty("krilih.api.url") + path).method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
        token?.let { req.header("Authorization", "Bearer $it") }
        // Every reply body is parsed as a JSON object whatever the status code, so a server error
        // comes back as a returned object rather than an exception.
        return http.newCall(req.build()).execute().use { JSONObject(it.body!!.string()) }
    }
    /**
     * Returns the reply's token field; throws JSONException if the reply has none.
     */
    fun token(email: String, password: String) = api("POST", "users/login", body = JSONObject().put("email", email).put("password", password)).getString("token")

    fun string(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)

    /**
     * Polls the merged semantics tree until some node carries the text, matched exactly unless
     * substring is set, and fails on timeout after ten seconds by default.
     */
    fun waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Needs a node described as "Menu" that opens the drawer; waitForIdle lets navigation settle
     * before the caller queries the new screen.
     */
    fun openDrawerItem(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText(label).performClick()
        compose.waitForIdle()
    }

    /** Signs in through the activity's view model, as the login screen does. */
    fun login(email: String, password: String) {
        // View model calls run on the UI thread; waiting on the session state rather than on a
        // screen keeps this helper independent of what login shows next.
        compose.runOnUiThread { vm.login(email, password) }
        compose.waitUntil(10_000) { vm.session.value.loggedIn }
    }
}
