package com.quasadex.Bookshelf.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.adapters.AssessmentSectionsPagerAdapter;
import com.quasadex.Bookshelf.fragments.BookCoverFragment;
import com.quasadex.Bookshelf.fragments.EndQuizFragment;
import com.quasadex.Bookshelf.fragments.MuteSoundNotificationDialog;
import com.quasadex.Bookshelf.fragments.StartQuizFragment;
import com.quasadex.Bookshelf.models.Assessment;
import com.quasadex.Bookshelf.models.AssessmentResult;
import com.quasadex.Bookshelf.models.Book;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.tv.BookActivitySwipeTV;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.io.FileReader;
import java.io.Reader;

/**
 * The reader opened from the book page and from the cover screen. It reads like the TV reader and
 * adds the cover overlay (when no reading mode was chosen yet), the quiz after the last page and
 * the score screen. Overlays go into rl_swipe; the quiz pages into assessment_pager.
 */
public class BookActivitySwipe extends BookActivitySwipeTV {
    /**
     * Content language codes by the "language" extra: 0 CN, 1 EN, 2 NO, 3 DA, 4 SV.
     */
    private static final String[] LANGUAGES = {"CN", "EN", "NO", "DA", "SV"};
    private GridItem gridItem;
    private Assessment assessment;
    private ViewPager assessmentViewPager;
    private int[] questionPoints;
    private int[] maxQuestionPoints;
    private boolean bookCoverFragmentOpened, startQuizFragmentOpened, endQuizFragmentOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The TV reader takes its book from App, so it is read from <jsonLocation>.json first.
        try {
            Reader reader = new FileReader(getIntent().getStringExtra("jsonLocation") + ".json");
            App.getInstance().setBook(new Gson().fromJson(reader, Book.class));
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The book page hands the GridItem on through App; the TV reader reads it from the intent.
        if (getIntent().getSerializableExtra("gridItem") == null) {
            getIntent().putExtra("gridItem", App.getInstance().getGridItem());
        }
        gridItem = (GridItem) getIntent().getSerializableExtra("gridItem");
        super.onCreate(savedInstanceState);
        assessmentViewPager = (ViewPager) findViewById(R.id.assessment_pager);
        // No reading mode chosen yet: the cover asks for one. A recreated activity gets it back.
        if (mCheck == 0 && savedInstanceState == null) {
            addFragment(new BookCoverFragment());
        }
        if (gridItem != null) {
            int language = getIntent().getIntExtra("language", -1);
            ApiService.getAssessment(gridItem.getReference(), language < 0 ? gridItem.getLanguage() : LANGUAGES[language], new DataCallback<Assessment>() {
                @Override
                public void success(Assessment model) {
                    assessment = model;
                }

                @Override
                public void failure(Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        ft.add(R.id.rl_swipe, fragment).commit();
    }

    /**
     * Called on reaching the last page: offers the quiz when the book has one.
     */
    @Override
    public void initiatePopupWindow() {
        if (assessment != null && !startQuizFragmentOpened && !endQuizFragmentOpened && assessmentViewPager.getVisibility() != View.VISIBLE) {
            addFragment(new StartQuizFragment());
        }
    }

    public void startQuiz() {
        int questions = assessment.getQuestions().size();
        questionPoints = new int[questions];
        maxQuestionPoints = new int[questions];
        hideButtons();
        assessmentViewPager.setAdapter(new AssessmentSectionsPagerAdapter(getSupportFragmentManager(), questions, assessment));
        assessmentViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Done on the last question: shows the score and saves the result for the current child. A
     * question counts as correct when it earned its full points.
     */
    public void endQuiz() {
        assessmentViewPager.setVisibility(View.GONE);
        addFragment(new EndQuizFragment());
        int correctAnswers = 0;
        for (int i = 0; i < questionPoints.length; i++) {
            if (questionPoints[i] == maxQuestionPoints[i]) {
                correctAnswers++;
            }
        }
        ChildModel child = SharedPrefs.getLocalChild();
        ApiService.saveAssessmentResult(new AssessmentResult(assessment.getId(), child != null ? child.getId() : null,
                questionPoints.length, correctAnswers, getMaxPoints(), getAssessmentPoints()), null);
    }

    public void goToGridViewActivity() {
        Intent intent = new Intent(this, GridViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Back from the cover or the quiz leaves the book for the shelf; otherwise as the TV reader.
     */
    @Override
    public void onBackPressed() {
        if (bookCoverFragmentOpened || startQuizFragmentOpened || endQuizFragmentOpened || assessmentViewPager.getVisibility() == View.VISIBLE) {
            goToGridViewActivity();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isSoundMute() {
        return ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public void showDialogBox(int check, boolean isInBook) {
        MuteSoundNotificationDialog.newInstance(getString(R.string.sound_muted_title), getString(R.string.sound_muted_message), check, isInBook)
                .show(getSupportFragmentManager(), "fragment_edit_name");
    }

    /**
     * Narration has already started through playAudioNextPage or the move to page 0.
     */
    public void playOnStart() {
    }

    public void showButtons() {
        setButtonsVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    public void hideButtons() {
        setButtonsVisibility(View.INVISIBLE);
    }

    private void setButtonsVisibility(int visibility) {
        for (int id : new int[]{R.id.play_button, R.id.pause_button, R.id.thumb_image_view}) {
            findViewById(id).setVisibility(visibility);
        }
    }

    public int getAssessmentPoints() {
        int points = 0;
        for (int point : questionPoints) {
            points += point;
        }
        return points;
    }

    public int getMaxPoints() {
        int points = 0;
        for (int point : maxQuestionPoints) {
            points += point;
        }
        return points;
    }

    public Book getBook() {
        return book;
    }

    public String getBookLocationString() {
        return mBookLocationString;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderHeight() {
        return borderHeight;
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public boolean isPortraitTV() {
        return isPortraitTV;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ImageView getPlayImageView() {
        return mPlayImageView;
    }

    public TextView getExpandedTextView() {
        return expandedTextView;
    }

    public ViewPager getAssessmentViewPager() {
        return assessmentViewPager;
    }

    public int[] getQuestionPoints() {
        return questionPoints;
    }

    public int[] getMaxQuestionPoints() {
        return maxQuestionPoints;
    }

    public void setCheck(int check) {
        mCheck = check;
    }

    public void setPlayButtonPressed(boolean pressed) {
        playButtonPressed = pressed;
    }

    public void setBookCoverFragmentOpened(boolean opened) {
        bookCoverFragmentOpened = opened;
    }

    public void setStartQuizFragmentOpened(boolean opened) {
        startQuizFragmentOpened = opened;
    }

    public void setEndQuizFragmentOpened(boolean opened) {
        endQuizFragmentOpened = opened;
    }
}
