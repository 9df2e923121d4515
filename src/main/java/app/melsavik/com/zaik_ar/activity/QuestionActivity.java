/*
 * Runs a timed practice test over the question list stored in preferences. The pager shows one
 * QuestionFragment per question; each fragment reads its ticks through getChosen and reports
 * changes through setChosen. Every tick, page turn or review toggle rebuilds the question grid
 * through updateControls. On submit, each attempted page is scored by comparing its ticked options
 * with the correct ones as sets, and the scores and the elapsed time are saved for ResultActivity.
 */
package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.adapter.QuestionIndexAdapter;
import app.melsavik.com.zaik_ar.adapterPager.QuestionPagerAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelAnswer;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.model.ModelTrueFalse;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Practice test: pages through the questions PracticeTest saved in preferences, keeps the options
 * ticked on each page and the pages marked for review, times the test and hands the answers to
 * ResultActivity on submit.
 */
public class QuestionActivity extends AppCompatActivity implements Constants, OnRecyclerViewItemClickListener {

    private ViewPager mViewPager;
    private Button prev, nxt, mark_for_review;
    private RecyclerView questionIndex;
    private ArrayList<ModelQuestions> questions = new ArrayList<>();
    //page indices shown in the question grid
    private ArrayList<Integer> indices = new ArrayList<>();
    //ticked options per page, as "1,3"; "" when none
    private String[] chosen;
    //page indices marked for review
    private ArrayList<String> mark = new ArrayList<>();
    /**
     * Taken from elapsedRealtime, which counts from boot and does not move when the wall clock is
     * changed, so the saved test time does not either.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Practice Test");
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<ModelQuestions> saved = DUMRPreferences.getQuestions();
        // Without questions the screen closes before any view is wired, so nothing below runs with
        // an empty chosen array.
        if (saved == null || saved.isEmpty()) {
            Toaster.LongToast("No questions found!");
            finish();
            return;
        }
        questions = saved;
        chosen = new String[questions.size()];
        // Every page starts unattempted; the fill matters because updateControls and submit call
        // isEmpty on each entry.
        Arrays.fill(chosen, "");
        for (int i = 0; i < questions.size(); i++) {
            // The grid lists pages in order, so indices is 0, 1, ..., n-1 and a grid position is
            // also a page index.
            indices.add(i);
        }
        startTime = SystemClock.elapsedRealtime();

        prev = (Button) findViewById(R.id.prev);
        nxt = (Button) findViewById(R.id.nxt);
        mark_for_review = (Button) findViewById(R.id.review);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        questionIndex = (RecyclerView) findViewById(R.id.question_index);
        questionIndex.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mViewPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager(), questions));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateControls();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // On the last page the same button submits, which is why updateControls labels it
                // Submit there.
                if (mViewPager.getCurrentItem() == questions.size() - 1) {
                    submit();
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
        mark_for_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String page = "" + mViewPager.getCurrentItem();
                // Works as a toggle: remove returns true when the page was already marked, so
                // marking page 2 twice leaves no "2" in the list.
                if (!mark.remove(page)) {
                    mark.add(page);
                }
                updateControls();
            }
        });
        updateControls();
    }

    /**
     * Options ticked on a page, as "1,3" (option numbers 1..5); "" when none.
     */
    public String getChosen(int position) {
        // Returns "" while chosen has not been built, so a caller gets no ticks rather than an
        // exception.
        return chosen == null ? "" : chosen[position];
    }

    /**
     * Called by QuestionFragment whenever the student ticks or unticks an option.
     */
    public void setChosen(int position, String options) {
        // Stores the string as given, e.g. "1,3", or "" when the last box is unticked; the grid is
        // then rebuilt so the page's attempted state shows at once.
        chosen[position] = options;
        updateControls();
    }

    private void updateControls() {
        int current = mViewPager.getCurrentItem();
        nxt.setText(current == questions.size() - 1 ? "Submit" : "NEXT >>");
        mark_for_review.setText(mark.contains("" + current) ? "Unmark review" : "Mark for review");

        // Only pages with ticks become answers, and each is keyed by its page index, not by the
        // question's own id.
        ArrayList<ModelAnswer> answers = new ArrayList<>();
        for (int i = 0; i < chosen.length; i++) {
            if (!chosen[i].isEmpty()) {
                ModelAnswer answer = new ModelAnswer();
                answer.setQustion_id(i);
                answer.setOption(chosen[i]);
                answers.add(answer);
            }
        }
        questionIndex.setAdapter(new QuestionIndexAdapter(this, questions, indices, answers, mark, current, this));
        questionIndex.scrollToPosition(current);
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        // Maps the tapped grid cell to its page.
        mViewPager.setCurrentItem(indices.get(position));
    }

    /**
     * Saves one true/false entry per attempted question and the time taken in milliseconds, then
     * opens the result.
     */
    private void submit() {
        ArrayList<ModelTrueFalse> userAns = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            // Pages with no ticks are left out, so they count as neither right nor wrong.
            if (chosen[i].isEmpty()) {
                continue;
            }
            ModelTrueFalse trueFalse = new ModelTrueFalse();
            // Question ids must be integer text; any other form throws NumberFormatException here.
            trueFalse.setId(Integer.parseInt(questions.get(i).getId()));
            // Compared as sets, so ticking "3,1" matches a correct "1,3", while "1" against "1,3"
            // is false: a partial answer scores false.
            trueFalse.setStatus(optionSet(chosen[i]).equals(optionSet(questions.get(i).getCorrect())) ? "true" : "false");
            userAns.add(trueFalse);
        }
        DUMRPreferences.saveUserAns(userAns);
        // Elapsed milliseconds as text, e.g. "90000" for a minute and a half.
        DUMRPreferences.saveTotalTestTime("" + (SystemClock.elapsedRealtime() - startTime));
        startActivity(new Intent(this, ResultActivity.class));
        // Finished so that Back from the result does not reopen the submitted test.
        finish();
    }

    /**
     * Builds the set of trimmed, non-empty option tokens: null or "" gives an empty set, and " 1,
     * 3 " gives {1, 3}.
     */
    private static Set<String> optionSet(String options) {
        Set<String> set = new TreeSet<>();
        if (options != null) {
            for (String option : options.split(",")) {
                if (!option.trim().isEmpty()) {
                    set.add(option.trim());
                }
            }
        }
        return set;
    }
}
