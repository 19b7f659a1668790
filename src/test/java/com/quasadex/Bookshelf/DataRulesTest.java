/*
 * Exercises the app's storage and access rules in the running app, with book archives fetched from
 * the local book server under BOOKS. The tests write rows through the Room UserDao and look them
 * up by reference, language, partner, category, age and free text. They check whether a user read
 * back from SharedPrefs may read a book or owns a bundle for it, and which folders on disk count
 * as a downloaded book or language. They also check that book-data.json parses when its hotspot
 * lists are empty, single or absent, where Decompress puts archive entries, and how the separate
 * single-book SQLite table is queried.
 */
package com.quasadex.Bookshelf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quasadex.Bookshelf.models.Book;
import com.quasadex.Bookshelf.models.BundleModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.GridItemSingleBook;
import com.quasadex.Bookshelf.models.Page;
import com.quasadex.Bookshelf.models.Timing;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.repository.MySQLiteHelperSingleBook;
import com.quasadex.Bookshelf.repository.UserDao;
import com.quasadex.Bookshelf.utils.Decompress;
import com.quasadex.Bookshelf.utils.DecompressImages;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data layer the jobs rest on: the Room database the app opens, who may read a book, the book folders on disk,
 * book-data.json and the stored user.
 */
public class DataRulesTest extends AppTestBase {

    /**
     * Base of the generated book folders; zip URLs are built from it as reference + "_1/" +
     * reference + "_" + language + ".zip", so 101 in EN becomes BOOKS + "101_1/101_EN.zip".
     */
    private static final String BOOKS = "http://localhost:8765/book_generated/";

    @Test
    public void roomFindsBooksAsTheShelfAsks() {
        UserDao dao = App.getInstance().getDb().userDao();
        // Three rows: book 101 in two languages and book 102 in EN only; the digit-bearing
        // categories also become each row's ages through item.
        dao.insertAll(Arrays.asList(item(101, "EN", "The Red Cat", "teltano", "Animals", "2-4", "4-6"),
                item(101, "CN", "红猫", "teltano", "Animals", "2-4", "4-6"),
                item(102, "EN", "Sun and Sea", "other", "Fun", "6-8")));
        // findBook matches reference and language together, so 101/EN and 101/CN come back as
        // separate rows.
        GridItem cat = dao.findBook(101, "EN");
        assertEquals("The Red Cat", cat.getTitle());
        // Categories keep the age ranges as well, while getAge holds only the entries that item
        // found to contain a digit.
        assertArrayEquals(new String[]{"Animals", "2-4", "4-6"}, cat.getCategories());
        assertArrayEquals(new String[]{"2-4", "4-6"}, cat.getAge());
        assertEquals("红猫", dao.findBook(101, "CN").getTitle());
        // 102 exists only in EN, so asking for CN gives null and does not fall back to another
        // language.
        assertNull(dao.findBook(102, "CN"));
        // The caller wraps the value in % wildcards; 101 EN is a teltano book with age 4-6 and
        // matches, while no teltano EN row has 6-8.
        assertEquals("[101]", refs(dao.findBookPartner("EN", "teltano", "%4-6%")));
        assertEquals("[]", refs(dao.findBookPartner("EN", "teltano", "%6-8%")));
        assertEquals("[102]", refs(dao.findBookCategory("EN", "%Fun%")));
        // Both filters apply at once: 101 CN carries Animals and 2-4.
        assertEquals("[101]", refs(dao.findBookAgeCategory("CN", "%Animals%", "%2-4%")));
        // findBookTerm takes no language; only the EN title contains the words, and the lowercase
        // term still finds "The Red Cat".
        assertEquals("[101]", refs(dao.findBookTerm("%red cat%")));

        // a refresh replaces the row of the same reference and language
        dao.insertAll(Collections.singletonList(item(101, "EN", "The Red Cat Wakes", "teltano", "Animals")));
        // Still three rows, so the insert replaced the 101/EN row rather than adding a fourth.
        assertEquals(3, dao.getAll().size());
        assertEquals("The Red Cat Wakes", dao.findBook(101, "EN").getTitle());
    }

