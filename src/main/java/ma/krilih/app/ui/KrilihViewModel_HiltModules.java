/*
 * Registers KrilihViewModel with Hilt in two parts: BindsModule maps the class key to the injected
 * instance as a ViewModel, and KeyModule adds the same key to the key set.
 */
package ma.krilih.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KrilihViewModel_HiltModules {
  private KrilihViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(KrilihViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(KrilihViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KrilihViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key carries meaning here; true is just the map entry's value.
      return true;
    }
  }
}
