/*
 * Runs a three-page intro slider with a circle indicator and previous/next buttons. Creating the
 * screen records the intro session as seen in DUMRPreferences. The page-change listener keeps the
 * buttons in step with the current page, and the next button reads its own label to decide between
 * paging forward and opening SplashActivity.
 */
package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.adapterPager.InstitutePagerAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;

import me.relex.circleindicator.CircleIndicator;

public class InstituteIntro extends AppCompatActivity {

    /**
     *Intro slides are shown in a ViewPager with a circle indicator.
     */
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private Button prev,nxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_intro);
        // Saved as soon as the screen is created, before any slide is viewed, so leaving early
        // still counts the intro as shown.
        DUMRPreferences.saveIntroSession("true");
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        indicator=(CircleIndicator) findViewById(R.id.indicator);
        prev=(Button)findViewById(R.id.prev);
        nxt=(Button)findViewById(R.id.nxt);
        viewPager.setAdapter(new InstitutePagerAdapter(this));
        indicator.setViewPager(viewPager);
        // The pager starts on the first page, which has no previous slide, so the back button
        // begins hidden.
        prev.setVisibility(View.GONE);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
            }
        });
        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label acts as the state here: only onPageSelected sets "SKIP", on the third
                // page, so the button pages forward until then.
                if (nxt.getText().equals("SKIP")){
                    startActivity(new Intent(InstituteIntro.this,SplashActivity.class));
                }else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
            }
        });


/**
Updates the navigation buttons for the selected page.
*/
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions past 2 match no branch and leave both buttons as they were.
                if (position==0){
                    nxt.setText("NEXT>>");
                    prev.setVisibility(View.GONE);
                }else if (position==1){
                    nxt.setText("NEXT>>");
                    prev.setVisibility(View.VISIBLE);
                }else if (position==2){
                    prev.setVisibility(View.VISIBLE);
                    nxt.setText("SKIP");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
