/*
 * Supplies the app's configuration: string settings read at call time from the application's
 * manifest meta-data under fixed keys, plus fixed in-code lists of partners, filters, categories
 * and age groups. Each string getter passes one key to the private lookup helper, which needs the
 * context returned by App.getInstance(), so that instance must exist before any getter is called.
 * Nothing is cached, so every call repeats the package lookup or builds new list objects that
 * callers may change freely. The two array getters split a comma-separated value.
 */
package com.quasadex.Bookshelf.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.models.AgeGroup;
import com.quasadex.Bookshelf.models.Category;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.Partner;

import java.util.ArrayList;
import java.util.List;

public class MetaData {

    /**
     * Looks up this package's ApplicationInfo with GET_META_DATA and reads one string from its
     * meta-data Bundle. The lookup happens on every call, so a caller that needs a value often may
     * keep it itself. The result is null when the key is not declared, because Bundle.getString
     * returns null for a missing key, and also when the package lookup throws.
     */
    private static String getMetaDataString(String key) {
        String value = null;
        try {
            Context context = App.getInstance();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed; value keeps its initial null, so callers receive null
            // rather than an exception.
            e.printStackTrace();
        }
        return value;
    }

    public static String getApiToken() {
        return getMetaDataString("com.quasadex.apiToken");
    }

    public static String getApiUrl() {
        return getMetaDataString("com.quasadex.apiUrl");
    }

    public static String getPartnerUrl() {
        return getMetaDataString("com.quasadex.partnerUrl");
    }

    public static String getCdnUrl() {
        return getMetaDataString("com.quasadex.cdnUrl");
    }

    public static String getClubUrl() {
        return getMetaDataString("com.quasadex.clubUrl");
    }

    public static String getThumbsUrl() {
        return getMetaDataString("com.quasadex.thumbsUrl");
    }

    public static String getFlurryToken() {
        return getMetaDataString("com.quasadex.flurry.token");
    }

    public static String getBooksCode() {
        return getMetaDataString("com.quasadex.booksCode");
    }

    public static String getPartner() {
        return getMetaDataString("com.quasadex.partner");
    }

    public static String getPromoImagesPath() {
        return getMetaDataString("com.quasadex.promoImagesPath");
    }

    public static String getBillingKey() {
        return getMetaDataString("com.quasadex.billingKey");
    }

    /**
     * The five billing SKU getters differ only in their key suffix; adding another SKU needs both
     * a meta-data entry and a getter with its exact key.
     */
    public static String getBillingSKUEN() {
        return getMetaDataString("com.quasadex.billingSKUEN");
    }

    public static String getBillingSKUCN() {
        return getMetaDataString("com.quasadex.billingSKUCN");
    }

    public static String getBillingSKUNO() {
        return getMetaDataString("com.quasadex.billingSKUNO");
    }

    public static String getBillingSKUDA() {
        return getMetaDataString("com.quasadex.billingSKUDA");
    }

    public static String getBillingSKUSV() {
        return getMetaDataString("com.quasadex.billingSKUSV");
    }

    public static String getConfigUrl() {
        return getMetaDataString("com.quasadex.configUrl");
    }

    public static String getLoginUrl() {
        return getMetaDataString("com.quasadex.loginUrl");
    }

    public static String getBookShelfUrl() {
        return getMetaDataString("com.quasadex.bookShelfUrl");
    }

    public static String getWeixinUrl() {
        return getMetaDataString("com.quasadex.weixinUrl");
    }

    public static String[] getPaymentGateways() {
        // String.split takes a regex and drops trailing empty strings, so a value "a,b," gives
        // ["a", "b"] and "a" gives ["a"]; spaces around commas stay inside the parts.
        return getMetaDataString("com.quasadex.paymentGateways").split(",");
    }

    public static String[] getLanguages() {
        // Splits in the same way as getPaymentGateways: a value "x,y" yields two entries, in their
        // declared order.
        return getMetaDataString("com.quasadex.languages").split(",");
    }

