/*
 * Shows the institute's profile screen: it fills a layout with the logo, description, phone and
 * email kept in preferences and makes rows launch outside actions such as a phone call, an email
 * chooser, a web page or the store listing. onCreateView first sets the host activity's toolbar,
 * then binds the views, then wires clicks, data and ripple effects in that order inside one try
 * block. onResume logs the screen view each time the fragment returns to the foreground.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AboutInstitute extends Fragment implements Constants {

    private TextView discription;
    private TextView phone;
    private TextView email;
    private TextView visit_website;
    private RelativeLayout ab_version;
    private RelativeLayout ab_call;
    private RelativeLayout ab_email;
    private RelativeLayout ab_link;
    private RelativeLayout ab_playstore;
    private TextView version;
    private TextView rate_us;
    private ImageView image;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host may be either activity type: the cast to MainActivity throws when it is not
        // one, and the catch retries as TeacherMainActivity with different toolbar arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 14);
        } catch (Exception ex) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 11);
        }
        View view = inflater.inflate(R.layout.fragment_institute, container, false);
        image = (ImageView) view.findViewById(R.id.image);
        discription = (TextView) view.findViewById(R.id.description);
        phone = (TextView) view.findViewById(R.id.phone);
        email = (TextView) view.findViewById(R.id.email);
        visit_website = (TextView) view.findViewById(R.id.visit_website);
        version = (TextView) view.findViewById(R.id.version);
        rate_us = (TextView) view.findViewById(R.id.rate_us);
        ab_version = (RelativeLayout) view.findViewById(R.id.ab_version);
        ab_call = (RelativeLayout) view.findViewById(R.id.ab_call);
        ab_email = (RelativeLayout) view.findViewById(R.id.ab_email);
        ab_link = (RelativeLayout) view.findViewById(R.id.ab_link);
        ab_playstore = (RelativeLayout) view.findViewById(R.id.ab_playstore);
        // Because one try covers all three steps, an exception in setOnClick skips setData and
        // setRippleEffect, leaving the view bound but empty while the fragment still shows.
        try {
            setOnClick();
            setData();
            setRippleEffect();
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void setOnClick() {
        ab_call.setOnClickListener(view -> {
            // ACTION_CALL places the call directly rather than opening the dialer, so it depends
            // on the app holding the phone-call permission.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+DUMRPreferences.getInstituteMobile()));
            startActivity(callIntent);
        });
        ab_link.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://institute.example/"));
            startActivity(browserIntent);
        });
        ab_email.setOnClickListener(view -> {
            // SENDTO with a mailto URI limits the chooser to email apps and pre-fills the
            // recipient from preferences; the subject is left blank.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",DUMRPreferences.getInstituteEmail(), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            getContext().startActivity(Intent.createChooser(emailIntent, null));
        });
        ab_playstore.setOnClickListener(view -> {
            // The market scheme opens this app's listing in the store app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.melsavik.com.zaik_ar"));
            startActivity(browserIntent);
        });
    }

    private void setData() {
      // The stored logo value is a file name appended to a fixed server path; a stored name of
      // logo.png becomes that path followed by logo.png.
      String logo =   "https://institute.example/web_admin/assets/images/profile/" +
               DUMRPreferences.getInstituteLogo();
        // Loads with the application context so the request is not tied to this fragment's
        // lifecycle; the placeholder shows while loading and the error icon if the load fails.
        Glide
                .with(DUMRMaster.applicationContext)
                .load(logo)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(image);

        discription.setText(DUMRPreferences.getInstituteAbout());
        phone.setText(DUMRPreferences.getInstituteMobile());
        email.setText(DUMRPreferences.getInstituteEmail());
        // Version and rating texts are fixed strings, not read from the package or from resources.
        version.setText("Version 2");
        rate_us.setText("Rate us on PlayStore");
    }

    private void setRippleEffect() {
        // The description ripple uses alpha 0.9, far stronger than the 0.2 used on the five rows
        // below.
        MaterialRippleLayout.on(discription)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.9f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(ab_version)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(ab_call)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(ab_email)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(ab_link)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .create();

        MaterialRippleLayout.on(ab_playstore)
                .rippleColor(getContext().getResources().getColor(R.color.app_purple_bg))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a launched call, mail or browser screen logs
        // another view.
        DUMRMaster.getInstance().trackScreenView("INSTITUTE PROFILE");

    }
}
