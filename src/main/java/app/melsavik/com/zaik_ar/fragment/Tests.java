/*
 * Builds a two-tab pager inside this fragment, with PracticeTest as the first tab and
 * AttemptedTest as the second, each titled by the string given to the adapter.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.adapter.ChatPagerAdapter;
import app.melsavik.com.zaik_ar.tabs.AttemptedTest;
import app.melsavik.com.zaik_ar.tabs.PracticeTest;

/**
 * Student tests screen: practice and attempted tests as tabs. The tabs take either main screen as host.
 */
public class Tests extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Linked before the adapter is set; the tab layout follows the pager's adapter change and
        // takes its titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Selected and unselected tabs get the same colour, so the text colour does not mark the
        // selected tab.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorAccent), ContextCompat.getColor(getContext(), R.color.colorAccent));
        // The child manager nests the tab fragments in this fragment, so they go with it when it
        // is replaced.
        ChatPagerAdapter adapter = new ChatPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PracticeTest(), "Practice Test");
        adapter.addFragment(new AttemptedTest(), "Attempted Test");
        viewPager.setAdapter(adapter);
        return view;
    }
}