    @Test
    public void whoMayReadWhichBookAsTheStoredUserSays() {
        // With a null user, book 101 with first argument 1 may be read, while 102 with 0 may not.
        assertTrue(Methods.checkIfCanRead(1, 101, null));
        assertFalse(Methods.checkIfCanRead(0, 102, null));
        // The stored user has an Active subscription with an expiry far ahead and an Active bundle
        // named "Sun and Sea".
        SharedPrefs.saveLocalUser(user("{'subscriptions':[" + sub("Active", "2099") + "],'bundles':[{'name':"
                + "'Sun and Sea','status':'Active','expires':'2099-01-01T00:00:00Z'}]}"));
        // Reading the user back makes the checks below run on what SharedPrefs round-trips, not on
        // the object that was saved.
        UserModel stored = SharedPrefs.getLocalUser();
        assertTrue(Methods.checkIfCanRead(0, 102, stored));
        // The state is still Active but the expiry year has passed, so reading is refused; the
        // expiry date counts as well as the state.
        assertFalse(Methods.checkIfCanRead(0, 102, user("{'subscriptions':[" + sub("Active", "2020") + "]}")));

        // Registers the bundle catalogue app-wide: the bundle "Sun and Sea" lists book 102 in EN,
        // and the user's bundle is matched to it by name.
        Methods.setBundleModels(App.getInstance(), new Gson().<ArrayList<BundleModel>>fromJson("[{'id':'bundle-en',"
                + "'name':'Sun and Sea','books':[{'gridItem':{'reference':102,'country_code':'EN'}}]}]",
                new TypeToken<ArrayList<BundleModel>>() { }.getType()));
        assertTrue(Methods.checkIfBundle(102, "EN", stored));
        // The catalogue entry names EN, so the same book in CN is not covered.
        assertFalse(Methods.checkIfBundle(102, "CN", stored));
        assertFalse(Methods.checkIfBundle(103, "EN", stored));
        // An owned bundle whose expiry has passed grants nothing, even with status Active.
        assertFalse(Methods.checkIfBundle(102, "EN",
                user("{'bundles':[{'name':'Sun and Sea','status':'Active','expires':'2020-01-01T00:00:00Z'}]}")));
        // Clears the app-wide catalogue so it does not carry over into other tests.
        Methods.setBundleModels(App.getInstance(), null);
    }

    @Test
    public void downloadedBooksAndLanguages() throws Exception {
        Context context = App.getInstance();
        String en = BOOKS + "101_1/101_EN.zip";
        String cn = BOOKS + "101_1/101_CN.zip";
        App.getInstance().getDb().userDao().insertAll(Arrays.asList(item(101, "EN", "The Red Cat", "teltano"),
                item(101, "CN", "红猫", "teltano")));
        // the layout BookFragment unzips into: app_images/<dir>/<dir>/<zip name>.0 and .../IMAGES
        File book = new File(context.getDir("images", Context.MODE_PRIVATE), "book_generated/101_1");
        // Unpacks only the EN text into the language folder; without IMAGES the book does not yet
        // count as downloaded.
        unzip(en, new File(book, "101_EN.0"), false);
        assertFalse(Methods.checkIfBookDownloaded(context, en));
        unzip(BOOKS + "101_1/101_images.zip", new File(book, "IMAGES"), true);
        // Both the language folder and IMAGES are now present, so EN counts as downloaded while
        // CN, with no 101_CN.0, does not.
        assertTrue(Methods.checkIfBookDownloaded(context, en));
        assertFalse(Methods.checkIfBookDownloaded(context, cn));
        assertFalse(Methods.checkIfDownloadedAllLanguages(context, en));
        // Asked with the CN URL, getLanguages lists the languages found in the book folder, which
        // is only EN so far.
        assertEquals("[EN]", Methods.getLanguages(context, cn).toString());

        unzip(cn, new File(book, "101_CN.0"), false);
        assertTrue(Methods.checkIfDownloadedAllLanguages(context, cn));
        // Once both folders exist the list is [CN, EN], whichever language's URL is passed.
        assertEquals("[CN, EN]", Methods.getLanguages(context, en).toString());
        // Deleting either language removes the whole book folder, images and all languages
        // included.
        assertEquals(book, Methods.getDeleteFile(context, cn));
    }

