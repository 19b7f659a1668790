/*
 * Shows the book cover over the BookActivitySwipe reader and turns a tap on it into a reading
 * mode. A touch-down is scaled into a fixed design space of 1024x768 in landscape or 768x1024 in
 * portrait. The point is then hit-tested against the cover's three polygons: read-myself (1),
 * read-to-me (2) and auto-play (3). Modes 2 and 3 first play the cover narration unless sound is
 * muted. readBook then tells the activity the mode, moves its pager to page 0, sets the play
 * button and removes this fragment. The clicked flag ignores further taps until the fragment
 * pauses or a muted tap resets it.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.BookActivitySwipe;
import com.quasadex.Bookshelf.models.AutoPlay;
import com.quasadex.Bookshelf.models.ReadMyself;
import com.quasadex.Bookshelf.models.ReadToMe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class BookCoverFragment extends Fragment {
    private static final String TAG = "BookCoverFragment";
    private ImageView image;
    /**
     * Set on the first hit so one tap starts one mode; cleared in onPause and after the muted
     * dialog is shown.
     */
    private boolean clicked;
    /**
     * The cover narration, released in onDestroy if it is still playing then.
     */
    private MediaPlayer player;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_cover, container, false);
        Log.d("bookfrag", "onCreateView: ");

        image = (ImageView) view.findViewById(R.id.image);

        loadImageFromStorage(((BookActivitySwipe) getActivity()).getBookLocationString());


        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // The border values are the bars around the scaled page. Half of each bar lies
                    // on each side, so half is subtracted from the raw coordinate and the whole
                    // bar from the span.
                    int x, y;
                    int halfBorderWidth = ((BookActivitySwipe) getActivity()).getBorderWidth() / 2;
                    int halfBorderHeight = ((BookActivitySwipe) getActivity()).getBorderHeight() / 2;
                    // Portrait TV uses the portrait design space but has its bars at the sides,
                    // like landscape.
                    if (((BookActivitySwipe) getActivity()).isPortraitTV()) {

                        x = (int) ((event.getRawX() - halfBorderWidth) * 768) / (((int) ((BookActivitySwipe) getActivity()).getWidth()) - halfBorderWidth * 2);
                        y = (int) (event.getRawY() * 1024) / (int) ((BookActivitySwipe) getActivity()).getHeight();
                    } else if (!((BookActivitySwipe) getActivity()).isPortrait()) {
                        // Example: width 1280 with border width 256 gives a half border of 128.
                        // Raw x 128 maps to 0 and raw x 1152 maps to (1152-128)*1024/1024 = 1024.
                        x = (int) ((event.getRawX() - halfBorderWidth) * 1024) / (((int) ((BookActivitySwipe) getActivity()).getWidth()) - halfBorderWidth * 2);
                        y = (int) (event.getRawY() * 768) / (int) ((BookActivitySwipe) getActivity()).getHeight();

                    } else {
                        // Plain portrait has its bars at the top and bottom, so only y is offset.
                        x = (int) (event.getRawX() * 768) / (int) ((BookActivitySwipe) getActivity()).getWidth();
                        y = (int) ((event.getRawY() - halfBorderHeight) * 1024) / (((int) ((BookActivitySwipe) getActivity()).getHeight()) - halfBorderHeight * 2);
                    }
                    Log.d(TAG, "onTouch: " + "--------------" + event.getRawX() + "----" + event.getRawY() + "----" + ((BookActivitySwipe) getActivity()).getWidth() + "----" + ((BookActivitySwipe) getActivity()).getHeight());

                    List<ReadMyself> readMyselfList = ((BookActivitySwipe) getActivity()).getBook().getCover().getReadmyself();
                    List<ReadToMe> readToMeList = ((BookActivitySwipe) getActivity()).getBook().getCover().getReadtome();
                    List<AutoPlay> autoPlayList = ((BookActivitySwipe) getActivity()).getBook().getCover().getAutoPlay();
                    // 1, 2 or 3 for the mode that was hit, -1 for none.
                    int contains = pointsInsidePolygon(x, y, readMyselfList, readToMeList, autoPlayList);

                    // Read-myself plays no narration, so it ignores the mute setting and goes
                    // straight to readBook.
                    if (contains == 1) {
                        if (!clicked) {
                            clicked = true;
                            readBook(1);
                        }
                    }
                    if (contains == 2) {
                        if (!clicked) {
                            clicked = true;
                            // When muted, the dialog is shown instead and clicked is cleared, so
                            // the cover still accepts another tap.
                            if (((BookActivitySwipe) getActivity()).isSoundMute()) {
                                ((BookActivitySwipe) getActivity()).showDialogBox(2, false);
                                clicked = false;
                            } else {
                                // Modes 2 and 3 play the same cover narration file, located inside
                                // the book's folder.
                                playAudio(((BookActivitySwipe) getActivity()).getBookLocationString() + File.separator + ((BookActivitySwipe) getActivity()).getBook().getCover().getMp3Url(), 2);
                            }

                        }
                    }

                    if (contains == 3) {
                        if (!clicked) {
                            clicked = true;
                            if (((BookActivitySwipe) getActivity()).isSoundMute()) {
                                ((BookActivitySwipe) getActivity()).showDialogBox(3, false);
                                clicked = false;
                            } else {
                                playAudio(((BookActivitySwipe) getActivity()).getBookLocationString() + File.separator + ((BookActivitySwipe) getActivity()).getBook().getCover().getMp3Url(), 3);
                            }
                        }
                    }
                }
                // Every event is consumed, so nothing under the cover sees the touch.
                return true;
            }
        });


        return view;
    }

    /**
     * The player is released in the completion or error callback, and both callbacks continue to
     * readBook with the same check value. A file that cannot be prepared goes to readBook at once.
     */
    public void playAudio(String mediaFile, final int check) {
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.reset();
            mp.setDataSource(mediaFile);
            mp.prepare();
        } catch (IOException e) {
            // Without its narration the book starts at once.
            e.printStackTrace();
            mp.release();
            readBook(check);
            return;
        }
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp1) {
                mp.release();
                readBook(check);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp2, int what, int extra) {
                mp2.release();
                readBook(check);
                // Returning true marks the error as handled, so the completion listener does not
                // also run and readBook is called only once.
                return true;
            }
        });
    }

    /**
     * Uses an even-odd ray cast: a horizontal ray to the right of the point flips the flag each
     * time it crosses an edge. Starting j at the last vertex closes each polygon. The straddle
     * test means yj differs from yi, so the division never divides by zero, and integer division
     * truncates the crossing x. Example: for the square (0,0),(10,0),(10,10),(0,10) and the point
     * (5,5), only the edge at x=10 lies to the right, so the point is inside. An empty or null
     * list never matches. Where polygons overlap, 1 wins over 2, and 2 wins over 3.
     */
    public int pointsInsidePolygon(int x, int y, List<ReadMyself> readMyselfList, List<ReadToMe> readToMeList, List<AutoPlay> autoPlayList) {
        Log.d(TAG, "pointsInsidePolygon: " + "------------" + x + "---" + y);

        // With no polygons at all, the result is the same -1 as a miss.
        if (readMyselfList == null && readToMeList == null && autoPlayList == null) {
            return -1;
        }
        int i, j;
        boolean myselfInside = false;
        boolean readToMeInside = false;
        boolean autoPlayInside = false;
        if (readMyselfList != null) {
            for (i = 0, j = readMyselfList.size() - 1; i < readMyselfList.size(); j = i++) {
                int xi = readMyselfList.get(i).getX();
                int yi = readMyselfList.get(i).getY();
                int xj = readMyselfList.get(j).getX();
                int yj = readMyselfList.get(j).getY();
                Log.d(TAG, "pointsInsidePolygon: " + "----------ReadMyself--xi" + xi + "--yi" + yi + "--xj" + xj + "--yj" + yj);
                boolean intersect = ((yi > y) != (yj > y))
                        && (x < (xj - xi) * (y - yi) / (yj - yi) + xi);
                if (intersect) myselfInside = !myselfInside;
            }
        }
        if (readToMeList != null) {
            for (i = 0, j = readToMeList.size() - 1; i < readToMeList.size(); j = i++) {
                int xi = readToMeList.get(i).getX();
                int yi = readToMeList.get(i).getY();
                int xj = readToMeList.get(j).getX();
                int yj = readToMeList.get(j).getY();
                Log.d(TAG, "pointsInsidePolygon: " + "----------ReadToMe--xi" + xi + "--yi" + yi + "--xj" + xj + "--yj" + yj);
                boolean intersect = ((yi > y) != (yj > y))
                        && (x < (xj - xi) * (y - yi) / (yj - yi) + xi);
                if (intersect) readToMeInside = !readToMeInside;
            }
        }
        if (autoPlayList != null) {
            for (i = 0, j = autoPlayList.size() - 1; i < autoPlayList.size(); j = i++) {
                int xi = autoPlayList.get(i).getX();
                int yi = autoPlayList.get(i).getY();
                int xj = autoPlayList.get(j).getX();
                int yj = autoPlayList.get(j).getY();
                Log.d(TAG, "pointsInsidePolygon: " + "----------AutoPlay--xi" + xi + "--yi" + yi + "--xj" + xj + "--yj" + yj);
                boolean intersect = ((yi > y) != (yj > y))
                        && (x < (xj - xi) * (y - yi) / (yj - yi) + xi);
                if (intersect) autoPlayInside = !autoPlayInside;
            }
        }
        if (myselfInside) return 1;
        if (readToMeInside) return 2;
        if (autoPlayInside) return 3;

        return -1;
    }

    private void loadImageFromStorage(String path) {

        try {
            // The cover is always the file cover.jpg in the book's folder.
            File f = new File(path + "/cover.jpg");
            Log.d(TAG, "loadImageFromStorage: " + "============" + f.getAbsolutePath());
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            // An undecodable file leaves the image unchanged; a missing file is only logged.
            if (b != null) {
                image.setImageBitmap(b);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the mode on the activity first. For modes 2 and 3 already on page 0, this method
     * starts the next page's audio and shows the pause button itself; if another page is current,
     * it only moves the pager to 0. Any other mode moves to page 0 if needed and sets the play
     * button to the not-pressed state. Every path then calls playOnStart and showButtons and
     * removes the cover.
     */
    public void readBook(int check) {
        ((BookActivitySwipe) getActivity()).setCheck(check);
        int currentPage = ((BookActivitySwipe) getActivity()).getViewPager().getCurrentItem();
        if (check == 2 || check == 3) {
            if (currentPage != 0) {
                ((BookActivitySwipe) getActivity()).getViewPager().setCurrentItem(0);
            } else {
                ((BookActivitySwipe) getActivity()).playAudioNextPage();
                ((BookActivitySwipe) getActivity()).getPlayImageView().setImageResource(R.drawable.button_pause);
                ((BookActivitySwipe) getActivity()).setPlayButtonPressed(true);
            }
        } else {
            if (currentPage != 0) {
                ((BookActivitySwipe) getActivity()).getViewPager().setCurrentItem(0);
            }
            ((BookActivitySwipe) getActivity()).getPlayImageView().setImageResource(R.drawable.button_play);
            ((BookActivitySwipe) getActivity()).setPlayButtonPressed(false);
        }

        ((BookActivitySwipe) getActivity()).playOnStart();
        ((BookActivitySwipe) getActivity()).showButtons();

        closeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the expanded text view is visible when the cover opens, its long-click handler runs.
        if (((BookActivitySwipe) getActivity()).getExpandedTextView().getVisibility() == View.VISIBLE) {
            ((BookActivitySwipe) getActivity()).getExpandedTextView().performLongClick();
        }
        ((BookActivitySwipe) getActivity()).setBookCoverFragmentOpened(true);
        ((BookActivitySwipe) getActivity()).hideButtons();
        // On portrait TV the pager is removed from the layout while the cover is shown.
        if (((BookActivitySwipe) getActivity()).isPortraitTV()) {
            ((BookActivitySwipe) getActivity()).getViewPager().setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BookActivitySwipe) getActivity()).setBookCoverFragmentOpened(false);
        // Resetting here lets a returning cover accept a new tap.
        clicked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A narration still playing would otherwise call readBook on a detached fragment.
        if (player != null) {
            player.release();
        }
    }

    public void closeFragment() {
        // The removal is attempted only while the fragment is attached, since getActivity()
        // returns null otherwise.
        if (isAdded()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            ft.remove(BookCoverFragment.this).commit();
        }
    }
}
