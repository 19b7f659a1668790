/*
 * Collects the string literals that the app shares across classes: keys, language codes, and
 * package-qualified action-style names. A value written under one of these keys is read back under
 * the identical string; SectionsPagerAdapterTV, for instance, stores each page index under PAGE.
 */
package com.quasadex.Bookshelf.utils;

/**
 * Project constants
 */
public class Constants {

    public static final String HIDE_SYSTEM_UI = "hide.system.ui";
    public static final String ACTIVE = "Active";
    public static final String MULTIPLE = "multiple";
    public static final String CHECK = "check";
    public static final String QUESTION = "question";
    public static final String URL = "url";
    public static final String GRID_ITEM = "gridItem";
    public static final String BUNDLE_ID = "bundle.id";
    /**
     * The stored value is "menu_avatar", not the field's name, so anything matching on the text
     * must use that value.
     */
    public static final String MONSTER_AVATAR = "menu_avatar";
    public final static String ARRAY_LIST_LANGUAGES = "array_list_languages";
    public static final String MOBILE_KEY = "mobile.key";
    public static final String PASSWORD_KEY = "password.key";
    public final static String IS_REGISTER_KEY = "is.register.key";
    public final static String COUPON_KEY = "coupon.key";
    public static final String CHILDREN = "children";
    public static final String PARTNER_EMPTY = "partner.empty";
    public static final String CHILD_MODEL = "child.model";
    public final static String LOGIN_FRAGMENT_CLOSED = "login.fragment.closed";
    public final static String VALID_CODE = "VALID_CODE";
    public static final String LANGUAGE = "language";
    /**
     * Language codes come as a lower-case and an upper-case constant for the same code, such as
     * "en" and "EN"; string comparison is case-sensitive, so the form chosen must match the form
     * the data uses.
     */
    public static final String EN_SMALL_LETTERS = "en";
    /**
     * Two upper-case codes joined with no separator, unlike the hyphenated lower-case form on the
     * next line.
     */
    public static final String EN_CN = "ENCN";
    public static final String EN_CN_DISNEY_SMALL_LETTERS = "en-cn-disney";
    public static final String EN_ALL_CAPS = "EN";
    public static final String CN_ALL_CAPS = "CN";
    public static final String DA_SMALL_LETTERS = "da";
    public static final String DA_ALL_CAPS = "DA";
    public static final String NO_SMALL_LETTERS= "no";
    public static final String NO_ALL_CAPS = "NO";
    public static final String CN_SMALL_LETTERS= "cn";
    /**
     * A separate code from CN_SMALL_LETTERS; equals treats "zh" and "cn" as different strings, so
     * code accepting both must test each.
     */
    public static final String ZH_SMALL_LETTERS= "zh";
    public static final String SV_SMALL_LETTERS= "sv";
    public static final String SV_ALL_CAPS= "SV";
    public static final String ALL_ALL_CAPS = "ALL";
    public static final String MONSTER_NEGATIVE = "monster_negative";
    public static final String PROMO_MODEL = "promo_model";
    public static final String VALID_CODE_AND_USER = "VALID_CODE_AND_USER";
    public static final String TITLE = "title";
    /**
     * Prefixed with the app's package, following the Android convention for intent action and
     * extra names, so they do not collide with names used by other apps.
     */
    public static final String ORIENTATION_LAST_PAGE = "com.quasadex.Bookshelf.utils.orientationLastPage";
    public final static String EXTENDED_DATA_STATUS =
            "ccom.quasadex.Bookshelf.utils.STATUS";
    public static final String ZIPPED_FILE = "zippedFile";
    public static final String ZIPPED_FILE_IMAGES = "zippedFileImages";
    public static final String LANDSCAPE = "landscape";
    public static final String JSON_LOCATION = "jsonLocation";
    /**
     * These three are keys naming the book, image and MP3 locations, not paths themselves.
     */
    public static final String BOOK_LOCATION = "bookLocation";
    public static final String IMAGES_LOCATION = "imagesLocation";
    public static final String MP3_LOCATION = "mp3Location";
    public final static String START_FRAGMENT_ACTION =
            "start.fragment.action";
    public final static String CONFIG_READY =
            "com.quasadex.Bookshelf.utils.CONFIG_READY";
    public static final String LONG_ITEM_CLICK = "long.click.item";
    public static final String NUMBER_BOOKS = "number_books";
    public static final String BROADCAST_ACTION =
            "com.quasadex.Bookshelf.utils.BROADCAST";
    /**
     * SectionsPagerAdapterTV puts each page position into the fragment arguments under this key.
     */
    public static final String PAGE = "page";
    public static final String USER_MODEL = "com.quasadex.Bookshelf.utils.USER_MODEL";
    public static final String URL_LANGUAGE = "url_language";
    public static final String NEW_BOOKS_NUMBER = "com.quasadex.Bookshelf.utils.NEWBOOKS";
    public static final String QUESTIONS_NUMBER = "question_number";
    public static final String BOOK = "com.quasadex.Bookshelf.utils.BOOK";
    public static final String MAIN_ITEM = "main_item";
    public static final String CHOSEN_LANGUAGE = "com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE";
    public static final String SUBSCRIPTION_MODEL = "subscription.model";

}
