// Stand-in for android.support.v7.app.AppCompatActivity (support-v7 appcompat, not served on Maven
// Central): the wallet SDK's screens extend it. It sits on support-v4 r7's FragmentActivity (which gives
// getSupportFragmentManager) and adds the support action bar that wraps the screen's own Toolbar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        mSupportActionBar = toolbar == null ? null : new ActionBar(this, toolbar);
    }

    public ActionBar getSupportActionBar() {
        return mSupportActionBar;
    }

    /** Called when the toolbar's up button is pressed; there is no parent screen to go up to here. */
    public boolean onSupportNavigateUp() {
        return false;
    }
}
