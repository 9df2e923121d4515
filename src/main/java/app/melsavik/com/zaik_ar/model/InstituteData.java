/*
 * Lists the three pages of the institute profile pager, each constant holding the layout resource
 * its page inflates, read back through getLayoutResId.
 */
package app.melsavik.com.zaik_ar.model;

import app.melsavik.com.zaik_ar.R;

/**
 * Profile viewpager datasets.
 */

public enum InstituteData {

    PROFILE(R.layout.pager_profile),
    DETAILS(R.layout.pager_institute_details),
    CONTACT_US(R.layout.pager_contact_us);

    private int mTitleResId;
    private int mLayoutResId;

    InstituteData(int layoutResId) {
        mLayoutResId = layoutResId;
    }
    public int getLayoutResId() {
        return mLayoutResId;
    }
}
