/*
 * Lists syllabus topics as rows showing the topic's first character, the full topic and its
 * question total, and colours each row by whether it appears in the caller's selected list. Clicks
 * go to the OnSyllabusTopic listener with the position and model. The adapter itself never changes
 * the selection, so the caller must update selectedSyllabus and rebind for the colours to change.
 * filterList swaps the shown list while the selection list stays the same object.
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
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnSyllabusTopic;

import java.util.ArrayList;

public class TestSyllabusAdapter extends RecyclerView.Adapter<TestSyllabusAdapter.TestSyllabusViewHolder> implements Constants{

    private Context context;
    private ArrayList<ModelTestSyllabus> syllabus = new ArrayList<>();
    /**
     * Shared with the caller by reference and only read, in onBindViewHolder, to pick a row's
     * colours.
     */
    private ArrayList<ModelTestSyllabus> selectedSyllabus = new ArrayList<>();
    private OnSyllabusTopic adapterListner;

    public TestSyllabusAdapter(Context context,ArrayList<ModelTestSyllabus> syllabus,ArrayList<ModelTestSyllabus> selectedSyllabus, OnSyllabusTopic adapterListner) {
        this.context = context;
        this.syllabus = syllabus;
        this.selectedSyllabus = selectedSyllabus;
        this.adapterListner = adapterListner;
    }

    @Override
    public TestSyllabusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_syllabus, parent, false);

        return new TestSyllabusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TestSyllabusViewHolder holder, final int position) {

        final ModelTestSyllabus modelSubjects = syllabus.get(position);

        // Taken before binding, so the topic needs at least one character; substring(0, 1) throws
        // on an empty string.
        String first_letter = modelSubjects.getTopic().substring(0, 1);

        try {

            // Membership uses List.contains, so it depends on ModelTestSyllabus.equals. Selected
            // rows get a purple background with an accent divider, and all others get the reverse.
            if (selectedSyllabus.contains(syllabus.get(position))) {

                holder.parent.setBackgroundColor(context.getResources().getColor(R.color.app_purple_bg));
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            } else {

                holder.parent.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.app_purple_bg));
            }
        }catch (Exception e){

            // Any exception while colouring is only shown as a long toast, and the texts and click
            // listener below are still bound.
            Toaster.LongToast(e.toString());
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapterListner.onItemClicked(
                        position,
                        modelSubjects
                );
            }
        });

        holder.firstText.setText(first_letter);
        holder.course_name.setText(modelSubjects.getTopic());
        holder.total_question.setText("Total Questions : "+modelSubjects.getTotal());
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row, so getItemCount
     * and onBindViewHolder read the new list from then on.
     */
    public void filterList(ArrayList<ModelTestSyllabus> filter){

        this.syllabus = filter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return syllabus.size();
    }

    public class TestSyllabusViewHolder extends RecyclerView.ViewHolder {

        public TextView firstText,course_name,total_question;
        public RelativeLayout parent;
        public View divider;

        public TestSyllabusViewHolder(View view) {

            super(view);

            firstText = view.findViewById(R.id.first_text);
            course_name = view.findViewById(R.id.course_name);
            total_question = view.findViewById(R.id.total_question);
            parent = view.findViewById(R.id.parent);
            divider = view.findViewById(R.id.divider);
        }
    }
}
