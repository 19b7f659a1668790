/*
 * Fetches app configuration from the server, sending the build's ENV string, package name and
 * version name. It stores the server's model, or the embedded fallbackConfig when the request
 * fails, in SharedPrefs, then broadcasts CONFIG_READY. Each instance reads the stored model once
 * when it is constructed. Its getters return a field of that snapshot, or a MetaData default when
 * the snapshot or that field is null. getPartners alone re-reads storage, so an instance created
 * before the broadcast sees old values elsewhere. getLanguage chooses the content language from
 * the system locale and the user's subscriptions.
 */
package com.quasadex.Bookshelf.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.models.AgeGroup;
import com.quasadex.Bookshelf.models.Category;
import com.quasadex.Bookshelf.models.ConfigurationModel;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.Partner;
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.utils.MetaData;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.util.List;
import java.util.Locale;

public class ConfigurationService {
    /**
     * Set only by getConfiguration. sendMessage reads it, so getConfiguration must run before any
     * direct call to sendMessage.
     */
    private static Context appContext;
    /**
     * Null when no configuration has been stored yet. The getters then fall back to MetaData, but
     * the setters at the end dereference it without a check.
     */
    private ConfigurationModel localModel;
    /**
     * Embedded configuration JSON that getConfiguration parses into ConfigurationModel and stores
     * when the request fails.
     * The last age group has age "10-12" but displays "10+", so matching against stored ages must
     * use the age field, not the display text.
     */
    private static String fallbackConfig =
            "{\n" +
            "    \"paymentGateways\": [\"braintree\"],\n" +
            "    \"languages\": [\"EN\", \"CN\", \"NO\", \"DA\", \"SV\"],\n" +
            "    \"ageGroups\": [{ \"age\": \"0-2\", \"display\": \"0-2\" }, { \"age\": \"2-4\", \"display\": \"2-4\" }, { \"age\": \"4-6\", \"display\": \"4-6\" }, { \"age\": \"6-8\", \"display\": \"6-8\" },{ \"age\": \"8-10\", \"display\": \"8-10\" },{ \"age\": \"10-12\", \"display\": \"10+\" }],\n" +
            "    \"partners\": [\n" +
            "        { \"id\": \"teltano\", \"name\": \"所有绘本 All Books\", \"icon\": \"http://1thumbnail.readingclub.example/partners/icons/partner1.png\" }\n" +
            "    ],\n" +
            "    \"categories\": [\n" +
            "        { \"id\": \"10\", \"englishTitle\": \"Action\", \"chineseTitle\": \"探索 Action\", \"visible\": false },\n" +
            "        { \"id\": \"12\", \"englishTitle\": \"Adventure\", \"chineseTitle\": \"冒险 Adventure\", \"visible\": false },\n" +
            "        { \"id\": \"23\", \"englishTitle\": \"Adventure & Action\", \"chineseTitle\": \"冒险与探索 Adventure & Action\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/adventure_and_action1.png\" },\n" +
            "        { \"id\": \"11\", \"englishTitle\": \"Animals\", \"chineseTitle\": \"动物 Animals\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/animals1.png\" },\n" +
            "        { \"id\": \"9\", \"englishTitle\": \"Classics\", \"chineseTitle\": \"经典 Classics\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/classics1.png\" },\n" +
            "        { \"id\": \"30\", \"englishTitle\": \"Craft & Hobby\", \"chineseTitle\": \"工艺与爱好 Craft & Hobby\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/craft_and_hobby1.png\" },\n" +
            "        { \"id\": \"22\", \"englishTitle\": \"Daily routine\", \"chineseTitle\": \"Daily routine\", \"visible\": false },\n" +
            "        { \"id\": \"21\", \"englishTitle\": \"Development\", \"chineseTitle\": \"Development\", \"visible\": false },\n" +
            "        { \"id\": \"19\", \"englishTitle\": \"Discover\", \"chineseTitle\": \"Discover\", \"visible\": false },\n" +
            "        { \"id\": \"18\", \"englishTitle\": \"Education\", \"chineseTitle\": \"Education\", \"visible\": false },\n" +
            "        { \"id\": \"13\", \"englishTitle\": \"Fairy Tales\", \"chineseTitle\": \"童话 Fairy Tales\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/fairy_tales1.png\" },\n" +
            "        { \"id\": \"15\", \"englishTitle\": \"Family\", \"chineseTitle\": \"Family\", \"visible\": false },\n" +
            "        { \"id\": \"27\", \"englishTitle\": \"Family & Friends\", \"chineseTitle\": \"家庭与友谊 Family & Friends\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/family_and_friends1.png\" },\n" +
            "        { \"id\": \"29\", \"englishTitle\": \"Fantasy\", \"chineseTitle\": \"科幻 Fantasy\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/fantasy1.png\" },\n" +
            "        { \"id\": \"17\", \"englishTitle\": \"Friendship\", \"chineseTitle\": \"Friendship\", \"visible\": false },\n" +
            "        { \"id\": \"31\", \"englishTitle\": \"Fun\", \"chineseTitle\": \"趣闻 Fun\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/fun1.png\" },\n" +
            "        { \"id\": \"14\", \"englishTitle\": \"History\", \"chineseTitle\": \"History\", \"visible\": false },\n" +
            "        { \"id\": \"24\", \"englishTitle\": \"Learning\", \"chineseTitle\": \"知识 Learning\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/learning1.png\" },\n" +
            "        { \"id\": \"16\", \"englishTitle\": \"Lesson\", \"chineseTitle\": \"Lesson\", \"visible\": false },\n" +
            "        { \"id\": \"20\", \"englishTitle\": \"Play\", \"chineseTitle\": \"Play\", \"visible\": false },\n" +
            "        { \"id\": \"54\", \"englishTitle\": \"Curriculum Books\", \"chineseTitle\": \"教学课本\", \"visible\": true },\n" +
            "        { \"id\": \"44\", \"englishTitle\": \"EQ training 1st\", \"chineseTitle\": \"情商培养第一辑\", \"visible\": true },\n" +
            "        { \"id\": \"45\", \"englishTitle\": \"EQ training 2nd\", \"chineseTitle\": \"情商培养第二辑\", \"visible\": true },\n" +
            "        { \"id\": \"46\", \"englishTitle\": \"EQ training 3rd\", \"chineseTitle\": \"情商培养第三辑\", \"visible\": true },\n" +
            "        { \"id\": \"38\", \"englishTitle\": \"English reading Level 1\", \"chineseTitle\": \"英文阅读 Level 1\", \"visible\": true },\n" +
            "        { \"id\": \"39\", \"englishTitle\": \"English reading Level 2\", \"chineseTitle\": \"英文阅读 Level 2\", \"visible\": true },\n" +
            "        { \"id\": \"40\", \"englishTitle\": \"English reading Level 3\", \"chineseTitle\": \"英文阅读 Level 3\", \"visible\": true },\n" +
            "        { \"id\": \"59\", \"englishTitle\": \"Babel Phonetic Symbols Level 1\", \"chineseTitle\": \"简易音标 Level 1\", \"visible\": true },\n" +
            "        { \"id\": \"60\", \"englishTitle\": \"Babel Phonetic Symbols Level 2\", \"chineseTitle\": \"简易音标 Level 2\", \"visible\": true },\n" +
            "        { \"id\": \"61\", \"englishTitle\": \"Babel Phonetic Symbols Level 3\", \"chineseTitle\": \"简易音标 Level 3\", \"visible\": true }\n" +
            "    ],\n" +
            "    \"filters\": [\n" +
            "        { \"id\": \"23\", \"englishTitle\": \"Adventure & Action\", \"chineseTitle\": \"冒险&探索\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/adventure_and_action1.png\" },\n" +
            "        { \"id\": \"11\", \"englishTitle\": \"Animals\", \"chineseTitle\": \"动物\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/animals1.png\" },\n" +
            "        { \"id\": \"9\", \"englishTitle\": \"Classics\", \"chineseTitle\": \"经典\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/classics1.png\" },\n" +
            "        { \"id\": \"30\", \"englishTitle\": \"Craft & Hobby\", \"chineseTitle\": \"工艺&爱好\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/craft_and_hobby1.png\" },\n" +
            "        { \"id\": \"13\", \"englishTitle\": \"Fairy Tales\", \"chineseTitle\": \"童话\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/fairy_tales1.png\" },\n" +
            "        { \"id\": \"27\", \"englishTitle\": \"Family & Friends\", \"chineseTitle\": \"家庭&友谊\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/family_and_friends1.png\" },\n" +
            "        { \"id\": \"29\", \"englishTitle\": \"Fantasy\", \"chineseTitle\": \"科幻\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/fantasy1.png\" },\n" +
            "        { \"id\": \"31\", \"englishTitle\": \"Fun\", \"chineseTitle\": \"趣闻\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/fun1.png\" },\n" +
            "        { \"id\": \"24\", \"englishTitle\": \"Learning\", \"chineseTitle\": \"知识\", \"visible\": true, \"icon\": \"http://1thumbnail.readingclub.example/categories/learning1.png\" }\n" +
            "    ]\n" +
            "}";
    /**
     * Holds the list returned by the last getCategories call and is overwritten on each call.
     */
    List<Category> categories;

