/*
 * Hosts a two-tab chat screen. A ViewPager is filled through ChatPagerAdapter with a RecentChats
 * page and a MemberList page, and the TabLayout is linked to it. Creating the view adjusts the
 * host activity's toolbar, and each resume reports a screen view.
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

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.ChatPagerAdapter;
import app.melsavik.com.zaik_ar.tabs.MemberList;
import app.melsavik.com.zaik_ar.tabs.RecentChats;

public class Chat extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChatPagerAdapter viewPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same host fallback as the batch list. A ClassCastException on MainActivity switches to
        // TeacherMainActivity, which is given different toolbar arguments.
        try{
            ((MainActivity) getActivity()).toggleToolbar(0,3);
        }
        catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0,0);
        }
        View view = inflater.inflate(R.layout.fragment_chat,container,false);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The selected and unselected colours are the same, so the active tab is not marked by its
        // text colour.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorAccent), ContextCompat.getColor(getContext(), R.color.colorAccent));
        setupViewPager(viewPager);
        return view;
    }
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle, not to
        // the activity's.
        viewPagerAdapter = new ChatPagerAdapter(getChildFragmentManager());
        // The order of the addFragment calls sets the tab order, so Recent Chats is index 0 and
        // Members is index 1.
        viewPagerAdapter.addFragment(new RecentChats(),"Recent Chats");
        viewPagerAdapter.addFragment(new MemberList(),"Members");
        viewPager.setAdapter(viewPagerAdapter);
        setPager();
    }
    private void setPager(){
        // Index 0 opens the pager on Recent Chats.
        viewPager.setCurrentItem(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        DUMRMaster.getInstance().trackScreenView("RECENT CHATS");
    }
}
