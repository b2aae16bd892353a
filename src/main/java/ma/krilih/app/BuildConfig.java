package ma.krilih.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "ma.krilih.app.debug";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 118;

  public static final String VERSION_NAME = "1.0.18-ui-fix-profile-drawer-debug";

  public static final String API_BASE_URL = "https://rental-app.example/api/";

  public static final String SITE_BASE_URL = "https://rental-app.example";
}
