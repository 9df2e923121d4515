/*
 * Draws the question-number cells used to jump around a test. Each cell shows its question index
 * plus one. Its background is overwritten in order: not attempted, then attempted if any answer's
 * question id equals the index, then review if mark holds the index as a string, then current if
 * it equals currentItem. A later state therefore wins over an earlier one. Clicks pass the cell
 * position to the listener.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelAnswer;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class QuestionIndexAdapter extends RecyclerView.Adapter<QuestionIndexAdapter.QuestionIndexViewHolder> implements Constants {

    private Context context;
    /**
     * Maps adapter position to question index. Position 2 holding 7 shows "8" and is checked
     * against answers, mark and currentItem as 7.
     */
    private ArrayList<Integer> indices = new ArrayList<>();
    /**
     * Holds question indices as strings, e.g. "7", matched with contains.
     */
    private ArrayList<String> mark = new ArrayList<>();
    private ArrayList<ModelQuestions> questions = new ArrayList<>();
    private ArrayList<ModelAnswer> answers = new ArrayList<>();
    private OnRecyclerViewItemClickListener adapterListner;
    /**
     * Set only in the constructor, so the current-question highlight changes only when a new
     * adapter is built.
     */
    private int currentItem;

    public QuestionIndexAdapter(Context context, ArrayList<ModelQuestions> questions, ArrayList<Integer> indices, ArrayList<ModelAnswer> answers, ArrayList<String> mark, int currentItem, OnRecyclerViewItemClickListener adapterListner) {
        this.context = context;
        this.questions = questions;
        this.indices = indices;
        this.answers = answers;
        this.mark = mark;
        this.currentItem = currentItem;
        this.adapterListner = adapterListner;
    }

    @Override
    public QuestionIndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_nav, parent, false);
        return new QuestionIndexViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionIndexViewHolder holder, final int position) {
        holder.index.setText("" + (indices.get(position) + 1));
        holder.parent.setBackgroundResource(R.drawable.question_not_attempted);
        // Scans every answer for every cell, logging each one. A match only switches the cell to
        // attempted, and the later checks can still override that.
        for (int i = 0; i < answers.size(); i++) {
            Log.d("TAG_ITEMS", answers.get(i).getQustion_id() + "   " + answers.get(i).getOption());
            if (answers.get(i).getQustion_id() == indices.get(position)) {
                holder.parent.setBackgroundResource(R.drawable.question_attempted);
            }
        }
        // The index is turned into a string before lookup, so entries in mark must be plain
        // decimal numbers.
        if (mark.contains("" + indices.get(position))) {
            holder.parent.setBackgroundResource(R.drawable.question_review);
        }
        // Checked last so the current question stays highlighted even when it is answered or
        // marked.
        if (currentItem == indices.get(position)) {
            holder.parent.setBackgroundResource(R.drawable.question_current);

        }
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position for both arguments. The listener maps it back through its own
                // copy of indices if it needs the question index.
                adapterListner.onRecyclerViewItemClicked(position, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return indices.size();
    }

    public class QuestionIndexViewHolder extends RecyclerView.ViewHolder {
        public TextView index;
        public RelativeLayout parent;

        public QuestionIndexViewHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            index = (TextView) itemView.findViewById(R.id.index);
        }
    }
}
