/*
 * Stand-in for the Android Support Library's ActionBarActivity (not served by any reachable
 * registry): the framework Activity, whose action bar is the support one.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {

    /**
     * This returns the framework ActionBar, not the support one.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
