/*
 * Shows one quiz question as a page of the BookActivitySwipe assessment pager and records its
 * score in that activity's per-question arrays. The page index, the question count and the
 * Question come from the arguments. The answers are shuffled and shown as checkboxes for type
 * "multiple" and as radio buttons for any other type. getQuestionPoints()[position] holds the
 * current score and getMaxQuestionPoints()[position] the best score possible. Each answer button's
 * view id is its index in answers, which is how the listeners find the answer that was picked. The
 * previous, next and done buttons move the pager or end the quiz through onTouch.
 */
package com.quasadex.Bookshelf.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.BookActivitySwipe;
import com.quasadex.Bookshelf.models.Answer;
import com.quasadex.Bookshelf.models.Question;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssessmentQuestionFragment extends Fragment implements View.OnTouchListener {

    /**
     * Built in onCreateView and used by the radio-button path, where a checked id maps straight to
     * an answer index.
     */
    private RadioGroup radioGroup;
    private Button previousButton;
    private Button nextButton;
    private Button doneButton;
    private RelativeLayout relativeLayout;
    private Question question;
    /**
     * Zero-based page index; it indexes both score arrays and drives the pager moves in onTouch.
     */
    private int position;

    /**
     * Shuffled copy of the question's answers, indexed by button view id; it lives as long as the
     * fragment instance, so recreated views keep the same order.
     */
    private List<Answer> answers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment_question, container, false);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_radio_buttons);

        Bundle bundle = getArguments();
        // "page" is zero-based, so page 2 of 5 gets the title "Question 3/5".
        position = bundle.getInt("page");
        int questionNumber = bundle.getInt("question_number");
        question = (Question) bundle.getSerializable("question");

        if (question != null) {
            TextView questionText = (TextView) view.findViewById(R.id.question_text_view);
            TextView questionTitle = (TextView) view.findViewById(R.id.question_title_text_view);
            questionTitle.setText("Question " + (position + 1) + "/" + questionNumber);

            questionText.setText(question.getQuestionText());
            radioGroup = new RadioGroup(getActivity());

            // Only the exact type "multiple" gets checkboxes; every other type gets single-choice
            // radio buttons.
            if (question.getType().equals("multiple")) {
                createCheckBoxButtons();
            } else {
                createRadioButtons();
            }


            doneButton = (Button) view.findViewById(R.id.done_button);
            previousButton = (Button) view.findViewById(R.id.previous_button);
            nextButton = (Button) view.findViewById(R.id.next_button);
            doneButton.setOnTouchListener(this);
            previousButton.setOnTouchListener(this);
            nextButton.setOnTouchListener(this);

        }
        // checkedId is the id set in createRadioButtons, which equals the answer's index. The
        // score is assigned rather than added, so switching to another choice replaces the old
        // points.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((BookActivitySwipe) getActivity()).getQuestionPoints()[position] = Integer.parseInt(answers.get(checkedId).getPoints());
            }
        });

        // The buttons are looked up only when a question was supplied, so this check skips the
        // visibility setup when they are missing.
        if (previousButton != null && nextButton != null && doneButton != null) {
            // INVISIBLE keeps the button's layout space, so the other buttons do not shift between
            // pages; invisible views also receive no touches.
            if (position == 0) {
                previousButton.setVisibility(View.INVISIBLE);
            }
            // On the last page, for example position 4 of 5, done replaces next.
            if (position + 1 == questionNumber) {
                doneButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);
    }

    private void createRadioButtons() {
        // Shuffled once: when the pager recreates this page's view, the states it restores must
        // land on the same answers.
        if (answers == null) {
            answers = new ArrayList<>();
            for (int i = 0; i < question.getAnswers().size(); i++) {
                answers.add(question.getAnswers().get(i));
            }
            Collections.shuffle(answers);
        }
        // Each radio button is given its answer's index as its id, which the group listener relies
        // on.
        RadioButton[] rb = new RadioButton[answers.size()];
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        int maxPoints = 0;
        for (int i = 0; i < answers.size(); i++) {
            rb[i] = new RadioButton(getActivity());
            rb[i].setId(i);
            rb[i].setTextColor(Methods.getColor(getActivity(), R.color.white));
            // The text size is set only when the portrait_only resource is false; otherwise the
            // default size stays.
            if (!getResources().getBoolean(R.bool.portrait_only)) {
                rb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_text_size));
            }
            // setButtonTintList exists only from API 21, so older devices keep the default button
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rb[i].setButtonTintList(ContextCompat.getColorStateList(getActivity(), R.color.new_yellow));
            }
            radioGroup.addView(rb[i]);
            rb[i].setText(answers.get(i).getAnswerText());
            // For one choice the best score is the highest answer, e.g. points 0, 2 and 5 give 5.
            // Points are stored as strings, so a non-numeric value throws NumberFormatException
            // here.
            if(maxPoints<Integer.parseInt(answers.get(i).getPoints())){
                maxPoints=Integer.parseInt(answers.get(i).getPoints());
            }
        }
        ((BookActivitySwipe) getActivity()).getMaxQuestionPoints()[position] = maxPoints;
        RelativeLayout.LayoutParams params_radio_group = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(params_radio_group);
        relativeLayout.addView(radioGroup);

        RelativeLayout.LayoutParams params_done_button = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_done_button.addRule(RelativeLayout.ABOVE, R.id.done_button);
        params_done_button.addRule(RelativeLayout.BELOW, radioGroup.getId());
    }

    private void createCheckBoxButtons() {
        // Shuffled once: when the pager recreates this page's view, the states it restores must
        // land on the same answers.
        if (answers == null) {
            answers = new ArrayList<>();
            for (int i = 0; i < question.getAnswers().size(); i++) {
                answers.add(question.getAnswers().get(i));
            }
            Collections.shuffle(answers);
        }
        // The new boxes start unchecked; the check states the pager restores add their points back.
        ((BookActivitySwipe) getActivity()).getQuestionPoints()[position] = 0;
        CheckBox[] cb = new CheckBox[answers.size()];
        LinearLayout checkBoxGroup = new LinearLayout(getActivity());
        checkBoxGroup.setOrientation(LinearLayout.VERTICAL);
        int maxPoints = 0;
        for (int i = 0; i < answers.size(); i++) {
            cb[i] = new CheckBox(getActivity());
            cb[i].setId(i);
            cb[i].setTextColor(Methods.getColor(getActivity(), R.color.white));
            if (!getResources().getBoolean(R.bool.portrait_only)) {
                cb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_text_size));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cb[i].setButtonTintList(ContextCompat.getColorStateList(getActivity(), R.color.new_yellow));
            }
            checkBoxGroup.addView(cb[i]);
            cb[i].setText(answers.get(i).getAnswerText());
            // With several choices the best score is the sum of all answers, e.g. 1, 2 and 3 give
            // 6, as if every box were checked.
            maxPoints += Integer.parseInt(answers.get(i).getPoints());
            cb[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The box's id is its answer's index in answers.
                    int id = buttonView.getId();
                    // Checking adds and unchecking subtracts, so the score is the sum of the
                    // checked boxes: check 2 and 3 to get 5, then uncheck 2 to get 3.
                    if (isChecked){
                        ((BookActivitySwipe) getActivity()).getQuestionPoints()[position] += Integer.parseInt(answers.get(id).getPoints());
                    }else{
                        ((BookActivitySwipe) getActivity()).getQuestionPoints()[position] -= Integer.parseInt(answers.get(id).getPoints());

                    }
                }
            });
        }

        relativeLayout.addView(checkBoxGroup);

        ((BookActivitySwipe) getActivity()).getMaxQuestionPoints()[position] = maxPoints;

    }

    /**
     * Buttons act only on ACTION_UP. DOWN must return true, or the UP event is not delivered to
     * this listener. Consuming every event also keeps the buttons' own click handling from
     * running. Done ends the quiz.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Redraws the button so its pressed look is shown.
                v.invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: // touch up
            {
                int id = v.getId();
                switch (id) {
                    // Done shows only on the last page.
                    case R.id.done_button:
                        ((BookActivitySwipe) getActivity()).endQuiz();
                        break;
                    // Page 0 hides this button, so position - 1 stays at 0 or above.
                    case R.id.previous_button:
                        ((BookActivitySwipe) getActivity()).getAssessmentViewPager().setCurrentItem(position - 1);
                        break;
                    // The last page hides this button, so position + 1 stays inside the pager.
                    case R.id.next_button:
                        ((BookActivitySwipe) getActivity()).getAssessmentViewPager().setCurrentItem(position + 1);
                        break;
                }
                return true;
            }
            // A cancelled gesture, such as a drag taken over by the pager, is consumed with no
            // action.
            case MotionEvent.ACTION_CANCEL: {
                return true;
            }
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
