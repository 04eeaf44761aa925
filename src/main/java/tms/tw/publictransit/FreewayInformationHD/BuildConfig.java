package tms.tw.publictransit.FreewayInformationHD;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tms.tw.publictransit.FreewayInformationHD";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.1.25";
  // Fields from default config.
  public static final int VERSION_CODE = 71;
}
