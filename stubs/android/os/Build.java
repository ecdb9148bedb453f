/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.os;

public class Build {
    public static class VERSION {
        /** The vendor platform's version; 0 until the run sets it. */
        public static int SEM_PLATFORM_INT;
    }
}
