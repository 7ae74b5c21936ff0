// Stand-in for the support library's AppCompatActivity, which no registry here serves: an Activity
// with the one member the app calls beyond it.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /**
     * Returns the platform FragmentManager, not the support library's own.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
