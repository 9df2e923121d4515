/*
 * Shows the result of a finished practice test. It reads the stored questions and the user's
 * per-question results, builds a status entry for each question, and posts them with the score and
 * time taken to a server before showing anything. Only a server reply of "0" fills in the pie
 * chart, marks, time, percentage and question list. Any other reply, or a network error, shows an
 * indefinite snackbar whose action sends the request again. Tapping a row opens a fullscreen
 * dialog that renders that question, its options and its solution with MathJax and ticks the
 * correct options.
 */
package app.melsavik.com.zaik_ar.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.adapter.QuestionListAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.model.ModelTrueFalse;
import app.melsavik.com.zaik_ar.model.ModelUserQuestionStatus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class ResultActivity extends AppCompatActivity implements
        OnRecyclerViewItemClickListener, Constants {

    private ArrayList<ModelQuestions> pagerQuestions = new ArrayList<>();
    private ArrayList<ModelQuestions> questions = new ArrayList<>();
    /**
     * Holds one entry per question whose status is "0", "false" or "true"; it is serialized into
     * testDetailsArray for the upload.
     */
    private ArrayList<ModelUserQuestionStatus> answerStatus = new ArrayList<>();
    /**
     * Serialized once in onCreate, so every retry sends the same details.
     */
    private JsonArray testDetailsArray;
    private RecyclerView questionListView;
    /**
     * total is summed once in onCreate and sent as total_marks; complete_marks is recomputed on
     * each allMarks call.
     */
    private int complete_marks, total;
    /**
     * correct and wrong are running sums of marks, not counts; totalMarks resets them to zero
     * before each use.
     */
    private int correct = 0;
    private int wrong = 0;
    private PieChartData data;
    private PieChartView pieChartView;
    private LinearLayoutManager layoutManager;
    private QuestionListAdapter questionListAdapter;
    /**
     * Each entry pairs a question id with a status string; "true" counts as correct, and any other
     * value counts as wrong wherever marks or slices are computed.
     */
    private ArrayList<ModelTrueFalse> userAns = new ArrayList<>();
    private ArrayList<Integer> trueAns = new ArrayList<>();
    private ArrayList<Integer> falseAns = new ArrayList<>();
    private boolean hasLabels = true;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = true;
    private boolean hasLabelForSelected = false;
    private ScrollView scrollView;
    private TextView marks_obtained, total_marks, total_time, overall;
    /**
     * Ends up as the raw percentage text when marks are positive, or as the full "Overall : 0%"
     * label otherwise.
     */
    private String percent;

    private AdvancedWebView question, opt_a, opt_b, opt_c, opt_d, opt_e, solution;
    private TextView question_id;
    private CheckBox opt_chk_a, opt_chk_b, opt_chk_c, opt_chk_d, opt_chk_e;
    private List<String> ans = new ArrayList<>();
    /**
     * Generated once per activity instance and sent as test_id, so retries from the snackbar reuse
     * the same id.
     */
    private String random_string;
    /**
     * LENGTH_INDEFINITE keeps it on screen until it is dismissed or its action runs; the action
     * calls addToDataBase again.
     */
    private Snackbar snackbar;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        pieChartView = (PieChartView) findViewById(R.id.pie);
        marks_obtained = (TextView) findViewById(R.id.obtained_marks);
        total_marks = (TextView) findViewById(R.id.total_marks);
        total_time = (TextView) findViewById(R.id.total_time);
        overall = (TextView) findViewById(R.id.overall);
        questionListView = findViewById(R.id.question_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both lists come from stored preferences and must already exist when this screen opens;
        // the loops below index questions by position and look up answers by id.
        questions = DUMRPreferences.getQuestions();
        userAns = DUMRPreferences.getUserAns();

        for (ModelQuestions q : DUMRPreferences.getQuestions()) {
            pagerQuestions.add(q);
        }

        // The adapter shares the same questions and userAns lists, and this activity receives its
        // row clicks. The adapter is attached to the RecyclerView only in populateData, after a
        // successful upload.
        questionListAdapter = new QuestionListAdapter(this, questions, userAns, this);

        snackbar = Snackbar.make(total_marks, "Something went wrong!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Try again!", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToDataBase();
                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccentTrans));

        // Eight random characters become the test_id for the upload.
        random_string = RandomUtil.getInstance().randomString(8);

        // Logs a status for each index below userAns.size(), but looks up the question at that
        // same index in questions, so it relies on questions being at least as long as userAns.
        for (int i = 0; i < userAns.size(); i++) {
            if (getQuestionStatus(Integer.parseInt(questions.get(i).getId())).equals("0")) {
                Log.d("TAG_STATUS", "not_attempted");
            } else if (getQuestionStatus(Integer.parseInt(questions.get(i).getId())).equals("false")) {
                Log.d("TAG_STATUS", "wrong");
            } else if (getQuestionStatus(Integer.parseInt(questions.get(i).getId())).equals("true")) {
                Log.d("TAG_STATUS", "correct");
            }
        }

        // The sum of every question's marks field. For example, three questions worth 4, 4 and 2
        // give total = 10. The marks field must parse as an int.
        for (int i = 0; i < questions.size(); i++) {
            total = total + Integer.parseInt(questions.get(i).getMarks());
        }

        // Copies each question's fields into a status record. A question id missing from userAns
        // gets "0" from getQuestionStatus and becomes not_attempted. A status other than "0",
        // "false" or "true" adds no record for that question.
        for (int i = 0; i < questions.size(); i++) {
            ModelUserQuestionStatus modelUserQuestionStatus = new ModelUserQuestionStatus();
            modelUserQuestionStatus.setId(questions.get(i).getId());
            modelUserQuestionStatus.setCourse(questions.get(i).getCourse());
            modelUserQuestionStatus.setSubcourse(questions.get(i).getSubcourse());
            modelUserQuestionStatus.setSubject(questions.get(i).getSubject());
            modelUserQuestionStatus.setChapter(questions.get(i).getChapter());
            modelUserQuestionStatus.setQuestion(questions.get(i).getQuestion());
            modelUserQuestionStatus.setOption_a(questions.get(i).getOption_a());
            modelUserQuestionStatus.setOption_b(questions.get(i).getOption_b());
            modelUserQuestionStatus.setOption_c(questions.get(i).getOption_c());
            modelUserQuestionStatus.setOption_d(questions.get(i).getOption_d());
            modelUserQuestionStatus.setOption_e(questions.get(i).getOption_e());
            modelUserQuestionStatus.setCorrect(questions.get(i).getCorrect());
            modelUserQuestionStatus.setSolution(questions.get(i).getSolution());
            modelUserQuestionStatus.setMarks(questions.get(i).getMarks());
            modelUserQuestionStatus.setNegative_marks(questions.get(i).getNegative_marks());
            modelUserQuestionStatus.setQuestion_type(questions.get(i).getQuestion_type());
            modelUserQuestionStatus.setDifficulty(questions.get(i).getDifficulty());
            if (getQuestionStatus(Integer.parseInt(questions.get(i).getId())).equals("0")) {
                modelUserQuestionStatus.setStatus("not_attempted");
                answerStatus.add(modelUserQuestionStatus);
            } else if (getQuestionStatus(Integer.parseInt(questions.get(i).getId())).equals("false")) {
                modelUserQuestionStatus.setStatus("wrong");
                answerStatus.add(modelUserQuestionStatus);
            } else if (getQuestionStatus(Integer.parseInt(questions.get(i).getId())).equals("true")) {
                modelUserQuestionStatus.setStatus("correct");
                answerStatus.add(modelUserQuestionStatus);
            }
        }

        // The TypeToken keeps the generic element type, so Gson serializes the list as a JSON
        // array of objects. The array is later sent as a string in the test_details parameter.
        testDetailsArray = gson.toJsonTree(answerStatus, new TypeToken<List<ModelUserQuestionStatus>>() {
        }.getType()).getAsJsonArray();

        // The upload must succeed before populateData draws any results.
        addToDataBase();

    }

    /**
     * Linear search over userAns that returns the status of the first entry with a matching id. It
     * returns the sentinel "0" when the question has no answer entry.
     */
    private String getQuestionStatus(int id) {

        for (ModelTrueFalse trueFalse : userAns) {
            if (trueFalse.getId() == id) {
                return trueFalse.getStatus();
            }
        }
        return "0";
    }

    /**
     * Adds a question's marks for each "true" answer and subtracts its negative_marks for every
     * other answer. Example: two correct answers worth 4 each and one wrong answer with
     * negative_marks 1 give 8 - 1 = 7. The result can be zero or negative.
     */
    private int totalMarks() {

        correct = 0;
        wrong = 0;
        for (int i = 0; i < userAns.size(); i++) {

            if (userAns.get(i).getStatus().equals("true")) {
                correct = correct + getPositiveMarks(userAns.get(i).getId());
            } else {
                wrong = wrong + getNegativeMarks(userAns.get(i).getId());
            }
        }

        return correct - wrong;
    }

    /**
     * Gives the same sum as total from onCreate, recomputed from questions on each call.
     */
    private int allMarks() {

        complete_marks = 0;
        for (int i = 0; i < questions.size(); i++) {
            complete_marks = complete_marks + Integer.parseInt(questions.get(i).getMarks());
        }

        return complete_marks;
    }

    /**
     * The stored time must be a decimal number of milliseconds, or Long.parseLong throws. For
     * example, 3725000 ms formats as "01:02:05".
     */
    private String timeTaken() {

        long totalMillis = Long.parseLong(DUMRPreferences.getTotalTestTime());
        return "Total Time Taken : " + DurationFormatUtils.formatDuration(totalMillis, "HH:mm:ss");
    }

    /**
     * Runs only from a successful upload response. It can run more than once if the user retries,
     * so the answer lists are cleared first to avoid double counting.
     */
    private void populateData() {

        trueAns.clear();
        falseAns.clear();

        for (int i = 0; i < userAns.size(); i++) {
            if (userAns.get(i).getStatus().equals("true")) {
                trueAns.add(userAns.get(i).getId());
            } else {
                falseAns.add(userAns.get(i).getId());
            }
        }

        List<SliceValue> values = new ArrayList<>();

        questionListView.setLayoutManager(layoutManager);
        questionListView.setHasFixedSize(true);
        questionListView.setDrawingCacheEnabled(true);
        questionListView.setItemAnimator(new DefaultItemAnimator());
        questionListView.setAdapter(questionListAdapter);

        // Questions with no answer entry make up the grey slice. For example, 10 questions with 6
        // true and 2 other entries leave diff = 2.
        int diff = questions.size() - (trueAns.size() + falseAns.size());

        Log.d("DIFF_SIZE", (diff) + "    " + questions.size());

        // The slice sizes are counts of questions, in this order: correct in green, wrong in red,
        // unanswered in grey.
        SliceValue sliceValue1 = new SliceValue(trueAns.size(), Color.parseColor("#689f38"));
        SliceValue sliceValue2 = new SliceValue(falseAns.size(), Color.parseColor("#ed1b1b"));
        SliceValue sliceValue3 = new SliceValue(diff, Color.parseColor("#757575"));

        values.add(sliceValue1);
        values.add(sliceValue2);
        values.add(sliceValue3);

        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        pieChartView.setPieChartData(data);

        questionListAdapter.notifyDataSetChanged();

        // Posting defers the scroll until after the pending layout pass, so the view returns to
        // the top once the list and chart have been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollView.scrollTo(0, 0);
            }
        });

        marks_obtained.setText("Marks Obtained : " + totalMarks());
        total_marks.setText("Total Marks : " + allMarks());
        total_time.setText(timeTaken());

        // Recomputed rather than parsed back from the labels. Because totalMarks resets its sums,
        // calling it twice gives the same value.
        float obtained = totalMarks();
        float allMarks = allMarks();

        // Only a positive score gets a percentage. A score of zero or less shows 0% instead of a
        // negative figure.
        if (obtained > 0) {
            // Float division avoids integer truncation. For example, 7 of 12 marks gives
            // 58.333...%, which the next step rounds to 58.33.
            percent = "" + ((obtained / allMarks) * 100);

            // round to two decimal places
            double f = Math.round(Double.parseDouble(percent) * 100.0) / 100.0;

            overall.setText("Overall : " + f + "%");
        } else {
            percent = "Overall : " + 0 + "%";
            overall.setText(percent);
        }
    }

    /**
     * Returns the question's negative_marks exactly as stored, and totalMarks subtracts it. A
     * missing id counts as 0.
     */
    private int getNegativeMarks(int id) {
        for (ModelQuestions q : questions) {
            if (Integer.parseInt(q.getId()) == id)
                return Integer.parseInt(q.getNegative_marks());
        }

        return 0;
    }

    /**
     * Returns the question's full marks for a matching id, or 0 when no question has that id.
     */
    private int getPositiveMarks(int id) {
        for (ModelQuestions q : questions) {
            if (Integer.parseInt(q.getId()) == id)
                return Integer.parseInt(q.getMarks());
        }

        return 0;
    }

    /**
     * Position indexes questions directly, so the list rows must be in the same order as
     * questions.
     */
    @Override
    public void onRecyclerViewItemClicked(int position, int id) {

        // A new fullscreen dialog is inflated on every click. The view fields are re-pointed to
        // it, and every checkbox starts unchecked before chkOpt ticks the correct ones.
        final Dialog dialog = new Dialog(ResultActivity.this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_result);

        question_id = dialog.findViewById(R.id.question_id);
        question = dialog.findViewById(R.id.question);
        opt_a = dialog.findViewById(R.id.option_a);
        opt_b = dialog.findViewById(R.id.option_b);
        opt_c = dialog.findViewById(R.id.option_c);
        opt_d = dialog.findViewById(R.id.option_d);
        opt_e = dialog.findViewById(R.id.option_e);
        solution = dialog.findViewById(R.id.solution);
        opt_chk_a = dialog.findViewById(R.id.opt_chk_a);
        opt_chk_b = dialog.findViewById(R.id.opt_chk_b);
        opt_chk_c = dialog.findViewById(R.id.opt_chk_c);
        opt_chk_d = dialog.findViewById(R.id.opt_chk_d);
        opt_chk_e = dialog.findViewById(R.id.opt_chk_e);

        // Must follow the findViewById calls, since chkOpt writes to the checkbox fields just
        // assigned.
        chkOpt(position);

        setUpDialogData(position);

        dialog.show();

    }

    /**
     * Splits the correct field on commas, ignoring surrounding spaces, and maps "1" to "5" onto
     * boxes a to e. For example, "1, 3" ticks a and c. Any other token is ignored.
     */
    private void chkOpt(int position) {

        String value = questions.get(position).getCorrect();
        ans = Arrays.asList(value.split("\\s*,\\s*"));

        for (int i = 0; i < ans.size(); i++) {
            if (ans.get(i).equals("1")) {
                opt_chk_a.setChecked(true);
            } else if (ans.get(i).equals("2")) {
                opt_chk_b.setChecked(true);
            } else if (ans.get(i).equals("3")) {
                opt_chk_c.setChecked(true);
            } else if (ans.get(i).equals("4")) {
                opt_chk_d.setChecked(true);
            } else if (ans.get(i).equals("5")) {
                opt_chk_e.setChecked(true);
            }
        }
    }

    private void setUpDialogData(int position) {

        // Position is zero-based, so adding one shows the first question as 1.
        question_id.setText("Question no.- " + (position + 1));
        // Loads the wrapped HTML with a fixed base URL, then queues a MathJax typeset pass through
        // a javascript: URL. This is repeated for each option and the solution below.
        question.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getQuestion()), "text/html", "utf-8", "");
        question.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_a.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getOption_a()), "text/html", "utf-8", "");
        opt_a.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_b.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getOption_b()), "text/html", "utf-8", "");
        opt_b.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_c.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getOption_c()), "text/html", "utf-8", "");
        opt_c.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_d.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getOption_d()), "text/html", "utf-8", "");
        opt_d.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        opt_e.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getOption_e()), "text/html", "utf-8", "");
        opt_e.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

        solution.loadDataWithBaseURL("http://bar", getHtmlEncoding(questions.get(position).getSolution()), "text/html", "utf-8", "");
        solution.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

    }

    /**
     * Wraps the text unescaped in a 14pt paragraph inside a mobile viewport page. The page loads
     * MathJax from the app's assets. In the config, the Java escapes produce the inline delimiters
     * $...$ and \(...\), and line breaking is automatic.
     */
    private synchronized String getHtmlEncoding(String text) {
        return "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "</head><body>" +
                "<p style=\"font-size: 14pt;\">" +
                text + "</p>\n<script type=\"text/x-mathjax-config\">" +
                "  MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true },EqnChunk:(MathJax.Hub.Browser.isMobile?10:50) },displayAlign: \"left\",\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } ,\n" +
                "    preferredFont: \"STIX\"},extensions: [\"tex2jax.js\"],messageStyle:\"none\",jax: [\"input/TeX\", \"input/MathML\"," +
                "\"output/HTML-CSS\"],tex2jax: {inlineMath: [['$','$'],['\\\\(','\\\\)']]}});</script>" +
                "<script type=\"text/javascript\" async src=\"file:///android_asset/MathJax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\">" +
                "</script>" +
                "</body></html>";
    }

    /**
     * Posts the test summary as form parameters through the shared request queue, with caching
     * disabled. The reply decides between drawing the results and offering a retry.
     */
    private void addToDataBase() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://quiz-server.example/android/addPracticeTestDetails.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // the server answers "0" when the test details were stored
                        if (response.equals("0"))
                            populateData();
                        else
                            snackbar.show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport failure shows both a connectivity toast and the retry snackbar,
                // while a non-"0" reply shows only the snackbar.
                Toaster.LongToast(getString(R.string.check_internet));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("email", DUMRPreferences.getEmail());
                params.put("test_id", random_string);
                params.put("total_question", DUMRPreferences.getQuestions().size() + "");
                params.put("total_time", DUMRPreferences.getTotalTestTime());
                params.put("obtained_marks", ("" + totalMarks()).trim());
                params.put("total_marks", ("" + total).trim());
                params.put("test_details", (testDetailsArray + "").trim());
                params.put("batch_id", DUMRPreferences.getTestBranchId());
                params.put("branch_id", DUMRPreferences.getBranchId());
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

}
