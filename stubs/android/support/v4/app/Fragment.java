package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which Glide 3.8.0 names in its overloads of
 * Glide.with; the app passes contexts and androidx views, never this class.
 */
public class Fragment {
}
