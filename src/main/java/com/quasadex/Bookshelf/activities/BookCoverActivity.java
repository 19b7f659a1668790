/*
 * Shows a book's cover full screen between border images and turns a tap on one of three polygon
 * hotspots into opening the book in one of three modes. onCreate reads the JSON file named by the
 * launching intent, parses it into the book field, then picks a layout and orientation from the
 * cover's orientation and Methods.isTV. setBorders sizes the border views from the screen size and
 * records borderWidth and borderHeight, which the cover's touch listener uses to scale a tap into
 * hotspot coordinates for pointsInsidePolygon. A hit either opens the reading activity through
 * readBook at once, or first plays the cover narration through playAudio and opens it when
 * playback ends. The clicked flag ignores further hotspot taps until the activity is paused or
 * resumed.
 */
package com.quasadex.Bookshelf.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.models.AutoPlay;
import com.quasadex.Bookshelf.models.Book;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.ReadMyself;
import com.quasadex.Bookshelf.models.ReadToMe;
import com.quasadex.Bookshelf.tv.BookActivitySwipeTV;
import com.quasadex.Bookshelf.utils.Methods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class BookCoverActivity extends BaseActivity{
    final String LOG_TAG = BookCoverActivity.class.getSimpleName();
    /**
     * imageBorderLeft and imageBorderRight fill the gap beside or around the cover and are sized
     * in setBorders. The background bitmap of bookBorderLeft gives the edge thickness;
     * libraryImage goes back to the shelf.
     */
    private ImageView imageBorderLeft, bookBorderLeft, bookBorderRight, imageBorderRight, libraryImage;
    /**
     * Set when a hotspot is hit and cleared in onPause and onResume, so a second tap while the
     * narration plays is ignored.
     */
    private boolean clicked = false;
    /**
     * Set only on non-TV devices whose cover orientation is not "landscape". It selects the
     * portrait layout and the portrait touch mapping.
     */
    private boolean isPortrait = false;

    private ImageView mImage;
    /**
     * Each is twice the border thickness on one side: horizontal for borderWidth, vertical for
     * borderHeight. The touch mapping subtracts half of it from the tapped position.
     */
    private int borderWidth, borderHeight;
    /**
     * Screen size in pixels. setBorders overwrites it on every call, and the touch mapping divides
     * by it.
     */
    private double mWidth, mHeight;

    private String mBookLocation, mJsonLocationString, mImagesLocationString, mMp3LocationString;
    /**
     * Thickness of the book-edge bitmap: its height in portrait, otherwise its width.
     */
    private int borderPage;
    private Book book;
    private View contentView;
    /**
     * Last root size seen by the layout listener. Starting at 0 makes the first layout pass always
     * call setBorders.
     */
    private double heightLayoutListener = 0;
    private double widthLayoutListener = 0;

    /**
     * Passed unchanged to the reading activity.
     */
    private GridItem gridItem;

    /**
     * A TV showing a non-landscape cover. It uses the landscape layout, but the portrait touch
     * mapping, the first setBorders branch and the TV reading activity.
     */
    private boolean isPortraitTV = false;
    /**
     * The cover narration, released in onDestroy if it is still playing then.
     */
    private MediaPlayer player;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        gridItem = (GridItem)intent.getSerializableExtra("gridItem");
        mBookLocation = intent.getStringExtra("bookLocation");
        // jsonLocation comes without its extension, because readFromFile appends ".json".
        mJsonLocationString = intent.getStringExtra("jsonLocation");
        mImagesLocationString = intent.getStringExtra("imagesLocation");
        mMp3LocationString = intent.getStringExtra("mp3Location");

        // readFromFile returns an empty string on failure, and parseResult leaves book as it was
        // when parsing throws. A missing or bad file can therefore leave book null, so the cover
        // lookup below throws the NullPointerException handled there.
        String file = readFromFile(mJsonLocationString);
        parseResult(file);

        try {
            // On a TV every cover uses the landscape layout. Elsewhere a non-landscape cover gets
            // the portrait layout and a locked portrait orientation.
            if (Methods.isTV(this)) {
                if(!book.getCover().getOrientation().equals("landscape")){
                    isPortraitTV = true;
                }
                setContentView(R.layout.activity_book_cover);
            }
            else {
                if(!book.getCover().getOrientation().equals("landscape")){
                    setContentView(R.layout.activity_book_cover_portrait);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isPortrait = true;
                }
                else{
                    setContentView(R.layout.activity_book_cover);
                }
            }

        }catch (NullPointerException e){
            // No book data or no cover orientation: there is no cover to show, so back to the shelf.
            e.printStackTrace();
            // onBackPressed finishes this activity and starts GridViewActivity. The return skips
            // the rest of onCreate, which would use book and the views.
            onBackPressed();
            return;
        }

        mImage = (ImageView) findViewById(R.id.image);
        // mImage must be found first, since loadImageFromStorage sets its bitmap.
        loadImageFromStorage(mBookLocation);

        imageBorderLeft =  (ImageView) findViewById(R.id.imageBorderLeft);
        imageBorderRight =  (ImageView) findViewById(R.id.imageBorderRight);
        bookBorderLeft = (ImageView) findViewById(R.id.book_border_left);
        bookBorderRight = (ImageView) findViewById(R.id.book_border_right);
        TextView libraryTextView = (TextView)findViewById(R.id.libraryTextView);
        // findViewById returns null when the inflated layout lacks the view, so the font is
        // applied only when it is present.
        if (libraryTextView != null) {
            libraryTextView.setTypeface(Methods.getTypeface(this));
        }
        libraryImage = (ImageView) findViewById(R.id.libraryImageView);
        if (libraryImage != null) {
            // Pressing darkens the icon with a translucent black filter, and release or cancel
            // clears it. Only release goes back to the shelf, and any other action returns false.
            libraryImage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            ImageView view = (ImageView) v;
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            onBackPressed();
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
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
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getRealSize on API 17 and later includes the area of system bars, which
        // Methods.hideSystemUI hides in onResume. Older versions fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            mWidth = size.x;
            mHeight = size.y;
        } else {
            display.getSize(size);
            mWidth = size.x;
            mHeight = size.y;
        }
        // This must follow the findViewById calls, since setBorders reads the book-border
        // background and resizes the border views. It also sets borderWidth and borderHeight
        // before any tap arrives.
        setBorders(mHeight, mWidth);

        mImage.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent rawEvent) {

                // Only ACTION_DOWN can trigger a hotspot, and only until one was hit. All other
                // actions are still consumed.
                if (rawEvent.getAction() == MotionEvent.ACTION_DOWN && !clicked) {
                        // The cover is centred between equal borders, so half of each border total
                        // is the offset on one side.
                        int halfBorderWidth = borderWidth / 2;
                        int halfBorderHeight = borderHeight / 2;

                        // Map the touch position onto the 1024x768 (or 768x1024) hotspot coordinate space
                        int translatedXAxis;
                        int translatedYAxis;
                        // Portrait hotspots span 768 wide by 1024 tall. Only the horizontal
                        // borders are removed here, and y is scaled over the whole height.
                        if (isPortraitTV){
                            translatedXAxis = (int) ((rawEvent.getRawX() - halfBorderWidth) * 768) / ((int)mWidth - halfBorderWidth*2);
                            translatedYAxis = (int) (rawEvent.getRawY() * 1024) / (int)mHeight;
                        }
                        else if(!isPortrait) {
                            // For a 1920x1080 screen with borderWidth 480, a tap at (960, 540)
                            // maps to ((960-240)*1024)/1440 = 512 and (540*768)/1080 = 384, the
                            // centre of a 1024x768 cover. The cast applies to the product, and the
                            // division is integer.
                            translatedXAxis = (int) ((rawEvent.getRawX() - halfBorderWidth) * 1024) / ((int)mWidth - halfBorderWidth*2);
                            translatedYAxis = (int) (rawEvent.getRawY() * 768) / (int)mHeight;
                        }
                        else{
                            // In phone portrait the borders are above and below, so the vertical
                            // offset is removed and x spans the full width.
                            translatedXAxis = (int) (rawEvent.getRawX() * 768) / (int)mWidth;
                            translatedYAxis = (int) ((rawEvent.getRawY() - halfBorderHeight) * 1024) / ((int)mHeight - halfBorderHeight*2);
                        }

                        // If any of these lists is null, pointsInsidePolygon returns -1 and no tap
                        // on the cover does anything.
                        List<ReadMyself> readMyselfPoints = book.getCover().getReadmyself();
                        List<ReadToMe> readToMePoints = book.getCover().getReadtome();
                        List<AutoPlay> autoPlayPoints = book.getCover().getAutoPlay();
                        // Cases 2 and 3 play the cover audio, then open the book with check 2 (read
                        // to me) or 3 (auto play) once playback completes. -1 does nothing.
                        switch(pointsInsidePolygon(translatedXAxis,translatedYAxis,readMyselfPoints,readToMePoints,autoPlayPoints)){
                            // Read myself opens the book at once, without the cover narration.
                            case 1:
                                clicked = true;
                                readBook(1);
                                break;
                            case 2:
                                clicked = true;
                                playAudio(mBookLocation + File.separator + book.getCover().getMp3Url(),2);
                                break;
                            case 3:
                                clicked = true;
                                playAudio(mBookLocation + File.separator + book.getCover().getMp3Url(),3);
                                break;
                            default:break;
                        }

                        return true;

                } else {
                    return true;
                }

            }
        });

        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                double rootHeight = contentView.getRootView().getHeight();
                double rootWidth = contentView.getRootView().getWidth();
                if (heightLayoutListener != rootHeight || widthLayoutListener != rootWidth) {
                    setBorders(rootHeight, rootWidth);

                    heightLayoutListener = rootHeight;
                    widthLayoutListener = rootWidth;
                }

            }
        });
    }
    /**
     * When parsing throws, book keeps its previous value, which is null on the first call from
     * onCreate.
     */
    private void parseResult(String result) {
        Gson gson = new Gson();
        try {
            book = gson.fromJson(result, Book.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file at location plus ".json" and joins its lines without separators, which is
     * harmless for JSON whitespace. Any open or read failure is logged, and the empty string is
     * returned.
     */
    private String readFromFile(String location) {

        String ret = "";

        try {
            InputStream inputStream = new FileInputStream(new File(location + ".json"));

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            ret = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Expects a cover.jpg inside the book folder. If it is missing, the trace is printed and the
     * view keeps no image.
     */
    private void loadImageFromStorage(String path) {

        try {
            File f = new File(path + "/cover.jpg");
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            mImage.setImageBitmap(b);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Playback is prepared synchronously before starting. If the source cannot be set or prepared,
     * the player is released and the book opens at once with the same check.
     */
    public void playAudio(final String url,final int check) {
        MediaPlayer mp = new MediaPlayer();
        // Stored before preparing so that onDestroy can release the player created for the latest
        // tap.
        player = mp;

        try {
            mp.reset();
            mp.setDataSource(url);

            mp.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mp.release();
            readBook(check);
            return;
        } catch (IOException e) {
            // Without its narration the book opens at once.
            e.printStackTrace();
            mp.release();
            readBook(check);
            return;
        }
        mp.start();
        // The player is released here, or above when it cannot be prepared. check is forwarded
        // so the book opens after the narration ends.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                readBook(check);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * check is 1, 2 or 3 as chosen by the hotspot. isPortraitTV picks the TV reading activity.
     * This activity is not finished, so going back returns here, and onResume then clears clicked.
     */
    private void readBook(int check){
        //check 1=read myself 2=read to me 3=auto play
        Intent intent;
        if (isPortraitTV){
            intent = new Intent(this, BookActivitySwipeTV.class);
        }
        else {
            intent = new Intent(this, BookActivitySwipe.class);
        }
        intent.putExtra("gridItem", gridItem);
        // The parsed Book goes to the reader through the App instance, not as an intent extra.
        // Only the paths and check travel in the intent.
        App.getInstance().setBook(book);

        intent.putExtra("check", check);
        intent.putExtra("bookLocation", mBookLocation );
        intent.putExtra("jsonLocation", mJsonLocationString );
        intent.putExtra("imagesLocation", mImagesLocationString );
        intent.putExtra("mp3Location", mMp3LocationString );

        startActivity(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing clicked here and in onResume lets the cover accept a hotspot tap again after
        // the reader returns.
        clicked=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared along with the narration release so that no portrait-TV state survives the
        // activity.
        isPortraitTV = false;
        // A narration still playing would otherwise open the book after the user left.
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Methods.hideSystemUI(this);
        clicked=false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. The grid is then started explicitly, and the
        // failure path in onCreate relies on the same route.
        super.onBackPressed();
        goToGridViewActivity ();
    }

    public void goToGridViewActivity () {
        Intent intent = new Intent(this, GridViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
    }

    // Determine whether the point lies inside the interior of the polygon
    public int pointsInsidePolygon(int x, int y, List<ReadMyself> pointsArrayReadMyself, List<ReadToMe> pointsArrayReadToMe, List<AutoPlay> pointsArrayAutoPlay) {
        if(pointsArrayReadMyself==null || pointsArrayReadToMe==null || pointsArrayAutoPlay==null){
            return -1;
        }
        int i, j;
        int intersectCountReadMyself = 0;
        int intersectCountReadToMe = 0;
        int intersectCountAutoPlay = 0;

        // j trails i by one vertex, starting at the last, so the closing edge from the last vertex
        // back to the first is also tested.
        for ( i = 0, j = pointsArrayReadMyself.size()-1; i <pointsArrayReadMyself.size(); j = i++) {

            int aix = pointsArrayReadMyself.get(i).getX();
            int aiy = pointsArrayReadMyself.get(i).getY();
            int ajx = pointsArrayReadMyself.get(j).getX();
            int ajy = pointsArrayReadMyself.get(j).getY();

            if ((((aiy>y) != (ajy>y)) && (x <(ajx-aix)*(y-aiy)/(ajy-aiy) + aix))) {
                // XOR keeps only the parity. For square (0,0),(100,0),(100,100),(0,100) and tap
                // (50,50), only edge (100,100)-(100,0) crosses right of x=50, giving 1, so the tap
                // is inside.
                intersectCountReadMyself =intersectCountReadMyself^ 1;
            }
        }
        for ( i = 0, j = pointsArrayReadToMe.size()-1; i <pointsArrayReadToMe.size(); j = i++) {

            int aix = pointsArrayReadToMe.get(i).getX();
            int aiy = pointsArrayReadToMe.get(i).getY();
            int ajx = pointsArrayReadToMe.get(j).getX();
            int ajy = pointsArrayReadToMe.get(j).getY();

            if ((((aiy>y) != (ajy>y)) && (x <(ajx-aix)*(y-aiy)/(ajy-aiy) + aix))) {
                intersectCountReadToMe =intersectCountReadToMe^ 1;
            }
        }

        for ( i = 0, j = pointsArrayAutoPlay.size()-1; i <pointsArrayAutoPlay.size(); j = i++) {

            int aix = pointsArrayAutoPlay.get(i).getX();
            int aiy = pointsArrayAutoPlay.get(i).getY();
            int ajx = pointsArrayAutoPlay.get(j).getX();
            int ajy = pointsArrayAutoPlay.get(j).getY();

            if ((((aiy>y) != (ajy>y)) && (x <(ajx-aix)*(y-aiy)/(ajy-aiy) + aix))) {
                intersectCountAutoPlay =intersectCountAutoPlay^ 1;
            }
        }

        // When hotspots overlap, read myself wins over read to me, which wins over auto play.
        if(intersectCountReadMyself != 0){
            return 1;
        }
        else if(intersectCountReadToMe != 0){
            return 2;
        }
        else if(intersectCountAutoPlay != 0){
            return 3;
        }
        else{
            return -1;
        }
    }

    /**
     * Called from onCreate with the display size and from the layout listener whenever the root
     * view size changes. Each call resets mWidth and mHeight, recomputes borderPage, borderWidth
     * and borderHeight, and resizes the border views.
     */
    public void setBorders(double height, double width){
        double extraWidth, extraHeight;
        // On a portrait TV the borders are set from the screen width minus a 4:3 width at screen
        // height. With 1920x1080 that is 1920 - 1080*4/3 = 480.
        if(isPortraitTV){
            mHeight = height;
            mWidth = width;

            double scaleWidth = mWidth/1024;
            double setWidth = 768*scaleWidth;
            double setHeight = mHeight;
            extraHeight = (setWidth-setHeight)/2;
            extraWidth = mWidth - mHeight*((double)4/3);

            Bitmap b = ((BitmapDrawable) bookBorderLeft.getBackground()).getBitmap();

            int borderImageWidth = b.getWidth();
            int borderImageHeight = b.getHeight();

            if (isPortrait){
                borderPage = borderImageHeight;
            }
            else{
                borderPage = borderImageWidth;
            }

            int extraHeightBorder;
            if (extraHeight < 0){
                extraHeightBorder = (int)((-1.0)*extraHeight);
            }
            else{
                extraHeightBorder = (int)extraHeight;

            }
            // This adds the edge thickness to the vertical excess.
            extraHeightBorder = extraHeightBorder + borderPage;

            int gapSize;
            if (extraWidth < 0){
                gapSize = (int)((-1.0)*extraWidth) - borderPage;
            }
            else{
                gapSize = (int)extraWidth;
            }

            extraWidth = (extraWidth + borderPage);
            // borderWidth becomes (extraWidth + 2*borderPage) * 2. The touch mapping subtracts
            // half of it from the left side.
            borderWidth = (int)extraWidth+borderPage;
            borderWidth = borderWidth*2;
            borderHeight = ((int)extraWidth+borderPage)*2;

            if(isPortrait) {
                //Set height of left and right image borders to fill the gap and set margins
                imageBorderLeft.getLayoutParams().height = gapSize;
                imageBorderRight.getLayoutParams().height = gapSize;

            }
            else{
                //Set width of top and bottom image borders to fill the gap and set margins
                imageBorderLeft.getLayoutParams().width = (int)extraWidth;
                imageBorderRight.getLayoutParams().width = (int) extraWidth ;

            }

            // When there is no excess in one direction, the four border views are hidden and
            // shrunk to zero size.
            if (extraHeight == 0 || extraWidth == 0){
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

            }
        }
        else{
            // Non-TV screens fit a 4:3 cover. extraWidth is half the difference between the cover
            // width at full height and the screen width, and extraHeight is the same for the
            // height at full width. For 1920x1080, extraWidth = (1080/768*1024 - 1920)/2 = -240
            // and extraHeight = (1920/768*1024 - 1080)/2 = 740.
            mHeight = height;
            mWidth = width;

            double scaleHeight = mHeight/768;
            double setHeight = 1024*scaleHeight;
            double setWidth = mWidth;
            extraWidth = (setHeight-setWidth)/2;

            double scaleWidth = mWidth/768;
            double newSetWidth = 1024*scaleWidth;
            double newSetHeight = mHeight;
            extraHeight = (newSetWidth-newSetHeight)/2;

            Bitmap b = ((BitmapDrawable) bookBorderLeft.getBackground()).getBitmap();

            int borderImageWidth = b.getWidth();
            int borderImageHeight = b.getHeight();

            if (isPortrait){

                borderPage = borderImageHeight;
            }
            else{
                borderPage = borderImageWidth;
            }

            int gapWidth;
            // The sign depends on orientation, so the magnitude is taken. The gap left for the
            // filler border is that magnitude minus the book-edge thickness; for 1920x1080 it is
            // 240 - borderPage.
            if (extraWidth < 0){
                gapWidth = (int)((-1.0)*extraWidth);
            }
            else{
                gapWidth = (int)extraWidth;
            }
            gapWidth = gapWidth - borderPage;

            int gapHeight;
            if (extraHeight < 0){
                gapHeight = (int)((-1.0)*extraHeight) - borderPage;
            }
            else{
                gapHeight = (int)extraHeight - borderPage;
            }

            // Adding borderPage back gives the full excess on one side, doubled for both. For
            // 1920x1080 this makes borderWidth 480, which matches the touch mapping example.
            borderWidth = (gapWidth+borderPage);
            borderHeight = (gapHeight+borderPage);
            borderWidth = borderWidth*2;
            borderHeight = borderHeight*2;

            // In portrait the fillers take the gap height at top and bottom, and the book edges
            // are pushed inward by that gap from the top and bottom.
            if(isPortrait) {
                RelativeLayout.LayoutParams paramsBLeft = null;
                paramsBLeft = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams paramsBRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsBRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                //Set height of left and right image borders to fill the gap and set margins
                imageBorderLeft.getLayoutParams().height = gapHeight;
                imageBorderRight.getLayoutParams().height = gapHeight;

                paramsBLeft.setMargins(0,  paramsBLeft.height+ gapHeight , 0, 0);
                paramsBRight.setMargins(0, 0, 0, gapHeight + paramsBRight.height);

                bookBorderRight.setLayoutParams(paramsBRight);
                bookBorderLeft.setLayoutParams(paramsBLeft);

            }
            else{
                // In landscape the fillers take the gap width at the left and right, and the book
                // edges are inset by that gap from each side.
                RelativeLayout.LayoutParams paramsBLeft = null;
                paramsBLeft = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout.LayoutParams paramsBRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                paramsBRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                //Set width of top and bottom image borders to fill the gap and set margins
                imageBorderLeft.getLayoutParams().width = gapWidth;
                imageBorderRight.getLayoutParams().width = gapWidth;

                paramsBLeft.setMargins(paramsBLeft.width + gapWidth, 0, 0, 0);
                paramsBRight.setMargins(0, 0, gapWidth+paramsBRight.width, 0);

                bookBorderLeft.setLayoutParams(paramsBLeft);
                bookBorderRight.setLayoutParams(paramsBRight);
            }

            // A screen of exactly 4:3, such as 1024x768, gives extraWidth 0. All borders are then
            // removed from layout, and the library icon is pinned to the bottom edge.
            if (extraWidth == 0 || extraHeight == 0){
                RelativeLayout.LayoutParams paramsLibraryImage = null;
                paramsLibraryImage = (RelativeLayout.LayoutParams)libraryImage.getLayoutParams();
                paramsLibraryImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                libraryImage.setLayoutParams(paramsLibraryImage);
                imageBorderLeft.setVisibility(View.GONE);
                imageBorderRight.setVisibility(View.GONE);
                bookBorderRight.setVisibility(View.GONE);
                bookBorderLeft.setVisibility(View.GONE);

            }
        }

    }

}
