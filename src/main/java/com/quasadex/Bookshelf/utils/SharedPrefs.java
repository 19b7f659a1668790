/*
 * Persists the app's configuration, user, child, pending purchased book and language choice in one
 * private SharedPreferences file, storing each model as a Gson JSON string under its own key. Each
 * getter reads the string and parses it back, returning null when nothing is stored; each save
 * serializes the model and queues the write with apply, and each remove deletes only its own key.
 * Every call resolves the preferences through the App instance, so that instance must exist before
 * any method here is used.
 */
package com.quasadex.Bookshelf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.ConfigurationModel;
import com.quasadex.Bookshelf.models.PurchasedBook;
import com.quasadex.Bookshelf.models.UserModel;

public class SharedPrefs {

    /**
     * Keys inside the single preferences file named by PREFS_NAME; renaming one leaves any value
     * already stored under the old key unread.
     */
    private static final String CONFIG_KEY = "config";
    private static final String USER_KEY = "user";
    private static final String CHILD_KEY = "child";
    private static final String LANGUAGE_KEY = "language";
    private static final String PURCHASED_BOOK_KEY = "purchasedBook";
    private static final String PREFS_NAME = "BookshelfPreferences";

    @Nullable
    public static ConfigurationModel getLocalConfig() {
        // With nothing stored, getString hands back the same "" passed as default, so the check
        // below fails and null is returned.
        String prefsValue = getPrefs().getString(CONFIG_KEY, "");

        if (prefsValue != "") {
            Gson gson = new Gson();
            // Unlike the other getters, a parse failure here is not caught, so malformed stored
            // JSON throws out of this method.
            return gson.fromJson(prefsValue, ConfigurationModel.class);
        }

        return null;
    }

    public static void saveLocalConfig(ConfigurationModel config) {
        SharedPreferences.Editor editor = getPrefs().edit();

        Gson gson = new Gson();

        // Gson writes a null config as the text null, which later parses back to a null model.
        String json = gson.toJson(config);
        editor.putString(CONFIG_KEY, json);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getter in the same process already sees the new value.
        editor.apply();
    }

    @Nullable
    public static UserModel getLocalUser() {
        String prefsValue = getPrefs().getString(USER_KEY, "");
        if (prefsValue != "") {

            Gson gson = new Gson();

            try {
                return gson.fromJson(prefsValue, UserModel.class);
            } catch (Exception ex) {
                Crashlytics.log(Log.ERROR, "SharedPreferences::getLocalUser", prefsValue);
                Crashlytics.logException(ex);
            }
        }

        return null;
    }

    public static void savePurchasedBook(PurchasedBook purchasedBook) {
        SharedPreferences.Editor editor = getPrefs().edit();

        Gson gson = new Gson();

        String json = gson.toJson(purchasedBook);
        editor.putString(PURCHASED_BOOK_KEY, json);
        editor.apply();
    }

    @Nullable
    public static PurchasedBook getPurchasedBook() {
        String prefsValue = getPrefs().getString(PURCHASED_BOOK_KEY, "");
        if (prefsValue != "") {
            Gson gson = new Gson();
            try {
                return gson.fromJson(prefsValue, PurchasedBook.class);
            } catch (Exception ex) {
                Crashlytics.log(Log.ERROR, "SharedPreferences::getLocalUser", prefsValue);
                Crashlytics.logException(ex);
            }
        }

        return null;
    }

    public static void removePurchasedBook() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(PURCHASED_BOOK_KEY);
        editor.apply();
    }

    public static void saveLocalUser(UserModel user) {
        SharedPreferences.Editor editor = getPrefs().edit();

        Gson gson = new Gson();

        String json = gson.toJson(user);
        editor.putString(USER_KEY, json);
        editor.apply();
    }

    public static void removeLocalUser() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(USER_KEY);
        editor.apply();
    }

    @Nullable
    public static ChildModel getLocalChild() {
        String prefsValue = getPrefs().getString(CHILD_KEY, "");
        if (prefsValue != "") {
            Gson gson = new Gson();
            try {
                return gson.fromJson(prefsValue, ChildModel.class);
            } catch (Exception ex) {
                Crashlytics.log(Log.ERROR, "SharedPreferences::getLocalUser", prefsValue);
                Crashlytics.logException(ex);
            }
        }
        return null;
    }

    public static void saveLocalChild(ChildModel child) {
        SharedPreferences.Editor editor = getPrefs().edit();

        Gson gson = new Gson();

        String json = gson.toJson(child);
        editor.putString(CHILD_KEY, json);
        editor.apply();
    }

    public static void removeLocalChild() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(CHILD_KEY);
        editor.apply();
    }

    @Nullable
    public static String getLanguage() {
        // Falls back to "CN" until saveLanguage has stored another code.
        return getPrefs().getString(LANGUAGE_KEY, "CN");
    }

    public static void saveLanguage(String language) {
        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putString(LANGUAGE_KEY, language);
        editor.apply();
    }

    private static SharedPreferences getPrefs() {
        // Looked up on every call rather than cached here; getSharedPreferences returns the same
        // instance for the same name within the process, so all methods share its state.
        return App.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
