package ma.krilih.app;

/**
 * Members injection entry point that the singleton component implements for the application
 * object.
 */
public interface KrilihApplication_GeneratedInjector {
  /**
   * Fills the injected fields of the given application instance; call it before any of those
   * fields are read.
   */
  void injectKrilihApplication(KrilihApplication krilihApplication);
}