    public static List<Partner> getPartners() {
        // The partner is fixed in code, unlike getPartner, which reads a meta-data string; the
        // list always has exactly one entry.
        List<Partner> partners = new ArrayList<>();
        Partner partner = new Partner("quasadex","Quasadex","Quasadex",true,false,null,"");
        partners.add(partner);
        return partners;
    }

    public static List<Filters> getFilters() {
        // Returns eight filters in a fixed order. Every entry passes the same first argument 10,
        // so list position and the label strings are the only way to tell entries apart. The
        // labels and flags match the first eight entries of getCategories, so a change to one list
        // may need the same change in the other.
        List<Filters> filters = new ArrayList<>();
        Filters filter1 = new Filters(10, "Action","动作",false,0, false, "");
        Filters filter2 = new Filters(10, "Adventure", "冒险",false, 0, false, "");
        Filters filter3 = new Filters(10, "Adventure & Action", "冒险&探索",true, 0, false, "");
        Filters filter4 = new Filters(10, "Animals", "动物",true, 0, false, "");
        Filters filter5 = new Filters(10, "Classics", "经典",true, 0, false, "");
        Filters filter6 = new Filters(10, "Craft & Hobby", "工艺&爱好",true, 0, false, "");
        Filters filter7 = new Filters(10, "Daily Routine", "生活常识", false, 0, false, "");
        Filters filter8 = new Filters(10, "Development", "成长", false, 0, false, "");
       
        filters.add(filter1);
        filters.add(filter2);
        filters.add(filter3);
        filters.add(filter4);
        filters.add(filter5);
        filters.add(filter6);
        filters.add(filter7);
        filters.add(filter8);
        return filters;
    }

    public static List<Category> getCategories() {
        // Returns twenty categories, all with first argument 10, so entries can be told apart only
        // by their label strings or their position in the list.
        List<Category> categories = new ArrayList<>();
        Category category1 = new Category(10,"Action","动作",false,0,false, "");
        Category category2 = new Category(10,"Adventure","冒险",false,0, false, "");
        Category category3 = new Category(10,"Adventure & Action","冒险&探索",true,0, false, "");
        Category category4 = new Category(10,"Animals","动物",true,0, false, "");
        Category category5 = new Category(10,"Classics","经典",true,0, false, "");
        Category category6 = new Category(10,"Craft & Hobby","工艺&爱好",true,0, false, "");
        Category category7 = new Category(10,"Daily Routine","生活常识",false,0, false, "");
        Category category8 = new Category(10,"Development","成长",false,0, false, "");
        Category category9 = new Category(10,"Discover","探索",false,0, false, "");
        Category category10 = new Category(10,"Education","教育",false,0, false, "");
        Category category11 = new Category(10,"Fairy Tales","童话",true,0, false, "");
        Category category12 = new Category(10,"Family","家庭",false,0, false, "");
        Category category13 = new Category(10,"Family & Friends","家庭&友谊",true,0, false, "");
        Category category14 = new Category(10,"Fantasy","科幻",true,0, false, "");
        Category category15 = new Category(10,"Friendship","友谊",false,0, false, "");
        Category category16 = new Category(10,"Fun","趣闻",true,0, false, "");
        Category category17 = new Category(10,"History","历史",false,0, false, "");
        Category category18 = new Category(10,"Learning","知识",true,0, false, "");
        Category category19 = new Category(10,"Lesson","课程",false,0, false, "");
        Category category20 = new Category(10,"Play","玩耍",false,0, false, "");
        categories.add(category1);
        categories.add(category2);
        categories.add(category3);
        categories.add(category4);
        categories.add(category5);
        categories.add(category6);
        categories.add(category7);
        categories.add(category8);
        categories.add(category9);
        categories.add(category10);
        categories.add(category11);
        categories.add(category12);
        categories.add(category13);
        categories.add(category14);
        categories.add(category15);
        categories.add(category16);
        categories.add(category17);
        categories.add(category18);
        categories.add(category19);
        categories.add(category20);
        return categories;
    }

