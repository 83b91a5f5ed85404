// Stand-in for the Android support library's android.support.v4.app.Fragment (no registry here
// serves the support library). The framework's android.app.Fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