    @Test
    public void bookDataParsesWithAndWithoutHotspotLists() throws Exception {
        // Resolved from the test working directory: the server's book-data.json for book 101 in
        // EN.
        File file = new File("stubs/server/books/101/EN/book-data.json");
        Reader reader = new FileReader(file);
        Book book = new Gson().fromJson(reader, Book.class);
        reader.close();
        assertEquals(4, book.getCover().getReadmyself().size());
        assertEquals(350, book.getCover().getReadmyself().get(1).getX());
        assertEquals(720, book.getCover().getAutoPlay().get(2).getY());
        assertEquals(4, book.getCover().getReadtome().size());
        assertEquals(2, book.getPages().size());
        Page first = book.getPages().get(0);
        Timing cat = first.getTexts().get(0).getTiming().get(2);
        assertEquals("cat", cat.getText());
        assertEquals(700, (int) cat.getTime());
        assertEquals("cat", first.getAreas().get(0).getWord());
        assertEquals(682, first.getAreas().get(0).getCoordinates().get(2).getX());
        // The second page has no hotspot areas, and the field stays null rather than an empty
        // list.
        assertNull(book.getPages().get(1).getAreas());

        // a cover that holds no list, or a single point, where the lists belong
        JsonObject json = new JsonParser().parse(new FileReader(file)).getAsJsonObject();
        JsonObject cover = json.getAsJsonObject("cover");
        // An empty string where an array of points belongs.
        cover.addProperty("readmyself", "");
        // A single point object, the first of readtome, in place of the whole array.
        cover.add("readtome", cover.getAsJsonArray("readtome").get(0));
        cover.remove("autoplay");
        Book bare = new Gson().fromJson(json.toString(), Book.class);
        // The empty string becomes an empty list instead of failing the parse.
        assertTrue(bare.getCover().getReadmyself().isEmpty());
        // The lone object becomes a one-element list holding that point, whose x is 400.
        assertEquals(400, bare.getCover().getReadtome().get(0).getX());
        assertEquals(1, bare.getCover().getReadtome().size());
        // A missing autoplay stays null, unlike the empty string above.
        assertNull(bare.getCover().getAutoPlay());
    }

