/*
 * A fragment screen where a user picks a batch, ticks syllabus topics for it, enters a question
 * count per topic and starts a practice session. Two POST requests load the user's batches into a
 * spinner and every syllabus topic into a master list. Picking a batch filters that list by
 * course, sub-course and subject into the list the main recycler shows. Tapped topics are toggled
 * in a selection list that both the main adapter and the bottom-sheet adapter are given.
 * Submitting the sheet sends the per-topic counts, saves the returned questions through
 * DUMRPreferences and opens QuestionActivity. Tapping a sheet row instead asks the server to
 * delete earlier attempts for that topic and then reloads both lists.
 */
package app.melsavik.com.zaik_ar.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.QuestionActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.DialogSyllabusAdapter;
import app.melsavik.com.zaik_ar.adapter.TestSyllabusAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.IndiAsync;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.model.ModelTestFilter;
import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnDialogSyllabusTopic;
import app.melsavik.com.zaik_ar.utils.OnSyllabusTopic;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both topic callbacks, so the main list adapter and the sheet adapter both report
 * their row taps back to this fragment.
 */
public class PracticeTest extends Fragment implements Constants, OnSyllabusTopic, OnDialogSyllabusTopic {

    private RecyclerView recycler;
    private TestSyllabusAdapter testSyllabusAdapter;
    private DialogSyllabusAdapter dialogSyllabusAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Spinner batchSpinner;
    /**
     * Spinner positions map one-to-one onto this list because showBatchResponse builds the spinner
     * labels from it in the same order, and onItemSelected indexes it by position.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    /**
     * Copied from the chosen batch in onItemSelected and null until a batch is picked; course_id
     * holds the batch's getCoursename value. All three must equal a topic's values for
     * filterSyllabus to keep it, and getTestList sends them as parameters.
     */
    private String batch_id, course_id, sub_course_id, subject_id;
    /**
     * Every topic of the user's branch from getSubjectSyllabus, sorted by topic; the filtered and
     * selected lists are built from it.
     */
    private ArrayList<ModelTestSyllabus> modelTestSyllabusSubjects = new ArrayList<>();
    /**
     * Topics the user has ticked; this same list object is passed to both adapters, so a toggle in
     * onItemClicked is visible to the sheet adapter as well.
     */
    private ArrayList<ModelTestSyllabus> selectedSyllabusSubjects = new ArrayList<>();
    /**
     * The topics of the master list that match the chosen batch; the main recycler shows it, and
     * onItemClicked indexes it by adapter position.
     */
    private ArrayList<ModelTestSyllabus> filteredSyllabusSubjects = new ArrayList<>();
    /**
     * Set to the sheet adapter's filter list on submit; each entry pairs a topic id, read with
     * getSubject_id, with the typed question count.
     */
    private ArrayList<ModelTestFilter> filters = new ArrayList<>();
    private ArrayList<ModelQuestions> questions = new ArrayList<>();
    private JSONArray syllabusArray;
    private Button submit;
    /**
     * bottom_recycler_view is the question-count sheet, dialog_view the loader of getTestList and
     * loader_dialog the status dialog of deletePreviousData. Each is replaced when its dialog is
     * rebuilt, and callbacks cancel whichever instance the field holds at that moment.
     */
    private AlertDialog bottom_recycler_view, loader_dialog, dialog_view;
    /**
     * Parallel lists rebuilt on every sheet submit, where index i of each comes from the same
     * filter entry.
     */
    private ArrayList<String> chapter_id = new ArrayList<>();
    private ArrayList<String> ques_count = new ArrayList<>();
    private Gson gson = new Gson();
    private JsonArray chapterIdArray;
    /**
     * Comma-joined forms of the two lists above, read by getTestList's getParams when Volley
     * builds the body, so they are set before getTestList queues the request.
     */
    private String chapter_id_string, question_count_string;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Host may be either the student or the teacher activity
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 7);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }


        View view = inflater.inflate(R.layout.fragment_practice_test, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refersh);
        batchSpinner = view.findViewById(R.id.batch_dropdown);


        // The main adapter gets both the filtered list it displays and the selection list; the
        // sheet adapter gets only the selection list.
        testSyllabusAdapter = new TestSyllabusAdapter(getActivity(), filteredSyllabusSubjects, selectedSyllabusSubjects, this);
        dialogSyllabusAdapter = new DialogSyllabusAdapter(getActivity(), selectedSyllabusSubjects, this);
        recycler = view.findViewById(R.id.recycler);
        submit = view.findViewById(R.id.submit);



        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(mLayoutManager);
        recycler.setHasFixedSize(true);
        recycler.setDrawingCacheEnabled(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(testSyllabusAdapter);


        // Pull-to-refresh reruns both requests; each request turns the refresh indicator off in
        // its own callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }


        });
        // First load; onResume calls fetchData as well.
        fetchData();
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Listeners are wired here, after onCreateView has assigned the spinner, the submit button
        // and the refresh layout that they use.
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the spinner adapter that showBatchResponse builds from
                // batches, so it indexes batches directly.
                ModelBatches batch = batches.get(position);
                batch_id = batch.getBatch_id();
                course_id = batch.getCoursename();
                sub_course_id = batch.getSubcourse();
                subject_id = batch.getSubject();
                DUMRPreferences.setTestBranchId(batch_id);
                // Re-filters the master list against the new ids; filterSyllabus also empties the
                // selection, so switching batch drops the ticked topics.
                filterSyllabus();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first tap no sheet exists yet and the field is null; the exception is
                // caught and reported to trackException so the tap still builds the sheet.
                try {
                    bottom_recycler_view.cancel();
                } catch (Exception e) {
                    DUMRMaster.getInstance().trackException(e);
                }
                // A fresh sheet is built on every tap; its rows start at 0, and so do the counts
                // of the shared dialogSyllabusAdapter.
                dialogSyllabusAdapter.getFilters().clear();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.MaterialDialogSheet);
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_recycler_test, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setView(dialogView);
                // The later setCancelable(false) is the one in force, so back presses and outside
                // taps leave the sheet open; the close icon, a completed getTestList or a
                // successful delete closes it.
                dialogBuilder.setCancelable(false);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                // These local recycler and submit variables shadow the fragment fields with the
                // same names, so inside this listener they refer to the sheet's views.
                final RecyclerView recycler = (RecyclerView) dialogView.findViewById(R.id.recycler);
                ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                Button submit = (Button) dialogView.findViewById(R.id.submit);

                title.setText("Enter number of question");
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottom_recycler_view.cancel();
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JsonElement element = gson.toJsonTree(dialogSyllabusAdapter.getFilters(),
                                new TypeToken<List<ModelTestFilter>>() {
                                }.getType());
                        chapterIdArray = element.getAsJsonArray();
                        Log.d("TAG_OPS", "" + chapterIdArray);
                        // The two parallel lists are rebuilt from the adapter's current filters;
                        // clearing them first keeps entries of an earlier submit out.
                        filters = dialogSyllabusAdapter.getFilters();
                        chapter_id.clear();
                        ques_count.clear();
                        for (int i = 0; i < filters.size(); i++) {
                            String chaptId = filters.get(i).getSubject_id();
                            String chaptQuest = filters.get(i).getQuestion_count();
                            chapter_id.add(chaptId);
                            ques_count.add(chaptQuest);
                        }

                        // With filters for topic ids 12 and 15 and counts 5 and 10, this yields
                        // question_count_string "5,10" and chapter_id_string "12,15", with equal
                        // positions pairing a chapter and its count.
                        question_count_string = TextUtils.join(",", ques_count);
                        chapter_id_string = TextUtils.join(",", chapter_id);
                        // With no filter entered nothing is sent and the sheet stays open.
                        if (filters.size()>0){
                            try {
                                // getTestList declares JSONException, but here it only builds and
                                // queues the request; the reply is parsed later in its callback.
                                getTestList(filters);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });


                recycler.setLayoutManager(mLayoutManager);
                recycler.setHasFixedSize(true);
                recycler.setDrawingCacheEnabled(true);
                recycler.setItemAnimator(new DefaultItemAnimator());
                recycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                // The shared sheet adapter is attached to each newly built recycler, and it is the
                // one whose filters were cleared when this sheet was opened.
                recycler.setAdapter(dialogSyllabusAdapter);


                // Kept in the field so the close icon, a successful delete and getTestList's
                // completion can cancel it.
                bottom_recycler_view = dialogBuilder.create();
                bottom_recycler_view.show();
            }
        });

    }

    /**
     * Posts the stored email and passes the raw reply to showBatchResponse; the refresh indicator
     * is turned on here and off in either callback.
     */
    private void getBatchData() {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/userbatchData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                showBatchResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // A failure only shows a toast; batches and the spinner keep their previous
                // contents.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("email", DUMRPreferences.getEmail());

                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Loads every syllabus topic for the user's email into the master list and, when a batch is
     * already chosen, filters it right away.
     */
    private void getSubjectSyllabus() {
        // All three lists are emptied before the request; the reply refills them for the batch
        // picked in the spinner.
        modelTestSyllabusSubjects.clear();
        filteredSyllabusSubjects.clear();
        selectedSyllabusSubjects.clear();
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/getSubjectSyllabus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject jsonObj = new JSONObject(s);
                    // A reply without a syllabus_question array throws here, and the catch below
                    // leaves the master list as cleared before the request.
                    syllabusArray = jsonObj.getJSONArray("syllabus_question");
                    modelTestSyllabusSubjects.clear();
                    for (int i = 0; i < syllabusArray.length(); i++) {
                        JSONObject c = syllabusArray.getJSONObject(i);
                        // Any missing key makes getString throw; the loop stops there, the topics
                        // added so far remain, and sorting and filtering are skipped.
                        String syllabus_id = c.getString("id");
                        String topic = c.getString("topic");
                        String course_id = c.getString("course");
                        String sub_course = c.getString("sub_course");
                        String subject = c.getString("subject");
                        String total = c.getString("total");
                        String unattempted = c.getString("total_unattempted");
                        String attempted = c.getString("total_attempted");
                        String branch_id = c.getString("branch_id");
                        // Topics of another branch are skipped; branch_id must equal the value
                        // stored under DUMRPreferences.getBranchId() exactly.
                        if (!branch_id.equals(DUMRPreferences.getBranchId())) {
                            continue;
                        }
                        ModelTestSyllabus modelTestSyllabus = new ModelTestSyllabus();
                        modelTestSyllabus.setId(syllabus_id);
                        modelTestSyllabus.setTopic(topic);
                        modelTestSyllabus.setCourse_id(course_id);
                        modelTestSyllabus.setSubcourse_id(sub_course);
                        modelTestSyllabus.setSubject_id(subject);
                        modelTestSyllabus.setTotal(total);
                        modelTestSyllabus.setAttempted_count(attempted);
                        modelTestSyllabus.setUnattempted_count(unattempted);
                        Log.d("TAG_DETAILS", course_id + "  " + sub_course + "  " + subject);
                        modelTestSyllabusSubjects.add(modelTestSyllabus);
                    }

                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                    // uppercase letters have lower char values.
                    Collections.sort(modelTestSyllabusSubjects, new Comparator<ModelTestSyllabus>() {
                        @Override
                        public int compare(ModelTestSyllabus o1, ModelTestSyllabus o2) {
                            return o1.getTopic().compareTo(o2.getTopic());
                        }
                    });
                    // While no batch has been chosen, filtering waits for onItemSelected;
                    // otherwise the new topics are filtered with the current batch ids.
                    if (batch_id != null) filterSyllabus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // On failure the three lists stay as they were emptied before the request.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the batch reply into batches and into the spinner labels, keeping both in the same
     * order.
     */
    private void showBatchResponse(String s) {
        List<String> batchModel = new ArrayList<>();
        JSONArray jObject = null;
        try {
            // A body that is not a JSON array leaves jObject null. Then no spinner adapter is set,
            // the old entries and batches stay, in step, and the empty check below shows the toast
            // when there were none.
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            batches.clear();
            for (int i = 0; i < jObject.length(); i++) {
                // Each entry has its own try, so an entry missing a key is skipped while the
                // others are kept.
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setBatch_id(obj.getString("batch_id"));
                    modelBatches.setCoursename(obj.getString("course_name"));
                    modelBatches.setSubcourse(obj.getString("subcourse"));
                    modelBatches.setSubject(obj.getString("subject"));

                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Labels are built from batches after parsing, so label i always names batches.get(i),
            // which onItemSelected depends on.
            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }
            // getContext() returns null once the fragment is detached, and building the
            // ArrayAdapter can then throw; the catch keeps a late reply from crashing the screen.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting a non-empty adapter makes the spinner select its first entry, which
                // reaches onItemSelected and filters the syllabus for that batch.
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (batches.size() <= 0) {
            Toaster.LongToast("No data found!");
        }
    }

    /**
     * Requests practice questions for the chosen batch and topic counts, saves them and opens
     * QuestionActivity. The request parameters come from the batch ids and the two joined strings
     * held in fields.
     */
    private void getTestList(final ArrayList<ModelTestFilter> filters) throws JSONException {
        // Cleared so a new submit does not append to the questions of a previous one before they
        // are saved.
        questions.clear();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_loader, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        // Only the final setCancelable(false) holds for the loader.
        dialogBuilder.setCancelable(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/getFilterPracticeQuestion.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The reply is parsed in IndiAsync's background action; its finish action then
                // closes both dialogs and starts QuestionActivity.
                new IndiAsync.AsyncJobBuilder<Boolean>()
                        .doInBackground(new IndiAsync.AsyncAction<Boolean>() {
                            @Override
                            public Boolean doAsync() {

                                try {
                                    // A null array from JSONPraser means no questions are added,
                                    // and the empty list is still saved.
                                    if (JSONPraser.getInstance().getArray(response) != null)
                                        for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {

                                            ModelQuestions modelQuestions = new ModelQuestions();
                                            modelQuestions.setId(JSONPraser.getInstance().getString(response, "id", i));
                                            modelQuestions.setCourse(JSONPraser.getInstance().getString(response, "course", i));
                                            modelQuestions.setSubcourse(JSONPraser.getInstance().getString(response, "subcourse", i));
                                            modelQuestions.setSubject(JSONPraser.getInstance().getString(response, "subject", i));
                                            modelQuestions.setChapter(JSONPraser.getInstance().getString(response, "chapter", i));
                                            modelQuestions.setQuestion(JSONPraser.getInstance().getString(response, "question", i));
                                            modelQuestions.setOption_a(JSONPraser.getInstance().getString(response, "option_a", i));
                                            modelQuestions.setOption_b(JSONPraser.getInstance().getString(response, "option_b", i));
                                            modelQuestions.setOption_c(JSONPraser.getInstance().getString(response, "option_c", i));
                                            modelQuestions.setOption_d(JSONPraser.getInstance().getString(response, "option_d", i));
                                            modelQuestions.setOption_e(JSONPraser.getInstance().getString(response, "option_e", i));
                                            modelQuestions.setCorrect(JSONPraser.getInstance().getString(response, "correct", i));
                                            modelQuestions.setSolution(JSONPraser.getInstance().getString(response, "solution", i));
                                            modelQuestions.setMarks(JSONPraser.getInstance().getString(response, "marks", i));
                                            modelQuestions.setNegative_marks(JSONPraser.getInstance().getString(response, "negative_marks", i));
                                            modelQuestions.setQuestion_type(JSONPraser.getInstance().getString(response, "question_type", i));
                                            modelQuestions.setDifficulty(JSONPraser.getInstance().getString(response, "difficulty", i));
                                            modelQuestions.setStatus(JSONPraser.getInstance().getString(response, "status", i));
                                            questions.add(modelQuestions);

                                        }
                                    // The whole list is passed to DUMRPreferences.saveQuestions;
                                    // the Intent that follows carries no extras.
                                    DUMRPreferences.saveQuestions(questions);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // true is returned even after a caught exception, so the finish
                                // action, and with it the start of QuestionActivity, runs in every
                                // case.
                                return true;
                            }
                        }).doWhenFinished(new IndiAsync.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        bottom_recycler_view.cancel();
                        dialog_view.cancel();
                        startActivity(new Intent(getContext(), QuestionActivity.class));
                    }
                }).create().start();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loader closes; the question-count sheet stays open so the
                // user can submit again.
                dialog_view.cancel();
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                // These values come from the batch last chosen in the spinner.
                map.put("course", course_id);
                map.put("sub_course", sub_course_id);
                map.put("subject", subject_id);
                map.put("chapter", "" + chapter_id_string);
                map.put("question", question_count_string);

                return map;
            }
        };
        // Caching is off, so every submit sends a new request to the server.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

        // The loader is shown after the request is queued. It is not cancelable, so it only goes
        // away when the response has been processed or the request has failed.
        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * Asks the server to delete the user's earlier attempts for one syllabus topic while showing a
     * status dialog; only a reply of exactly "0" counts as success.
     */
    private void deletePreviousData(final String syllabusId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_status_loader, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final TextView content = (TextView) dialogView.findViewById(R.id.content);
        Button close = (Button) dialogView.findViewById(R.id.close);
        Button retry = (Button) dialogView.findViewById(R.id.retry);
        // Close and retry both only dismiss the dialog; retry does not resend the request.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader_dialog.cancel();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader_dialog.cancel();
            }
        });
        content.setText("Please wait..");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/deleteAttemptedQuestion.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any other reply, including "0" with surrounding whitespace, counts as failure
                // and leaves the dialog open with a message.
                if (response.equals("0")) {
                    loader_dialog.cancel();
                    bottom_recycler_view.cancel();
                    // Success also closes the question-count sheet and reloads batches and
                    // syllabus, which empties the selection.
                    fetchData();
                } else {
                    content.setText("Try again later!");
                    content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only changes the text; the dialog stays until close or retry
                // is tapped.
                content.setText("Something went wrong!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // This endpoint receives the email under the key user_email, unlike the other
                // requests, which use email.
                map.put("user_email", DUMRPreferences.getEmail());
                map.put("id", syllabusId);
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

        // Created after the request is queued, like getTestList's loader; the response callback
        // cancels it through this field.
        loader_dialog = dialogBuilder.create();
        loader_dialog.show();
    }

    /**
     * Rebuilds filteredSyllabusSubjects from the master list, keeping topics whose subject, course
     * and sub-course all equal the chosen batch's values, and empties the selection.
     */
    private void filterSyllabus() {
        filteredSyllabusSubjects.clear();
        selectedSyllabusSubjects.clear();
        for (int i = 0; i < modelTestSyllabusSubjects.size(); i++) {
            ModelTestSyllabus modelSubjects = modelTestSyllabusSubjects.get(i);
            Log.d("TAG_FILTER", modelSubjects.getSubject_id() + "   " + modelSubjects.getCourse_id() + "    " + modelSubjects.getSubcourse_id());
            Log.d("TAG_COMPARE", subject_id + "  " + course_id + "  " + sub_course_id);
            Log.d("TAG_SIZE", "" + modelTestSyllabusSubjects.size());
            // equals is called on the topic's values, so a null batch id does not throw here; it
            // only fails the match.
            if (modelSubjects.getSubject_id().equals(subject_id)
                    && modelSubjects.getCourse_id().equals(course_id)
                    && modelSubjects.getSubcourse_id().equals(sub_course_id)) {
                filteredSyllabusSubjects.add(modelSubjects);
            }
        }
        // filterList receives the same list object the adapter was created with.
        testSyllabusAdapter.filterList(filteredSyllabusSubjects);
        // An empty result, for example when a batch is picked before the syllabus reply has
        // arrived, shows this toast.
        if (filteredSyllabusSubjects.size() <= 0) {
            Toaster.LongToast("No syllabus found!");

        }
    }

    @Override
    public void onItemClicked(int pos, ModelTestSyllabus modelTestSyllabus) {
        // The tapped topic is looked up again by pos in filteredSyllabusSubjects, not taken from
        // the argument. contains and remove use equals, so the toggle follows how
        // ModelTestSyllabus defines it.
        if (selectedSyllabusSubjects.contains(filteredSyllabusSubjects.get(pos))) {
            selectedSyllabusSubjects.remove(filteredSyllabusSubjects.get(pos));
        } else {
            selectedSyllabusSubjects.add(filteredSyllabusSubjects.get(pos));
        }
        // Redraws the main list so it reflects the changed selection.
        testSyllabusAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogItemClicked(int pos, ModelTestSyllabus modelTestSyllabus) {
        // A row tapped in the sheet starts deleting earlier attempts for that topic, keyed by its
        // syllabus id.
        deletePreviousData(modelTestSyllabus.getId());

    }

    /**
     * The two requests run in parallel and can finish in either order; whichever comes last
     * filters the syllabus for the selected batch.
     */
    private void fetchData() {
        getSubjectSyllabus();
        getBatchData();
    }

    @Override
    public void onResume() {
        // Records the screen view and reloads both lists every time the fragment resumes, on top
        // of the load started in onCreateView.
        super.onResume();
        DUMRMaster.getInstance().trackScreenView("PRACTICE TEST");
        fetchData();
    }
}
