// Stand-in for the Android support library's android.support.v4.app.FragmentPagerAdapter (no
// registry here serves the support library). Like the library's, it keeps each page's fragment in
// the fragment manager and detaches the page that is no longer shown.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private Fragment currentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    /**
     * Shows the page's fragment in the container (added the first time, attached again later) and
     * detaches the page shown before.
     */
    public void setPrimaryItem(ViewGroup container, int position) {
        // getItem runs on every page switch. The library calls it only for pages the manager does
        // not hold yet.
        Fragment fragment = getItem(position);
        if (fragment == currentPrimaryItem) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentPrimaryItem != null) {
            transaction.detach(currentPrimaryItem);
        }
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        transaction.commitNowAllowingStateLoss();
        currentPrimaryItem = fragment;
    }
}
