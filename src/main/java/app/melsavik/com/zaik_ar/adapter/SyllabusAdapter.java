/*
 * Renders syllabus entries as rows showing the course's initial, the course name, a sub-course and
 * subject line, and a status label. Taps go to OnRecyclerViewItemClickListener, and filterList
 * swaps in a filtered list.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class SyllabusAdapter extends RecyclerView.Adapter<SyllabusAdapter.SyllabusViewHolder> implements Constants {
    private ArrayList<ModelTestSyllabus> syllabus = new ArrayList<>();
    private Context context;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public SyllabusAdapter(Context context, ArrayList<ModelTestSyllabus> syllabus,
                           OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.context = context;
        this.syllabus = syllabus;
        this.onRecyclerViewItemClickListener=onRecyclerViewItemClickListener;
     }

    @Override
    public SyllabusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_syllabus_list, parent, false);

        return new SyllabusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SyllabusViewHolder holder, final int position) {

        ModelTestSyllabus syllabi = syllabus.get(position);
        // The initial is the course's first character. An empty course throws
        // StringIndexOutOfBoundsException and a null one throws NullPointerException, so every
        // entry needs a non-empty course.
        String first_letter = syllabi.getCourse().substring(0, 1);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both arguments receive the bind-time position.
                onRecyclerViewItemClickListener.onRecyclerViewItemClicked(position,position);
            }
        });
        holder.firstText.setText(first_letter);
        holder.course_name.setText(syllabi.getCourse());
        // Joins with a comma: sub-course "Part A" and subject "Maths" show as "Part A, Maths", and
        // a null part prints as "null".
        holder.sub_course_name.setText(syllabi.getSub_course() + ", " + syllabi.getSubject());
        // Every row shows a green "Completed" whatever the entry holds, and the catch discards any
        // exception from these two calls.
        try {
            holder.status.setTextColor(Color.GREEN);
            holder.status.setText("Completed");
        } catch (Exception e) {

        }
    }


    @Override
    public int getItemCount() {
        return syllabus.size();
    }

    /**
     * Holds the passed list itself, not a copy, and rebinds all rows.
     */
    public void filterList(ArrayList<ModelTestSyllabus> filter) {
        syllabus = filter;
        notifyDataSetChanged();
    }

    public class SyllabusViewHolder extends RecyclerView.ViewHolder {
        public TextView firstText, course_name, sub_course_name, status;
        public RelativeLayout parent;

        public SyllabusViewHolder(View view) {
            super(view);
            firstText = view.findViewById(R.id.first_text);
            course_name = view.findViewById(R.id.course_name);
            sub_course_name = view.findViewById(R.id.sub_course_subject);
            status = view.findViewById(R.id.status);
            parent=view.findViewById(R.id.parent);

        }
    }
}
