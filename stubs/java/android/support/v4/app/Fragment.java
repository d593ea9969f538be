package android.support.v4.app;

/**
 * A compile-time stand-in for the old support library's Fragment, which is not taken here:
 * AndPermission's with(...) overloads name it, and the app calls only the Activity and Context
 * ones, so javac needs the class to tell the overloads apart.
 */
public class Fragment {
}
