/*
 * Lists the current user's attempted practice tests and opens one test's questions when a row is
 * tapped. When the view is ready, and on each swipe, getData posts the user's email, and
 * showResponse rebuilds modelTestDetails from the JSON array before refreshing the adapter. A row
 * click passes its position to getTestQueston. That method fetches the test's questions, stores
 * them through DUMRPreferences and then replaces the screen with AttemptedTestDetails. The
 * fragment works under MainActivity or TeacherMainActivity: it tries the first cast and falls back
 * to the second.
 */
package app.melsavik.com.zaik_ar.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.AttemptedQuestionAdapter;
import app.melsavik.com.zaik_ar.fragment.AttemptedTestDetails;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.model.ModelTestDetails;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttemptedTest extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private AttemptedQuestionAdapter attemptedQuestionAdapter;
    /**
     * Rows shown by the adapter. showResponse refills this same list in place, which is why it is
     * the list handed to the adapter in onCreateView.
     */
    private ArrayList<ModelTestDetails> modelTestDetails = new ArrayList<>();
    /**
     * Question buffer for the last tapped test, cleared and refilled on each getTestQueston
     * response before it is saved.
     */
    private ArrayList<ModelQuestions> modelQuestionsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast to MainActivity throws ClassCastException when the host is TeacherMainActivity,
        // and the catch then sets the teacher toolbar with different arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 7);
        } catch (Exception e) {
            // Hosted by the teacher activity instead of the student one
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }
        View view = inflater.inflate(R.layout.fragment_attempted_question, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe);
        recyclerView = view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The fragment passes itself as the click listener, so row taps arrive in
        // onRecyclerViewItemClicked.
        attemptedQuestionAdapter = new AttemptedQuestionAdapter(getContext(), modelTestDetails, this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(attemptedQuestionAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // Loads once when the view is ready; after that, loads come only from the swipe listener
        // above.
        getData();
    }

    private void getData() {
        // The indicator is cleared in both the success and the error callback, so a finished
        // request does not leave it spinning.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/android/getUserPracticeTestList.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                showResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the email is whatever
                // DUMRPreferences holds at send time.
                map.put("user_email", DUMRPreferences.getEmail());
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showResponse(String response) {
        // Clearing first means a response that is not a JSON array leaves the list empty rather
        // than showing stale rows.
        modelTestDetails.clear();
        if (JSONPraser.getInstance().getArray(response) != null) {
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                // Each row is parsed in its own try, so a row whose parsing throws is skipped and
                // the loop goes on with the next index; with three rows and the second bad, two
                // rows are shown.
                try {
                    ModelTestDetails model = new ModelTestDetails();
                    model.setTest_id(JSONPraser.getInstance().getString(response, "test_id", i));
                    model.setTest_time(JSONPraser.getInstance().getString(response, "test_time", i));
                    model.setTotal_questions(JSONPraser.getInstance().getString(response, "total_questions", i));
                    model.setTotal_marks(JSONPraser.getInstance().getString(response, "total_marks", i));
                    model.setObtained_marks(JSONPraser.getInstance().getString(response, "obtained_marks", i));
                    model.setTotal_time(JSONPraser.getInstance().getString(response, "total_time", i));
                    modelTestDetails.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Guarded so that a failure while notifying the adapter is only printed and not thrown out
        // of the Volley callback.
        try {
            attemptedQuestionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the response could not be read as an array, because the list was
        // cleared above.
        if (modelTestDetails.size() <= 0) {
            Toaster.LongToast("No attempted test found!");
        }

    }

    /**
     * pos is the adapter position of the tapped row and indexes modelTestDetails, whose entry
     * supplies the test_id for the request.
     */
    private void getTestQueston(final int pos) {
        Snackbar snackbar = Snackbar.make(recyclerView, "Please wait..!", Snackbar.LENGTH_INDEFINITE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/android/getTestIdDetails.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has been removed; returning here
                // keeps getActivity() from being null in the navigation below.
                if (!isAdded()) return;
                Snackbar snackbar = Snackbar.make(recyclerView, "Data fetched!", Snackbar.LENGTH_SHORT);
                // Only the latest tapped test's questions are kept; a second tap replaces the
                // first set.
                modelQuestionsList.clear();
                if (JSONPraser.getInstance().getArray(response) != null) {
                    for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                        ModelQuestions model = new ModelQuestions();
                        model.setId(JSONPraser.getInstance().getString(response, "id", i));
                        model.setCourse(JSONPraser.getInstance().getString(response, "course", i));
                        model.setSubcourse(JSONPraser.getInstance().getString(response, "subcourse", i));
                        model.setSubject(JSONPraser.getInstance().getString(response, "subject", i));
                        model.setQuestion(JSONPraser.getInstance().getString(response, "question", i));
                        model.setOption_a(JSONPraser.getInstance().getString(response, "option_a", i));
                        model.setOption_b(JSONPraser.getInstance().getString(response, "option_b", i));
                        model.setOption_c(JSONPraser.getInstance().getString(response, "option_c", i));
                        model.setOption_d(JSONPraser.getInstance().getString(response, "option_d", i));
                        model.setOption_e(JSONPraser.getInstance().getString(response, "option_e", i));
                        model.setCorrect(JSONPraser.getInstance().getString(response, "correct", i));
                        model.setSolution(JSONPraser.getInstance().getString(response, "solution", i));
                        model.setMarks(JSONPraser.getInstance().getString(response, "marks", i));
                        model.setNegative_marks(JSONPraser.getInstance().getString(response, "negative_marks", i));
                        model.setQuestion_type(JSONPraser.getInstance().getString(response, "question_type", i));
                        model.setDifficulty(JSONPraser.getInstance().getString(response, "difficulty", i));
                        // The server field ansStatus is stored as the model's status.
                        model.setStatus(JSONPraser.getInstance().getString(response, "ansStatus", i));
                        modelQuestionsList.add(model);
                    }
                }
                // Questions reach AttemptedTestDetails through preferences rather than fragment
                // arguments, so this save must come before the transaction.
                DUMRPreferences.saveQuestions(modelQuestionsList);
                // Same host fallback as in onCreateView; the new fragment is added with the tag
                // ATTEMPTED_TEST.
                try {
                    ((MainActivity) getActivity()).transctFragment(new AttemptedTestDetails(), "ATTEMPTED_TEST");
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).transctFragment(new AttemptedTestDetails(), "ATTEMPTED_TEST");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Read when Volley builds the body, so the id comes from whatever row sits at pos
                // at that moment.
                map.put("test_id", modelTestDetails.get(pos).getTest_id());
                return map;
            }
        };
        // Turns off Volley's response cache, so each tap fetches the test's current questions from
        // the server.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        // The id argument is ignored; only the row position is used.
        getTestQueston(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under the name ATTEMPTED TEST each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("ATTEMPTED TEST");
    }
}
