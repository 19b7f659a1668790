/*
 * Drives the shelf screen under Robolectric with the app's catalogue from the server in
 * stubs/server. Each test starts with shelf(), which waits out the first catalogue load, then taps
 * views and polls with the waitFor-based helpers until the asynchronous screen reaches the
 * expected state. The section helpers titles, title, row and index all assume one layout: each
 * section is a RelativeLayout title followed by a RecyclerView of covers, with other views such as
 * banners in between. Filter tests call openFilter, then pick, then applyFilter; the filter
 * fragment stays open between applies, so picks add up across calls.
 */
package com.quasadex.Bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mukesh.tinydb.TinyDB;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.AgeAdapter;
import com.quasadex.Bookshelf.adapters.CategoryAdapter;
import com.quasadex.Bookshelf.adapters.FilterAdapter;
import com.quasadex.Bookshelf.adapters.FilterPartnerAdapter;
import com.quasadex.Bookshelf.adapters.PartnerPopUpAdapter;
import com.quasadex.Bookshelf.models.AgeGroup;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.Partner;
import com.quasadex.Bookshelf.models.PromotionModel;
import com.quasadex.Bookshelf.repository.UserDao;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf through GridViewActivity as the app starts it, against the stand-in server, and the rules
 * the shelf rests on: which books an age and a category match, and which icon a book gets. The content language is
 * the default, CN.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest extends AppTestBase {

    /**
     * The first section's title in both the shelf and the library; every expected title list
     * starts with it.
     */
    private static final String ALL = "所有绘本 All Books";

    @Test
    public void pullToRefreshFetchesTheCatalogueAgain() throws Exception {
        GridViewActivity a = shelf();
        UserDao dao = App.getInstance().getDb().userDao();
        // With the only 6-8 book gone locally, any section shown after the refresh must come from
        // a new fetch.
        dao.delete(dao.findBook(103, "CN"));
        tap(a.findViewById(R.id.six_text_view)); // 6-8: book 103 only
        // No expected titles: without 103 the 6-8 chip leaves no section at all.
        waitTitles(a, R.id.linear_layout);
        refresh(a);
        // The chip stays chosen across the refresh, so only 103's sections come back.
        waitTitles(a, R.id.linear_layout, ALL, "Fairy Tales");
        // The refresh wrote the fetched row back to the database as well as to the views.
        assertNotNull(dao.findBook(103, "CN"));
    }

    @Test
    public void ageChipsFilterThePartnerAndCategorySections() throws Exception {
        GridViewActivity a = shelf();
        // With no chip, every category that has a book follows the first section, in this order.
        assertEquals(Arrays.asList(ALL, "Animals", "Fairy Tales", "Fun"), titles(a, R.id.linear_layout));
        tap(a.findViewById(R.id.four_text_view)); // 101 is 2-4 and 4-6, 102 is 4-6
        // Fairy Tales drops out because it has no 4-6 book.
        waitTitles(a, R.id.linear_layout, ALL, "Animals", "Fun");
        // The first section's row holds both 101 and 102.
        assertEquals(2, row(a, R.id.linear_layout, ALL).getAdapter().getItemCount());
        // Tapping a second chip replaces the first: only the 6-8 sections remain.
        tap(a.findViewById(R.id.six_text_view));
        waitTitles(a, R.id.linear_layout, ALL, "Fairy Tales");
        tap(a.findViewById(R.id.six_text_view)); // a second tap clears the chip
        waitTitles(a, R.id.linear_layout, ALL, "Animals", "Fairy Tales", "Fun");
    }

    @Test
    public void promotionsAreShownAndStoredAndTheirLinksOpenScreens() throws Exception {
        final GridViewActivity a = shelf();
        final ViewGroup list = a.findViewById(R.id.linear_layout);
        // Promotions load after the shelf, so this waits until a LinearLayout sits at index 2,
        // after section 1's title and row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildAt(2) instanceof LinearLayout; // the banner row under section 1
            }
        });
        // The pager holds the single top promotion.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager_bundles)).getAdapter().getCount());
        // searchPromotionModels reads promotions by position and language from the app's storage,
        // so these checks show that the promotions were saved.
        List<PromotionModel> top = Methods.searchPromotionModels(a, "top", "EN");
        assertEquals(1, top.size()); // the expired one is not served
        assertEquals("quasadex://bundle/bundle-en", top.get(0).getUrl());
        assertEquals("quasadex://subscription", Methods.searchPromotionModels(a, "section", "EN").get(0).getUrl());

        // The banner's first child carries the subscription link, which opens the subscription
        // fragment; this user has none, so its empty text shows.
        tap(((ViewGroup) list.getChildAt(2)).getChildAt(0));
        waitVisible(a.findViewById(R.id.fragment_container_subscription), R.id.no_subscriptions_text_view);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quasadex://bundle/bundle-en"));
        ResolveInfo target = a.getPackageManager().resolveActivity(link, 0);
        // The manifest must route the bundle link to GridViewActivity itself.
        assertEquals(GridViewActivity.class.getName(), target.activityInfo.name);
        Methods.setBundleModels(a, null); // as in a process the link starts: no bundle catalogue yet
        // A new activity built from the link intent has to fetch the bundle catalogue on its own
        // before it can show the bundle's name and its two books.
        GridViewActivity linked = Robolectric.buildActivity(GridViewActivity.class, link).setup().get();
        View bundle = linked.findViewById(R.id.fragment_container_purchase_bundle);
        waitText(bundle, R.id.bundle_name_text_view, "Sun and Sea");
        waitCount(bundle, R.id.bundle_book_grid_view, 2);
    }

    @Test
    @Config(qualifiers = "zh")
    public void aSectionsFullListAndTheBooksRecommendedForTheChild() throws Exception {
        // Logging in before the shelf starts means the child and the saved categories are already
        // in place for the first load.
        logInDirectly("13800138000", "pass1234");
        Calendar born = Calendar.getInstance();
        // Five years back puts the child in the 4-6 group.
        born.add(Calendar.YEAR, -5); // 4-6
        SharedPrefs.saveLocalChild(new ChildModel("Ann", "avatar_girl_1", born.getTime(), null, "", null));
        // The child's chosen categories, stored in TinyDB under "filters" as a list string; the
        // recommendations match these and the child's age.
        new TinyDB(App.getInstance()).putString("filters", "[Animals, Fun]");
        GridViewActivity a = shelf();
        View popUp = a.findViewById(R.id.fragment_container_partner_pop_up);

        // Under the zh qualifier, titles show Chinese before English. Clicking a title opens the
        // pop-up with that category's full list, here one book.
        title(a, R.id.linear_layout, "动物 Animals").performClick();
        waitText(popUp, R.id.title_text_view, "动物 Animals");
        waitCount(popUp, R.id.grid_view, 1);
        // Back removes the pop-up's fragment, leaving its container with no children.
        tap(popUp.findViewById(R.id.back_button));
        waitEmpty(popUp);

        TextView recommended = a.findViewById(R.id.recommended_text_view);
        assertEquals(View.VISIBLE, recommended.getVisibility());
        recommended.performClick();
        // The pop-up's title view shows the filter-results heading in Chinese.
        waitText(popUp, R.id.title_text_view, "筛选结果");
        waitCount(popUp, R.id.grid_view, 2); // 101 (2-4 and 4-6, Animals) and 102 (4-6, Fun)
    }

    @Test
    public void searchFindsBooksByTitle() throws Exception {
        // Setting the text alone starts the search; there is no submit step.
        GridViewActivity a = shelf();
        ((EditText) a.findViewById(R.id.search_edit_text)).setText("猫");
        final ListView results = a.findViewById(R.id.search_list_view);
        // Waits from the decor view because the result list belongs to the activity's window, not
        // to a section.
        waitCount(a.getWindow().getDecorView(), R.id.search_list_view, 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The adapter builds a row on demand. The title 红猫 contains the typed 猫, so a match on
        // part of a title counts.
        View item = results.getAdapter().getView(0, null, results);
        assertEquals("红猫", ((TextView) item.findViewById(R.id.name_label)).getText().toString());
    }

    @Test
    public void filterByAgeCategoryAndPartner() throws Exception {
        GridViewActivity a = shelf();
        View filter = openFilter(a);
        assertEquals(3, ((GridView) filter.findViewById(R.id.filters_grid_view)).getAdapter().getCount()); // the server's
        // The three picks narrow the result to a single book, 101.
        pick(filter, R.id.ages_grid_view, "4-6");
        pick(filter, R.id.filters_grid_view, "Animals");
        pick(filter, R.id.partners_grid_view, "teltano");
        View popUp = applyFilter(a, filter, 1);
        waitText(popUp, R.id.title_text_view, "Filter results");
        // Only the pop-up closes; the filter fragment stays beneath it and is used again below.
        closePopUp(popUp);

        // the filter closed while its query still runs: the result goes to no screen
        final CountDownLatch held = new CountDownLatch(1);
        // An array so the lambda can set the flag.
        final boolean[] done = {false};
        // Holds AsyncTask's serial executor, so the filter query queued by the next tap has to
        // wait behind this task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        tap(filter.findViewById(R.id.apply_filter_button));
        // Back removes the filter fragment while its query is still queued.
        tap(filter.findViewById(R.id.back_button));
        waitEmpty(filter);
        // Releases the executor; the held query runs now.
        held.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true); // after the query, on the same executor
        // The marker runs only after the query has finished, so the pop-up's state is final when
        // this check passes.
        waitFor(() -> done[0]);
        assertEquals(0, ((ViewGroup) popUp).getChildCount());
    }

    /** setGridData with fewer or more rows than the grid had: the grid shows just the new rows. */
    @Test
    public void gridsShowTheRowsTheyAreGivenAgain() throws Exception {
        GridViewActivity a = shelf();
        View filter = openFilter(a);
        // Each adapter gets new rows taken from its own grid: 2 ages (positions 5 and 0), 1
        // category, and partner 0 twice, since duplicates are kept.
        GridView ages = filter.findViewById(R.id.ages_grid_view);
        GridView filters = filter.findViewById(R.id.filters_grid_view);
        GridView partners = filter.findViewById(R.id.partners_grid_view);
        ((AgeAdapter) ages.getAdapter()).setGridData(items(ages, 5, 0));
        ((FilterAdapter) filters.getAdapter()).setGridData(items(filters, 2));
        ((FilterPartnerAdapter) partners.getAdapter()).setGridData(items(partners, 0, 0));
        // A separate CategoryAdapter is first given all categories, then just one, to check that
        // it shrinks.
        CategoryAdapter categories = new CategoryAdapter(a, R.layout.category_item, new ArrayList<>(a.getConfig().getCategories()));
        // Only the third category, which the last assertion shows is Fun.
        categories.setGridData(a.getConfig().getCategories().subList(2, 3));
        // The first section's pop-up starts with all three books, then gets a single row.
        title(a, R.id.linear_layout, ALL).performClick();
        View popUp = a.findViewById(R.id.fragment_container_partner_pop_up);
        waitCount(popUp, R.id.grid_view, 3);
        GridView books = popUp.findViewById(R.id.grid_view);
        ((PartnerPopUpAdapter) books.getAdapter()).setGridData(items(books, 2));
        // Idling the main looper lets each GridView take up its adapter's new count.
        shadowOf(getMainLooper()).idle();
        // Expected counts match the positions given: 2 ages, 1 category, 2 partners, 1 category in
        // the separate adapter, 1 book.
        assertEquals(Arrays.asList(2, 1, 2, 1, 1),
                Arrays.asList(ages.getCount(), filters.getCount(), partners.getCount(), categories.getCount(), books.getCount()));
        // The age at old position 5 now comes first, showing that the new rows keep their order.
        assertEquals("10-12", ((AgeGroup) ages.getItemAtPosition(0)).getAge());
        assertEquals("Fun", categories.getView(0, null, ages).<TextView>findViewById(R.id.category_text_view).getText().toString());
    }

    @Test
    public void myLibraryShowsDownloadedBooksAndDeletesALanguageThenTheBook() throws Exception {
        GridViewActivity a = shelf();
        File book = download(a, "CN", "EN");
        // The shelf's CN row has no flat cover and there is no EN row to take one from.
        UserDao dao = App.getInstance().getDb().userDao();
        // The edited CN row is saved again, and the EN row is deleted.
        GridItem cn = dao.findBook(101, "CN");
        cn.setFlatImage("");
        dao.insertAll(Arrays.asList(cn));
        dao.delete(dao.findBook(101, "EN"));
        // The library lists books from the files that download left, not from the server.
        tap(a.findViewById(R.id.my_library_image_view));
        waitTitles(a, R.id.linear_layout_ml, ALL, "Animals"); // the English title on an English device
        RecyclerView row = row(a, R.id.linear_layout_ml, ALL);
        waitChildren(row);
        // A downloaded book's cover shows a close icon, which opens the delete pager for it.
        View close = row.getChildAt(0).findViewById(R.id.close_image_view);
        assertEquals(View.VISIBLE, close.getVisibility());
        tap(close);

        ViewPager pager = a.findViewById(R.id.delete_books_pager);
        waitChildren(pager);
        // The EN icon shows because the 101_EN.0 folder exists.
        View english = pager.findViewById(R.id.download_image_en);
        assertEquals(View.VISIBLE, english.getVisibility());
        tap(english);
        // Deleting one language removes only that language's folder; the CN data stays.
        assertFalse(new File(book, "101_EN.0").exists());
        assertTrue(new File(book, "101_CN.0/book-data.json").exists());
        assertEquals(View.GONE, english.getVisibility());

        tap(pager.findViewById(R.id.download_image)); // the last language deletes the whole book
        assertFalse(book.exists());
        // No sections remain once the book's folder is gone.
        waitTitles(a, R.id.linear_layout_ml);
        // The pager is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, pager.getVisibility());
    }

    @Test
    public void purchasedBooksOfTheLoggedInUser() throws Exception {
        logInDirectly("13800138000", "pass1234");
        GridViewActivity a = shelf();
        // The purchased-book list arrives after login and is saved in SharedPrefs; the tap needs
        // it to be there first.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPrefs.getPurchasedBook() != null;
            }
        });
        // The id is spelled this way in the layout.
        tap(a.findViewById(R.id.pruchase_button));
        waitTitles(a, R.id.linear_layout_ml, ALL, "Fun"); // 102, the one book bought
        assertEquals(1, row(a, R.id.linear_layout_ml, ALL).getAdapter().getItemCount());
    }

    @Test
    public void filterMatchesAnyChosenAgeAndEveryAgeWhenNoneIsChosen() throws Exception {
        GridViewActivity a = shelf();
        View filter = openFilter(a);
        // With nothing picked, all three books match.
        closePopUp(applyFilter(a, filter, 3));
        pick(filter, R.id.ages_grid_view, "2-4");
        pick(filter, R.id.ages_grid_view, "6-8");
        // Two ages combine as "any of": 101 matches by 2-4, and 103 by 6-8.
        closePopUp(applyFilter(a, filter, 2)); // 101 by its first age, and 103
        // Picking 2-4 again clears it, leaving 6-8 with 103 alone.
        pick(filter, R.id.ages_grid_view, "2-4");
        closePopUp(applyFilter(a, filter, 1));
        // Fun together with 6-8 matches no book, so ages and categories combine as "all of".
        pick(filter, R.id.filters_grid_view, "Fun");
        applyFilter(a, filter, 0);
    }

    @Test
    public void aBookShowsPlayDownloadOrLockForItsReader() throws Exception {
        GridViewActivity a = shelf();
        // The icon is read from the first cover of the named section.
        waitIcon(a, "Animals", "button_download"); // 101 is free
        waitIcon(a, "Fun", "button_locked");
        download(a, "CN");
        // The refresh makes the shelf bind its covers again and see the new files.
        refresh(a);
        waitIcon(a, "Animals", "play_button");
        // Each new login changes which icon the Fun book gets, with no further download.
        logInAgain(a, "13800138000", "pass1234"); // a current CN subscription
        waitIcon(a, "Fun", "button_download");
        logInAgain(a, "13900139000", "pass5678"); // an expired subscription
        waitIcon(a, "Fun", "button_locked");
        logInAgain(a, "13600136000", "pass2468"); // owns the CN bundle with 102
        waitIcon(a, "Fun", "button_download");
    }

    /**
     * startApp comes from AppTestBase. Waiting until the refresh stops keeps tests from seeing a
     * half-loaded shelf.
     */
    private static GridViewActivity shelf() throws Exception {
        final GridViewActivity a = startApp();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !a.isRefreshing();
            }
        });
        return a;
    }

    /** Logs in as the login screen does, which tells the shelf when it closes. */
    private static void logInAgain(GridViewActivity a, String mobile, String password) throws Exception {
        // logInDirectly stores the session; the broadcast is what makes the open shelf reload for
        // the new user.
        logInDirectly(mobile, password);
        a.sendBroadcast(new Intent("login.fragment.closed"));
    }

    /** Book 101's files in the layout a download leaves (Methods.checkIfBookDownloaded). */
    private static File download(Context context, String... languages) throws Exception {
        // Each language goes to 101_<language>.0/book-data.json, and all of them share
        // IMAGES/0.jpg. For example, "CN" copies stubs/server/books/101/CN/book-data.json to
        // 101_CN.0/book-data.json.
        File book = new File(context.getDir("images", Context.MODE_PRIVATE), "book_generated/101_1");
        List<String[]> files = new ArrayList<>();
        for (String language : languages) {
            files.add(new String[]{language + "/book-data.json", "101_" + language + ".0/book-data.json"});
        }
        files.add(new String[]{"IMAGES/0.jpg", "IMAGES/0.jpg"});
        for (String[] f : files) {
            File to = new File(book, f[1]);
            to.getParentFile().mkdirs();
            // Files.copy throws if the target exists, so a second call for the same book in one
            // test fails.
            Files.copy(new File("stubs/server/books/101/" + f[0]).toPath(), to.toPath());
        }
        return book;
    }

    /** Pulls the shelf down: the SwipeRefreshLayout calls its listener. */
    private static void refresh(GridViewActivity a) throws Exception {
        // A pull gesture is hard to simulate, so the private listener field is read by reflection
        // and called directly, as a pull would call it. The field name depends on the support
        // library's SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    private static View openFilter(GridViewActivity a) throws Exception {
        tap(a.findViewById(R.id.filter_books_image_view));
        View filter = a.findViewById(R.id.fragment_container_filter);
        // The filter fragment is added asynchronously; its first child shows that it is ready.
        waitChildren((ViewGroup) filter);
        return filter;
    }

    private static View applyFilter(GridViewActivity a, View filter, int books) throws Exception {
        tap(filter.findViewById(R.id.apply_filter_button));
        View popUp = a.findViewById(R.id.fragment_container_partner_pop_up);
        // A result of 0 still needs the grid and its adapter to exist before this wait ends.
        waitCount(popUp, R.id.grid_view, books);
        return popUp;
    }

    private static void closePopUp(View popUp) throws Exception {
        tap(popUp.findViewById(R.id.back_button));
        waitEmpty(popUp);
    }

    /** The grid's rows at these positions, in this order. */
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> items(AdapterView<?> grid, int... positions) {
        // Positions may repeat or come in any order, and the list keeps them as given. The cast is
        // unchecked, so a wrong T fails only where an item is used.
        ArrayList<T> items = new ArrayList<>();
        for (int p : positions) {
            items.add((T) grid.getItemAtPosition(p));
        }
        return items;
    }

    /** Taps the grid's item named so: an age, a category's English title or a partner id. */
    private static void pick(View root, int gridId, String name) {
        GridView grid = root.findViewById(gridId);
        for (int i = 0; i < grid.getCount(); i++) {
            Object o = grid.getItemAtPosition(i);
            // The item's type picks the name it is matched on; an item that is neither AgeGroup
            // nor Filters is cast to Partner.
            String s = o instanceof AgeGroup ? ((AgeGroup) o).getAge()
                    : o instanceof Filters ? ((Filters) o).getEnglishTitle() : ((Partner) o).getId();
            if (name.equals(s)) {
                // Passes a new row view, with position and id both i, to the grid's item-click
                // listener as a tap would.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // An item not in the grid fails the test with its name.
        fail(name);
    }

    /** The section titles of the shelf (R.id.linear_layout) or of the library (R.id.linear_layout_ml). */
    private static List<String> titles(GridViewActivity a, int listId) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only RelativeLayouts are titles; rows and banners are skipped. The TextView is the
            // first child of the title's first child group.
            if (list.getChildAt(i) instanceof RelativeLayout) {
                ViewGroup title = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
                titles.add(((TextView) title.getChildAt(0)).getText().toString());
            }
        }
        return titles;
    }

    private static TextView title(GridViewActivity a, int listId, String title) {
        ViewGroup list = a.findViewById(listId);
        int i = titles(a, listId).indexOf(title);
        assertTrue(title, i >= 0);
        // Maps the title's position in the list of titles to its child index, then goes down to
        // the same TextView that titles reads.
        return (TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(index(list, i))).getChildAt(0)).getChildAt(0);
    }

    /** The row of covers under a section title. */
    private static RecyclerView row(GridViewActivity a, int listId, String title) {
        ViewGroup list = a.findViewById(listId);
        int i = titles(a, listId).indexOf(title);
        assertTrue(title, i >= 0);
        // A section's row of covers is the child right after its title.
        return (RecyclerView) list.getChildAt(index(list, i) + 1);
    }

    /**
     * Turns a section number into a child index by counting only RelativeLayouts. For children
     * [title, row, banner, title, row], section 1 gives index 3. Returns -1 when there are fewer
     * sections.
     */
    private static int index(ViewGroup list, int section) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The && means the count drops only at title rows.
            if (list.getChildAt(i) instanceof RelativeLayout && section-- == 0) {
                return i;
            }
        }
        return -1;
    }

    private static void waitTitles(final GridViewActivity a, final int listId, String... expected) throws Exception {
        final List<String> titles = Arrays.asList(expected);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also requires that no refresh is running, so a passing list shown mid-reload
                // does not count as a match.
                return !a.isRefreshing() && titles.equals(titles(a, listId));
            }
        });
    }

    private static void waitText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = root.findViewById(id);
                // The view may not exist yet while its fragment is still loading.
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    private static void waitVisible(final View root, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = root.findViewById(id);
                return view != null && view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits until the list or grid under root shows this many items. */
    private static void waitCount(final View root, final int id, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdapterView<?> view = root.findViewById(id);
                // A missing view or adapter counts as not ready, not as 0.
                return view != null && view.getAdapter() != null && view.getAdapter().getCount() == count;
            }
        });
    }

    private static void waitChildren(final ViewGroup group) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.getChildCount() > 0;
            }
        });
    }

    private static void waitEmpty(final View group) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) group).getChildCount() == 0;
            }
        });
    }

    /** Waits until the first cover of the section shows this status icon (a drawable name). */
    private static void waitIcon(final GridViewActivity a, final String section, final String icon) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The section must exist and the shelf must be idle before its row is read.
                if (a.isRefreshing() || !titles(a, R.id.linear_layout).contains(section)) {
                    return false;
                }
                RecyclerView row = row(a, R.id.linear_layout, section);
                Drawable d = row.getChildCount() == 0 ? null
                        : ((ImageView) row.getChildAt(0).findViewById(R.id.downloaded)).getDrawable();
                if (d == null || !d.getClass().getSimpleName().equals("PicassoDrawable")) {
                    return false; // not yet set by the adapter
                }
                // PicassoDrawable extends BitmapDrawable, so the cast holds once the class check
                // passes.
                Bitmap shown = ((BitmapDrawable) d).getBitmap();
                int id = a.getResources().getIdentifier(icon, "drawable", a.getPackageName());
                // sameAs compares size, config and every pixel against the named drawable decoded
                // again, so a match shows exactly which icon is set.
                return shown.sameAs(BitmapFactory.decodeResource(a.getResources(), id));
            }
        });
    }
}
