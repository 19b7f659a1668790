package com.quasadex.Bookshelf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.activities.VideoPlayActivity;
import com.quasadex.Bookshelf.models.BundleBook;
import com.quasadex.Bookshelf.models.BundleModel;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.PromotionModel;
import com.quasadex.Bookshelf.models.PurchasedBundleModel;
import com.quasadex.Bookshelf.models.Status;
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.repository.MySQLiteHelperPromotionModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers and in-memory holders shared by the screens.
 */
public class Methods {

    /**
     * Deep links of the app: quasadex://bundle/<bundle id>[?secret=<prepaid card secret>],
     * quasadex://subscription, quasadex://coupon/<coupon>[?mobile=<phone>] and
     * quasadex://video?url=<video url>. Any other link opens in the browser.
     */
    public static final String DEEP_LINK_SCHEME = "quasadex";

    /** The content languages a book can be downloaded in, in the order the book screen lists them */
    private static final String[] LANGUAGES = {"CN", "EN", "NO", "DA", "SV"};
    /** The order in which BookFragment.setLanguageStrings looks for the language in a book url */
    private static final String[] URL_LANGUAGES = {"EN", "CN", "NO", "SV", "DA"};
    /** The shorter screen side, in px, that the px text sizes of the layouts are written for */
    private static final double PHONE_DESIGN_SIDE = 360.0;
    private static final double TABLET_DESIGN_SIDE = 768.0;

