/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.service.quicksettings;

public class TileService {
    /** Asks the panel to redraw the tile's detail view; no panel is shown here. */
    public void semUpdateDetailView() {
    }
}
