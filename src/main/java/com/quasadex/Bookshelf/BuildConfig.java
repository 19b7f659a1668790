package com.quasadex.Bookshelf;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltano.quasadex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "quasadex";
  public static final int VERSION_CODE = 704;
  public static final String VERSION_NAME = "1.9.2";
  public static final boolean CAN_COUPON = true;
  public static final boolean CAN_LOGIN = true;
  public static final boolean CAN_SUB = true;
  public static final boolean DISNEY = false;
  public static final boolean QUASADEX_CN = false;
  public static final boolean QUASADEX_CONTENT = false;
  public static final boolean SINGLE_BOOK = false;
}
