/*
 * Runs the main bookshelf screen. It groups books from the local database into rows by partner and
 * by category, and shows them in one of three views: a home shelf that can be filtered by age, a
 * library of downloaded books, and a list of purchased books. One download task per partner fills
 * the database. When the last task finishes, SetAgeData rebuilds the shared mainData list on a
 * background thread and createBooks draws it on the main thread; SetLibraryData does the same job
 * for the library and purchased views. The overlay screens are fragments created once in
 * initialize and added to their containers on demand, and onBackPressed closes them one layer at a
 * time. Receivers registered in onStart and unregistered in onStop react to the configuration
 * becoming ready, to the login screen closing, to downloads and to pop-up requests.
 */
package com.quasadex.Bookshelf.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.crashlytics.android.Crashlytics;
import com.mukesh.tinydb.TinyDB;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.adapters.MyLibraryAdapter;
import com.quasadex.Bookshelf.adapters.PartnerAdapter;
import com.quasadex.Bookshelf.adapters.SectionBookAdapter;
import com.quasadex.Bookshelf.adapters.SectionBundleAdapter;
import com.quasadex.Bookshelf.adapters.ViewTutorialPagerAdapter;
import com.quasadex.Bookshelf.fragments.ChildRegistrationFragment;
import com.quasadex.Bookshelf.fragments.ChooseLanguageFragment;
import com.quasadex.Bookshelf.fragments.CouponFragment;
import com.quasadex.Bookshelf.fragments.EditChildProfile;
import com.quasadex.Bookshelf.fragments.FilterBooksFragment;
import com.quasadex.Bookshelf.fragments.ForgetPasswordFragment;
import com.quasadex.Bookshelf.fragments.GooglePlayFragment;
import com.quasadex.Bookshelf.fragments.LoginFragment;
import com.quasadex.Bookshelf.fragments.ParentalGateFragment;
import com.quasadex.Bookshelf.fragments.PartnerPopUpFragment;
import com.quasadex.Bookshelf.fragments.PrivacyPolicyFragment;
import com.quasadex.Bookshelf.fragments.PurchaseBundleFragment;
import com.quasadex.Bookshelf.fragments.QRCouponDialog;
import com.quasadex.Bookshelf.fragments.SelectAvatarFragment;
import com.quasadex.Bookshelf.fragments.SettingsFragment;
import com.quasadex.Bookshelf.fragments.SignUpFragment;
import com.quasadex.Bookshelf.fragments.SubscriptionFragment;
import com.quasadex.Bookshelf.fragments.SupportFragment;
import com.quasadex.Bookshelf.fragments.SwitchAccountFragment;
import com.quasadex.Bookshelf.fragments.TermsAndConditionsFragment;
import com.quasadex.Bookshelf.fragments.VerifySecurityCodeFragment;
import com.quasadex.Bookshelf.iab.SubscriptionService;
import com.quasadex.Bookshelf.ioc.IocContainer;
import com.quasadex.Bookshelf.models.AgeGroup;
import com.quasadex.Bookshelf.models.BundleModel;
import com.quasadex.Bookshelf.models.Category;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.ConfigurationModel;
import com.quasadex.Bookshelf.models.Event;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.MainItem;
import com.quasadex.Bookshelf.models.Partner;
import com.quasadex.Bookshelf.models.PrepaidCardModel;
import com.quasadex.Bookshelf.models.PromotionModel;
import com.quasadex.Bookshelf.models.PurchasedBook;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.modules.Ads;
import com.quasadex.Bookshelf.repository.QuasadexApiService;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.ConfigurationService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.MetaData;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.Network;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnDateSetListener so onDateSet can pass a picked date to whichever child profile
 * screen is open. Implements QRCouponDialog.Host so the coupon dialog opened by
 * openAskDialogCouponBundle can call back into this activity.
 */
public class GridViewActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener, QRCouponDialog.Host {

    /**
     * The recommendation button and its label. onResume and the login-closed receiver show them
     * only when both a local user and a local child are stored. Whenever these two are shown, the
     * age buttons are hidden, and the other way round.
     */
    private TextView recommendedTextView;
    private ImageView recommendedImageView;

    /**
     * Adapter of the top promotion pager. createBooks replaces its promotion list after each
     * rebuild, and the auto-scroll runnable reads its count to know when to wrap back to the first
     * page.
     */
    private SectionBundleAdapter sectionBundleAdapter;

    /**
     * Runnable for the automatic switch of the promotion images at the top
     */
    private Runnable update;

    /**
     * Locally stored user, child and configuration
     */
    private UserModel localUser;
    private ChildModel localChild;
    ConfigurationModel localModel;

    /**
     * Created in onCreate on the main thread. Runnables posted to it from the background Timer
     * thread therefore move the pager on the UI thread.
     */
    private Handler handler;
    /**
     * The page the auto-scroll runnable moves to next. It is incremented after each move and set
     * back to zero when the pager is showing its last page.
     */
    private int currentBundlePage;

    /**
     * Currently shown view: 0 home, 1 my library, 2 purchased books
     */
    private int shownView;
    /**
     * Set when the tutorial closes and cleared again in openViewTutorial. This stops the scroll
     * listener's swipe-past-the-end check from closing a tutorial that is already closed.
     */
    private boolean initCalled;

    /**
     * Array lists for books, promotions images and filters
     */
    private List<GridItem> arrayListBooks;
    private ArrayList<PromotionModel> promotionModelArrayList;
    /**
     * Promotions shown between home sections. The digit at the end of each group name picks the
     * section they follow in createBooks. The list is sorted before drawing.
     */
    private ArrayList<PromotionModel> promoInnerArrayList;
    /**
     * Sections currently being displayed. createData fills this list on background threads, and
     * createBooks and createBooksMl read it on the main thread. Every AsyncTask access therefore
     * locks on this one object, which initialize creates and nothing reassigns.
     */
    private ArrayList<MainItem> mainData;
    /**
     * Partners from the configuration, followed by the visible categories, which are wrapped as
     * Partner objects. createData turns each entry into at most one section.
     */
    private List<Partner> mainDataList;
    private List<Fragment> bundleFragments;
    /**
     * Patterns built by recommendedClicked from the stored filter list. Each is the trimmed filter
     * name wrapped in % wildcards before it goes to the DAO.
     */
    private List<String> arrayListValuesFilters;
    /**
     * Backing list of the search results adapter. It is cleared and refilled in place on each text
     * change, so the adapter keeps seeing the same list object.
     */
    private List<GridItem> searchArrayList;
    /**
     * Coupon code kept from openAskDialogCouponBundle until the dialog's confirm answer reaches
     * onSuccessDialogQrCoupon, which sends it for activation.
     */
    private String cardCode;
    /**
     * Promotion language used in initialize: "CN" when the stored language is CN, otherwise "EN".
     * createBooks later overwrites it with the stored language unchanged.
     */
    private String contentLanguage;

    /**
     * Permission request codes
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    /**
     * These request codes must stay distinct, because onRequestPermissionsResult tells the three
     * requests apart with a switch on them.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 123;

    /**
     * Additional boolean controllers/checkers
     */
    private boolean isWebViewOpen; // are we on the webview or not
    private boolean isEightClicked; // for the 10-12 button
    private boolean isSeventhClicked; // for the 8-10 button
    private boolean isSixClicked; // for the 6-8 button
    private boolean isFourClicked; // for the 4-6 button
    private boolean isTwoClicked; // for the 2-4 button
    private boolean isZeroClicked; // for the 0-2 button
    /**
     * Set in onRequestPermissionsResult when the camera permission is refused while the settings
     * screen is open.
     */
    private boolean isShowCameraDialog;
    private boolean openSubscription = false; // flag when the subscription window is about to open
    private int numberPartners; // partner fetches still pending

    /**
     * ProgressBar and Network controllers
     */
    private ProgressBar mProgressBar;
    /**
     * Checked in onResume and in the purchased-books failure handler to choose the offline
     * message.
     */
    private Network network;

    /**
     * Views of the main screen
     */
    private LinearLayout ageLinearLayout;
    private ImageView avatarImageView;
    private ImageView bannerImageView;
    private ImageView bannerTwoImageView;
    private ImageView closeEditTextImageView;
    /**
     * Pager used to delete downloaded books. onBackPressed and onResume test its visibility to
     * decide whether it is open and needs closing.
     */
    private ViewPager deleteBooksViewPager;
    private ImageView expandImageMainItem;
    private ImageView filterBooksImageView;
    private ImageView homeImageView;
    private LinearLayout linearLayout;
    private LinearLayout linearLayoutBanners;
    private LinearLayout linearLayoutMainItem;
    private LinearLayout linearLayoutMl;
    private MyLibraryAdapter myLibraryAdapter;
    private ImageView myLibraryImageView;
    private NestedScrollView nestedScrollView;
    private NestedScrollView nestedScrollViewMl;
    private ImageView purchaseButton;
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayoutMainItem;
    private EditText searchEditText;
    private ListView searchListView;
    private ImageView searchMagnifyingGlassImageView;
    private ImageView settingsImageView;
    private TextView titleMainItem;
    /**
     * Pager for reading books, filled by openBook. Its visibility is the open/closed state checked
     * by onBackPressed and onResume.
     */
    private ViewPager viewPager;
    private ViewPager viewPagerBundles;
    /**
     * Three-page tutorial pager. Its page listener keeps the radio indicators in step and closes
     * the tutorial when the user swipes past the last page.
     */
    private ViewPager viewPagerViewTutorial;
    private ImageView whiteLineImageView;
    private TextView zeroTextView;
    private TextView twoTextView;
    private TextView fourTextView;
    private TextView sixTextView;
    private TextView seventhTextView;
    private TextView eightTextView;

    /**
     * All the different fragments that exist in the UI
     */
    private FilterBooksFragment filterBooksFragment;
    public LoginFragment loginFragment;
    private PartnerPopUpFragment partnerPopUpFragment;
    private GooglePlayFragment googlePlayFragment;
    private SignUpFragment signUpFragment;
    private SettingsFragment settingsFragment;
    private VerifySecurityCodeFragment verifySecurityCodeFragment ;
    private ForgetPasswordFragment forgetPasswordFragment;
    private PrivacyPolicyFragment privacyPolicyFragment;
    private TermsAndConditionsFragment termsAndConditionsFragment;
    private SupportFragment supportFragment;
    private CouponFragment couponFragment;
    private PurchaseBundleFragment purchaseBundleFragment;
    private SubscriptionFragment subscriptionFragment;
    private ChooseLanguageFragment chooseLanguageFragment;
    private ChildRegistrationFragment childRegistrationFragment;
    private SelectAvatarFragment selectAvatarFragment;
    private SwitchAccountFragment switchAccountFragment;
    private EditChildProfile editChildProfileFragment;
    private ParentalGateFragment parentalGateFragment;

    /**
     * Service controllers
     */
    private ConfigurationService config;
    /**
     * Built with a null argument in initialize. openBook, setData and onResume call flagEndAsync
     * on it, onDestroy disposes it, and each of these calls logs and ignores a
     * NullPointerException.
     */
    private SubscriptionService subscriptionService;

    /**
     * Width to height ratio of the banners on phone and tablet
     */
    public static double PROMO_PHONE_WIDTH = 4.114285714285714;
    public static double PROMO_TABLET_WIDTH = 6.493150684931507;

    /**
     * Resize ratio values
     */
    double ratio;

    /**
     * Swipe refresh layouts, controllers and listeners
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * RadioGroup and RadioButtons for the tutorial pager
     */
    private RadioButton radioButton1;
    /**
     * Page indicators of the tutorial pager. They are shown only on portrait-only layouts, and
     * tapping one jumps the pager to its page.
     */
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioGroup radioGroup;

    /**
     * Static flags telling that books were deleted or changed and need to be reloaded
     */
    public static boolean bookDeleted;
    /**
     * Set by the download receiver. closeViewPager and refreshBook read it, and refreshBook clears
     * it before reloading. The field is static, so every instance of this activity sees the same
     * value.
     */
    public static boolean bookDownload;

