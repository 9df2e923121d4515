/*
 * Lists a syllabus's subjects as rows with each subject's initial and name, and reports taps by
 * position to OnRecyclerViewItemClickListener. filterList replaces the shown list with a filtered
 * one and redraws all rows.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelSubjects;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class SyllabusDetailsAdapter extends RecyclerView.Adapter<SyllabusDetailsAdapter.SyllabusDetailsViewHolder> implements Constants {
    private ArrayList<ModelSubjects> subjects = new ArrayList<>();
    private Context context;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public SyllabusDetailsAdapter(Context context,
                                  ArrayList<ModelSubjects> subjects,
                                  OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.context = context;
        this.subjects = subjects;
        this.onRecyclerViewItemClickListener=onRecyclerViewItemClickListener;
     }

    @Override
    public SyllabusDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_syllabus_details, parent, false);

        return new SyllabusDetailsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SyllabusDetailsViewHolder holder, final int position) {

        ModelSubjects subs = subjects.get(position);
        // The first character becomes the badge text. An empty subject name throws
        // StringIndexOutOfBoundsException while binding, and a null one throws
        // NullPointerException.
        String first_letter = subs.getSubject_name().substring(0, 1);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the bind-time position as both arguments. After filterList, this is the
                // index in the filtered list, not in the original one.
                onRecyclerViewItemClickListener.onRecyclerViewItemClicked(position,position);
            }
        });
        holder.firstText.setText(first_letter);
        // The course_name view shows the subject name here.
        holder.course_name.setText(subs.getSubject_name());
    }


    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list appear only
     * after the next notify.
     */
    public void filterList(ArrayList<ModelSubjects> filter) {
        subjects = filter;
        notifyDataSetChanged();
    }

    public class SyllabusDetailsViewHolder extends RecyclerView.ViewHolder {
        public TextView firstText, course_name;
        public RelativeLayout parent;

        public SyllabusDetailsViewHolder(View view) {
            super(view);
            firstText = view.findViewById(R.id.first_text);
            course_name = view.findViewById(R.id.course_name);
            parent = view.findViewById(R.id.parent);
        }

    }

}
