package ir.alirezabdn.wp7progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the WP7ProgressBar view library, which no registry here serves: a horizontal
 * ProgressBar with only the members the app calls. showProgressBar() starts its moving indeterminate
 * animation, hideProgressBar() stops it.
 */
public class WP7ProgressBar extends ProgressBar
{
    public WP7ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_Holo_ProgressBar_Horizontal);
    }

    public void showProgressBar() {
        setIndeterminate(true);
    }

    public void hideProgressBar() {
        setIndeterminate(false);
    }
}
