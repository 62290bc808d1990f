// Stand-in for android.support.v7.app.ActionBar (support-v7 appcompat, not served on Maven Central):
// the action bar that AppCompatActivity.setSupportActionBar builds over the screen's Toolbar.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBar {

    private final AppCompatActivity mActivity;
    private final Toolbar mToolbar;
    private boolean mHomeButtonEnabled;

    ActionBar(AppCompatActivity activity, Toolbar toolbar) {
        mActivity = activity;
        mToolbar = toolbar;
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeButtonEnabled) {
                    mActivity.onSupportNavigateUp();
                }
            }
        });
    }

    /** Shows or hides the up (back) button at the start of the toolbar. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mToolbar.setNavigationVisible(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mHomeButtonEnabled = enabled;
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mToolbar.setTitleVisible(showTitle);
    }

    public void setHomeAsUpIndicator(int resId) {
        mToolbar.setNavigationIcon(resId);
    }
}
