/*
 * Shows each ModelCourses as a tappable tag holding its course name, with text coloured from the
 * colorAccentTrans resource. Taps on the text report the row index to TagsAdapterListner, and
 * getCourses returns the backing list that this index refers to.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.TagsAdapterListner;

import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagsViewHolder> implements Constants {

    private ArrayList<ModelCourses> courses = new ArrayList<>();
    private Context mContext;
    private TagsAdapterListner adapterListner;
    public TagsAdapter(Context mContext,ArrayList<ModelCourses> courses, TagsAdapterListner adapterListner) {
        this.mContext = mContext;
        this.courses = courses;
        this.adapterListner = adapterListner;
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tags, parent, false);
        return new TagsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TagsViewHolder holder, final int position) {

        // The colour is read through the application context on each bind, and
        // Resources.getColor(int) applies no screen theme.
        holder.subject_name.setTextColor(DUMRMaster.applicationContext.getResources().getColor(R.color.colorAccentTrans));
        holder.subject_name.setText(courses.get(position).getCourseName());

        // The listener sits on the text view rather than the whole row, so only taps on the text
        // register, and it reports the bind-time position.
        holder.subject_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterListner.onTagClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public class TagsViewHolder extends RecyclerView.ViewHolder {
        public TextView subject_name;

        public TagsViewHolder(View view) {
            super(view);
            subject_name = view.findViewById(R.id.tags);
        }
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public ArrayList<ModelCourses> getCourses() {
        return courses;
    }
}
