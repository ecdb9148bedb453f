/*
 * Exposes constants as public static fields of a holder that cannot be instantiated, and turns
 * integer type codes into text. The static initializer passes BASE_CLASS, this class and TAG to
 * the inherited loadStaticFields, so any filling happens when the class is first initialized. No
 * line here assigns the fields, so one left unset keeps its Java default, 0 for ints and null for
 * Strings. typeToString asks the class named by BASE_CLASS for a name by reflection and otherwise
 * falls back to the plain number.
 */
package com.sec.android.desktopmode.uiservice.util;

import desktop.DexFeatures;
import desktop.StaticFieldLoader;

import org.joor.Reflect;
import org.joor.ReflectException;

public class RefDesktopModeUiConstants extends StaticFieldLoader {
    /**
     * Passed to both loadStaticFields and logException, so failures from field setup and from
     * typeToString are logged under one tag.
     */
    private static final String TAG = "[DMS_UI]RefDesktopModeUiConstants";
    /**
     * Fully qualified name used twice: as the source handed to loadStaticFields and as the class
     * whose static typeToString is called by reflection. It is resolved by name at run time.
     */
    private static final String BASE_CLASS = "com.samsung.android.desktopmode.DesktopModeUiConstants";

    // Sources of desktop mode changes
    public static int EXTRA_DESKTOP_MODE_SOURCE_KEYBOARD_SHORTCUT;
    public static int EXTRA_DESKTOP_MODE_SOURCE_NOTIFICATION;
    public static int EXTRA_DESKTOP_MODE_SOURCE_HDMI_MODE;
    public static int EXTRA_DESKTOP_MODE_SOURCE_SETTINGS;
    public static int EXTRA_DESKTOP_MODE_SOURCE_TILE;
    public static int EXTRA_DESKTOP_MODE_SOURCE_TOGGLE;
    public static int EXTRA_DESKTOP_MODE_SOURCE_FMM;
    public static int EXTRA_DESKTOP_MODE_SOURCE_DEX_PANEL;
    public static int EXTRA_DESKTOP_MODE_SOURCE_WELCOME;
    public static int EXTRA_DESKTOP_MODE_SOURCE_BIXBY;
    public static int EXTRA_DESKTOP_MODE_SOURCE_CONNECTIVITY_ACTIVITY;
    public static int EXTRA_DESKTOP_MODE_SOURCE_BIXBY_ROUTINES;

    // Desktop mode states
    public static int EXTRA_DESKTOP_MODE_STATE_DISABLED;
    public static int EXTRA_DESKTOP_MODE_STATE_ENABLED;
    public static int EXTRA_DESKTOP_MODE_STATE_UPDATE;

    // Types for notification
    public static int NOTIFICATION_TYPE_SPEN;
    public static int NOTIFICATION_TYPE_TOUCHPAD;
    public static int NOTIFICATION_TYPE_WIRELESS_DEX;
    public static int NOTIFICATION_TYPE_TOUCHPAD_SPEN_AVAILABLE;
    public static int NOTIFICATION_TYPE_TOUCHPAD_AVAILABLE;

    // Types for activity
    public static int ACTIVITY_TYPE_TOUCHPAD;
    public static int ACTIVITY_TYPE_WELCOME;

    // Types for navbar icon.
    public static int NAVBAR_ICON_TYPE_TOUCHPAD;

    // Broadcast actions and extras
    public static String ACTION_DESKTOP_MODE_UPDATE_REQUEST;
    public static String ACTION_DEX_RUNNING_NOTIFICATION_PRESSED;
    public static String ACTION_SPEN_NOTIFICATION_PRESSED;
    public static String ACTION_SPEN_NOTIFICATION_CHANGE_MODE_PRESSED;
    public static String ACTION_TOUCHPAD_NOTIFICATION_PRESSED;
    public static String ACTION_TOUCHPAD_AVAILABLE_NOTIFICATION_PRESSED;
    public static String EXTRA_DESKTOP_MODE_SOURCE;
    public static String EXTRA_DESKTOP_MODE_STATE;
    public static String EXTRA_NEW_DEX_MODE_STATE;

    // Types for overlay
    public static int OVERLAY_TYPE_ANY;
    public static int OVERLAY_TYPE_MODE_CHANGE_SCREEN_MIRRORING_ON;
    public static int OVERLAY_TYPE_MODE_CHANGE_SCREEN_MIRRORING_OFF;
    public static int OVERLAY_TYPE_LOADING_SCREEN_ENTER;
    public static int OVERLAY_TYPE_LOADING_SCREEN_EXIT;
    public static int OVERLAY_TYPE_INTRO_SCREEN;
    public static int OVERLAY_TYPE_BLACK_SCREEN;

    // Where for overlay
    public static int OVERLAY_WHERE_ANY;
    public static int OVERLAY_WHERE_ALL;
    public static int OVERLAY_WHERE_INTERNAL;
    public static int OVERLAY_WHERE_EXTERNAL;

    // Types for dialog
    public static int DIALOG_TYPE_ANY;
    public static int DIALOG_TYPE_TOUCHPAD;
    public static int DIALOG_TYPE_SPEN;
    public static int DIALOG_TYPE_SECURED_APP;
    public static int DIALOG_TYPE_TABLET_INITIAL_HDMI_CONNECTION;
    public static int DIALOG_TYPE_TABLET_INITIAL_POGO_CONNECTION;
    public static int DIALOG_TYPE_WIRELESS_DEX_CONNECTION_FREQUENCY;
    public static int DIALOG_TYPE_START_TOUCHPAD_NOTI;
    public static int DIALOG_TYPE_DOCK_TA_WARNING_NOT_FAST_CHARGER;
    public static int DIALOG_TYPE_DISPLAY_UNSUPPORT;
    public static int DIALOG_TYPE_START_TOUCHPAD_NAVBAR;
    public static int DIALOG_TYPE_WIRELESS_DEX_LOW_PERFORMANCE;
    public static int DIALOG_TYPE_STABILIZER_MODE;

    // Types for UI
    public static int UI_TYPE_NONE;

    // Message keys and commands
    public static String MESSAGE_KEY_COMMAND;
    public static int MESSAGE_COMMAND_MINIMIZE_TASKS;

    static {
        // These fields are not final constants, so reading any of them from outside triggers class
        // initialization first, and this call returns before the read proceeds.
        loadStaticFields(BASE_CLASS, RefDesktopModeUiConstants.class, TAG);
    }

    /**
     * Private and empty, because the class only holds static members and is never instantiated.
     */
    private RefDesktopModeUiConstants() {

    }

    /**
     * Shorthand for the non-verbose form: while DexFeatures.debugEnabled is false it returns only
     * the decimal number, for example "3" for 3, with no reflective call.
     */
    public static String typeToString(int type) {
        return typeToString(type, false);
    }

    /**
     * Asks BASE_CLASS for a readable name only when DexFeatures.debugEnabled or verbose is set, because
     * that needs a reflective call. On a ReflectException it logs the error and falls back to
     * the decimal number.
     */
    public static String typeToString(int type, boolean verbose) {
        if (DexFeatures.debugEnabled || verbose) {
            try {
                return Reflect.onClass(BASE_CLASS).call("typeToString", type).get();
            } catch (ReflectException e) {
                logException(TAG, e);
            }
        }
        // Reached when neither flag is set or when the reflective call threw.
        return Integer.toString(type);
    }
}
