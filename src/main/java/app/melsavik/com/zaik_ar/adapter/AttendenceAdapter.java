/*
 * Renders a RecyclerView of members for taking attendance. A SparseBooleanArray shared with the
 * caller decides whether each position shows as present or absent. Binding reads that array to
 * pick the label and row tint, shortens the member name and loads the profile image with Glide,
 * and always hides the row's switch. A tap reports the position and the current state, "0" for
 * absent or "1" for present, to the AttendenceClickListner. The adapter never writes the array, so
 * a tap only changes what is shown if the caller updates it and notifies the adapter.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.model.ModelMembers;
import app.melsavik.com.zaik_ar.model.ModelUserAttendence;
import app.melsavik.com.zaik_ar.utils.AttendenceClickListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * @package app.melsavik.com.zaik_ar.adapter
 * @subpackage This is a custom adapter for member attendance list
 */

public class AttendenceAdapter extends RecyclerView.Adapter<AttendenceAdapter.MemberViewHolder> implements Constants {
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public TextView email, name;
        public ImageView profile;
        public SwitchCompat attendence_status;

        public MemberViewHolder(View view) {
            super(view);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            email = (TextView) view.findViewById(R.id.email);
            name = (TextView) view.findViewById(R.id.name);
            profile = (ImageView) view.findViewById(R.id.img);
            attendence_status = (SwitchCompat) view.findViewById(R.id.attendence_status);
        }

    }

    private ArrayList<ModelMembers> memberLists = new ArrayList<>();
    /**
     * The array is keyed by adapter position, not by member. After filterList replaces the list,
     * the same flags apply to whichever members now sit at those positions, and a missing key
     * reads as false, which shows as absent.
     */
    private SparseBooleanArray multiSelect = new SparseBooleanArray();
    /**
     * filterList fills this with one entry per member, holding that member's email and status "1".
     */
    private ArrayList<ModelUserAttendence> attendenceArray = new ArrayList<>();
    private Context mContext;
    private AttendenceClickListner adapterListner;


    public AttendenceAdapter(Context mContext, ArrayList<ModelMembers> modelMembers, SparseBooleanArray multiSelect, AttendenceClickListner adapterListner) {
        this.mContext = mContext;
        this.memberLists = modelMembers;
        this.multiSelect = multiSelect;
        this.adapterListner = adapterListner;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendence_list, parent, false);

        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, final int position) {

        // Both branches set the text, colour and background, so a recycled row never keeps the
        // previous member's state.
        if (!multiSelect.get(position)) {
            holder.email.setText("Absent");
            holder.email.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.parent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAbsenttTrans));
        } else {
            holder.email.setText("Present");
            holder.email.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.parent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPresenrTrans));
        }

        // The name is passed through JSONPraser's getWellFormedName rather than shown as stored,
        // the same treatment the assigned task list gives its body text.
        holder.name.setText(JSONPraser.getInstance().getWellFormedName(memberLists.get(position).getName(), 15, 12));

        // The image name is appended to a fixed uploads address. The request goes through the
        // application context, with a progress placeholder shown while loading and an error icon
        // if the load fails.
        Glide.with(DUMRMaster.applicationContext)
                .load("https://uploads.example/android/uploads/" + memberLists.get(position).getProfileImage())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform())
                .into(holder.profile);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time rather than bind time, so the report reflects the
                // state when the user taps.
                if (!multiSelect.get(position)) {
                    adapterListner.onSwitchClicked(position, "0");
                } else {
                    adapterListner.onSwitchClicked(position, "1");
                }
            }
        });
        holder.attendence_status.setVisibility(View.GONE);
    }

    /**
     * @param modelMembers pass the new model object to the adapter class
     * @return void
     */
    public void filterList(ArrayList<ModelMembers> modelMembers) {
        this.memberLists = modelMembers;
        // The list is cleared first so repeated calls do not keep entries from earlier member
        // lists.
        attendenceArray.clear();
        for (int i = 0; i < memberLists.size(); i++) {
            ModelMembers modelMem = memberLists.get(i);
            ModelUserAttendence attendence = new ModelUserAttendence();
            attendence.setEmail(modelMem.getEmail());
            attendence.setStatus("1");
            attendenceArray.add(attendence);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return memberLists.size();
    }
}
