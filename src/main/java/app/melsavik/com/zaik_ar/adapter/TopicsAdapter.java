/*
 * Shows syllabus topics in one of two modes chosen from the stored member type. "1" gives a
 * read-only view whose icon appears only for topics with status "0", and anything else gives a
 * toggle view driven by the caller's position-keyed SparseBooleanArray. In toggle mode a tap flips
 * the icon from the array's current value, reports the position to the click listener, and records
 * an id and status entry that getTopicStatuses hands back. The adapter reads the array but never
 * writes it.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;
import app.melsavik.com.zaik_ar.model.ModelTopicStatus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.TopicsViewHolder> implements Constants{

    private Context context;
    private ArrayList<ModelTestSyllabus> testSyllabi = new ArrayList<>();
    private ArrayList<ModelTopicStatus> topicStatuses = new ArrayList<>();
    private SparseBooleanArray multiSelect = new SparseBooleanArray();
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    /**
     * View-type codes returned by getItemViewType. Every row gets the same one, since the choice
     * depends only on the preference and not on the position.
     */
    private int STUDENT = 1;
    private int TEACHER = 2;

    public TopicsAdapter(Context context,
                         ArrayList<ModelTestSyllabus> testSyllabi,
                         SparseBooleanArray multiSelect,
                         OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {

        this.context = context;
        this.testSyllabi = testSyllabi;
        this.multiSelect = multiSelect;
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public class TopicsViewHolder extends RecyclerView.ViewHolder {

        public TextView sub_course_name,course_name;
        public SwitchCompat subject_switch;
        public ImageView checkbox;
        public RelativeLayout parent;

        public TopicsViewHolder(View view) {

            super(view);

            sub_course_name = view.findViewById(R.id.sub_course_subject);
            subject_switch = view.findViewById(R.id.subject_switch);
            checkbox = view.findViewById(R.id.checkbox);
            parent = view.findViewById(R.id.parent);
        }
    }

    @Override
    public TopicsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_topics, parent, false);

        return new TopicsViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {

        return DUMRPreferences.getMemberType().equals("1") ? STUDENT : TEACHER;
    }

    @Override
    public void onBindViewHolder(final TopicsViewHolder holder, final int position) {

        if(getItemViewType(position) == STUDENT){

            // Both modes use the same layout, with the switch hidden and the checkbox image acting
            // as the indicator.
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.subject_switch.setVisibility(View.GONE);
            holder.sub_course_name.setText(""+ testSyllabi.get(position).getTopic());

            // Any status other than "0" hides the icon, and no click listener is set in this mode.
            if(testSyllabi.get(position).getStatus().equals("0")){

                holder.checkbox.setVisibility(View.VISIBLE);
            }else {

                holder.checkbox.setVisibility(View.GONE);
            }

        }else if(getItemViewType(position) == TEACHER){

            holder.checkbox.setVisibility(View.VISIBLE);
            holder.subject_switch.setVisibility(View.GONE);
            holder.sub_course_name.setText(""+ testSyllabi.get(position).getTopic());

            // SparseBooleanArray.get returns false for positions never stored, so those rows show
            // as not completed.
            if(multiSelect.get(position)){

                holder.checkbox.setImageResource(R.drawable.ic_checked);
            }else {

                holder.checkbox.setImageResource(R.drawable.ic_not_completed);
            }

            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ModelTopicStatus topicStatus = new ModelTopicStatus();
                    topicStatus.setId(testSyllabi.get(position).getId());

                    // The recorded status is chosen from what the array held before the tap: an
                    // unselected position records "0" and a selected one records "1". The icon is
                    // changed here directly, and the listener receives the position as both
                    // arguments.
                    if(!multiSelect.get(position)){

                        holder.checkbox.setImageResource(R.drawable.ic_checked);
                        onRecyclerViewItemClickListener.onRecyclerViewItemClicked(position,position);
                        topicStatus.setStatus("0");
                    }else {

                        holder.checkbox.setImageResource(R.drawable.ic_not_completed);
                        onRecyclerViewItemClickListener.onRecyclerViewItemClicked(position,position);
                        topicStatus.setStatus("1");
                    }

                    addToTopicStatus(topicStatus);
                }
            });
        }
    }

    /**
     * Keeps at most one entry per topic id by dropping any entry with the same id and appending
     * the new one, so the latest tap wins. For example, entries [7:"0"] followed by adding 7:"1"
     * give [7:"1"].
     */
    private void addToTopicStatus(ModelTopicStatus topicStatus){

        for(int i = 0 ; i < topicStatuses.size(); i++){

            if(topicStatuses.get(i).getId().equals(topicStatus.getId())){

                topicStatuses.remove(i);
            }
        }

        topicStatuses.add(topicStatus);
    }

    /**
     * Returns the live list rather than a copy, so later taps change what the caller holds.
     */
    public ArrayList<ModelTopicStatus> getTopicStatuses(){

        return topicStatuses;
    }

    /**
     * Swaps the shown list, but the multiSelect keys stay positional, so after filtering each flag
     * applies to whatever topic now sits at that position.
     */
    public void filterList(ArrayList<ModelTestSyllabus> filter){

        this.testSyllabi = filter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return testSyllabi.size();
    }
}
