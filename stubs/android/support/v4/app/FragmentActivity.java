package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, which Glide 3.8.0 names: Glide checks
 * "context instanceof FragmentActivity" before anything else, so the class has to load. The app
 * itself is built on androidx, whose activities are not this class, so Glide never goes further
 * with it. (The served support library cannot sit beside androidx in this build.)
 */
public class FragmentActivity extends Activity {
}
