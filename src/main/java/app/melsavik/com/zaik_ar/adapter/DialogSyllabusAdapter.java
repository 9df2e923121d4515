/*
 * Lists syllabus topics, each with a question counter, and collects ModelTestFilter entries
 * pairing a topic id with a chosen question count, which the host reads back through getFilters. A
 * counter changes either through the up and down arrows or through a dialog opened by tapping the
 * row; both routes save through addToArrayList, which keeps one entry per topic id. The dialog has
 * three modes chosen from the topic's totals: nothing to attempt, all attempted with a Reset
 * button forwarded to the listener, or a number field checked against the unattempted count. Each
 * bind resets the counter to "0" and then restores it from filters, so the filter list, not the
 * row views, carries the choices across scrolling and refiltering.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelTestFilter;
import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnDialogSyllabusTopic;

import java.util.ArrayList;

public class DialogSyllabusAdapter extends RecyclerView.Adapter<DialogSyllabusAdapter.DialogSyllabusViewHolder> implements Constants {
    private Activity context;
    private ArrayList<ModelTestSyllabus> syllabus = new ArrayList<>();
    /**
     * Chosen counts per topic id; starts empty and is changed only by addToArrayList.
     */
    private ArrayList<ModelTestFilter> filters = new ArrayList<>();
    private OnDialogSyllabusTopic adapterListner;
    /**
     * One dialog slot shared by all rows; the click handlers read it when pressed, so they act on
     * whichever dialog was created last.
     */
    private AlertDialog dialog_view;

    /**
     * Unattempted count of the topic whose dialog opened last, read by the attempt-all checkbox.
     */
    private int remaining;

    public DialogSyllabusAdapter(Activity context,
                                 ArrayList<ModelTestSyllabus> syllabus,
                                 OnDialogSyllabusTopic adapterListner) {
        this.context = context;
        this.syllabus = syllabus;
        this.adapterListner = adapterListner;
    }

    @Override
    public DialogSyllabusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_enter_syllabus, parent, false);
        return new DialogSyllabusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DialogSyllabusViewHolder holder, final int position) {
        // Final so that every handler built below refers to this row's topic.
        final ModelTestSyllabus modelSubjects = syllabus.get(position);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancels a dialog left from an earlier tap before building a new one; on the
                // first tap there is none yet, and the catch absorbs that.
                try {
                    dialog_view.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_enter_question_count, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setView(dialogView);
                // The later setCancelable call wins, so back presses and outside taps don't
                // dismiss the dialog; only its own buttons close it.
                dialogBuilder.setCancelable(false);

                TextView title = (TextView) dialogView.findViewById(R.id.title);
                TextView totalQuestion = (TextView) dialogView.findViewById(R.id.total_questions);
                TextView attempted = (TextView) dialogView.findViewById(R.id.attempted_questions);
                TextView remaining_questions = (TextView) dialogView.findViewById(R.id.remaining_questions);

                // editText, submit and close are final because the nested listeners below read
                // them.
                final EditText editText = (EditText) dialogView.findViewById(R.id.number_of_question);
                final Button submit = (Button) dialogView.findViewById(R.id.submit);
                final Button close = (Button) dialogView.findViewById(R.id.close);
                CheckBox attempt_all = (CheckBox) dialogView.findViewById(R.id.attempt_all);

                totalQuestion.setText("" + modelSubjects.getTotal());
                attempted.setText("" + modelSubjects.getAttempted_count());
                remaining_questions.setText("" + modelSubjects.getUnattempted_count());
                // The totals arrive as strings; each must be a plain integer or parseInt throws
                // NumberFormatException here and in the checks below.
                remaining = Integer.parseInt(modelSubjects.getUnattempted_count());

                // Checking and unchecking both fill the field with the full remaining count, for
                // example "12" when 12 are unattempted, and that text then passes the field's
                // watcher.
                attempt_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        editText.setText(""+remaining);
                    }
                });

                // Mode choice: total 0 leaves only Close; total equal to attempted, e.g. 20 of 20,
                // turns submit into Reset; anything else shows the number field.
                if (Integer.parseInt(modelSubjects.getTotal()) == 0) {
                    title.setText("No questions to attempt!");
                    submit.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                    attempt_all.setVisibility(View.GONE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_view.cancel();
                        }
                    });
                } else if (Integer.parseInt(modelSubjects.getTotal()) == Integer.parseInt(modelSubjects.getAttempted_count())) {
                    title.setText("All questions attempted click reset to practice again!");
                    submit.setText("Reset");
                    editText.setVisibility(View.GONE);
                    attempt_all.setVisibility(View.GONE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_view.cancel();
                        }
                    });
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_view.cancel();
                            // Reset leaves filters unchanged and just hands the position and topic
                            // to the listener after closing the dialog.
                            adapterListner.onDialogItemClicked(position, modelSubjects);
                        }
                    });
                } else {

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Empty input or "0" disables submit instead of saving; the watcher
                            // enables it again once a count in range is typed.
                            if (editText.getText().toString().equals("") || editText.getText().toString().equals("0")) {
                                submit.setEnabled(false);
                                submit.setTextColor(Color.RED);
                            } else {
                                // The typed count becomes this topic's filter entry and is copied
                                // into the row counter, whose own watcher then adjusts the arrows.
                                ModelTestFilter modelTestFilter = new ModelTestFilter();
                                modelTestFilter.setSubject_id(modelSubjects.getId());
                                modelTestFilter.setQuestion_count(editText.getText().toString().trim());
                                holder.count.setText(editText.getText().toString());
                                addToArrayList(modelTestFilter);
                                dialog_view.cancel();
                            }
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_view.cancel();
                        }
                    });
                    // The field starts empty, so submit starts disabled until the watcher sees a
                    // valid count.
                    if (editText.getText().toString().equals("")) {
                        submit.setTextColor(Color.RED);
                        submit.setEnabled(false);
                    }
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            // A negative entry resets the row counter to "0"; the checks below
                            // still judge the field text itself.
                            if (String.valueOf(charSequence).length() > 0 && Integer.parseInt(String.valueOf(charSequence)) < 0) {
                                holder.count.setText("0");
                            }

                            // diff is the topic's unattempted count: with 12 unattempted, typing
                            // 15 turns the field red and disables submit, while 0 to 12 enables
                            // it.
                            int diff = Integer.parseInt(modelSubjects.getUnattempted_count());
                            if (String.valueOf(charSequence).length() > 0) {

                                if (diff < 0) {
                                    submit.setTextColor(Color.RED);
                                    submit.setEnabled(false);
                                } else if (Integer.parseInt(String.valueOf(charSequence)) > diff) {
                                    editText.setTextColor(Color.RED);
                                    submit.setTextColor(Color.RED);
                                    submit.setEnabled(false);
                                } else {
                                    editText.setTextColor(Color.BLACK);
                                    submit.setEnabled(true);
                                    submit.setTextColor(context.getResources().getColor(R.color.colorPrimaryTrans));
                                }

                            } else {
                                // Clearing the field disables submit again.
                                if(editText.getText().toString().equals("")) {
                                    submit.setTextColor(Color.RED);
                                    submit.setEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
                // Created only after every listener is set, then stored so those listeners can
                // cancel it.
                dialog_view = dialogBuilder.create();
                dialog_view.show();
            }
        });

        holder.title.setText(modelSubjects.getTopic());
        holder.total_questions.setText("Total Questions : " + modelSubjects.getTotal());
        holder.attempted_questions.setText("Total Attempted Questions : " + modelSubjects.getAttempted_count());
        holder.remaining_questions.setText("Total Unattempted Questions : " + modelSubjects.getUnattempted_count());
        // Every rebind starts the counter at "0"; a saved filter for this topic sets it again at
        // the end of the bind.
        holder.count.setText("0");


        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds one to the shown count and saves it as this topic's filter; the counter's
                // watcher disables up once the count reaches the unattempted number.
                holder.count.setText("" + (Integer.valueOf(holder.count.getText().toString()) + 1));

                ModelTestFilter modelTestFilter = new ModelTestFilter();
                modelTestFilter.setSubject_id(modelSubjects.getId());
                if (holder.count.getText().toString().equals("")) {
                    modelTestFilter.setQuestion_count("0");
                } else {
                    modelTestFilter.setQuestion_count(holder.count.getText().toString().trim());
                }
                holder.count.setText(holder.count.getText().toString());
                addToArrayList(modelTestFilter);


            }
        });
        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subtracts one and saves the result the same way; the watcher disables down when
                // the count is back to "0".
                holder.count.setText("" + (Integer.valueOf(holder.count.getText().toString()) - 1));

                ModelTestFilter modelTestFilter = new ModelTestFilter();
                modelTestFilter.setSubject_id(modelSubjects.getId());
                if (holder.count.getText().toString().equals("")) {
                    modelTestFilter.setQuestion_count("0");
                } else {
                    modelTestFilter.setQuestion_count(holder.count.getText().toString().trim());
                }
                holder.count.setText(holder.count.getText().toString());
                addToArrayList(modelTestFilter);
            }
        });
        // Down starts disabled to match the "0" counter, and up starts disabled when nothing is
        // unattempted; a restored count below resets both through the watcher.
        holder.down.setColorFilter(ContextCompat.getColor(context, R.color.absent));

        holder.down.setClickable(false);
        if (Integer.parseInt(modelSubjects.getUnattempted_count()) == 0) {
            holder.up.setColorFilter(ContextCompat.getColor(context, R.color.absent));
            holder.up.setClickable(false);
        } else {
            holder.up.setColorFilter(ContextCompat.getColor(context, R.color.colorAccentTrans));
            holder.up.setClickable(true);
        }

        // Keeps the arrows in step with the counter: "0" disables down and any positive value
        // enables it, while up stays enabled only below the unattempted count, e.g. with 12
        // unattempted it is enabled at 11 and disabled at 12.
        holder.count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (String.valueOf(charSequence).equals("0")) {
                    holder.down.setColorFilter(ContextCompat.getColor(context, R.color.absent));

                    holder.down.setClickable(false);
                } else if (Integer.parseInt(charSequence.toString()) > 0) {
                    holder.down.setColorFilter(ContextCompat.getColor(context, R.color.colorAccentTrans));
                    holder.down.setClickable(true);
                }

                if (Integer.parseInt(modelSubjects.getUnattempted_count()) <= Integer.parseInt(String.valueOf(charSequence))) {
                    holder.up.setColorFilter(ContextCompat.getColor(context, R.color.absent));
                    holder.up.setClickable(false);
                } else {
                    holder.up.setColorFilter(ContextCompat.getColor(context, R.color.colorAccentTrans));
                    holder.up.setClickable(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Restores this topic's saved count; this setText runs the watcher just added, so both
        // arrows match the restored value.
        for (ModelTestFilter filter : filters) {
            if (filter.getSubject_id().equals(modelSubjects.getId())) {
                holder.count.setText(filter.getQuestion_count());
            }
        }
    }


    /**
     * Returns the adapter's own list rather than a copy, so later changes on either side are
     * shared.
     */
    public ArrayList<ModelTestFilter> getFilters() {
        return filters;
    }

    /**
     * Drops any entry with the same topic id, then entries whose count is "0", then appends the
     * new entry; the zero check covers only entries already present, so a new "0" entry is still
     * appended.
     */
    private void addToArrayList(ModelTestFilter modelTestFilter) {
        for (int i = 0; i < filters.size(); i++) {
            Log.d("TAG_MATCHED", filters.get(i).getSubject_id());

            if (filters.get(i).getSubject_id().equals(modelTestFilter.getSubject_id())) {
                filters.remove(i);
            }
        }
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getQuestion_count().equals("0")) {
                filters.remove(i);
            }
        }

        filters.add(modelTestFilter);
    }

    /**
     * Swaps the shown topics without touching filters; since entries are keyed by topic id, counts
     * chosen before still come back when a topic is shown again.
     */
    public void filterList(ArrayList<ModelTestSyllabus> filter) {
        syllabus = filter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return syllabus.size();
    }

    /**
     * Views are looked up once per inflated row and reused when the row is recycled for another
     * topic.
     */
    protected class DialogSyllabusViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView total_questions;
        private TextView attempted_questions;
        private TextView remaining_questions;
        /**
         * Holds the chosen count as text; the arrow handlers and watchers parse it as an integer.
         */
        private TextView count;

        private ImageView up;
        private ImageView down;
        private LinearLayout parent;

        private DialogSyllabusViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            total_questions = (TextView) view.findViewById(R.id.total_questions);
            attempted_questions = (TextView) view.findViewById(R.id.attempted_questions);
            remaining_questions = (TextView) view.findViewById(R.id.remaining_questions);
            count = (TextView) view.findViewById(R.id.count);
            up = (ImageView) view.findViewById(R.id.up);
            down = (ImageView) view.findViewById(R.id.down);
            parent = (LinearLayout) view.findViewById(R.id.parent);
        }
    }
}