    public static ArrayList<BundleModel> bundleModels;
    private static Typeface typeface;
    private static int bookPosition;
    private static UserModel userModel;
    private static boolean goToChooseLanguage;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "SansitaOne.ttf");
        }
        return typeface;
    }

    /**
     * A free book, or any Active subscription of the user that has not expired.
     */
    public static boolean checkIfCanRead(int freebook, int reference, UserModel user) {
        if (freebook == 1) {
            return true;
        }
        if (user != null && user.getSubscriptions() != null) {
            for (SubscriptionModel subscription : user.getSubscriptions()) {
                if ("Active".equals(subscription.getState()) && isCurrent(subscription.getExpiryDate())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when an Active bundle the user owns (matched by name in the bundle catalogue) holds the
     * book in this language.
     */
    public static boolean checkIfBundle(int reference, String language, UserModel user) {
        if (user == null || user.getBundles() == null || bundleModels == null) {
            return false;
        }
        for (PurchasedBundleModel owned : user.getBundles()) {
            if (owned.getStatus() != Status.Active || !isCurrent(owned.getExpires())) {
                continue;
            }
            for (BundleModel bundle : bundleModels) {
                if (bundle.getBooks() == null || bundle.getName() == null || !bundle.getName().equals(owned.getName())) {
                    continue;
                }
                for (BundleBook bundleBook : bundle.getBooks()) {
                    GridItem item = bundleBook.getGridItem();
                    if (item != null && item.getReference() == reference && item.getLanguage() != null
                            && item.getLanguage().equalsIgnoreCase(language)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isCurrent(Date expiry) {
        return expiry == null || expiry.after(new Date());
    }

    /**
     * The url of the same book in another language: the first language code found in the url is
     * replaced, as BookFragment.setLanguageStrings does. Null when the url holds no code.
     */
    private static String getLanguageUrl(String urlLanguageFile, String language) {
        if (urlLanguageFile != null) {
            for (String code : URL_LANGUAGES) {
                int index = urlLanguageFile.indexOf(code);
                if (index >= 0) {
                    return urlLanguageFile.substring(0, index) + language + urlLanguageFile.substring(index + code.length());
                }
            }
        }
        return null;
    }

    /**
     * The book's folder, app_images/<segment 3>/<segment 4> of scheme://host/<3>/<4>/<zip>. It
     * holds one folder per language and the shared IMAGES folder.
     */
    public static File getDeleteFile(Context context, String urlLanguageFile) {
        if (urlLanguageFile == null || urlLanguageFile.split("/").length < 6) {
            return null;
        }
        String[] arrayLocations = urlLanguageFile.split("/");
        File directoryPath = context.getDir("images", Context.MODE_PRIVATE);
        return new File(directoryPath + File.separator + arrayLocations[3] + File.separator + arrayLocations[4]);
    }

    /**
     * The language's folder inside the book's folder: the zip name up to its first dot, plus ".0".
     */
    private static File getLanguageFolder(Context context, String urlLanguageFile) {
        File bookFolder = getDeleteFile(context, urlLanguageFile);
        if (bookFolder == null) {
            return null;
        }
        String bookZipFile = urlLanguageFile.split("/")[5];
        return new File(bookFolder, bookZipFile.split("\\.")[0] + ".0");
    }

    /**
     * Downloaded when the language's book-data.json and the book's IMAGES/0.jpg exist.
     */
    public static boolean checkIfBookDownloaded(Context context, String urlLanguageFile) {
        File languageFolder = getLanguageFolder(context, urlLanguageFile);
        if (languageFolder == null) {
            return false;
        }
        File file = new File(languageFolder, "book-data.json");
        File file2 = new File(languageFolder.getParentFile(), "IMAGES" + File.separator + "0.jpg");
        return file.exists() && !file.isDirectory() && file2.exists();
    }

    /**
     * True when every language the catalogue holds for this book is downloaded.
     */
    public static boolean checkIfDownloadedAllLanguages(Context context, String urlLanguageFile) {
        boolean downloaded = false;
        for (String language : LANGUAGES) {
            String url = getLanguageUrl(urlLanguageFile, language);
            if (url == null) {
                return false;
            }
            Cursor cursor = App.getInstance().getDb().query("SELECT reference FROM gridItem WHERE url_language_file = ?", new Object[]{url});
            boolean inCatalogue = cursor.moveToFirst();
            cursor.close();
            if (inCatalogue) {
                if (!checkIfBookDownloaded(context, url)) {
                    return false;
                }
                downloaded = true;
            }
        }
        return downloaded;
    }

    /**
     * The codes of the languages that have a folder in the book's folder.
     */
    public static ArrayList<String> getLanguages(Context context, String urlLanguageFile) {
        ArrayList<String> languages = new ArrayList<>();
        for (String language : LANGUAGES) {
            File languageFolder = getLanguageFolder(context, getLanguageUrl(urlLanguageFile, language));
            if (languageFolder != null && languageFolder.isDirectory()) {
                languages.add(language);
            }
        }
        return languages;
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return false;
        }
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Deletes the language's folders (the names holding the code) in the book's folder; the shared
     * IMAGES folder stays for the other languages.
     */
    public static void deleteRecursiveLanguage(File bookFolder, String language) {
        File[] children = bookFolder == null ? null : bookFolder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().equals("IMAGES") && child.getName().contains(language)) {
                    deleteRecursive(child);
                }
            }
        }
    }

    public static ArrayList<PromotionModel> searchPromotionModels(Context context, String group, String language) {
        return new MySQLiteHelperPromotionModel(context).searchPromotionModels(group, language);
    }

    /**
     * Replaces the stored promotions with these.
     */
    public static void addAllPromotionModels(Context context, ArrayList<PromotionModel> promotionModels) {
        MySQLiteHelperPromotionModel helper = new MySQLiteHelperPromotionModel(context);
        helper.deleteAllPromotionModels();
        helper.addPromotionModels(promotionModels);
    }

    /**
     * Opens the screen a deep link names (see DEEP_LINK_SCHEME), or the browser for other links.
     */
    public static void deepLinking(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (!DEEP_LINK_SCHEME.equals(uri.getScheme())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        if (!(context instanceof GridViewActivity)) {
            return;
        }
        final GridViewActivity activity = (GridViewActivity) context;
        String host = uri.getHost();
        if ("bundle".equals(host)) {
            final String bundleId = uri.getLastPathSegment();
            final String secret = uri.getQueryParameter("secret");
            if (bundleModels != null) {
                activity.openPurchaseBundle(bundleId, secret, null);
                return;
            }
            // The link started the app: the bundle screen waits for the bundle catalogue
            ApiService.getBundles(new DataCallback<ArrayList<BundleModel>>() {
                @Override
                public void success(@Nullable ArrayList<BundleModel> result) {
                    setBundleModels(activity, result);
                    activity.openPurchaseBundle(bundleId, secret, null);
                }

                @Override
                public void failure(Throwable e) {
                    activity.openPurchaseBundle(bundleId, secret, null);
                }
            });
        } else if ("subscription".equals(host)) {
            activity.openSubscription();
        } else if ("video".equals(host)) {
            activity.startActivity(VideoPlayActivity.makeIntent(uri.getQueryParameter("url")));
        } else if ("coupon".equals(host)) {
            // The coupon login needs the phone of the account it is redeemed for
            String mobile = uri.getQueryParameter("mobile");
            UserModel user = SharedPrefs.getLocalUser();
            if (mobile == null && user != null) {
                mobile = user.getMobile();
            }
            if (mobile == null) {
                activity.openLogin();
                return;
            }
            ApiService.login(mobile, uri.getLastPathSegment(), true, true, new DataCallback<UserModel>() {
                @Override
                public void success(@Nullable UserModel model) {
                    activity.openCoupon(model);
                }

                @Override
                public void failure(Throwable e) {
                    Toast.makeText(activity, activity.getString(R.string.coupon_not_valid), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static Bitmap getAvatarBitmap(Context context, String avatarName) {
        return getDrawableBitmap(context, avatarName, R.drawable.monster_negative);
    }

    public static Bitmap getLanguageBitmap(Context context, String language) {
        return getDrawableBitmap(context, language, R.drawable.icon_language);
    }

    /**
     * The drawable of this name, or the fallback drawable when there is none.
     */
    private static Bitmap getDrawableBitmap(Context context, String name, int fallback) {
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), id != 0 ? id : fallback);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Portrait on phones (R.bool.portrait_only), landscape on tablets.
     */
    public static void setOrientation(Activity activity) {
        activity.setRequestedOrientation(activity.getResources().getBoolean(R.bool.portrait_only)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * The shorter screen side relative to the design size, the factor px text sizes are scaled by.
     */
    public static double getRatio(Activity activity) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        double designSide = activity.getResources().getBoolean(R.bool.portrait_only) ? PHONE_DESIGN_SIDE : TABLET_DESIGN_SIDE;
        return Math.min(metrics.widthPixels, metrics.heightPixels) / designSide;
    }

    public static double getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean isTV(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void setBookPosition(int position) {
        bookPosition = position;
    }

    public static int getBookPosition() {
        return bookPosition;
    }

    /**
     * The WeChat user that is not yet bound to a phone or password.
     */
    public static void setUserModel(UserModel user) {
        userModel = user;
    }

    public static UserModel getUserModel() {
        return userModel;
    }

    public static void setBundleModels(Context context, ArrayList<BundleModel> bundles) {
        bundleModels = bundles;
    }

    public static ArrayList<BundleModel> getBundleModels() {
        return bundleModels;
    }

    /**
     * Copies of the visible filters, so that the screens can set their clicked flags freely.
     */
    public static List<Filters> getFilters(List<Filters> filters) {
        List<Filters> copies = new ArrayList<>();
        if (filters != null) {
            for (Filters filter : filters) {
                if (filter.isVisible()) {
                    copies.add(new Filters(filter.getId(), filter.getEnglishTitle(), filter.getChineseTitle(),
                            true, 0, filter.isClicked(), filter.getIcon()));
                }
            }
        }
        return copies;
    }

    /**
     * True once after the content language was to be chosen again; reading it clears it.
     */
    public static boolean getGoToChooseLanguage() {
        boolean value = goToChooseLanguage;
        goToChooseLanguage = false;
        return value;
    }
}
