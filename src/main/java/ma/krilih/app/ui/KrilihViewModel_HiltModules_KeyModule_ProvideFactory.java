package ma.krilih.app.ui;

import dagger.internal.Factory;

/**
 * This class should only be referenced by generated code! This class contains static methods
 * that are meant only to be invoked by Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class KrilihViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  // Boxes the primitive result, since the factory type is Boolean.
  @Override
  public Boolean get() {
    return provide();
  }

  public static KrilihViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared instance is enough because the factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates so the value stays defined in one place, the module method.
    return KrilihViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final KrilihViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KrilihViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
