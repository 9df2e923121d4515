/*
 * Binds one row per attendance record with a name, a profile picture loaded from the upload
 * folder, and a Present or Absent label, keeping a hidden switch checked in step with the label. A
 * tap calls setUpdate, which shows a wait message and posts the record's id and a status through
 * the app's shared Volley queue. On reply it rewrites the label and switch, and on some replies
 * the model too. The model list is the caller's own, and only a "0" reply changes an entry's
 * status.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelUpdateAttendence;
import app.melsavik.com.zaik_ar.utils.Constants;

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

/**
 * Shows attendance rows; tapping a row posts its shown status, which the server switches, and
 * updates the label from the reply.
 */
public class UpdateAttendenceAdapter extends RecyclerView.Adapter<UpdateAttendenceAdapter.UpdateAttendenceViewHolder> implements Constants {

    /**
     * Caller's list, held by reference; setUpdate writes status changes back into it by position.
     */
    private ArrayList<ModelUpdateAttendence> modelUpdateAttendences = new ArrayList<>();
    private Context context;

    public UpdateAttendenceAdapter(Context mContext, ArrayList<ModelUpdateAttendence> modelUpdateAttendences) {

        this.context = mContext;
        this.modelUpdateAttendences = modelUpdateAttendences;
    }

    public class UpdateAttendenceViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout parent;
        public TextView email, name, click_to;
        public SwitchCompat attendence_status;
        public ImageView profile;

        public UpdateAttendenceViewHolder(View view) {

            super(view);

            parent = view.findViewById(R.id.parent);
            email = view.findViewById(R.id.email);
            name = view.findViewById(R.id.name);
            profile = view.findViewById(R.id.img);
            attendence_status = view.findViewById(R.id.attendence_status);
            click_to = view.findViewById(R.id.click_to);
        }
    }

    @Override
    public UpdateAttendenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendence_list, parent, false);

        return new UpdateAttendenceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final UpdateAttendenceViewHolder holder, final int position) {

        holder.name.setText(JSONPraser.getInstance().getWellFormedName(modelUpdateAttendences.get(position).getName(), 15, 12));
        // State is shown through the click_to hint and the label. The switch stays hidden but is
        // still checked for Present below.
        holder.attendence_status.setVisibility(View.GONE);
        holder.click_to.setVisibility(View.VISIBLE);

        // Loads with the application context and the stored file name appended to the upload path.
        // The placeholder shows while loading, and the exclamation icon shows if loading fails.
        Glide.with(DUMRMaster.applicationContext)
                .load("https://api.example/android/uploads/"+ modelUpdateAttendences.get(position).getProfile_pic())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(holder.profile);

        // Status "0" means Present, and any other value, not only "1", is shown as Absent.
        if(modelUpdateAttendences.get(position).getStatus().equals("0")){

            holder.attendence_status.setChecked(true);
            holder.email.setText("Present");
            holder.email.setTextColor(ContextCompat.getColor(context, R.color.colorAccentTrans));
        }
        else {
            holder.attendence_status.setChecked(false);
            holder.email.setText("Absent");
            holder.email.setTextColor(ContextCompat.getColor(context, R.color.absent));
        }

        // Replaced on every bind, capturing this holder and the position it was bound at.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status sent is read from the label text, not the model, so taps while
                // "Please wait..." is shown send "0".
                if(holder.email.getText().toString().contains("Absent"))
                    setUpdate(holder.email,position,holder.attendence_status,"1");
                else
                    setUpdate(holder.email,position,holder.attendence_status,"0");
            }
        });
    }

    /**
     * Sends the shown status for the row's id; on success the row's model keeps the switched one.
     */
    private void setUpdate(final TextView email, final int position, final SwitchCompat attendence_status, final String status) {

        // Set before queuing so the row shows progress. On a network error the label keeps this
        // text and only a toast appears.
        email.setText("Please wait...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/updateAttendence.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A reply of "0" means the server switched the sent status: the label, switch and
                // model show the opposite of it. Any other reply shows the sent one again.
                if(response.equals("0")){

                    // Worked case: the row shows "Absent", so the tap sends "1", and a "0" reply
                    // takes the else part below, storing "0" and showing Present.
                    if(status.equals("0")){

                        modelUpdateAttendences.get(position).setStatus("1");
                        attendence_status.setChecked(false);
                        email.setText("Absent");
                        email.setTextColor(ContextCompat.getColor(context, R.color.absent));
                    }else {

                        modelUpdateAttendences.get(position).setStatus("0");
                        attendence_status.setChecked(true);
                        email.setText("Present");
                        email.setTextColor(ContextCompat.getColor(context, R.color.colorAccentTrans));
                    }
                }
                else if(status.equals("1")){

                    // In this branch and the next, the model entry is not touched, so a later
                    // rebind still shows the stored status.
                    attendence_status.setChecked(false);
                    email.setText("Absent");
                    email.setTextColor(ContextCompat.getColor(context, R.color.absent));
                }
                else {

                    attendence_status.setChecked(true);
                    email.setText("Present");
                    email.setTextColor(ContextCompat.getColor(context, R.color.colorAccentTrans));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The switch and model stay as they were, and the wait message is still shown on
                // the label.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("id", modelUpdateAttendences.get(position).getId());
                params.put("status", status);
                return params;
            }
        };
        // Turns off Volley's response cache, so a reply from an earlier request is never reused
        // for this one.
        stringRequest.setShouldCache(false);

        // The app-wide queue from DUMRMaster; add returns at once and the reply arrives through
        // the listeners above.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public int getItemCount() {

        return modelUpdateAttendences.size();
    }
}
