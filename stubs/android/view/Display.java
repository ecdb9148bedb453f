/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.view;

public final class Display {
    public int getType() {
        return 0;
    }

    /** The display's type, as the framework keeps it. */
    public int semGetType() {
        return getType();
    }
}