    public static List<Category> getCategoriesCN() {
        // Returns eighteen categories whose first arguments are distinct and run from 33 to 53 but
        // skip 37, 43 and 47, so they cannot be derived from list position: the fifth entry has
        // 38, not 37. Every entry passes true as its fourth argument.
        List<Category> categories = new ArrayList<>();
        Category category1 = new Category(33,"Kindergarten multivariate books 1st","幼儿多元绘本 第一阶段",true,0, false, "");
        Category category2 = new Category(34,"Kindergarten multivariate books 2nd","幼儿多元绘本 第二阶段",true,0, false, "");
        Category category3 = new Category(35,"Kindergarten multivariate books 3rd","幼儿多元绘本 第三阶段",true,0, false, "");
        Category category4 = new Category(36,"Kindergarten multivariate books 4th","幼儿多元绘本 第四阶段",true,0, false, "");
        Category category5 = new Category(38,"English reading Level 1","英语阅读Level 1",true,0, false, "");
        Category category6 = new Category(39,"English reading Level 2","英语阅读Level 2",true,0, false, "");
        Category category7 = new Category(40,"English reading Level 3","英语阅读Level 3",true,0, false, "");
        Category category8 = new Category(41,"English reading Level 4","英语阅读Level 4",true,0, false, "");
        Category category9 = new Category(42,"English reading Level 5","英语阅读Level 5",true,0, false, "");
        Category category10 = new Category(44,"EQ training 1st","情商培养 第一辑",true,0, false, "");
        Category category11 = new Category(45,"EQ training 2nd","情商培养 第二辑",true,0, false, "");
        Category category12 = new Category(46,"EQ training 3rd","情商培养 第三辑",true,0, false, "");
        Category category13 = new Category(48,"Kindergarten junior class 1","中文有声 小班上",true,0, false, "");
        Category category14 = new Category(49,"Kindergarten junior class 2","中文有声 小班下",true,0, false, "");
        Category category15 = new Category(50,"Kindergarten middle class 1","中文有声 中班上",true,0, false, "");
        Category category16 = new Category(51,"Kindergarten middle class 2","中文有声 中班下",true,0, false, "");
        Category category17 = new Category(52,"Kindergarten large class 1","中文有声 大班上",true,0, false, "");
        Category category18 = new Category(53,"Kindergarten large class 2","中文有声 大班下",true,0, false, "");
        categories.add(category1);
        categories.add(category2);
        categories.add(category3);
        categories.add(category4);
        categories.add(category5);
        categories.add(category6);
        categories.add(category7);
        categories.add(category8);
        categories.add(category9);
        categories.add(category10);
        categories.add(category11);
        categories.add(category12);
        categories.add(category13);
        categories.add(category14);
        categories.add(category15);
        categories.add(category16);
        categories.add(category17);
        categories.add(category18);
        return categories;
    }

    public static List<AgeGroup> getAgeGroup() {

        // Returns six age groups from youngest to oldest. The two constructor strings are equal
        // for every group except the last, which pairs "10-12" with "10+", so code comparing the
        // two strings must not assume they always match.
        List<AgeGroup> groups = new ArrayList<>();
        AgeGroup group1 = new AgeGroup("0-2","0-2",false);
        AgeGroup group2 = new AgeGroup("2-4","2-4",false);
        AgeGroup group3 = new AgeGroup("4-6","4-6",false);
        AgeGroup group4 = new AgeGroup("6-8","6-8",false);
        AgeGroup group5 = new AgeGroup("8-10","8-10",false);
        AgeGroup group6 = new AgeGroup("10-12","10+",false);

        groups.add(group1);
        groups.add(group2);
        groups.add(group3);
        groups.add(group4);
        groups.add(group5);
        groups.add(group6);

        return groups;
    }

}
