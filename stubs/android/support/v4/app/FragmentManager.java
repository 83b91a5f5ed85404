// Stand-in for the Android support library's android.support.v4.app.FragmentManager (no registry
// here serves the support library). It hands on to the framework's android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    private final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns the framework's FragmentTransaction. The library returns its own support class.
     */
    public FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }
}
