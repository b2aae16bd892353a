/*
 * Supplies the OkHttpClient binding by resolving a SecureTokenStore and a Context from their
 * providers and passing them to NetworkModule.INSTANCE.client. Both the get() path and the static
 * client() path go through one null check.
 */
package ma.krilih.app.core.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.krilih.app.core.security.SecureTokenStore;

import okhttp3.OkHttpClient;

/**
 * This class should only be referenced by generated code! This class contains static methods
 * that are meant only to be invoked by Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ClientFactory implements Factory<OkHttpClient> {
  private final Provider<SecureTokenStore> tokenStoreProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ClientFactory(Provider<SecureTokenStore> tokenStoreProvider,
      Provider<Context> contextProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // The token store is resolved before the context, matching the parameter order of
    // client(tokenStore, context).
    return client(tokenStoreProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ClientFactory create(Provider<SecureTokenStore> tokenStoreProvider,
      Provider<Context> contextProvider) {
    return new NetworkModule_ClientFactory(tokenStoreProvider, contextProvider);
  }

  public static OkHttpClient client(SecureTokenStore tokenStore, Context context) {
    // A null client from the module fails here with an exception rather than being injected into
    // the API factory that consumes it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.client(tokenStore, context));
  }
}
