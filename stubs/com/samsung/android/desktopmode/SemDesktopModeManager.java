/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package com.samsung.android.desktopmode;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The desktop mode service, handed out as the system service "desktopmode". The device (the run)
 * changes its state with setDesktopModeState, which tells every registered listener.
 */
public class SemDesktopModeManager {
    public interface DesktopModeListener {
        void onDesktopModeStateChanged(SemDesktopModeState state);
    }

    private final List<DesktopModeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile SemDesktopModeState state = new SemDesktopModeState(1, 0);
    private volatile Bundle lastMessage;

    public SemDesktopModeState getDesktopModeState() {
        return state;
    }

    public void setDesktopModeState(SemDesktopModeState newState) {
        state = newState;
        for (DesktopModeListener listener : listeners) {
            listener.onDesktopModeStateChanged(newState);
        }
    }

    public void registerListener(DesktopModeListener listener) {
        listeners.add(listener);
    }

    /** Takes a command message; the last one stays readable for the run. */
    public Bundle sendMessage(Bundle message) {
        lastMessage = message;
        return new Bundle();
    }

    public Bundle getLastMessage() {
        return lastMessage;
    }
}
