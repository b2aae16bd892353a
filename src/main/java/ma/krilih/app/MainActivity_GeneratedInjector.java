package ma.krilih.app;

/**
 * Entry point that the activity component implements for MainActivity.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * Fills MainActivity's injected fields from the activity component.
   */
  void injectMainActivity(MainActivity mainActivity);
}
