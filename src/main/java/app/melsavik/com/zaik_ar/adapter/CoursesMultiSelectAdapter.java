/*
 * Shows courses as tappable rows, colouring each one by whether it appears in a selection list
 * supplied by the caller and passing taps to a listener by position. A tap changes no colour here;
 * the highlight follows the selection list only when rows are bound again.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.MultiAdapterListner;

import java.util.ArrayList;

public class CoursesMultiSelectAdapter extends RecyclerView.Adapter<CoursesMultiSelectAdapter.CoursesViewHolder> implements Constants {
    private Context mContext;
    private ArrayList<ModelCourses> courses = new ArrayList<>();
    /**
     * Held by reference, not copied, so changes the caller makes to its list show on the next
     * bind.
     */
    private ArrayList<ModelCourses> multiSelect = new ArrayList<>();
    private MultiAdapterListner adapterListner;

    public class CoursesViewHolder extends RecyclerView.ViewHolder {
        public TextView subject_name;
        public CoursesViewHolder(View view) {
            super(view);
            subject_name = (TextView) view.findViewById(R.id.subject_name);
        }
    }

    public CoursesMultiSelectAdapter(Context mContext, ArrayList<ModelCourses> courses, ArrayList<ModelCourses> multiSelect, MultiAdapterListner adapterListner) {
        this.mContext = mContext;
        this.courses = courses;
        this.multiSelect = multiSelect;
        this.adapterListner = adapterListner;
    }

    @Override
    public CoursesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.android_list_row, parent, false);
        return new CoursesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CoursesViewHolder holder, final int position) {
        // contains relies on ModelCourses.equals; without an override a course counts as selected
        // only if it is the very same object as the entry in courses.
        if (multiSelect.contains(courses.get(position))) {
            holder.subject_name.setBackgroundColor(mContext.getResources().getColor(R.color.app_purple_bg));
        }else{
            holder.subject_name.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
        }
        holder.subject_name.setText(courses.get(position).getCourseName());
        holder.subject_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the row is bound, so the listener gets the index as of
                // the last bind.
                adapterListner.onRowSelected(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return courses.size();
    }
}
