/*
 * Keeps one session token under a single key in private SharedPreferences. token() treats a
 * missing or blank value as absent, so hasToken() and the network interceptor see a saved blank
 * string the same as a cleared one.
 */
package ma.krilih.app.core.security

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the session token in the app's private SharedPreferences.
 */
@Singleton
class SecureTokenStore @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("krilih_secure_session", Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }
    fun saveToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()
    fun clear() = prefs.edit().remove(KEY_TOKEN).apply()
    fun hasToken(): Boolean = token() != null

    private companion object {
        const val KEY_TOKEN = "auth_token"
    }
}
