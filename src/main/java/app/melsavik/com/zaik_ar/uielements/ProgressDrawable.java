package app.melsavik.com.zaik_ar.uielements;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.melsavik.com.zaik_ar.DUMRMaster;

/**
 * This class gives access to some default progress indicators.
 */
public class ProgressDrawable {
    // SingleTon
    private static volatile ProgressDrawable Instance = null;

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static ProgressDrawable getInstance(){
        //Double check locking pattern
        if(Instance == null){ //Check for the first time
            synchronized (ProgressDrawable.class){   //Check for the second time.
                //if there is no instance available... create new one
                if(Instance == null) Instance = new ProgressDrawable();
            }
        }
        return Instance;
    }

    /**
     * Returns the default drawable from Android SDK for Indeterminate state
     * @return   Progress drawable
     */
    public Drawable getProgressBarIndeterminate(){
        int[] attrs = new int[]{android.R.attr.indeterminateDrawable};
        Drawable drawable;
        // The styled attributes are read through the application-wide DUMRMaster instance, so the
        // drawable reflects the app's theme, not an activity theme.
        TypedArray ta = DUMRMaster.getInstance().obtainStyledAttributes(android.R.style.Widget_ProgressBar, attrs);
        try {
            drawable = ta.getDrawable(0);
        } finally {
            // The TypedArray is recycled even if getDrawable throws, and the drawable is read
            // before recycling.
            ta.recycle();
        }
        return drawable;
    }
}
