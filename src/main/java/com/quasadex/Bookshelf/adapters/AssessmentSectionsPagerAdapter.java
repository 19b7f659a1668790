/*
 * Pages through an Assessment's questions, one AssessmentQuestionFragment per page. Each
 * fragment's arguments hold the page index, that page's question and the total question count. The
 * page count is pageLimit, not the size of the question list, so pageLimit must not exceed the
 * number of questions, or getItem fails on the missing index.
 */
package com.quasadex.Bookshelf.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasadex.Bookshelf.fragments.AssessmentQuestionFragment;
import com.quasadex.Bookshelf.models.Assessment;

public class AssessmentSectionsPagerAdapter extends FragmentPagerAdapter {

    private int pageLimit;
    private Assessment assessment;

    public AssessmentSectionsPagerAdapter(FragmentManager fm, int pageLimit, Assessment assessment) {
        super(fm);
        this.pageLimit = pageLimit;
        this.assessment = assessment;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        bundle.putInt("page", position);
        bundle.putSerializable("question", assessment.getQuestions().get(position));
        // Under the key "question_number" this stores the total number of questions, boxed as an
        // Integer, not the number of this page.
        bundle.putSerializable("question_number", assessment.getQuestions().size());
        AssessmentQuestionFragment fragment = new AssessmentQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageLimit;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles.
        return null;
    }
}
