/*
 * Builds the singleton networking stack that Hilt hands out. It assembles a Moshi instance, an
 * OkHttp client that attaches the session token, and the Retrofit API built on both. Each call
 * goes from the API interface through the client's interceptor and back through Moshi.
 */
package ma.krilih.app.core.network

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ma.krilih.app.BuildConfig
import ma.krilih.app.core.security.SecureTokenStore
import ma.krilih.app.data.network.FlexibleUserJsonAdapter
import ma.krilih.app.data.network.KrilihApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun moshi(): Moshi = Moshi.Builder().add(FlexibleUserJsonAdapter()).add(KotlinJsonAdapterFactory()).build()

    /** Sends the stored token as a Bearer header on every request once a session exists. */
    @Provides
    @Singleton
    fun client(tokenStore: SecureTokenStore, @ApplicationContext context: Context): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenStore.token()
            // The token is read again on every request, so a login or logout through
            // SecureTokenStore applies to the next call without rebuilding the client. With no
            // token, the request goes out unchanged.
            chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }
        .build()

    /** The system property krilih.api.url, when set, replaces BuildConfig.API_BASE_URL. */
    @Provides
    @Singleton
    fun api(client: OkHttpClient, moshi: Moshi): KrilihApi = Retrofit.Builder()
        .baseUrl(System.getProperty("krilih.api.url") ?: BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(KrilihApi::class.java)
}
