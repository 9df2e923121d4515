/*
 * Lets a user send a problem report made of a type, a title and a body. onCreateView binds the
 * views. onViewCreated styles the two toolbars, wires the type label to a popup menu, and then
 * calls onClick to attach the drawer and send handlers. Sending needs all three fields filled and
 * a type other than the placeholder string. It then posts the trimmed fields as form parameters
 * through the Volley queue from DUMRMaster, and only a failed request is reported back to the
 * user.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ReportToDeveloper extends Fragment implements Constants {

    /**
     * toolbar carries the drawer button and the title; send is a second toolbar whose navigation
     * icon serves as the send button.
     */
    private Toolbar toolbar, send;
    private PopupMenu popupMenu;
    private View view;
    private EditText title, content;
    /**
     * Shows either the placeholder select_type string or the title of the chosen popup item, and
     * its text is sent as the subject.
     */
    private TextView select_type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hosted by either activity; fall back to the other one if the cast fails
        try {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, 12);
        } catch (Exception e) {
            ((MainActivity) getActivity()).toggleToolbar(1, 16);
        }
        view = inflater.inflate(R.layout.fragment_report_query, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        send = (Toolbar) view.findViewById(R.id.send);
        select_type = (TextView) view.findViewById(R.id.select_type);
        title = (EditText) view.findViewById(R.id.title);
        content = (EditText) view.findViewById(R.id.compose);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        send.setNavigationIcon(R.drawable.ic_button_send);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        select_type.setOnClickListener(v -> {
            getQueryType();
        });

        onClick();
    }

    private void onClick() {
        // The drawer opener tries the two host activities in the opposite order to onCreateView,
        // falling back when the first cast throws.
        toolbar.setNavigationOnClickListener(view -> {
            try {
                ((MainActivity) getActivity()).openDrawer();
            } catch (Exception e) {
                ((TeacherMainActivity) getActivity()).openDrawer();
            }
        });
        send.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four checks must pass: title, body and type label non-empty, and the label
                // different from the placeholder, so a user who never opened the popup gets the
                // error toast. Length is checked before trimming, so a title of only spaces passes
                // and is sent as an empty string.
                if (title.getText().toString().length() > 0 && content.getText().toString().length() > 0 && select_type.getText().toString().length() > 0 && !select_type.getText().toString().equals(getString(R.string.select_type))) {
                    // The thanks toast appears as soon as validation passes, before any server
                    // reply; a failed request later adds a second toast.
                    Toaster.LongToast("Thanks for reporting to us!");
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/reportToDeveloper.php",
                            new Response.Listener<String>() {
                                // A successful reply is ignored, so the form keeps its text after
                                // sending.
                                @Override
                                public void onResponse(String response) {

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toaster.LongToast(getString(R.string.went_wrong));
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("title", title.getText().toString().trim());
                            map.put("subject", select_type.getText().toString().trim());
                            map.put("body", content.getText().toString().trim());
                            map.put("app_name", "ZAIK AR");
                            return map;
                        }
                    };
                    // Caching is switched off for this request, as in the other requests that go
                    // through DUMRMaster's queue.
                    stringRequest.setShouldCache(false);
                    RequestQueue requestQueue = DUMRMaster.requestQueue();
                    requestQueue.add(stringRequest);
                } else {
                    Toaster.LongToast("Enter correct parameters!");
                }
            }
        });
    }

    private void getQueryType() {
        // A new popup anchored to the type label is built on each tap; only the item titles are
        // used later, never the ids.
        popupMenu = new PopupMenu(getContext(), select_type);
        popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, "Force stop");
        popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, "App Crash");
        popupMenu.getMenu().add(Menu.NONE, 4, Menu.NONE, "Suggestion");
        popupMenu.getMenu().add(Menu.NONE, 5, Menu.NONE, "Others");
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            // The chosen title replaces the placeholder, which is what lets the send check pass;
            // returning false leaves the click unconsumed.
            select_type.setText(item.getTitle());
            return false;
        });
    }
}