    /**
     * Receiver for hide-system-UI requests; it does nothing
     */
    BroadcastReceiver mBroadcastReceiverHideSystemUI = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
        }
    };

    /**
     * Opens the partner pop up for the item sent in the broadcast
     */
    BroadcastReceiver mBroadcastReceiverStartFragment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the serializable "main_item" and the "number_books" string from the
            // broadcast to the partner pop-up, which opens only if it is not already showing.
            Bundle bundle = new Bundle();
            bundle.putSerializable("main_item", intent.getSerializableExtra("main_item"));
            bundle.putString("number_books", intent.getStringExtra("number_books"));
            openPartnerPopUp(bundle);
        }
    };

    /**
     * Refreshes the avatar, the recommendation controls and the books after the login screen closes
     */
    BroadcastReceiver mBroadcastReceiverLoginClosed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing isLogout as true makes setAvatarImageView ignore the empty avatar name and
            // pick one from the stored user and child.
            setAvatarImageView("", true);
            // The recommendation controls need both a stored user and a stored child; otherwise
            // the age buttons are shown. INVISIBLE keeps the space of the hidden views, while
            // onResume uses GONE.
            if (SharedPrefs.getLocalUser() == null || SharedPrefs.getLocalChild() == null) {
                recommendedImageView.setVisibility(View.INVISIBLE);
                recommendedTextView.setVisibility(View.INVISIBLE);
                ageLinearLayout.setVisibility(View.VISIBLE);
            } else {
                recommendedImageView.setVisibility(View.VISIBLE);
                recommendedTextView.setVisibility(View.VISIBLE);
                ageLinearLayout.setVisibility(View.INVISIBLE);
            }

            // Each home section adds at least two views, a title row and a book list. More than
            // one child therefore means the home shelf has been drawn. Only then are purchased
            // books refreshed and the shelf rebuilt for the account that is now signed in.
            if (linearLayout.getChildCount() > 1) {
                purchasedBook();
                new SetAgeData().execute();
            }
        }
    };

    /**
     * Once the configuration is ready, sets the age labels and loads the books,
     * fetching them first if the database is empty
     */
    BroadcastReceiver mBroadcastReceiverConfigReady = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            config = new ConfigurationService(); // reads the configuration now stored
            // Reads every stored book on a background thread. onPostExecute then decides on the
            // main thread whether the catalogue must be downloaded before drawing.
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, List<GridItem>> refreshList = new AsyncTask<Void, Void, List<GridItem>>() {
                @Override
                protected List<GridItem> doInBackground(Void... voids) {
                    return App.getInstance().getDb().userDao().getAll();
                }

                @Override
                protected void onPostExecute(List<GridItem> gridItems) {
                    super.onPostExecute(gridItems);
                    setAgeText(); // sets the age labels from the configuration
                    // A null result is treated like a filled database and goes straight to
                    // SetAgeData. Only an empty list starts the download; the last download task
                    // to finish then starts SetAgeData itself.
                    if (gridItems != null && gridItems.size() == 0) {
                        fetchAllBooks(); // fetches all the books from the API
                    } else {
                        new SetAgeData().execute();
                    }
                }
            };
            refreshList.execute();
        }
    };

    /**
     * Marks that the books changed so they are reloaded when the book pager closes
     */
    BroadcastReceiver mBroadcastReceiverBookDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bookDownload = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up first, so it is active for the rest of onCreate.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_gridview);
        Methods.setOrientation(this);
        // initialize must run before setOnClick and before the config step below. It finds the
        // views and creates mainData and the fragments these rely on. setOnClick in turn finds the
        // age labels that setAgeText later writes.
        initialize();
        setOnClick();
        // CONFIG_READY may have been sent before this activity was created
        if (SharedPrefs.getLocalConfig() != null) {
            // The receiver uses neither of its arguments, so calling it directly with a null
            // intent works the same as receiving the broadcast.
            mBroadcastReceiverConfigReady.onReceive(this, null);
        }

        handler = new Handler();
        update = new Runnable() {
            @Override
            public void run() {
                // Example with three pages. Ticks move to page 0 (no visible change at first),
                // then 1, then 2. On the next tick the pager is on its last page, so the counter
                // resets and the pager moves to 0; the counter then becomes 1 and the cycle
                // repeats.
                if (viewPagerBundles.getCurrentItem() == sectionBundleAdapter.getCount() - 1) {
                    currentBundlePage = 0;
                }
                viewPagerBundles.setCurrentItem(currentBundlePage++, true);
            }
        };

        // switches the top promotion image every 5 seconds, starting after 100 milliseconds
        Timer swipeTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only posts the runnable to the
        // main-thread handler instead of touching the pager directly.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 100, 5000);
    }

    /**
     * Finds the views, prepares the fragments and loads promotions and bundles
     */
    public void initialize() {
        // Reads the stored configuration. The config-ready receiver replaces it with a new
        // instance once a fresher configuration has been saved.
        config = new ConfigurationService();
        // Screen scale factor. createBooks, createBooksMl and setOnClick multiply base pixel sizes
        // by it when setting text sizes.
        ratio = Methods.getRatio(this);
        network = new Network(this);
        subscriptionService = new SubscriptionService(null);
        getDownloadedBookFolders();

        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        nestedScrollViewMl = (NestedScrollView) findViewById(R.id.nested_scroll_view_ml);
        linearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        linearLayoutMl = (LinearLayout) findViewById(R.id.linear_layout_ml);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        whiteLineImageView = (ImageView) findViewById(R.id.white_line_image_view);
        relativeLayoutMainItem = (RelativeLayout) findViewById(R.id.relative_layout_main_item);
        linearLayoutMainItem = (LinearLayout) findViewById(R.id.linear_layout_main_item);
        linearLayoutBanners = (LinearLayout) findViewById(R.id.linear_layout_banners);
        bannerImageView = (ImageView) findViewById(R.id.banner_image_view_main_item);
        bannerTwoImageView = (ImageView) findViewById(R.id.banner_two_image_view_main_item);
        titleMainItem = (TextView) findViewById(R.id.title_main_item);
        expandImageMainItem = (ImageView) findViewById(R.id.expand_image_view_main_item);
        viewPager = (ViewPager) findViewById(R.id.pager);
        deleteBooksViewPager = (ViewPager) findViewById(R.id.delete_books_pager);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioButton1 = (RadioButton) findViewById(R.id.page1);
        radioButton2 = (RadioButton) findViewById(R.id.page2);
        radioButton3 = (RadioButton) findViewById(R.id.page3);
        // Each indicator jumps the tutorial pager to its page. viewPagerViewTutorial is assigned a
        // few steps later, before any tap can arrive.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerViewTutorial.setCurrentItem(0);
            }
        });
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerViewTutorial.setCurrentItem(1);
            }
        });
        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerViewTutorial.setCurrentItem(2);
            }
        });

        viewPagerViewTutorial = (ViewPager) findViewById(R.id.pager_view_tutorial);
        viewPagerViewTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Counts consecutive scroll callbacks that report zero pixel offset. Any callback with
            // movement resets the count to zero.
            private int timerCounter = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: on the last page (position 2), the first callback with no offset raises
                // the count to 1 and the second raises it to 2. That passes the check below and
                // closes the tutorial, provided it has not been closed already.
                if (positionOffsetPixels == 0) {
                    timerCounter++;
                } else {
                    timerCounter = 0;
                }
                // closes the tutorial when the user keeps swiping past the last page
                if (timerCounter > 1 && position == 2 && !initCalled) {
                    timerCounter = 0;
                    closeViewTutorial();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps exactly one indicator checked to match the selected page. Positions other
                // than 0 to 2 leave the indicators unchanged.
                switch (position) {
                    case 0:
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                        radioButton3.setChecked(false);
                        break;
                    case 1:
                        radioButton2.setChecked(true);
                        radioButton1.setChecked(false);
                        radioButton3.setChecked(false);
                        break;
                    case 2:
                        radioButton3.setChecked(true);
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // sizes the top promotion pager from the available screen width
        viewPagerBundles = (ViewPager) findViewById(R.id.pager_bundles);
        // Portrait-only layouts put the pager below the top menu across the full screen width.
        // Other layouts put it to the right of the side menu, so the menu and white-line widths
        // are subtracted first. The height is the width divided by the banner's width-to-height
        // ratio.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            double width = Methods.getScreenWidth(this);
            // Example: a 1080 px wide phone gives 1080 / 4.1142857 = 262.5, which is cast to a 262
            // px pager height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width / PROMO_PHONE_WIDTH));
            params.addRule(RelativeLayout.BELOW, R.id.menu_bg);
            viewPagerBundles.setLayoutParams(params);
        } else {
            int menuWidth = (int) getResources().getDimension(R.dimen.menu_bg_width);
            int whiteLineWidth = (int) getResources().getDimension(R.dimen.white_line_width);
            double width = Methods.getScreenWidth(this) - menuWidth - whiteLineWidth;
            // Example: 1460 px left after the menu and white line gives 1460 / 6.4931507 = 224.85,
            // which is cast to a 224 px pager height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width / PROMO_TABLET_WIDTH));
            params.addRule(RelativeLayout.RIGHT_OF, R.id.menu_bg_white_line);
            viewPagerBundles.setLayoutParams(params);
        }

        recommendedImageView = (ImageView) findViewById(R.id.recommended_image_view);
        recommendedTextView = (TextView) findViewById(R.id.recommended_text_view);
        recommendedTextView.setTypeface(Methods.getTypeface(this));
        recommendedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendedClicked();
            }
        });
        ageLinearLayout = (LinearLayout) findViewById(R.id.age_linear_layout);

        contentLanguage = SharedPrefs.getLanguage();
        // Any stored language other than CN is treated as EN when choosing promotions.
        if (contentLanguage.equals("CN")) {
            contentLanguage = "CN";
        } else {
            contentLanguage = "EN";
        }

        // Locally saved promotions fill both lists first, so the pager has content straight away.
        // The API answer below replaces them only if it returns at least one promotion.
        promotionModelArrayList = Methods.searchPromotionModels(this, "top", contentLanguage);
        promoInnerArrayList = Methods.searchPromotionModels(this, "section", contentLanguage);
        sectionBundleAdapter = new SectionBundleAdapter(this, getSupportFragmentManager(), promotionModelArrayList);
        viewPagerBundles.setAdapter(sectionBundleAdapter);
        viewPagerBundles.setOffscreenPageLimit(6);

        // A null or empty answer keeps the saved promotions and does not rebuild the shelf. A
        // failure still rebuilds the shelf, using whatever promotions are stored locally.
        ApiService.getPromotions(new DataCallback<ArrayList<PromotionModel>>() {
            @Override
            public void success(@Nullable ArrayList<PromotionModel> result) {
                if (result != null && result.size() > 0) {
                    promotionModelArrayList.clear();
                    promoInnerArrayList.clear();
                    for (PromotionModel promotionModel : result) {
                        if (promotionModel.getGroup().equals("top")) {
                            if (SharedPrefs.getLanguage().equals("CN")) {
                                // Chinese users get copies of the English top promotions
                                if (promotionModel.getLanguage().equals("EN")) {
                                    PromotionModel copy = new PromotionModel();
                                    copy.setLanguage("CN");
                                    copy.setBaseImageUrl(promotionModel.getBaseImageUrl());
                                    copy.setDateCreated(promotionModel.getDateCreated());
                                    copy.setGroup(promotionModel.getGroup());
                                    copy.setId(promotionModel.getId());
                                    copy.setImageLarge(promotionModel.getImageLarge());
                                    copy.setImageSmall(promotionModel.getImageSmall());
                                    copy.setName(promotionModel.getName());
                                    copy.setOrder(promotionModel.getOrder());
                                    copy.setStatus(promotionModel.getStatus());
                                    copy.setUrl(promotionModel.getUrl());
                                    copy.setValidFrom(promotionModel.getValidFrom());
                                    copy.setValidTo(promotionModel.getValidTo());
                                    promotionModelArrayList.add(copy);
                                }
                                // In CN mode, each top promotion is skipped unless it is in EN;
                                // the English ones are added as CN copies.
                                continue;
                            }
                            if (promotionModel.getLanguage().equals(contentLanguage)) {
                                promotionModelArrayList.add(promotionModel);
                            }
                            continue;
                        }
                        // Only non-top groups reach this point, because every top promotion ended
                        // with continue above.
                        if (!promotionModel.getGroup().equals("top")) {
                            if (SharedPrefs.getLanguage().equals("CN")) {
                                if (promotionModel.getLanguage().equals("EN")) {
                                    PromotionModel copy = new PromotionModel();
                                    copy.setLanguage("CN");
                                    copy.setBaseImageUrl(promotionModel.getBaseImageUrl());
                                    copy.setDateCreated(promotionModel.getDateCreated());
                                    copy.setGroup(promotionModel.getGroup());
                                    copy.setId(promotionModel.getId());
                                    // In the section copies, every "en" in the large and small
                                    // image names is replaced with "cn". The top copies keep their
                                    // image names unchanged.
                                    copy.setImageLarge(promotionModel.getImageLarge().replace("en", "cn"));
                                    copy.setImageSmall(promotionModel.getImageSmall().replace("en", "cn"));
                                    copy.setName(promotionModel.getName());
                                    copy.setOrder(promotionModel.getOrder());
                                    copy.setStatus(promotionModel.getStatus());
                                    copy.setUrl(promotionModel.getUrl());
                                    copy.setValidFrom(promotionModel.getValidFrom());
                                    copy.setValidTo(promotionModel.getValidTo());
                                    promoInnerArrayList.add(copy);
                                }
                                continue;
                            }
                            if (promotionModel.getLanguage().equals(contentLanguage)) {
                                promoInnerArrayList.add(promotionModel);
                            }
                        }
                    }
                    // Section promotions are sorted by PromotionModel's natural order, and
                    // createBooks walks them in that order for each section.
                    Collections.sort(promoInnerArrayList);
                    sectionBundleAdapter.notifyDataSetChanged();
                    // Saves the full, unfiltered answer, so searchPromotionModels can serve it on
                    // a later start without the network.
                    Methods.addAllPromotionModels(GridViewActivity.this, result);
                    // Rebuilds the home shelf so the new section banners appear between the
                    // sections.
                    new SetAgeData().execute();
                }
            }

            @Override
            public void failure(Throwable e) {
                e.printStackTrace();
                new SetAgeData().execute();
            }
        });
        // Redraws the pager with the saved promotions right away. The callback above notifies the
        // adapter again once the network answer arrives.
        sectionBundleAdapter.notifyDataSetChanged();

        homeImageView = (ImageView) findViewById(R.id.home_image_view);
        myLibraryImageView = (ImageView) findViewById(R.id.my_library_image_view);
        filterBooksImageView = (ImageView) findViewById(R.id.filter_books_image_view);
        purchaseButton = (ImageView) findViewById(R.id.pruchase_button);
        settingsImageView = (ImageView) findViewById(R.id.settings_button);
        avatarImageView = (ImageView) findViewById(R.id.avatar);
        // Called with isLogout as true so the avatar matches the stored user and child from the
        // first frame.
        setAvatarImageView("", true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.dark_blue, R.color.blue, R.color.dark_blue);
            // The pull distance depends on the parent's measured height, which is known only after
            // layout. It is therefore set on the first global layout, and the listener then
            // removes itself so it runs once.
            mSwipeRefreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // limits the pull distance to two thirds of the parent or 133dp
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Example: a parent 1000 px tall at density 2.0 gives min(660, 266), so the
                    // pull must travel 266 px to trigger a refresh.
                    float distance = Math.min(((View) mSwipeRefreshLayout.getParent()).getHeight() * 0.66f, 133.0f * metrics.density);
                    mSwipeRefreshLayout.setDistanceToTriggerSync((int) distance);
                    ViewTreeObserver observer = mSwipeRefreshLayout.getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean). Older versions
                    // use removeGlobalOnLayoutListener instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Tints the spinner white. Its visibility is also one of the two busy signals read by
        // isRefreshing.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Methods.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);

        // Created here and never reassigned, because the background tasks lock on this exact
        // object.
        mainData = new ArrayList<>();

        // A fragment is created only when the layout has its container. The open and close methods
        // below use the field without a null check, so they depend on the container being present.
        if (findViewById(R.id.fragment_container_filter) != null) {
            filterBooksFragment = new FilterBooksFragment();
            filterBooksFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_partner_pop_up) != null) {
            partnerPopUpFragment = new PartnerPopUpFragment();
            partnerPopUpFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_settings) != null) {
            settingsFragment = new SettingsFragment();
            settingsFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_login) != null) {
            loginFragment = new LoginFragment();
            loginFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_forget_password) != null) {
            forgetPasswordFragment = new ForgetPasswordFragment();
            forgetPasswordFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_verify_security_code) != null) {
            verifySecurityCodeFragment = new VerifySecurityCodeFragment();
            verifySecurityCodeFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_coupon) != null) {
            couponFragment = new CouponFragment();
            couponFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_subscription) != null) {
            subscriptionFragment = new SubscriptionFragment();
            subscriptionFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_privacy_policy) != null) {
            privacyPolicyFragment = new PrivacyPolicyFragment();
            privacyPolicyFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_support) != null) {
            supportFragment = new SupportFragment();
            supportFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_terms_and_conditions) != null) {
            termsAndConditionsFragment = new TermsAndConditionsFragment();
            termsAndConditionsFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_google_play) != null) {
            googlePlayFragment = new GooglePlayFragment();
            googlePlayFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_sign_up) != null) {
            signUpFragment = new SignUpFragment();
            signUpFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_purchase_bundle) != null) {
            purchaseBundleFragment = new PurchaseBundleFragment();
            purchaseBundleFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_choose_language) != null) {
            chooseLanguageFragment = new ChooseLanguageFragment();
            chooseLanguageFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_child_registration) != null) {
            childRegistrationFragment = new ChildRegistrationFragment();
            childRegistrationFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_select_avatar) != null) {
            selectAvatarFragment = new SelectAvatarFragment();
            selectAvatarFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_switch_account) != null) {
            switchAccountFragment = new SwitchAccountFragment();
            switchAccountFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_edit_child_fragment) != null) {
            editChildProfileFragment = new EditChildProfile();
            editChildProfileFragment.setArguments(getIntent().getExtras());
        }
        if (findViewById(R.id.fragment_container_parental_gate) != null) {
            parentalGateFragment = new ParentalGateFragment();
            parentalGateFragment.setArguments(getIntent().getExtras());
        }

        // The cached user and child decide the recommendation controls in onResume. onStart and
        // setAvatarImageView refresh these fields from preferences.
        localUser = SharedPrefs.getLocalUser();
        localChild = SharedPrefs.getLocalChild();

        // The ad module is resolved from the container and may be absent. An ad that is already
        // showing is not shown again.
        Ads ads = (Ads) IocContainer.resolve(Ads.class);
        if (ads != null && !ads.isShowing()) {
            ads.showAd(this, Event.AppStart);
        }

        // The bundle list is kept in the static Methods.bundleModels. setData, choseLanguage and
        // reRenderView pass it to setBundleModels again later.
        ApiService.getBundles(new DataCallback<ArrayList<BundleModel>>() {
            @Override
            public void success(@Nullable ArrayList<BundleModel> result) {
                Methods.bundleModels = result;
                Methods.setBundleModels(GridViewActivity.this, result);
            }

            @Override
            public void failure(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Open a particular book selected
     * @param deleteBook whether to open the pager used for deleting downloaded books
     */
    public void openBook(boolean deleteBook) {

        // The caller must first set the book list on App and the selected position in Methods. The
        // search result click does both just before calling this method.
        arrayListBooks = App.getInstance().getBooks(); // the books currently set on the app
        int position = Methods.getBookPosition(); // position of the selected book

        // One pager page per book. When deleteBook is true, the adapter goes to the deletion pager
        // instead of the reading pager.
        SectionBookAdapter sectionBookAdapter = new SectionBookAdapter(this, getSupportFragmentManager(), arrayListBooks.size(), deleteBook);
        if (deleteBook) {
            if (deleteBooksViewPager != null) {
                deleteBooksViewPager.setAdapter(sectionBookAdapter);
                // Keeps three pages on each side of the current one, so swiping to nearby books
                // does not rebuild them.
                deleteBooksViewPager.setOffscreenPageLimit(3);
                deleteBooksViewPager.setCurrentItem(position);
                deleteBooksViewPager.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewPager != null) {
                viewPager.setAdapter(sectionBookAdapter);
                viewPager.setOffscreenPageLimit(3);
                viewPager.setCurrentItem(position);
                viewPager.setVisibility(View.VISIBLE);
            }
        }

        // A NullPointerException thrown from the billing helper here is logged and ignored, as in
        // setData and onResume.
        try {
            subscriptionService.flagEndAsync();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the settings icon as pressed or normal
     */
    public void setSettingsImageViewActive (boolean active) {
        if (active) {
            settingsImageView.setImageResource(R.drawable.icon_settings_pressed);
        } else {
            settingsImageView.setImageResource(R.drawable.icon_settings);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the sections of books shown for a view
     * @param number 0 home, 1 downloaded books, 2 purchased books
     * @param ageGroup the age range to filter the home view by, or null
     */
    public void createData(int number, String ageGroup) {
        // clears the main list of displayed partner books
        mainData.clear();
        // The partners are read from the configuration on each call, and each visible category is
        // appended after them. Sections therefore come in that order: partners first, then
        // categories.
        mainDataList = config.getPartners();

        // marks each configured partner and uses its name as the Chinese name
        for (Partner partner: mainDataList) {
            partner.setPartner(true);
            partner.setChineseName(partner.getName());
        }

        // if the category is visible is will add it to the main list
        for (Category category: config.getCategories()) {
            if (category.isVisible()) {
                // The category id becomes the entry id, and its English and Chinese titles become
                // the name and Chinese name. The name is what the category queries below match
                // against.
                Partner newPartner = new Partner(Integer.toString(category.getId()), category.getEnglishTitle(), category.getChineseTitle(), false, false, null, "");
                mainDataList.add(newPartner);
            }
        }

        // gets all the folders on the device that hold downloaded books
        Queue<File> downloadedFiles = getDownloadedBookFolders();

        // get the book ids from the downloaded files
        String[] pathParts;
        List<Integer> bookIdsDownloaded = new ArrayList<>();
        for (File fileBook: downloadedFiles) {
            // Example: a folder path ending in "/book_generated/123_EN" gives the last segment
            // "123_EN", and then the id 123. A segment without a numeric prefix before the
            // underscore makes parseInt throw.
            pathParts = fileBook.toString().split("/"); // splits the filename
            bookIdsDownloaded.add(Integer.parseInt(pathParts[pathParts.length - 1].split("_")[0])); // the book id is the prefix of the folder name
        }

        // if there aren't any books that have been purchased it creates an empty arraylist
        List<PurchasedBook.DataBean> purchasedBooks;
        if (SharedPrefs.getPurchasedBook() == null) {
            purchasedBooks = new ArrayList<>();
        } else {
            purchasedBooks = SharedPrefs.getPurchasedBook().getData();
        }

        Log.d("purchased", "createData: " + purchasedBooks.size());

        // builds one section per partner or category for the requested view
        for (Partner partner : mainDataList) {
            // purchased books
            if (number == 2 && SharedPrefs.getLocalUser() != null) {
                if (partner.isPartner()) {
                    List<GridItem> gridItems = new ArrayList<>();
                    GridItem tempGridItem;
                    // Each purchased book is matched by its old book id in the current language.
                    // Partners match on the partner id, and categories match a %name% pattern.
                    // Books that are not found are skipped.
                    for (PurchasedBook.DataBean dataBean: purchasedBooks) {
                        tempGridItem = App.getInstance().getDb().userDao().findBookPartner(dataBean.getBookOldId(), SharedPrefs.getLanguage(), partner.getId());
                        if (tempGridItem != null) {
                            gridItems.add(tempGridItem);
                        }
                    }

                    if (gridItems.size() > 0) {
                        Log.d("purchased", "createData1: " +gridItems.size());
                        MainItem mainItem = new MainItem(partner.getName(), partner.getChineseName(), gridItems, partner.isPartner());
                        mainData.add(mainItem);
                    }
                } else {
                    List<GridItem> gridItems = new ArrayList<>();
                    GridItem tempGridItem;
                    for (PurchasedBook.DataBean dataBean: purchasedBooks) {
                        tempGridItem = App.getInstance().getDb().userDao().findBookCategory(dataBean.getBookOldId(), SharedPrefs.getLanguage(), "%" + partner.getName() + "%");
                        if (tempGridItem != null) {
                            gridItems.add(tempGridItem);
                        }
                    }

                    if (gridItems.size() > 0) {
                        Log.d("purchased", "createData2: " + gridItems.size());
                        MainItem mainItem = new MainItem(partner.getName(), partner.getChineseName(), gridItems, partner.isPartner());
                        mainData.add(mainItem);
                    }
                }
            }

            // if the user has selected the 'My Library' option
            if (number == 1) {
                if (partner.isPartner()) {
                    List<GridItem> gridItems = new ArrayList<>();
                    GridItem tempGridItem;
                    for (int bookId : bookIdsDownloaded) {
                        tempGridItem = App.getInstance().getDb().userDao().findBookPartner(bookId, SharedPrefs.getLanguage(), partner.getId());
                        // A database hit counts only if the book's language file is also present
                        // on the device, so a folder missing that file is left out.
                        if (tempGridItem != null && Methods.checkIfBookDownloaded(this, tempGridItem.getUrlLanguageFile())) {
                            gridItems.add(tempGridItem);
                        }
                    }

                    if (gridItems.size() > 0) {
                        MainItem mainItem = new MainItem(partner.getName(), partner.getChineseName(), gridItems, partner.isPartner());
                        mainData.add(mainItem);
                    }
                } else {
                    List<GridItem> gridItems = new ArrayList<>();
                    GridItem tempGridItem;
                    for (int bookId : bookIdsDownloaded) {
                        tempGridItem = App.getInstance().getDb().userDao().findBookCategory(bookId, SharedPrefs.getLanguage(), "%" + partner.getName() + "%");
                        if (tempGridItem != null && Methods.checkIfBookDownloaded(this, tempGridItem.getUrlLanguageFile())) {
                            gridItems.add(tempGridItem);
                        }
                    }

                    if (gridItems.size() > 0) {
                        MainItem mainItem = new MainItem(partner.getName(), partner.getChineseName(), gridItems, partner.isPartner());
                        mainData.add(mainItem);
                    }
                }
            }

            // home view, optionally filtered by age group
            if (number == 0) {
                List<GridItem> combinedBooks = new ArrayList<>();
                if (partner.isPartner()) {
                    if (ageGroup != null) {
                        String ageFilter = "%" + ageGroup + "%";
                        // The age range is wrapped in % wildcards; for example, "4-6" becomes
                        // "%4-6%".
                        combinedBooks = App.getInstance().getDb().userDao().findBookPartner(SharedPrefs.getLanguage(), partner.getId(), ageFilter);
                    } else {
                        combinedBooks = App.getInstance().getDb().userDao().findBookPartner(SharedPrefs.getLanguage(), partner.getId());
                        // Without an age filter, a partner with no books in the current language
                        // falls back to its English books. The age-filtered and category paths
                        // have no such fallback.
                        if (combinedBooks.size() == 0) {
                            combinedBooks = App.getInstance().getDb().userDao().findBookPartner("EN", partner.getId());
                        }
                    }
                } else {
                    if (ageGroup != null) {
                        String categoryName = "%" + partner.getName() + "%";
                        String ageFilter = "%" + ageGroup + "%";
                        combinedBooks = App.getInstance().getDb().userDao().findBookAgeCategory(SharedPrefs.getLanguage(), categoryName, ageFilter);
                    } else {
                        String categoryName = "%" + partner.getName() + "%";
                        combinedBooks = App.getInstance().getDb().userDao().findBookCategory(SharedPrefs.getLanguage(), categoryName);
                    }
                }

                // Sections with no books are left out, so an empty partner or category produces no
                // title row.
                if (combinedBooks.size() > 0) {
                    if (number == 0 || partner.isPartner()) {
                        MainItem mainItem = new MainItem(partner.getName(), partner.getChineseName(), combinedBooks, partner.isPartner());
                        mainData.add(mainItem);
                    }
                }
            }
        }
    }

    /**
     * The home view shows the home scroll view, which holds the last shelf that was built. The
     * library and purchased views clear mainData and rebuild it in the background through
     * SetLibraryData.
     */
    public void setData(int shownView) {
        setShownView(shownView);
        try {
            subscriptionService.flagEndAsync();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // the home view shows the main scroll view, the other views the library scroll view
        if (shownView == 0) {
            nestedScrollView.setVisibility(View.VISIBLE);
            nestedScrollViewMl.setVisibility(View.INVISIBLE);
        } else {
            nestedScrollView.setVisibility(View.INVISIBLE);
            nestedScrollViewMl.setVisibility(View.VISIBLE);
            // Locked because a SetAgeData or SetLibraryData task may be filling the list on its
            // background thread at this moment.
            synchronized (mainData) {
                mainData.clear();
            }

            new SetLibraryData().execute(shownView);
        }
        // Re-applies the cached bundle list if one has been loaded and is not empty.
        if (Methods.bundleModels != null && Methods.bundleModels.size() != 0) {
            Methods.setBundleModels(this, Methods.bundleModels);
        }
    }

    /**
     * Creates the actual book view, with the titles, banners, etc.
     */
    public void createBooks() {
        linearLayout.removeAllViews(); // removes any previous views

        /**
         * Relative layout for all the different views (title, etc.)
         */
        RelativeLayout mainRelativeLayout;

        /**
         * Linear layout that holds both the title, and the button
         */
        LinearLayout linearLayoutTitle;

        /**
         * Title TextView
         */
        TextView titleTextView;

        /**
         * Button for the expandable option
         */
        ImageView expandImageView;

        /**
         * White lines separating the different titles of the partners
         */
        ImageView belowImageView;

        /**
         * Recycler view built with the template's layout params; not added to the screen
         */
        RecyclerView recycler;

        /**
         * The horizontal, scrollable list holding the books themselves
         */
        RecyclerView bookRecyclerView;

        /**
         * Section promotions linear layout which holds all the promotions available
         */
        LinearLayout sectionPromotionsLinearLayout;

        /**
         * Image view for the promotions themselves
         */
        ImageView sectionPromotionsImageView;

        // The 1-based position of the current section. A section promotion whose group ends in the
        // same digit is placed right after this section.
        int index = 1;
        for (final MainItem mainItem: mainData) {
            mainRelativeLayout = new RelativeLayout(this);
            // Copies the layout params of template views found in initialize, so the section
            // geometry comes from the activity layout.
            mainRelativeLayout.setLayoutParams(relativeLayoutMainItem.getLayoutParams());

            linearLayoutTitle = new LinearLayout(this);
            linearLayoutTitle.setLayoutParams(linearLayoutMainItem.getLayoutParams());

            // adds the title
            titleTextView = new TextView(this);
            titleTextView.setLayoutParams(titleMainItem.getLayoutParams());
            titleTextView.setTextColor(Methods.getColor(this, R.color.gray_edit_text));
            // Partner titles are shown as given. Category titles use the Chinese title on a zh
            // device and pass through getPartnerTitle for a localized string.
            if (mainItem.isPartner()) {
                titleTextView.setText(mainItem.getTitle());
            } else {
                if (Methods.getDeviceLanguage().equals("zh")) {
                    titleTextView.setText(getPartnerTitle(mainItem.getChineseTitle()));
                } else {
                    titleTextView.setText(getPartnerTitle(mainItem.getTitle()));
                }
            }

            // adjusts the sizes of the main item (title in our case)
            int textSize = (int) (20.0 * ratio);
            int promotionImageNumber = 0;
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Tapping the title or the expand button hands the section's books to App and opens
            // the partner pop-up for that section, unless a load is running.
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRefreshing()) {
                        App.getInstance().setBooks(mainItem.getItems());
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("main_item", mainItem);
                        openPartnerPopUp(bundle);
                    }
                }
            });

            // adds the 'expand' option
            expandImageView = new ImageView(this);
            expandImageView.setLayoutParams(expandImageMainItem.getLayoutParams());
            expandImageView.setImageResource(R.drawable.button_expand);
            // Shows the pressed image while the button is touched, and acts only on ACTION_UP.
            // Returning true consumes the whole gesture, so no click event follows.
            expandImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) v).setImageResource(R.drawable.button_expand);
                            return true;
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).setImageResource(R.drawable.button_expand_pressed);
                            return true;
                        case MotionEvent.ACTION_UP:
                            ((ImageView) v).setImageResource(R.drawable.button_expand);
                            if (!isRefreshing()) {
                                App.getInstance().setBooks(mainItem.getItems());
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("main_item", mainItem);
                                openPartnerPopUp(bundle);
                            }
                            return true;
                    } return false;
                }
            });

            // adds a white vertical line
            belowImageView = new ImageView(this);
            belowImageView.setLayoutParams(whiteLineImageView.getLayoutParams());
            belowImageView.setBackgroundResource(R.color.white);

            // adds all the linear layouts and elements to the main action TextView (title)
            linearLayoutTitle.addView(titleTextView);
            linearLayoutTitle.addView(expandImageView);
            linearLayoutTitle.addView(belowImageView);

            recycler = new RecyclerView(this);
            recycler.setLayoutParams(recyclerView.getLayoutParams());

            // adds the books below the title
            bookRecyclerView = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.horizontal_recycler_view, null);

            List<GridItem> gridItemList = mainItem.getItems();

            PartnerAdapter partnerAdapter = new PartnerAdapter(this, gridItemList);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            bookRecyclerView.setLayoutManager(horizontalLayoutManager);
            bookRecyclerView.setAdapter(partnerAdapter);

            mainRelativeLayout.addView(linearLayoutTitle);

            // Each section adds a title row and then a book list, followed by an optional banner
            // row. The login-closed receiver counts these children.
            linearLayout.addView(mainRelativeLayout);
            linearLayout.addView(bookRecyclerView);

            sectionPromotionsLinearLayout = new LinearLayout(this);
            sectionPromotionsLinearLayout.setLayoutParams(linearLayoutBanners.getLayoutParams());

            for (final PromotionModel promotionModel : promoInnerArrayList) {
                // The group's last character must be a digit, or parseInt throws. Example: a group
                // ending in "3" is placed under the third section. A single digit can only address
                // sections 1 to 9.
                if (promotionModel.getGroup() != null &&
                        index == Integer.parseInt(promotionModel.getGroup()
                                .substring(promotionModel.getGroup().length() - 1))) {

                    // for the portrait view
                    if (getResources().getBoolean(R.bool.portrait_only)) {
                        if (promotionModel.getImageSmall() != null && !promotionModel.getImageSmall().isEmpty()) {

                            /**
                             * Retrieval of the promotion URL
                             */
                            String url = promotionModel.getBaseImageUrl() + promotionModel.getImageSmall();
                            if (promotionImageNumber == 0) {
                                sectionPromotionsImageView = new ImageView(this);
                                // URLs that contain "medium" take the second banner's layout
                                // params; all others take the first banner's.
                                if (url.contains("medium")) {
                                    sectionPromotionsImageView.setLayoutParams(bannerTwoImageView.getLayoutParams());
                                } else {
                                    sectionPromotionsImageView.setLayoutParams(bannerImageView.getLayoutParams());
                                }
                                // Picasso shows the placeholder while the image loads and also if
                                // loading fails.
                                Picasso.with(this).
                                        load(url).
                                        placeholder(R.drawable.icon_placeholder).
                                        error(R.drawable.icon_placeholder).
                                        into(sectionPromotionsImageView);
                                // Touching the banner darkens it with a translucent black filter,
                                // which is cleared on release or cancel. A release opens the
                                // promotion's URL through deepLinking, unless a load is running.
                                sectionPromotionsImageView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_CANCEL:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_DOWN:
                                                ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_UP:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                if (!isRefreshing()) {
                                                    Methods.deepLinking(GridViewActivity.this, promotionModel.getUrl());
                                                }
                                                return true;
                                        } return false;
                                    }
                                });
                                sectionPromotionsLinearLayout.addView(sectionPromotionsImageView);
                            } else {
                                sectionPromotionsImageView = new ImageView(this);
                                if (url.contains("medium")) {
                                    sectionPromotionsImageView.setLayoutParams(bannerTwoImageView.getLayoutParams());
                                } else {
                                    sectionPromotionsImageView.setLayoutParams(bannerImageView.getLayoutParams());
                                }
                                Picasso.with(this).
                                        load(url).
                                        placeholder(R.drawable.icon_placeholder).
                                        error(R.drawable.icon_placeholder).
                                        into(sectionPromotionsImageView);
                                sectionPromotionsImageView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_CANCEL:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_DOWN:
                                                ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_UP:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                if (!isRefreshing()) {
                                                    Methods.deepLinking(GridViewActivity.this, promotionModel.getUrl());
                                                }
                                                return true;
                                        } return false;
                                    }
                                });
                                sectionPromotionsLinearLayout.addView(sectionPromotionsImageView);
                            } promotionImageNumber++;
                        }
                    } else {
                        // Same handling as the portrait branch, but built from the large image.
                        if (promotionModel.getImageLarge() != null && !promotionModel.getImageLarge().isEmpty()) {
                            String url = promotionModel.getBaseImageUrl() + promotionModel.getImageLarge();

                            if (promotionImageNumber == 0) {
                                sectionPromotionsImageView = new ImageView(this);
                                if (url.contains("medium")) {
                                    sectionPromotionsImageView.setLayoutParams(bannerTwoImageView.getLayoutParams());
                                } else {
                                    sectionPromotionsImageView.setLayoutParams(bannerImageView.getLayoutParams());
                                }
                                Picasso.with(this).
                                        load(url).
                                        placeholder(R.drawable.icon_placeholder).
                                        error(R.drawable.icon_placeholder).
                                        into(sectionPromotionsImageView);
                                sectionPromotionsImageView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_CANCEL:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_DOWN:
                                                ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_UP:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                if (!isRefreshing()) {
                                                    Methods.deepLinking(GridViewActivity.this, promotionModel.getUrl());
                                                }
                                                return true;
                                        } return false;
                                    }
                                });
                                sectionPromotionsLinearLayout.addView(sectionPromotionsImageView);
                            } else if (promotionImageNumber == 1) {
                                sectionPromotionsImageView = new ImageView(this);
                                if (url.contains("medium")) {
                                    sectionPromotionsImageView.setLayoutParams(bannerTwoImageView.getLayoutParams());
                                } else {
                                    sectionPromotionsImageView.setLayoutParams(bannerImageView.getLayoutParams());
                                }
                                Picasso.with(this).
                                        load(url).
                                        placeholder(R.drawable.icon_placeholder).
                                        error(R.drawable.icon_placeholder).
                                        into(sectionPromotionsImageView);
                                sectionPromotionsImageView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_CANCEL:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_DOWN:
                                                ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_UP:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                if (!isRefreshing()) {
                                                    Methods.deepLinking(GridViewActivity.this, promotionModel.getUrl());
                                                }
                                                return true;
                                        } return false;
                                    }
                                });

                                sectionPromotionsLinearLayout.addView(sectionPromotionsImageView);
                            } else {
                                sectionPromotionsImageView = new ImageView(this);
                                if (url.contains("medium")) {
                                    sectionPromotionsImageView.setLayoutParams(bannerTwoImageView.getLayoutParams());
                                } else {
                                    sectionPromotionsImageView.setLayoutParams(bannerImageView.getLayoutParams());
                                }
                                Picasso.with(this).
                                        load(url).
                                        placeholder(R.drawable.icon_placeholder).
                                        error(R.drawable.icon_placeholder).
                                        into(sectionPromotionsImageView);

                                sectionPromotionsImageView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_CANCEL:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_DOWN:
                                                ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                ((ImageView) view).invalidate();
                                                return true;
                                            case MotionEvent.ACTION_UP:
                                                ((ImageView) view).getDrawable().clearColorFilter();
                                                ((ImageView) view).invalidate();
                                                if (!isRefreshing()) {
                                                    Methods.deepLinking(GridViewActivity.this, promotionModel.getUrl());
                                                }
                                                return true;
                                        }
                                        return false;
                                    }
                                });
                                sectionPromotionsLinearLayout.addView(sectionPromotionsImageView);
                            }
                            promotionImageNumber++;
                        }
                    }
                }
            }

            // adds the image promotions beneath each section (or whichever was specified)
            if (sectionPromotionsLinearLayout.getChildCount() > 0) {
                linearLayout.addView(sectionPromotionsLinearLayout);
            }

            index++; // the last digit of a promotion group selects the section it is shown beneath
        }

        // After the sections are drawn, the top pager is refilled with saved top promotions in the
        // stored language, or in English when there are none.
        contentLanguage = SharedPrefs.getLanguage();
        promotionModelArrayList = Methods.searchPromotionModels(this, "top", contentLanguage);
        if (promotionModelArrayList.size() == 0) {
            promotionModelArrayList = Methods.searchPromotionModels(this, "top", "EN");
        }
        sectionBundleAdapter.setPromotionModelArrayList(promotionModelArrayList);
        sectionBundleAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the localized title of a known category, or the title itself
     */
    public String getPartnerTitle(String title) {
        // Example: "Fairy Tales" returns the fairy_tales string. A title not listed here,
        // including a Chinese title, is returned unchanged. Matching is exact and case-sensitive.
        switch (title) {
            case "Action":
                return getString(R.string.action);
            case "Animals":
                return getString(R.string.animals);
            case "Adventure":
                return getString(R.string.adventure);
            case "Classics":
                return getString(R.string.classics);
            case "Fairy Tales":
                return getString(R.string.fairy_tales);
            case "Family":
                return getString(R.string.family);
            case "Friendship":
                return getString(R.string.friendship);
            case "History":
                return getString(R.string.history);
            case "Lesson":
                return getString(R.string.lesson);
            case "Education":
                return getString(R.string.education);
            default:
                return title;
        }
    }

    /**
     * Creates the book sections of the library view
     */
    public void createBooksMl() {
        // Clears the old sections first. Unlike createBooks, titles are not translated: zh devices
        // get the Chinese title and other devices the plain title. No banners or white lines are
        // added.
        linearLayoutMl.removeAllViews();
        for (final MainItem mainItem: mainData) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(relativeLayoutMainItem.getLayoutParams());

            LinearLayout linearLayoutTitle = new LinearLayout(this);
            linearLayoutTitle.setLayoutParams(linearLayoutMainItem.getLayoutParams());

            TextView textView = new TextView(this);
            textView.setLayoutParams(titleMainItem.getLayoutParams());
            textView.setTextColor(Methods.getColor(this, R.color.button_red));
            textView.setText(Methods.getDeviceLanguage().equals("zh") ? mainItem.getChineseTitle() : mainItem.getTitle());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * ratio));
            textView.setTypeface(Methods.getTypeface(this));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRefreshing()) {
                        App.getInstance().setBooks(mainItem.getItems());
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("main_item", mainItem);
                        openPartnerPopUp(bundle);
                    }
                }
            });

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(expandImageMainItem.getLayoutParams());
            imageView.setImageResource(R.drawable.button_expand);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) view).setImageResource(R.drawable.button_expand);
                            return true;
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) view).setImageResource(R.drawable.button_expand_pressed);
                            return true;
                        case MotionEvent.ACTION_UP:
                            ((ImageView) view).setImageResource(R.drawable.button_expand);
                            if (!isRefreshing()) {
                                App.getInstance().setBooks(mainItem.getItems());
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("main_item", mainItem);
                                openPartnerPopUp(bundle);
                            }
                            return true;
                    }
                    return false;
                }
            });

            linearLayoutTitle.addView(textView);
            linearLayoutTitle.addView(imageView);

            // Here the book list is built in code from the template params instead of being
            // inflated.
            RecyclerView recyclerViewMl = new RecyclerView(this);
            recyclerViewMl.setLayoutParams(recyclerView.getLayoutParams());

            PartnerAdapter partnerAdapter = new PartnerAdapter(this, mainItem.getItems());
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewMl.setLayoutManager(horizontalLayoutManager);
            recyclerViewMl.setAdapter(partnerAdapter);

            relativeLayout.addView(linearLayoutTitle);
            linearLayoutMl.addView(relativeLayout);
            linearLayoutMl.addView(recyclerViewMl);
        }
    }

    /**
     * Close the login screen
     */
    public void closeLogin() {
        // Guarded by isAdded, so closing a fragment that is not showing does nothing. The other
        // close methods follow the same pattern.
        if (loginFragment.isAdded()) {
            loginFragment.closeFragment();
        }
    }

    /**
     * On creation of the user via phone number
     */
    public void onSuccessCreateUserMobile() {
        closeAllRegisterViews();
    }

    /**
     * Closes every registration step that is open, not just the topmost one as
     * closeSubscribeOrLogin does.
     */
    private void closeAllRegisterViews() {
        if (verifySecurityCodeFragment.isAdded()) {
            verifySecurityCodeFragment.closeFragment();
        }

        if (signUpFragment.isAdded()) {
            signUpFragment.closeFragment();
        }

        if (loginFragment.isAdded()) {
            loginFragment.closeFragment();
        }
    }

    public void openLogin() {
        // The open methods share one pattern. Skip if the fragment is already added, since adding
        // it twice throws. Then hide the keyboard, set the arguments, and add the fragment with
        // animations into its container. If commit runs after the activity state is saved, it
        // throws IllegalStateException; this is logged and the screen stays closed.
        if (!loginFragment.isAdded()) {
            try {
                hideKeyboard();
                loginFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_login, loginFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close the forget password screen
     */
    public void closeForgetPassword() {
        if (forgetPasswordFragment.isAdded()) {
            forgetPasswordFragment.closeFragment();
        }
    }

    /**
     * Open up the forget password fragment
     */
    public void openForgetPassword() {
        if (!forgetPasswordFragment.isAdded()) {
            try {
                hideKeyboard();
                forgetPasswordFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_forget_password, forgetPasswordFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close the verify security code
     */
    public void closeVerifySecurityCode() {
        if (verifySecurityCodeFragment.isAdded()) {
            verifySecurityCodeFragment.closeFragment();
        }
    }

    /**
     * Open up the verify security code
     * @param bundle arguments for the fragment
     */
    public void openVerifySecurityCode(Bundle bundle) {
        // Unlike most screens, this one takes the caller's bundle as its arguments.
        if (!verifySecurityCodeFragment.isAdded()) {
            try {
                hideKeyboard();
                verifySecurityCodeFragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_verify_security_code, verifySecurityCodeFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open up the coupon screen
     * @param userModel the user passed to the coupon screen
     */
    public void openCoupon(UserModel userModel) {
        // The user is put into a temporary Intent, and that Intent's extras bundle becomes the
        // fragment's arguments.
        if (!couponFragment.isAdded()) {
            try {
                hideKeyboard();
                Intent intent = new Intent();
                intent.putExtra("com.quasadex.Bookshelf.utils.USER_MODEL", userModel);
                couponFragment.setArguments(intent.getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_coupon, couponFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open up the subscription service
     */
    public void openSubscription() {

        if (!subscriptionFragment.isAdded()) {
            try {
                hideKeyboard();
                subscriptionFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_subscription, subscriptionFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
  
    public void openGooglePlay() {
        if (!googlePlayFragment.isAdded()) {
            try {
                hideKeyboard();
                googlePlayFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_google_play, googlePlayFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void openSignUp() {
        if (!signUpFragment.isAdded()) {
            try {
                hideKeyboard();
                signUpFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_sign_up, signUpFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void openChildRegistration() {
        if (!childRegistrationFragment.isAdded()) {
            try {
                childRegistrationFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_child_registration, childRegistrationFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void openSwitchAccount() {
        if (!switchAccountFragment.isAdded()) {
            try {
                switchAccountFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_switch_account, switchAccountFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void openSelectAvatar() {
        if (!selectAvatarFragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            ft.add(R.id.fragment_container_select_avatar, selectAvatarFragment).commit();
        }
    }

    public void openEditChildProfile(ChildModel childModel) {
        if (!editChildProfileFragment.isAdded()) {
            try {
                Intent intent = new Intent();
                intent.putExtra("child.model", childModel);
                editChildProfileFragment.setArguments(intent.getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_edit_child_fragment, editChildProfileFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the code for onSuccessDialogQrCoupon and shows the confirmation dialog, titled from
     * the card's validity.
     */
    public void openAskDialogCouponBundle(String code, PrepaidCardModel prepaidCardModel) {
        cardCode = code;
        FragmentManager fm = getSupportFragmentManager();
        QRCouponDialog qrCouponDialog = QRCouponDialog.newInstance(getTextTitle(prepaidCardModel));
        qrCouponDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Days are turned into whole months by integer division by 30. Examples: 1 day with no
     * languages gives "This bundle is for 1 day". 45 days gives 1 month. 90 days with languages
     * set gives "This coupon is for 3 months for " followed by the languages. A null model gives
     * an empty title.
     */
    public String getTextTitle(PrepaidCardModel prepaidCardModel) {
        String textTitle = "";
        if (prepaidCardModel != null) {
            int month = prepaidCardModel.getValidDay() / 30;
            int days = prepaidCardModel.getValidDay();
            if (month == 0) {
                if (days == 1) {
                    if (prepaidCardModel.getLanguages() == null) {
                        textTitle = "This bundle is for " + days + " day";
                    } else {
                        textTitle = "This coupon is for " + days + " day for " + prepaidCardModel.getLanguages();
                    }
                } else {
                    if (prepaidCardModel.getLanguages() == null) {
                        textTitle = "This bundle is for " + days + " days";
                    } else {
                        textTitle = "This coupon is for " + days + " days for " + prepaidCardModel.getLanguages();
                    }
                }
            } else {
                if (month == 1) {
                    if (prepaidCardModel.getLanguages() == null) {
                        textTitle = "This bundle is for " + month + " month";
                    } else {
                        textTitle = "This coupon is for " + month + " month for " + prepaidCardModel.getLanguages();
                    }
                } else {
                    if (prepaidCardModel.getLanguages() == null) {
                        textTitle = "This bundle is for " + month + " months";
                    } else {
                        textTitle = "This coupon is for " + month + " months for " + prepaidCardModel.getLanguages();
                    }
                }
            }
        }
        return textTitle;
    }

    public void openParentalGate() {
        if (!parentalGateFragment.isAdded()) {
            try {
                parentalGateFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_parental_gate, parentalGateFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open up the purchase bundles
     * @param bundleId id of the bundle
     * @param url url passed to the purchase screen
     * @param prepaidCardModel the subscription model
     */
    public void openPurchaseBundle(String bundleId, String url, PrepaidCardModel prepaidCardModel) {
        // The bundle id, URL and card model are passed as the fragment's arguments through a
        // temporary Intent's extras.
        if (!purchaseBundleFragment.isAdded()) {
            try {
                Intent intent = new Intent();
                intent.putExtra("bundle.id", bundleId);
                intent.putExtra("url", url);
                intent.putExtra("subscription.model", prepaidCardModel);
                purchaseBundleFragment.setArguments(intent.getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_purchase_bundle, purchaseBundleFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open up the language change screen
     */
    public void openChooseLanguage() {
        if (!chooseLanguageFragment.isAdded()) {
            try {
                chooseLanguageFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_choose_language, chooseLanguageFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open up the terms and conditions screen
     */
    public void openTermsAndConditions() {
        if (!termsAndConditionsFragment.isAdded()) {
            try {
                termsAndConditionsFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_terms_and_conditions, termsAndConditionsFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens up the support screen
     */
    public void openSupport() {
        if (!supportFragment.isAdded()) {
            try {
                supportFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_support, supportFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens up the privacy policy screen
     */
    public void openPrivacyPolicy() {
        if (!privacyPolicyFragment.isAdded()) {
            try {
                privacyPolicyFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_privacy_policy, privacyPolicyFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens up the view tutorial screen
     */
    public void openViewTutorial() {
        // A new adapter is built each time, so reopening the tutorial starts again from the first
        // page.
        ViewTutorialPagerAdapter viewTutorialPagerAdapter = new ViewTutorialPagerAdapter(this, getSupportFragmentManager());
        if (viewPagerViewTutorial != null) {
            // Re-arms the automatic close in the tutorial's scroll listener.
            initCalled = false;
            viewPagerViewTutorial.setAdapter(viewTutorialPagerAdapter);
            viewPagerViewTutorial.setOffscreenPageLimit(2);
            viewPagerViewTutorial.setPageTransformer(true, new AccordionTransformer());
            viewPagerViewTutorial.setVisibility(View.VISIBLE);
            // Page indicators are shown and reset to the first page only on portrait-only layouts.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the filter books
     */
    public void closeFilterBooks() {
        if (filterBooksFragment.isAdded()) {
            filterBooksFragment.closeFragment();
        }
    }

    /**
     * Closes the partner pop up window
     */
    public void closePartnerPopUp() {
        if (partnerPopUpFragment.isAdded()) {
            partnerPopUpFragment.closeFragment();
        }
    }

    /**
     * Close the purchase bundle
     */
    public void closePurchaseBundle() {
        if (purchaseBundleFragment.isAdded()) {
            purchaseBundleFragment.closeFragment();
        }
    }

    /**
     * Close the subscription or login depending on the current scenario
     */
    public void closeSubscribeOrLogin() {
        // Closes only the first open screen in this order, one per call. Repeated back presses
        // therefore step out of nested login screens one at a time.
        if (verifySecurityCodeFragment.isAdded()) {
            verifySecurityCodeFragment.closeFragment();
        } else if (forgetPasswordFragment.isAdded()) {
            forgetPasswordFragment.closeFragment();
        } else if (couponFragment.isAdded()) {
            couponFragment.closeFragment();
        } else if (signUpFragment.isAdded()) {
            signUpFragment.closeFragment();
        } else if (subscriptionFragment.isAdded()) {
            subscriptionFragment.closeFragment();
        } else if (loginFragment.isAdded()) {
            loginFragment.closeFragment();
        } else if (googlePlayFragment.isAdded()) {
            googlePlayFragment.closeFragment();
        }
    }

    public boolean isOpenFilter() {
        return filterBooksFragment.isAdded();
    }

    public void closeChooseLanguage() {
        if (chooseLanguageFragment.isAdded()) {
            chooseLanguageFragment.closeFragment();
        }
    }

    public void closeSettings() {
        if (settingsFragment.isAdded()) {
            settingsFragment.closeFragment();
        }
    }

    public void closePrivacyPolicy() {
        if (privacyPolicyFragment.isAdded()) {
            privacyPolicyFragment.closeFragment();
        }
    }

    public void closeTermsAndConditions() {
        if (termsAndConditionsFragment.isAdded()) {
            termsAndConditionsFragment.closeFragment();
        }
    }

    public void closeSupport() {
        if (supportFragment.isAdded()) {
            supportFragment.closeFragment();
        }
    }

    public void closeChildRegistration() {
        if (childRegistrationFragment.isAdded()) {
            childRegistrationFragment.closeFragment();
        }
    }

    public void closeSelectAvatar() {
        if (selectAvatarFragment.isAdded()) {
            selectAvatarFragment.closeFragment();
        }
    }

    public void closeSwitchAccount() {
        if (switchAccountFragment.isAdded()) {
            switchAccountFragment.closeFragment();
        }
    }

    public void closeEditChildProfile() {
        if (editChildProfileFragment.isAdded()) {
            editChildProfileFragment.closeFragment();
        }
    }

    public void closeParentalGate() {
        if (parentalGateFragment.isAdded()) {
            parentalGateFragment.closeFragment();
        }
    }

    /**
     * Acts only while the tutorial is visible, so repeated calls do nothing. It sets initCalled so
     * the scroll listener stops trying to close it.
     */
    public void closeViewTutorial() {
        if (viewPagerViewTutorial != null && viewPagerViewTutorial.getVisibility() == View.VISIBLE) {
            viewPagerViewTutorial.setVisibility(View.INVISIBLE);
            radioGroup.setVisibility(View.INVISIBLE);
            initCalled = true;
        }
    }

    public void closeViewPager(boolean deleteBook) {
        closeSearchView();
        if (deleteBook) {
            deleteBooksViewPager.setVisibility(View.INVISIBLE);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
        }
        // If the partner pop-up is open after a download, only its adapter is refreshed and
        // bookDownload stays set. Otherwise refreshBook reloads the current view if a download was
        // signalled.
        if (partnerPopUpFragment.isAdded() && bookDownload) {
            partnerPopUpFragment.partnerPopUpAdapter.notifyDataSetChanged();
        } else {
            refreshBook();
        }
    }

    public void refreshBook() {
        // Reloads only after a download was signalled, and clears the flag first so two quick
        // closes reload once. App's book list is cleared in every case.
        if (bookDownload) {
            bookDownload = false;
            new RefreshBook().execute();
        }
        App.getInstance().setBooks(null);
    }

    /**
     * Rebuilds the library view after a book has been deleted.
     */
    public void removeItemDeleteViewPager () {
        setData(1);
    }

    /**
     * Highlights the tab for 0 (home), 1 (library) or 2 (purchased). Any other value changes no
     * icon.
     */
    private void setHomeActive(int id) {
        if (id == 0) {
            homeImageView.setImageResource(R.drawable.icon_home_pressed);
            myLibraryImageView.setImageResource(R.drawable.icon_my_library);
            purchaseButton.setImageResource(R.drawable.purchase_button_white);
        }

        if (id == 1) {
            homeImageView.setImageResource(R.drawable.icon_home);
            myLibraryImageView.setImageResource(R.drawable.icon_my_library_pressed);
            purchaseButton.setImageResource(R.drawable.purchase_button_white);
        }

        if (id == 2) {
            homeImageView.setImageResource(R.drawable.icon_home);
            myLibraryImageView.setImageResource(R.drawable.icon_my_library);
            purchaseButton.setImageResource(R.drawable.purchase_button_white_click);
        }
    }

    /**
     * Either signal counts as busy. Most tap handlers, the search and the refresh listener check
     * it before acting.
     */
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing() || mProgressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onSuccessDialog() {

    }

    /**
     * Sets the partner on each book and takes its age ranges from the categories holding digits
     */
    public void setPartner(List<GridItem> gridItems, String partnerId) {
        for (GridItem gridItem: gridItems) {
            gridItem.setPartner(partnerId);
            String[] categories = gridItem.getCategories();
            List<String> ageLists = new ArrayList<>();
            for (String category: categories) {
                // Any category containing a digit counts as an age range. Example: categories
                // ["Animals", "4-6", "6-8"] give ages ["4-6", "6-8"]; categories with no digit
                // give [""].
                if (category.matches(".*\\d+.*")) {
                    ageLists.add(category);
                }
            }

            if (ageLists.size() > 0) {
                // Copies the matching categories into an array in their original order.
                String[] ages = new String[ageLists.size()];
                int i = 0;
                for (String age: ageLists) {
                    ages[i] = age;
                    i++;
                }
                gridItem.setAge(ages);
            } else {
                String[] ageList = {""};
                gridItem.setAge(ageList);
            }
        }
    }

    public void onSuccessDialogAnotherChild() {
        resetChildRegistration();
    }

    public void onFailureDialogAnotherChild() {
        closeChildRegistration();
    }

    /**
     * Clears the session locally, then broadcasts login.fragment.closed so the receiver resets the
     * avatar and recommendation controls. Finally it closes the topmost login-related screen.
     */
    public void onSuccessDialogLogOut() {
        ApiService.logout(null);
        SharedPrefs.removeLocalChild();
        Methods.setUserModel(null);
        SharedPrefs.removePurchasedBook();
        sendBroadcast(new Intent("login.fragment.closed"));
        closeSubscribeOrLogin();
    }

    public void onSuccessDialogQrCoupon() {
        // Does nothing if no user is stored.
        final UserModel userModel = SharedPrefs.getLocalUser();

        if (userModel != null) {
            // Activates the stored code, then logs in again with the stored credentials. The shelf
            // is rebuilt only after that second call succeeds; a failed login does nothing.
            ApiService.activatePrepaidCard(cardCode, new DataCallback<PrepaidCardModel>() {
                @Override
                public void success(@Nullable PrepaidCardModel result) {
                    ApiService.login(userModel.getUsername(), userModel.getPassword(), false, false, new DataCallback<UserModel>() {
                        @Override
                        public void success(@Nullable UserModel result) {
                            if (settingsFragment.isAdded()) {
                                settingsFragment.closeFragment();
                            }
                            // This flag makes SetAgeData open the subscription screen once the
                            // shelf has been rebuilt.
                            openSubscription = true;
                            unCheckAgeButton();
                            new SetAgeData().execute();
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void failure(Throwable e) {

                        }
                    });
                }

                @Override
                public void failure(Throwable e) {
                    Toast.makeText(GridViewActivity.this, getResources().getString(R.string.coupon_not_valid), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * No on the coupon dialog: the shelf has no camera to resume
     */
    public void resumeCamera() {
    }

    /**
     * Returns the screen resize ratio
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * Clears all six age flags and highlights, so the next SetAgeData builds an unfiltered home
     * shelf.
     */
    public void unCheckAgeButton() {
        isZeroClicked = false;
        isTwoClicked = false;
        isFourClicked = false;
        isSixClicked = false;
        isSeventhClicked = false;
        isEightClicked = false;

        zeroTextView.setBackgroundResource(R.drawable.transparent);
        twoTextView.setBackgroundResource(R.drawable.transparent);
        fourTextView.setBackgroundResource(R.drawable.transparent);
        sixTextView.setBackgroundResource(R.drawable.transparent);
        seventhTextView.setBackgroundResource(R.drawable.transparent);
        eightTextView.setBackgroundResource(R.drawable.transparent);
    }

    public void fetchAllBooks() {
        purchasedBook();
        List<Partner> partners = config.getPartners();
        // The counter is set to the number of partners before any task starts. Each task's
        // onPostExecute decrements it, and only the task that brings it to zero reacts. With no
        // partners, no task runs and nothing is rebuilt.
        numberPartners = partners.size();
        for (Partner partner: partners) {
            Log.d("quasadex", "partner:id = " + partner.getId() + " ,name = " + partner.getName());
            // Every task requests the same shelf endpoint. The partner id is used only to tag the
            // books that come back.
            new FetchQuasadexData().execute(partner.getId());
        }
    }

    public ConfigurationService getConfig() {
        return config;
    }

    /**
     * Runs only when a user is stored. The answer is saved to preferences, where createData reads
     * it for the purchased view.
     */
    private void purchasedBook() {
        if (SharedPrefs.getLocalUser() != null) {
            String mobile = SharedPrefs.getLocalUser().getMobile();
            ApiService.purchasedBook(mobile, new DataCallback<PurchasedBook>() {
                @Override
                public void success(@Nullable PurchasedBook result) {
                    // A code other than 200 shows the server's info text instead of saving the
                    // answer.
                    if (result.getCode() == 200) {
                        SharedPrefs.savePurchasedBook(result);
                    } else {
                        Toast.makeText(GridViewActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(Throwable e) {
                    // Message priority: no network beats an I/O error, which beats the generic
                    // invalid-login text.
                    String text = getString(R.string.invalid_login);
                    if (e instanceof IOException) {
                        text = getString(R.string.system_error);
                    }

                    if (!network.isNetworkAvailable()) {
                        text = getResources().getString(R.string.offline);
                    }

                    Toast.makeText(GridViewActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing helper before the activity is torn down; a NullPointerException
        // here is logged.
        try {
            subscriptionService.dispose();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Must match the registrations in onStart. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so this must run once per onStart.
     */
    public void unregisterReceivers() {
        unregisterReceiver(mBroadcastReceiverStartFragment);
        unregisterReceiver(mBroadcastReceiverLoginClosed);
        unregisterReceiver(mBroadcastReceiverHideSystemUI);
        unregisterReceiver(mBroadcastReceiverConfigReady);
        unregisterReceiver(mBroadcastReceiverBookDownload);
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this priority: parental gate, book pagers, web view,
        // avatar picker, tutorial, child screens, support and legal pages, language, settings, the
        // login flow, pop-up, filter, bundle purchase, search. Only when none of these is open
        // does the activity handle back itself.
        if (parentalGateFragment.isAdded()) {
            closeParentalGate();
        } else if (viewPager.getVisibility() == View.VISIBLE) {
            closeViewPager(false);
        } else if (deleteBooksViewPager.getVisibility() == View.VISIBLE) {
            closeViewPager(true);
        } else if (isWebViewOpen) {
            closeWebView();
        } else if (selectAvatarFragment.isAdded()) {
            closeSelectAvatar();
        } else if (viewPagerViewTutorial.getVisibility() == View.VISIBLE) {
            closeViewTutorial();
        } else if (editChildProfileFragment.isAdded()) {
            closeEditChildProfile();
        } else if (childRegistrationFragment.isAdded()) {
            closeChildRegistration();
        } else if (switchAccountFragment.isAdded()) {
            closeSwitchAccount();
        } else if (supportFragment.isAdded()) {
            closeSupport();
        } else if (privacyPolicyFragment.isAdded()) {
            closePrivacyPolicy();
        } else if (termsAndConditionsFragment.isAdded()) {
            closeTermsAndConditions();
        } else if (chooseLanguageFragment.isAdded()) {
            closeChooseLanguage();
        } else if (settingsFragment.isAdded()) {
            closeSettings();
        } else if (loginFragment.isAdded() || subscriptionFragment.isAdded() || signUpFragment.isAdded() ||
                googlePlayFragment.isAdded() || forgetPasswordFragment.isAdded() || verifySecurityCodeFragment.isAdded()) {
            closeSubscribeOrLogin();
        } else if (partnerPopUpFragment.isAdded() && filterBooksFragment.isAdded()) {
            closePartnerPopUp();
        } else if (partnerPopUpFragment.isAdded()) {
            closePartnerPopUp();
        } else if (filterBooksFragment.isAdded()) {
            closeFilterBooks();
        } else if (purchaseBundleFragment.isAdded()) {
            closePurchaseBundle();
        } else if (searchListView.getVisibility() == View.VISIBLE) {
            closeSearchView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!network.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.offline), Toast.LENGTH_SHORT).show();
        }

        try {
            subscriptionService.flagEndAsync();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        setHomeActive(shownView);
        // When a language change was requested elsewhere, settings close, the age filter resets
        // and the shelf is rebuilt, with the subscription screen opening afterwards.
        if (Methods.getGoToChooseLanguage()) {
            if (settingsFragment.isAdded()) {
                settingsFragment.closeFragment();
            }
            openSubscription = true;
            unCheckAgeButton();
            new SetAgeData().execute();
        }

        // A hierarchical data URI in the launching intent is passed to deepLinking once, then
        // cleared so later resumes do not repeat it.
        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {
            Methods.deepLinking(this, getIntent().getDataString());
            getIntent().setData(null);
        }

        // Uses the cached user and child. GONE removes the space of the hidden views, while the
        // login-closed receiver uses INVISIBLE.
        if (localUser == null || localChild == null) {
            recommendedImageView.setVisibility(View.GONE);
            recommendedTextView.setVisibility(View.GONE);
            ageLinearLayout.setVisibility(View.VISIBLE);
        } else {
            recommendedImageView.setVisibility(View.VISIBLE);
            recommendedTextView.setVisibility(View.VISIBLE);
            ageLinearLayout.setVisibility(View.GONE);
        }

        // Closes an open book pager when the screen comes back, which also reloads books if a
        // download was signalled.
        if (this.viewPager.getVisibility() == View.VISIBLE) {
            closeViewPager(false);
        } else if (deleteBooksViewPager.getVisibility() == View.VISIBLE) {
            closeViewPager(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The user is refreshed before purchased books are requested, since purchasedBook reads
        // the stored user.
        localUser = SharedPrefs.getLocalUser();
        purchasedBook();

        // With both flags false, subscribeOrLogin opens the login screen for a missing user.
        if (SplashActivity.showLogin && localUser == null) {
            subscribeOrLogin(false, false);
        }

        // Receivers are active only between onStart and onStop, so broadcasts sent while the
        // activity is stopped are missed. onCreate covers the config-ready case itself.
        registerReceiver(mBroadcastReceiverStartFragment, new IntentFilter("start.fragment.action"));
        registerReceiver(mBroadcastReceiverLoginClosed, new IntentFilter("login.fragment.closed"));
        registerReceiver(mBroadcastReceiverHideSystemUI, new IntentFilter("hide.system.ui"));
        registerReceiver(mBroadcastReceiverConfigReady, new IntentFilter("com.quasadex.Bookshelf.utils.CONFIG_READY"));
        registerReceiver(mBroadcastReceiverBookDownload, new IntentFilter("com.quasadex.Bookshelf.utils.CHOSEN_LANGUAGE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceivers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // READ_PHONE_STATE reaches the login screen's device check whether or not it was granted.
        // CALL_PHONE toggles the support screen's number. A granted CAMERA opens the scanner.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // An empty result array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (supportFragment.isAdded()) {
                        supportFragment.setNumberTextViewVisibility(true);
                    }
                } else if (supportFragment.isAdded()) {
                    supportFragment.setNumberTextViewVisibility(false);
                }
                break;
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (loginFragment.isAdded()) {
                    loginFragment.checkDevices();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openQrScanner();
                    break;
                }
                if (settingsFragment.isAdded()) {
                    isShowCameraDialog = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the books when the list is pulled down, unless books are already loading
     */
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // The spinner stops at once. Each download task starts it again in onPreExecute and
            // stops it when it finishes.
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mSwipeRefreshLayout.setRefreshing(false);
                fetchAllBooks();
            } else {
                // already loading
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Opens the login, the sign up or, for a logged-in user, the subscription screen
     */
    public void subscribeOrLogin(boolean showLogin, boolean showSignUp) {
        // Order of precedence: explicit login, then sign-up, then login for a missing user.
        // Otherwise the subscription screen opens when getCanMakIAB is false, and openGooglePlay
        // when it is true.
        localUser = SharedPrefs.getLocalUser();
        if (showLogin) {
            openLogin();
        } else if (showSignUp) {
            openSignUp();
        } else if (subscriptionService != null) {
            if (localUser == null) {
                openLogin();
            } else if (!subscriptionService.getCanMakIAB()) {
                openSubscription();
            } else {
                openGooglePlay();
            }
        }
    }

    public void purchasePage() {
        setData(2);
    }

    public void setAvatarSwitchAccount(String avatar) {
        switchAccountFragment.setAvatar(avatar);
    }

    public void setEditedChild() {
        switchAccountFragment.setEditedChild();
    }

    public void addNewChild() {
        if (switchAccountFragment.isAdded()) {
            switchAccountFragment.addNewChild();
        }
    }

    public void resetChildRegistration() {
        childRegistrationFragment.resetData();
    }

    public void setAvatarImageView(String avatar, boolean isLogout) {

        // Refreshes the cached user and child from preferences on every call.
        this.localChild = SharedPrefs.getLocalChild();
        this.localUser = SharedPrefs.getLocalUser();

        // With isLogout true, the passed avatar is ignored: the child's avatar is used,
        // "monster_negative" for a user without a child, and "menu_avatar" when no user is stored.
        // With false, the given avatar name is drawn.
        if (isLogout) {
            if (this.localUser != null) {
                if (this.localChild != null) {
                    avatar = this.localChild.getAvatar();
                } else {
                    avatar = "monster_negative";
                }
            } else {
                avatar = "menu_avatar";
            }
        }

        Bitmap bitmap = Methods.getAvatarBitmap(this, avatar);
        this.avatarImageView.setImageBitmap(bitmap);
    }

    public void openQrScanner() {
        startActivity(new Intent(this, QRScannerActivity.class));
    }

    public SubscriptionService getSubscriptionService() {
        return subscriptionService;
    }

    /**
     * The Play purchase screen answers here; the billing helper that started it reads the answer
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!subscriptionService.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Calls the fragment's onResume directly, to run its resume logic while it stays on screen.
     */
    public void refreshSettings() {
        if (settingsFragment.isAdded()) {
            settingsFragment.onResume();
        }
    }

    public int getShownView() {
        return shownView;
    }

    public void setShownView(int shownView) {
        this.shownView = shownView;
    }

    public List<GridItem> getArrayListBooks() {
        // Never returns null: before any book is opened, it returns a new empty list.
        if (arrayListBooks == null) {
            return new ArrayList<>();
        }
        return arrayListBooks;
    }

    public boolean isWebViewOpen() {
        return isWebViewOpen;
    }

    public void setWebViewOpen(boolean webViewOpen) {
        isWebViewOpen = webViewOpen;
    }

    /**
     * Hides the settings web view. onBackPressed decides whether to call this from the
     * isWebViewOpen flag, which setWebViewOpen keeps.
     */
    public void closeWebView() {
        settingsFragment.setWebViewVisibility(false);
    }

    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    public ChildRegistrationFragment getChildRegistrationFragment() {
        return childRegistrationFragment;
    }

    public SwitchAccountFragment getSwitchAccountFragment() {
        return switchAccountFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current date and time and replaces the day, month and year. monthOfYear
        // is zero-based like Calendar.MONTH, so it is set unchanged. The time of day stays the
        // current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        // Child registration takes precedence over profile editing when both are open.
        if (this.childRegistrationFragment.isAdded()) {
            this.childRegistrationFragment.setBirthday(calendar.getTime());
        } else if (this.editChildProfileFragment.isAdded()) {
            this.editChildProfileFragment.setBirthday(calendar.getTime());
        }
    }

    /**
     * Shows the progress bar, does no background work, then redraws the current view with setData
     * on the main thread.
     */
    private class ReloadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            setData(getShownView());
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Downloads the shelf catalogue for one partner, tags the books and stores them in the
     * database, then counts down numberPartners.
     */
    private class FetchQuasadexData extends AsyncTask<String, Void, ArrayList<GridItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected ArrayList<GridItem> doInBackground(String... params) {
            try {
                // Each task builds its own client, with full body logging and 600-second read and
                // connect timeouts.
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor);
                builder.readTimeout(600, TimeUnit.SECONDS).connectTimeout(600, TimeUnit.SECONDS).build();

                Retrofit retrofit = new Retrofit.Builder()
                        .client(builder.build())
                        .baseUrl(MetaData.getBookShelfUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                QuasadexApiService apiService = retrofit.create(QuasadexApiService.class);
                // A synchronous call, made on the background thread. A null body makes the sort
                // throw, and the catch turns any exception into a null result.
                List<GridItem> books = apiService.bookShelf().execute().body();
                Collections.sort(books); // sorts the books by their natural order
                // Tags the books with the partner and derives their ages before inserting, so the
                // partner and age queries in createData can find them.
                setPartner(books, params[0]);
                App.getInstance().getDb().userDao().insertAll(books);
                for (GridItem item : books) {
                    // Video lists are kept in memory on App, keyed by each book's reference.
                    App.getInstance().getVideos().put(item.getReference(), item.getVideos());
                }
                return (ArrayList<GridItem>) books;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<GridItem> gridItems) {
            // Example with three partners: the count goes 2, 1, 0. The task that reaches 0
            // rebuilds the shelf if it succeeded, or shows the offline message if it failed,
            // whatever the earlier tasks returned.
            mSwipeRefreshLayout.setRefreshing(false);
            numberPartners--;
            if (gridItems == null) {
                if (numberPartners == 0) {
                    Toast.makeText(GridViewActivity.this, getResources().getString(R.string.offline), Toast.LENGTH_LONG).show();
                }
            } else {
                if (numberPartners == 0) {
                    new SetAgeData().execute();
                }
            }
        }
    }

    /**
     * Rebuilds the home shelf: ageClicked fills mainData for the selected age in the background,
     * then createBooks draws it.
     */
    private class SetAgeData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // two loads can overlap (the configuration and the promotions each start one): one fills mainData
            // while the other lists it
            synchronized (mainData) {
                ageClicked();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any finished rebuild sends the screen back to the home view. A library or purchased
            // view is therefore replaced by home and the home tab is highlighted.
            if (shownView == 1) {
                nestedScrollView.setVisibility(View.VISIBLE);
                nestedScrollViewMl.setVisibility(View.INVISIBLE);
                setShownView(0);
                setHomeActive(0);
            }

            if (shownView == 2) {
                nestedScrollView.setVisibility(View.VISIBLE);
                nestedScrollViewMl.setVisibility(View.INVISIBLE);
                setShownView(0);
                setHomeActive(0);
            }

            synchronized (mainData) {
                createBooks();
            }
            closeChooseLanguage();

            // The flag is cleared before the screen opens, so a later rebuild does not open the
            // subscription screen again.
            if (openSubscription) {
                openSubscription = false;
                openSubscription();
            }

            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the library (1) or purchased (2) sections in the background with no age filter, then
     * draws them into the library container.
     */
    private class SetLibraryData extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... number) {

            // as in SetAgeData: a load still running there may fill mainData while this one lists it
            synchronized (mainData) {
                createData(number[0],null);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            synchronized (mainData) {
                createBooksMl();
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does no background work. It reloads whichever view is showing: home through SetAgeData, the
     * others through setData.
     */
    private class RefreshBook extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (shownView == 0) {
                new SetAgeData().execute();
            }
            if (shownView == 1) {
                setData(1);
            }
            if (shownView == 2) {
                setData(2);
            }
            closeChooseLanguage();
            if (openSubscription) {
                openSubscription = false;
                openSubscription();
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the book folders that hold at least one file of a supported language
     */
    public Queue<File> getDownloadedBookFolders() {
        // Downloaded books live under the app's private "images" directory, in book_generated,
        // with one folder per book.
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File folder = new File(directory + "/book_generated");
        Queue<File> files = new LinkedList<>();
        // listFiles returns null when the folder is missing, which leaves the queue empty and
        // gives an empty result.
        if (folder.listFiles() != null) {
            files.addAll(Arrays.asList(folder.listFiles()));
        }

        Queue<File> resultsDownloaded = new LinkedList<>();
        for (File file: files) {
            for (File fileName: file.listFiles()) {
                // A folder counts as downloaded once the full path of any entry in it contains EN,
                // CN, DA, SV or NO. The inner loop stops at the first match, so each folder is
                // added once.
                if (fileName.toString().contains("EN") || fileName.toString().contains("CN") ||
                        fileName.toString().contains("DA") || fileName.toString().contains("SV") ||
                        fileName.toString().contains("NO")) {
                    resultsDownloaded.add(file);
                    break;
                }
            }
        }

        return resultsDownloaded;
    }

    /**
     * Returns the age range of the selected age button, or null when none is selected
     */
    private String getAgeSelected() {
        // Checked from youngest to oldest. The age buttons leave at most one flag set at a time.
        if (isZeroClicked) {
            return "0-2";
        }
        if (isTwoClicked) {
            return "2-4";
        }
        if (isFourClicked) {
            return "4-6";
        }
        if (isSixClicked) {
            return "6-8";
        }
        if (isSeventhClicked) {
            return "8-10";
        }
        if (isEightClicked) {
            return "10-12";
        }
        return null;
    }

    /**
     * Resets the search UI: icons, results, list, keyboard, text and focus. Setting the text to
     * empty fires onTextChanged, which switches the field to its passive background.
     */
    private void closeSearchView() {
        searchMagnifyingGlassImageView.setVisibility(View.VISIBLE);
        closeEditTextImageView.setVisibility(View.INVISIBLE);
        searchArrayList.clear();
        myLibraryAdapter.notifyDataSetChanged();
        searchListView.setVisibility(View.INVISIBLE);
        hideKeyboard();
        searchEditText.setText("");
        searchEditText.clearFocus();
    }

    /**
     * Example: a stored string "[Animals, Family]" becomes the patterns "%Animals%" and
     * "%Family%". Each is queried with the child's age range, such as "%2-4%", and the matches are
     * added to App's book list in filter order. The pop-up then opens with an empty bundle.
     */
    public void recommendedClicked() {
        Bundle bundle = new Bundle();
        String age = getValueAge();
        TinyDB tinyDB = new TinyDB(GridViewActivity.this);
        // converts the stored filter array to a comma separated string
        String filterSet = tinyDB.getString("filters").trim().replace("[", "").replace("]", "");
        List<String> checkedFilters = Arrays.asList(filterSet.split(","));
        arrayListValuesFilters = new ArrayList<>();
        List<GridItem> listBooks = new ArrayList<>();
        List<GridItem> tempList = new ArrayList<>();

        if (arrayListValuesFilters.size() == 0) {
            for (String checkedFilter: checkedFilters) { // makes each checked filter value a database targeted value
                checkedFilter = "%" + checkedFilter.trim() + "%";
                arrayListValuesFilters.add(checkedFilter);
            }

            for (String filter: arrayListValuesFilters) {
                tempList = App.getInstance().getDb().userDao().findBookAgeCategory(SharedPrefs.getLanguage(), filter, "%" + age + "%");
                listBooks.addAll(tempList);
                App.getInstance().setBooks(listBooks);
            } openPartnerPopUp(bundle);
        }
    }

    /**
     * Returns the age range of the local child from its birth year, or an empty string
     */
    public String getValueAge() {
        // Uses calendar years only, ignoring month and day. Ages under 2 give "0-2"; ages 2 to 4
        // give "2-4", because the first matching branch wins; 5 and 6 give "4-6"; anything above 6
        // gives "6-8". Without a child or a birthday it returns an empty string.
        String age = "";
        ChildModel childModel = SharedPrefs.getLocalChild();
        if (childModel == null || childModel.getBirthday() == null) {
            return age;
        }

        int childAge;
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int year = now.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.setTime(childModel.getBirthday());
        int birthYear = cal.get(Calendar.YEAR);
        childAge = year - birthYear;
        if (childAge < 2) {
            age += "0-2";
        } else if (childAge >= 2 && childAge <= 4) {
            age += "2-4";
        } else if (childAge >= 4 && childAge <= 6) {
            age += "4-6";
        } else {
            age += "6-8";
        }

        return age;
    }

    /**
     * Builds the home view data for the selected age button
     */
    public void ageClicked() {
        // The first set flag wins. With no flag set, the home shelf is built without an age
        // filter.
        if (isZeroClicked) {
            createData(0, "0-2");
        } else if (isTwoClicked) {
            createData(0, "2-4");
        } else if (isFourClicked) {
            createData(0, "4-6");
        } else if (isSixClicked) {
            createData(0, "6-8");
        } else if (isSeventhClicked) {
            createData(0, "8-10");
        } else if (isEightClicked) {
            createData(0, "10-12");
        } else {
            createData(0, null);
        }
    }

    public void openFilterBooks() {
        if (!filterBooksFragment.isAdded()) {
            try {
                hideKeyboard();
                filterBooksFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_filter, filterBooksFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller's bundle replaces the arguments on each open, so it must carry whatever the
     * pop-up needs.
     */
    public void openPartnerPopUp(Bundle bundle) {
        if (!partnerPopUpFragment.isAdded()) {
            try {
                hideKeyboard();
                partnerPopUpFragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_partner_pop_up, partnerPopUpFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void openSettings() {
        if (!settingsFragment.isAdded()) {
            try {
                hideKeyboard();
                settingsFragment.setArguments(getIntent().getExtras());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.add(R.id.fragment_container_settings, settingsFragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sign-up takes precedence over password reset when both are open.
     */
    public void phoneNumberConfirmed() {
        if (signUpFragment.isAdded()) {
            signUpFragment.requestVerify();
        } else if (forgetPasswordFragment.isAdded()) {
            forgetPasswordFragment.requstVerify();
        }
    }

    /**
     * Rebuilds the shelf, re-applies the cached bundles, clears the age selection and confirms
     * with a toast.
     */
    public void choseLanguage() {
        new SetAgeData().execute();
        if (Methods.bundleModels != null) {
            Methods.setBundleModels(this, Methods.bundleModels);
        }
        unCheckAgeButton();
        Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Redraws the current view through ReloadData and re-applies the cached bundles.
     */
    public void reRenderView() {
        new ReloadData().execute();
        if (Methods.bundleModels != null) {
            Methods.setBundleModels(this, Methods.bundleModels);
        }
    }

    private void setAgeText() {
        // Gives the configured age groups to the six labels by position. Groups beyond the sixth
        // are ignored, and missing groups leave their labels unchanged.
        int index = 0;
        for (AgeGroup ageGroup: this.config.getAgeGroup()) {
            switch (index) {
                case 0:
                    zeroTextView.setText(ageGroup.getDisplay());
                    break;
                case 1:
                    twoTextView.setText(ageGroup.getDisplay());
                    break;
                case 2:
                    fourTextView.setText(ageGroup.getDisplay());
                    break;
                case 3:
                    sixTextView.setText(ageGroup.getDisplay());
                    break;
                case 4:
                    seventhTextView.setText(ageGroup.getDisplay());
                    break;
                case 5:
                    eightTextView.setText(ageGroup.getDisplay());
                    break;
            }
            index++;
        }
    }

    /**
     * The switch-account spinner shows while the request runs. On success that screen is told the
     * child was deleted; in both outcomes a toast reports the result.
     */
    public void deleteChild(String childID) {
        if (switchAccountFragment.isAdded()) {
            switchAccountFragment.setProgressBarVisibility(true);
        }
        ApiService.deleteChild(childID, new DataCallback<Void>() {
            @Override
            public void success(@Nullable Void result) {
                if (switchAccountFragment.isAdded()) {
                    switchAccountFragment.setProgressBarVisibility(false);
                    switchAccountFragment.deletedChild();
                }
                Toast.makeText(GridViewActivity.this, getString(R.string.child_deleted), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(Throwable e) {
                if (switchAccountFragment.isAdded()) {
                    switchAccountFragment.setProgressBarVisibility(false);
                }
                Toast.makeText(GridViewActivity.this, getString(R.string.child_deleted_not), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets up the menu buttons, the age buttons and the search
     */
    public void setOnClick() {
        // Home: on release, unless busy, re-enables pull-to-refresh, closes every overlay and
        // shows the home view. It rebuilds the shelf if a book was deleted meanwhile.
        homeImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.icon_home);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.icon_home_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).setImageResource(R.drawable.icon_home);
                        if (!isRefreshing()) {
                            mSwipeRefreshLayout.setEnabled(true);
                            closeFilterBooks();
                            closePartnerPopUp();
                            closeSubscribeOrLogin();
                            closeSettings();
                            closePrivacyPolicy();
                            closeSupport();
                            closePurchaseBundle();
                            setHomeActive(0);
                            closeSwitchAccount();
                            closeSelectAvatar();
                            closeChildRegistration();
                            setData(0);
                            if (bookDeleted) {
                                new SetAgeData().execute();
                                bookDeleted = false;
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Library: unless busy, closes search and the overlays, disables pull-to-refresh and
        // builds the downloaded-books view.
        myLibraryImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.icon_my_library);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.icon_my_library_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).setImageResource(R.drawable.icon_my_library);
                        if (!isRefreshing()) {
                            closeSearchView();
                            mSwipeRefreshLayout.setEnabled(false);
                            closeFilterBooks();
                            closePartnerPopUp();
                            closeSubscribeOrLogin();
                            closeSettings();
                            closePrivacyPolicy();
                            closeSupport();
                            closePurchaseBundle();
                            setHomeActive(1);
                            closeSwitchAccount();
                            closeSelectAvatar();
                            closeChildRegistration();
                            setData(1);
                        }
                        return true;
                }
                return false;
            }
        });

        // The filter icon clears its darkening and calls filterClicked on release. filterClicked
        // does its own isRefreshing check.
        filterBooksImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        ((ImageView) v).invalidate();
                        filterClicked();
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) v).invalidate();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        ((ImageView) v).invalidate();
                        return true;
                }
                return false;
            }
        });
        // Purchased tab: resets the icon on release and, unless busy, closes the overlays and
        // switches to the purchased-books view.
        purchaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.purchase_button_white);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.purchase_button_white_click);
                        return true;
                    case MotionEvent.ACTION_UP:

                        if (!isRefreshing()) {
                            ((ImageView) v).setImageResource(R.drawable.purchase_button_white);
                            mSwipeRefreshLayout.setEnabled(false);
                            closeSearchView();
                            closeFilterBooks();
                            closePartnerPopUp();
                            closeSubscribeOrLogin();
                            closePrivacyPolicy();
                            closeSupport();
                            closePurchaseBundle();
                            closeSwitchAccount();
                            closeSelectAvatar();
                            setHomeActive(2);
                            closeSettings();
                            purchasePage();
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.purchase_button_white);
                        }
                        return true;
                }
                return false;
            }
        });

        // Settings: the pressed icon stays while the settings screen opens. If busy, the release
        // only resets the icon.
        settingsImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.icon_settings);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.icon_settings_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!isRefreshing()) {
                            ((ImageView) v).setImageResource(R.drawable.icon_settings_pressed);
                            closeFilterBooks();
                            closePartnerPopUp();
                            closeSubscribeOrLogin();
                            closePrivacyPolicy();
                            closeSupport();
                            closePurchaseBundle();
                            closeSwitchAccount();
                            closeSelectAvatar();
                            openSettings();
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.icon_settings);
                        }
                        return true;
                }
                return false;
            }
        });

        // Avatar: opens account switching for a signed-in user, otherwise the login or
        // subscription flow through subscribeOrLogin.
        avatarImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        ((ImageView) v).invalidate();

                        if (!isRefreshing()) {
                            closeChildRegistration();
                            closeSubscribeOrLogin();

                            closeFilterBooks();
                            closePartnerPopUp();
                            closeSettings();
                            closePrivacyPolicy();
                            closeSupport();
                            closePurchaseBundle();
                            closeSwitchAccount();
                            closeSelectAvatar();
                            if (SharedPrefs.getLocalUser() != null) {
                                openSwitchAccount();
                            } else {
                                subscribeOrLogin(false, false);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) v).invalidate();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        ((ImageView) v).invalidate();
                        return true;
                }
                return false;
            }
        });

        // The age labels are found here, not in initialize. setAgeText and unCheckAgeButton
        // therefore must not run before setOnClick.
        zeroTextView = (TextView) findViewById(R.id.zero_text_view);
        twoTextView = (TextView) findViewById(R.id.two_text_view);
        fourTextView = (TextView) findViewById(R.id.four_text_view);
        sixTextView = (TextView) findViewById(R.id.six_text_view);
        seventhTextView = (TextView) findViewById(R.id.seventh_text_view);
        eightTextView = (TextView) findViewById(R.id.eight_text_view);

        zeroTextView.setTypeface(Methods.getTypeface(this));
        twoTextView.setTypeface(Methods.getTypeface(this));
        fourTextView.setTypeface(Methods.getTypeface(this));
        sixTextView.setTypeface(Methods.getTypeface(this));
        seventhTextView.setTypeface(Methods.getTypeface(this));
        eightTextView.setTypeface(Methods.getTypeface(this));

        localModel = SharedPrefs.getLocalConfig();
        // Age buttons act as toggles. Releasing the selected button clears the filter; releasing
        // another button selects it alone. Either way, search closes and the shelf is rebuilt.
        // While busy, the touch is not consumed.
        zeroTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRefreshing()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (isZeroClicked) {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                isZeroClicked = true;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            closeSearchView();
                            new SetAgeData().execute();

                            return true;
                        case MotionEvent.ACTION_DOWN:
                            // Pressing shows the background for the current state; the selection
                            // changes only on release.
                            if (isZeroClicked) {
                                zeroTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            } else {
                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            if (isZeroClicked) {
                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                zeroTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Same toggle handling, for the second age range.
        twoTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRefreshing()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (isTwoClicked) {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                isZeroClicked = false;
                                isTwoClicked = true;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            closeSearchView();
                            new SetAgeData().execute();

                            return true;
                        case MotionEvent.ACTION_DOWN:
                            if (isTwoClicked) {
                                twoTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            } else {
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            if (isTwoClicked) {
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                twoTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Same toggle handling, for the third age range.
        fourTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRefreshing()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (isFourClicked) {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = true;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            }
                            closeSearchView();
                            new SetAgeData().execute();
                            return true;
                        case MotionEvent.ACTION_DOWN:
                            if (isFourClicked) {
                                fourTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            } else {
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            if (isFourClicked) {
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                fourTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Same toggle handling, for the fourth age range.
        sixTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRefreshing()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (isSixClicked) {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = true;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            closeSearchView();
                            new SetAgeData().execute();

                            return true;
                        case MotionEvent.ACTION_DOWN:
                            if (isSixClicked) {
                                sixTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            } else {
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            if (isSixClicked) {
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                sixTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Same toggle handling, for the fifth age range.
        seventhTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRefreshing()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (isSeventhClicked) {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = true;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            closeSearchView();
                            new SetAgeData().execute();

                            return true;
                        case MotionEvent.ACTION_DOWN:
                            if (isSeventhClicked) {
                                seventhTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            } else {
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            if (isSeventhClicked) {
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                seventhTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Same toggle handling, for the sixth age range.
        eightTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRefreshing()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (isEightClicked) {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = false;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                isZeroClicked = false;
                                isTwoClicked = false;
                                isFourClicked = false;
                                isSixClicked = false;
                                isSeventhClicked = false;
                                isEightClicked = true;

                                zeroTextView.setBackgroundResource(R.drawable.transparent);
                                twoTextView.setBackgroundResource(R.drawable.transparent);
                                fourTextView.setBackgroundResource(R.drawable.transparent);
                                sixTextView.setBackgroundResource(R.drawable.transparent);
                                seventhTextView.setBackgroundResource(R.drawable.transparent);
                                eightTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            closeSearchView();
                            new SetAgeData().execute();

                            return true;
                        case MotionEvent.ACTION_DOWN:
                            if (isEightClicked) {
                                eightTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            } else {
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            }

                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            if (isEightClicked) {
                                eightTextView.setBackgroundResource(R.drawable.transparent);
                            } else {
                                eightTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                            }

                            return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // Shows a pressed image and opens the recommendations on release. This handler does not
        // check isRefreshing.
        recommendedImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        recommendedImageView.setImageResource(R.drawable.button_expand);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        recommendedImageView.setImageResource(R.drawable.button_expand_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
                        recommendedImageView.setImageResource(R.drawable.button_expand);
                        recommendedClicked();
                        return true;
                }
                return false;
            }
        });

        searchMagnifyingGlassImageView = (ImageView) findViewById(R.id.search_magnifying_glass_image_view);
        closeEditTextImageView = (ImageView) findViewById(R.id.close_edit_text_image_view);
        closeEditTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchView();
            }
        });

        // The search list and its adapter share searchArrayList, so the list is cleared and
        // refilled in place, never replaced.
        searchArrayList = new ArrayList<>();
        myLibraryAdapter = new MyLibraryAdapter(this, searchArrayList);
        searchListView = (ListView) findViewById(R.id.search_list_view);
        searchListView.setAdapter(myLibraryAdapter);

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, final int count) {

                // The field's background shows whether it contains text.
                if (searchEditText.getText().toString().isEmpty()) {
                    searchEditText.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    searchEditText.setBackgroundResource(R.drawable.text_field_active);
                }

                // While busy, typing shows a wait message and no search runs.
                if (!isRefreshing()) {

                    if (!searchEditText.getText().toString().isEmpty()) {
                        // Empties and shows the list first, so old results disappear while the
                        // query for "%text%" runs.
                        final String text = "%" + searchEditText.getText() + "%";
                        searchArrayList.clear();
                        myLibraryAdapter.notifyDataSetChanged();
                        searchListView.setVisibility(View.VISIBLE);
                        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, List<GridItem>> findListOfBooks = new AsyncTask<Void, Void, List<GridItem>>() {

                            @Override
                            protected List<GridItem> doInBackground(Void... params) {
                                // The query runs off the main thread. Its results are copied into
                                // a new list, which onPostExecute swaps into the shared list on
                                // the main thread.
                                List<GridItem> foundBooks = App.getInstance().getDb().userDao().findBookTerm(text);
                                List<GridItem> bookList = new ArrayList<>();
                                for (GridItem item: foundBooks) {
                                    bookList.add(item);
                                }
                                return bookList;
                            }

                            @Override
                            protected void onPostExecute(List<GridItem> books) {
                                searchArrayList.clear();
                                searchArrayList.addAll(books);
                                myLibraryAdapter.notifyDataSetChanged();
                            }
                        };
                        findListOfBooks.execute();
                    } else {
                        searchListView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(GridViewActivity.this, getString(R.string.wait_until_loading_done), Toast.LENGTH_SHORT).show();
                }
            }
        });


        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchMagnifyingGlassImageView.setVisibility(View.INVISIBLE);
                    closeEditTextImageView.setVisibility(View.VISIBLE);
                } else {
                    searchMagnifyingGlassImageView.setVisibility(View.VISIBLE);
                    closeEditTextImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Opening a result hands the whole result list and the tapped index to App and Methods,
        // where openBook reads them.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isRefreshing()) {
                    App.getInstance().setBooks(searchArrayList);
                    Methods.setBookPosition(position);
                    hideKeyboard();
                    openBook(false);
                }
            }
        });

        TextView filterBookTextView = (TextView) findViewById(R.id.filter_books_text_view);
        filterBookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterClicked();
            }
        });

        // Example: a ratio of 1.5 gives 25 px for the age labels, the recommendation text and the
        // filter text.
        int textSize = (int) (17.0 * ratio);
        zeroTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        twoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        fourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        seventhTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        eightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        recommendedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        filterBookTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Unless busy, closes the overlays that could sit over the filter, then opens it.
     */
    private void filterClicked() {
        if (!isRefreshing()) {
            closePartnerPopUp();
            closeSubscribeOrLogin();
            closeSettings();
            closePrivacyPolicy();
            closePurchaseBundle();
            openFilterBooks();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
