package com.quasadex.Bookshelf.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.BookActivitySwipe;
import com.quasadex.Bookshelf.activities.GooglePlaySubActivity;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.activities.VideoPlayActivity;
import com.quasadex.Bookshelf.iab.IabHelper;
import com.quasadex.Bookshelf.iab.IabResult;
import com.quasadex.Bookshelf.iab.Inventory;
import com.quasadex.Bookshelf.iab.Purchase;
import com.quasadex.Bookshelf.iab.SubscriptionService;
import com.quasadex.Bookshelf.models.ExpiredModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VideoData;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Decompress;
import com.quasadex.Bookshelf.utils.DecompressImages;
import com.quasadex.Bookshelf.utils.MetaData;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.Network;
import com.quasadex.Bookshelf.utils.RoundedCornersTransform;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by GridViewActivity, because the code casts getActivity() to it for the book
 * list, the text ratio, closing the pager, the parental gate and the subscribe flow.
 */
public class BookFragment extends Fragment {

    final String LOG_TAG = BookFragment.class.getSimpleName();

    private boolean showLanguagesCalled = false;

    /**
     * True once setDownloadButton finds the CN files on disk and the user entitled, so a tap opens
     * the book instead of downloading it. onPause clears it, so each resume recomputes it from the
     * disk.
     */
    private boolean mBookIsDownloaded = false;
    /**
     * Folder the CN language zip unpacks into. Like the other CN location files, it is filled by
     * checkIfBookDownloaded, which setDownloadButton reaches through canReadBook.
     */
    private File mBookLocationFile;
    /**
     * The book-data path has no extension: the disk check appends .json, while the reader receives
     * the bare path.
     */
    private File mJsonLocationFile;
    /**
     * IMAGES folder under the language and book folders, not under the book folder; the shared
     * images zip is unpacked here.
     */
    private File mImagesLocationFile;
    /**
     * MP3 folder inside the book folder; passed to the reader but not checked for existence.
     */
    private File mMp3LocationFile;
    /**
     * Set by either task of the CN chain when it throws. The language task clears it when it
     * starts, and again after it decides whether to chain the images step.
     */
    private boolean mDownloadFailed = false;
    /**
     * The groups below repeat the CN fields for English, Norwegian, Danish and Swedish; the SW
     * suffix marks the Swedish fields, whose URL code is SV.
     */
    private boolean mBookIsDownloadedEN = false;
    private File mBookLocationFileEN;
    private File mJsonLocationFileEN;
    private File mImagesLocationFileEN;
    private File mMp3LocationFileEN;
    private boolean mDownloadFailedEN = false;
    private boolean mBookIsDownloadedNO = false;
    private File mBookLocationFileNO;
    private File mJsonLocationFileNO;
    private File mImagesLocationFileNO;
    private File mMp3LocationFileNO;
    private boolean mDownloadFailedNO = false;
    private boolean mBookIsDownloadedDA = false;
    private File mBookLocationFileDA;
    private File mJsonLocationFileDA;
    private File mImagesLocationFileDA;
    private File mMp3LocationFileDA;
    private boolean mDownloadFailedDA = false;
    private boolean mBookIsDownloadedSW = false;
    private File mBookLocationFileSW;
    private File mJsonLocationFileSW;
    private File mImagesLocationFileSW;
    private File mMp3LocationFileSW;
    private boolean mDownloadFailedSW = false;

    /**
     * Local user read from SharedPrefs in onCreateView and again in every onResume, so a login
     * made in the meantime is seen. The code checks it for null before reading its subscriptions.
     */
    private UserModel loggedInUser;

    /**
     * Its text and visibility are decided at the end of continueShowSelectedLan; releasing it
     * opens the activity's parental gate.
     */
    private Button subscribeButtonPhone;

    /**
     * Read only by showDownloadFailedMessage, to choose between the online and offline failure
     * wording.
     */
    private Network network;

    //boolean to check if book has possible subscriptions already or not
    private Boolean hasSubscriptionEn = false;
    /**
     * These flags are written in three places. mGotInventoryListener sets all five from Play
     * purchases. continueShowSelectedLan adds the user's Active subscriptions and bundles, or
     * clears all five when there is no user or no subscription list. canReadOrDownload,
     * setDownloadButton* and ApiService.isExpired read them.
     */
    private Boolean hasSubscriptionCn = false;
    private Boolean hasSubscriptionNo = false;
    private Boolean hasSubscriptionDa = false;
    private Boolean hasSubscriptionSv = false;

    private TextView titleTextView;
    private TextView descriptionTextView;
    /**
     * Hidden once ShowLanguagesAsyncTask has finished its main-thread setup.
     */
    private TextView loadingTextView;

    private ImageView imageView;
    /**
     * Audiobook badge; showAlternativeLanguage shows it only when the database row's partner is
     * audiobooks.
     */
    private ImageView imageViewBadge;
    /**
     * Icon inside each language row: play_button once the book is on disk and readable,
     * button_download in some other cases. It is hidden while that row's progress ring runs.
     */
    private ImageView downloadImageButton;
    private ImageView downloadImageButtonEN;
    private ImageView downloadImageButtonNO;
    private ImageView downloadImageButtonSW;
    private ImageView downloadImageButtonDA;
    /**
     * Row images that take the touches; releasing one starts the matching downloadImage*Clicked
     * method.
     */
    private ImageView downloadImage;
    private ImageView downloadImageEN;
    private ImageView downloadImageNO;
    private ImageView downloadImageDA;
    private ImageView downloadImageSW;
    /**
     * One ring per language. The language zip fills it from 0 to 50 and the images zip from 50 to
     * 100.
     */
    private DonutProgress donutProgress;
    private DonutProgress donutProgressEn;
    private DonutProgress donutProgressNo;
    private DonutProgress donutProgressDa;
    private DonutProgress donutProgressSv;
    private String mBookFlatImageString;
    /**
     * Built in onResume. The checkIfBookDownloaded methods call getDir on it and the images tasks
     * broadcast through it, so it must exist before setDownloadButton runs.
     */
    private ContextWrapper mCW;
    /**
     * After setLanguageStrings this holds the CN form of the book's language-file URL, whichever
     * of the five codes the catalogue used.
     */
    private String mUrlLanguageString;
    private String mUrlLanguageStringEN;
    private String mUrlLanguageStringNO;
    private String mUrlLanguageStringSW;
    private String mUrlLanguageStringDA;
    /**
     * URL of the images zip. Every language's images task downloads this same file into that
     * language's own IMAGES folder.
     */
    private String mUrlCommunString;
    /**
     * Becomes true when the language task's doInBackground starts, stays true through the images
     * task, and is cleared by a failure, by a cancel tap or by the images task's onPostExecute. A
     * tap while it is true cancels the download instead of starting one.
     */
    private boolean isDownloading;
    private boolean isDownloadingEn;
    private boolean isDownloadingNo;
    private boolean isDownloadingSv;
    private boolean isDownloadingDa;
    /**
     * Last combined percentage posted by any images task, whichever language it belongs to.
     */
    private int progressInt;

    /**
     * Kept so that a second tap on the row can cancel whichever task of that language's chain is
     * running.
     */
    private FetchZipBookData fetchZipBookData;
    private FetchZipBookDataEN fetchZipBookDataEN;
    private FetchZipBookDataNO fetchZipBookDataNO;
    private FetchZipBookDataSW fetchZipBookDataSW;
    private FetchZipBookDataDA fetchZipBookDataDA;
    private FetchZipBookDataImages fetchZipBookDataImages;
    private FetchZipBookDataImagesEN fetchZipBookDataImagesEN;
    private FetchZipBookDataImagesNO fetchZipBookDataImagesNO;
    private FetchZipBookDataImagesSW fetchZipBookDataImagesSW;
    private FetchZipBookDataImagesDA fetchZipBookDataImagesDA;

    /**
     * Containers around each language's image and button. hideLanguages and
     * continueShowSelectedLan switch them together with their children.
     */
    private RelativeLayout cnRelativeLayoutDownloadImage;
    private RelativeLayout enRelativeLayoutDownloadImage;
    private RelativeLayout daRelativeLayoutDownloadImage;
    private RelativeLayout noRelativeLayoutDownloadImage;
    private RelativeLayout svRelativeLayoutDownloadImage;

