/*
 * Supplies a view pager with one AttemptedFragment per question, and the page count equals the
 * size of the list passed in. The list is stored by reference, so the pages and the count follow
 * later changes to it.
 */
package app.melsavik.com.zaik_ar.adapterPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.utils.Constants;

import java.util.ArrayList;

public class AttemptedPagerAdapter extends FragmentStatePagerAdapter implements Constants {
    public ArrayList<ModelQuestions> modelQuestions = new ArrayList<>();

    public AttemptedPagerAdapter(FragmentManager fm, ArrayList<ModelQuestions> modelQuestions) {
        super(fm);
        this.modelQuestions = modelQuestions;
    }

    @Override
    public Fragment getItem(int position) {
        // Index and list reach the fragment through setFragmentPosition.
        AttemptedFragment fragment = new AttemptedFragment();
        fragment.setFragmentPosition(position, modelQuestions);
        return fragment;
    }

    @Override
    public int getCount() {
        return modelQuestions.size();
    }
}
