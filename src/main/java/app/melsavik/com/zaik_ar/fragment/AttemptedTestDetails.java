/*
 * Shows a stored list of questions in a ViewPager with previous and next buttons. onCreateView
 * inflates the layout into the view field and then calls populateQuestions. That method reads the
 * questions from preferences, builds the pager adapter, looks up the buttons through view, and
 * attaches the page-change and click listeners, so view must be set before it runs. At either end
 * of the list, a tap shows a toast instead of moving.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapterPager.AttemptedPagerAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.utils.Constants;

import java.util.ArrayList;

/**
 * Attempted Test Details
 */

public class AttemptedTestDetails extends Fragment implements Constants {
    //viewpager adapter
    private AttemptedPagerAdapter questionPagerAdapter;
    //question panel viewpager
    private ViewPager mViewPager;
    //previous question button
    private Button prev;
    //next question button
    private Button nxt;
    //mark for review
    private Button mark_for_review;
    //view
    private View view;
    //array for questions
    private ArrayList<ModelQuestions> pagerQuestions = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 7);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }
        // Stored in a field because populateQuestions looks up every widget through it.
        view = inflater.inflate(R.layout.content_question, container, false);
        populateQuestions();
        return view;
    }

    /**
     * populate questions from preferences
     */
    private void populateQuestions() {

        // The initial empty list is replaced with the one read from preferences, and the adapter
        // built next receives that list.
        pagerQuestions = DUMRPreferences.getQuestions();
        questionPagerAdapter = new AttemptedPagerAdapter(getChildFragmentManager(), pagerQuestions);
        prev = (Button) view.findViewById(R.id.prev);
        nxt = (Button) view.findViewById(R.id.nxt);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        mark_for_review = (Button) view.findViewById(R.id.review);
        mark_for_review.setText("");
        // Keeps up to five pages on each side of the current one alive, so nearby question pages
        // are not recreated while paging.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(questionPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change re-runs updateAdapter to show both buttons and reset the next
                // button's label.
                updateAdapter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        onClick();
    }

    /**
     * update adapter
     */
    private void updateAdapter() {
        nxt.setVisibility(View.VISIBLE);
        prev.setVisibility(View.VISIBLE);
        if (mViewPager.getCurrentItem() == pagerQuestions.size()) {
            nxt.setText("Submit");
        } else {
            nxt.setText("NEXT >>");
        }
    }

    //create onclick listener
    private void onClick() {
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At index 0 there is no earlier page, so the tap only shows a toast.
                if (mViewPager.getCurrentItem() == 0) {
                    Toaster.LongToast("No questions to display!");
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }

            }
        });

        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper bound is read again from preferences rather than from pagerQuestions.
                // For example, with 4 questions, a tap at index 3 shows the toast, while taps at 0
                // to 2 advance one page.
                if (mViewPager.getCurrentItem() == DUMRPreferences.getQuestions().size() - 1) {
                    Toaster.LongToast("No questions to display!");
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to the app-level tracker on every resume.
        DUMRMaster.getInstance().trackScreenView("ATTEMPTED TEST DETAILS");
    }
    
}
