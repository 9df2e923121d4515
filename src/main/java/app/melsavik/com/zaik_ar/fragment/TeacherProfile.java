/*
 * Shows the signed-in teacher's profile from stored preferences and lets each field be edited in a
 * small dialog. Edits change only the on-screen text views. When the server accepts the update,
 * updateDB writes the same values back to preferences, so the text views hold the pending state
 * between editing and saving. One shared AlertDialog field holds whichever edit, list or password
 * dialog is open, and each opener cancels the previous one first. Picked image paths arrive as
 * EventResult events on the EventBus, and onEvent turns each one into a preview dialog with an
 * upload button. Changing the password is a chain: verifyPassword, then openNewPasswordDialog,
 * then updatePassword.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.service.ProfileUpload;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Constants so upload type constants such as UPLOAD_TEACHER_PROFILE_PICTURE can be used
 * without a prefix.
 */
public class TeacherProfile extends Fragment implements Constants {

    private View view;
    /**
     * Holds the delegate of the latest ID or qualification upload; each new upload replaces it.
     */
    private UploadStatusDelegate uploadDelegate;
    /**
     * user_image shows the current profile photo; tapping add asks the host activity to pick a new
     * one.
     */
    private ImageView user_image, add;
    /**
     * These text views are the working copy of the profile: edit and list dialogs write into them,
     * and updateDB reads them back. user_id and user_qualification_doc hold status labels, and
     * their text decides whether a tap opens a picker or a preview.
     */
    private TextView user_name, user_email, user_pass, user_phone, user_qualification, user_subject, user_gender, user_dob,
            user_category, user_facebook, user_twitter, user_linkedin, user_skype, user_id, user_qualification_doc;
    private Button update;
    /**
     * The single shared dialog for edits, lists and the password steps. It is null until the first
     * dialog is built, which is why every opener wraps its cancel call in try/catch.
     */
    private AlertDialog dialog_view;
    /**
     * The preview-and-upload dialog built by onEvent; the old one is cancelled before each new
     * event builds a replacement.
     */
    private Dialog img_dialog;
    /**
     * Gender options, rebuilt each time the gender dialog opens.
     */
    private ArrayList<String> gender = new ArrayList<>();
    /**
     * Category names shown as list rows, filled from the server response in openCategoryDialog.
     */
    private ArrayList<String> category = new ArrayList<>();
    /**
     * Id/name pairs from the same response; a tapped row's position is used to look up the id sent
     * as user_category.
     */
    private ArrayList<ModelCourses> courses = new ArrayList<>();

    /**
     * Tappable rows wrapping each field. Each row gets a ripple in addRipple, and every row except
     * the email row gets a click listener in onClick.
     */
    private RelativeLayout userContainer, emailContainer, passwordContainer, phoneContainer, qualificationContainer, subjectContainer,
            genderContainer, categoryContainer, facebookContainer, twitterContainer, linkedinContainer, skypeContainer,
            idContainer, qualiDocContainer, dobContainer;
    /**
     * month and date are the text parts built by the date picker. categoryId is what updateDB
     * sends as user_category; it starts as the stored teacher category id and is replaced when a
     * category is picked.
     */
    private String month, date, categoryId;

    /**
     * Today's date, used only as the date picker's starting selection.
     */
    private int mYear, mMonth, mDay;

