/*
 * Shows a user's attendance for a chosen batch as colored events on a month calendar, with a pie
 * chart and a rating for the month on screen. On view creation it requests the user's batches.
 * Filling the batch spinner selects a batch, which clears the calendar and sends three requests,
 * one per status code. Their replies add dated events labeled Present, Absent or Holiday. After
 * each reply and on each month scroll, the shown month's events are counted to set the analytics
 * card's visibility and to rebuild the chart and status card, and tapping a day whose first event
 * is a holiday fetches that holiday's text.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attendance extends Fragment implements Constants {

    private CardView attendenceAnalyticsCard;
    private CardView statusAttendenceCard;
    /**
     * Formats the header label on month scroll as the full month name, a dash and the four-digit
     * year, using the device locale, so the month name follows the device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
    /**
     * Read once when the fragment is created and used only to build the first month and year
     * label.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is January and index 11 is
     * December.
     */
    private String[] monthName = {"January", "February",
            "March", "April", "May", "June", "July",
            "August", "September", "October", "November",
            "December"};
    private CompactCalendarView compatCalenderView;
    private String month;
    private TextView currentYear;
    private ImageView nxt, pre;
    private int year;
    private Spinner batchSpinner;
    /**
     * Kept in the same order as the spinner's name list, so a spinner position doubles as an index
     * into this list.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<ModelBatches>();
    /**
     * Holds the last array parsed by showResponse and is shared between replies, which Volley
     * delivers one at a time on the main thread.
     */
    private JSONArray jObject;
    private JSONObject obj;
    private ProgressBar eventProgressBar;
    private TextView holidayReason;
    private RelativeLayout attedenceAnalytics;
    private PieChartView chart;
    private PieChartData data;
    private List<String> absentList = new ArrayList<>();
    private List<String> presentList = new ArrayList<>();
    /**
     * Reused buffers that updatePieChart refills for the month on screen; afterwards only their
     * sizes matter.
     */
    private List<String> holidayList = new ArrayList<>();
    /**
     * Fixed chart options read by generateData; because isExploded stays false, no slice spacing
     * is ever set.
     */
    private boolean hasLabels = true;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = true;
    private boolean hasCenterText1 = true;
    private boolean hasCenterText2 = true;
    private boolean isExploded = false;
    private boolean hasLabelForSelected = false;
    /**
     * Status codes sent to the server as the status parameter, also used by showResponse to choose
     * each event's label and color.
     */
    private final static int PRESENT = 0;
    private final static int ABSENT = 1;
    private final static int HOLIDAY = 2;
    private static String TAG = "Attendance";
    /**
     * Set to the length of the last present or absent reply array.
     */
    private int totalPresent, totalAbsent, totalAttendence;
    private TextView counterAttendenceTxt, attensenceStatusText;

    /**
     * Binds the views, sets up navigation and listeners, then starts the batch request; all
     * attendance loading follows from that reply.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host is first cast to MainActivity; if that cast fails, the catch treats it as
        // TeacherMainActivity and passes a different second argument.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 8);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }

        View view = inflater.inflate(R.layout.fragment_attendence, container, false);
        compatCalenderView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);
        attedenceAnalytics = (RelativeLayout) view.findViewById(R.id.attendence_analytics);
        attendenceAnalyticsCard = (CardView) view.findViewById(R.id.attendence_analytics_card);
        eventProgressBar = (ProgressBar) view.findViewById(R.id.loading_event);
        holidayReason = (TextView) view.findViewById(R.id.eventName);
        batchSpinner = (Spinner) view.findViewById(R.id.batch_dropdown);
        chart = (PieChartView) view.findViewById(R.id.attendenceChart);
        statusAttendenceCard = (CardView) view.findViewById(R.id.attendence_view);
        currentYear = (TextView) view.findViewById(R.id.month_year);
        counterAttendenceTxt = (TextView) view.findViewById(R.id.attendenceCounter);
        nxt = (ImageView) view.findViewById(R.id.nxt);
        pre = (ImageView) view.findViewById(R.id.pre);
        attensenceStatusText = (TextView) view.findViewById(R.id.attensenceStatusText);
        // Builds the first header label by hand from the current month and year, so month index 2
        // gives March; later labels come from dateFormat.
        month = monthName[cal.get(Calendar.MONTH)];
        year = cal.get(Calendar.YEAR);
        currentYear.setText(month + "-" + year);

        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compatCalenderView.showNextMonth();
            }
        });

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compatCalenderView.showPreviousMonth();
            }
        });

        compatCalenderView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Only the first event of the tapped day is checked; for a day with no events,
                // get(0) throws, and the catch below swallows it.
                List<Event> bookingsFromMap = compatCalenderView.getEvents(dateClicked);

                if (bookingsFromMap != null) {
                    try {
                        Event event = bookingsFromMap.get(0);

                        // The holiday lookup is keyed by the event's timestamp, so it runs only
                        // for days whose first event carries the Holiday label.
                        if (event.getData().toString().equals("Holiday")) {
                            getHolidayName(event.getTimeInMillis());
                        } else {
                            Log.d(TAG, "failed!");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Relabels the header and recomputes the chart for the new month from events
                // already loaded, without sending any request.
                currentYear.setText(dateFormat.format(firstDayOfNewMonth));
                updatePieChart(firstDayOfNewMonth);
            }
        });

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the previous batch's events before the three requests, so the new batch
                // starts from an empty calendar.
                compatCalenderView.removeAllEvents();
                // The three requests run in parallel and may finish in any order. Each reply
                // redraws the chart from the events that have arrived, so the chart covers all
                // three statuses once the last reply lands.
                getUserAttendence(PRESENT, batches.get(i).getBatch_id());
                getUserAttendence(ABSENT, batches.get(i).getBatch_id());
                getUserAttendence(HOLIDAY, batches.get(i).getBatch_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        getBatchData();
        return view;
    }

    /**
     * Posts the email, the numeric status and the batch id, and hands the reply to showResponse
     * with the same status and batch.
     */
    private void getUserAttendence(final int status, final String batch) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://attendance.example/android/getUserAttendence.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showResponse(response, status, batch);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only shows a toast; the calendar keeps whatever events the
                // other requests added.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("email", DUMRPreferences.getEmail());
                map.put("status", String.valueOf(status));
                map.put("batch_id", batch);
                return map;
            }
        };

        // Caching is turned off so each call reaches the server instead of reusing a stored reply.
        stringRequest.setShouldCache(false);
        // Add a request (in this example, called stringRequest) to your RequestQueue.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showResponse(String s, int status, String batch) {
        // Reset first so that a body which is not a JSON array leaves this null and skips event
        // creation, while the chart is still recomputed below.
        jObject = null;
        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {

            // Each element must hold a date string in epoch milliseconds; an element missing that
            // field throws JSONException and is skipped, and the rest still load.
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    obj = jObject.getJSONObject(i);
                    if (status == PRESENT) {
                        String date = obj.getString("date").trim();
                        long millie = Long.valueOf(date);
                        Event ev = new Event(Color.parseColor("#1b6305"), 0 + millie, "Present");
                        compatCalenderView.addEvent(ev);
                        // The count is the full array length, including any elements that failed
                        // to parse.
                        totalPresent = jObject.length();
                    } else if (status == ABSENT) {
                        String date = obj.getString("date").trim();
                        long millie = Long.valueOf(date);
                        Event ev = new Event(Color.parseColor("#e90a0e"), 0 + millie, "Absent");
                        compatCalenderView.addEvent(ev);
                        totalAbsent = jObject.length();
                    } else if (status == HOLIDAY) {
                        String date = obj.getString("date").trim();
                        long millie = Long.valueOf(date);
                        Event ev = new Event(Color.parseColor("#1c6acf"), 0 + millie, "Holiday");
                        compatCalenderView.addEvent(ev);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            compatCalenderView.setScrollX(1);
            compatCalenderView.setScrollX(-1);

        }

        // Runs even when parsing failed, so the card reflects the events now on the calendar; any
        // exception from the chart update is logged and dropped.
        try {
            updatePieChart(compatCalenderView.getFirstDayOfCurrentMonth());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the given month's events by label into the three lists, then sets the analytics card.
     * It is GONE when every event is a holiday, VISIBLE with a rebuilt chart when at least one
     * present or absent day exists, and otherwise INVISIBLE, which, with only these three labels,
     * means the month has no events.
     */
    private void updatePieChart(Date dt) {
        int totalSize = compatCalenderView.getEventsForMonth(dt.getTime()).size();
        absentList.clear();
        presentList.clear();
        holidayList.clear();

        for (int i = 0; i < totalSize; i++) {
            Event event = compatCalenderView.getEventsForMonth(dt.getTime()).get(i);

            if (event.getData().toString().equals("Absent")) {
                absentList.add(event.getData().toString());
            } else if (event.getData().toString().equals("Present")) {
                presentList.add(event.getData().toString());
            } else if (event.getData().toString().equals("Holiday")) {
                holidayList.add(event.getData().toString());
            }
        }

        // For a month with 3 holidays and nothing else, totalSize and the holiday count are both
        // 3, so the card is taken out of the layout; with 2 holidays and 1 absence, the third
        // branch shows it.
        if (holidayList.size() == totalSize && totalSize != 0) {
            attendenceAnalyticsCard.setVisibility(View.GONE);
        } else if (totalSize != 0 && presentList.size() >= 1) {
            attendenceAnalyticsCard.setVisibility(View.VISIBLE);
            generateData(absentList, presentList, holidayList);
        } else if (totalSize != 0 && absentList.size() >= 1) {
            attendenceAnalyticsCard.setVisibility(View.VISIBLE);
            generateData(absentList, presentList, holidayList);
        } else {
            attendenceAnalyticsCard.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds the status card and a two-slice chart from the present and absent counts; holidays
     * are not part of the total.
     */
    private void generateData(List<String> absentList, List<String> presentList, List<String> holidayList) {
        List<SliceValue> values = new ArrayList<SliceValue>();


        int absentSize = absentList.size();
        int presentSize = presentList.size();
        int holidaySize = holidayList.size();
        // With 6 present and 2 absent, the total is 8, so neither the all-present nor the
        // all-absent branch applies, and setStatusColor receives 6 / 8 * 100 = 75.
        int totalSize = absentSize + presentSize;

        // Full attendance gets a fixed score of 10 here, because passing 100 to setStatusColor
        // would give 10.0, whose first character 1 falls in the Bad group.
        if (presentSize == totalSize && presentSize != 0) {
            statusAttendenceCard.setCardBackgroundColor(getResources().getColor(R.color.dark_green));
            attensenceStatusText.setText("Good");
            counterAttendenceTxt.setText("10");
            counterAttendenceTxt.setTextColor(getResources().getColor(R.color.dark_green));
        } else if (absentSize == totalSize && absentSize != 0) {
            statusAttendenceCard.setCardBackgroundColor(getResources().getColor(R.color.absent));
            attensenceStatusText.setText("Bad");
            counterAttendenceTxt.setText("0");
            counterAttendenceTxt.setTextColor(getResources().getColor(R.color.absent));
        } else if (totalSize != 0) {
            try {
                // The string round trips only turn the ints into doubles, so the division is done
                // in floating point: 6 of 8 gives 75.0 rather than integer 0.
                setStatusColor((float) (Double.parseDouble(String.valueOf(presentSize)) / Double.parseDouble(String.valueOf(totalSize)) * 100));
            } catch (Exception ex) {
                Log.d("TAG_STATUS_COLOR", ex.toString());
            }
        }

        // Slice values are raw counts, and the chart draws each as its share of the sum, so 2
        // absent and 6 present show as one quarter and three quarters.
        SliceValue absent = new SliceValue(Float.parseFloat(String.valueOf(absentSize)), Color
                .parseColor("#e90a0e"));
        SliceValue present = new SliceValue(Float.parseFloat(String.valueOf(presentSize)), Color
                .parseColor("#1b6305"));
        values.add(absent);
        values.add(present);

        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        if (isExploded) {
            data.setSlicesSpacing(24);
        }

        // Both center-text flags are fixed true, so both texts are set on each rebuild, and their
        // font assets are loaded again each time.
        if (hasCenterText1) {
            data.setCenterText1("Attendance");

            // Get BreeSerif font.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BreeSerif-Regular.otf");
            data.setCenterText1Typeface(tf);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
        }

        if (hasCenterText2) {
            // The second center line is left empty but still gets its font and size.
            data.setCenterText2("");

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MavenPro-Regular.ttf");

            data.setCenterText2Typeface(tf);
            data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        // Setting the new data object makes the chart draw the new slices.
        chart.setPieChartData(data);
    }

    /**
     * Rates a percentage by the first character of percent / 10 as text. For example, 75 gives
     * 7.5, so 7 means Average, 85 rates Good and 30 rates Bad. Below 10 percent, say 1 of 12 days
     * at about 8.33, the score starts with 0 and matches no group, so the card color and word keep
     * their previous state while the counter still updates.
     */
    private void setStatusColor(float percent) {
        float score = percent / 10;
        String first = String.valueOf(score).substring(0, 1);

        if (first.equals("8") || first.equals("9")) {
            statusAttendenceCard.setCardBackgroundColor(getResources().getColor(R.color.dark_green));
            attensenceStatusText.setText("Good");
            counterAttendenceTxt.setTextColor(getResources().getColor(R.color.dark_green));
        } else if (first.equals("5") || first.equals("6") || first.equals("7")) {
            statusAttendenceCard.setCardBackgroundColor(getResources().getColor(R.color.average));
            attensenceStatusText.setText("Average");
            counterAttendenceTxt.setTextColor(getResources().getColor(R.color.average));

        } else if (first.equals("2") || first.equals("3") || first.equals("4") || first.equals("1")) {
            statusAttendenceCard.setCardBackgroundColor(getResources().getColor(R.color.absent));
            attensenceStatusText.setText("Bad");
            counterAttendenceTxt.setTextColor(getResources().getColor(R.color.absent));
        }

        // Shows the unrounded float score, such as 7.5 or 8.333333.
        counterAttendenceTxt.setText("" + score);
    }

    /**
     * Requests the batches for the stored email; showBatchResponse uses the reply to fill the
     * spinner.
     */
    private void getBatchData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://attendance.example/android/userbatchData.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        showBatchResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };

        stringRequest.setShouldCache(false);
        // Add a request (in this example, called stringRequest) to your RequestQueue.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showBatchResponse(String s) {
        List<String> batchModel = new ArrayList<String>();
        // Cleared before parsing so that spinner positions match this list's contents.
        batches.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {

            // An entry missing batch_name or batch_id is skipped; since the names are then read
            // from batches, spinner positions still line up with the list.
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setBatch_id(obj.getString("batch_id"));
                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // With a non-empty list, the spinner selects position 0, which fires
                // onItemSelected and loads attendance for the first batch. The catch covers
                // getContext() returning null when the reply arrives after the fragment is
                // detached.
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Also reached when the reply is not a JSON array or every entry failed to parse.
        if (batches.size() <= 0) {
            Toaster.LongToast("No batches found!");
        }
    }


    /**
     * Sends only the event timestamp, and the progress bar replaces the reason text until the
     * reply arrives.
     */
    private void getHolidayName(final long time) {
        eventProgressBar.setVisibility(View.VISIBLE);
        holidayReason.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://attendance.example/android/getHolidayDetails.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A plain-text marker in the body means there is no record for that day;
                        // any other body is parsed as an array, and the first object's date field
                        // is shown as the holiday text.
                        if (response.contains("No data available")) {
                            eventProgressBar.setVisibility(View.GONE);
                            holidayReason.setVisibility(View.VISIBLE);
                            holidayReason.setText("No data available!");
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                eventProgressBar.setVisibility(View.GONE);
                                holidayReason.setVisibility(View.VISIBLE);
                                String value = arr.getJSONObject(0).getString("date");
                                holidayReason.setText(value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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
                Map<String, String> map = new HashMap<String, String>();
                map.put("time", time + "");
                return map;
            }
        };

        stringRequest.setShouldCache(false);
        // Add a request (in this example, called stringRequest) to your RequestQueue.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view under a fixed name on each resume, including returns from the back
        // stack or from another app.
        DUMRMaster.getInstance().trackScreenView("ATTENDENCE");
    }
}