    @Test
    public void unzipTakesEntriesAtTheArchiveRoot() throws Exception {
        File zip = new File(App.getInstance().getCacheDir(), "root.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A root file, a directory entry and two files below book/, one of them an mp3 under
            // PAGES.
            for (String name : new String[]{"book-data.json", "book/", "book/cover.jpg", "book/PAGES/0.mp3"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries get no bytes; each file holds its own name as content.
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File folder = new File(App.getInstance().getCacheDir(), "root.0");
        // The target path ends in "/", as in the unzip helper below.
        new Decompress(zip.getAbsolutePath(), folder.getAbsolutePath() + "/").unzip();
        // The book/ prefix is dropped, so cover.jpg lands at the root, while the mp3 is placed
        // under MP3/ with its PAGES folder kept.
        for (String f : new String[]{"book-data.json", "cover.jpg", "MP3/PAGES/0.mp3"}) {
            assertTrue(f, new File(folder, f).isFile());
        }
    }

    @Test
    public void singleBookTableFindsBooksByReferenceTitleAndLanguage() {
        MySQLiteHelperSingleBook db = new MySQLiteHelperSingleBook(App.getInstance());
        GridItemSingleBook cat = new GridItemSingleBook(101, "101.jpg", "http://localhost:8765/covers/101.jpg", BOOKS);
        cat.setTitle("The Red Cat");
        cat.setLanguage("EN");
        GridItemSingleBook mao = new GridItemSingleBook(103, "103.jpg", "http://localhost:8765/covers/103.jpg", BOOKS);
        mao.setTitle("Red Moon");
        mao.setLanguage("CN");
        db.addBooks(Arrays.asList(cat, mao));
        // An unknown reference gives null.
        assertNull(db.getBook(102));
        assertEquals("The Red Cat", db.getBook(101).getTitle());
        // Only 103 is in CN, so it is the first and only CN book.
        assertEquals(103, db.getAllCnBooks().get(0).getReference());
        // A null language searches all rows; "Red" is in both titles, giving 2.
        assertEquals(2, db.searchBooks("Red", null).size());
        assertEquals(1, db.searchBooks("Cat", "EN").size());
        // The language filter excludes the EN "The Red Cat", so CN finds nothing.
        assertEquals(0, db.searchBooks("Cat", "CN").size());
    }

    /**
     * Builds a GridItem whose cover and zip URLs derive from the reference and language, e.g.
     * 101/EN gives BOOKS + "101_1/101_EN.zip" and "101_1/101_images.zip"; the other constructor
     * arguments are fixed.
     */
    private static GridItem item(int reference, String language, String title, String partner, String... categories) {
        String stem = BOOKS + reference + "_1/" + reference;
        GridItem item = new GridItem(reference, title, "http://localhost:8765/covers/" + reference + ".jpg",
                "http://localhost:8765/covers/" + reference + "_flat.jpg", 1, 0, stem + "_" + language + ".zip",
                stem + "_images.zip", "", "", language, categories, "2024-03-01", 1.0, "100L", partner, null);
        List<String> ages = new ArrayList<>();
        for (String category : categories) {
            // Any category containing a digit is taken as an age: "2-4" is kept, "Animals" is not.
            if (category.matches(".*\\d+.*")) {
                ages.add(category);
            }
        }
        // With no age-like category the age is a one-element array holding "", not an empty array.
        item.setAge(ages.isEmpty() ? new String[]{""} : ages.toArray(new String[0]));
        return item;
    }

    /**
     * Turns the result into its references in order, e.g. "[101]", so one string comparison checks
     * both count and identity.
     */
    private static String refs(List<GridItem> items) {
        List<Integer> references = new ArrayList<>();
        for (GridItem item : items) {
            references.add(item.getReference());
        }
        return references.toString();
    }

    /**
     * The test JSON uses single quotes, which Gson's string parsing accepts because it reads
     * leniently.
     */
    private static UserModel user(String json) {
        return new Gson().fromJson(json, UserModel.class);
    }

    /**
     * A cn subscription with the given state, expiring at the start of the given year in UTC.
     */
    private static String sub(String state, String year) {
        return "{'_id':'s1','language':'cn','State':'" + state + "','ExpiryDate':'" + year + "-01-01T00:00:00Z'}";
    }

    /** Fetches a zip from the server and unzips it as BookFragment does. */
    private static void unzip(String url, File folder, boolean images) throws Exception {
        // The folder is created first because the downloaded zip is saved inside it.
        folder.mkdirs();
        File zip = new File(folder, "zippedFile");
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Image archives go through DecompressImages, the others through Decompress.
        if (images) {
            new DecompressImages(zip.getAbsolutePath(), folder.getAbsolutePath() + "/").unzip();
        } else {
            new Decompress(zip.getAbsolutePath(), folder.getAbsolutePath() + "/").unzip();
        }
        // Only the unpacked content stays in the folder.
        zip.delete();
    }
}
