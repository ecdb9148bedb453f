/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.hardware.display;

/** A parameter the display reports on connection; the app reads none. */
public class SemWifiDisplayParameter {
}
