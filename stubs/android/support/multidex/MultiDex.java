// Stand-in for the Android support library's android.support.multidex.MultiDex (no registry here
// serves the support library). On this host every class loads from the one class path, so there
// are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    /**
     * Does nothing here. On older Android the library's install loads the APK's secondary dex
     * files.
     */
    public static void install(Context context) {
    }
}
