/*
 * Builds KrilihRepository instances from three providers: the API, the secure token store and a
 * Context. Unlike the network factories, it calls no module method and adds no null check.
 * newInstance calls the constructor directly, so a caller that already holds the three
 * dependencies can build a repository without providers.
 */
package ma.krilih.app.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.krilih.app.core.security.SecureTokenStore;
import ma.krilih.app.data.network.KrilihApi;

/**
 * This class should only be referenced by generated code! This class contains static methods
 * that are meant only to be invoked by Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class KrilihRepository_Factory implements Factory<KrilihRepository> {
  private final Provider<KrilihApi> apiProvider;

  private final Provider<SecureTokenStore> tokenStoreProvider;

  private final Provider<Context> contextProvider;

  public KrilihRepository_Factory(Provider<KrilihApi> apiProvider,
      Provider<SecureTokenStore> tokenStoreProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public KrilihRepository get() {
    // Nothing is cached: every get() resolves all three providers again and constructs a new
    // repository, so any single-instance behavior must come from scoping outside this class.
    return newInstance(apiProvider.get(), tokenStoreProvider.get(), contextProvider.get());
  }

  public static KrilihRepository_Factory create(Provider<KrilihApi> apiProvider,
      Provider<SecureTokenStore> tokenStoreProvider, Provider<Context> contextProvider) {
    return new KrilihRepository_Factory(apiProvider, tokenStoreProvider, contextProvider);
  }

  public static KrilihRepository newInstance(KrilihApi api, SecureTokenStore tokenStore,
      Context context) {
    // Arguments are passed in the constructor's order (api, tokenStore, context), and swapping
    // them would not match that signature.
    return new KrilihRepository(api, tokenStore, context);
  }
}
