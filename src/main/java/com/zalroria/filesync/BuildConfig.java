package com.zalroria.filesync;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalroria.filesync";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "apk";
    public static final String BUILD_FLAVOR = "apk";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.1.9";
    public static final String BUILD_DATE = "12:59 PM 12/11/2026";
}
