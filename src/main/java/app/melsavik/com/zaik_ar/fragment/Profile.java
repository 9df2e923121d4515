/*
 * Shows the signed-in user's stored profile and lets them edit it, change their password and
 * replace their photo. onCreateView binds the views and registers for EventBus events;
 * onViewCreated then fills every field from DUMRPreferences, wires the row click listeners and
 * adds ripples. Edits made in the dialogs only change the on-screen TextViews, and updateDb later
 * posts those texts to the server and copies them into preferences after a "0" reply. A password
 * change runs verifyPassword, then openNewPasswordDialog, then updatePassword. A new photo comes
 * back as an EventResult in onEvent, which shows a preview dialog and hands the file to
 * ProfileUpload.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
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

import net.gotev.uploadservice.UploadNotificationConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing Constants lets onEvent use UPLOAD_PROFILE_PICTURE without a class prefix.
 */
public class Profile extends Fragment implements Constants {
    private Button update;

    /**
     * These TextViews also hold pending edits: the dialogs write into them and updateDb reads them
     * back, so nothing is kept until the server accepts the update.
     */
    private TextView user_name;
    private TextView user_email;
    private TextView user_pass;
    private TextView user_ref;
    private TextView user_phone;
    private TextView user_class;
    private TextView user_dob;
    private TextView user_gender;
    private TextView user_city;
    private TextView user_state;
    private TextView user_category;
    private TextView user_nationality;
    private TextView user_father;

    /**
     * Filled by displayDetails with the subscription end text, and never edited here.
     */
    private TextView verification_status;

    /**
     * Each container is a tappable row. The email, referral and validation rows get ripples in
     * addRipple but no click listener in onClick, so they only display data.
     */
    private RelativeLayout userContainer;
    private RelativeLayout passwordContainer;
    private RelativeLayout referaidContainer;
    private RelativeLayout emailContainer;
    private RelativeLayout phoneContainer;
    private RelativeLayout classContainer;
    private RelativeLayout dobContainer;
    private RelativeLayout genderContainer;
    private RelativeLayout categoryContainer;
    private RelativeLayout cityContainer;
    private RelativeLayout stateContainer;
    private RelativeLayout validationContainer;
    private RelativeLayout nationalityContainer;
    private RelativeLayout fatherContainer;

    /**
     * date and month are the day and month strings built in the date picker callback. mYear,
     * mMonth and mDay seed the picker with today's date each time it opens.
     */
    private String date;
    private String month;
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Shared by every AlertDialog this fragment opens. Each open method overwrites it just before
     * show(), and each listener cancels whatever dialog it points to at click time, so only one
     * such dialog should be open at once.
     */
    private AlertDialog dialog_view;
    private ImageView add;
    private ImageView user_image;

    /**
     * Both lists are cleared and refilled each time their dialog opens, so opening the dialog
     * again does not add the entries twice.
     */
    private ArrayList<String> gender = new ArrayList<>();
    private ArrayList<String> category = new ArrayList<>();

    /**
     * Preview dialog for a picked photo. It stays null until the first EventResult arrives in
     * onEvent.
     */
    private Dialog img_dialog;

