// Stand-in for the Android support library's android.support.v4.app.FragmentManager: hands each call
// to the framework's android.app.FragmentManager, which holds the support fragments' Host fragments
// and the back stack.
package android.support.v4.app;

public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment host = manager.findFragmentByTag(tag);
        return host == null ? null : ((Fragment.Host) host).fragment;
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }
}
