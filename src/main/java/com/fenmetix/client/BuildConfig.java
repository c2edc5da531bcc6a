package com.fenmetix.client;

/**
 * Automatically generated build config file that stores constants needed
 * for identifying build properties (ie. Version Name / Code etc.)
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenmetix.kiosk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channel_productionKioskFenmetix";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "2.13.0";
  // Field from product flavor: channel_production
  public static final String FLAVOR_channel = "channel_production";
  // Field from product flavor: kiosk
  public static final String FLAVOR_application = "kiosk";
  // Field from product flavor: fenmetix
  public static final String FLAVOR_variant = "fenmetix";
  // Field from build type: release
  public static final String VERSION_BUILD_NR = "b$versionCode";
  // Field from build type: release
  public static final String VERSION_CHANNEL = "production";
  // Field from build type: release
  public static final String VERSION_NAME_FULL = "2.13.0_b104";
  // Field from build type: release
  public static final String VERSION_NAME_WO_CHANNEL = "2.13.0_b104";
}
