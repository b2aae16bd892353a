package ma.krilih.app.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.krilih.app.data.repository.KrilihRepository;

/**
 * This class should only be referenced by generated code! This class contains static methods
 * that are meant only to be invoked by Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class KrilihViewModel_Factory implements Factory<KrilihViewModel> {
  // Holding a provider lets each view model get its repository only when created.
  private final Provider<KrilihRepository> repoProvider;

  public KrilihViewModel_Factory(Provider<KrilihRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public KrilihViewModel get() {
    // A new view model is built on every call; retention is left to the view model store.
    return newInstance(repoProvider.get());
  }

  public static KrilihViewModel_Factory create(Provider<KrilihRepository> repoProvider) {
    return new KrilihViewModel_Factory(repoProvider);
  }

  // Plain constructor call used by generated code that already has a repository.
  public static KrilihViewModel newInstance(KrilihRepository repo) {
    return new KrilihViewModel(repo);
  }
}
