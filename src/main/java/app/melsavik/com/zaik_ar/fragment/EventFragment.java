/*
 * Shows a month calendar of events for the user's branch and lists the titles of the events on a
 * tapped day. onViewCreated sets the month label and the calendar listener, wires the previous and
 * next arrows, then sends a POST request through getEvents. The response string is used twice:
 * showResponse puts each entry on the calendar as an Event carrying its title, and addToArray
 * stores the same entries as ModelEvents in modelEventsArrayList. Tapping a day reads events back
 * from the calendar, not from that list, and fills the ListView. A failed request shows a Snackbar
 * whose action retries.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.model.ModelEvents;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment
        extends Fragment
        implements Constants
{

    private TextView currentYear;
    private ImageView nxt, pre;
    /**
     * Label text: full month name, a hyphen and the four-digit year, in the device's locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
    private CompactCalendarView compatCalenderView;
    /**
     * obj and jObject hold the current element and the parsed array of the latest response; only
     * showResponse uses them.
     */
    private JSONObject obj;
    private JSONArray jObject;
    private ListView details;
    /**
     * One ModelEvents per parsed entry, appended by addToArray and searched by getEventSize.
     */
    private ArrayList<ModelEvents> modelEventsArrayList = new ArrayList<>();
    /**
     * Titles of the tapped day's events; each day's ArrayAdapter is built on this list.
     */
    private ArrayList<String> filterEvents = new ArrayList<>();
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Same host check as elsewhere: a ClassCastException on MainActivity falls through to
        // TeacherMainActivity, which is passed a different second argument.
        try
        {
            ((MainActivity) getActivity()).toggleToolbar(0, 10);
        }
        catch (Exception e)
        {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 6);
        }

        view = inflater.inflate(R.layout.fragment_event, container, false);
        details = (ListView) view.findViewById(R.id.details);
        compatCalenderView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);
        currentYear = (TextView) view.findViewById(R.id.month_year);
        nxt = (ImageView) view.findViewById(R.id.nxt);
        pre = (ImageView) view.findViewById(R.id.pre);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The label starts at the month the calendar opens on; onMonthScroll keeps it current
        // afterwards.
        currentYear.setText(dateFormat.format(compatCalenderView.getFirstDayOfCurrentMonth()));
        compatCalenderView.setListener(new CompactCalendarView.CompactCalendarViewListener()
        {
            @Override
            public void onDayClick(Date dateClicked)
            {
                // Cleared first so a tap shows only that day's titles rather than adding to the
                // previous day's.
                filterEvents.clear();
                // Returns the events that showResponse added for the tapped day; when it is null
                // no new adapter is set.
                List<Event> bookingsFromMap = compatCalenderView.getEvents(dateClicked);
                if (bookingsFromMap != null)
                {
                    try
                    {
                        for (Event e : bookingsFromMap)
                        {
                            Log.d("TAG_TITLE", e.getData().toString());
                            // The event's data is the title string given to it in showResponse.
                            filterEvents.add(e.getData().toString());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // A new adapter is set on every tap, each built on the shared filterEvents
                    // list.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, filterEvents);
                    details.setAdapter(arrayAdapter);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth)
            {
                currentYear.setText(dateFormat.format(firstDayOfNewMonth));
            }
        });

        // A failure while wiring the arrows or queuing the request is logged instead of escaping
        // onViewCreated.
        try
        {
            onClick();
            getEvents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void onClick()
    {
        nxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                compatCalenderView.showNextMonth();
            }
        });

        pre.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                compatCalenderView.showPreviousMonth();
            }
        });
    }

    private void getEvents()
    {
        // The Try again action calls this method again.
        String URL_EVENT = "https://events.example/android/getEvents.php";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_EVENT,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Both calls parse the same raw string on their own; the calendar is
                        // filled first, then the model list.
                        showResponse(response);
                        addToArray(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Once the fragment is detached, getContext() returns null and there is no
                        // screen to show a Snackbar on, so the error is dropped.
                        if (!isAdded()) return;
                        // LENGTH_INDEFINITE keeps the message up until the action is tapped or it
                        // is dismissed.
                        Snackbar snackbar = Snackbar.make(compatCalenderView, "Something went wrong!", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Try again!", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        getEvents();
                                    }
                                });
                        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentTrans));
                        snackbar.show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // The stored branch id is sent as the only form field of the POST body.
                Map<String, String> map = new HashMap<>();
                map.put("branch_id", DUMRPreferences.getBranchId());
                return map;
            }
        };

        // Caching is off so every call, retries included, goes to the network instead of reusing a
        // stored reply.
        stringRequest.setShouldCache(false);
        // The app-wide Volley queue, shared with other requests.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON array of objects with "start", "color" and "title". If the string is not a
     * JSON array, jObject stays null and nothing is added. An element missing one of these keys
     * throws JSONException and is skipped while the loop goes on.
     */
    private void showResponse(String response)
    {
        jObject = null;
        try
        {
            jObject = new JSONArray(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (jObject != null)
        {
            for (int i = 0; i < jObject.length(); i++)
            {
                try
                {
                    obj = jObject.getJSONObject(i);
                    String date = obj.getString("start").trim();
                    String color = obj.getString("color").trim();

                    // "start" must be a whole number of epoch milliseconds, such as
                    // "1500000000000", and "color" a string Color.parseColor accepts, such as
                    // "#FF4081". Failures of either are not JSONException, so the catch below does
                    // not handle them.
                    long millie = Long.valueOf(date);
                    Event ev = new Event(Color.parseColor(color), 0+millie, obj.getString("title").trim());
                    Log.d("TAG_MILLIE", "" + millie);
                    compatCalenderView.addEvent(ev);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            compatCalenderView.setScrollX(1);
            compatCalenderView.setScrollX(-1);
        }
    }


    /**
     * Reads the response again through JSONPraser, once per element and field, copying id, title,
     * start, end and color into a ModelEvents. Entries are appended without clearing, so each
     * successful response adds to what earlier ones stored. An element whose read throws is
     * skipped.
     */
    private void addToArray(String response)
    {

        if (JSONPraser.getInstance().getArray(response) != null)
        {
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++)
            {
                try
                {
                    ModelEvents modelEvents = new ModelEvents();
                    modelEvents.setId(JSONPraser.getInstance().getString(response, "id", i));
                    modelEvents.setTitle(JSONPraser.getInstance().getString(response, "title", i));
                    modelEvents.setStart(JSONPraser.getInstance().getString(response, "start", i));
                    modelEvents.setEnd(JSONPraser.getInstance().getString(response, "end", i));
                    modelEvents.setColor(JSONPraser.getInstance().getString(response, "color", i));

                    modelEventsArrayList.add(modelEvents);
                    Log.d("TAG_EPOCH", JSONPraser.getInstance().getString(response, "start", i) + "   " + JSONPraser.getInstance().getString(response, "title", i));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts stored events whose start string equals time exactly. With two entries whose start is
     * "1500000000000" and one other, passing "1500000000000" gives 2. The match is on raw text, so
     * the same instant written differently would not count.
     */
    private int getEventSize(String time)
    {
        ArrayList<ModelEvents> modelEvents = new ArrayList<>();
        for (ModelEvents events : modelEventsArrayList)
        {
            if (events.getStart().equals(time))
            {
                modelEvents.add(events);
            }
        }
        return modelEvents.size();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Records a screen view under "EVENTS" each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("EVENTS");
    }
}