    /**
     * Notification settings shared by the ID and qualification uploads; they are set up in
     * onCreateView, before any upload can start.
     */
    private UploadNotificationConfig config = new UploadNotificationConfig();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // onCreateView can run again on the same fragment instance, for example when it comes back
        // from the back stack. EventBus throws if an object registers twice, so the call is
        // guarded. onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The fragment can be hosted by either activity
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 0);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 1);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_teacher_profile, container, false);

        update = (Button) view.findViewById(R.id.update);
        add = (ImageView) view.findViewById(R.id.add);
        user_image = (ImageView) view.findViewById(R.id.userImage);

        user_name = (TextView) view.findViewById(R.id.user_name);
        user_email = (TextView) view.findViewById(R.id.user_email);
        user_pass = (TextView) view.findViewById(R.id.user_password);
        user_phone = (TextView) view.findViewById(R.id.user_phone);
        user_qualification = (TextView) view.findViewById(R.id.user_qualification);
        user_subject = (TextView) view.findViewById(R.id.user_subject);
        user_gender = (TextView) view.findViewById(R.id.user_gender);
        user_category = (TextView) view.findViewById(R.id.user_category);
        user_facebook = (TextView) view.findViewById(R.id.user_facebook);
        user_twitter = (TextView) view.findViewById(R.id.user_twitter);
        user_linkedin = (TextView) view.findViewById(R.id.user_linkedin);
        user_skype = (TextView) view.findViewById(R.id.user_skype);
        user_id = (TextView) view.findViewById(R.id.user_id);
        user_qualification_doc = (TextView) view.findViewById(R.id.user_qualification_doc);
        user_dob = (TextView) view.findViewById(R.id.user_dob);


        userContainer = (RelativeLayout) view.findViewById(R.id.user_container);
        emailContainer = (RelativeLayout) view.findViewById(R.id.email_container);
        passwordContainer = (RelativeLayout) view.findViewById(R.id.password_container);
        phoneContainer = (RelativeLayout) view.findViewById(R.id.phone_container);
        qualificationContainer = (RelativeLayout) view.findViewById(R.id.qualification_container);
        subjectContainer = (RelativeLayout) view.findViewById(R.id.subject_container);
        genderContainer = (RelativeLayout) view.findViewById(R.id.gender_container);
        idContainer = (RelativeLayout) view.findViewById(R.id.id_container);
        categoryContainer = (RelativeLayout) view.findViewById(R.id.category_container);
        facebookContainer = (RelativeLayout) view.findViewById(R.id.facebook_container);
        twitterContainer = (RelativeLayout) view.findViewById(R.id.twitter_container);
        linkedinContainer = (RelativeLayout) view.findViewById(R.id.linkedin_container);
        skypeContainer = (RelativeLayout) view.findViewById(R.id.skype_container);
        qualiDocContainer = (RelativeLayout) view.findViewById(R.id.qualification_doc_container);
        dobContainer = (RelativeLayout) view.findViewById(R.id.dob_container);


        // Every upload status uses the same title and launcher icon, plays a ringtone, and clears
        // the notification once its action is taken.
        config.setTitleForAllStatuses("Uploading required file")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);

        // Seeds the id from preferences so updateDB still sends a category when the user never
        // opens the category dialog.
        categoryId = DUMRPreferences.getTeacherCategoryId();

        // onEvent acts only while this stored name is current, so image events from other screens
        // are ignored here.
        DUMRPreferences.saveCurrentFragment("TEACHER_PROFILE");

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // By this point onCreateView has looked up every field and row. The order is: fill the
        // values, add ripples, then attach listeners.
        super.onViewCreated(view, savedInstanceState);

        displayDetails();

        addRipple();

        onClick();
    }

    /**
     * Fills every row from preferences. The password row shows a fixed prompt instead of the
     * stored password, and the two document rows show status labels from getIdData and
     * getQualificationData.
     */
    private void displayDetails() {
        user_name.setText(DUMRPreferences.getUserName());
        user_email.setText(DUMRPreferences.getEmail());
        user_pass.setText("Update Password");
        user_phone.setText(DUMRPreferences.getPhone());
        user_qualification.setText(DUMRPreferences.getTeacherQualification());
        user_subject.setText(DUMRPreferences.getTeacherSubject());
        user_gender.setText(DUMRPreferences.getGender());
        user_dob.setText(DUMRPreferences.getDob());
        user_category.setText(DUMRPreferences.getUserCategory());
        user_facebook.setText(DUMRPreferences.getFacebookId());
        user_twitter.setText(DUMRPreferences.getTwitterId());
        user_linkedin.setText(DUMRPreferences.getLinkedinId());
        user_skype.setText(DUMRPreferences.getSkypeId());
        // The label text set here is later read by the ID row's click handler to choose between
        // picking and previewing.
        user_id.setText(getIdData());
        user_qualification_doc.setText(getQualificationData());

        // Loads the stored profile image file name from the server's uploads folder. A progress
        // animation shows while it loads and an exclamation icon shows on failure. Using the
        // application context ties the request to the app rather than to this fragment.
        Glide.with(DUMRMaster.applicationContext).load("https://api.example/android/uploads/" + DUMRPreferences.getUserImage())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()).into(user_image);
    }

    /**
     * Wires every tappable row. Text rows open openEditDialog with their text view and a title;
     * the other rows open their own dialogs or pickers.
     */
    private void onClick() {
        // pickTeacherProfilePhoto is defined on TeacherMainActivity, so this action needs that
        // activity as host. The picked path comes back later through onEvent.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TeacherMainActivity) getActivity()).pickTeacherProfilePhoto();
            }
        });

        // Starts the password chain; a new password can only be entered after the current one
        // matches.
        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPassword();
            }
        });

        // This edit changes only the on-screen name. It is saved when the update button succeeds.
        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_name, "Change Username");
            }
        });

        // The date picker writes straight into user_dob; nothing is saved until updateDB.
        dobContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        // Phone and the rows below use the same generic edit dialog, each with its own title.
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_phone, "Change Phone number");
            }
        });

        qualificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_qualification, "Change Qualification");
            }
        });

        subjectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_subject, "Change Subject");
            }
        });

        // Gender is chosen from a fixed list rather than typed.
        genderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGenderDialog();
            }
        });

        // Categories come from the server, so the list dialog appears only after the request
        // returns.
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCategoryDialog();
            }
        });

        // The label text works as the state here. "Please upload a file" contains "upload" and
        // leads to the picker; "Click for preview" does not, and leads to the preview sheet.
        idContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No document yet: pick one; otherwise show a preview with the option to change it
                if (user_id.getText().toString().contains("upload")) {
                    ((TeacherMainActivity) getActivity()).pickIdImage();
                } else {
                    // Inflated without a parent because the dialog supplies its own window.
                    View preview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_id_image_preview, null);
                    final ImageView toshow = (ImageView) preview.findViewById(R.id.toShow);
                    Button change = (Button) preview.findViewById(R.id.change);
                    ImageView cancel = (ImageView) preview.findViewById(R.id.cancel);
                    // The MaterialDialogSheet style plus full width and bottom gravity make the
                    // dialog sit at the bottom of the screen like a sheet.
                    final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(preview);
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();

                    // Previews the stored ID document file name from the uploads folder, with the
                    // same placeholder and error icon as the profile photo.
                    Glide.with(DUMRMaster.applicationContext).load("https://api.example/android/uploads/" + DUMRPreferences.getIdDocument())
                            .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.ic_exclamation)
                                    .centerCrop()
                                    .dontAnimate()
                                    .dontTransform()).into(toshow);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBottomSheetDialog.cancel();
                        }
                    });

                    // Closes the preview before starting the picker so the preview dialog for the
                    // new pick is not stacked on top of it.
                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBottomSheetDialog.cancel();
                            ((TeacherMainActivity) getActivity()).pickIdImage();
                        }
                    });
                }
            }
        });

        // Same pick-or-preview flow as the ID row, but for the qualification document and its own
        // picker.
        qualiDocContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the empty-document label "Please upload a file" contains "upload".
                if (user_qualification_doc.getText().toString().contains("upload")) {
                    ((TeacherMainActivity) getActivity()).pickQualificationImage();
                } else {
                    View preview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_id_image_preview, null);
                    final ImageView toshow = (ImageView) preview.findViewById(R.id.toShow);
                    Button change = (Button) preview.findViewById(R.id.change);
                    ImageView cancel = (ImageView) preview.findViewById(R.id.cancel);
                    final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(preview);
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();

                    Glide.with(DUMRMaster.applicationContext).load("https://api.example/android/uploads/" + DUMRPreferences.getQualificationDoc())
                            .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.ic_exclamation)
                                    .centerCrop()
                                    .dontAnimate()
                                    .dontTransform()).into(toshow);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBottomSheetDialog.cancel();
                        }
                    });

                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBottomSheetDialog.cancel();
                            ((TeacherMainActivity) getActivity()).pickQualificationImage();
                        }
                    });
                }
            }
        });


        // The social ID rows are plain text edits, saved only by updateDB.
        facebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_facebook, "Change Facebook Id");
            }
        });

        twitterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_twitter, "Change Twitter Id");
            }
        });

        linkedinContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_linkedin, "Change Linked Id");
            }
        });

        skypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(user_skype, "Change Skype Id");
            }
        });

        // Sends all current field values in one request.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDB();
            }
        });


    }

    /**
     * Fetches the categories for the stored branch, then builds the list dialog inside the
     * response callback. On a network error only a toast appears and no dialog opens.
     */
    private void openCategoryDialog() {
        // Cleared first so reopening the dialog does not repeat the names.
        category.clear();

        try {
            // Cancels any open shared dialog; on the first call the field is null and the
            // exception is caught.
            dialog_view.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list only appears after the server replies, so the user is told to wait.
        Toaster.LongToast("Please wait!");


        // A POST whose only form field is branch_id, supplied by getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/getTeacherCategory.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply can arrive after the fragment is detached, when getContext and
                // getActivity return null, so the callback stops there.
                if (!isAdded()) return;
                // When the parser yields no array, the loop is skipped and the dialog still opens
                // with no rows.
                if (JSONPraser.getInstance().getArray(s) != null) {
                    // Each array element i gives an id and a name. Both go into courses, and the
                    // name also goes into the visible list.
                    for (int i = 0; i < JSONPraser.getInstance().getArray(s).length(); i++) {

                        try {
                            ModelCourses modelCourses = new ModelCourses();
                            modelCourses.setCourseId(JSONPraser.getInstance().getString(s, "id", i));
                            modelCourses.setCourseName(JSONPraser.getInstance().getString(s, "name", i));
                            courses.add(modelCourses);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        category.add(JSONPraser.getInstance().getString(s, "name", i));

                    }
                }

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_listview, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setView(dialogView);
                // The later setCancelable(false) is the one that takes effect. Back presses and
                // outside taps do not close the dialog; only the close icon or a row tap does.
                dialogBuilder.setCancelable(false);


                TextView title = (TextView) dialogView.findViewById(R.id.title);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                ImageView close = (ImageView) dialogView.findViewById(R.id.close);

                title.setText("Select Category");

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_view.cancel();
                    }
                });

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, category);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialog_view.cancel();
                        // Row i picks courses at position i. Its id becomes the value sent as
                        // user_category and its name is shown. Preferences are not touched until
                        // updateDB succeeds.
                        categoryId = courses.get(i).getCourseId();
                        user_category.setText(courses.get(i).getCourseName());
                    }
                });
                arrayAdapter.notifyDataSetChanged();

                // Stored in the shared field so the close icon, the row tap and the next opener
                // can cancel it.
                dialog_view = dialogBuilder.create();
                dialog_view.show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure gives only this toast. The category stays as it was.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("branch_id", DUMRPreferences.getBranchId());
                return map;
            }
        };
        // Caching is off so every open asks the server again instead of reusing an earlier list.
        stringRequest.setShouldCache(false);
        // Uses the app-wide request queue from DUMRMaster.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Generic single-line editor. The caller's title is shown, and Submit copies the typed text
     * into the caller's text view exactly as typed, so submitting nothing blanks the field.
     * Trimming happens later, in updateDB.
     */
    private void openEditDialog(final TextView field, String title) {
        try {
            dialog_view.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_profile, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        // As in the category dialog, only the close icon or Submit closes this dialog.
        dialogBuilder.setCancelable(false);


        TextView titleTxt = (TextView) dialogView.findViewById(R.id.title);
        final EditText editText = (EditText) dialogView.findViewById(R.id.text);
        Button submit = (Button) dialogView.findViewById(R.id.submit);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        titleTxt.setText(title);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writes only to the view on screen; preferences change only after a successful
                // updateDB.
                field.setText(editText.getText().toString());
                dialog_view.cancel();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_view.cancel();
            }
        });

        // Kept in the shared field so Submit, the close icon and the next opener can cancel it.
        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }


    /**
     * First password step. The typed text is compared exactly, without trimming, to the password
     * stored in preferences.
     */
    private void verifyPassword() {

        try {
            dialog_view.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_verify_password, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);


        final EditText editText = (EditText) dialogView.findViewById(R.id.password);
        Button submit = (Button) dialogView.findViewById(R.id.submit);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On a match this dialog closes and the new-password dialog opens. On a mismatch
                // only a toast appears and this dialog stays open for another try.
                if (editText.getText().toString().equals(DUMRPreferences.getEmailPassword())) {
                    dialog_view.cancel();
                    openNewPasswordDialog();
                } else {
                    Toaster.LongToast("Password Verification Failed");
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_view.cancel();
            }
        });

        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * Second password step. It checks the new password's length and hands the EditText to
     * updatePassword, which sends it and closes this dialog when the server replies.
     */
    private void openNewPasswordDialog() {
        try {
            dialog_view.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enternew_password, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);


        final EditText editText = (EditText) dialogView.findViewById(R.id.password);
        // This local button hides the field of the same name here. updatePassword still uses the
        // field, the profile's update button, as its snackbar anchor.
        Button update = (Button) dialogView.findViewById(R.id.update);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passwords need at least six characters
                if (editText.getText().toString().trim().equals("") || editText.getText().toString().length() <= 5) {
                    // For example, "abc" (length 3) lands here, while "abcdef" (length 6) goes on
                    // to updatePassword.
                    Toaster.LongToast("Enter some text or invalid length");
                } else {
                    // The dialog stays open while the request runs; the response handler cancels
                    // it.
                    updatePassword(editText);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_view.cancel();
            }
        });

        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * The EditText is passed in instead of its text, so the request parameters and the stored
     * value both read the text at the time they run.
     */
    private void updatePassword(final EditText passwordTxt) {
        // An indefinite snackbar stays up until another snackbar replaces it or it is dismissed.
        Snackbar.make(update, "Please Wait!", Snackbar.LENGTH_INDEFINITE).show();

        // POST with the email, the new trimmed password and the stored old password; see getParams
        // below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/updateTeacherPassword.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The server reports success with the exact body "0". Any other body is treated as
                // failure. Both paths close the new-password dialog.
                if (s.equals("0")) {
                    // Stored trimmed, so the next verifyPassword compares against the same value
                    // the server received.
                    DUMRPreferences.saveEmailPassword(passwordTxt.getText().toString().trim());
                    // the chat account signs in with the stored password
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) FirebaseAuth.getInstance().getCurrentUser().updatePassword(passwordTxt.getText().toString().trim());
                    // A newly shown snackbar replaces the indefinite "Please Wait!" one.
                    Snackbar.make(update, "Password updated successfully", Snackbar.LENGTH_SHORT).show();
                    dialog_view.cancel();
                } else {
                    Snackbar.make(update, "Password update failed try again later", Snackbar.LENGTH_SHORT).show();
                    dialog_view.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error gives only this toast, and the new-password dialog stays open so
                // the request can be retried.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The old password comes from preferences, not from user input; the new one is the
                // trimmed dialog text.
                Map<String, String> map = new HashMap<>();
                map.put("user_email", DUMRPreferences.getEmail());
                map.put("user_pass", passwordTxt.getText().toString().trim());
                map.put("user_old_pass", DUMRPreferences.getEmailPassword());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Fixed three-item list with no network call. The picked value goes only to the gender text
     * view.
     */
    private void openGenderDialog() {
        try {
            dialog_view.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before the three options are added so repeated opens do not grow the list.
        gender.clear();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_listview, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);


        ListView listView = (ListView) dialogView.findViewById(R.id.list);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_view.cancel();
            }
        });

        gender.add("Male");
        gender.add("Female");
        gender.add("Transgender");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, gender);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 gives Male, 1 gives Female, and any other position gives Transgender;
                // each choice also closes the dialog.
                if (i == 0) {
                    user_gender.setText("Male");
                    dialog_view.cancel();
                } else if (i == 1) {
                    user_gender.setText("Female");
                    dialog_view.cancel();
                } else {
                    user_gender.setText("Transgender");
                    dialog_view.cancel();
                }

            }
        });
        arrayAdapter.notifyDataSetChanged();

        // Kept in the shared field so the close icon and the next opener can cancel it.
        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * Sends every editable value in one POST. Preferences are updated from the same trimmed view
     * text only when the server answers "0", so on failure the screen keeps the edits but
     * preferences keep the old values.
     */
    private void updateDB() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/updateTeacherProfile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                // Logs the raw server reply under TEACHER_PRO.
                Log.d("TEACHER_PRO", s);

                // As with the password call, the exact body "0" means success.
                if (s.equals("0")) {
                    Toaster.LongToast("Profile updated successfully");

                    // Saves the same trimmed text that was sent. The category is saved as its
                    // display name even though the server received categoryId.
                    DUMRPreferences.saveUserName(user_name.getText().toString().trim());
                    DUMRPreferences.saveDob(user_dob.getText().toString().trim());
                    DUMRPreferences.savePhone(user_phone.getText().toString().trim());
                    DUMRPreferences.saveTeacherQualification(user_qualification.getText().toString().trim());
                    DUMRPreferences.saveTeacherSubject(user_subject.getText().toString().trim());
                    DUMRPreferences.saveGender(user_gender.getText().toString().trim());
                    DUMRPreferences.saveUserCategory(user_category.getText().toString().trim());
                    DUMRPreferences.saveFacebookId(user_facebook.getText().toString().trim());
                    DUMRPreferences.saveTwitterId(user_twitter.getText().toString().trim());
                    DUMRPreferences.saveLinkedinId(user_linkedin.getText().toString().trim());
                    DUMRPreferences.saveSkypeId(user_skype.getText().toString().trim());

                    // Preferences are saved even if the fragment was detached meanwhile. The
                    // header name is refreshed only while attached, because getActivity would be
                    // null otherwise.
                    if (!isAdded()) return;
                    ((TeacherMainActivity) getActivity()).setName(user_name.getText().toString());

                } else {
                    Toaster.LongToast("Profile update failed try again later");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failure leaves both the screen and preferences unchanged.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The email comes from preferences because the email row has no editor. It
                // identifies the profile on the server side.
                Map<String, String> map = new HashMap<>();
                map.put("user_name", user_name.getText().toString().trim());
                map.put("user_email", DUMRPreferences.getEmail());
                map.put("user_dob", user_dob.getText().toString().trim());
                map.put("user_phone", user_phone.getText().toString().trim());
                map.put("user_gender", user_gender.getText().toString().trim());
                map.put("user_qualification", user_qualification.getText().toString().trim());
                // Sends the category id, not the name shown on screen.
                map.put("user_category", categoryId);
                map.put("user_subject", user_subject.getText().toString().trim());
                map.put("user_fb_id", user_facebook.getText().toString().trim());
                map.put("user_twitter_id", user_twitter.getText().toString().trim());
                map.put("user_linked_id", user_linkedin.getText().toString().trim());
                map.put("user_skype_id", user_skype.getText().toString().trim());
                return map;
            }
        };
        // Caching is off so the update is never answered from Volley's cache.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Gives every row, including the email row, the same purple ripple at 0.9 alpha with hover
     * highlighting. It runs in onViewCreated, after the views are found.
     */
    private void addRipple() {
        MaterialRippleLayout.on(emailContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(passwordContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(userContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(phoneContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(qualificationContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(subjectContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(genderContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(categoryContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(idContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(qualiDocContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(facebookContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(twitterContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(linkedinContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(skypeContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();
    }

    /**
     * Starts the picker at today's date each time, not at the date of birth shown on screen.
     */
    private void openDatePicker() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Uses the app's DatePickerDialogTheme; the listener below writes the chosen date into
        // user_dob.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        if ((monthOfYear + 1) + "".length() < 1) {
                            month = "0" + monthOfYear + "1";
                        } else {
                            // DatePicker months count from zero, so March arrives as 2 and becomes
                            // "3".
                            month = (monthOfYear + 1) + "";
                        }

                        if (dayOfMonth + "".length() < 1) {
                            date = "0" + dayOfMonth;
                        } else {
                            date = "" + dayOfMonth;
                        }

                        // For 5 March 2000, the picker passes year 2000, monthOfYear 2 and
                        // dayOfMonth 5, and the text becomes "5-3-2000". updateDB sends and stores
                        // this text as it is.
                        user_dob.setText(date + "-" + month + "-" + year);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    /**
     * An empty stored document name gives "Please upload a file"; anything else gives "Click for
     * preview". The click handler for the ID row tests the first label for "upload".
     */
    private String getIdData() {
        return DUMRPreferences.getIdDocument().equals("") ? "Please upload a file" : "Click for preview";
    }

    /**
     * Same rule for the qualification document, whose label the qualification row's click handler
     * tests the same way.
     */
    private String getQualificationData() {
        return DUMRPreferences.getQualificationDoc().equals("") ? "Please upload a file" : "Click for preview";
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so dialogs and views can be built here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        // Acts only while the stored current fragment is this screen, the value set in
        // onCreateView.
        if (DUMRPreferences.getCurrentFragment().equals("TEACHER_PROFILE")) {
            try {
                // Closes any earlier preview before a new one is built. On the first event the
                // field is null and the exception is swallowed.
                img_dialog.cancel();
            } catch (Exception e) {
                e.toString();
            }

            // The picker code tells which document the picked image belongs to
            if (DUMRPreferences.getPickerCode().equals("9888")) {

                // Profile-photo branch. It shows the picked image with Upload and Change buttons;
                // Change asks for another profile photo.
                img_dialog = new Dialog(getContext());
                img_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                img_dialog.setCancelable(true);
                img_dialog.setContentView(R.layout.dialog_upload_profile);
                img_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView profile = (ImageView) img_dialog.findViewById(R.id.preview_profile);
                Button upload = (Button) img_dialog.findViewById(R.id.upload);
                Button change = (Button) img_dialog.findViewById(R.id.change);

                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_dialog.dismiss();
                        ((TeacherMainActivity) getActivity()).pickTeacherProfilePhoto();
                    }
                });

                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The event result is treated as a local file path.
                            File f = new File(event.getResult());
                            String path = f.getPath();

                            Log.d("PATH_PROFILE_PATH", path);
                            // Hands the path to ProfileUpload with the teacher-profile upload
                            // type. The dialog closes right away, without waiting for the upload's
                            // result.
                            ProfileUpload.getInstance().uploadImages((TeacherMainActivity) getActivity(), path, UPLOAD_TEACHER_PROFILE_PICTURE);
                            img_dialog.cancel();
                        } catch (Exception exc) {
                            // Any failure while starting the upload is shown to the user as the
                            // exception's text.
                            Toaster.LongToast(exc.toString());
                        }

                    }
                });


                // Previews the picked local file before anything is uploaded.
                Glide.with(DUMRMaster.applicationContext).load(event.getResult())
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_exclamation)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform()).into(profile);

                img_dialog.show();

            } else if (DUMRPreferences.getPickerCode().equals("1987")) {

                // ID-document branch. It has the same preview dialog, but Change re-picks an ID
                // image and Upload sends the file to the ID upload endpoint.
                img_dialog = new Dialog(getContext());
                img_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                img_dialog.setCancelable(true);
                img_dialog.setContentView(R.layout.dialog_upload_profile);
                img_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView profile = (ImageView) img_dialog.findViewById(R.id.preview_profile);
                Button upload = (Button) img_dialog.findViewById(R.id.upload);
                Button change = (Button) img_dialog.findViewById(R.id.change);

                Glide.with(DUMRMaster.applicationContext).load(event.getResult())
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_exclamation)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform()).into(profile);

                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_dialog.dismiss();
                        ((TeacherMainActivity) getActivity()).pickIdImage();
                    }
                });

                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            File f = new File(event.getResult());
                            String path = f.getPath();

                            Log.d("PATH_PATH", path);

                            // Each upload gets a fresh random id for the upload service to track
                            // it by.
                            String uploadId = UUID.randomUUID().toString();

                            // Multipart upload: the file goes under the field "image", with the
                            // account email and an 8-character random name. It retries at most
                            // twice, uses the shared notification config, and reports back through
                            // the delegate below.
                            new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://api.example/android/uploadTeacherIdPicture.php")
                                    .addFileToUpload(path, "image")
                                    .addParameter("email", DUMRPreferences.getEmail())
                                    .addParameter("random_name", RandomUtil.getInstance().randomString(8))
                                    .setNotificationConfig(config)
                                    .setMaxRetries(2).setDelegate(uploadDelegate = new UploadStatusDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {

                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                    // serverResponse can be null when no reply came back, so the
                                    // details are logged only when present.
                                    if (serverResponse != null) {
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getBody() + "");
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getBodyAsString() + "");
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getHeaders() + "");
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getHttpCode() + "");
                                    }
                                    // Any upload error closes the preview dialog.
                                    img_dialog.cancel();
                                }

                                @Override
                                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                    Log.d("TAG_RESPONSE", serverResponse.getBody() + "");
                                    Log.d("TAG_RESPONSE", serverResponse.getBodyAsString() + "");
                                    Log.d("TAG_RESPONSE", serverResponse.getHeaders() + "");
                                    Log.d("TAG_RESPONSE", serverResponse.getHttpCode() + "");

                                    // Only HTTP 200 counts as done; for any other code nothing
                                    // here changes.
                                    if (serverResponse.getHttpCode() == 200) {
                                        Toaster.LongToast("File uploaded");
                                        // Calls RemoteOperations.getUserData, then flips the label
                                        // so the next tap on the ID row opens the preview instead
                                        // of the picker.
                                        RemoteOperations.getInstance().getUserData();
                                        user_id.setText("Click for preview");
                                        img_dialog.cancel();
                                        Toaster.LongToast("Restart app to see changes!");
                                    }
                                }

                                @Override
                                public void onCancelled(Context context, UploadInfo uploadInfo) {
                                    // A cancelled upload closes the preview dialog as well.
                                    img_dialog.cancel();
                                }
                            }).startUpload();
                        } catch (Exception exc) {
                            Toaster.LongToast(exc.toString());
                        }
                    }
                });

                // Shown after the buttons are wired, so taps work as soon as it appears.
                img_dialog.show();

            } else if (DUMRPreferences.getPickerCode().equals("1947")) {

                // Qualification-document branch. It mirrors the ID branch but uses the
                // qualification picker, the qualification upload endpoint and the qualification
                // label.
                img_dialog = new Dialog(getContext());
                img_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                img_dialog.setCancelable(true);
                img_dialog.setContentView(R.layout.dialog_upload_profile);
                img_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView profile = (ImageView) img_dialog.findViewById(R.id.preview_profile);
                Button upload = (Button) img_dialog.findViewById(R.id.upload);
                Button change = (Button) img_dialog.findViewById(R.id.change);

                Glide.with(DUMRMaster.applicationContext).load(event.getResult())
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_exclamation)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform()).into(profile);


                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_dialog.dismiss();
                        ((TeacherMainActivity) getActivity()).pickQualificationImage();
                    }
                });

                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            File f = new File(event.getResult());
                            String path = f.getPath();

                            Log.d("PATH_PATH", path);

                            String uploadId = UUID.randomUUID().toString();

                            // Same multipart settings as the ID upload: field "image", email,
                            // 8-character random name, two retries and the shared notification
                            // config.
                            new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://api.example/android/uploadTeacherQualification.php")
                                    .addFileToUpload(path, "image")
                                    .addParameter("email", DUMRPreferences.getEmail())
                                    .addParameter("random_name", RandomUtil.getInstance().randomString(8))
                                    .setNotificationConfig(config)
                                    .setMaxRetries(2).setDelegate(uploadDelegate = new UploadStatusDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {

                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                    if (serverResponse != null) {
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getBody() + "");
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getBodyAsString() + "");
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getHeaders() + "");
                                        Log.d("TAG_RESPONSE_ERROR", serverResponse.getHttpCode() + "");
                                    }
                                    img_dialog.cancel();
                                }

                                @Override
                                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                    Log.d("TAG_RESPONSE", serverResponse.getBody() + "");
                                    Log.d("TAG_RESPONSE", serverResponse.getBodyAsString() + "");
                                    Log.d("TAG_RESPONSE", serverResponse.getHeaders() + "");
                                    Log.d("TAG_RESPONSE", serverResponse.getHttpCode() + "");

                                    // As for the ID document, only HTTP 200 updates the label and
                                    // closes the dialog.
                                    if (serverResponse.getHttpCode() == 200) {
                                        Toaster.LongToast("File uploaded");
                                        RemoteOperations.getInstance().getUserData();
                                        // After this, a tap on the qualification row opens the
                                        // preview instead of the picker.
                                        user_qualification_doc.setText("Click for preview");
                                        img_dialog.cancel();
                                        Toaster.LongToast("Restart app to see changes!");
                                    }
                                }

                                @Override
                                public void onCancelled(Context context, UploadInfo uploadInfo) {
                                    img_dialog.cancel();
                                }
                            }).startUpload();
                        } catch (Exception exc) {
                            Toaster.LongToast(exc.toString());
                        }
                    }
                });

                img_dialog.show();

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name through DUMRMaster each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("TEACHER PROFILE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the guarded register in onCreateView, so no events reach this instance after its
        // views are gone. The next onCreateView registers again.
        EventBus.getDefault().unregister(this);
    }

}
