/*
 * Stand-in for the Android Support Library's Fragment (not served by any reachable registry): the
 * framework Fragment.
 */
package android.support.v4.app;

/**
 * The support Fragment does not extend the framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
