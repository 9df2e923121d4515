/*
 * Supplies a ViewPager with one inflated page per InstituteData constant, in declaration order, so
 * adding a constant adds a page. Each page is inflated without being attached, added to the
 * container by hand and returned as its own key. isViewFromObject checks that key by identity, and
 * destroyItem removes it.
 */
package app.melsavik.com.zaik_ar.adapterPager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.melsavik.com.zaik_ar.model.InstituteData;

/**
 * Intro pages of InstituteIntro: one page per InstituteData layout.
 */
public class InstitutePagerAdapter extends PagerAdapter {

    private final Context context;

    public InstitutePagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position indexes values(), so position 0 shows the first constant's layout.
        View page = LayoutInflater.from(context).inflate(InstituteData.values()[position].getLayoutResId(), container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return InstituteData.values().length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
