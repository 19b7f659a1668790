/*
 * Shows one page of a book inside the activity's ViewPager: the page picture decoded from storage
 * at screen size, one positioned and styled TextView per page Text with a clickable span on each
 * word, and a touch handler that maps taps into page units, hit-tests them against the page's
 * polygon areas, plays the matching audio and pops up the word. setHashMapWords runs first and
 * writes into every Timing its character offset and its Text index; setSpan and setSpanFull lay
 * the words out with the same offsets, so the click handlers can highlight each occurrence of a
 * word. When the page becomes the shown one (setMenuVisibility, onResume) it rebuilds the
 * activity's expanded text, hands its views to the activity and starts page audio. A global layout
 * listener asks the activity to recompute borders whenever the root view size changes.
 */
package com.quasadex.Bookshelf.tv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.models.Area;
import com.quasadex.Bookshelf.models.Book;
import com.quasadex.Bookshelf.models.Coordinate;
import com.quasadex.Bookshelf.models.Page;
import com.quasadex.Bookshelf.models.Text;
import com.quasadex.Bookshelf.models.Timing;
import com.quasadex.Bookshelf.utils.OutlineTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookPageFragmentTV extends Fragment {

    private final String LOG_TAG = BookPageFragmentTV.class.getSimpleName();

    private Book mBook;

    private Activity activity;

    private ViewPager mViewPager;

    private ImageView mImage;
    private RelativeLayout relativeLayout;
    private Bitmap bitmap;

    private int width;
    private int height;

    private View rootView;
    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last root view size seen by setLayoutListener; starting at 0 means the first layout pass
     * with a real size always notifies the activity.
     */
    private double heightLayoutListener = 0;
    private double widthLayoutListener = 0;

    /**
     * Set once setMenuVisibility has started the page audio, so onResume does not start it a
     * second time; nothing in this class sets it back to false.
     */
    private boolean playAudioNextPagePlaying;

    private int mPositionInt;
    /**
     * Static, so shared by every page fragment: setText writes the screen or supplied size here,
     * and setLayoutListener passes one of them to the activity, so the page that last ran setText
     * decides the value.
     */
    static double mHeight;
    static double mWidth;

    private String mImagesLocationString;
    private String mMp3LocationString;
    private Typeface tf;

    private List<Page> pages;
    private List<Text> texts;

    private int fontSize;
    private int top;
    private int leftMargin;
    private int topMargin;
    /**
     * Copied from the activity in onCreateView; 1 selects the play button in onStart, while 2 or 3
     * select the pause button in setUserVisibleHint.
     */
    private int mCheck;
    /**
     * Index of the Text being laid out in setText; always equal to the loop index textI there.
     */
    private int tCounter;

    private OutlineTextView mToastTextView;

    /**
     * One view per Text of this page, in Text order; the index equals the textViewId that
     * setHashMapWords stores in each Timing.
     */
    private TextView[] textViews;

    private HashMap hashMapTimer;

    /**
     * Reused for every Text: setSpan clears it before building, so it holds only the most recently
     * built Text.
     */
    private SpannableStringBuilder spannableStringBuilder;
    private SpannableStringBuilder spannableStringBuilderFull;
    /**
     * Running length of spannableStringBuilderFull; every append in setExpandedText and
     * setSpanFull adds to it, so it always equals the builder length and serves as the end offset
     * of each new span.
     */
    private int textLengthFull;
    /**
     * Maps a word's text to every Timing on this page with that text, across all Texts; a click on
     * any occurrence looks up this list to highlight all of them.
     */
    private HashMap<String, ArrayList<Timing>> hashMapWords;
    private BookActivitySwipeTV bookActivitySwipe;

    public BookPageFragmentTV() {
    }

    /**
     * Order matters here: the word map is built before any span can be clicked, the layout and
     * book are fetched before initTextViews adds views to the layout, setText needs those views,
     * and the screen size is read before the image is decoded at that size.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_book_page, container, false);

        bookActivitySwipe = new BookActivitySwipeTV();

        // The "page" argument is this page's index into the book's pages and also the file name of
        // its picture.
        mPositionInt = getArguments().getInt("page");

        spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilderFull = new SpannableStringBuilder();
        pages = BookActivitySwipeTV.book.getPages();
        Page page = pages.get(mPositionInt);

        texts = page.getTexts();

        setHashMapWords();

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rootViewPage);
        activity = this.getActivity();

        mViewPager = (ViewPager) activity.findViewById(R.id.pager);

        mBook = bookActivitySwipe.book;
        mCheck = bookActivitySwipe.mCheck;

        mImagesLocationString = bookActivitySwipe.mImagesLocationString;
        mMp3LocationString = bookActivitySwipe.mMp3LocationString;
        mBook = bookActivitySwipe.book;

        initTextViews();

        // setText picks the cover font into tf; the next line then sets tf to the typewriter face,
        // which is what the tap toast uses unless setText runs again.
        setText(textViews, mPositionInt, 0, 0);
        tf = Typeface.createFromAsset(this.getContext().getAssets(), "AmericanTypewriter.ttf");
        mImage = (ImageView) rootView.findViewById(R.id.image);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // On API 17 and later getRealSize gives the full display including system bars; older
        // releases only offer getSize, the area available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } else {
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        loadImageFromStorage(mImagesLocationString);

        // Portrait layout on a TV: the picture is pinned to the top left, shifted right by the
        // activity's image margin, and the touch mapping below subtracts the same margin.
        if (BookActivitySwipeTV.isPortraitTV) {
            // set margins for images
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            p.setMargins((int) BookActivitySwipeTV.leftRightMarginImage, 0, 0, 0);
            mImage.setScaleType(ImageView.ScaleType.FIT_START);
            mImage.setLayoutParams(p);
        }

        // Acts only on ACTION_UP, and returns true for every event so the image consumes the whole
        // touch sequence.
        mImage.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    mBook = bookActivitySwipe.book;
                    mToastTextView = BookActivitySwipeTV.toastTextView;

                    int x, y = 0;

                    // Only the portrait TV branch overwrites these, so in the other layouts the
                    // next-page areas are tested against the point (10000, 10000).
                    int x2 = 10000;
                    int y2 = 10000;
                    int halfWidthBorder = BookActivitySwipeTV.borderWidth / 2;
                    int halfHeightBorder = BookActivitySwipeTV.borderHeight / 2;

                    if (BookActivitySwipeTV.isPortraitTV) {

                        // Screen pixels per page unit, with the page 1024 units high. With a
                        // 2160-pixel-high screen the coefficient is 2.109375, and a raw x of 600
                        // maps to 284 units before the image margin is subtracted.
                        double coefficient = height / 1024.0;

                        //just for portrait
                        x = (int) (event.getRawX() / coefficient - BookActivitySwipeTV.leftRightMarginImage);
                        y = (int) (event.getRawY() / coefficient);

                        // Maps the tap onto the following page, drawn at the right edge: the
                        // second 768-unit page starts at width minus 768 times the coefficient.
                        // With width 3840 and coefficient 2.109375 that start is 2220, so raw x
                        // 3000 gives about 369 units plus the margin.
                        x2 = (int) ((event.getRawX() - (width - 768 * coefficient)) / coefficient + BookActivitySwipeTV.leftRightMarginImage);
                        y2 = y;

                    } else {

                        if (mBook.getCover().getOrientation().equals("landscape")) {
                            // Landscape book: 1024 units span the screen width between two side
                            // borders, and 768 units span the full height. With width 1920 and
                            // borderWidth 200, raw x 1010 gives (910 * 1024) / 1720 = 541 by
                            // integer division.
                            x = (int) ((event.getRawX() - halfWidthBorder) * 1024) / (width - (2 * halfWidthBorder));
                            y = (int) (event.getRawY() * 768) / height;
                        } else {
                            // Portrait book: 768 units span the full width, and 1024 units span
                            // the height between a top and a bottom border of half borderHeight
                            // each.
                            x = (int) (event.getRawX() * 768) / width;
                            y = (int) ((event.getRawY() - halfHeightBorder) * 1024) / (height - (2 * halfHeightBorder));
                        }
                    }

                    // The hit test uses the page the pager shows now, and this also overwrites
                    // this fragment's own mPositionInt, which the later audio calls and span
                    // clicks pass on.
                    mPositionInt = mViewPager.getCurrentItem();

                    try {
                        List<Page> pages = mBook.getPages();
                        Page page = pages.get(mPositionInt);
                        List<Area> areas = page.getAreas();

                        boolean nextImage = false;

                        // A following page exists, so its areas are also tested with x2 and y2.
                        if (((mPositionInt + 1) < pages.size())) {
                            nextImage = true;
                        }

                        // The next-page test below sits inside the else branch, so it runs only
                        // when this page has at least one area.
                        boolean noAreasPresent = false;
                        // A null or empty area list throws here, and that marks the page as having
                        // no areas.
                        try {
                            Area area = areas.get(0);
                        } catch (NullPointerException | IndexOutOfBoundsException e) {
                            noAreasPresent = true;
                            e.printStackTrace();
                        }

                        if (noAreasPresent) {
                            // do nothing
                        } else {

                            // Checking all areas for this image
                            for (int i = areas.size() - 1; i >= 0; i--) {

                                Area area = areas.get(i);

                                String word;
                                word = area.getWord();

                                String mp3Url;
                                mp3Url = area.getMp3Url();
                                // The local audio path is built from the third and fourth segments
                                // after the first two, under the book's mp3 folder:
                                // "a/b/c/d/e.mp3" becomes mp3 folder/d/e.mp3, so the URL needs at
                                // least five segments.
                                String[] parseMp3Url = mp3Url.split("/");
                                List<Coordinate> coordinates = area.getCoordinates();

                                if (pointsInsidePolygon(x, y, coordinates)) {
                                    BookActivitySwipeTV activity = (BookActivitySwipeTV) getActivity();
                                    activity.playAudioWords(mMp3LocationString + File.separator + parseMp3Url[3] + File.separator + parseMp3Url[4], mPositionInt, textViews);
                                    if (!word.contains("SFX")) {
                                        mToastTextView.setText(word);

                                        try {
                                            mToastTextView.setTypeface(tf);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                        // Get size for toast box
                                        ViewGroup.LayoutParams params = mToastTextView.getLayoutParams();
                                        params.height = mToastTextView.getMeasuredHeight() * 3;
                                        params.width = mToastTextView.getMeasuredWidth() * 3;

                                        mToastTextView.setVisibility(View.VISIBLE);
                                        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

                                        shake.reset();
                                        mToastTextView.clearAnimation();
                                        mToastTextView.startAnimation(shake);

                                        // Width budget in pixels, read from a string resource and
                                        // parsed as an int.
                                        int toastMarginEvent = Integer.parseInt(getResources().getString(R.string.toast_margin));

                                        // Set coordinates of toast box to be equal to x, y
                                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                        // change location of toast
                                        if (bookActivitySwipe.changeToastLocation) {
                                            if (mBook.getCover().getOrientation().equals("landscape")) {
                                                if ((1024 - x) < toastMarginEvent) {
                                                    p.setMargins((int) event.getRawX() - toastMarginEvent, (int) event.getRawY(), 0, 0);
                                                } else {
                                                    p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                }
                                            } else {
                                                if ((768 - x) < toastMarginEvent) {
                                                    p.setMargins((int) event.getRawX() - toastMarginEvent, (int) event.getRawY(), 0, 0);
                                                } else {
                                                    p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                }
                                            }
                                        } else {
                                            // Without changeToastLocation a landscape book never
                                            // shifts the toast, while a portrait book still does.
                                            if (mBook.getCover().getOrientation().equals("landscape")) {
                                                p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                            } else {
                                                if ((768 - x) < toastMarginEvent) {
                                                    p.setMargins((int) event.getRawX() - toastMarginEvent, (int) event.getRawY(), 0, 0);
                                                } else {
                                                    p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                }
                                            }
                                        }
                                        // The toast is placed with top-left margins at the raw
                                        // screen tap point, replacing its previous layout params.
                                        mToastTextView.setLayoutParams(p);

                                        // Hides the toast one second after it is shown; every
                                        // toast schedules its own hide.
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        mToastTextView.setVisibility(View.GONE);
                                                    }
                                                }, 1000);

                                        break;
                                    }
                                }
                            }

                            // if there is next image, check that area
                            if (nextImage) {
                                // A null area list on the next page throws here and ends in the
                                // outer catch.
                                areas = pages.get(mPositionInt + 1).getAreas();
                                for (int i = areas.size() - 1; i >= 0; i--) {

                                    Area area = areas.get(i);

                                    String word;
                                    word = area.getWord();

                                    String mp3Url;
                                    mp3Url = area.getMp3Url();
                                    String[] parseMp3Url = mp3Url.split("/");
                                    List<Coordinate> coordinates = area.getCoordinates();

                                    if (pointsInsidePolygon(x2, y2, coordinates)) {
                                        BookActivitySwipeTV activity = (BookActivitySwipeTV) getActivity();
                                        // The hit belongs to the following page, but the text views
                                        // passed are this page's, so this page's position goes with
                                        // them for the colour reset.
                                        activity.playAudioWords(mMp3LocationString + File.separator + parseMp3Url[3] + File.separator + parseMp3Url[4], mPositionInt, textViews);
                                        if (!word.contains("SFX")) {
                                            mToastTextView.setText(word);
                                            try {
                                                mToastTextView.setTypeface(tf);
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }

                                            // Get size for toast box
                                            ViewGroup.LayoutParams params = mToastTextView.getLayoutParams();
                                            params.height = mToastTextView.getMeasuredHeight() * 3;
                                            params.width = mToastTextView.getMeasuredWidth() * 3;
                                            mToastTextView.setVisibility(View.VISIBLE);
                                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                                            shake.reset();
                                            mToastTextView.clearAnimation();
                                            mToastTextView.startAnimation(shake);

                                            int toastMarginEvent = Integer.parseInt(getResources().getString(R.string.toast_margin));

                                            // Set coordinates of toast box to be equal to x, y
                                            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                            // change location of toast
                                            if (bookActivitySwipe.changeToastLocation) {
                                                if (mBook.getCover().getOrientation().equals("landscape")) {
                                                    if ((1024 - x) < toastMarginEvent) {
                                                        p.setMargins((int) event.getRawX() - toastMarginEvent, (int) event.getRawY(), 0, 0);
                                                    } else {
                                                        p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                    }
                                                } else {
                                                    if ((768 - x) < toastMarginEvent) {
                                                        p.setMargins((int) event.getRawX() - toastMarginEvent, (int) event.getRawY(), 0, 0);
                                                    } else {
                                                        p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                    }
                                                }
                                            } else {
                                                if (mBook.getCover().getOrientation().equals("landscape")) {
                                                    p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                } else {
                                                    if ((768 - x) < toastMarginEvent) {
                                                        p.setMargins((int) event.getRawX() - toastMarginEvent, (int) event.getRawY(), 0, 0);
                                                    } else {
                                                        p.setMargins((int) event.getRawX(), (int) event.getRawY(), 0, 0);
                                                    }
                                                }
                                            }
                                            mToastTextView.setLayoutParams(p);

                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            mToastTextView.setVisibility(View.GONE);
                                                        }
                                                    }, 1000);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // The activity's content root; it outlives this fragment's views.
        contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // Fires on every layout pass; setLayoutListener does work only when the root size changes.
        // The activity's view outlives this page's view, so onDestroyView removes the listener.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                setLayoutListener(false);
            }
        });

        return rootView;
    }

    /**
     * Compares the root view size with the last one seen and, when it changed or shouldBeCalled is
     * true, has the activity recompute borders from the new size and image positions from the
     * static mHeight (portrait) or mWidth. The size is stored only after the activity has been
     * told, so repeated layout passes at the same size do nothing.
     */
    public void setLayoutListener(boolean shouldBeCalled) {

        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        double viewHeight = contentView.getRootView().getHeight();
        double viewWidth = contentView.getRootView().getWidth();

        if ((heightLayoutListener != viewHeight) || (widthLayoutListener != viewWidth) || (shouldBeCalled)) {
            ((BookActivitySwipeTV) getActivity()).setBorders(viewHeight, viewWidth);

            if (BookActivitySwipeTV.isPortrait) {
                ((BookActivitySwipeTV) getActivity()).setImagesLocation(mHeight);
            } else {
                ((BookActivitySwipeTV) getActivity()).setImagesLocation(mWidth);
            }

            heightLayoutListener = viewHeight;
            widthLayoutListener = viewWidth;
        }
    }

    /**
     * Builds one TextView per Text of this page and adds each to the page layout with wrap-content
     * RelativeLayout params; setText relies on those params when it casts them to set margins.
     * Needs relativeLayout and mBook set first.
     */
    public void initTextViews() {
        Page page = mBook.getPages().get(mPositionInt);
        List<Text> texts = page.getTexts();
        textViews = new TextView[texts.size()];
        for (int i = 0; i < texts.size(); i++) {
            TextView view = new TextView(getActivity());
            view.setId(mPositionInt * i);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            relativeLayout.addView(view);
            textViews[i] = view;
        }
    }

    /**
     * The pager marks its current page through this call, so this is where a page becomes the
     * active one: the expanded text is rebuilt, the activity receives these views, page audio
     * starts, the word timer is set up and the layout check is forced. The activity null check
     * skips calls made before attachment.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && (getActivity() != null)) {
            setExpandedText();
            ((BookActivitySwipeTV) getActivity()).giveTexts(textViews);
            ((BookActivitySwipeTV) getActivity()).playAudioNextPage();
            playAudioNextPagePlaying = true;
            ((BookActivitySwipeTV) getActivity()).setHashMapTimer();
            setLayoutListener(true);
        }
    }

    /**
     * Assigns each Timing its character offset within its own Text and the Text's index, then
     * groups Timings by word. Offsets advance by the word length plus spacesAfter, and a "\\n"
     * marker counts one character, exactly as setSpan appends them: "Hi" with one space, a newline
     * marker, then "cat" gives Hi at 0 and cat at 4. An "[END]" timing is mapped here although
     * setSpan appends nothing for it.
     */
    public void setHashMapWords() {

        int tvId = 0;

        hashMapWords = new HashMap<String, ArrayList<Timing>>();
        Page page = pages.get(mPositionInt);
        texts = page.getTexts();

        for (Text text : texts) {

            int start = 0;

            List<Timing> timings = text.getTiming();
            for (Timing timing : timings) {
                String word = timing.getText();
                // "\\n" is the two-character text backslash n used by the data as a line-break
                // marker, not a real newline.
                if (!word.equals("\\n")) {
                    timing.setStart(start);
                    timing.setTextViewId(tvId);
                    int wordLength = word.length();
                    start += wordLength;
                    if (hashMapWords.containsKey(word)) {
                        ArrayList<Timing> arrayList = hashMapWords.get(word);
                        arrayList.add(timing);
                    } else {
                        // need to add word to list
                        ArrayList<Timing> arrayList = new ArrayList<Timing>();
                        arrayList.add(timing);
                        hashMapWords.put(word, arrayList);
                    }

                    // Adding spaces to start counter, every space is new character
                    int spacesAfter = timing.getSpacesAfter();

                    // Same as adding spacesAfter to start; a zero or negative count adds nothing.
                    for (int i = 0; i < spacesAfter; i++) {
                        start++;
                    }

                } else {
                    start++;
                }
            }
            // One id per Text, matching the index of its view in textViews.
            tvId++;
        }
    }

    /**
     * Concatenates all Texts of the page the pager shows into the activity's expanded view, with
     * two newlines after each, and records each Text's start offset in expandedTextStarts so a
     * click can turn a Timing's per-Text offset into a position in the whole text. With a first
     * Text of 10 characters, the second starts at 12.
     */
    public void setExpandedText() {
        try {
            textLengthFull = 0;
            spannableStringBuilderFull.clear();

            Page page = pages.get(bookActivitySwipe.viewPager.getCurrentItem());

            texts = page.getTexts();
            boolean textsNull = false;
            // A null text list skips the rebuild, so the expanded view keeps the text it had.
            try {
                Text testText = texts.get(0);
            }catch (NullPointerException e) {
                textsNull = true;
                e.printStackTrace();
            }
            if (!textsNull) {
                bookActivitySwipe.expandedTextStarts = new int[texts.size()];
                for(int position = 0; position < texts.size(); position++) {
                    bookActivitySwipe.expandedTextStarts[position] = textLengthFull;
                    setSpanFull(texts.get(position));
                    spannableStringBuilderFull.append("\n");
                    spannableStringBuilderFull.append("\n");
                    // Keeps textLengthFull in step with the two newlines just appended.
                    textLengthFull += 2;
                }
                bookActivitySwipe.expandedTextView.setText(spannableStringBuilderFull, TextView.BufferType.SPANNABLE);
                makeLinksFocusable(bookActivitySwipe.expandedTextView);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * When this page was on screen and is now being hidden, stops its audio and timer, hides the
     * activity's overlay controls and thumbnail bar, shows the thumbnail image and sets the play
     * button from mCheck. isVisible() is false before the view is attached, so calls made earlier
     * do nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && !isVisibleToUser) {
            ((BookActivitySwipeTV) getActivity()).stopPageMP();

            ((BookActivitySwipeTV) getActivity()).tryCancelTimer();

            bookActivitySwipe.mLayout.setVisibility(View.INVISIBLE);
            bookActivitySwipe.mHorizontalScrollView.setVisibility(View.INVISIBLE);

            bookActivitySwipe.navigationRedBarImage.setVisibility(View.INVISIBLE);
            bookActivitySwipe.thumbImageViewAbove.setVisibility(View.INVISIBLE);
            bookActivitySwipe.mThumbImageView.setVisibility(View.VISIBLE);

            // set layout things
            if (mCheck == 2 || mCheck == 3) {
                bookActivitySwipe.mPlayImageView.setImageResource(R.drawable.button_pause);
                bookActivitySwipe.playButtonPressed = true;
            } else {
                bookActivitySwipe.mPlayImageView.setImageResource(R.drawable.button_play);
                bookActivitySwipe.playButtonPressed = false;
            }
        }
    }

    /**
     * The picture file is named by the page index, such as 3.jpg, in the images folder, and is
     * decoded scaled to the screen size measured in onCreateView.
     */
    private void loadImageFromStorage(String path) {

        String imageWithSuffix = path + File.separator + mPositionInt + ".jpg";
        bitmap = decodeScaledBitmapFromSdCard(imageWithSuffix, width, height);
        mImage.setImageBitmap(bitmap);
    }

    /**
     * Two passes over the file: the first, with inJustDecodeBounds, only fills in the image size;
     * the second decodes with the sample size chosen from that size. RGB_565 stores two bytes per
     * pixel instead of four for ARGB_8888, with dithering to soften the lost colour depth.
     */
    public static Bitmap decodeScaledBitmapFromSdCard(String filePath, int reqWidth, int reqHeight) {

        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);

        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, reqWidth, reqHeight);
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inDither = true;
        return BitmapFactory.decodeFile(filePath, bitmapOptions);
    }// END of decodeScaledBitmapFromSdCard

    /**
     * Leaves the sample size at 1 unless the image exceeds the request in either dimension;
     * otherwise rounds both ratios and takes the smaller, so neither side shrinks too far below
     * the request. A 4096 by 3072 image for 1920 by 1080 gives width ratio round(2.13) = 2 and
     * height ratio round(2.84) = 3, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {

        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        int inSampleSize = 1;

        if ((imageHeight > requiredHeight) || (imageWidth > requiredWidth)) {

            // Calculate ratios of height and width to requiredHeight and requiredWidth
            final int heightRatio = Math.round((float) imageHeight / (float) requiredHeight);
            final int widthRatio = Math.round((float) imageWidth / (float) requiredWidth);

            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
        }

        return inSampleSize;

    }

    /**
     * Even-odd ray test: each edge from vertex j to vertex i that crosses the horizontal line at
     * y, with its crossing point right of x, flips the result. For the square (0,0), (100,0),
     * (100,100), (0,100) and point (50,50), only the right edge crosses at x 100 > 50, so the
     * point is inside. An empty list returns false.
     */
    public boolean pointsInsidePolygon(int x, int y, List<Coordinate> vertices) {

        int i, j;
        boolean pointInside = false;

        for (i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {

            int iX = vertices.get(i).getX();
            int iY = vertices.get(i).getY();
            int jX = vertices.get(j).getX();
            int jY = vertices.get(j).getY();

            // The first condition holds only when iY and jY differ, so the division never divides
            // by zero; it is integer arithmetic, so the crossing x is truncated.
            if (((iY > y) != (jY > y)) && (x < (jX - iX) * (y - iY) / (jY - iY) + iX)) {
                pointInside = !pointInside;
            }
        }
        return pointInside;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the page picture at most once and drops the reference.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * mCheck 1 shows the play button and leaves playButtonPressed as it was; any other value shows
     * pause and marks playback as on.
     */
    public void onStart() {
        super.onStart();

        if (mCheck == 1) {
            bookActivitySwipe.mPlayImageView.setImageResource(R.drawable.button_play);
        } else {
            bookActivitySwipe.mPlayImageView.setImageResource(R.drawable.button_pause);
            bookActivitySwipe.playButtonPressed = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the activation steps of setMenuVisibility when the page returns to the
        // foreground while it is the shown one; page audio starts only if setMenuVisibility has
        // not already started it for this instance.
        if (getUserVisibleHint()) {
            setExpandedText();
            ((BookActivitySwipeTV) getActivity()).giveTexts(textViews);
            ((BookActivitySwipeTV) getActivity()).setHashMapTimer();
            if (!playAudioNextPagePlaying) {
                ((BookActivitySwipeTV) getActivity()).playAudioNextPage();
            }
        }
    }

    private void showImage() {

        // Loads a drawable named i followed by the page index from the app's resources instead of
        // from storage.
        String path = "drawable/i" + mPositionInt;
        int imageResource = getResources().getIdentifier(path, null, getActivity().getPackageName());
        Drawable res = getResources().getDrawable(imageResource);
        mImage.setImageDrawable(res);
    }

    /**
     * Lays out and styles the views for the Texts of page position: passing 0 for both sizes
     * measures the display, otherwise the given size is used, and either way the result goes into
     * the static mHeight and mWidth. Positions and widths are in page units, 1024 by 768, scaled
     * to pixels. views must hold at least as many views as the page has Texts.
     */
    public void setText(TextView[] views, int position, double height, double width) {

        try {

            Page page;
            page = pages.get(position);

            texts = page.getTexts();
            boolean noTexts = false;
            try {
                Text testText = texts.get(0);
            } catch (NullPointerException e) {
                noTexts = true;
                e.printStackTrace();
            }

            if (noTexts) {
                // do nothing
            } else {
                // Get screen dimensions

                if ((height == 0) && (width == 0)) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        display.getRealSize(size);
                        mWidth = size.x;
                        mHeight = size.y;
                    } else {
                        display.getSize(size);
                        mWidth = size.x;
                        mHeight = size.y;
                    }
                } else {
                    mHeight = height;
                    mWidth = width;
                }

                for (int textI = 0; textI < texts.size(); textI++) {

                    tCounter = textI;

                    Text text = texts.get(textI);

                    // Get position of text box
                    String pos = "";
                    int left = 0;
                    try {
                        // pos is "left,top" in page units; a missing pos puts the box at 0, 0.
                        pos = text.getPos();
                        // Split it to left and top
                        String[] lt = pos.split(",");
                        left = Integer.parseInt(lt[0]);
                        top = Integer.parseInt(lt[1]);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        left = 0;
                        top = 0;
                    }

                    double widthCoefficient;

                    // Pixels per page unit: height over 768 for a landscape book, width over 768
                    // for portrait, and height over 1024 in the portrait TV layout, which
                    // overrides both.
                    if (BookActivitySwipeTV.book.getCover().getOrientation().equals("landscape")) {
                        widthCoefficient = (mHeight / 768);
                    } else {
                        widthCoefficient = (mWidth / 768);
                    }

                    if (BookActivitySwipeTV.isPortraitTV) {
                        widthCoefficient = mHeight / 1024;
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    float tempFont = (float) text.getFontSize();
                    float logicalDensity = metrics.density;

                    // Divides the data's font size by the display density, then scales it by the
                    // page coefficient. A size of 40 at density 2 on a 1080-pixel-high screen with
                    // a landscape book gives 20 * 1.40625 = 28.125, rounded to 28.
                    double tempFontSize = tempFont / logicalDensity;

                    // Set text size
                    fontSize = (int) Math.round(tempFontSize * widthCoefficient);

                    //just for portrait
                    int textViewWidth;

                    if (BookActivitySwipeTV.isPortraitTV) {
                        textViewWidth = (int) Math.round(text.getWidth() * widthCoefficient * 1.007);

                        leftMargin = (int) (left * widthCoefficient);
                        topMargin = (int) (top * widthCoefficient);
                        RelativeLayout.LayoutParams paramsTextView = (RelativeLayout.LayoutParams) views[tCounter].getLayoutParams();

                        paramsTextView.leftMargin = (int) (leftMargin + BookActivitySwipeTV.leftRightMarginImage);
                        paramsTextView.topMargin = topMargin;
                        views[tCounter].setLayoutParams(paramsTextView);
                    } else {
                        if (BookActivitySwipeTV.book.getCover().getOrientation().equals("landscape")) {
                            // Each run of setText for a landscape or portrait book also locks the
                            // activity to that orientation.
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                            textViewWidth = (int) Math.round(text.getWidth() * widthCoefficient * 1.007);

                            // Maps left across the width left between the two side borders and
                            // adds the left border. With width 1920, borderWidth 200 and left 512,
                            // that is 1720 * 512 / 1024 + 100 = 960; top 384 on a 1080-pixel
                            // height gives 540.
                            leftMargin = (int) ((((mWidth - BookActivitySwipeTV.borderWidth) * left) / 1024) + (BookActivitySwipeTV.borderWidth / 2));
                            RelativeLayout.LayoutParams paramsTextView = (RelativeLayout.LayoutParams) views[tCounter].getLayoutParams();

                            topMargin = (int) (((mHeight) * top) / 768);
                            paramsTextView.leftMargin = leftMargin;
                            paramsTextView.topMargin = topMargin;
                            views[tCounter].setLayoutParams(paramsTextView);
                        } else {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            textViewWidth = (int) Math.round(text.getWidth() * widthCoefficient);

                            leftMargin = (int) ((mWidth * left) / 768);
                            RelativeLayout.LayoutParams paramsTextView = (RelativeLayout.LayoutParams) views[tCounter].getLayoutParams();
                            // Maps top into the height left between the top and bottom borders and
                            // adds the top border, while left is scaled across the full width.
                            topMargin = (int) ((((mHeight - BookActivitySwipeTV.borderHeight) * top) / 1024) + (BookActivitySwipeTV.borderHeight / 2));

                            paramsTextView.leftMargin = leftMargin;
                            paramsTextView.topMargin = topMargin;
                            views[tCounter].setLayoutParams(paramsTextView);
                        }
                    }

                    // Setting text and text's properties
                    if (BookActivitySwipeTV.book.getCover().getFont().equals(getResources().getString(R.string.font_sansita_one))) {
                        tf = Typeface.createFromAsset(getActivity().getAssets(), "SansitaOne.ttf");
                    } else if (BookActivitySwipeTV.book.getCover().getFont().equals(getResources().getString(R.string.font_billy_serif))) {
                        tf = Typeface.createFromAsset(getActivity().getAssets(), "Billy Serif.ttf");
                    } else if (BookActivitySwipeTV.book.getCover().getFont().equals(getResources().getString(R.string.font_arial))) {
                        tf = Typeface.createFromAsset(getActivity().getAssets(), "Arial.ttf");
                    } else {
                        tf = Typeface.createFromAsset(getActivity().getAssets(), "AmericanTypewriter.ttf");
                    }
                    views[textI].setText("");
                    views[textI].setTypeface(tf);
                    views[textI].setTextSize(fontSize);
                    views[textI].setWidth(textViewWidth);
                    views[textI].setLineSpacing(1, 0.9f);

                    // A NullPointerException anywhere in this loop, such as a missing alignment or
                    // colour, goes to the outer catch and leaves the remaining views unstyled.
                    if (text.getTextAlign().equals("left")) {
                        views[textI].setGravity(Gravity.START);
                    } else if (text.getTextAlign().equals("right")) {
                        views[textI].setGravity(Gravity.END);
                    } else {
                        views[textI].setGravity(Gravity.CENTER);
                    }
                    String fontColor = texts.get(textI).getFontColor();
                    // The colour must be three decimal components "r,g,b"; any other count gives
                    // black.
                    String[] parseFontColor = fontColor.split(",");
                    if (parseFontColor.length == 3) {
                        views[textI].setTextColor(Color.rgb(Integer.parseInt(parseFontColor[0]), Integer.parseInt(parseFontColor[1]), Integer.parseInt(parseFontColor[2])));
                    } else {
                        views[textI].setTextColor(getResources().getColor(R.color.black));
                    }
                    setSpan(text);

                    // The view receives the spans that setSpan just built for this Text.
                    views[textI].setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                    makeLinksFocusable(views[textI]);
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one Text's display string into spannableStringBuilder: each word is appended with a
     * clickable span over exactly its characters, then its trailing spaces; a "\\n" marker becomes
     * a real newline, and "[END]" adds nothing. The offsets match what setHashMapWords stored, so
     * "Hi", one space, a newline and "cat" give spans over 0 to 2 and 4 to 7.
     */
    private void setSpan(final Text text) {
        spannableStringBuilder.clear();

        int start = 0;

        List<Timing> timings = text.getTiming();
        for (final Timing timing : timings) {
            final String word = timing.getText();
            if (!word.equals("[END]")) {
                if (!word.equals("\\n")) {
                    int wordLength = word.length();
                    start += wordLength;
                    spannableStringBuilder.append(word);

                    //region set span for word here
                    spannableStringBuilder.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // Looks up every timing with the same word text, across all Texts of
                            // the page. Each one is highlighted at its stored offset in its own
                            // Text's view, and its audio is played, but only while the expanded
                            // text is hidden.
                            ArrayList<Timing> wordsTimings = hashMapWords.get(word);
                            if (wordsTimings != null) {
                                for (Timing timing : wordsTimings) {
                                    if (timing != null) {
                                        TextView tv = textViews[timing.getTextViewId()];
                                        String tvWord = timing.getText();
                                        int wordStart = timing.getStart();
                                        int tvId = timing.getTextViewId();
                                        Spannable tvSpan = (Spannable) tv.getText();
                                        try {
                                            // Acts only while the expanded text is hidden;
                                            // setSpanFull's handler acts only while it is shown,
                                            // so a tap takes effect in one of the two views.
                                            if (bookActivitySwipe.expandedTextView.getVisibility() != View.VISIBLE) {
                                                tvSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), wordStart, wordStart + tvWord.length(), Spanned.SPAN_INTERMEDIATE);
                                                String originalMP3 = timing.getMp3Url();
                                                // An empty audio URL only highlights the word.
                                                if (!originalMP3.isEmpty()) {
                                                    String[] parseWordMP3 = originalMP3.split("/");

                                                    ((BookActivitySwipeTV) getActivity()).playAudioWords(mMp3LocationString + File.separator + parseWordMP3[3] + File.separator + parseWordMP3[4], mPositionInt, textViews);
                                                }
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) { //  no  underline
                        }
                    }, start - word.length(), start, 0);
                    //endregion

                    // Adding spaces to start counter, every space is new character
                    int spacesAfter = timing.getSpacesAfter();

                    for (int i = 0; i < spacesAfter; i++) {
                        spannableStringBuilder.append(" ");
                        start++;
                    }

                } else {
                    spannableStringBuilder.append("\n");
                    start++;
                }
            }
        }
    }

    /**
     * Same layout as setSpan, but it appends to the shared expanded builder without clearing it
     * and advances textLengthFull, so setExpandedText's loop can chain all Texts of the page. Span
     * ranges come from textLengthFull, the offset into the whole expanded text.
     */
    private void setSpanFull(final Text text) {

        List<Timing> timings = text.getTiming();
        for (final Timing timing : timings) {
            final String word = timing.getText();
            if (!word.equals("[END]")) {
                if (!word.equals("\\n")) {
                    textLengthFull += word.length();
                    spannableStringBuilderFull.append(word);

                    //region set span for word here
                    spannableStringBuilderFull.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            ArrayList<Timing> wordsTimings = hashMapWords.get(word);
                            if (wordsTimings != null) {
                                for (Timing timing : wordsTimings) {
                                    if (timing != null) {
                                        String tvWord = timing.getText();
                                        // The stored offset counts from the start of its own Text.
                                        int wordStart = bookActivitySwipe.expandedTextStarts[timing.getTextViewId()] + timing.getStart();
                                        int tvId = timing.getTextViewId();
                                        // Highlights go into the expanded view's text, not into
                                        // the per-Text views.
                                        Spannable tvSpan = (Spannable) bookActivitySwipe.expandedTextView.getText();
                                        try {
                                            if (bookActivitySwipe.expandedTextView.getVisibility() == View.VISIBLE) {
                                                tvSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), wordStart, wordStart + tvWord.length(), Spanned.SPAN_INTERMEDIATE);
                                                String originalMP3 = timing.getMp3Url();
                                                if (!originalMP3.isEmpty()) {
                                                    String[] parseWordMP3 = originalMP3.split("/");

                                                    ((BookActivitySwipeTV) getActivity()).playAudioWords(mMp3LocationString + File.separator + parseWordMP3[3] + File.separator + parseWordMP3[4], mPositionInt, textViews);
                                                }
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) { //  no  underline
                        }
                    }, textLengthFull - word.length(), textLengthFull, 0);
                    //endregion

                    // Adding spaces to start counter, every space is new character
                    int spacesAfter = timing.getSpacesAfter();

                    for (int i = 0; i < spacesAfter; i++) {
                        spannableStringBuilderFull.append(" ");
                        textLengthFull++;
                    }
                } else {
                    spannableStringBuilderFull.append("\n");
                    textLengthFull++;
                }
            }
        }
    }

    /**
     * Clickable spans only receive taps when the view uses a LinkMovementMethod, so one is
     * installed unless the view already has one or its links are set not clickable.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
