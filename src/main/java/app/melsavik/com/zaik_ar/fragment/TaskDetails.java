/*
 * Shows one task whose title, time, body, sender name and sender image are read from
 * DUMRPreferences, and lists the task's attached files fetched from the server by the stored task
 * id. onCreateView binds the views and fills the text. onViewCreated then attaches the file list,
 * wires the delete icon and starts the media request, whose JSON reply fills two index-aligned
 * lists shared with the adapter. Tapping a file picks a download MIME family from its extension
 * and hands it to DownloadService. The delete icon opens a confirm dialog that posts a delete
 * request and, on a "0" reply, replaces this screen with AssignedTask.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.FileListAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelMedia;
import app.melsavik.com.zaik_ar.service.DownloadService;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetails extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    /**
     * Never assigned or read by the code here.
     */
    private DownloadManager downloadManager;
    private ImageView senderImage, del_img;
    private RecyclerView mediaRecyclerView;
    private TextView subject_tv, body_tv, time_tv, name;
    private LinearLayout footer;
    private LinearLayoutManager mediaLayoutmanager;
    private FileListAdapter mediaAdapter;
    private Snackbar snackbar;

    private AlertDialog dialog_view;
    /**
     * Full download address of the last tapped file; set in onRecyclerViewItemClicked.
     */
    private String url;
    private View view;
    private static final int id = 875;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private long refid;

    /**
     * Parsed attachments; an adapter position indexes this list, so it must stay aligned entry for
     * entry with media.
     */
    private ArrayList<ModelMedia> mediaList = new ArrayList<>();
    /**
     * File names only; the same list object is handed to FileListAdapter, so it is filled in place
     * and never reassigned.
     */
    private ArrayList<String> media = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws when the host is not a MainActivity, so the catch retries the same call
        // as a TeacherMainActivity host with a different second argument.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 4);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 9);
        }

        view = inflater.inflate(R.layout.fragment_task_details, container, false);
        senderImage = (ImageView) view.findViewById(R.id.img);
        del_img = (ImageView) view.findViewById(R.id.del_img);
        subject_tv = (TextView) view.findViewById(R.id.txt_sub);
        body_tv = (TextView) view.findViewById(R.id.txt_bod);
        name = (TextView) view.findViewById(R.id.name);
        time_tv = (TextView) view.findViewById(R.id.date);
        footer = view.findViewById(R.id.footer);


        mediaLayoutmanager = new LinearLayoutManager(getContext());
        mediaLayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        mediaRecyclerView = (RecyclerView) view.findViewById(R.id.media_list);
        // The adapter holds the media list reference and this fragment as click listener; it is
        // attached to the RecyclerView later in onViewCreated.
        mediaAdapter = new FileListAdapter(getContext(), media, this, 1);

        subject_tv.setText(DUMRPreferences.getTaskTitle());
        time_tv.setText(DUMRPreferences.getTaskTime());
        body_tv.setText(DUMRPreferences.getTaskContent());
        name.setText(DUMRPreferences.getTaskSenderName());
        // The delete icon is shown only when the stored member type equals "0"; any other value
        // hides it.
        if (DUMRPreferences.getMemberType().equals("0")) {
            del_img.setVisibility(View.VISIBLE);
        } else {
            del_img.setVisibility(View.GONE);
        }
        // The sender image file name is appended to the uploads base address; a loading animation
        // shows meanwhile and an exclamation icon on failure.
        Glide.with(DUMRMaster.applicationContext)
                .load("https://school-portal.example/android/uploads/" + DUMRPreferences.getTaskSenderImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(senderImage);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaRecyclerView.setHasFixedSize(true);
        mediaRecyclerView.setDrawingCacheEnabled(true);
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mediaRecyclerView.setLayoutManager(mediaLayoutmanager);
        // The adapter is attached before getAllMedias runs, so the later notifyDataSetChanged
        // updates a list that is already on screen.
        mediaRecyclerView.setAdapter(mediaAdapter);

        onClick();
        getAllMedias();
    }

    private void deleteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        //this is what I did to added the layout to the alert dialog
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_delete_task, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setView(dialogView);
        // This second call replaces the setCancelable(true) above, so back press and outside
        // touches do not close the dialog; only its two buttons do.
        dialogBuilder.setCancelable(false);

        Button exit = (Button) dialogView.findViewById(R.id.close);
        Button delete = (Button) dialogView.findViewById(R.id.delete);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog_view is assigned below, before show(), so it is set by the time either
                // button can be pressed.
                dialog_view.cancel();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.cancel();
                // The dialog is closed first and the delete request is then sent with no further
                // confirmation.
                deleteTask();
            }
        });
        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }

    private void getAllMedias() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/android/getAssignmentMedia.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showMediaResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {

            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("task_id", DUMRPreferences.getTaskId());
                return parameters;
            }

        };
        // Disables Volley's response cache so each open asks the server for the current attachment
        // list.
        stringRequest.setShouldCache(false);

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showMediaResponse(String response) {
        // Both lists are cleared first so a repeated response replaces, rather than appends to,
        // earlier entries.
        mediaList.clear();
        media.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply that is not a JSON array leaves jObject null and is handled like an empty list,
        // which hides the footer.
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelMedia modelMedia = new ModelMedia();

                    // A JSON item missing "id" or "file" throws before either list is added to,
                    // which keeps mediaList and media the same length and order.
                    modelMedia.setId(obj.getString("id"));
                    modelMedia.setLink(obj.getString("file"));

                    mediaList.add(modelMedia);
                    media.add(obj.getString("file"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no attachments the footer is hidden and the adapter is not notified.
        if (media.size() <= 0) {
            footer.setVisibility(View.GONE);
        } else {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    private void deleteTask() {
        // This indefinite snackbar stays until a later snackbar on the same view replaces it.
        Snackbar.make(senderImage, "Please wait!", Snackbar.LENGTH_INDEFINITE).show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/android/deleteTask.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply may arrive after the fragment is detached, when getActivity()
                        // or getContext() could be null, so the callback does nothing then.
                        if (!isAdded()) return;
                        // Only the exact body "0" counts as success; any other text shows the
                        // retry-later message.
                        if (response.equals("0")) {
                            Snackbar.make(senderImage, "Deleted successfully!", Snackbar.LENGTH_LONG).show();
                            try {
                                ((MainActivity) getActivity()).transctFragment(new AssignedTask(), "TEACHER_TASK");
                            } catch (Exception e) {
                                ((TeacherMainActivity) getActivity()).transctFragment(new AssignedTask(), "TEACHER_TASK");
                            }

                        } else {
                            Snackbar.make(senderImage, "Try again later!", Snackbar.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        snackbar = Snackbar.make(senderImage, "Something went wrong!", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Try again!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each retry calls deleteTask again, which shows the wait
                                        // message and posts a new request with the same task id.
                                        deleteTask();
                                    }
                                });
                        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentTrans));
                        snackbar.show();
                    }
                }) {

            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("task_id", DUMRPreferences.getTaskId());
                return parameters;
            }

        };
        // Volley's response cache is disabled for this request as well.
        stringRequest.setShouldCache(false);

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void onClick() {
        del_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog();
            }
        });
    }

    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type + "/*";
    }

    @Override
    public void onResume() {
        super.onResume();
        DUMRMaster.getInstance().trackScreenView("TASK DETAILS");
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        url = "https://school-portal.example/android/uploads/" + mediaList.get(position).getLink();

        if (getMimeType("https://school-portal.example/android/uploads/" + mediaList.get(position).getLink()).contains("image")) {
            DownloadService.getInstance().startDownload(url,mediaList.get(position).getLink(),"image/*");
        } else if (getMimeType("https://school-portal.example/android/uploads/" + mediaList.get(position).getLink()).contains("video")) {
            DownloadService.getInstance().startDownload(url,mediaList.get(position).getLink(),"video/*");
        } else if (getMimeType("https://school-portal.example/android/uploads/" + mediaList.get(position).getLink()).contains("application")) {
            DownloadService.getInstance().startDownload(url,mediaList.get(position).getLink(),"text/*");
        } else if (getMimeType("https://school-portal.example/android/uploads/" + mediaList.get(position).getLink()).contains("audio")) {
            DownloadService.getInstance().startDownload(url,mediaList.get(position).getLink(),"audio/*");
        }
    }
}
