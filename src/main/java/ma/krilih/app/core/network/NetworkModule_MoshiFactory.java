package ma.krilih.app.core.network;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class should only be referenced by generated code! This class contains static methods
 * that are meant only to be invoked by Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_MoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return moshi();
  }

  public static NetworkModule_MoshiFactory create() {
    // The factory has no state, so one shared instance serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static Moshi moshi() {
    // Each call builds through the module method; caching, if any, comes from scoping elsewhere.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.moshi());
  }

  // Holder class delays creating the singleton until create() is first called.
  private static final class InstanceHolder {
    private static final NetworkModule_MoshiFactory INSTANCE = new NetworkModule_MoshiFactory();
  }
}
