/*
 * Shows one practice question and up to five options, each option with a check box, in web views
 * that typeset maths with MathJax. The position and the list come through setFragmentPosition or,
 * after recreation, from the arguments and the stored questions. Ticks start from
 * QuestionActivity.getChosen, and each click sends the full set back through setChosen, so the
 * activity holds the answers and the fragment only mirrors them. Showing the view also records the
 * question's id with RemoteOperations.
 */
package app.melsavik.com.zaik_ar.adapterPager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.QuestionActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.utils.Constants;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One question of a practice test: the question and its options, with check boxes the student
 * ticks; each change is reported to QuestionActivity.
 */
public class QuestionFragment extends Fragment implements Constants {
    private AdvancedWebView question;
    private AdvancedWebView[] options;
    private CheckBox[] checks;
    private ArrayList<ModelQuestions> modelQuestions = new ArrayList<>();
    private int position;

    /**
     * Must be called before the fragment is added. Only the position goes into the arguments; the
     * list stays in a field that a recreated fragment lacks, which is why onCreateView falls back
     * to preferences.
     */
    public Fragment setFragmentPosition(int position, ArrayList<ModelQuestions> modelQuestions) {
        this.position = position;
        this.modelQuestions = modelQuestions;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (modelQuestions.isEmpty()) {
            // made again by the pager (after a rotation, say): the questions shown are the saved ones
            position = getArguments().getInt("position");
            modelQuestions = DUMRPreferences.getQuestions();
        }
        View view = inflater.inflate(R.layout.item_attempted_question, container, false);
        question = (AdvancedWebView) view.findViewById(R.id.question);
        options = new AdvancedWebView[]{(AdvancedWebView) view.findViewById(R.id.option_a),
                (AdvancedWebView) view.findViewById(R.id.option_b), (AdvancedWebView) view.findViewById(R.id.option_c),
                (AdvancedWebView) view.findViewById(R.id.option_d), (AdvancedWebView) view.findViewById(R.id.option_e)};
        checks = new CheckBox[]{(CheckBox) view.findViewById(R.id.opt_chk_a), (CheckBox) view.findViewById(R.id.opt_chk_b),
                (CheckBox) view.findViewById(R.id.opt_chk_c), (CheckBox) view.findViewById(R.id.opt_chk_d),
                (CheckBox) view.findViewById(R.id.opt_chk_e)};
        // the answer and the solution are shown only after submitting, by ResultActivity
        view.findViewById(R.id.ans_status).setVisibility(View.GONE);
        view.findViewById(R.id.solution).setVisibility(View.GONE);
        view.findViewById(R.id.solution_label).setVisibility(View.GONE);
        question.setInitialScale(2);
        question.getSettings().setLoadWithOverviewMode(true);
        question.getSettings().setUseWideViewPort(true);

        // "1,3" splits into ["1", "3"], while "" splits into [""], which matches no box, so an
        // unattempted page starts with nothing ticked.
        List<String> ticked = Arrays.asList(getQuestionActivity() == null ? new String[0]
                : getQuestionActivity().getChosen(position).split(","));
        for (int i = 0; i < checks.length; i++) {
            // Box i stands for option i + 1, so the third box is "3".
            checks[i].setChecked(ticked.contains("" + (i + 1)));
            // A check box toggles itself before its click listener runs, so reportChoice reads the
            // new state.
            checks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportChoice();
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpFragmentData();
        // Runs on every view creation, so a page shown again after the pager dropped its view
        // records the id again.
        RemoteOperations.getInstance().addToAttempted(modelQuestions.get(position).getId());
    }

    private QuestionActivity getQuestionActivity() {
        // Null when another activity hosts the fragment; ticks are then neither read nor reported.
        return getActivity() instanceof QuestionActivity ? (QuestionActivity) getActivity() : null;
    }

    /**
     * Sends the ticked option numbers (1..5), as "1,3", to the activity.
     */
    private void reportChoice() {
        StringBuilder choice = new StringBuilder();
        for (int i = 0; i < checks.length; i++) {
            if (checks[i].isChecked()) {
                // Boxes 1 and 3 ticked give "1,3"; none ticked gives "", which the activity treats
                // as unattempted.
                choice.append(choice.length() == 0 ? "" : ",").append(i + 1);
            }
        }
        if (getQuestionActivity() != null) {
            getQuestionActivity().setChosen(position, choice.toString());
        }
    }

    private void setUpFragmentData() {
        ModelQuestions q = modelQuestions.get(position);
        String[] texts = {q.getOption_a(), q.getOption_b(), q.getOption_c(), q.getOption_d(), q.getOption_e()};
        load(question, q.getQuestion());
        for (int i = 0; i < options.length; i++) {
            // questions with fewer than five options leave the rest empty
            if (texts[i] == null || texts[i].trim().isEmpty() || texts[i].equals("null")) {
                // A hidden box cannot be ticked, so a missing option never enters the answer.
                options[i].setVisibility(View.GONE);
                checks[i].setVisibility(View.GONE);
            } else {
                load(options[i], texts[i]);
            }
        }
    }

    private void load(AdvancedWebView webView, String value) {
        webView.loadDataWithBaseURL("http://bar", getHtmlEncoding(value), "text/html", "utf-8", "");
        // Queues a MathJax typeset pass so that TeX or MathML in the value is rendered.
        webView.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
    }

    private String getHtmlEncoding(String value) {
        // The value is inserted as markup into a 14pt paragraph, so HTML in it renders. MathJax,
        // loaded from the app's assets, treats $...$ and \(...\) as inline maths and breaks long
        // formulas automatically.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" +
                "<body><p style=\"font-size: 14pt;\">" + value + "</p>\n" +
                "<script type=\"text/x-mathjax-config\">  MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true },EqnChunk:(MathJax.Hub.Browser.isMobile?10:50) },displayAlign: \"left\",\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } ,\n    preferredFont: \"STIX\"},extensions: [\"tex2jax.js\"],messageStyle:\"none\",jax: [\"input/TeX\", \"input/MathML\",\"output/HTML-CSS\"],tex2jax: {inlineMath: [['$','$'],['\\\\(','\\\\)']]}});</script>" +
                "<script type=\"text/javascript\" async src=\"file:///android_asset/MathJax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>" +
                "</body></html>";
    }
}
