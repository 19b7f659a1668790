/*
 * Presents a book as a swipeable ViewPager with one fragment per page plus one extra page after
 * the last, a strip of page thumbnails, and play, mute and home buttons, with narration that
 * colours each word in time. onCreate reads the asset folders from the intent, picks a layout from
 * the TV mode and the cover orientation, and measures the real screen size. It then sizes the
 * borders, builds the thumbnail strip and places the buttons, in that order. Pressing play
 * prepares the page's mp3; once it starts, startTimer ticks every 100 ms, looks up the Timing
 * whose time equals the tick count times 100 in hashMapTimer, and paints that word red in the
 * matching TextView or in the enlarged copy. The timer reads texts, textViews, hashMapTimer and
 * time, so setHashMapTimer and giveTexts must have run for the shown page before playback starts.
 * Many views and values are static fields, so they keep their values across instances of this
 * activity.
 */
package com.quasadex.Bookshelf.tv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.BookCoverActivity;
import com.quasadex.Bookshelf.models.Book;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.Page;
import com.quasadex.Bookshelf.models.Text;
import com.quasadex.Bookshelf.models.Timing;
import com.quasadex.Bookshelf.utils.OutlineTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen size, borders, player state and several views are static fields, which keeps their values
 * across instances of this activity. isPortrait is reset at the start of onCreate, and
 * isPortraitTV is reset in onStop and onDestroy.
 */
public class BookActivitySwipeTV extends AppCompatActivity {
    /**
     * Its current item is the page index used to build audio file names, pick the Text list and
     * find thumbnail labels. An index equal to book.getPages().size() is the extra page after the
     * last, which has no Text list.
     */
    protected static ViewPager viewPager;
    static HorizontalScrollView mHorizontalScrollView;
    static LinearLayout mLayout;
    /**
     * Enlarged copy of a page's text, shown by a long press. While it is VISIBLE the timer and
     * resetAllTexts colour this view instead of the page's own TextViews.
     */
    protected static TextView expandedTextView;
    /**
     * Where each Text of the current page begins in expandedTextView, by Text index. The page
     * fragment sets it with the expanded text.
     */
    static int[] expandedTextStarts;
    /**
     * One TextView per Text of the shown page, set by giveTexts. Index i here must match index i
     * in texts, because the timer and resetText read both with the same index.
     */
    private TextView[] textViews;
    private int textLengthFull;
    /**
     * Deserialized from the intent and possibly null. onBackPressed hands it back to the cover
     * screen.
     */
    static GridItem gridItem;
    /**
     * Shared book model taken from the App singleton. Its cover orientation picks the layout and
     * its page count sizes the pager and the thumbnail strip.
     */
    protected static Book book;
    private int tCounter;
    private Date startDate;
    private List<Page> pages;
    /**
     * Intent extra "check", 0 when absent. With 2 or 3, the page-flip sound is followed by
     * narration. With 3, the end of narration also moves the pager to the next page.
     */
    protected static int mCheck;
    /**
     * Text list of one page. Play, setHashMapTimer, setHashMapWordsFull and the prepared narration
     * reassign it, and the timer reads it by index, so the last writer decides which page the
     * timer follows.
     */
    private List<Text> texts;
    private SectionsPagerAdapterTV sectionsPagerAdapter;
    private Typeface tf;
    protected static ImageView mPlayImageView;
    static ImageView imageBorderLeft;
    static ImageView imageBorderRight;
    static ImageView bookBorderLeft;
    static ImageView bookBorderRight;
    static ImageView mHomeImageView;
    static ImageView mMuteImageView;
    static ImageView navigationRedBarImage;
    private MediaPlayer mMediaPlayerBackgroundMusic;
    private MediaPlayer mMediaPlayerPage;
    private MediaPlayer mMediaPlayerWords;
    private SpannableStringBuilder spannableStringBuilder;
    private SpannableStringBuilder spannableStringBuilderFull;
    /**
     * True while narration is playing, and the play button then shows the pause icon. It is
     * cleared by a second tap, by the end of narration in the modes other than 3, and by onPause.
     */
    protected static boolean playButtonPressed;
    static ImageView thumbImageViewAbove;
    static ImageView mThumbImageView;
    /**
     * Folder paths from the intent. Audio is read from <mp3>/PAGES/<index>.mp3 for narration and
     * <mp3>/PAGES/sound-<index>.mp3 for background music. Thumbnails are read from
     * <images>/<index>_thumb.png.
     */
    protected static String mBookLocationString;
    static String mJsonLocationString;
    static String mImagesLocationString;
    static String mMp3LocationString;
    private ImageView navigationImageView;
    private View contentView;
    /**
     * Only the most recently created Timer is kept here. Any earlier one can no longer be reached
     * for cancelling.
     */
    static Timer timer;
    private TimerTask task;
    /**
     * Maps a Timing's time in milliseconds to the Timing, for the shown page. It is a raw HashMap,
     * so the timer casts what it reads.
     */
    private HashMap hashMapTimer;
    private int divide = 0;
    private PopupWindow pwindo;
    private PopupWindow customDialogWindow;
    /**
     * isPortrait marks a phone showing a portrait cover in the portrait layout. isPortraitTV marks
     * a TV showing a cover that is not "landscape" in the landscape layout.
     */
    protected static boolean isPortrait = false;
    protected static boolean isPortraitTV = false;
    /**
     * When true, onResume closes pwindo and opens the popup again.
     */
    private boolean initCalled;
    /**
     * Count of 100 ms timer ticks. time * 100 is the millisecond key looked up in hashMapTimer.
     * Narration restarts it at 1.
     */
    private int time = 1;
    /**
     * Time of the last word of the text that just finished. Dividing it by 100 gives the tick at
     * which the next text continues.
     */
    private int totalTime = 1;
    private Bitmap currentBitmap;
    private int fontSize;
    private double heightLayoutListener = 0.0;
    private double widthLayoutListener = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation and status bars before the layout is set.
        toggleHideyBar();
        // Get the message from the intent
        Intent intent = getIntent();
        mCheck = intent.getIntExtra("check", 0);
        mBookLocationString = intent.getStringExtra("bookLocation");
        mJsonLocationString = intent.getStringExtra("jsonLocation");
        mImagesLocationString = intent.getStringExtra("imagesLocation");
        mMp3LocationString = intent.getStringExtra("mp3Location");

