/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.view;

public class View {
    public int semRoundedCorners;
    public int semRoundedCornerColorCorners;
    public int semRoundedCornerColor;

    public void semSetRoundedCorners(int corners) {
        semRoundedCorners = corners;
    }

    public void semSetRoundedCornerColor(int corners, int color) {
        semRoundedCornerColorCorners = corners;
        semRoundedCornerColor = color;
    }
}
