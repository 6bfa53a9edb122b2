// Stand-in for the Android support library's android.support.v4.app.Fragment (no registry serves the
// version this code needs). The framework's android.app.Fragment does the work: its getActivity() is
// final and returns Activity, so this class is not one itself but is carried by a framework fragment
// (Host) that the support FragmentManager adds, and that hands its view and onResume to this one.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    Host host = new Host();

    public Fragment() {
        host.fragment = this;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final Bundle getArguments() {
        return host.getArguments();
    }

    public void setArguments(Bundle args) {
        host.setArguments(args);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    /** The framework fragment that carries a support fragment. */
    public static class Host extends android.app.Fragment {

        Fragment fragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (fragment == null) {
                // Re-created by the framework with the activity: make the support fragment again
                // through its public no-argument constructor, as the support library does.
                try {
                    fragment = (Fragment) Class.forName(savedInstanceState.getString("fragment")).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                fragment.host = this;
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("fragment", fragment.getClass().getName());
        }

        /**
         * Only onCreateView and onResume are passed on. A support-library Fragment also receives
         * onCreate, onStart, onPause, onDestroy and the other callbacks.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }
    }
}
