/*
 * Supplies the KrilihApi binding by taking an OkHttpClient and a Moshi from their providers and
 * passing both to NetworkModule.INSTANCE.api. The instance path get() and the static path api()
 * both end in the same null check.
 */
package ma.krilih.app.core.network;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.krilih.app.data.network.KrilihApi;

import okhttp3.OkHttpClient;

/**
 * This class should only be referenced by generated code! This class contains static methods
 * that are meant only to be invoked by Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ApiFactory implements Factory<KrilihApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  public NetworkModule_ApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public KrilihApi get() {
    // Each call asks both providers again, so whether the client and Moshi are shared depends on
    // how those providers are scoped.
    return api(clientProvider.get(), moshiProvider.get());
  }

  public static NetworkModule_ApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    return new NetworkModule_ApiFactory(clientProvider, moshiProvider);
  }

  public static KrilihApi api(OkHttpClient client, Moshi moshi) {
    // If the module method returns null, this throws at once instead of handing null to an
    // injection site.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.api(client, moshi));
  }
}