    /**
     * Registered in onCreateView for the login.fragment.closed action and removed in onPause.
     * Calling onResume directly reruns the whole refresh: it rereads the user, builds a new mCW
     * and posts a new ShowLanguagesAsyncTask.
     */
    BroadcastReceiver mBroadcastReceiverLoginClosed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //reload the fragment state
            onResume();
        }
    };

    /**
     * Asked for getCanMakIAB and getHasActiveSubscription. onCreateView creates an instance
     * without a listener, and ShowLanguagesAsyncTask later replaces it with one that reports to
     * gotPlansListener.
     */
    private SubscriptionService subscriptionService;

    //set in showSelectedLan when the book exists in the db in Chinese
    boolean cnCheck = false;
    //set in showSelectedLan when the book exists in the db in English
    boolean enCheck = false;

    //shows the Danish download button when true
    boolean daCheck = false;

    //shows the Swedish download button when true
    boolean svCheck = false;

    //shows the Norwegian download button when true
    boolean noCheck = false;

    /**
     * Set only by the setDownloadButton methods; nothing in this class sets these back to false.
     * In the CN, NO, DA and SV click handlers, the unlocked branch and the other branch run the
     * same steps. In the English handler they differ only by a getCanMakIAB check.
     */
    private boolean mUnlock;
    private boolean mUnlockEN;
    private boolean mUnlockNO;
    private boolean mUnlockDA;
    private boolean mUnlockSW;

    /**
     * Handed to SubscriptionService in ShowLanguagesAsyncTask. When its query finishes, the five
     * row icons are recomputed from the current flags. Unlike mGotInventoryListener, it neither
     * reads the inventory nor calls showSelectedLan.
     */
    private IabHelper.QueryInventoryFinishedListener gotPlansListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            setDownloadButton();
            setDownloadButtonEN();
            setDownloadButtonNO();
            setDownloadButtonSW();
            setDownloadButtonDA();
        }
    };
    /**
     * Grid entry for this page, taken from GridViewActivity's list in onCreateView; it stays null
     * when that list is null or empty.
     */
    private GridItem book;
    /**
     * Database row for this book's reference without a language, written by showSelectedLan's
     * background step; continueShowSelectedLan reads its freebook value.
     */
    GridItem bookLan;
    private GridItem show_book;

    /**
     * Builds the page from the grid entry at index page. When the activity's list is null or
     * empty, nothing below is wired and the pager is closed, but the inflated view is still
     * returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_book, container, false);
        // Paired with unregisterReceiver in onPause.
        getActivity().registerReceiver(mBroadcastReceiverLoginClosed, new IntentFilter("login.fragment.closed"));

        // Bundle.getInt returns 0 when the key is missing, which selects the first book.
        int page = getArguments().getInt("page");

        //get the logged in user info
        loggedInUser = SharedPrefs.getLocalUser();

        network = new Network(getActivity());

        loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);

        loadingTextView.setTypeface(Methods.getTypeface(getActivity()));

        /**DonutProgress in layout*/
        donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);
        donutProgressEn = (DonutProgress) view.findViewById(R.id.donut_progress_en);
        donutProgressNo = (DonutProgress) view.findViewById(R.id.donut_progress_no);
        donutProgressDa = (DonutProgress) view.findViewById(R.id.donut_progress_da);
        donutProgressSv = (DonutProgress) view.findViewById(R.id.donut_progress_sv);

        cnRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image);
        enRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_en);
        daRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_da);
        svRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_sv);
        noRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_no);

        // page must be below the list's size, or get throws.
        if(((GridViewActivity)getActivity()).getArrayListBooks() != null && ((GridViewActivity)getActivity()).getArrayListBooks().size() > 0){
            book  = ((GridViewActivity)getActivity()).getArrayListBooks().get(page);
            int bookRef = book.getReference();
            show_book = App.getInstance().getDb().userDao().findBook(
                    bookRef, SharedPrefs.getLanguage());

            String bookTitle = book.getTitle();
            mBookFlatImageString = book.getFlatImage();
            mUrlLanguageString = book.getUrlLanguageFile();
            mUrlCommunString = book.getUrlCommunFile();
            Log.d("quasadex", "mUrlLanguageString = " + mUrlLanguageString);
            Log.d("quasadex", "mUrlCommunString = " + mUrlCommunString);
            String bookDescription = book.getDescriptionLong();

            // Must follow the read of mUrlLanguageString, because it rewrites that field to the CN
            // URL and builds the other four from it. Every later download and disk check uses
            // these values.
            setLanguageStrings();

            downloadImageButton = (ImageView) view.findViewById(R.id.download_button);
            downloadImageButtonEN = (ImageView) view.findViewById(R.id.download_button_en);
            downloadImageButtonNO = (ImageView) view.findViewById(R.id.download_button_no);
            downloadImageButtonDA = (ImageView) view.findViewById(R.id.download_button_da);
            downloadImageButtonSW = (ImageView) view.findViewById(R.id.download_button_sv);

            downloadImage = (ImageView) view.findViewById(R.id.download_image);
            downloadImageEN = (ImageView) view.findViewById(R.id.download_image_en);
            // Press feedback shared by every row: ACTION_DOWN tints the drawable, ACTION_UP clears
            // the tint and acts, and ACTION_CANCEL only clears it. Returning true from ACTION_DOWN
            // is what makes the view receive the matching UP or CANCEL. Other actions, such as
            // ACTION_MOVE, return false. The release acts without checking where the finger
            // lifted.
            downloadImageEN.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            // While this language is downloading, the same tap cancels the
                            // download; see downloadImageEnClicked.
                            downloadImageEnClicked();

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });
            downloadImageNO = (ImageView) view.findViewById(R.id.download_image_no);
            // Same press handling as the English row; the release starts downloadImageNoClicked.
            downloadImageNO.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            downloadImageNoClicked();

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });
            downloadImageSW = (ImageView) view.findViewById(R.id.download_image_sv);
            // Same press handling; the Swedish row's release starts downloadImageSvClicked.
            downloadImageSW.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            downloadImageSvClicked();

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });
            downloadImageDA = (ImageView) view.findViewById(R.id.download_image_da);
            // Same press handling; the Danish row's release starts downloadImageDaClicked.
            downloadImageDA.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            downloadImageDaClicked();

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });

            // Same press handling for the CN row, whose release starts downloadImageClicked.
            downloadImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN: {

                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            downloadImageClicked();
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });

            titleTextView = (TextView) view.findViewById(R.id.title_text_view);
            titleTextView.setText(bookTitle);

            descriptionTextView = (TextView) view.findViewById(R.id.description_text_view);
            descriptionTextView.setText(bookDescription);

            imageView = (ImageView) view.findViewById(R.id.image);
            imageViewBadge = (ImageView) view.findViewById(R.id.image_audio_book);
            // A tap on the cover plays the book's first video, when the catalogue gave it one.
            final List<VideoData> videos = App.getInstance().getVideos().get(book.getReference());
            if (videos != null && !videos.isEmpty()) {
                // The list is final so that the click listener can read it later; only its first
                // entry is played.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(VideoPlayActivity.makeIntent(videos.get(0).getUrl()));
                    }
                });
            }

            ImageView buttonBack = (ImageView) view.findViewById(R.id.back_button);
            // Same tint handling as the rows; the release closes the pager through the activity
            // instead of starting a download.
            buttonBack.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            ((GridViewActivity) getActivity()).closeViewPager(false);

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });

            // Starts a background lookup. The cover image and the database row's title and
            // description arrive later in its onPostExecute and replace the texts set above.
            showInitialLanguage();

            Map<String, String> props = new HashMap<String, String>();
            props.put("Book_id", String.valueOf(book.getReference()));

            subscribeButtonPhone = (Button) view.findViewById(R.id.subscribe_button_phone);
            // Swaps the pressed and normal background drawables instead of tinting. The release
            // restores the normal background before opening the parental gate.
            subscribeButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            ((Button) v).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);

                            ((GridViewActivity) getActivity()).openParentalGate();
                            break;

                        case MotionEvent.ACTION_CANCEL: {
                            ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                            break;
                        }
                        default:
                            return false;
                    }

                    return true;
                }
            });


            // Gives the field an instance without a listener until ShowLanguagesAsyncTask replaces
            // it with one wired to gotPlansListener.
            subscriptionService = new SubscriptionService(null);

            setTypeface();
            setTextSize();


        } else {
            ((GridViewActivity) getActivity()).closeViewPager(false);
        }


        return view;
    }

    /**
     * Applies the activity's shared typeface; loadingTextView receives it a second time here.
     */
    private void setTypeface() {
        subscribeButtonPhone.setTypeface(Methods.getTypeface(getActivity()));
        titleTextView.setTypeface(Methods.getTypeface(getActivity()));
        descriptionTextView.setTypeface(Methods.getTypeface(getActivity()));
        loadingTextView.setTypeface(Methods.getTypeface(getActivity()));
    }

    /**
     * Sizes are in pixels: the activity's ratio times a base, truncated to int. Layouts where
     * portrait_only is true use bases 20, 18, 18 and 16 for title, button, loading text and
     * description; others use 18, 16, 16 and 14. With a ratio of 1.5, the portrait title is 30 px
     * and the other title 27 px.
     */
    private void setTextSize() {
        if(this.getResources().getBoolean(R.bool.portrait_only)){
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 20.0));
            subscribeButtonPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 18.0));
            loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 18.0));
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 16.0));
        }else{
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 18.0));
            subscribeButtonPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 16.0));
            loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 16.0));
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(((GridViewActivity)getActivity()).getRatio() * 14.0));
        }
    }

    /**
     * Finds the first of EN, CN, NO, SV and DA that occurs anywhere in the URL, testing in that
     * order and case-sensitively, splits around it and rebuilds the URL with each code. For
     * a/EN/b.zip the split gives a/ and /b.zip, so the Norwegian URL is a/NO/b.zip and the field
     * becomes a/CN/b.zip. split takes a regex, but plain letters match literally.
     */
    private void setLanguageStrings() {

        String chineseLanguage;
        String[] arrayLanguage = null;

        if (mUrlLanguageString.contains("EN")) {
            chineseLanguage = "EN";
            arrayLanguage = mUrlLanguageString.split(chineseLanguage);
        }else if (mUrlLanguageString.contains("CN")) {
            chineseLanguage = "CN";
            arrayLanguage = mUrlLanguageString.split(chineseLanguage);
        }else if (mUrlLanguageString.contains("NO")) {
            chineseLanguage = "NO";
            arrayLanguage = mUrlLanguageString.split(chineseLanguage);
        }else if (mUrlLanguageString.contains("SV")) {
            chineseLanguage = "SV";
            arrayLanguage = mUrlLanguageString.split(chineseLanguage);
        }else if (mUrlLanguageString.contains("DA")) {
            chineseLanguage = "DA";
            arrayLanguage = mUrlLanguageString.split(chineseLanguage);
        }

        // Only the parts before and after the first split point are used. A second occurrence cuts
        // the URL short: a/EN/ENb.zip splits into a/, / and b.zip, giving a/NO/. A code must occur
        // with text after it, because split drops trailing empty strings and with no match
        // arrayLanguage stays null.
        mUrlLanguageStringEN = arrayLanguage[0] + "EN" + arrayLanguage[1];
        mUrlLanguageStringNO = arrayLanguage[0] + "NO" + arrayLanguage[1];
        mUrlLanguageStringSW = arrayLanguage[0] + "SV" + arrayLanguage[1];
        mUrlLanguageStringDA = arrayLanguage[0] + "DA" + arrayLanguage[1];
        mUrlLanguageString   = arrayLanguage[0] + "CN" + arrayLanguage[1];

    }

    /**
     * Handles a tap on the CN row. When idle, it asks ApiService.isExpired, passing freebook, the
     * reference, CN, whether the files are on disk and the CN subscription flag. The callback then
     * opens the book, starts the download chain or sends the user to subscribe. While a download
     * runs, the same tap cancels it.
     */
    private void downloadImageClicked(){
        if (!isDownloading) {
            ApiService.isExpired(book.getFreebook(), book.getReference(), "CN",  mBookIsDownloaded, hasSubscriptionCn, new DataCallback<ExpiredModel>() {
                @Override
                public void success(@Nullable ExpiredModel result) {
                    // A null result is treated like an expired one and shows the expired toast.
                    if (result!= null && !result.isExpired()) {
                        if (mBookIsDownloaded) {
                            // Index 0 tells BookActivitySwipe the language is CN; the other
                            // handlers pass 1 for EN, 2 for NO, 3 for DA and 4 for SV.
                            openBookCover(mBookLocationFile, mJsonLocationFile, mImagesLocationFile, mMp3LocationFile, 0);
                        }  else if (mUnlock) {
                            // Entitlement is tested with canReadOrDownload, then with bundles;
                            // without either, the activity's subscribe-or-login flow opens.
                            if (canReadOrDownload()) {
                                fetchZipBookData = new FetchZipBookData();
                                try {
                                    URL url;
                                    // The ring is shown and the button hidden before the task
                                    // starts; the task's doInBackground then sets isDownloading.
                                    donutProgress.setVisibility(View.VISIBLE);
                                    downloadImageButton.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageString);
                                    // Runs on the thread pool rather than the serial executor that
                                    // the images step uses, so several languages' language zips
                                    // can download at the same time.
                                    fetchZipBookData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailed = true;
                                }
                            } else if (canReadOrDownloadBundle()) {
                                fetchZipBookData = new FetchZipBookData();
                                try {
                                    URL url;
                                    donutProgress.setVisibility(View.VISIBLE);
                                    downloadImageButton.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageString);
                                    fetchZipBookData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailed = true;
                                }

                            } else {
                                subscribeOrLogin();
                            }
                        } else {
                            if (canReadOrDownload()) {
                                fetchZipBookData = new FetchZipBookData();
                                try {
                                    URL url;
                                    donutProgress.setVisibility(View.VISIBLE);
                                    downloadImageButton.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageString);
                                    fetchZipBookData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailed = true;
                                }

                            }else if (canReadOrDownloadBundle()) {
                                fetchZipBookData = new FetchZipBookData();
                                try {
                                    URL url;
                                    donutProgress.setVisibility(View.VISIBLE);
                                    downloadImageButton.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageString);
                                    fetchZipBookData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailed = true;
                                }

                            } else {
                                subscribeOrLogin();
                            }
                        }
                    } else {
                        // Skipped when the fragment is no longer attached, since getString needs
                        // the activity.
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.your_sub_expired), Toast.LENGTH_LONG).show();
                    }

                }

                // A failed check shows nothing and starts nothing.
                @Override
                public void failure(Throwable throwable) {

                }

            });


        } else {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute. The chain therefore stops here, and the downloading flag
            // and views must be reset in this branch.
            if (fetchZipBookData != null)
                fetchZipBookData.cancel(true);
            if (fetchZipBookDataImages != null)
                fetchZipBookDataImages.cancel(true);

            isDownloading = false;
            downloadImageButton.setVisibility(View.VISIBLE);
            donutProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Danish version of downloadImageClicked: DA code, language index 3, and the Danish location
     * files, URL, ring, button and flags.
     */
    private void downloadImageDaClicked() {
        if (!isDownloadingDa) {
            ApiService.isExpired(book.getFreebook(), book.getReference(), "DA", mBookIsDownloadedDA, hasSubscriptionDa, new DataCallback<ExpiredModel>() {
                @Override
                public void success(@Nullable ExpiredModel result) {
                    if (result!= null && !result.isExpired()) {
                        if (mBookIsDownloadedDA) {
                            openBookCover(mBookLocationFileDA, mJsonLocationFileDA, mImagesLocationFileDA, mMp3LocationFileDA, 3);
                        }  else if (mUnlockDA) {
                            if (canReadOrDownload()) {
                                fetchZipBookDataDA = new FetchZipBookDataDA();
                                try {
                                    URL url;
                                    donutProgressDa.setVisibility(View.VISIBLE);
                                    downloadImageButtonDA.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringDA);
                                    fetchZipBookDataDA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedDA = true;
                                }
                            } else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataDA = new FetchZipBookDataDA();
                                try {
                                    URL url;
                                    donutProgressDa.setVisibility(View.VISIBLE);
                                    downloadImageButtonDA.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringDA);
                                    fetchZipBookDataDA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedDA = true;
                                }

                            } else {
                                subscribeOrLogin();
                            }
                        } else {
                            if (canReadOrDownload()) {
                                fetchZipBookDataDA = new FetchZipBookDataDA();
                                try {
                                    URL url;
                                    donutProgressDa.setVisibility(View.VISIBLE);
                                    downloadImageButtonDA.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringDA);
                                    fetchZipBookDataDA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedDA = true;
                                }

                            }else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataDA = new FetchZipBookDataDA();
                                try {
                                    URL url;
                                    donutProgressDa.setVisibility(View.VISIBLE);
                                    downloadImageButtonDA.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringDA);
                                    fetchZipBookDataDA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedDA = true;
                                }
                            } else {
                                subscribeOrLogin();
                            }
                        }
                    } else {
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.your_sub_expired), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void failure(Throwable throwable) {

                }

            });


        } else {
            if (fetchZipBookDataDA != null)
                fetchZipBookDataDA.cancel(true);
            if (fetchZipBookDataImagesDA != null)
                fetchZipBookDataImagesDA.cancel(true);

            isDownloadingDa = false;
            downloadImageButtonDA.setVisibility(View.VISIBLE);
            donutProgressDa.setVisibility(View.GONE);
        }
    }


    /**
     * Swedish version of downloadImageClicked: SV code, language index 4, and the SW location
     * files and URL with the Sv ring and downloading flag.
     */
    private void downloadImageSvClicked() {
        if (!isDownloadingSv) {
            ApiService.isExpired(book.getFreebook(), book.getReference(), "SV", mBookIsDownloadedSW, hasSubscriptionSv, new DataCallback<ExpiredModel>() {
                @Override
                public void success(@Nullable ExpiredModel result) {
                    if (result!= null && !result.isExpired()) {
                        if (mBookIsDownloadedSW) {
                            openBookCover(mBookLocationFileSW, mJsonLocationFileSW, mImagesLocationFileSW, mMp3LocationFileSW, 4);
                        }  else if (mUnlockSW) {
                            if (canReadOrDownload()) {
                                fetchZipBookDataSW = new FetchZipBookDataSW();
                                try {
                                    URL url;
                                    donutProgressSv.setVisibility(View.VISIBLE);
                                    downloadImageButtonSW.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringSW);
                                    fetchZipBookDataSW.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedSW = true;
                                }
                            } else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataSW = new FetchZipBookDataSW();
                                try {
                                    URL url;
                                    donutProgressSv.setVisibility(View.VISIBLE);
                                    downloadImageButtonSW.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringSW);
                                    fetchZipBookDataSW.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedSW = true;
                                }

                            } else {
                                subscribeOrLogin();
                            }
                        } else {
                            if (canReadOrDownload()) {
                                fetchZipBookDataSW = new FetchZipBookDataSW();
                                try {
                                    URL url;
                                    donutProgressSv.setVisibility(View.VISIBLE);
                                    downloadImageButtonSW.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringSW);
                                    fetchZipBookDataSW.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedSW = true;
                                }

                            }else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataSW = new FetchZipBookDataSW();
                                try {
                                    URL url;
                                    donutProgressSv.setVisibility(View.VISIBLE);
                                    downloadImageButtonSW.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringSW);
                                    fetchZipBookDataSW.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedSW = true;
                                }
                            } else {
                                subscribeOrLogin();
                            }
                        }
                    } else {
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.your_sub_expired), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void failure(Throwable throwable) {

                }

            });


        } else {
            if (fetchZipBookDataSW != null)
                fetchZipBookDataSW.cancel(true);
            if (fetchZipBookDataImagesSW != null)
                fetchZipBookDataImagesSW.cancel(true);

            isDownloadingSv = false;
            downloadImageButtonSW.setVisibility(View.VISIBLE);
            donutProgressSv.setVisibility(View.GONE);
        }
    }


    /**
     * Norwegian version of downloadImageClicked: NO code, language index 2, and the Norwegian
     * location files, URL, ring, button and flags.
     */
    private void downloadImageNoClicked() {
        if (!isDownloadingNo) {
            ApiService.isExpired(book.getFreebook(), book.getReference(), "NO", mBookIsDownloadedNO, hasSubscriptionNo, new DataCallback<ExpiredModel>() {
                @Override
                public void success(@Nullable ExpiredModel result) {
                    if (result!= null && !result.isExpired()) {
                        if (mBookIsDownloadedNO) {
                            openBookCover(mBookLocationFileNO, mJsonLocationFileNO, mImagesLocationFileNO, mMp3LocationFileNO, 2);
                        } else if (mUnlockNO) {
                            if (canReadOrDownload()) {
                                fetchZipBookDataNO = new FetchZipBookDataNO();
                                try {
                                    URL url;
                                    donutProgressNo.setVisibility(View.VISIBLE);
                                    downloadImageButtonNO.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringNO);
                                    fetchZipBookDataNO.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedNO = true;
                                }
                            } else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataNO = new FetchZipBookDataNO();
                                try {
                                    URL url;
                                    donutProgressNo.setVisibility(View.VISIBLE);
                                    downloadImageButtonNO.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringNO);
                                    fetchZipBookDataNO.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedNO = true;
                                }

                            } else {
                                subscribeOrLogin();
                            }
                        } else {
                            if (canReadOrDownload()) {
                                fetchZipBookDataNO = new FetchZipBookDataNO();
                                try {
                                    URL url;
                                    donutProgressNo.setVisibility(View.VISIBLE);
                                    downloadImageButtonNO.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringNO);
                                    fetchZipBookDataNO.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedNO = true;
                                }

                            }else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataNO = new FetchZipBookDataNO();
                                try {
                                    URL url;
                                    donutProgressNo.setVisibility(View.VISIBLE);
                                    downloadImageButtonNO.setVisibility(View.GONE);
                                    url = new URL(mUrlLanguageStringNO);
                                    fetchZipBookDataNO.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedNO = true;
                                }
                            } else {
                                subscribeOrLogin();
                            }
                        }
                    } else {
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.your_sub_expired), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(Throwable throwable) {

                }

            });




        } else {
            if (fetchZipBookDataNO != null)
                fetchZipBookDataNO.cancel(true);
            if (fetchZipBookDataImagesNO != null)
                fetchZipBookDataImagesNO.cancel(true);

            isDownloadingNo = false;
            downloadImageButtonNO.setVisibility(View.VISIBLE);
            donutProgressNo.setVisibility(View.GONE);
        }
    }


    /**
     * English version of downloadImageClicked, with three differences. The URL is rebuilt by
     * splitting mUrlLanguageString on CN rather than read from mUrlLanguageStringEN. In the
     * unlocked branch, a false getCanMakIAB shows cannot_iab instead of opening the subscribe
     * flow. The expired message goes through the activity's showToast.
     */
    private void downloadImageEnClicked() {

        if (!isDownloadingEn) {

            ApiService.isExpired(book.getFreebook(), book.getReference(), "EN", mBookIsDownloadedEN, hasSubscriptionEn, new DataCallback<ExpiredModel>() {
                @Override
                public void success(@Nullable ExpiredModel result) {
                    if (result!= null && !result.isExpired()) {
                        if (mBookIsDownloadedEN) {
                            openBookCover(mBookLocationFileEN, mJsonLocationFileEN, mImagesLocationFileEN, mMp3LocationFileEN, 1);
                        } else if (mUnlockEN) {
                            if (canReadOrDownload()) {
                                fetchZipBookDataEN = new FetchZipBookDataEN();
                                try {
                                    URL url;
                                    donutProgressEn.setVisibility(View.VISIBLE);
                                    downloadImageButtonEN.setVisibility(View.GONE);
                                    // mUrlLanguageString holds the CN form after
                                    // setLanguageStrings, so this yields the same URL as
                                    // mUrlLanguageStringEN when CN occurs only once.
                                    String[] arrayLanguage = mUrlLanguageString.split("CN");
                                    String langUrl = arrayLanguage[0] + "EN" + arrayLanguage[1];//English
                                    url = new URL(langUrl);
                                    fetchZipBookDataEN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedEN = true;
                                }
                            } else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataEN = new FetchZipBookDataEN();
                                try {
                                    URL url;
                                    donutProgressEn.setVisibility(View.VISIBLE);
                                    downloadImageButtonEN.setVisibility(View.GONE);
                                    String[] arrayLanguage = mUrlLanguageString.split("CN");
                                    String langUrl = arrayLanguage[0] + "EN" + arrayLanguage[1];//English
                                    url = new URL(langUrl);
                                    fetchZipBookDataEN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedEN = true;
                                }

                            } else {
                                // A false value ends the callback here with the cannot_iab toast,
                                // without starting a download.
                                if (!subscriptionService.getCanMakIAB()) {
                                    if(getActivity() != null)
                                        Toast.makeText(getActivity(), R.string.cannot_iab, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                subscribeOrLogin();
                            }
                        } else {
                            if (canReadOrDownload()) {
                                fetchZipBookDataEN = new FetchZipBookDataEN();
                                try {
                                    URL url;
                                    donutProgressEn.setVisibility(View.VISIBLE);
                                    downloadImageButtonEN.setVisibility(View.GONE);
                                    String[] arrayLanguage = mUrlLanguageString.split("CN");
                                    String langUrl = arrayLanguage[0] + "EN" + arrayLanguage[1];//English

                                    url = new URL(langUrl);
                                    fetchZipBookDataEN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedEN = true;
                                }

                            } else if (canReadOrDownloadBundle()) {
                                fetchZipBookDataEN = new FetchZipBookDataEN();
                                try {
                                    URL url;
                                    donutProgressEn.setVisibility(View.VISIBLE);
                                    downloadImageButtonEN.setVisibility(View.GONE);
                                    String[] arrayLanguage = mUrlLanguageString.split("CN");
                                    String langUrl = arrayLanguage[0] + "EN" + arrayLanguage[1];//English

                                    url = new URL(langUrl);
                                    fetchZipBookDataEN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    mDownloadFailedEN = true;
                                }
                            } else {
                                subscribeOrLogin();
                            }

                        }

                    } else {
                        if(getActivity() != null)
                            ((GridViewActivity)getActivity()).showToast(getString(R.string.your_sub_expired));
                    }
                }

                @Override
                public void failure(Throwable throwable) {

                }

            });

        } else {
            if (fetchZipBookDataEN != null)
                fetchZipBookDataEN.cancel(true);
            if (fetchZipBookDataImagesEN != null)
                fetchZipBookDataImagesEN.cancel(true);

            isDownloadingEn = false;
            downloadImageButtonEN.setVisibility(View.VISIBLE);
            donutProgressEn.setVisibility(View.GONE);
        }

    }

    /**
     * Hands the book to the reader. The grid item is stored in App, and the four paths and the
     * language index go into extras. Nothing happens when the fragment is detached.
     */
    public void openBookCover(File bookFile, File jsonFile, File imagesFile, File mp3File, int language) {

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BookActivitySwipe.class);

            App.getInstance().setGridItem(book);
            intent.putExtra("bookLocation", bookFile.toString()); // full path to the book folder
            intent.putExtra("jsonLocation", jsonFile.toString());//full path to book-data
            intent.putExtra("imagesLocation", imagesFile.toString()); // full path to the images folder
            intent.putExtra("mp3Location", mp3File.toString());//full path to the MP3 folder
            intent.putExtra("language", language);

            startBookCoverActivity(intent);
        }
    }

    /**
     * Closes the pager first, then starts the reader with NEW_TASK and CLEAR_TASK. Together these
     * clear the existing task, so the reader becomes its root and back does not return to the
     * grid.
     */
    public void startBookCoverActivity(final Intent intent) {
        ((GridViewActivity)getActivity()).closeViewPager(false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

    }

    /**
     * True when a bundle covers this book in any of the five languages, not only the tapped one;
     * Methods.checkIfBundle decides for each code with the logged-in user.
     */
    private boolean canReadOrDownloadBundle(){

        return (
                Methods.checkIfBundle(book.getReference(),"EN",loggedInUser) ||
                        Methods.checkIfBundle(book.getReference(),"CN",loggedInUser) ||
                        Methods.checkIfBundle(book.getReference(),"NO",loggedInUser) ||
                        Methods.checkIfBundle(book.getReference(),"DA",loggedInUser) ||
                        Methods.checkIfBundle(book.getReference(),"SV",loggedInUser));
    }

/**
 * Used to check if a user can read a book
 * It checks if freebook == 1, then looks through the purchases, the local user's subscriptions and the bundles
 */
private Boolean canReadOrDownload() {

    // A freebook value of 1 marks a free book; any other value goes on to the entitlement checks.
    if (book.getFreebook()==1) {
        return true;
    }

    // Checks run in this order. A free book always passes. Any Play subscription flag passes at
    // once. Otherwise an Active subscription on the logged-in user in any language passes, then a
    // bundle, then an active subscription reported by subscriptionService. The flags hold Play's
    // results from mGotInventoryListener and the user's subscriptions from continueShowSelectedLan.
    if (!hasSubscriptionEn &&
            !hasSubscriptionCn &&
            !hasSubscriptionDa &&
            !hasSubscriptionNo &&
            !hasSubscriptionSv) {//no active subscriptions found in google play

        //check json of user

        if (loggedInUser != null && loggedInUser.getSubscriptions()!= null) {
            // The first Active subscription in any language is enough; its language is not
            // compared with the tapped row.
            for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                if (subscription.getState().equals("Active")) {//he can read books if u have active sub
                    return true;
                }
            }
        }

        // The empty branch falls through to the final return true; only the else branch returns
        // false.
        if (canReadOrDownloadBundle() ||
                (subscriptionService != null && subscriptionService.getHasActiveSubscription())) {

        } else {
            return false;
        }

    }

    return true;//found active subscriptions in google play
}


    /**
     * Looks up on a worker thread which language rows of this book the database holds, then
     * continues on the main thread if the page is still attached. execute() uses the shared serial
     * executor, so this lookup waits behind any running images download, since those are also
     * started with execute(). The check fields are written in doInBackground and read after
     * onPostExecute; AsyncTask makes those writes visible to the main thread.
     */
    public void showSelectedLan() {

        // Returns null: the lookup's results travel in bookLan and the check fields instead.
        new AsyncTask<Void,Void,GridItem>(){
            @Override
            protected GridItem doInBackground(Void... voids) {
                // Reset first so that a repeated call starts clean.
                cnCheck = false;
                enCheck = false;
                daCheck = false;
                svCheck = false;
                noCheck = false;

                if(book!=null){
                    // Row for the reference without a language, kept in bookLan for the freebook
                    // test in continueShowSelectedLan.
                    bookLan = App.getInstance().getDb().userDao().findBook(book.getReference());

                    // A row stored under the combined English-Chinese code counts for both English
                    // and Chinese.
                    boolean enCn = App.getInstance().getDb().userDao().findBook(book.getReference(), "en-cn-disney") != null;
                    if(enCn){
                        enCheck = true;
                        cnCheck = true;
                    }

                    // With no EN row, enCheck falls back to enCn, so the combined row alone still
                    // enables English; the CN test below works the same way.
                    if(App.getInstance().getDb().userDao().findBook(book.getReference(), "EN") != null){
                        enCheck = true;
                    }else
                        enCheck = enCn;

                    if(App.getInstance().getDb().userDao().findBook(book.getReference(), "CN")!= null){
                        cnCheck = true;
                    }else
                        cnCheck = enCn;
                    // Norwegian, Danish and Swedish have no combined row and depend only on their
                    // own rows.
                    noCheck = App.getInstance().getDb().userDao().findBook(book.getReference(), "NO") != null;
                    daCheck = App.getInstance().getDb().userDao().findBook(book.getReference(), "DA") != null;
                    svCheck = App.getInstance().getDb().userDao().findBook(book.getReference(), "SV") != null;


                }

                return null;
            }

            @Override
            protected void onPostExecute(GridItem gridItem) {
                super.onPostExecute(gridItem);

                // The page may have gone while the lookup waited behind a download.
                if(getActivity() != null)
                    continueShowSelectedLan();
            }
        }.execute();

    }

    /**
     * Sets which language download rows are visible. It only ever makes rows visible, apart from
     * hideLanguages when nothing is owned, so rows shown by an earlier call stay shown. On return,
     * hasSubscription* is true, for a logged-in user, for each language with a Play subscription or
     * an Active subscription on the user; without one, each is false.
     */
    private void continueShowSelectedLan() {

        // Bundle lookups per language. They widen the row conditions below and are folded into the
        // hasSubscription flags afterwards.
        boolean bundleEn = Methods.checkIfBundle(book.getReference(),"EN",loggedInUser);
        boolean bundleCN = Methods.checkIfBundle(book.getReference(),"CN",loggedInUser);
        boolean bundleNO = Methods.checkIfBundle(book.getReference(),"NO",loggedInUser);
        boolean bundleDA = Methods.checkIfBundle(book.getReference(),"DA",loggedInUser);
        boolean bundleSW = Methods.checkIfBundle(book.getReference(),"SV",loggedInUser);

        Log.d("xxxx", "continueShowSelectedLan: "+bundleEn + " " + bundleCN+ " " + bundleNO+ " " + bundleDA + " " + bundleSW + " ");

        // The flags keep the Play results written by mGotInventoryListener; the user's
        // subscriptions below add to them.
        // The paid-or-free choice here reads the database row in bookLan; the subscribe-button
        // block further down reads book instead.
        if (bookLan.getFreebook()==0) {
            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                // Subscription languages are compared in lowercase (cn, en, no, da, sv), while
                // database rows and bundle checks use uppercase codes.
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getState().equals("Active")) {

                        // The CN and EN rows are already made visible inside the loop; the checks
                        // after the loop show them again along with the other three.
                        if (cnCheck && subscription.getLanguage().equals("cn")) {
                            downloadImage.setVisibility(View.VISIBLE);
                            downloadImageButton.setVisibility(View.VISIBLE);
                            cnRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                        }
                        if (enCheck && subscription.getLanguage().equals("en")) {
                            downloadImageEN.setVisibility(View.VISIBLE);
                            downloadImageButtonEN.setVisibility(View.VISIBLE);
                            enRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                        }

                        // A language outside these five leaves every flag unchanged.
                        switch (subscription.getLanguage()){
                            case "en":
                                hasSubscriptionEn = true;
                                break;

                            case "cn":
                                hasSubscriptionCn = true;
                                break;

                            case "no":
                                hasSubscriptionNo = true;
                                break;

                            case "da":
                                hasSubscriptionDa = true;
                                break;

                            case "sv":
                                hasSubscriptionSv = true;
                                break;

                        }
                    }
                }
            }else{
                // Without a user or a subscription list, all five flags are cleared, which also
                // drops any Play results set by mGotInventoryListener.
                hasSubscriptionEn= false;
                hasSubscriptionCn= false;
                hasSubscriptionNo= false;
                hasSubscriptionDa= false;
                hasSubscriptionSv= false;
            }

            // A paid book shows a row only when the database has that language and the user holds
            // its subscription or bundle. For example, a NO row with bundleNO true and no
            // subscription is shown, while a DA row without either keeps its earlier visibility.
            if (cnCheck && (hasSubscriptionCn || bundleCN)) {
                downloadImage.setVisibility(View.VISIBLE);
                downloadImageButton.setVisibility(View.VISIBLE);
                cnRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (enCheck && (hasSubscriptionEn || bundleEn)) {
                downloadImageEN.setVisibility(View.VISIBLE);
                downloadImageButtonEN.setVisibility(View.VISIBLE);
                enRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (noCheck && (hasSubscriptionNo || bundleNO)) {
                downloadImageNO.setVisibility(View.VISIBLE);
                downloadImageButtonNO.setVisibility(View.VISIBLE);
                noRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);

            }
            if (svCheck && (hasSubscriptionSv || bundleSW)) {
                downloadImageSW.setVisibility(View.VISIBLE);
                downloadImageButtonSW.setVisibility(View.VISIBLE);
                svRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (daCheck && (hasSubscriptionDa || bundleDA)) {
                downloadImageDA.setVisibility(View.VISIBLE);
                downloadImageButtonDA.setVisibility(View.VISIBLE);
                daRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }

        }else{//free book: show every available language
            // The loop still fills the flags for a free book, because the subscribe button below
            // and canReadOrDownload read them.
            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getState().equals("Active")) {

                        switch (subscription.getLanguage()){
                            case "en":
                                hasSubscriptionEn = true;
                                break;

                            case "cn":
                                hasSubscriptionCn = true;
                                break;

                            case "no":
                                hasSubscriptionNo = true;
                                break;

                            case "da":
                                hasSubscriptionDa = true;
                                break;

                            case "sv":
                                hasSubscriptionSv = true;
                                break;

                        }
                    }
                }
            }else{
                hasSubscriptionEn= false;
                hasSubscriptionCn= false;
                hasSubscriptionNo= false;
                hasSubscriptionDa= false;
                hasSubscriptionSv= false;
            }


            // A free book shows every language that has a database row, whether or not the user
            // subscribes.
            if (cnCheck) {
                downloadImage.setVisibility(View.VISIBLE);
                downloadImageButton.setVisibility(View.VISIBLE);
                cnRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (enCheck) {
                downloadImageEN.setVisibility(View.VISIBLE);
                downloadImageButtonEN.setVisibility(View.VISIBLE);
                enRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (noCheck) {
                downloadImageNO.setVisibility(View.VISIBLE);
                downloadImageButtonNO.setVisibility(View.VISIBLE);
                noRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (svCheck) {
                downloadImageSW.setVisibility(View.VISIBLE);
                downloadImageButtonSW.setVisibility(View.VISIBLE);
                svRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }
            if (daCheck) {
                downloadImageDA.setVisibility(View.VISIBLE);
                downloadImageButtonDA.setVisibility(View.VISIBLE);
                daRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
            }

        }


        // From here on, bundles count as subscriptions, both for the button text below and for
        // later calls to canReadOrDownload and setDownloadButton*.
        if(bundleEn)
            hasSubscriptionEn = true;


        if(bundleCN)
            hasSubscriptionCn = true;

        if(bundleNO)
            hasSubscriptionNo = true;

        if(bundleDA)
            hasSubscriptionDa = true;

        if(bundleSW)
            hasSubscriptionSv = true;

        // The button follows how many of the five flags are true: none gives the subscribe text,
        // all five make it INVISIBLE (keeping its space), and anything between gives
        // more_languages. With only EN and CN true, the text is more_languages.
        if (book.getFreebook() == 0) {

            if (!hasSubscriptionEn &&
                    !hasSubscriptionCn &&
                    !hasSubscriptionNo &&
                    !hasSubscriptionDa &&
                    !hasSubscriptionSv){
                // Only a paid book with no entitlement hides all rows; the free branch below keeps
                // them.
                hideLanguages();
                subscribeButtonPhone.setVisibility(View.VISIBLE);
                subscribeButtonPhone.setText(getString(R.string.subscribe));
            }
            else if (hasSubscriptionEn && hasSubscriptionCn && hasSubscriptionNo && hasSubscriptionDa && hasSubscriptionSv)
                subscribeButtonPhone.setVisibility(View.INVISIBLE);
            else {
                subscribeButtonPhone.setVisibility(View.VISIBLE);
                subscribeButtonPhone.setText(getString(R.string.more_languages));
            }

        }else{
            if (!hasSubscriptionEn &&
                    !hasSubscriptionCn &&
                    !hasSubscriptionNo &&
                    !hasSubscriptionDa &&
                    !hasSubscriptionSv ){
                subscribeButtonPhone.setVisibility(View.VISIBLE);
                subscribeButtonPhone.setText(getString(R.string.subscribe));
            }else if (hasSubscriptionEn && hasSubscriptionCn && hasSubscriptionNo && hasSubscriptionDa && hasSubscriptionSv)
                subscribeButtonPhone.setVisibility(View.INVISIBLE);
            else {
                subscribeButtonPhone.setVisibility(View.VISIBLE);
                subscribeButtonPhone.setText(getString(R.string.more_languages));
            }
        }


        // Rows just made visible show their download buttons, so any language that is still
        // downloading gets its ring back and its button hidden.
        if (isDownloading) {
            donutProgress.setVisibility(View.VISIBLE);
            downloadImageButton.setVisibility(View.GONE);
        }

        if(isDownloadingDa) {
            donutProgressDa.setVisibility(View.VISIBLE);
            downloadImageButtonDA.setVisibility(View.GONE);
        }

        if(isDownloadingNo) {
            donutProgressNo.setVisibility(View.VISIBLE);
            downloadImageButtonNO.setVisibility(View.GONE);
        }

        if(isDownloadingSv) {
            donutProgressSv.setVisibility(View.VISIBLE);
            downloadImageButtonSW.setVisibility(View.GONE);
        }

        if (isDownloadingEn) {
            donutProgressEn.setVisibility(View.VISIBLE);
            downloadImageButtonEN.setVisibility(View.GONE);
        }


    }


    private void showInitialLanguage() {
        showAlternativeLanguage();
    }

    /**
     * Loads the row to display on the serial AsyncTask executor: the EN row when the app language
     * is EN, otherwise the CN row whatever the app language, and without that row the row for the
     * reference alone. onPostExecute then shows its cover, title and description.
     */
    private void showAlternativeLanguage() {

        new AsyncTask<Void,Void,GridItem>(){
            @Override
            protected GridItem doInBackground(Void... voids) {

                GridItem languageBook;

                if (SharedPrefs.getLanguage().equals("EN")) {
                    languageBook = App.getInstance().getDb().userDao().findBook(
                            book.getReference(),"EN");

                } else {
                    languageBook = App.getInstance().getDb().userDao().findBook(
                            book.getReference(),"CN");

                }

                return languageBook == null?App.getInstance().getDb().userDao().findBook(book.getReference()):languageBook;
            }

            @Override
            protected void onPostExecute(GridItem gridItem) {
                super.onPostExecute(gridItem);

                // With no row, or an empty flat image, nothing changes, so the grid entry's title
                // and description from onCreateView remain.
                if (gridItem!=null && gridItem.getFlatImage()!=null && !gridItem.getFlatImage().isEmpty()) {


                    // Audiobook covers get a top padding and the badge; other covers have both
                    // removed, which matters when the view is reused.
                    if (gridItem.getPartner().equals("audiobooks")) {

                        int imageLayoutHeight = (int) getActivity().getResources().getDimension(R.dimen.image_layout_height);
                        // Multiplying before dividing keeps integer precision: a height of 440 px
                        // gives 440 * 6 / 22 = 120 px of padding.
                        int topPadding = imageLayoutHeight * 6/22;
                        imageView.setPadding(0, topPadding, 0, 0);
                        imageViewBadge.setVisibility(View.VISIBLE);

                    } else {
                        imageView.setPadding(0, 0, 0, 0);
                        imageViewBadge.setVisibility(View.GONE);
                    }

                    // Picasso shows book_cover_placeholder while loading and on error, and applies
                    // RoundedCornersTransform(10, 0) to the loaded bitmap.
                    Picasso.with(getActivity())
                            .load(gridItem.getFlatImage())
                            .placeholder(R.drawable.book_cover_placeholder)
                            .error(R.drawable.book_cover_placeholder)
                            .transform(new RoundedCornersTransform(10, 0))
                            .into(imageView);

                    titleTextView.setText(gridItem.getTitle());
                    descriptionTextView.setText(gridItem.getDescriptionLong());

                }
            }
        }.execute();

    }


    /**
     * Sets every row, its image and its button to GONE. In this class it is called only for a paid
     * book with no entitlement.
     */
    public void hideLanguages() {

        downloadImage.setVisibility(View.GONE);
        downloadImageEN.setVisibility(View.GONE);
        downloadImageNO.setVisibility(View.GONE);
        downloadImageDA.setVisibility(View.GONE);
        downloadImageSW.setVisibility(View.GONE);

        downloadImageButton.setVisibility(View.GONE);
        downloadImageButtonEN.setVisibility(View.GONE);
        downloadImageButtonNO.setVisibility(View.GONE);
        downloadImageButtonSW.setVisibility(View.GONE);
        downloadImageButtonDA.setVisibility(View.GONE);

        cnRelativeLayoutDownloadImage.setVisibility(View.GONE);
        enRelativeLayoutDownloadImage.setVisibility(View.GONE);
        daRelativeLayoutDownloadImage.setVisibility(View.GONE);
        svRelativeLayoutDownloadImage.setVisibility(View.GONE);
        noRelativeLayoutDownloadImage.setVisibility(View.GONE);
    }

    /**
     * Receives the Play inventory from GooglePlaySubActivity. Each flag becomes true exactly when
     * the inventory holds a purchase for that language's SKU from MetaData, overwriting earlier
     * values. The icons are then recomputed, and showSelectedLan reapplies the user's
     * subscriptions and bundles on top of these flags.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(LOG_TAG, inventory.toString());
            Purchase subEnPurchase = inventory.getPurchase(MetaData.getBillingSKUEN());
            Purchase subCnPurchase = inventory.getPurchase(MetaData.getBillingSKUCN());
            Purchase subNoPurchase = inventory.getPurchase(MetaData.getBillingSKUNO());
            Purchase subDaPurchase = inventory.getPurchase(MetaData.getBillingSKUDA());
            Purchase subSvPurchase = inventory.getPurchase(MetaData.getBillingSKUSV());

            // Assigning in both directions means a missing purchase clears a flag that an earlier
            // step had set.
            hasSubscriptionEn = subEnPurchase != null ? true : false;
            hasSubscriptionCn = subCnPurchase != null ? true : false;
            hasSubscriptionNo = subNoPurchase != null ? true : false;
            hasSubscriptionDa = subDaPurchase != null ? true : false;
            hasSubscriptionSv = subSvPurchase != null ? true : false;

            setDownloadButton();
            setDownloadButtonEN();
            setDownloadButtonNO();
            setDownloadButtonSW();
            setDownloadButtonDA();

            Log.d("showSelectedLan", "IABlistenerCall");
            showSelectedLan();


        }
    };

    /**
     * Refreshes entitlements and rows each time the page resumes. mCW must be built before the
     * task, because the disk checks the task reaches call getDir on it. The task goes to the
     * thread pool so that it is not queued behind images downloads, which use the serial executor.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLanguagesCalled = false;
        mCW = new ContextWrapper(getActivity());

        //get the logged in user info again
        loggedInUser = SharedPrefs.getLocalUser();

        //load showLanguages after IAB library initialization
        new ShowLanguagesAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Clears the downloaded flags so the next resume rebuilds them from the disk check. Downloads
     * that are already running are not cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();

        mBookIsDownloaded = false;
        mBookIsDownloadedEN = false;
        mBookIsDownloadedDA = false;
        mBookIsDownloadedNO = false;
        mBookIsDownloadedSW = false;

        // Matches the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(mBroadcastReceiverLoginClosed);
    }



    /**
     * Derives the CN folders from the URL and reports whether the book is unpacked. Splitting on /
     * gives the scheme with its colon, an empty part and the host at indexes 0 to 2, then the
     * language folder, the book folder and the zip name. The URL needs at least six parts. For a
     * zip named story.zip, the book folder is story.0 and everything sits under
     * images/language/book in the app's private storage.
     */
    private boolean checkIfBookDownloaded() {

        // A null URL, or one without a slash, counts as not downloaded and leaves the location
        // fields as they were.
        if (mUrlLanguageString == null || !mUrlLanguageString.contains("/"))
            return false;

        //Gets /data as a location
        File directoryPath = mCW.getDir("images", Context.MODE_PRIVATE);
        //Create an imageDir inside the directoryPath
        String[] arrayLocations = mUrlLanguageString.split("/");
        String languageDir = arrayLocations[3];
        String bookDir = arrayLocations[4];
        String bookZipFile = arrayLocations[5];
        // The dot is escaped because split takes a regex. Only the part before the first dot is
        // kept, so a.b.zip gives the folder a.0.
        String[] arrayZipFile = bookZipFile.split("\\.");
        String bookDirForAllLanguages = arrayZipFile[0] + ".0";
        Log.d("readfile", "checkIfBookDownloaded: "+arrayLocations[0]+ "   "+ arrayLocations[1]+ "   " +arrayLocations[2]);
        // These fields are set even when the check fails, and the download tasks rely on them;
        // setDownloadButton reaches this method through canReadBook.
        mBookLocationFile = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages);
        mJsonLocationFile = new File(mBookLocationFile, "book-data");
        mImagesLocationFile = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + "IMAGES");
        mMp3LocationFile = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages + File.separator + "MP3");

        Log.d("download", "checkIfBookDownloaded: "+mBookLocationFile.getAbsolutePath()+ " " + mJsonLocationFile.getAbsolutePath()+ " " + mImagesLocationFile.getAbsolutePath() + " " + mMp3LocationFile.getAbsolutePath());
        File file =  new File(mJsonLocationFile + ".json");
        File file2 = new File(mImagesLocationFile + File.separator + "0.jpg");
        // Downloaded means book-data.json exists and is a file, and IMAGES/0.jpg exists; the MP3
        // folder is not checked.
        if (file.exists() && !file.isDirectory() && file2.exists())
            return true;
        return false;
    }

    /**
     * English counterpart of checkIfBookDownloaded, filling the EN location fields from
     * mUrlLanguageStringEN.
     */
    private boolean checkIfBookDownloadedEN() {

        if (mUrlLanguageStringEN== null || !mUrlLanguageStringEN.contains("/"))
            return false;

        //Gets /data as a location
        File directoryPath = mCW.getDir("images", Context.MODE_PRIVATE);
        //Create an imageDir inside the directoryPath
        String[] arrayLocations = mUrlLanguageStringEN.split("/");
        String languageDir = arrayLocations[3];
        String bookDir = arrayLocations[4];
        String bookZipFile = arrayLocations[5];
        String[] arrayZipFile = bookZipFile.split("\\.");
        String bookDirForAllLanguages = arrayZipFile[0] + ".0";
        mBookLocationFileEN = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages);
        mJsonLocationFileEN = new File(mBookLocationFileEN, "book-data");
        mImagesLocationFileEN = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + "IMAGES");
        mMp3LocationFileEN = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages + File.separator + "MP3");

        File file =  new File(mJsonLocationFileEN + ".json");
        File file2 = new File(mImagesLocationFileEN + File.separator + "0.jpg");
        if (file.exists() && !file.isDirectory() && file2.exists())
            return true;
        return false;
    }

    /**
     * Norwegian counterpart, filling the NO location fields from mUrlLanguageStringNO.
     */
    private boolean checkIfBookDownloadedNO() {

        if (this.mUrlLanguageStringNO == null || !this.mUrlLanguageStringNO.contains("/"))
            return false;

        //Gets /data as a location
        File directoryPath = mCW.getDir("images", Context.MODE_PRIVATE);
        //Create an imageDir inside the directoryPath
        String[] arrayLocations = this.mUrlLanguageStringNO.split("/");
        String languageDir = arrayLocations[3];
        String bookDir = arrayLocations[4];
        String bookZipFile = arrayLocations[5];
        String[] arrayZipFile = bookZipFile.split("\\.");
        String bookDirForAllLanguages = arrayZipFile[0] + ".0";
        this.mBookLocationFileNO = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages);
        this.mJsonLocationFileNO = new File(this.mBookLocationFileNO, "book-data");
        this.mImagesLocationFileNO = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + "IMAGES");
        this.mMp3LocationFileNO = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages + File.separator + "MP3");

        File file =  new File(this.mJsonLocationFileNO + ".json");
        File file2 = new File(this.mImagesLocationFileNO + File.separator + "0.jpg");
        if (file.exists() && !file.isDirectory() && file2.exists())
            return true;
        return false;
    }

    /**
     * Swedish counterpart, filling the SW location fields from mUrlLanguageStringSW.
     */
    private boolean checkIfBookDownloadedSW() {

        if (this.mUrlLanguageStringSW == null || !this.mUrlLanguageStringSW.contains("/"))
            return false;

        //Gets /data as a location
        File directoryPath = mCW.getDir("images", Context.MODE_PRIVATE);
        //Create an imageDir inside the directoryPath
        String[] arrayLocations = this.mUrlLanguageStringSW.split("/");
        String languageDir = arrayLocations[3];
        String bookDir = arrayLocations[4];
        String bookZipFile = arrayLocations[5];
        String[] arrayZipFile = bookZipFile.split("\\.");
        String bookDirForAllLanguages = arrayZipFile[0] + ".0";
        this.mBookLocationFileSW = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages);
        this.mJsonLocationFileSW = new File(this.mBookLocationFileSW, "book-data");
        this.mImagesLocationFileSW = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + "IMAGES");
        this.mMp3LocationFileSW = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages + File.separator + "MP3");

        File file =  new File(this.mJsonLocationFileSW + ".json");
        File file2 = new File(this.mImagesLocationFileSW + File.separator + "0.jpg");
        if (file.exists() && !file.isDirectory() && file2.exists())
            return true;
        return false;
    }

    /**
     * Danish counterpart, filling the DA location fields from mUrlLanguageStringDA.
     */
    private boolean checkIfBookDownloadedDA() {

        if (this.mUrlLanguageStringDA == null || !this.mUrlLanguageStringDA.contains("/"))
            return false;

        //Gets /data as a location
        File directoryPath = mCW.getDir("images", Context.MODE_PRIVATE);
        //Create an imageDir inside the directoryPath
        String[] arrayLocations = this.mUrlLanguageStringDA.split("/");
        String languageDir = arrayLocations[3];
        String bookDir = arrayLocations[4];
        String bookZipFile = arrayLocations[5];
        String[] arrayZipFile = bookZipFile.split("\\.");
        String bookDirForAllLanguages = arrayZipFile[0] + ".0";
        this.mBookLocationFileDA = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages);
        this.mJsonLocationFileDA = new File(this.mBookLocationFileDA, "book-data");
        this.mImagesLocationFileDA = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + "IMAGES");
        this.mMp3LocationFileDA = new File(directoryPath + File.separator + languageDir + File.separator + bookDir + File.separator + bookDirForAllLanguages + File.separator + "MP3");

        File file =  new File(this.mJsonLocationFileDA + ".json");
        File file2 = new File(this.mImagesLocationFileDA + File.separator + "0.jpg");
        if (file.exists() && !file.isDirectory() && file2.exists())
            return true;
        return false;
    }

    /**
     * The disk check is the left operand, so it always runs and sets the CN location fields before
     * canReadOrDownload is asked; both must hold.
     */
    private Boolean canReadBook(){
        if (checkIfBookDownloaded() && canReadOrDownload())
            return true;
        return false;
    }

    /**
     * Same pairing for English: the EN disk check first, then the shared entitlement test.
     */
    private Boolean canReadBookEN() {
        if (checkIfBookDownloadedEN() && canReadOrDownload())
            return true;
        return false;
    }

    /**
     * Same pairing for Norwegian.
     */
    private Boolean canReadBookNO() {
        if (checkIfBookDownloadedNO() && canReadOrDownload())
            return true;
        return false;
    }

    /**
     * Same pairing for Swedish.
     */
    private Boolean canReadBookSW() {
        if (checkIfBookDownloadedSW() && canReadOrDownload())
            return true;
        return false;
    }

    /**
     * Same pairing for Danish.
     */
    private Boolean canReadBookDA() {
        if (checkIfBookDownloadedDA() && canReadOrDownload())
            return true;
        return false;
    }

    /**
     * Does nothing in the background; its purpose is to run onPostExecute on the main thread after
     * onResume has returned.
     */
    private class ShowLanguagesAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Starts billing and applies the state known so far. It creates a SubscriptionService
            // reporting to gotPlansListener and a GooglePlaySubActivity built with
            // mGotInventoryListener, sets the five icons from the flags as they stand, then calls
            // showSelectedLan. Both listeners later repeat the icon step with newer flags.
            super.onPostExecute(aVoid);

            //start the IAB library
            subscriptionService = new SubscriptionService(gotPlansListener);
            new GooglePlaySubActivity(getActivity(), mGotInventoryListener);

            setDownloadButton();
            setDownloadButtonEN();
            setDownloadButtonNO();
            setDownloadButtonSW();
            setDownloadButtonDA();

            showSelectedLan();

            loadingTextView.setVisibility(View.INVISIBLE);

            subscriptionService.flagEndAsync();
        }
    }


    /**
     * Decides the CN icon and unlock flag. On disk and entitled, the row is marked downloaded and
     * gets the play icon. Otherwise, for a user with a subscription list, an Active cn entry sets
     * mUnlock and the method returns either way, leaving the icon unchanged.
     */
    private void setDownloadButton() {

        if (canReadBook()) {//check if existed folder

            mBookIsDownloaded = true;
            downloadImageButton.setImageResource(R.drawable.play_button);

        } else {//not existed

            //check json of user before

            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getLanguage().equals("cn") && subscription.getState().equals("Active")) {
                        //download, subscribe, login
                        mUnlock = true;
                        return;
                    }
                }

                return;
            }
            // Reached only without a subscription list. A Play or bundle flag unlocks; so does a
            // paid book when subscriptionService reports no active plan. Only a free book, or an
            // active plan, gets the download icon.
            if (hasSubscriptionCn) {
                //download, subscribe, login

                mUnlock = true;
                return;
            }

            if (!subscriptionService.getHasActiveSubscription() && book.getFreebook() != 1) {

                //user not active
                //download, subscribe, login

                mUnlock = true;
                return;
            }

            downloadImageButton.setImageResource(R.drawable.button_download);
        }
    }

    /**
     * English version of setDownloadButton: it matches en subscriptions and hasSubscriptionEn, and
     * updates the EN icon and downloaded flag.
     */
    private void setDownloadButtonEN() {
        if (canReadBookEN()) {
            mBookIsDownloadedEN = true;
            downloadImageButtonEN.setImageResource(R.drawable.play_button);
        } else {

            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getLanguage().equals("en") && subscription.getState().equals("Active")) {
                        //download, subscribe, login

                        mUnlock = true;
                        return;
                    }
                }

                return;
            }

            if (hasSubscriptionEn) {
                //download, subscribe, login

                mUnlock = true;
                return;
            }

            if (!subscriptionService.getHasActiveSubscription() && book.getFreebook() != 1) {
                //user not active
                //download, subscribe, login

                mUnlockEN = true;
                return;
            }
            downloadImageButtonEN.setImageResource(R.drawable.button_download);
        }
    }

    /**
     * Norwegian version of setDownloadButton: it matches no subscriptions and hasSubscriptionNo,
     * and updates the NO icon and downloaded flag.
     */
    private void setDownloadButtonNO() {
        if (canReadBookNO()) {
            mBookIsDownloadedNO = true;
            downloadImageButtonNO.setImageResource(R.drawable.play_button);
        } else {//not existed

            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getLanguage().equals("no") && subscription.getState().equals("Active")) {
                        //download, subscribe, login

                        mUnlock = true;
                        return;
                    }
                }

                return;
            }

            if (hasSubscriptionNo) {
                //download, subscribe, login

                mUnlock = true;
                return;
            }

            if (!subscriptionService.getHasActiveSubscription() && book.getFreebook() != 1) {
                //user not active
                //download, subscribe, login

                mUnlockNO = true;
                return;
            }

            downloadImageButtonNO.setImageResource(R.drawable.button_download);
        }
    }

    /**
     * Swedish version of setDownloadButton: it matches sv subscriptions and hasSubscriptionSv, and
     * updates the SW icon and downloaded flag.
     */
    private void setDownloadButtonSW() {
        if (canReadBookSW()) {
            mBookIsDownloadedSW = true;
            downloadImageButtonSW.setImageResource(R.drawable.play_button);
        } else {//not existed

            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getLanguage().equals("sv") && subscription.getState().equals("Active")) {
                        //download, subscribe, login

                        mUnlock = true;
                        return;
                    }
                }

                return;
            }

            if (hasSubscriptionSv) {
                //download, subscribe, login

                mUnlock = true;
                return;
            }

            if (!subscriptionService.getHasActiveSubscription() && book.getFreebook() != 1) {
                //user not active
                //download, subscribe, login

                mUnlockSW = true;
                return;
            }

            downloadImageButtonSW.setImageResource(R.drawable.button_download);
        }
    }

    /**
     * Danish version of setDownloadButton: it matches da subscriptions and hasSubscriptionDa, and
     * updates the DA icon and downloaded flag.
     */
    private void setDownloadButtonDA() {
        if (canReadBookDA()) {
            mBookIsDownloadedDA = true;
            downloadImageButtonDA.setImageResource(R.drawable.play_button);
        } else {//not existed

            if (loggedInUser != null && loggedInUser.getSubscriptions()!= null){
                for (SubscriptionModel subscription : loggedInUser.getSubscriptions()) {
                    if (subscription.getLanguage().equals("da") && subscription.getState().equals("Active")) {
                        //download, subscribe, login

                        mUnlock = true;
                        return;
                    }
                }

                return;
            }

            if (hasSubscriptionDa) {
                //download, subscribe, login

                mUnlock = true;
                return;
            }

            if (!subscriptionService.getHasActiveSubscription() && book.getFreebook() != 1) {
                //user not active
                //download, subscribe, login

                mUnlockDA = true;
                return;
            }

            downloadImageButtonDA.setImageResource(R.drawable.button_download);
        }

    }

    /**
     * Picks download_failed when Network reports a connection and download_failed_offline
     * otherwise; shows nothing when the fragment is detached.
     */
    public void showDownloadFailedMessage() {

        if(getActivity() != null) {
            if (network.isNetworkAvailable()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.download_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.download_failed_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Delegates to the activity's subscribeOrLogin with both arguments false.
     */
    private void subscribeOrLogin() {
        ((GridViewActivity) getActivity()).subscribeOrLogin(false, false);
    }

    /**
     * First step of the CN chain: it downloads the language zip into the book folder, unpacks it,
     * and on success starts FetchZipBookDataImages.
     */
    public class FetchZipBookData extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                // Set here, on the worker thread, not at the moment of the tap.
                isDownloading = true;
                mDownloadFailed = false;
                // mkdirs uses the folder chosen by checkIfBookDownloaded; the zip is saved inside
                // it as zippedFile.
                mBookLocationFile.mkdirs();
                File file = new File(mBookLocationFile, "zippedFile");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                // getContentLength gives the length as an int, or -1 when the server sends none.
                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                // total is a long, so total * 100 does not overflow where an int would: 30,000,000
                // bytes times 100 is 3,000,000,000, above 2,147,483,647. With 1,000,000 bytes
                // expected and 250,000 read, 25 is published.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                // Unpacks into the book folder, with a trailing slash on the target path, then
                // deletes the zip.
                Decompress d = new Decompress(file.getAbsolutePath(), mBookLocationFile.getAbsolutePath() + "/");
                d.unzip();
                file.delete();

            } catch (Exception e) {
                // Any exception, whether from the connection, the copy or the unpacking, marks the
                // chain as failed.
                e.printStackTrace();
                mDownloadFailed = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The language zip fills the first half of the ring: 25 percent shows as 12 and 100 as
            // 50.
            int pro = progress[0] / 2;
            donutProgress.setProgress(pro);

        }

        /**
         * Runs on the main thread. It chains to the images step only when the zip succeeded; a
         * failure, or a malformed images URL, resets the row and shows the message. The flag is
         * cleared at the end, so the images step starts from false.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            //Now start the ZIP for Communal files

            try {
                fetchZipBookDataImages = new FetchZipBookDataImages();
                URL url1 = new URL(mUrlCommunString);
                // execute() uses the serial executor, so images downloads of all languages run one
                // after another.
                if (!mDownloadFailed) fetchZipBookDataImages.execute(url1);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mDownloadFailed = true;
            }
            //reset the download state if the images download could not be started
            if (mDownloadFailed) {
                //Cancel the download notice
                isDownloading = false;
                downloadImageButton.setVisibility(View.VISIBLE);
                donutProgress.setVisibility(View.GONE);
                showDownloadFailedMessage();
            }
            //we can reset the variable now
            mDownloadFailed = false;

        }
    }

    /**
     * Second step of the CN chain: it downloads the images zip from mUrlCommunString into the CN
     * IMAGES folder as zippedFileImages and unpacks it with DecompressImages.
     */
    public class FetchZipBookDataImages extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                mImagesLocationFile.mkdirs();
                File file = new File(mImagesLocationFile, "zippedFileImages");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The same percentage as the language step; onProgressUpdate maps it onto the
                    // second half of the ring.
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                DecompressImages d = new DecompressImages(file.getAbsolutePath(), mImagesLocationFile.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailed = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // 25 percent of the images zip shows as 62, and 100 percent as 100.
            int pro = progress[0] / 2 + 50;
            progressInt = pro;
            donutProgress.setProgress(pro);
        }

        /**
         * Ends the chain on the main thread; the ring goes and the button returns whatever the
         * outcome.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            donutProgress.setVisibility(View.GONE);
            downloadImageButton.setVisibility(View.VISIBLE);

            // On success, setDownloadButton now finds the files and switches the icon to play. The
            // CHOSEN_LANGUAGE intent goes out through mCW's sendBroadcast, not through
            // LocalBroadcastManager, so it is sent even after the fragment has been detached.
            if (!mDownloadFailed) {
                //set states and show downloadimageview

                Map<String, String> props = new HashMap<String, String>();
                props.put("Book_id", String.valueOf(book.getReference()));
                props.put("Book_name", book.getTitle());

                setDownloadButton();
                Intent intent = new Intent("com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE");
                mCW.sendBroadcast(intent);

            } else {
                // On failure the row shows the download icon, and the flag stays true until the
                // next CN language step clears it when it starts.
                showDownloadFailedMessage();
                downloadImageButton.setImageResource(R.drawable.button_download);
                mDownloadFailed = true;
            }
            // Cleared in both cases, so the next tap starts a new download instead of cancelling
            // one.
            isDownloading = false;

        }
    }

    /**
     * English counterpart of FetchZipBookData, using the EN book folder, failure flag, downloading
     * flag and ring.
     */
    public class FetchZipBookDataEN extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                isDownloadingEn = true;
                mDownloadFailedEN = false;
                mBookLocationFileEN.mkdirs();
                File file = new File(mBookLocationFileEN, "zippedFile");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                Decompress d = new Decompress(file.getAbsolutePath(), mBookLocationFileEN.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedEN = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2;
            donutProgressEn.setProgress(pro);

        }

        /**
         * Same chaining as the CN step. The images zip is the same mUrlCommunString file, saved
         * again under the English IMAGES folder.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            try {
                fetchZipBookDataImagesEN = new FetchZipBookDataImagesEN();
                URL url1 = new URL(mUrlCommunString);
                if (!mDownloadFailedEN) fetchZipBookDataImagesEN.execute(url1);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mDownloadFailedEN = true;
            }
            if (mDownloadFailedEN) {
                //Cancel the download notice
                isDownloadingEn = false;
                downloadImageButtonEN.setVisibility(View.VISIBLE);
                donutProgressEn.setVisibility(View.GONE);
                showDownloadFailedMessage();
            }
            mDownloadFailedEN = false;

        }
    }

    /**
     * English images step: the shared zip goes into the EN IMAGES folder and is unpacked there.
     */
    public class FetchZipBookDataImagesEN extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                mImagesLocationFileEN.mkdirs();
                File file = new File(mImagesLocationFileEN, "zippedFileImages");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                DecompressImages d = new DecompressImages(file.getAbsolutePath(), mImagesLocationFileEN.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedEN = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2 + 50;
            progressInt = pro;
            donutProgressEn.setProgress(pro);
        }

        /**
         * Success recomputes the EN icon with setDownloadButtonEN and broadcasts CHOSEN_LANGUAGE
         * through mCW. Failure restores the download icon. Either way, isDownloadingEn is then
         * cleared.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            donutProgressEn.setVisibility(View.GONE);
            downloadImageButtonEN.setVisibility(View.VISIBLE);

            if (!mDownloadFailedEN) {
                //set states and show downloadimageview

                Map<String, String> props = new HashMap<String, String>();
                props.put("Book_id", String.valueOf(book.getReference()));
                props.put("Book_name", book.getTitle());


                setDownloadButtonEN();
                Intent intent = new Intent("com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE");
                mCW.sendBroadcast(intent);
            } else {
                showDownloadFailedMessage();
                downloadImageButtonEN.setImageResource(R.drawable.button_download);
                mDownloadFailedEN = true;
            }
            isDownloadingEn = false;

        }
    }



    /**
     * Norwegian counterpart of FetchZipBookData, using the NO book folder, failure flag,
     * downloading flag and ring.
     */
    public class FetchZipBookDataNO extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                isDownloadingNo = true;
                mDownloadFailedNO = false;
                mBookLocationFileNO.mkdirs();
                File file = new File(mBookLocationFileNO, "zippedFile");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                Decompress d = new Decompress(file.getAbsolutePath(), mBookLocationFileNO.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedNO = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2;
            donutProgressNo.setProgress(pro);

        }

        /**
         * Chains to the Norwegian images step, or resets the NO row and shows the message when the
         * zip or the images URL failed.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            try {
                fetchZipBookDataImagesNO = new FetchZipBookDataImagesNO();
                URL url1 = new URL(mUrlCommunString);
                if (!mDownloadFailedNO) fetchZipBookDataImagesNO.execute(url1);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mDownloadFailedNO = true;
            }
            if (mDownloadFailedNO) {
                //Cancel the download notice
                isDownloadingNo = false;
                downloadImageButtonNO.setVisibility(View.VISIBLE);
                donutProgressNo.setVisibility(View.GONE);
                showDownloadFailedMessage();
            }
            mDownloadFailedNO = false;

        }
    }

    /**
     * Norwegian images step: the shared zip goes into the NO IMAGES folder and is unpacked there.
     */
    public class FetchZipBookDataImagesNO extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                mImagesLocationFileNO.mkdirs();
                File file = new File(mImagesLocationFileNO, "zippedFileImages");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                DecompressImages d = new DecompressImages(file.getAbsolutePath(), mImagesLocationFileNO.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedNO = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2 + 50;
            progressInt = pro;
            donutProgressNo.setProgress(pro);
        }

        /**
         * Success recomputes the NO icon and broadcasts CHOSEN_LANGUAGE; failure restores the
         * download icon; isDownloadingNo is cleared afterwards.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            donutProgressNo.setVisibility(View.GONE);
            downloadImageButtonNO.setVisibility(View.VISIBLE);

            if (!mDownloadFailedNO) {
                //set states and show downloadimageview

                Map<String, String> props = new HashMap<String, String>();
                props.put("Book_id", String.valueOf(book.getReference()));
                props.put("Book_name", book.getTitle());

                setDownloadButtonNO();
                Intent intent = new Intent("com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE");
                mCW.sendBroadcast(intent);
            } else {
                showDownloadFailedMessage();
                downloadImageButtonNO.setImageResource(R.drawable.button_download);
                mDownloadFailedNO = true;
            }
            isDownloadingNo = false;

        }
    }


    /**
     * Swedish counterpart of FetchZipBookData, using the SW book folder and failure flag with the
     * Sv downloading flag and ring.
     */
    public class FetchZipBookDataSW extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                isDownloadingSv = true;
                mDownloadFailedSW = false;
                mBookLocationFileSW.mkdirs();
                File file = new File(mBookLocationFileSW, "zippedFile");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                Decompress d = new Decompress(file.getAbsolutePath(), mBookLocationFileSW.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedSW = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2;
            donutProgressSv.setProgress(pro);

        }

        /**
         * Chains to the Swedish images step, or resets the SW row and shows the message when the
         * zip or the images URL failed.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            try {
                fetchZipBookDataImagesSW = new FetchZipBookDataImagesSW();
                URL url1 = new URL(mUrlCommunString);
                if (!mDownloadFailedSW) fetchZipBookDataImagesSW.execute(url1);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mDownloadFailedSW = true;
            }
            if (mDownloadFailedSW) {
                //Cancel the download notice
                isDownloadingSv = false;
                downloadImageButtonSW.setVisibility(View.VISIBLE);
                donutProgressSv.setVisibility(View.GONE);
                showDownloadFailedMessage();
            }
            mDownloadFailedSW = false;

        }
    }


    /**
     * Swedish images step: the shared zip goes into the SW IMAGES folder and is unpacked there.
     */
    public class FetchZipBookDataImagesSW extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {


            try {
                mImagesLocationFileSW.mkdirs();
                File file = new File(mImagesLocationFileSW, "zippedFileImages");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                DecompressImages d = new DecompressImages(file.getAbsolutePath(), mImagesLocationFileSW.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedSW = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2 + 50;
            progressInt = pro;
            donutProgressSv.setProgress(pro);
        }

        /**
         * Success recomputes the SW icon and broadcasts CHOSEN_LANGUAGE; failure restores the
         * download icon; isDownloadingSv is cleared afterwards.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            donutProgressSv.setVisibility(View.GONE);
            downloadImageButtonSW.setVisibility(View.VISIBLE);

            if (!mDownloadFailedSW) {
                //set states and show downloadimageview

                Map<String, String> props = new HashMap<String, String>();
                props.put("Book_id", String.valueOf(book.getReference()));
                props.put("Book_name", book.getTitle());

                setDownloadButtonSW();
                Intent intent = new Intent("com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE");
                mCW.sendBroadcast(intent);
            } else {
                showDownloadFailedMessage();
                downloadImageButtonSW.setImageResource(R.drawable.button_download);
                mDownloadFailedSW = true;
            }
            isDownloadingSv = false;

        }
    }

    /**
     * Danish counterpart of FetchZipBookData, using the DA book folder, failure flag, downloading
     * flag and ring.
     */
    public class FetchZipBookDataDA extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                isDownloadingDa = true;
                mDownloadFailedDA = false;
                mBookLocationFileDA.mkdirs();
                File file = new File(mBookLocationFileDA, "zippedFile");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                Decompress d = new Decompress(file.getAbsolutePath(), mBookLocationFileDA.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedDA = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2;
            donutProgressDa.setProgress(pro);

        }

        /**
         * Chains to the Danish images step, or resets the DA row and shows the message when the
         * zip or the images URL failed.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            try {
                fetchZipBookDataImagesDA = new FetchZipBookDataImagesDA();
                URL url1 = new URL(mUrlCommunString);
                if (!mDownloadFailedDA) fetchZipBookDataImagesDA.execute(url1);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mDownloadFailedDA = true;
            }
            if (mDownloadFailedDA) {
                //Cancel the download notice
                isDownloadingDa = false;
                downloadImageButtonDA.setVisibility(View.VISIBLE);
                donutProgressDa.setVisibility(View.GONE);
                showDownloadFailedMessage();
            }
            mDownloadFailedDA = false;

        }
    }

    /**
     * Danish images step: the shared zip goes into the DA IMAGES folder and is unpacked there.
     */
    public class FetchZipBookDataImagesDA extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... params) {

            try {
                mImagesLocationFileDA.mkdirs();
                File file = new File(mImagesLocationFileDA, "zippedFileImages");
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();

                int totalSize = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / totalSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                DecompressImages d = new DecompressImages(file.getAbsolutePath(), mImagesLocationFileDA.getAbsolutePath() + "/");
                d.unzip();
                file.delete();


            } catch (Exception e) {
                e.printStackTrace();
                mDownloadFailedDA = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int pro = progress[0] / 2 + 50;
            progressInt = pro;
            donutProgressDa.setProgress(pro);
        }

        /**
         * On success the ring is hidden, the DA icon recomputed and CHOSEN_LANGUAGE broadcast
         * through mCW; on failure the download icon returns. isDownloadingDa is cleared in both
         * cases.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            if(!mDownloadFailedDA) {
                donutProgressDa.setVisibility(View.GONE);
                downloadImageButtonDA.setVisibility(View.VISIBLE);

                //set states and show downloadimageview

                Map<String, String> props = new HashMap<String, String>();
                props.put("Book_id", String.valueOf(book.getReference()));
                props.put("Book_name", book.getTitle());

                setDownloadButtonDA();
                Intent intent = new Intent("com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE");
                mCW.sendBroadcast(intent);
            }else{
                showDownloadFailedMessage();
                downloadImageButtonDA.setImageResource(R.drawable.button_download);
                mDownloadFailedDA = true;
            }
            isDownloadingDa = false;

        }
    }

}
