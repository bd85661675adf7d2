package cn.lanroren.anyhealth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.lanroren.anyhealth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lanroren";
  public static final int VERSION_CODE = 145;
  public static final String VERSION_NAME = "4.3.19";
}