    /**
     * Notification settings for the photo upload, filled in onCreateView.
     */
    private UploadNotificationConfig config = new UploadNotificationConfig();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view from failing. onDestroyView unregisters to match.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The host may be MainActivity or TeacherMainActivity. A teacher host makes the first cast
        // throw ClassCastException, and the catch then calls the same method on the teacher
        // activity.
        try{
            ((MainActivity)getActivity()).toggleToolbar(0,1);
        }
        catch (Exception e)
        {
            ((TeacherMainActivity)getActivity()).toggleToolbar(0,1);
        }


        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile,container,false);

        update = (Button)view.findViewById(R.id.update);
        add = (ImageView)view.findViewById(R.id.add);

        user_image = (ImageView)view.findViewById(R.id.userImage);

        user_name = (TextView)view.findViewById(R.id.user_name);
        user_email = (TextView)view.findViewById(R.id.user_email);
        user_pass = (TextView)view.findViewById(R.id.user_password);
        user_ref = (TextView)view.findViewById(R.id.user_ref);
        user_phone = (TextView)view.findViewById(R.id.user_phone);
        user_class = (TextView)view.findViewById(R.id.user_class);
        user_dob = (TextView)view.findViewById(R.id.user_dob);
        user_gender = (TextView)view.findViewById(R.id.user_gender);
        user_city = (TextView)view.findViewById(R.id.user_city);
        user_state = (TextView)view.findViewById(R.id.user_state);
        verification_status = (TextView) view.findViewById(R.id.verification_status);
        user_category = (TextView)view.findViewById(R.id.user_category);
        user_nationality = (TextView)view.findViewById(R.id.user_nationality);
        user_father = (TextView) view.findViewById(R.id.user_father);


        userContainer = (RelativeLayout)view.findViewById(R.id.user_container);
        emailContainer = (RelativeLayout)view.findViewById(R.id.email_container);
        passwordContainer = (RelativeLayout)view.findViewById(R.id.password_container);
        referaidContainer = (RelativeLayout)view.findViewById(R.id.referaid_container);
        phoneContainer = (RelativeLayout)view.findViewById(R.id.phone_container);
        classContainer = (RelativeLayout)view.findViewById(R.id.class_container);
        dobContainer = (RelativeLayout)view.findViewById(R.id.dob_container);
        genderContainer = (RelativeLayout)view.findViewById(R.id.gender_container);
        cityContainer = (RelativeLayout)view.findViewById(R.id.city_container);
        stateContainer = (RelativeLayout)view.findViewById(R.id.state_container);
        validationContainer = (RelativeLayout)view.findViewById(R.id.validation_container);
        categoryContainer = (RelativeLayout)view.findViewById(R.id.category_container);
        nationalityContainer = (RelativeLayout)view.findViewById(R.id.nationality_container);
        fatherContainer = (RelativeLayout)view.findViewById(R.id.father_container);

        // Every upload status gets the same title and launcher icon, a ringtone, and a
        // notification that clears when it is tapped.
        config.setTitleForAllStatuses("Uploading profile photo")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so every view field is bound before displayDetails and the
        // listeners use them.
        super.onViewCreated(view, savedInstanceState);
        displayDetails();
        onClick();
        addRipple();
    }

    private void displayDetails()
    {
        // Removes every '+' from the stored subscription date and trims the ends before the text
        // is shown.
        verification_status.setText("Subscription ends in " + DUMRPreferences.getSubscribedDate().replace("+","").trim());
        user_name.setText(DUMRPreferences.getUserName());
        user_email.setText(DUMRPreferences.getEmail());
        user_ref.setText("Referal id - " + DUMRPreferences.getReferalId());
        // The password row shows a fixed prompt and never the stored password.
        user_pass.setText("Update Password");
        user_phone.setText(DUMRPreferences.getPhone());
        user_class.setText(DUMRPreferences.getUserClass());
        user_dob.setText(DUMRPreferences.getDob());
        user_gender.setText(DUMRPreferences.getGender());
        user_city.setText(DUMRPreferences.getCity());
        user_state.setText(DUMRPreferences.getState());
        user_category.setText(DUMRPreferences.getUserCategory());
        user_nationality.setText(DUMRPreferences.getUserNationality());
        user_father.setText(DUMRPreferences.getFatherName());

        // load remote avatar image using glide library

        Glide.with(DUMRMaster.applicationContext).load("https://app.example/android/uploads/"+DUMRPreferences.getUserImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()).into(user_image);
    }

    /**
     * Attaches the row listeners. Free-text rows share openEditDialog, passing the target TextView
     * and a title. Gender, category and date of birth have their own pickers.
     */
    private void onClick()
    {
        // Photo picking is done by MainActivity; its result returns to this fragment as an
        // EventResult in onEvent.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).pickProfilePhoto();
            }
        });

        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });

        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog(user_name,"Change Username");
            }
        });

        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog(user_phone,"Change Phone number");
            }
        });

        classContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course row uses the same free-text dialog as the other text fields, not a
                // list.
                openEditDialog(user_class,"Select Course");
            }
        });

        dobContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        genderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGenderDialog();
            }
        });

        cityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog(user_city,"Change City");
            }
        });

        stateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog(user_state,"Change State");
            }
        });

        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryDialog();
            }
        });

        nationalityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog(user_nationality,"Change Nationality");
            }
        });

        fatherContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog(user_father,"Change Father's Name");
            }
        });

        // Only exceptions thrown while building or queueing the request are caught and printed
        // here. Server replies and network errors are handled by the listeners inside updateDb.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    updateDb();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps each row in a MaterialRippleLayout with the same purple colour, alpha 0.9 and hover
     * effect. It needs a non-null getContext(), which holds while it runs from onViewCreated.
     */
    private void addRipple()
    {
        MaterialRippleLayout.on(emailContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(referaidContainer)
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

        MaterialRippleLayout.on(fatherContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(phoneContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(classContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(dobContainer)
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


        MaterialRippleLayout.on(cityContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(stateContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();


        MaterialRippleLayout.on(validationContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(nationalityContainer)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();
    }

    /**
     * A generic one-field dialog: the title names the field, and Submit copies the typed text
     * exactly, even when empty, into the given TextView. The change reaches the server only when
     * the Update button runs updateDb. The later setCancelable(false) overrides the earlier true,
     * so only Submit or the close icon dismisses it.
     */
    private void openEditDialog(TextView field,String title)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView titleTxt = (TextView)dialogView.findViewById(R.id.title);
        EditText editText = (EditText)dialogView.findViewById(R.id.text);
        Button submit = (Button)dialogView.findViewById(R.id.submit);
        ImageView close = (ImageView)dialogView.findViewById(R.id.close);

        titleTxt.setText(title);

        // The lambda captures field and editText, which are effectively final, so each dialog
        // writes into the row that opened it.
        submit.setOnClickListener((view) -> {
            field.setText(editText.getText().toString());
            // dialog_view points to this dialog at this time, because it is assigned before show()
            // and no other dialog can open while this one covers the screen.
            dialog_view.cancel();
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.cancel();
            }
        });

        // dialog_view must be assigned before any click can happen, or the listeners above would
        // cancel an earlier dialog.
        dialog_view= dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * First step of a password change. The typed text must equal the password stored in
     * preferences exactly, with no trimming. On a mismatch a toast is shown and the dialog stays
     * open for another try.
     */
    private void verifyPassword()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_verify_password, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        EditText editText = (EditText)dialogView.findViewById(R.id.password);
        Button submit = (Button)dialogView.findViewById(R.id.submit);
        ImageView close = (ImageView)dialogView.findViewById(R.id.close);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!editText.getText().toString().equals(DUMRPreferences.getEmailPassword()))
                {
                    Toaster.LongToast("Password Verification Failed");
                }
                else
                {
                    // This dialog is cancelled before the next one opens, because
                    // openNewPasswordDialog reassigns dialog_view and this dialog could no longer
                    // be reached afterwards.
                    dialog_view.cancel();
                    openNewPasswordDialog();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_view.cancel();
            }
        });

        dialog_view= dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * Second step: checks the new password locally before any request is sent. Blank input fails
     * the trim check, and "abc" fails the length check (3 < 6). The length counts the untrimmed
     * text, so surrounding spaces count toward the six.
     */
    private void openNewPasswordDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_enternew_password, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        EditText editText = (EditText)dialogView.findViewById(R.id.password);
        Button update = (Button)dialogView.findViewById(R.id.update);
        ImageView close = (ImageView)dialogView.findViewById(R.id.close);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText.getText().toString().trim().equals("") || editText.getText().toString().length()<6)
                {
                    Toaster.LongToast("Enter some text or invalid length");
                }
                else
                {
                    // The dialog stays open while the request runs. updatePassword cancels it on
                    // any server reply, but after a network error it stays open so the user can
                    // try again.
                    updatePassword(editText.getText().toString());
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.cancel();
            }
        });

        dialog_view= dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * The picker opens on today's date, not on the stored date of birth. Calendar.MONTH is
     * zero-based, matching what DatePickerDialog expects.
     */
    private void openDatePicker()
    {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        if ((monthOfYear + 1 + "").length() < 1) {
                            month = "0" + monthOfYear + "1";
                        } else {
                            // DatePicker reports months from 0, so one is added to show the
                            // calendar month number.
                            month = (monthOfYear + 1) + "";
                        }

                        if ((dayOfMonth + "").length() < 1) {
                            date = "0" + dayOfMonth;
                        } else {
                            date = "" + dayOfMonth;
                        }
                        // Choosing 5 March 2001 gives monthOfYear 2, so month is "3" and date is
                        // "5", and the field shows "5-3-2001". This text is sent as user_dob on
                        // the next update.
                        user_dob.setText(date + "-" + month + "-" + (year));
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }

    /**
     * Offers three fixed labels in a list dialog. Tapping one writes it into user_gender and
     * closes the dialog without saving it.
     */
    private void openGenderDialog()
    {
        gender.clear();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_listview, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        ListView listView = (ListView)dialogView.findViewById(R.id.list);
        ImageView close = (ImageView)dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.cancel();
            }
        });

        gender.add("Male");
        gender.add("Female");
        gender.add("Transgender");

        // The adapter reads the gender field directly, which is why the list is cleared before it
        // is refilled.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,gender);

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the order of the entries added above, so both branches show the
                // tapped label and close the dialog.
                if(position == 0)
                {
                    user_gender.setText("Male");
                    dialog_view.cancel();
                }
                else
                {
                    user_gender.setText(gender.get(position));
                    dialog_view.cancel();
                }

            }
        });

        arrayAdapter.notifyDataSetChanged();
        dialog_view= dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * Same list layout as the gender dialog, but with a title and six categories. The tapped entry
     * is written into user_category and closed without saving.
     */
    private void openCategoryDialog()
    {
        category.clear();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_listview, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView title = (TextView)dialogView.findViewById(R.id.title);
        ListView listView = (ListView)dialogView.findViewById(R.id.list);
        ImageView close = (ImageView)dialogView.findViewById(R.id.close);

        title.setText("Change Category");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.cancel();
            }
        });

        category.add("General");
        category.add("OBC 1");
        category.add("OBC 2");
        category.add("SC");
        category.add("ST");
        category.add("PWD");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,category);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes category in the order the entries were added, for example 3
                    // gives "SC".
                    user_category.setText(category.get(position));
                dialog_view.cancel();
            }
        });

        arrayAdapter.notifyDataSetChanged();
        dialog_view= dialogBuilder.create();
        dialog_view.show();
    }


    /**
     * Posts the current field texts as form data, identified by the stored email, which this
     * screen never edits. An exact "0" reply means success, after which the same values are stored
     * locally. Any other reply shows a failure toast, and a Volley error shows the connectivity
     * message.
     */
    private void updateDb()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/updateProfile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    // Only the exact body "0" counts as success. Any other text, including "0"
                    // with extra whitespace, takes the failure branch.
                    if(response.equals("0"))
                    {
                        Toaster.LongToast("Profile updated successfully");
                        try
                        {
                            // The stored values match what was sent, so the next displayDetails,
                            // run from onResume, shows the saved profile.
                            DUMRPreferences.saveUserName(user_name.getText().toString().trim());
                            DUMRPreferences.saveFatherName(user_father.getText().toString().trim());
                            DUMRPreferences.savePhone(user_phone.getText().toString().trim());
                            DUMRPreferences.saveUserClass(user_class.getText().toString().trim());
                            DUMRPreferences.saveDob(user_dob.getText().toString().trim());
                            DUMRPreferences.saveGender(user_gender.getText().toString().trim());
                            DUMRPreferences.saveUserCategory(user_category.getText().toString().trim());
                            DUMRPreferences.saveUserNationality(user_nationality.getText().toString().trim());
                            DUMRPreferences.saveCity(user_city.getText().toString());
                            DUMRPreferences.saveState(user_state.getText().toString());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Updates the name shown by MainActivity. A teacher host throws
                        // ClassCastException, which is caught and printed.
                        try{
                        ((MainActivity)getActivity()).setName(user_name.getText().toString());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    }
                    else
                    {
                        Toaster.LongToast("Profile update failed try again later");
                    }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every VolleyError, including timeouts and HTTP error codes, gets the
                        // same connectivity message.
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_email",DUMRPreferences.getEmail());
                params.put("user_name",user_name.getText().toString().trim());
                params.put("user_father",user_father.getText().toString().trim());
                params.put("user_phone",user_phone.getText().toString().trim());
                params.put("user_class",user_class.getText().toString().trim());
                params.put("user_dob",user_dob.getText().toString().trim());
                params.put("user_gender",user_gender.getText().toString().trim());
                params.put("user_category",user_category.getText().toString().trim());
                params.put("user_city",user_city.getText().toString().trim());
                params.put("user_state",user_state.getText().toString().trim());
                params.put("user_nationality",user_nationality.getText().toString().trim());
                return params;
            }
        };

        // Caching is turned off so a repeated update always reaches the server and never gets a
        // stored reply.
        stringRequest.setShouldCache(false);
        // The app-wide queue from DUMRMaster runs the request in the background and calls the
        // listeners back on the main thread.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the email, the trimmed new password and the stored old password. On a "0" reply the
     * new password is saved locally and set on the Firebase user, and the new-password dialog is
     * closed.
     */
    private void updatePassword(final String passwordTxt)
    {
        // The request can take a while, so the user is told to wait before it is queued.
        Toaster.LongToast("Please Wait!");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/updatePassword.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response.equals("0"))
                        {
                            Toaster.LongToast("Password updated successfully");

                            // The stored password is changed only after success. getParams already
                            // read the old value when the request was built, so the server
                            // received the earlier password as user_old_pass.
                            DUMRPreferences.saveEmailPassword(passwordTxt.trim());
                            // the chat account signs in with the stored password
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) FirebaseAuth.getInstance().getCurrentUser().updatePassword(passwordTxt.trim());
                            // The dialog is closed on both success and failure replies, so the
                            // user has to start from verifyPassword again to retry.
                            dialog_view.cancel();

                        }
                        else
                        {
                            Toaster.LongToast("Password update failed try again later");
                            dialog_view.cancel();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_email",DUMRPreferences.getEmail());
                params.put("user_pass",passwordTxt.trim());
                params.put("user_old_pass",DUMRPreferences.getEmailPassword());
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // displayDetails runs again here, so returning to the screen resets any edits that were
        // never saved with Update to the stored values.
        DUMRMaster.getInstance().trackScreenView("STUDENT PROFILE");
        displayDetails();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so events stop reaching this fragment once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the dialog work below is allowed. getResult() is used as a
     * local file path for both the preview and the upload. A preview is built only when the stored
     * picker code matches the value checked below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {

        try
        {
            // On the first event img_dialog is still null; the resulting NullPointerException is
            // caught and printed, so the method still goes on.
            img_dialog.cancel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(DUMRPreferences.getPickerCode().equals("6748"))
        {
            try
            {
                img_dialog.cancel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A new preview dialog is built for each picked image, with no title and with
            // back-button cancel enabled.
            img_dialog = new Dialog(getContext());
            img_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            img_dialog.setCancelable(true);
            img_dialog.setContentView(R.layout.dialog_upload_profile);
            // The transparent window background lets the layout's own background shape show.
            img_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView profile = (ImageView)img_dialog.findViewById(R.id.preview_profile);
            Button upload = (Button)img_dialog.findViewById(R.id.upload);
            Button change = (Button)img_dialog.findViewById(R.id.change);

            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview closes and MainActivity opens the picker again; the new choice
                    // arrives as another event.
                    img_dialog.cancel();
                    ((MainActivity)getActivity()).pickProfilePhoto();
                }
            });

            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        File f = new File(event.getResult());
                        String path = f.getPath();
                        Log.d("PATH_PATH",path);
                        // The upload runs through ProfileUpload with the host cast to
                        // MainActivity. If anything in this block throws, including that cast, the
                        // connectivity toast is shown and the preview stays open.
                        ProfileUpload.getInstance().uploadImages((MainActivity)getActivity(),path,UPLOAD_PROFILE_PICTURE);
                        img_dialog.cancel();
                    }
                    catch (Exception e)
                    {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }
            });

            // Loads the picked local file into the preview before the dialog is shown.
            Glide.with(DUMRMaster.applicationContext).load(event.getResult()).into(profile);
            img_dialog.show();
        }
    }
}
