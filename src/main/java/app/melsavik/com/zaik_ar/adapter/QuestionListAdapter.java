/*
 * Lists every question of a quiz by its position with a status label and color. The status comes
 * from getQuestionStatus, which searches userAns for the question's numeric id. That search
 * returns "0" for not attempted, or the stored status, where only "false" and "true" get labels
 * here. Tapping a row passes its position to the listener.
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
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.model.ModelTrueFalse;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionViewHolder> implements Constants {

    private Context context;
    private ArrayList<ModelQuestions> questions = new ArrayList<>();
    private ArrayList<ModelTrueFalse> userAns = new ArrayList<>();
    private OnRecyclerViewItemClickListener adapterListner;
    private int currentItem;

    public QuestionListAdapter(Context context, ArrayList<ModelQuestions> questions, ArrayList<ModelTrueFalse> userAns, OnRecyclerViewItemClickListener adapterListner) {
        this.context = context;
        this.questions = questions;
        this.userAns = userAns;
        this.adapterListner = adapterListner;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_list, parent, false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, final int position) {
        // Numbers rows from one, e.g. position 0 shows "Question no. - 1".
        holder.index.setText("Question no. - " + (position + 1));

        // The question id is a string parsed to int for the lookup; a non-numeric id throws
        // NumberFormatException. A status other than "0", "false" or "true" leaves the text and
        // color from the layout or a recycled row.
        if (getQuestionStatus(Integer.parseInt(questions.get(position).getId())).equals("0")) {
            holder.status.setText("Not Attempted");
            holder.status.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        } else if (getQuestionStatus(Integer.parseInt(questions.get(position).getId())).equals("false")) {
            holder.status.setText("False");
            holder.status.setTextColor(context.getResources().getColor(R.color.absent));
        } else if (getQuestionStatus(Integer.parseInt(questions.get(position).getId())).equals("true")) {
            holder.status.setText("True");
            holder.status.setTextColor(context.getResources().getColor(R.color.correct));
        }
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position for both arguments.
                adapterListner.onRecyclerViewItemClicked(position, position);
            }
        });
    }

    /**
     * Linear search that returns the first entry with a matching id, so later duplicates are
     * ignored. For example, id 12 with no entry returns "0", which shows as Not Attempted.
     */
    private String getQuestionStatus(int id) {
        for (ModelTrueFalse answer : userAns) {
            if (answer.getId() == id) {
                return answer.getStatus();
            }
        }
        return "0";
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView index;
        public TextView status;
        public RelativeLayout parent;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            status = (TextView) itemView.findViewById(R.id.status);
            index = (TextView) itemView.findViewById(R.id.index);
        }
    }
}
