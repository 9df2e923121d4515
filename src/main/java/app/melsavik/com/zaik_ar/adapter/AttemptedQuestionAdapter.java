/*
 * Shows a RecyclerView of attempted tests, one card per ModelTestDetails, with the date, time
 * taken, obtained marks and total marks. Binding turns the two mark strings into a percentage
 * rounded to two decimals for the card's badge, and picks a background colour band from it. The
 * duration string is read as milliseconds and formatted as HH:mm:ss. Tapping a card passes its
 * position to the click listener.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelTestDetails;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class AttemptedQuestionAdapter extends RecyclerView.Adapter<AttemptedQuestionAdapter.AttemptedQuestionViewHolder> implements Constants {

    public class AttemptedQuestionViewHolder extends RecyclerView.ViewHolder {
        public CardView parent;
        public TextView first_text, date, time_taken, obt_marks, total_marks;
        public ImageView imageView;

        public AttemptedQuestionViewHolder(View view) {
            super(view);
            parent = (CardView) view.findViewById(R.id.parent);
            first_text = (TextView) view.findViewById(R.id.first_text);
            date = (TextView) view.findViewById(R.id.date);
            time_taken = (TextView) view.findViewById(R.id.time_taken);
            obt_marks = (TextView) view.findViewById(R.id.marks_obtained);
            total_marks = (TextView) view.findViewById(R.id.total_marks);
            imageView = (ImageView) view.findViewById(R.id.bg_img);
        }

    }

    private ArrayList<ModelTestDetails> modelTestDetails = new ArrayList<>();
    private Context context;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    /**
     * Scratch value rewritten on each bind. It holds either the unrounded percentage as a string
     * or the literal "0%", and is read only within that same bind.
     */
    private String percent;


    public AttemptedQuestionAdapter(Context context, ArrayList<ModelTestDetails> modelTestDetails, OnRecyclerViewItemClickListener listner) {
        this.context = context;
        this.modelTestDetails = modelTestDetails;
        this.onRecyclerViewItemClickListener = listner;
    }

    @Override
    public AttemptedQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attempted_list, parent, false);
        return new AttemptedQuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AttemptedQuestionViewHolder holder, final int position) {
        holder.date.setText(modelTestDetails.get(position).getTest_time());
        holder.time_taken.setText(timeTaken(modelTestDetails.get(position).getTotal_time()));
        holder.obt_marks.setText("Marks Obtained : " + modelTestDetails.get(position).getObtained_marks());
        holder.total_marks.setText("Total Marks : " + modelTestDetails.get(position).getTotal_marks());
        // Both mark strings must parse as floats; Float.parseFloat throws on text that is not a
        // number.
        float obtained = Float.parseFloat(modelTestDetails.get(position).getObtained_marks());
        float total = Float.parseFloat(modelTestDetails.get(position).getTotal_marks());
        if (obtained > 0) {
            // Example: 7 of 20 gives "35.0", which rounds to 35.0 and shows "35.0%"; 2 of 3 gives
            // about 66.66667, which shows as "66.67%".
            percent = "" + (obtained / total) * 100;
            double rounded = Math.round(Double.parseDouble(percent) * 100.0) / 100.0;
            holder.first_text.setText(rounded + "%");
        } else {
            // When obtained marks are zero or below, the division is skipped and the "0%" marker
            // is stored, which the colour check below tests first.
            percent = "0%";
            holder.first_text.setText(percent);
        }

        // Bands use the unrounded value: "0%" and anything up to 33 get the absent colour, above
        // 33 up to 70 average, and above 70 dark green; exactly 70 lands in average because that
        // test comes first.
        if (percent.equals("0%")) {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.absent));
        } else if (Double.parseDouble(percent) <= 33) {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.absent));
        } else if (Double.parseDouble(percent) <= 70) {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.average));
        } else if (Double.parseDouble(percent) >= 70) {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.dark_green));
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecyclerViewItemClickListener.onRecyclerViewItemClicked(position, position);
            }
        });
    }

    private String timeTaken(String time) {
        // The string must be a whole number of milliseconds; for example "3725000" becomes "Time
        // Taken - 01:02:05".
        return "Time Taken - " + DurationFormatUtils.formatDuration(Long.parseLong(time), "HH:mm:ss");
    }

    @Override
    public int getItemCount() {
        return modelTestDetails.size();
    }
}
