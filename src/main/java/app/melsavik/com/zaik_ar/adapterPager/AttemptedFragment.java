/*
 * Shows one already-answered question as a read-only review page: the question, five options, the
 * solution, a coloured status line and check boxes marking the correct options. A pager adapter
 * creates it and calls setFragmentPosition with the index and the shared question list.
 * onCreateView binds the views and sets the status and check boxes, then onViewCreated fills the
 * web views through setUpFragmentData and reports the question id to RemoteOperations. Every piece
 * of HTML goes through getHtmlEncoding, which wraps it in a page that loads MathJax from the app's
 * assets so that formulas are typeset.
 */
package app.melsavik.com.zaik_ar.adapterPager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.utils.Constants;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttemptedFragment extends Fragment implements Constants {
    private AdvancedWebView question, opt_a, opt_b, opt_c, opt_d, opt_e, solution;
    private CheckBox opt_chk_a, opt_chk_b, opt_chk_c, opt_chk_d, opt_chk_e;
    private TextView ans_status;
    /**
     * Starts empty, and only setFragmentPosition fills it, so an empty list in onCreateView means
     * the fragment was rebuilt without that call.
     */
    private ArrayList<ModelQuestions> modelQuestions = new ArrayList<>();
    private View view;
    private int position;
    /**
     * Correct option numbers parsed from the current question, one entry per comma-separated
     * value.
     */
    private List<String> ans = new ArrayList<>();

    /**
     * Must be called before the fragment is shown. The list is kept only as a field reference,
     * while the position also goes into the arguments bundle, which survives recreation; that is
     * why onCreateView can recover the index but must reload the list from preferences. Returns
     * this so the adapter can hand it straight to the pager.
     */
    public Fragment setFragmentPosition(int position, ArrayList<ModelQuestions> modelQuestions) {
        this.position = position;
        this.modelQuestions = modelQuestions;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
        return this;
    }

    /**
     * Binds every view before anything is loaded into it, because setUpFragmentData, called from
     * onViewCreated, uses these fields; position must be a valid index into modelQuestions or get
     * throws.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (modelQuestions.isEmpty()) {
            // made again by the pager (after a rotation, say): the questions shown are the saved ones
            position = getArguments().getInt("position");
            modelQuestions = DUMRPreferences.getQuestions();
        }
        view = inflater.inflate(R.layout.item_attempted_question, container, false);
        question = (AdvancedWebView) view.findViewById(R.id.question);
        ans_status = (TextView) view.findViewById(R.id.ans_status);
        opt_chk_a = (CheckBox) view.findViewById(R.id.opt_chk_a);
        opt_chk_b = (CheckBox) view.findViewById(R.id.opt_chk_b);
        opt_chk_c = (CheckBox) view.findViewById(R.id.opt_chk_c);
        opt_chk_d = (CheckBox) view.findViewById(R.id.opt_chk_d);
        opt_chk_e = (CheckBox) view.findViewById(R.id.opt_chk_e);

        opt_a = (AdvancedWebView) view.findViewById(R.id.option_a);
        opt_b = (AdvancedWebView) view.findViewById(R.id.option_b);
        opt_c = (AdvancedWebView) view.findViewById(R.id.option_c);
        opt_d = (AdvancedWebView) view.findViewById(R.id.option_d);
        opt_e = (AdvancedWebView) view.findViewById(R.id.option_e);
        solution = (AdvancedWebView) view.findViewById(R.id.solution);
        question.setInitialScale(2);
        question.getSettings().setLoadWithOverviewMode(true);
        question.getSettings().setUseWideViewPort(true);
        opt_a.getSettings().setLoadWithOverviewMode(true);
        opt_b.getSettings().setUseWideViewPort(true);

        // Status is compared as an exact string; any value other than these three leaves
        // ans_status with the text and colour from the layout.
        if (modelQuestions.get(position).getStatus().equals("correct")) {
            ans_status.setText("You corrected this answer");
            ans_status.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_green));
        } else if (modelQuestions.get(position).getStatus().equals("not_attempted")) {
            ans_status.setText("You didn't attempted this answer");
            ans_status.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else if (modelQuestions.get(position).getStatus().equals("wrong")) {
            ans_status.setText("You incorrected this answer");
            ans_status.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
        }
        // Splits the correct-answer string on commas with optional spaces around them. For example
        // "1, 3" gives ["1", "3"], which checks boxes a and c; a value outside 1 to 5 matches no
        // branch and checks nothing.
        ans = Arrays.asList(modelQuestions.get(position).getCorrect().split("\\s*,\\s*"));
        for (int k = 0; k < ans.size(); k++) {
            if (ans.get(k).equals("1")) {
                opt_chk_a.setChecked(true);
            } else if (ans.get(k).equals("2")) {
                opt_chk_b.setChecked(true);
            } else if (ans.get(k).equals("3")) {
                opt_chk_c.setChecked(true);
            } else if (ans.get(k).equals("4")) {
                opt_chk_d.setChecked(true);
            } else if (ans.get(k).equals("5")) {
                opt_chk_e.setChecked(true);
            }
        }
        return view;
    }

    /**
     * Runs after onCreateView has returned the bound view, so the web views exist when their
     * content is loaded.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpFragmentData();
        // Runs every time the view is created, so returning to a page whose view was destroyed
        // sends the same id again.
        RemoteOperations.getInstance().addToAttempted(modelQuestions.get(position).getId());
    }

    /**
     * For each of the six web views, loads the wrapped HTML and then queues a MathJax Typeset call
     * through a javascript: URL so the math in that view is rendered.
     */
    public void setUpFragmentData() {
        question.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getQuestion()), "text/html",
                "utf-8", "");
        question.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_a.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getOption_a()), "text/html",
                "utf-8", "");
        opt_a.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_b.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getOption_b()), "text/html",
                "utf-8", "");
        opt_b.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_c.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getOption_c()), "text/html",
                "utf-8", "");
        opt_c.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_d.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getOption_d()), "text/html",
                "utf-8", "");
        opt_d.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_e.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getOption_e()), "text/html",
                "utf-8", "");
        opt_e.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        solution.loadDataWithBaseURL("http://bar", getHtmlEncoding(modelQuestions.get(position).getSolution()), "text/html",
                "utf-8", "");
        solution.loadUrl("javascript:" + "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

    }

    /**
     * Builds a full HTML page around value: a device-width viewport, the text in a 14pt paragraph,
     * a MathJax config with automatic line breaks, left-aligned display math and $...$ or \(...\)
     * as inline delimiters, then an async script tag that loads MathJax from the app assets. value
     * is inserted as is, so any markup in it is rendered, and a null becomes the text "null".
     */
    private synchronized String getHtmlEncoding(String value) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" +
                "<body><p style=\"font-size: 14pt;\">" + value + "</p>\n" +
                "<script type=\"text/x-mathjax-config\">  MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true },EqnChunk:(MathJax.Hub.Browser.isMobile?10:50) },displayAlign: \"left\",\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } ,\n    preferredFont: \"STIX\"},extensions: [\"tex2jax.js\"],messageStyle:\"none\",jax: [\"input/TeX\", \"input/MathML\",\"output/HTML-CSS\"],tex2jax: {inlineMath: [['$','$'],['\\\\(','\\\\)']]}});</script>" +
                "<script type=\"text/javascript\" async " + "src=\"file:///android_asset/" +
                "MathJax" + "/MathJax.js?config=TeX-AMS-MML_HTMLorMML\">" + "</script>" +
                "</body></html>";
    }
}
