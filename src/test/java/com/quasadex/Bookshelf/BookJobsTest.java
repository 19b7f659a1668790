/*
 * Drives the app end to end under Robolectric on a 1024x768 landscape screen. Each test starts the
 * shelf through AppTestBase, may log in against the local server, opens a book's page, downloads a
 * language and follows the intents the app fires into the reader, the cover screen, the quiz or
 * the video activity. Every activity a test builds goes through build, which records its
 * controller in started so the @After method can tear it down. Time passes only as the main looper
 * is idled, either until a condition holds (waitFor) or for a fixed span (idle). settle drains
 * AsyncTask's serial executor so the page's database look-ups finish before its rows are read.
 */
package com.quasadex.Bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quasadex.Bookshelf.activities.BookActivitySwipe;
import com.quasadex.Bookshelf.activities.BookCoverActivity;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.activities.VideoPlayActivity;
import com.quasadex.Bookshelf.fragments.BookCoverFragment;
import com.quasadex.Bookshelf.fragments.BookFragment;
import com.quasadex.Bookshelf.fragments.EndQuizFragment;
import com.quasadex.Bookshelf.fragments.StartQuizFragment;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.repository.UserDao;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.tv.BookActivitySwipeTV;
import com.quasadex.Bookshelf.tv.LastPageFragmentTV;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the shelf: the book page and its downloads, the reader and the cover screen, the quiz, the video.
 */
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class BookJobsTest extends AppTestBase {

    /**
     * Download rows in the order rows() reports them, so a string such as "[true, false, false,
     * false, false]" reads left to right as the unsuffixed row, then en, no, da and sv.
     */
    private static final int[] ROWS = {R.id.relative_layout_download_image, R.id.relative_layout_download_image_en,
            R.id.relative_layout_download_image_no, R.id.relative_layout_download_image_da,
            R.id.relative_layout_download_image_sv};
    /**
     * Controllers of the activities made by build, kept so stopReaders can end them; a test that
     * ends one early removes it from this list first, so it is not destroyed twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Runs before each test: the provider answers for any data source, so every prepared player
     * reports 1500 ms, and idle(1600) carries one sound just past its end.
     */
    @Before
    public void sounds() {
        // Every sound of the books lasts 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    @After
    public void stopReaders() {
        // Ends the activities in the order they were built.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    @Test
    public void bookPageDownloadsALanguageWithItsImages() throws Exception {
        GridViewActivity shelf = startApp();
        // Without a logged-in subscriber, book 103's first row would not show (see the rules test
        // below).
        login("13800138000", "pass1234");
        View page = openBookPage(shelf, 103);
        // The book page fills its rows asynchronously, so the flag is only tappable once its row
        // is shown.
        waitFor(() -> page.findViewById(R.id.relative_layout_download_image).isShown());
        download(page, R.id.download_image, R.id.donut_progress);

        // The app's private "images" directory holds each unpacked book under
        // book_generated/<reference>_1.
        File book = new File(shelf.getDir("images", 0), "book_generated/103_1");
        for (String f : new String[]{"103_CN.0/book-data.json", "103_CN.0/cover.jpg", "103_CN.0/cover.mp3",
                "103_CN.0/MP3/PAGES/0.mp3", "103_CN.0/MP3/PAGES/sound-0.mp3", "103_CN.0/MP3/AREAS/xiaochuan.mp3",
                "103_CN.0/MP3/WORDS/xiaochuan.mp3",
                "IMAGES/0.jpg", "IMAGES/1.jpg", "IMAGES/0_thumb.png"}) {
            // Narration, word and area sounds, the pages' images and a thumbnail must all be
            // unpacked as plain files.
            assertTrue(f, new File(book, f).isFile());
        }
        // The downloaded archives are deleted once unpacked.
        assertFalse(new File(book, "103_CN.0/zippedFile").exists());
        assertFalse(new File(book, "IMAGES/zippedFileImages").exists());
        // After the download the row's button shows the play icon.
        assertEquals(R.drawable.play_button, shadowOf(((ImageView) page.findViewById(R.id.download_button)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void readsABookFromTheBookPageToMeWithHighlightingOnEveryPage() throws Exception {
        GridViewActivity shelf = startApp();
        BookActivitySwipe reader = (BookActivitySwipe) downloadAndOpen(shelf, 101, R.id.download_image_en,
                R.id.donut_progress_en);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        // Two text pages plus the closing page make three.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("The cat wakes up.", pageText(pager, 1).getText().toString());
        assertTrue(pageAt(pager, 2) instanceof LastPageFragmentTV);

        // Read to me: the cover narration, the page-flip sound, then the page's narration with its words in red.
        tapAt(cover(reader), 500, 650);
        // The first 1.6 s outlasts the 1.5 s cover narration, after which the cover fragment is
        // gone.
        idle(1600);
        assertNull(find(reader, BookCoverFragment.class));
        // The second 1.6 s covers the page-flip sound, so narration of page 0 has begun.
        idle(1600);
        TextView text = pageText(pager, 0);
        // Highlighting is applied span by span, so the test waits for all nine coloured spans in
        // the first 30 characters; only four of them are red.
        waitFor(() -> ((Spanned) text.getText()).getSpans(0, 30, ForegroundColorSpan.class).length == 9);
        assertEquals(Arrays.asList("0-3", "4-7", "8-11", "12-19"), redSpans(text));

        View mute = reader.findViewById(R.id.mute_button);
        // A click on mute toggles its icon to the "on" drawable.
        mute.performClick();
        assertEquals(R.drawable.mute_button_on, shadowOf(((ImageView) mute).getDrawable()).getCreatedFromResId());

        // The reader is left while the cover narrates: the narration goes with it.
        BookActivitySwipe left = (BookActivitySwipe) build(reader.getIntent());
        // x=500 at y=650 is the cover's read-to-me spot, as at the start of this test.
        tapAt(cover(left), 500, 650);
        // Destroys this second reader (the last controller built) before its 1.5 s narration ends,
        // then lets the narration's time pass with no activity alive.
        started.remove(started.size() - 1).pause().stop().destroy();
        idle(1600);

        // The cover's narration cannot be read: read to me starts the book at once.
        BookActivitySwipe unread = (BookActivitySwipe) build(reader.getIntent());
        // The failing path is built the same way the reader builds it, so preparing the cover's
        // sound throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unread.getBookLocationString() + File.separator
                + unread.getBook().getCover().getMp3Url()), new IOException("unreadable"));
        tapAt(cover(unread), 500, 650);
        shadowOf(getMainLooper()).idle();
        // Only one idle after the tap: the cover must already be gone, with no narration time
        // passed.
        assertNull(find(unread, BookCoverFragment.class));
    }

    @Test
    public void aPageWithAnEmptyListOfAreasShowsNoWordOnATap() throws Exception {
        GridViewActivity shelf = startApp();
        BookActivitySwipe reader = (BookActivitySwipe) downloadAndOpen(shelf, 101, R.id.download_image,
                R.id.donut_progress);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        // Page 1's areas list is empty.
        pager.setCurrentItem(1);
        tapAt(pageAt(pager, 1).getView().findViewById(R.id.image), 500, 400);
        // The word toast stays GONE when the tap hits no area.
        assertEquals(View.GONE, reader.findViewById(R.id.toast).getVisibility());
    }

    @Test
    public void coverScreenOpensTheReaderInAutoPlay() throws Exception {
        GridViewActivity shelf = startApp();
        BookActivitySwipe reader = (BookActivitySwipe) downloadAndOpen(shelf, 101, R.id.download_image_en,
                R.id.donut_progress_en);
        // x=200 is the read-myself spot: the cover goes at once, with no narration.
        tapAt(cover(reader), 200, 650);
        shadowOf(getMainLooper()).idle();
        // Back from the reader leads to the cover screen, carrying the same book.
        reader.onBackPressed();
        Intent toCover = shadowOf(reader).getNextStartedActivity();
        assertEquals(101, ((GridItem) toCover.getSerializableExtra("gridItem")).getReference());

        BookCoverActivity coverScreen = (BookCoverActivity) build(toCover);
        volume(coverScreen);
        // x=800 is the auto-play spot on the cover screen; after its narration the reader is
        // started with check 3.
        tapAt(coverScreen.findViewById(R.id.image), 800, 650);
        idle(1600);
        Intent toReader = shadowOf(coverScreen).getNextStartedActivity();
        // 3 here, against 2 for read to me below, picks the reader's mode.
        assertEquals(3, toReader.getIntExtra("check", 0));
        assertEquals(101, ((GridItem) toReader.getSerializableExtra("gridItem")).getReference());
        // The reader built from the cover screen's intent.
        ViewPager pager = (ViewPager) build(toReader).findViewById(R.id.pager);
        // Page flip and narration, then the next page comes by itself.
        idle(1600);
        // Flip sound, then narration, each 1.5 s; after both the pager advances by itself.
        idle(1600);
        assertEquals(1, pager.getCurrentItem());

        // Each page flip has a player of its own: turning the page releases the one before.
        Field page = BookActivitySwipeTV.class.getDeclaredField("mMediaPlayerPage");
        page.setAccessible(true);
        MediaPlayer flip = (MediaPlayer) page.get(pager.getContext());
        pager.setCurrentItem(0);
        // Turning back to page 0 releases the flip player of page 1; END is the released state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(flip).getState());

        // Read to me tapped twice on the cover screen: one narration, one reader.
        BookCoverActivity twice = (BookCoverActivity) build(toCover);
        tapAt(twice.findViewById(R.id.image), 500, 650);
        // The second tap comes before any looper time passes, while the first narration is still
        // pending.
        tapAt(twice.findViewById(R.id.image), 500, 650);
        idle(1600);
        assertEquals(2, shadowOf(twice).getNextStartedActivity().getIntExtra("check", 0));
        // A second started intent would mean the double tap opened two readers.
        assertNull(shadowOf(twice).getNextStartedActivity());

        // The cover screen is left while it narrates: no reader opens afterwards.
        BookCoverActivity left = (BookCoverActivity) build(toCover);
        tapAt(left.findViewById(R.id.image), 500, 650);
        // Destroys the cover screen mid-narration; idling past the narration's end must not start
        // a reader.
        started.remove(started.size() - 1).pause().stop().destroy();
        idle(1600);
        assertNull(shadowOf(left).getNextStartedActivity());

        // The cover's narration cannot be read: the reader opens at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(toCover.getStringExtra("bookLocation") + File.separator
                + "cover.mp3"), new IOException("unreadable"));
        // Built after the exception is registered, so its cover sound fails to prepare.
        BookCoverActivity unread = (BookCoverActivity) build(toCover);
        tapAt(unread.findViewById(R.id.image), 500, 650);
        // No idle after the tap: the reader intent is already fired within the touch dispatch.
        assertEquals(2, shadowOf(unread).getNextStartedActivity().getIntExtra("check", 0));

        // No book data to read: the cover screen goes back to the shelf.
        Activity none = build(new Intent(toCover).putExtra("jsonLocation", toCover.getStringExtra("bookLocation") + "/none"));
        // With jsonLocation pointing at nothing, the cover screen finishes at creation and starts
        // the shelf instead.
        assertTrue(none.isFinishing());
        assertEquals(GridViewActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void landscapeBookAfterAPortraitOneIsLaidOutAsLandscape() throws Exception {
        GridViewActivity shelf = startApp();
        login("13800138000", "pass1234");
        // Book 102 is a portrait book; opening it first tests that its orientation does not leak
        // into the next book.
        Activity portrait = downloadAndOpen(shelf, 102, R.id.download_image, R.id.donut_progress);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());

        BookActivitySwipe reader = (BookActivitySwipe) downloadAndOpen(shelf, 101, R.id.download_image_en,
                R.id.donut_progress_en);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // Read myself: the cover's hot spot is found in landscape measures and the cover goes.
        tapAt(cover(reader), 200, 650);
        shadowOf(getMainLooper()).idle();
        assertNull(find(reader, BookCoverFragment.class));
        // Read myself leaves the reader paused, so the play button shows its play icon.
        assertEquals(R.drawable.button_play,
                shadowOf(((ImageView) reader.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-television-mdpi")
    public void tvReaderShowsEveryPageOfAPortraitBook() throws Exception {
        GridViewActivity shelf = startApp();
        login("13800138000", "pass1234");
        BookActivitySwipe reader = (BookActivitySwipe) downloadAndOpen(shelf, 102, R.id.download_image,
                R.id.donut_progress);
        // On this portrait cover the read-myself spot sits at x=150, y=680.
        tapAt(cover(reader), 150, 680);
        shadowOf(getMainLooper()).idle();
        reader.onBackPressed();
        BookCoverActivity coverScreen = (BookCoverActivity) build(shadowOf(reader).getNextStartedActivity());
        // The same spot on the cover screen opens the TV reader, since the configuration is
        // "television".
        tapAt(coverScreen.findViewById(R.id.image), 150, 680);
        Intent toTv = shadowOf(coverScreen).getNextStartedActivity();
        assertEquals(BookActivitySwipeTV.class.getName(), toTv.getComponent().getClassName());

        ViewPager pager = (ViewPager) build(toTv).findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("月亮出来了。", pageText(pager, 1).getText().toString());
        // The TV pager still has three pages, the last being the closing page.
        assertTrue(pageAt(pager, 2) instanceof LastPageFragmentTV);
        // Two portrait pages side by side: the next page is pulled in beside the current one.
        assertTrue(pager.getPageMargin() < 0);

        // A tap on the picture of the page beside: its word shows and plays, and its end resets the colours.
        tapAt(pageAt(pager, 0).getView().findViewById(R.id.image), 736, 384);
        // The word's sound lasts 1.5 s; afterwards the toast still holds the word.
        idle(1600);
        assertEquals("月亮", ((TextView) pager.getRootView().findViewById(R.id.toast)).getText().toString());

        // The zoomed text of a page with two texts: a tapped word of the second lights up where it stands.
        ((ViewGroup) pageAt(pager, 0).getView().findViewById(R.id.rootViewPage)).getChildAt(2).performLongClick();
        // The long click on the page's third child opens the zoomed text in this view.
        TextView zoomed = (TextView) pager.getRootView().findViewById(R.id.expanded_image);
        // The second text's sentence is found in the zoomed text; its first word spans 4
        // characters from at.
        int at = zoomed.getText().toString().indexOf("天亮了。");
        // Clicks every clickable span overlapping the word's range, as a tap on it would.
        for (ClickableSpan word : ((Spanned) zoomed.getText()).getSpans(at, at + 4, ClickableSpan.class)) {
            word.onClick(zoomed);
        }
        // Exactly one red span, at the same offsets as in the original text.
        assertEquals(Arrays.asList(at + "-" + (at + 4)), redSpans(zoomed));
        // Narrated with the zoomed text open, that word lights up at the same place.
        pager.getRootView().findViewById(R.id.play_button).performClick();
        // A second red span at the same range means narration lit the word where the tap did.
        waitFor(() -> Collections.frequency(redSpans(zoomed), at + "-" + (at + 4)) == 2);

        // Back on the cover screen after the reader: the portrait book still opens in the TV reader.
        for (ActivityController<?> c : started) {
            // Cycles the cover screen through stop and restart, as when the reader finishes and it
            // comes back to the front.
            if (c.get() == coverScreen) c.pause().stop().restart().start().resume();
        }
        tapAt(coverScreen.findViewById(R.id.image), 150, 680);
        assertEquals(BookActivitySwipeTV.class.getName(),
                shadowOf(coverScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quizAfterTheLastPageShowsTheScoreAndSavesIt() throws Exception {
        GridViewActivity shelf = startApp();
        login("13800138000", "pass1234");
        ChildModel child = children().get(0);
        // Saving the child locally lets the quiz credit its points to this child.
        SharedPrefs.saveLocalChild(child);
        BookActivitySwipe reader = (BookActivitySwipe) downloadAndOpen(shelf, 101, R.id.download_image_en,
                R.id.donut_progress_en);
        // Read myself removes the cover so the last page can take clicks.
        tapAt(cover(reader), 200, 650);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        View end = pageAt(pager, 2).getView().findViewById(R.id.last_page_text_view);
        // The closing page may ignore early clicks, so each poll clicks again until the quiz start
        // fragment appears.
        waitFor(() -> {
            end.performClick();
            return find(reader, StartQuizFragment.class) != null;
        });
        // touch, not tap: the quiz starts on the next idle.
        touch(find(reader, StartQuizFragment.class).getView().findViewById(R.id.start_quiz_button));
        shadowOf(getMainLooper()).idle();

        ViewPager quiz = (ViewPager) reader.findViewById(R.id.assessment_pager);
        assertEquals(View.VISIBLE, quiz.getVisibility());
        View q1 = pageAt(quiz, 0).getView();
        // Question 1's text comes from the book's data.
        assertEquals("What colour is the cat?", ((TextView) q1.findViewById(R.id.question_text_view)).getText());
        // A second choice replaces the first; unticking a box takes its points back.
        answer(q1, "Blue", true);
        answer(q1, "Red", true);
        // The next button moves the quiz pager to question 2.
        touch(q1.findViewById(R.id.next_button));
        View q2 = pageAt(quiz, 1).getView();
        answer(q2, "It sleeps", true);
        answer(q2, "It swims", true);
        // Unticking "It swims" takes back what ticking it added.
        answer(q2, "It swims", false);
        touch(q2.findViewById(R.id.done_button));
        shadowOf(getMainLooper()).idle();

        // 2 out of 3 points; 2/3 = 0.666… shows as 66%, so the percent is truncated, not rounded.
        assertEquals("You have earned 2 out of 3 points\nYou have 66%",
                ((TextView) find(reader, EndQuizFragment.class).getView().findViewById(R.id.summary_text_view)).getText()
                        .toString());
        // children() itself waits for the server's reply; this polls until the saved score reaches
        // the server.
        waitFor(() -> children().get(0).getPoints() == child.getPoints() + 2);

        // The pager makes a page's view again, as after a swipe two pages away: the ticks it
        // restores stay on the same answers and count once.
        Fragment second = pageAt(quiz, 1);
        // commitNow runs both transactions at once, so the fragment's view is destroyed and
        // created again before the ticks are read.
        reader.getSupportFragmentManager().beginTransaction().detach(second).commitNow();
        reader.getSupportFragmentManager().beginTransaction().attach(second).commitNow();
        List<String> ticked = new ArrayList<>();
        for (View v : all(second.getView(), View.NO_ID)) {
            if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) ticked.add(((CompoundButton) v).getText().toString());
        }
        // Only one box is ticked after the view is made again, the one left ticked before.
        assertEquals(Arrays.asList("It sleeps"), ticked);
        // Question 2 (index 1) still holds a single point, not a second copy.
        assertEquals(1, reader.getQuestionPoints()[1]);
    }

    @Test
    public void bookCoverPlaysTheBooksVideo() throws Exception {
        GridViewActivity shelf = startApp();
        // A click on book 101's picture starts the video activity.
        openBookPage(shelf, 101).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        VideoView video = (VideoView) first(build(intent).getWindow().getDecorView(), VideoView.class);
        // The local server listens on port 8765.
        String url = "http://localhost:8765/videos/101/video.mp4";
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The video is started as the activity comes up.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        // The server really serves the file as mp4.
        assertEquals("video/mp4", served.getContentType());

        openBookPage(shelf, 102).findViewById(R.id.image).performClick();
        // Book 102 has no video: a click on its picture starts nothing.
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    // ---- rules

    @Test
    public void languageRowsFollowTheBooksLanguagesAndTheUsersSubscriptions() throws Exception {
        GridViewActivity shelf = startApp();
        // The paid book is opened first, so the free one's page is current when rows are read.
        View paid = openBookPage(shelf, 102);
        View free = openBookPage(shelf, 101);
        waitFor(() -> free.findViewById(R.id.relative_layout_download_image_no).isShown());
        // Drains the queued database look-ups so the rows shown are final.
        settle();
        // A free book shows each language it has; a paid one shows none to a visitor.
        assertEquals("[true, true, true, false, false]", rows(free));
        // Visitors see no row for a paid book.
        assertEquals("[false, false, false, false, false]", rows(paid));

        // An expired subscription shows no row; an active one shows its own language only.
        login("13900139000", "pass5678");
        View expired = openBookPage(shelf, 102);
        // The loading text hides once the subscription check is done.
        waitFor(() -> !expired.findViewById(R.id.loadingTextView).isShown());
        settle();
        assertEquals("[false, false, false, false, false]", rows(expired));
        // This user's subscription is active for book 103's language.
        login("13800138000", "pass1234");
        View covered = openBookPage(shelf, 103);
        waitFor(() -> covered.findViewById(R.id.relative_layout_download_image).isShown());
        settle();
        // Only the first row, the subscribed language.
        assertEquals("[true, false, false, false, false]", rows(covered));
    }

    @Test
    public void aLanguageWhoseArchiveIsMissingDownloadsNothing() throws Exception {
        GridViewActivity shelf = startApp();
        // The NO edition is in the catalogue but its archive is not on the server: the images are not fetched.
        View free = openBookPage(shelf, 101);
        waitFor(() -> free.findViewById(R.id.relative_layout_download_image_no).isShown());
        // The NO row's download fails on the missing archive.
        download(free, R.id.download_image_no, R.id.donut_progress_no);
        // The download button reappears so the user can try again.
        assertTrue(free.findViewById(R.id.download_button_no).isShown());
        assertFalse(new File(shelf.getDir("images", 0), "book_generated/101_1/IMAGES").exists());
        // The failure is reported by the latest toast.
        assertEquals(shelf.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookStoredUnderTheEnglishChineseCodeShowsBothRows() throws Exception {
        GridViewActivity shelf = startApp();
        UserDao dao = App.getInstance().getDb().userDao();
        // Book 101 is stored as one row per language code.
        GridItem both = dao.findBook(101, "EN");
        dao.delete(both);
        // Both single-language rows are removed, then one row is inserted under the combined code.
        dao.delete(dao.findBook(101, "CN"));
        both.setLanguage("en-cn-disney");
        dao.insertAll(Arrays.asList(both));
        View free = openBookPage(shelf, 101);
        waitFor(() -> free.findViewById(R.id.relative_layout_download_image_no).isShown());
        settle();
        // The combined code still shows three rows, the same as the two separate rows did.
        assertEquals("[true, true, true, false, false]", rows(free));
    }

    @Test
    public void aDownloadStillEndsWhenTheShelfIsClosedMeanwhile() throws Exception {
        // Built straight from its own intent, not via the launcher, and kept out of started so the
        // test can destroy it itself.
        ActivityController<GridViewActivity> c = Robolectric.buildActivity(GridViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GridViewActivity.class)).setup();
        GridViewActivity shelf = c.get();
        waitFor(() -> ((ViewGroup) shelf.findViewById(R.id.linear_layout)).getChildCount() > 0);
        View page = openBookPage(shelf, 101);
        waitFor(() -> page.findViewById(R.id.download_image_en).isShown());
        touch(page.findViewById(R.id.download_image_en));
        // The ring shows once the download is under way.
        waitFor(() -> page.findViewById(R.id.donut_progress_en).isShown());
        // Play's inventory answer comes in meanwhile: its language lookup waits behind the download.
        ViewPager pager = (ViewPager) shelf.findViewById(R.id.pager);
        ((BookFragment) pageAt(pager, pager.getCurrentItem())).showSelectedLan();
        // The shelf is destroyed while the download runs.
        c.pause().stop().destroy();
        File images = new File(shelf.getDir("images", 0), "book_generated/101_1/IMAGES");
        // The download must still unpack its images and delete the archive after the shelf is
        // gone.
        waitFor(() -> new File(images, "0.jpg").isFile() && !new File(images, "zippedFileImages").exists());
        // The language lookup queued behind the download must also run without failing.
        settle();
    }

    // ---- helpers

    private static void login(String mobile, String password) throws Exception {
        // Waits for the saved local user, since the login only reports through SharedPrefs here.
        ApiService.login(mobile, password, false, true, null);
        waitFor(() -> SharedPrefs.getLocalUser() != null && mobile.equals(SharedPrefs.getLocalUser().getMobile()));
    }

    /**
     * Downloads a row by touching its flag and waiting for its progress ring to appear and then to
     * disappear.
     */
    private static void download(View page, int flag, int ring) throws Exception {
        touch(page.findViewById(flag));
        // Once the ring has shown, |= keeps seen true; without this first wait the second could
        // pass at once, before the ring ever appeared.
        boolean[] seen = {false};
        waitFor(() -> seen[0] |= page.findViewById(ring).isShown());
        waitFor(() -> !page.findViewById(ring).isShown());
    }

    /** Downloads one language of a book from its page, then taps it again and starts the reader the app asks for. */
    private Activity downloadAndOpen(GridViewActivity shelf, int reference, int flag, int ring) throws Exception {
        View page = openBookPage(shelf, reference);
        waitFor(() -> page.findViewById(flag).isShown());
        download(page, flag, ring);
        // A second touch on a downloaded flag asks the shelf to start a reader.
        touch(page.findViewById(flag));
        // peek waits without consuming the intent, which the next line takes.
        waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        return build(shadowOf(shelf).getNextStartedActivity());
    }

    private Activity build(Intent intent) throws Exception {
        // Builds the activity class named in the intent, running it through setup.
        ActivityController<?> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        started.add(c);
        // The volume is set before the looper runs, so the activity's first sounds see it.
        volume((Activity) c.get());
        shadowOf(getMainLooper()).idle();
        return (Activity) c.get();
    }

    /**
     * Gives the music stream level 5; flags 0 show no volume panel.
     */
    private static void volume(Activity activity) {
        ((AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    private static View cover(FragmentActivity reader) {
        // Throws if the activity has no cover fragment, so call it only while the cover shows.
        return find(reader, BookCoverFragment.class).getView().findViewById(R.id.image);
    }

    /**
     * Returns the first fragment of the type in the fragment manager's list, or null.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static TextView pageText(ViewPager pager, int position) {
        // The page's text is the second child of its root layout.
        return (TextView) ((ViewGroup) pageAt(pager, position).getView().findViewById(R.id.rootViewPage)).getChildAt(1);
    }

    /**
     * Lists red spans as "start-end" strings, in the order getSpans returns them; other colours
     * are skipped.
     */
    private static List<String> redSpans(TextView text) {
        Spanned s = (Spanned) text.getText();
        List<String> red = new ArrayList<>();
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            // Compares with the resource's colour, since highlights use that value.
            if (span.getForegroundColor() == text.getResources().getColor(R.color.red)) {
                red.add(s.getSpanStart(span) + "-" + s.getSpanEnd(span));
            }
        }
        return red;
    }

    private static String rows(View page) {
        List<Boolean> shown = new ArrayList<>();
        // isShown is false when the row or any parent is not visible.
        for (int id : ROWS) shown.add(page.findViewById(id).isShown());
        return shown.toString();
    }

    /**
     * Sets every check box or radio button with this label on the question's view.
     */
    private static void answer(View question, String text, boolean checked) {
        for (View v : all(question, View.NO_ID)) {
            if (v instanceof CompoundButton && text.equals(((CompoundButton) v).getText().toString())) {
                ((CompoundButton) v).setChecked(checked);
            }
        }
    }

    /** Waits until the book page's database look-ups, queued on AsyncTask's serial executor, have all come back. */
    private static void settle() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it.
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private static void idle(long millis) {
        // Advances the looper's clock by this span, running what falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View first(View root, Class<?> type) {
        // Searches depth first, parent before children, as all lists them.
        for (View v : all(root, View.NO_ID)) {
            if (type.isInstance(v)) return v;
        }
        return null;
    }

    /** A press and release, with no idling of the main looper between the two. */
    private static void touch(View v) {
        // Touches at (1, 1) in the view.
        tapAt(v, 1, 1);
    }

    private static void tapAt(View v, float x, float y) {
        // Both events share the down time; the release comes 50 ms after the press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
