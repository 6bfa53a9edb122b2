// Stand-in for the Android support library's android.support.v4.app.FragmentActivity: a framework
// Activity whose support FragmentManager works through the framework's fragment manager.
package android.support.v4.app;

import android.app.Activity;

/**
 * A new wrapper on each call, unlike the support library, which gives the same manager every time.
 */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** Back pops the fragment back stack first, as the support library's FragmentActivity does. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
