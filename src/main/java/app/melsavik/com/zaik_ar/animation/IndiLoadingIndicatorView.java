package app.melsavik.com.zaik_ar.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading indicator declared in layouts (id avi): an indeterminate progress spinner.
 */
public class IndiLoadingIndicatorView extends ProgressBar {

    public IndiLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
