/*
 * Lists courses in a RecyclerView, one row per ModelCourses, showing the course name. Tapping a
 * row parses that course's id string as an integer and reports it, together with the position, to
 * the OnRecyclerViewItemClickListener.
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
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

/**
 * @package app.melsavik.com.zaik_ar.adapter
 * @subpackage This a adapter for course listing
 */
public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CoursesViewHolder> implements Constants {

    public class CoursesViewHolder extends RecyclerView.ViewHolder {
        public TextView subject_name;
        private RelativeLayout parent;

        public CoursesViewHolder(View view) {
            super(view);
            subject_name = (TextView) view.findViewById(R.id.subject_name);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
        }
    }

    /**
     * Holds the list passed to the constructor by reference, so the caller's later changes show
     * once the adapter is notified.
     */
    private ArrayList<ModelCourses> courses = new ArrayList<>();
    private Context mContext;
    private OnRecyclerViewItemClickListener adapterListner;

    public CoursesAdapter(Context mContext, ArrayList<ModelCourses> courses, OnRecyclerViewItemClickListener adapterListner) {
        this.mContext = mContext;
        this.courses = courses;
        this.adapterListner = adapterListner;
    }

    @Override
    public CoursesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.android_list_row, parent, false);

        return new CoursesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CoursesViewHolder holder, final int position) {
        // The handler is replaced on every bind, so a recycled row always reports the position it
        // is currently showing.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parsing happens only when the row is tapped, so a bad id surfaces then rather
                // than at bind: "12" gives 12, while "12a" throws NumberFormatException.
                int id = Integer.parseInt(courses.get(position).getCourseId());
                adapterListner.onRecyclerViewItemClicked(position, id);
            }
        });
        holder.subject_name.setText(courses.get(position).getCourseName());
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
