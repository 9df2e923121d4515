/*
 * Lets a teacher compose a task for one batch, with a title, a body and optional file attachments,
 * and send it to the server as a multipart upload. onCreateView registers on EventBus, builds the
 * attachment list and stores a fresh unique id, then onViewCreated fetches the teacher's batches
 * and wires the toolbar and batch-picker clicks. Picked files arrive as EventResult events and
 * fill two index-aligned lists: paths for upload and file names for display. Send validates the
 * form and calls addFilesToServer; a completed upload whose body contains "0" clears the form and
 * rotates the unique id for the next task.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.FileListAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback so that tapping an attachment row removes that file from
 * the task.
 */
public class TeacherTask extends Fragment implements OnRecyclerViewItemClickListener,Constants {

    private View view;
    private Toolbar toolbar, send, file;
    private RecyclerView fileList;
    private FileListAdapter fileListAdapter;
    private LinearLayoutManager mediaLayoutManager;
    private AlertDialog mediaDialog;
    private PopupMenu popupMenu;
    /**
     * File names shown by the adapter, kept in the same order as mediaList; the adapter holds this
     * exact list, so it is changed in place and never reassigned.
     */
    private ArrayList<String> media = new ArrayList<>();
    /**
     * Full file paths that are uploaded; duplicates are dropped each time a file is added.
     */
    private ArrayList<String> mediaList = new ArrayList<>();
    /**
     * Static loop counter for building the popup menu; each menu item id ends up equal to its
     * index in batches.
     */
    private static int ID = 0;
    private TextView select_batch;
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private List<String> batchModel = new ArrayList<>();
    /**
     * Stays empty until a batch is picked from the popup, and the send button refuses to upload
     * while it is empty.
     */
    private String batch_id = "";
    private MultipartUploadRequest multipartUploadRequest;
    private UploadNotificationConfig config = new UploadNotificationConfig();
    private EditText title, content;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard keeps EventBus from throwing on a second registration of the same instance
        // when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Hosts differ: if the activity is not a MainActivity the cast throws and the catch
        // assumes a TeacherMainActivity instead.
        try {
            ((MainActivity) getActivity()).toggleToolbar(1, 0);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, 8);
        }

        view = inflater.inflate(R.layout.fragment_teacher_task, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        send = view.findViewById(R.id.send);
        file = view.findViewById(R.id.file);
        fileList = view.findViewById(R.id.recycle);
        select_batch = view.findViewById(R.id.select_batch);
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.compose);

        //set the linear layout manager for recycler view
        mediaLayoutManager = new LinearLayoutManager(getContext());
        mediaLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter reads the media list and reports row clicks back to this fragment.
        fileListAdapter = new FileListAdapter(getContext(), media, this, 0);

        //set the adapter to media layout for its recycler view
        fileList.setLayoutManager(mediaLayoutManager);
        fileList.setHasFixedSize(true);
        fileList.setDrawingCacheEnabled(true);
        fileList.setItemAnimator(new DefaultItemAnimator());
        fileList.setAdapter(fileListAdapter);

        // A single notification config shared by every upload request this fragment starts.
        config.setTitleForAllStatuses("Assigning task...")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);

        DUMRPreferences.saveCurrentFragment("TEACHER_TASK");

        // Stores a new 16-character random id that is sent as dis_id with the task and is replaced
        // after each successful send.
        DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(16));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        send.setNavigationIcon(R.drawable.ic_button_send);
        file.setNavigationIcon(R.drawable.ic_attach);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));

        // The batch request is asynchronous, so the popup menu lists nothing until
        // showBatchResponse has filled batches.
        getBatchData();

        onClick();
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).openDrawer();
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).openDrawer();
                }
            }
        });

        file.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TeacherMainActivity) getActivity()).pickAssignmentFile();
            }
        });

        send.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleText = title.getText().toString();
                String contentText = content.getText().toString();

                // Checks run in the order batch, title, body, and only the first missing field is
                // reported.
                if (batch_id.equals("")) {
                    Toaster.LongToast("Select a batch!");
                } else if (titleText.equals("")) {
                    Toaster.LongToast("Enter a title!");
                } else if (contentText.equals("")) {
                    Toaster.LongToast("Enter a body!");

                } else {
                    addFilesToServer();
                }
            }
        });

        select_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopupMenu();
            }
        });
    }

    private void initPopupMenu() {
        popupMenu = new PopupMenu(getContext(), select_batch);

        // Menu ids run 0 to n-1 in batch order; with three batches the ids are 0, 1 and 2, and
        // choosing id 2 reads batches.get(2).
        for (ID = 0; ID < batches.size(); ID++) {
            popupMenu.getMenu().add(0, ID, 0, batches.get(ID).getBatch_name());
        }

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                batch_id = "" + batches.get(item.getItemId()).getBatch_id();
                select_batch.setText(batches.get(item.getItemId()).getBatch_name());
                // Returning false leaves the click unconsumed; the selection has already been
                // stored in batch_id and shown on select_batch.
                return false;
            }
        });
    }

    private void getBatchData() {
        // Posts the stored email and expects a JSON array of objects, each with batch_name and
        // batch_id, which showBatchResponse parses.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/android/userbatchData.php",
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

        // Caching is off, so every time the view opens the batch list is fetched from the server.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showBatchResponse(String response) {
        // Both lists are cleared first so that a repeated response replaces the batches instead of
        // appending duplicates.
        batchModel.clear();
        batches.clear();
        ModelBatches modelBatches;

        JSONArray jObject = null;

        // If the body is not a JSON array the error is only logged, jObject stays null and both
        // lists stay empty.
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                // Each element is parsed in its own try, so one malformed entry is skipped while
                // the rest are kept.
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    modelBatches = new ModelBatches();
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setBatch_id(obj.getString("batch_id"));
                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // batchModel is rebuilt with the names of the batches that parsed, in the same order.
            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }
        }
    }

    private void addFilesToServer() {
        String uploadId = UUID.randomUUID().toString();

        // With no attachments the request carries size "0" and no file parts; otherwise size is
        // the number of attached files.
        if (media.size() == 0) {
            Toaster.LongToast("Please Wait");
            try {
                multipartUploadRequest = new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://backend.example/android/addAssignmentFile.php")
                        .addParameter("dis_id", DUMRPreferences.getUniqueId())
                        .addParameter("size", "0")
                        .addParameter("email", DUMRPreferences.getEmail())
                        .addParameter("batch", batch_id.trim())
                        .addParameter("title", title.getText().toString().trim())
                        .addParameter("content", content.getText().toString().trim())
                        .setNotificationConfig(config);

                multipartUploadRequest.setDelegate(new UploadStatusDelegate() {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {

                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                        Log.d("TAG_SERVER_RESPO", serverResponse.getBodyAsString());

                        // Success is decided by whether the response body contains the character
                        // 0; on success the form fields, both file lists and the unique id are
                        // reset.
                        if (serverResponse.getBodyAsString().contains("0")) {
                            title.setText("");
                            content.setText("");
                            media.clear();
                            mediaList.clear();
                            fileListAdapter.notifyDataSetChanged();
                            // A new unique id makes the next task get its own dis_id.
                            DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(16));
                        } else {
                            Toaster.LongToast("Something went wrong try again later!");
                        }
                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {
                    }
                });

                multipartUploadRequest.startUpload();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                multipartUploadRequest = new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://backend.example/android/addAssignmentFile.php")
                        .addParameter("dis_id", DUMRPreferences.getUniqueId())
                        .addParameter("size", String.valueOf(media.size()))
                        .addParameter("email", DUMRPreferences.getEmail())
                        .addParameter("batch", batch_id.trim())
                        .addParameter("title", title.getText().toString().trim())
                        .addParameter("content", content.getText().toString().trim())
                        .setNotificationConfig(config);

                // Files become parts image0, image1 and so on, each paired with a random_name
                // parameter; two files give size "2", image0, image1, random_name0 and
                // random_name1.
                for (int i = 0; i < mediaList.size(); i++) {
                    File f = new File(mediaList.get(i));
                    String path = f.getPath();
                    multipartUploadRequest.addFileToUpload(path, "image" + i);
                    multipartUploadRequest.addParameter("random_name" + i, RandomUtil.getInstance().randomString(16));
                }

                multipartUploadRequest.setDelegate(new UploadStatusDelegate() {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {
                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                        Log.d("TAG_SERVER_RESPO", serverResponse.getBodyAsString());

                        // Same success test as the no-attachment branch, but this branch also
                        // tells the user the task was assigned.
                        if (serverResponse.getBodyAsString().contains("0")) {
                            title.setText("");
                            content.setText("");
                            media.clear();
                            mediaList.clear();
                            fileListAdapter.notifyDataSetChanged();
                            DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(16));
                            Toaster.LongToast("Task assigned successfully");
                        } else {
                            Toaster.LongToast("Something went wrong try again later!");
                        }
                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {
                    }
                });

                multipartUploadRequest.startUpload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread because it touches views, and only acts while the stored picker code
     * equals "1898".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        if (DUMRPreferences.getPickerCode().equals("1898")) {

            mediaList.add(event.getResult());

            // Passing through a HashSet removes duplicate paths, so picking the same file twice
            // leaves one entry, but the set may also change the order of mediaList.
            HashSet<String> hashSet = new HashSet<>();
            hashSet.addAll(mediaList);
            mediaList.clear();
            mediaList.addAll(hashSet);

            // media is rebuilt from mediaList after the set pass, so both lists keep the same
            // order and the same indices.
            media.clear();
            for (int i = 0; i < mediaList.size(); i++) {
                File file = new File(mediaList.get(i));
                media.add(file.getName());
            }

            fileListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        media.remove(position);
        mediaList.remove(position);
        fileListAdapter.notifyItemRemoved(position);
        // Rebinding the rows from the removed position onward updates the positions that shifted
        // up by one.
        fileListAdapter.notifyItemRangeChanged(position, media.size());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen under a fixed name each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("TEACHER ASSIGN TASK");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so picker events no longer reach this fragment
        // once its views are gone.
        EventBus.getDefault().unregister(this);
    }
}