        gridItem = (GridItem) intent.getSerializableExtra("gridItem");
        book = App.getInstance().getBook();

        // Static, so it is cleared here in case an earlier instance left it true.
        isPortrait = false;
        try {
            // A TV always uses the landscape layout. Any cover orientation other than exactly
            // "landscape" sets isPortraitTV, so later sizing shows the pages side by side instead
            // of rotating.
            if (isTV()) {
                if (!book.getCover().getOrientation().equals("landscape")) {
                    isPortraitTV = true;
                }
                setContentView(R.layout.activity_book_activity_swipe);
            } else if (!book.getCover().getOrientation().equals("landscape")) {
                setContentView(R.layout.activity_book_activity_swipe_portrait);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isPortrait = true;
            } else {
                setContentView(R.layout.activity_book_activity_swipe);

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mMediaPlayerBackgroundMusic = new MediaPlayer();
        mMediaPlayerPage = new MediaPlayer();
        mMediaPlayerWords = new MediaPlayer();

        expandedTextView = (TextView) findViewById(R.id.expanded_image);
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        // getRealSize includes the areas used by system bars and exists from API 17. Older devices
        // fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outSize);
            mWidth = outSize.x;
            mHeight = outSize.y;
        } else {
            display.getSize(outSize);
            mWidth = outSize.x;
            mHeight = outSize.y;
        }
        bookBorderLeft = (ImageView) findViewById(R.id.book_border_left);
        bookBorderRight = (ImageView) findViewById(R.id.book_border_right);

        startDate = new Date();
        imageBorderLeft = (ImageView) findViewById(R.id.imageBorderLeft);
        imageBorderRight = (ImageView) findViewById(R.id.imageBorderRight);


        // Create the adapter that will return a fragment for each page of the book, and the last page.
        sectionsPagerAdapter = new SectionsPagerAdapterTV(this, getSupportFragmentManager(), book.getPages().size() + 1);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        if (viewPager != null) {
            viewPager.setAdapter(sectionsPagerAdapter);
            // Keeps one page more than the adapter's mPageLimit alive on each side of the current
            // page.
            viewPager.setOffscreenPageLimit(sectionsPagerAdapter.mPageLimit + 1);
            if (isPortraitTV) {
                if (isPortraitTV) {
                    // Page images are treated as 768 wide for every 1024 high. On a 1920×1080 TV,
                    // imageWidth = 1080/1024*768 = 810 and the side gap = (1920 - 1620)/3 = 100. A
                    // screen too narrow for two pages would give a negative gap, which is clamped
                    // to 0.
                    imageWidth = (int) (mHeight / 1024 * 768);
                    leftRightMarginImage = (mWidth - (imageWidth * 2)) / 3;
                    if (leftRightMarginImage < 0) {
                        leftRightMarginImage = 0;
                    }
                }

                // A negative page margin pulls the next page over the current one. With the
                // numbers above it is -810 - 200 = -1010 px, and the book borders are hidden in
                // this mode.
                double offset = (mHeight / 1024 * 768) * -1 - leftRightMarginImage * 2;
                viewPager.setPageMargin((int) offset);

                bookBorderLeft.setVisibility(View.GONE);
                bookBorderRight.setVisibility(View.GONE);
                imageBorderLeft.setVisibility(View.GONE);
                imageBorderRight.setVisibility(View.GONE);
            } else {
                // Layouts other than portrait TV get the accordion swipe effect instead of
                // overlapping pages.
                viewPager.setPageTransformer(true, new AccordionTransformer());
            }
        }

        //set pages and texts for first page
        try {
            // The pager starts at item 0, so these are the first page's texts.
            pages = book.getPages();
            texts = pages.get(viewPager.getCurrentItem()).getTexts();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilderFull = new SpannableStringBuilder();
        mMediaPlayerBackgroundMusic = new MediaPlayer();
        mMediaPlayerPage = new MediaPlayer();
        mMediaPlayerWords = new MediaPlayer();

        // Container for the thumbnail strip that setNavigation fills.
        mLayout = (LinearLayout) findViewById(R.id.linear_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        navigationRedBarImage = (ImageView) findViewById(R.id.navigation_red_bar);
        thumbImageViewAbove = (ImageView) findViewById(R.id.thumb_image_view_above);
        mThumbImageView = (ImageView) findViewById(R.id.thumb_image_view);
        toastTextView = (OutlineTextView) findViewById(R.id.toast);

        // setBorders reads these views and the border drawable, and it can re-anchor
        // mThumbImageView, so it must run after the lookups above.
        setBorders(mHeight, mWidth);
        // Needs mLayout, and borderWidth from setBorders, because the first thumbnail's margin
        // depends on both.
        setNavigation();


        mPlayImageView = (ImageView) findViewById(R.id.play_button);
        mHomeImageView = (ImageView) findViewById(R.id.pause_button);
        mMuteImageView = (ImageView) findViewById(R.id.mute_button);

        if (isPortrait) {
            setImagesLocation(mHeight);
        } else {
            setImagesLocation(mWidth);
        }

        // Toggles narration. While it plays, a tap stops the highlight timer and pauses the page
        // player. While stopped, a tap loads <mp3>/PAGES/<index>.mp3 for the shown page and shows
        // the pause icon.
        mPlayImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (playButtonPressed) {
                    tryCancelTimer();
                    //play
                    mPlayImageView.setImageResource(R.drawable.button_play);
                    playButtonPressed = false;
                    mMediaPlayerPage.pause();
                } else {
                    //pause
                    if (viewPager.getCurrentItem() == pages.size()) {
                        return;
                    }
                    try {
                        texts = pages.get(viewPager.getCurrentItem()).getTexts();
                        playAudioPage(mMp3LocationString + File.separator + "PAGES" + File.separator + viewPager.getCurrentItem() + ".mp3");
                        mPlayImageView.setImageResource(R.drawable.button_pause);
                        playButtonPressed = true;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mHomeImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


            }
        });

        // muteButtonPressed true means muted, and it starts true. The first tap therefore starts
        // the current page's background music, and the next tap stops it.
        mMuteImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (muteButtonPressed) {
                    //play
                    muteButtonPressed = false;
                    mMuteImageView.setImageResource(R.drawable.mute_button_on);
                    playBackgroundMusic();
                } else {
                    //pause
                    muteButtonPressed = true;
                    mMuteImageView.setImageResource(R.drawable.mute_button_off);
                    mMediaPlayerBackgroundMusic.stop();
                }
            }
        });
        // Hides the mute button when the first shown page has no sound-<index>.mp3.
        muteImageViewVisibility();

        if (gridItem != null) {
            Map<String, String> prop = new HashMap<>();
            prop.put("Book_id", String.valueOf(gridItem.getReference()));

        }


        // Toggles the thumbnail strip, then marks the number label of the shown page red and all
        // others dark blue. The labels are found by the ids i + 100 that setNavigation gave them.
        mThumbImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mLayout.isShown()) {
                    mLayout.setVisibility(View.GONE);
                    mHorizontalScrollView.setVisibility(View.GONE);
                    navigationRedBarImage.setVisibility(View.GONE);
                    thumbImageViewAbove.setVisibility(View.GONE);
                    mThumbImageView.setVisibility(View.VISIBLE);

                } else {

                    mLayout.setVisibility(View.VISIBLE);
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                    thumbImageViewAbove.setVisibility(View.VISIBLE);
                    mThumbImageView.setVisibility(View.INVISIBLE);
                    navigationRedBarImage.setVisibility(View.GONE);
                }
                for (int i = 0; i < book.getPages().size(); i++) {
                    TextView textView = (TextView) findViewById((i + 100));
                    if (i == viewPager.getCurrentItem()) {
                        textView.setBackgroundColor(getResources().getColor(R.color.red));
                    } else {
                        textView.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                    }
                }
            }
        });
        // Same show and hide toggle as the lower thumbnail button, without recolouring the labels.
        thumbImageViewAbove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mLayout.isShown()) {
                    mLayout.setVisibility(View.GONE);
                    mHorizontalScrollView.setVisibility(View.GONE);
                    navigationRedBarImage.setVisibility(View.GONE);
                    thumbImageViewAbove.setVisibility(View.GONE);
                    mThumbImageView.setVisibility(View.VISIBLE);

                } else {

                    mLayout.setVisibility(View.VISIBLE);
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                    thumbImageViewAbove.setVisibility(View.VISIBLE);
                    mThumbImageView.setVisibility(View.INVISIBLE);
                    navigationRedBarImage.setVisibility(View.GONE);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int timerCounter = 0;

            public void onPageScrollStateChanged(int state) {
            }

            // Counts successive scroll callbacks that report no pixel offset, and any movement
            // starts the count again. On the extra page, when initCalled is false, the count goes
            // back to 0 after it passes 1.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (positionOffsetPixels == 0.0) {
                    timerCounter++;
                } else {
                    timerCounter = 0;
                }

                if (timerCounter > 1
                        && viewPager.getCurrentItem() == book.getPages().size()
                        && !initCalled) {
                    timerCounter = 0;
                }
            }

            public void onPageSelected(int position) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private boolean isTV() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }


    /**
     * Total space taken by the borders around the page, filled by setBorders. setImagesLocation
     * replaces a zero with 2.
     */
    protected static int borderHeight;
    protected static int borderWidth;

    /**
     * Pins the play button to the parent's right edge and places mute to its left. Portrait TV
     * keeps all three buttons at zero margins, landscape views inset them sideways by half the
     * border width, and a phone in portrait insets them downward by half the border height.
     */
    public void setImagesLocation(double height) {


        // The zero guard gives margins of at least 2/2 = 1 px.
        if (borderWidth == 0) {
            borderWidth = 2;
        }
        if (borderHeight == 0) {
            borderHeight = 2;
        }


        // The margin is stored as a string resource and parsed. A value that is not a plain
        // integer throws NumberFormatException.
        int margin_play_mute = Integer.parseInt(getResources().getString(R.string.margin_play_mute));

        RelativeLayout.LayoutParams layoutParamsPlay = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsHome = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsMute = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParamsPlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layoutParamsMute.addRule(RelativeLayout.LEFT_OF, mPlayImageView.getId());

        if (!isPortraitTV) {
            if (isTV()) {
                layoutParamsPlay.setMargins(margin_play_mute, 0, (borderWidth / 2), 0);
                layoutParamsMute.setMargins(borderWidth / 2, 0, 0, 0);
                layoutParamsHome.setMargins((borderWidth / 2), 0, 0, 0);
            } else {
                if (book.getCover().getOrientation().equals("landscape")) {
                    layoutParamsPlay.setMargins(margin_play_mute, 0, (borderWidth / 2), 0);
                    layoutParamsMute.setMargins(borderWidth / 2, 0, 0, 0);
                    layoutParamsHome.setMargins((borderWidth / 2), 0, 0, 0);
                } else {
                    layoutParamsPlay.setMargins(margin_play_mute, (borderHeight / 2), 0, 0);
                    layoutParamsMute.setMargins(0, (borderHeight / 2), 0, 0);
                    layoutParamsHome.setMargins(0, (borderHeight / 2), 0, 0);
                }
            }
        }

        mPlayImageView.setLayoutParams(layoutParamsPlay);
        mMuteImageView.setLayoutParams(layoutParamsMute);
        mHomeImageView.setLayoutParams(layoutParamsHome);
    }

    /**
     * Gives each word of the page after the shown one a start offset in that page's joined text,
     * sets its text view id to 0, and groups its Timings by word. It also replaces the texts field
     * with that page's list. When the shown page is the last one or beyond, pages.get throws
     * IndexOutOfBoundsException.
     */
    public void setHashMapWordsFull(HashMap<String, ArrayList<Timing>> hashMapWords) {

        HashMap<String, ArrayList<Timing>> newHashMapWords = new HashMap<>();

        int startFull = 0;
        texts = pages.get(viewPager.getCurrentItem() + 1).getTexts();
        for (Text text : texts) {
            for (Timing timing : text.getTiming()) {

                // The marker is a literal backslash followed by n, not a newline character. It
                // counts as one character of the joined text.
                if (!timing.getText().equals("\\n")) {
                    timing.setStart(startFull);
                    timing.setTextViewId(0);
                    // A word takes its own length plus its spacesAfter. For example, "Hi" with one
                    // space starts at 0 and moves the offset to 3, where the next word starts.
                    startFull += timing.getText().length();

                    if (newHashMapWords.containsKey(timing.getText())) {
                        newHashMapWords.get(timing.getText()).add(timing);
                    } else {
                        ArrayList<Timing> arrayListTiming = new ArrayList<>();
                        arrayListTiming.add(timing);
                        newHashMapWords.put(timing.getText(), arrayListTiming);
                    }

                    for (int i = 0; i < timing.getSpacesAfter(); i++) {
                        startFull++;
                    }
                    // "[END]" is five characters but adds only 1 here. From offset 10 it first
                    // moves to 15, then back to 11.
                    if (timing.getText().equals("[END]")) {
                        startFull -= 4;
                    }
                } else {
                    startFull++;
                }
            }
            // Each Text boundary adds one more character, so the next Text starts one place after
            // the end of the previous one.
            startFull++;
        }
    }

    /**
     * Rebuilds hashMapTimer from the shown page's texts. Offsets start again at 0 for every Text,
     * because the timer paints inside that Text's own TextView. A later Timing with the same time
     * replaces an earlier one, even across Texts, and only times that are multiples of 100 ms can
     * be reached by the timer.
     */
    public void setHashMapTimer() {
        texts = pages.get(viewPager.getCurrentItem()).getTexts();
        hashMapTimer = new HashMap<>();

        for (Text text : texts) {
            int start = 0;
            for (Timing timing : text.getTiming()) {
                if (!timing.getText().equals("\\n")) {
                    timing.setStart(start);
                    start += timing.getText().length();
                    hashMapTimer.put(timing.getTime(), timing);
                    for (int i = 0; i < timing.getSpacesAfter(); i++) {
                        start++;
                    }
                } else {
                    //go to the next line
                    start++;
                }
            }
        }
    }

    /**
     * Checks only the first shown page's sound file. It hides the button when the file is missing
     * and never shows it again.
     */
    private void muteImageViewVisibility() {
        File fileCheck = new File(mMp3LocationString + File.separator + "PAGES" + File.separator + "sound-" + viewPager.getCurrentItem() + ".mp3");


        if (!fileCheck.exists()) {
            mMuteImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        isPortraitTV = false;
        if (gridItem != null) {
            Date end = new Date();
            long duration = end.getTime() - startDate.getTime();
            Map<String, String> prop = new HashMap<>();
            prop.put("Book_id", String.valueOf(gridItem.getReference()));
            prop.put("duration", String.valueOf(duration / 1000));

        }
        super.onStop();
    }

    /**
     * Switches the window to sticky immersive mode with hidden bars.
     */
    public void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(LOG_TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(LOG_TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips the bit. Because the flags are applied only when sticky was off, in
            // practice this turns hiding on.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode, toggled together with the two flags above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // The flags are only applied when immersive mode is not already on
        if (!isImmersiveModeEnabled) {
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * changeToastLocation is set when setBorders hides the borders.
     */
    static OutlineTextView toastTextView;

    /**
     * Adds one frame per page to mLayout, with a thumbnail and a page number label. Each thumbnail
     * has id i + 1000 and tag i, which its click handler uses as the page index. Each label has id
     * i + 100, which the lower thumbnail button uses to recolour it.
     */
    public void setNavigation() {
        for (int i = 0; i < book.getPages().size(); i++) {


            Typeface typeface = Typeface.createFromAsset(getAssets(), "SansitaOne.ttf");
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParamsFrame = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            navigationImageView = new ImageView(this);
            TextView textView = new TextView(this);
            navigationImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A missing thumbnail file gives a null bitmap, and the frame then shows no image.
            navigationImageView.setImageBitmap(loadImageFromStorageThumb(mImagesLocationString + File.separator + i + "_thumb.png"));

            double scale;
            if (book.getCover().getOrientation().equals("landscape") || isPortraitTV) {
                // Scales a 108×144 base thumbnail by the screen height. At 1080 px tall in
                // landscape, scale = 1080/768/1.1 ≈ 1.278, which gives about 138×184 px.
                scale = ((mHeight / 768) / 1.1);
            } else {
                if (mWidth > mHeight) {
                    // A portrait cover on a wide screen uses a smaller factor, height/1024/1.9,
                    // than on a tall screen, which uses height/1024/1.4.
                    scale = ((mHeight / 1024) / 1.9);
                } else {
                    scale = ((mHeight / 1024) / 1.4);
                }
            }

            navigationImageView.getLayoutParams().width = (int) (108 * scale);
            navigationImageView.getLayoutParams().height = (int) (144 * scale);
            RelativeLayout.LayoutParams refreshedLp = (RelativeLayout.LayoutParams) navigationImageView.getLayoutParams();

            int margin_image_navigation = 0;
            int width_text_navigation = 0;
            int height_text_navigation = 0;

            if (book.getCover().getOrientation().equals("landscape") || isPortraitTV) {
                // The margin and label sizes are parsed from string resources, and the portrait
                // variants are used for a phone with a portrait cover.
                margin_image_navigation = Integer.parseInt(getResources().getString(R.string.margin_image_navigation));
                width_text_navigation = Integer.parseInt(getResources().getString(R.string.width_text_navigation));
                height_text_navigation = Integer.parseInt(getResources().getString(R.string.height_text_navigation));
            } else {
                margin_image_navigation = Integer.parseInt(getResources().getString(R.string.margin_image_navigation_portrait));
                width_text_navigation = Integer.parseInt(getResources().getString(R.string.width_text_navigation_portrait));
                height_text_navigation = Integer.parseInt(getResources().getString(R.string.height_text_navigation_portrait));
            }

            textView.setTextSize(Integer.parseInt(getResources().getString(R.string.navigation_font_size)));

            float density = getResources().getDisplayMetrics().density;

            margin = Integer.parseInt(getResources().getString(R.string.nav_margin));

            // The first thumbnail gets an extra left margin of half the screen width, less half
            // the border width in landscape. With width 1920, borderWidth 480 and nav_margin 10,
            // that is 10 + 720 = 730 px.
            if (i == 0) {
                if (isPortrait) {
                    refreshedLp.setMargins(margin + ((int) (mWidth / 2.0)), 0, 0, 0);
                } else {
                    refreshedLp.setMargins(margin + (int) ((mWidth - borderWidth) / 2.0), 0, 0, 0);
                }
            } else {
                if (i == book.getPages().size()) {
                    if (isPortrait) {
                        refreshedLp.setMargins(margin, 0, (int) (mWidth / 2.0), 0);
                    } else {
                        refreshedLp.setMargins(margin, 0, (int) ((mWidth - borderWidth) / 2.0), 0);
                    }
                } else {
                    refreshedLp.setMargins(margin, 0, 0, 0);
                }
            }

            navigationImageView.setLayoutParams(refreshedLp);
            navigationImageView.setTag(i);
            navigationImageView.setId(i + 1000);
            textView.setId(i + 100);
            textView.setText(Integer.toString(i + 1));
            textView.setTypeface(typeface);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setBackgroundColor(getResources().getColor(R.color.dark_blue));

            // The label width and height are given in dp and turned into pixels with the display
            // density.
            layoutParamsImage.width = (int) ((float) width_text_navigation * density);
            layoutParamsImage.height = (int) ((float) height_text_navigation * density);
            layoutParamsImage.addRule(RelativeLayout.ALIGN_RIGHT, navigationImageView.getId());
            layoutParamsImage.addRule(RelativeLayout.ALIGN_BOTTOM, navigationImageView.getId());

            relativeLayout.addView(navigationImageView);
            relativeLayout.addView(textView, layoutParamsImage);
            mLayout.addView(relativeLayout, layoutParamsFrame);

            // Closes the strip and jumps the pager to the page stored in the thumbnail's tag.
            navigationImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mLayout.setVisibility(View.GONE);
                    mHorizontalScrollView.setVisibility(View.GONE);
                    navigationRedBarImage.setVisibility(View.GONE);
                    mThumbImageView.setVisibility(View.VISIBLE);
                    thumbImageViewAbove.setVisibility(View.GONE);
                    viewPager.setCurrentItem((Integer) v.getTag());

                }
            });
        }
    }

    /**
     * Reads the size alone first, then decodes with a sample size that shrinks the image toward
     * reqWidth × reqHeight. RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
     * decodeFile returns null when the file cannot be decoded.
     */
    public static Bitmap decodeScaledBitmapFromSdCard(String filePath,
                                                      int reqWidth, int reqHeight) {

        // 1. Decode the bitmap dimensions only
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // 2. Calculate sample size
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 3. Decode for real
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Side gap around each page in portrait TV mode, set in onCreate and clamped at 0.
     */
    static double leftRightMarginImage;

    /**
     * Returns the smaller of the rounded height and width ratios, so the decoded image stays at
     * least about the requested size on one side. For 4000×3000 into 1920×1080, the height ratio
     * is round(2.78) = 3 and the width ratio is round(2.08) = 2, so the result is 2. Images no
     * larger than the request give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize;
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }


    private Bitmap loadImageFromStorage(String path, int page) {
        // Loads <path>/<page>.jpg sampled down toward the screen size and keeps the result in
        // currentBitmap.
        currentBitmap = decodeScaledBitmapFromSdCard(path + File.separator + page + ".jpg", (int) mWidth, (int) mHeight);
        return currentBitmap;
    }

    /**
     * Returns null when the file does not exist.
     */
    private Bitmap loadImageFromStorageThumb(String fileName) {
        try {
            File f = new File(fileName);
            return BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    static double imageWidth;

    /**
     * Real screen size in pixels, kept as doubles so that divisions such as mHeight / 1024 keep
     * their fractions.
     */
    protected static double mWidth;
    protected static double mHeight;
    private int margin;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the popup so it fits the window after the activity comes back.
        if (initCalled) {
            pwindo.dismiss();
            initiatePopupWindow();
        }
    }

    private int leftMargin;
    private int topMargin;
    private int top;
    private int borderPage;

    /**
     * Sizes the border images around the page from the screen's spare space against 1024 by 768
     * proportions, and fills borderWidth and borderHeight. When a spare is exactly 0, it hides and
     * zero-sizes all four border views and moves the thumbnail button to the bottom.
     */
    public void setBorders(double screenHeight, double screenWidth) {

        if (isPortraitTV) {
            mHeight = screenHeight;
            mWidth = screenWidth;
            // On a 1920×1080 screen, xSpare = (1920/1024*768 - 1080)/2 = (1440 - 1080)/2 = 180,
            // and ySpare = 1920 - 1080*4/3 = 1920 - 1440 = 480.
            double w = ((mWidth / 1024) * 768) - mHeight;
            double xSpare = w / 2;
            double h = screenHeight * 1.3333333333333333333333333333333;
            double ySpare = screenWidth - h;

            // border thickness comes from the border drawable
            Bitmap image = ((BitmapDrawable) bookBorderLeft.getBackground()).getBitmap();
            int bitmapWidth = image.getWidth();
            int bitmapHeight = image.getHeight();
            if (isPortrait) {
                borderPage = bitmapHeight;
            } else {
                borderPage = bitmapWidth;
            }
            int gapSize;
            if (ySpare < 0) {
                // A negative spare is flipped to its size, and the border thickness is taken off
                // it.
                gapSize = (int) (ySpare * -1) - borderPage;
            } else {
                gapSize = (int) ySpare;
            }
            // With ySpare 480 and a 20 px border, sideWidth = 500 and borderWidth = borderHeight =
            // (500+20)*2 = 1040.
            int sideWidth = (int) (ySpare + borderPage);
            borderWidth = (sideWidth + borderPage) * 2;
            borderHeight = (sideWidth + borderPage) * 2;

            if (isPortrait) {
                imageBorderLeft.getLayoutParams().height = gapSize;
                imageBorderRight.getLayoutParams().height = gapSize;
            } else {

                imageBorderLeft.getLayoutParams().width = sideWidth;
                imageBorderRight.getLayoutParams().width = sideWidth;
            }
            // These are exact double comparisons. For example, 1024×768 gives w = 768 - 768 = 0,
            // so every border is removed.
            if (xSpare == 0 || ySpare + borderPage == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbImageView.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mThumbImageView.setLayoutParams(lp);
                imageBorderLeft.setVisibility(View.INVISIBLE);
                imageBorderRight.setVisibility(View.INVISIBLE);
                bookBorderRight.setVisibility(View.INVISIBLE);
                bookBorderLeft.setVisibility(View.INVISIBLE);
                imageBorderRight.getLayoutParams().width = 0;
                imageBorderRight.getLayoutParams().height = 0;
                imageBorderLeft.getLayoutParams().width = 0;
                imageBorderLeft.getLayoutParams().height = 0;
                bookBorderRight.getLayoutParams().width = 0;
                bookBorderRight.getLayoutParams().height = 0;
                bookBorderLeft.getLayoutParams().width = 0;
                bookBorderLeft.getLayoutParams().height = 0;
                changeToastLocation = true;
            }
        } else {
            mHeight = screenHeight;
            mWidth = screenWidth;
            // On a 1920×1080 screen, xSpare = (1080/768*1024 - 1920)/2 = (1440 - 1920)/2 = -240
            // and ySpare = (1920/768*1024 - 1080)/2 = (2560 - 1080)/2 = 740.
            double xSpare = ((mHeight / 768) * 1024) - mWidth;
            double ySpare = ((mWidth / 768) * 1024) - mHeight;
            xSpare = xSpare / 2;
            ySpare = ySpare / 2;

            // border thickness comes from the border drawable
            Bitmap image = ((BitmapDrawable) bookBorderLeft.getBackground()).getBitmap();
            int bitmapWidth = image.getWidth();
            int bitmapHeight = image.getHeight();
            if (isPortrait) {
                borderPage = bitmapHeight;
            } else {
                borderPage = bitmapWidth;
            }
            // A negative spare is flipped to positive, so only its size counts. With a 20 px
            // border bitmap and the numbers above, gapWidth = 240-20 = 220 and gapHeight =
            // 740-20 = 720.
            int gapWidth;
            if (xSpare < 0) {
                gapWidth = (int) (xSpare * -1) - borderPage;
            } else {
                gapWidth = (int) ((xSpare)) - borderPage;
            }
            int gapHeight;
            if (ySpare < 0) {
                gapHeight = (int) (ySpare * -1) - borderPage;
            } else {
                gapHeight = (int) ((ySpare)) - borderPage;
            }

            // With those numbers and a 20 px border, borderWidth = (220 + 20)*2 = 480 and
            // borderHeight = (720 + 20)*2 = 1480.
            borderWidth = (gapWidth + borderPage) * 2;
            borderHeight = (gapHeight + borderPage) * 2;

            if (isPortrait) {
                imageBorderLeft.getLayoutParams().height = gapHeight;
                imageBorderRight.getLayoutParams().height = gapHeight;
            } else {

                imageBorderLeft.getLayoutParams().width = gapWidth;
                imageBorderRight.getLayoutParams().width = gapWidth;
            }

            // A 4:3 screen such as 1024×768 gives xSpare = 1024 - 1024 = 0 and removes the
            // borders.
            if (xSpare == 0 || ySpare == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbImageView.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mThumbImageView.setLayoutParams(lp);
                imageBorderLeft.setVisibility(View.INVISIBLE);
                imageBorderRight.setVisibility(View.INVISIBLE);
                bookBorderRight.setVisibility(View.INVISIBLE);
                bookBorderLeft.setVisibility(View.INVISIBLE);
                imageBorderRight.getLayoutParams().width = 0;
                imageBorderRight.getLayoutParams().height = 0;
                imageBorderLeft.getLayoutParams().width = 0;
                imageBorderLeft.getLayoutParams().height = 0;
                bookBorderRight.getLayoutParams().width = 0;
                bookBorderRight.getLayoutParams().height = 0;
                bookBorderLeft.getLayoutParams().width = 0;
                bookBorderLeft.getLayoutParams().height = 0;
                changeToastLocation = true;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, BookCoverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("gridItem", gridItem);
        intent.putExtra("bookLocation", mBookLocationString);
        intent.putExtra("jsonLocation", mJsonLocationString);
        intent.putExtra("imagesLocation", mImagesLocationString);
        intent.putExtra("mp3Location", mMp3LocationString);
        startActivity(intent);

    }

    /**
     * Installs LinkMovementMethod only when the view allows clickable links and has no link
     * movement method yet.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private static final String LOG_TAG = "BookActivitySwipeTV";

    /**
     * Releases the page player and puts the page-flip sound in its place, so the field now holds a
     * new player. In modes 2 and 3, the end of the flip sound starts narration for the shown page
     * on that same player.
     */
    public void playAudioNextPage() {
        try {
            mMediaPlayerPage.release();
            mMediaPlayerPage = MediaPlayer.create(this, R.raw.page_flip);
            mMediaPlayerPage.start();
            mMediaPlayerPage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mMediaPlayerPage.stop();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (mCheck == 2 || mCheck == 3) {
                        try {
                            playAudioPage(mMp3LocationString + File.separator + "PAGES" + File.separator + viewPager.getCurrentItem() + ".mp3");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * pageNumber is the page whose text views are given. The pager's current item is captured when
     * the call is made, and colours are reset on completion only if that item is still showing.
     */
    public void playAudioWords(String url, final int pageNumber, final TextView[] textViews) {
        try {
            // The item is read here, before preparation, so a later swipe stops the reset.
            final int viewPagerCurrentItem = viewPager.getCurrentItem();
            // reset puts the player back in the idle state, which a MediaPlayer needs before it
            // accepts a new data source.
            mMediaPlayerWords.reset();
            mMediaPlayerWords.setDataSource(url);
            mMediaPlayerWords.prepareAsync();
            mMediaPlayerWords.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mMediaPlayerWords.start();
                    mMediaPlayerWords.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mMediaPlayer) {
                            if (viewPagerCurrentItem == viewPager.getCurrentItem()) {
                                resetAllTexts(pageNumber, textViews);
                            }
                        }
                    });
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from the moment narration is requested. It is cleared when narration ends, except in
     * mode 3.
     */
    static boolean playButtonPopUp;

    /**
     * Loads a narration file into the page player and prepares it in the background. Once it is
     * ready, playback starts, time goes back to 1, texts is reloaded for the shown page, and
     * highlighting starts with Text 0. What happens at the end depends on mCheck.
     */
    public void playAudioPage(String url) {
        try {
            playButtonPopUp = true;
            mMediaPlayerPage.reset();
            mMediaPlayerPage.setDataSource(url);
            mMediaPlayerPage.prepareAsync();
            mMediaPlayerPage.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mMediaPlayerPage.start();
                    time = 1;
                    texts = pages.get(viewPager.getCurrentItem()).getTexts();
                    startTimer(0);
                    if (mCheck == 3) {
                        // Mode 3 closes an open enlarged text, resets the colours, and moves to
                        // the next page. On the extra page it first stops the timer and opens the
                        // popup. There the target index is pages.size() + 1, which ViewPager
                        // clamps to its last item.
                        mMediaPlayerPage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mMediaPlayer) {
                                if (expandedTextView.getVisibility() == View.VISIBLE) {
                                    if (expandedView != null) {
                                        expandedView.setAlpha(1f);
                                    }
                                    expandedTextView.setVisibility(View.GONE);
                                    mCurrentAnimator = null;
                                }
                                resetAllTexts(viewPager.getCurrentItem(), textViews);
                                int currentItem = viewPager.getCurrentItem();
                                currentItem += 1;
                                if (viewPager.getCurrentItem() == book.getPages().size()) {
                                    tryCancelTimer();
                                    initiatePopupWindow();
                                }
                                viewPager.setCurrentItem(currentItem);
                            }
                        });
                    } else {
                        // Other modes reset the colours, show the play icon again and stop the
                        // timer. They also open the popup when narration ends on the extra page.
                        mMediaPlayerPage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mMediaPlayer) {
                                resetAllTexts(viewPager.getCurrentItem(), textViews);
                                playButtonPopUp = false;
                                if (viewPager.getCurrentItem() == book.getPages().size()) {
                                    tryCancelTimer();
                                    initiatePopupWindow();
                                }
                                mPlayImageView.setImageResource(R.drawable.button_play);
                                playButtonPressed = false;
                                tryCancelTimer();
                            }
                        });
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays sound-<index>.mp3 for the page shown at call time. When it completes it calls itself
     * again, reading the current item anew, so a page change switches the track when the current
     * loop ends.
     */
    public void playBackgroundMusic() {
        try {

            mMediaPlayerBackgroundMusic.reset();

            String url = mMp3LocationString + File.separator + "PAGES" + File.separator + "sound-" + (viewPager.getCurrentItem()) + ".mp3";
            mMediaPlayerBackgroundMusic.setDataSource(url);
            mMediaPlayerBackgroundMusic.prepareAsync();
            mMediaPlayerBackgroundMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mMediaPlayerBackgroundMusic.start();
                    mMediaPlayerBackgroundMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mMediaPlayer) {
                            playBackgroundMusic();
                        }
                    });
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * cancel stops future runs of the stored timer and purge drops its cancelled tasks. A null
     * timer is skipped.
     */
    public void tryCancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * timerCounter is the index of the Text being read aloud, used in both texts and textViews.
     * Each tick is posted to the UI thread, because it changes spans on views.
     */
    public void startTimer(final int timerCounter) {

        // A cancelled Timer cannot schedule again, so each start cancels the running one and
        // creates a new one. The shared static field always points at the latest timer, and that
        // is the one tryCancelTimer stops.
        tryCancelTimer();
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            List<Timing> listTimings = texts.get(timerCounter).getTiming();

                            // A font colour is given as "r,g,b". Anything that does not split into
                            // exactly three parts falls back to black.
                            String[] colorsInt = texts.get(timerCounter).getFontColor().split(",");


                            int timerEnd = 0;
                            // time of the last word of this text element
                            if (listTimings.get(listTimings.size() - 1).getTime() <= 0) {
                                timerEnd = 100000;
                            } else {
                                timerEnd = listTimings.get(listTimings.size() - 1).getTime();
                            }

                            // Moves on once the tick time passes the last word of this Text. For
                            // example, if the last word is at 3200 ms, tick 33 gives 3300 > 3200,
                            // so time becomes 3200/100 = 32 and Text 1 starts. This tick still
                            // runs once more for the old index, which makes time 33 before Text
                            // 1's first tick. A page with a single Text never switches.
                            if (time * 100 > timerEnd && 1 < texts.size()) {
                                //reset to the text's own colour
                                resetText(timerCounter);
                                totalTime = listTimings.get(listTimings.size() - 1).getTime();
                                tryCancelTimer();
                                time = totalTime / 100;
                                //start timer for next text element
                                if (texts.size() > (timerCounter + 1)) {
                                    startTimer(timerCounter + 1);
                                }

                            }

                            if (time > 0) {
                                // Only a Timing whose time equals exactly time * 100 is found. A
                                // word at 1550 ms is never painted.
                                Timing t = (Timing) hashMapTimer.get(time * 100);

                                if (t != null) {
                                    int start = t.getStart();

                                    Spannable s;
                                    // The enlarged copy is first painted fully black. The word's
                                    // offset is then moved by where its Text begins in that copy,
                                    // using the word's text view id as the index into
                                    // expandedTextStarts.
                                    if (expandedTextView.getVisibility() == View.VISIBLE) {
                                        s = (Spannable) expandedTextView.getText();

                                        s.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, expandedTextView.length(), Spanned.SPAN_COMPOSING);
                                        // The copy joins all Texts, and start counts from the word's own.
                                        start += expandedTextStarts[t.getTextViewId()];

                                    } else {
                                        s = (Spannable) textViews[timerCounter].getText();
                                        // Before the word is painted red, the whole Text is
                                        // repainted in its own colour, which clears the red from
                                        // the previous word.
                                        if (colorsInt.length == 3) {
                                            //Color type using RBG numerical codes
                                            s.setSpan(new ForegroundColorSpan(Color.rgb(Integer.parseInt(colorsInt[0]), Integer.parseInt(colorsInt[1]), Integer.parseInt(colorsInt[2]))), 0, textViews[timerCounter].length(), Spanned.SPAN_COMPOSING);
                                        } else {
                                            s.setSpan(new ForegroundColorSpan(BookActivitySwipeTV.this.getResources().getColor(R.color.black)), 0, textViews[timerCounter].length(), Spanned.SPAN_COMPOSING);
                                        }
                                    }
                                    try {
                                        // The "[END]" marker is never painted. A word range past
                                        // the text's length makes setSpan throw
                                        // IndexOutOfBoundsException, which is caught here.
                                        if (!t.getText().equals("[END]")) {
                                            s.setSpan(new ForegroundColorSpan(BookActivitySwipeTV.this.getResources().getColor(R.color.red)), start, start + t.getText().length(), Spanned.SPAN_COMPOSING);
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // time counts ticks of the 100 ms timer
                            if (time < 1000) {
                                time++;
                            } else {
                                tryCancelTimer();
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
        timer.scheduleAtFixedRate(task, 0, 100);
    }

    /**
     * Repaints one TextView fully in its Text's colour. It reads the texts field, so that field
     * must still hold the same page as textViews.
     */
    public void resetText(int currentTextView) {
        String[] colorsInt = texts.get(currentTextView).getFontColor().split(",");
        Spannable sOld = (Spannable) textViews[currentTextView].getText();

        if (colorsInt.length == 3) {
            //Color type using RBG numerical codes
            sOld.setSpan(new ForegroundColorSpan(Color.rgb(Integer.parseInt(colorsInt[0]), Integer.parseInt(colorsInt[1]), Integer.parseInt(colorsInt[2]))), 0, textViews[currentTextView].length(), Spanned.SPAN_COMPOSING);
        } else {
            sOld.setSpan(new ForegroundColorSpan(BookActivitySwipeTV.this.getResources().getColor(R.color.black)), 0, textViews[currentTextView].length(), Spanned.SPAN_COMPOSING);
        }
    }


    /**
     * Repaints every non-empty view of the given page in its own colour. The local texts hides the
     * field of the same name. The page must have at least as many Texts as views given, or
     * texts.get throws.
     */
    public void resetAllTexts(int pageNumber, TextView[] textViews) {
        List<Text> texts = pages.get(pageNumber).getTexts();
        for (int i = 0; i < textViews.length; i++) {

            String[] colorsInt = texts.get(i).getFontColor().split(",");

            if (textViews[i].length() > 0) {

                Spannable sOld = (Spannable) textViews[i].getText();

                if (colorsInt.length == 3) {
                    //Color type using RBG numerical codes
                    sOld.setSpan(new ForegroundColorSpan(Color.rgb(Integer.parseInt(colorsInt[0]), Integer.parseInt(colorsInt[1]), Integer.parseInt(colorsInt[2]))), 0, textViews[i].length(), Spanned.SPAN_COMPOSING);
                } else {
                    sOld.setSpan(new ForegroundColorSpan(BookActivitySwipeTV.this.getResources().getColor(R.color.black)), 0, textViews[i].length(), Spanned.SPAN_COMPOSING);
                }
            }
        }
        // The enlarged copy, when visible, goes back to plain black.
        if (expandedTextView.getText() != null && expandedTextView.getVisibility() == View.VISIBLE) {
            Spannable sOld = (Spannable) expandedTextView.getText();
            sOld.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, expandedTextView.length(), Spanned.SPAN_COMPOSING);
        }
    }

    /**
     * The zoom animation that is running, if any. A new zoom cancels it first so two animations
     * never drive the same view.
     */
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration = 200;

    /**
     * Stores the shown page's TextViews for the timer and the colour resets, and makes a long
     * press on any of them open the enlarged text.
     */
    public void giveTexts(TextView[] textViewsReference) {
        textViews = textViewsReference;

        for (TextView textView : textViewsReference) {
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    expandedView = v;
                    zoomImageFromThumb(expandedView);
                    return true;
                }
            });
        }
    }

    private View expandedView;

    /**
     * Grows the enlarged text from the pressed view's place to the whole rl_swipe area. Both
     * rectangles are shifted into rl_swipe's own coordinates. The start box is widened or
     * heightened to the final box's proportions, so only a uniform scale is needed.
     */
    private void zoomImageFromThumb(final View thumbView) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.rl_swipe)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // For a 200×100 view zooming into 1000×800, the final ratio of 1.25 is not greater than 2.
        // So startScale = 200/1000 = 0.2, startHeight = 160, and the start box grows 30 px up and
        // 30 px down, to 200×160.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // The pressed view is hidden while the copy stands in for it. Pivoting at the top-left
        // corner makes the scale line up with the X and Y animation.
        thumbView.setAlpha(0f);
        expandedTextView.setVisibility(View.VISIBLE);

        expandedTextView.setPivotX(0f);
        expandedTextView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedTextView, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedTextView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedTextView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedTextView,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        final float startScaleFinal = startScale;
        // A long press on the enlarged copy runs the animation in reverse. Whether that ends or is
        // cancelled, the pressed view becomes visible again and the copy is removed.
        expandedTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expandedTextView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedTextView,
                                        View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedTextView,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedTextView,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedTextView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedTextView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
                return true;
            }
        });
    }

    /**
     * Only a NullPointerException is caught here.
     */
    public void stopPageMP() {
        try {
            mMediaPlayerPage.stop();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stopBackgroundMP() {
        try {
            mMediaPlayerBackgroundMusic.stop();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        tryCancelTimer();
        stopPageMP();
        stopBackgroundMP();
        playButtonPressed = false;
        muteButtonPressed = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPortraitTV = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * True means the background music is off. That is the starting state and the state after
     * onPause.
     */
    static boolean muteButtonPressed = true;
    static boolean changeToastLocation;

    /**
     * Looks up a drawable named "t" followed by i, by name, and shows it in navigationImageView,
     * which holds the thumbnail created last.
     */
    private void showImage(int i) {
        String imgName = "drawable/t" + i;
        int imgID = getResources().getIdentifier(imgName, null, getPackageName());
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), imgID);
        navigationImageView.setImageBitmap(bMap);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * Opens a popup from custom_dialog with bars hidden by the same XOR flags as toggleHideyBar,
     * applied to the popup's own view whatever the window state is. Any exception while building
     * it is caught and logged.
     */
    private void initiateCustomDialogWindow() {
        try {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions;
            boolean isImmersiveModeEnabled =
                    ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
            if (isImmersiveModeEnabled) {
                Log.i(LOG_TAG, "Turning immersive mode mode off. ");
            } else {
                Log.i(LOG_TAG, "Turning immersive mode mode on.");
            }

            // Navigation bar hiding
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            // Status bar hiding
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // Sticky immersive mode, toggled together with the two flags above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_dialog,
                    (ViewGroup) findViewById(R.id.popup_element));
            layout.setSystemUiVisibility(newUiOptions);

            // The popup covers the screen width and 1.1 times its height, for example 1080 * 1.1 =
            // 1188 px.
            customDialogWindow = new PopupWindow(layout, (int) mWidth, (int) (mHeight * 1.1), false);
            customDialogWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

            ImageView imageBack = (ImageView) layout.findViewById(R.id.back_button);

            imageBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    customDialogWindow.dismiss();

                }
            });
            ImageView imageOk = (ImageView) layout.findViewById(R.id.image_ok);
            // Pressing OK sets time to 2 and calls startTimerInit, and releasing it cancels and
            // purges the stored timer.
            imageOk.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            time = 2;
                            startTimerInit();
                            return true;
                        case MotionEvent.ACTION_UP:
                            timer.cancel();
                            timer.purge();
                            return true;
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initiatePopupWindow() {
    }

    public void startTimerInit() {
    }
}