    public ConfigurationService() {
        this.localModel = SharedPrefs.getLocalConfig();
    }

    public static void getConfiguration() {
        // The application context lives as long as the process, so keeping it in a static field
        // ties it to no Activity.
        appContext = App.getInstance().getApplicationContext();
        String env = appContext.getString(R.string.ENV);
        String appId = appContext.getPackageName();
        // If the package lookup fails, the version stays empty and the request is still sent with
        // "".
        String version = "";
        try {
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApiService.getConfig(env, appId, version,  new DataCallback<ConfigurationModel>() {
            @Override
            public void success(@Nullable ConfigurationModel model) {
                // The server's configuration is stored; on failure fallbackConfig is stored instead.
                SharedPrefs.saveLocalConfig(model);
                // The broadcast is sent on both success and failure, so receivers wait for one
                // signal whatever the outcome.
                ConfigurationService.sendMessage();
            }

            @Override
            public void failure(Throwable e) {
                e.printStackTrace();
                // Gson maps JSON keys onto ConfigurationModel fields by name. fallbackConfig has
                // no URL keys, so after a failure getClubUrl, getApiUrl and the other URL getters
                // return the MetaData values.
                SharedPrefs.saveLocalConfig(new Gson().fromJson(fallbackConfig, ConfigurationModel.class));
                ConfigurationService.sendMessage();
            }
        });
    }

    public static void sendMessage() {
        // Receivers must register for this exact action string to learn that the stored
        // configuration has changed.
        Intent intent = new Intent("com.quasadex.Bookshelf.utils.CONFIG_READY");
        appContext.sendBroadcast(intent);
    }

    public String getForgotPasswordUrl() {
        // The fragment is appended as is with no separator added, so the club URL must already end
        // the way this path needs.
        return getClubUrl() + "#!/user/forgetpassword";
    }

    public String getClubUrl() {
        // The fallback is chosen per field, so a stored model that lacks only clubUrl still
        // supplies its other values to the other getters.
        return (localModel != null && localModel.getClubUrl() != null) ? localModel.getClubUrl() : MetaData.getClubUrl();
    }
    public String getApiUrl() {
        return (localModel != null && localModel.getApiUrl() != null) ? localModel.getApiUrl() : MetaData.getApiUrl();
    }
    public String getPartnerUrl() {
        return (localModel != null && localModel.getPartnerUrl() != null) ? localModel.getPartnerUrl() : MetaData.getPartnerUrl();
    }
    public String getCdnUrl() {
        return (localModel != null && localModel.getCdnUrl() != null) ? localModel.getCdnUrl() : MetaData.getCdnUrl();
    }
    public String getThumbsUrl() {
        return (localModel != null && localModel.getThumbsUrl() != null) ? localModel.getThumbsUrl() : MetaData.getThumbsUrl();
    }
    public String[] getPaymentGateways() {
        return (localModel != null && localModel.getPaymentGateways() != null) ? localModel.getPaymentGateways() : MetaData.getPaymentGateways();
    }
    public String[] getLanguages() {
        return (localModel != null && localModel.getLanguages() != null) ? localModel.getLanguages() : MetaData.getLanguages();
    }
    public List<Partner> getPartners() {
        // Read through a local, so a call on another thread can't hand this one its list.
        ConfigurationModel model = SharedPrefs.getLocalConfig();
        // The fresh model also replaces the snapshot, so getters called after this one see the
        // newest stored configuration.
        this.localModel = model;
        return (model != null && model.getPartners() != null) ? model.getPartners() : MetaData.getPartners();
    }
    public List<AgeGroup> getAgeGroup() {
        // The stored age is the matching key, not the display text: in fallbackConfig, "10-12" is
        // shown as "10+".
        return (localModel != null && localModel.getAgeGroup() != null) ? localModel.getAgeGroup() : MetaData.getAgeGroup();
    }
    public List<Category> getCategories() {

        // The check is on the language code alone, so every "zh" locale counts as Chinese whatever
        // its region or script.
        String systemLanguage = Locale.getDefault().getLanguage();
        if (systemLanguage.equals("zh")){
           // The locale only chooses which MetaData list is the fallback; a stored category list
           // is returned in both branches.
           this.categories = (localModel != null && localModel.getCategories()!= null) ? localModel.getCategories() : MetaData.getCategoriesCN();
        } else {
            this.categories = (localModel != null && localModel.getCategories() != null) ? localModel.getCategories() : MetaData.getCategories();
        }
        return this.categories;
    }
    /**
     * Filters come from a separate list, which in fallbackConfig holds only the visible
     * categories, with shorter Chinese titles.
     */
    public List<Filters> getFilters() {
        return (localModel != null && localModel.getFilters() != null) ? localModel.getFilters() : MetaData.getFilters();
    }
    /**
     * Static and not based on the snapshot: it reads the stored user on every call.
     */
    public static Language getLanguage() {
        String systemLanguage = Locale.getDefault().getLanguage();

        boolean system_is_chineese = systemLanguage.equals("zh");
        UserModel user = SharedPrefs.getLocalUser();

        boolean no_subs_english = true;
        boolean no_subs_chinese = true;

        // A missing user or subscription list leaves both flags true, so the result then depends
        // on the locale alone.
        if (user!=null && user.getSubscriptions()!=null) {
            for (SubscriptionModel sub : user.getSubscriptions()) {
                // Subscription languages are upper-cased and compared with the enum names, so "en"
                // and "cn" count as well as "EN" and "CN".
                if (sub.getLanguage().toUpperCase().equals(Language.EN.toString())) {
                    no_subs_english = false;
                }
                if (sub.getLanguage().toUpperCase().equals(Language.CN.toString())) {
                    no_subs_chinese = false;
                }
            }
        }

        // On a non-Chinese locale, every branch returns EN. On a Chinese locale, the result is CN
        // only when the user has a CN subscription and no EN one, and ENCN otherwise. For example,
        // a "zh" locale with one "cn" subscription leaves no_subs_english true and no_subs_chinese
        // false, so the second branch returns CN.
        if (no_subs_english && no_subs_chinese) {
            if (system_is_chineese) {
                return Language.ENCN;
            } else {
                return Language.EN;
            }
        } else if (no_subs_english) {
            if (system_is_chineese) {
                return Language.CN;
            } else {
                return Language.EN;
            }
        } else if (no_subs_chinese) {
            if (system_is_chineese) {
                return Language.ENCN;
            } else {
                return Language.EN;
            }
        } else {
            if (system_is_chineese) {
                return Language.ENCN;
            } else {
                return Language.EN;
            }
        }
    }

    /**
     * Setters change only the in-memory snapshot; nothing in this class writes them back to
     * SharedPrefs. They need a stored configuration to have been present when the instance was
     * constructed.
     */
    public void setClubUrl(String url) {
        localModel.setClubUrl(url);
    }
    public void setPartnerUrl(String url) {
        localModel.setPartnerUrl(url);
    }
    public void setApiUrl(String url) {
        localModel.setApiUrl(url);
    }
    public void setCdnUrl(String url) { localModel.setCdnUrl(url); }
    public void setThumbsUrl(String url) { localModel.setThumbsUrl(url); }
    public void setPaymentGateways(String[] paymentGateways) { localModel.setPaymentGateways(paymentGateways); }
}
