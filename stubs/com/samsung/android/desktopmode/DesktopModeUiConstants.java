/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package com.samsung.android.desktopmode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The platform's desktop mode UI constants. Type numbers are unique across the *_TYPE_* groups. */
public class DesktopModeUiConstants {
    public static final int EXTRA_DESKTOP_MODE_SOURCE_KEYBOARD_SHORTCUT = 0;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_NOTIFICATION = 1;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_HDMI_MODE = 2;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_SETTINGS = 3;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_TILE = 4;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_TOGGLE = 5;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_FMM = 6;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_DEX_PANEL = 7;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_WELCOME = 8;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_BIXBY = 9;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_CONNECTIVITY_ACTIVITY = 10;
    public static final int EXTRA_DESKTOP_MODE_SOURCE_BIXBY_ROUTINES = 11;
    public static final int EXTRA_DESKTOP_MODE_STATE_DISABLED = 0;
    public static final int EXTRA_DESKTOP_MODE_STATE_ENABLED = 1;
    public static final int EXTRA_DESKTOP_MODE_STATE_UPDATE = 2;
    public static final int NOTIFICATION_TYPE_SPEN = 100;
    public static final int NOTIFICATION_TYPE_TOUCHPAD = 101;
    public static final int NOTIFICATION_TYPE_WIRELESS_DEX = 102;
    public static final int NOTIFICATION_TYPE_TOUCHPAD_SPEN_AVAILABLE = 103;
    public static final int NOTIFICATION_TYPE_TOUCHPAD_AVAILABLE = 104;
    public static final int ACTIVITY_TYPE_TOUCHPAD = 200;
    public static final int ACTIVITY_TYPE_WELCOME = 201;
    public static final int NAVBAR_ICON_TYPE_TOUCHPAD = 300;
    public static final String ACTION_DESKTOP_MODE_UPDATE_REQUEST = "com.samsung.android.desktopmode.action.DESKTOP_MODE_UPDATE_REQUEST";
    public static final String ACTION_DEX_RUNNING_NOTIFICATION_PRESSED = "com.samsung.android.desktopmode.action.DEX_RUNNING_NOTIFICATION_PRESSED";
    public static final String ACTION_SPEN_NOTIFICATION_PRESSED = "com.samsung.android.desktopmode.action.SPEN_NOTIFICATION_PRESSED";
    public static final String ACTION_SPEN_NOTIFICATION_CHANGE_MODE_PRESSED = "com.samsung.android.desktopmode.action.SPEN_NOTIFICATION_CHANGE_MODE_PRESSED";
    public static final String ACTION_TOUCHPAD_NOTIFICATION_PRESSED = "com.samsung.android.desktopmode.action.TOUCHPAD_NOTIFICATION_PRESSED";
    public static final String ACTION_TOUCHPAD_AVAILABLE_NOTIFICATION_PRESSED = "com.samsung.android.desktopmode.action.TOUCHPAD_AVAILABLE_NOTIFICATION_PRESSED";
    public static final String EXTRA_DESKTOP_MODE_SOURCE = "com.samsung.android.desktopmode.extra.DESKTOP_MODE_SOURCE";
    public static final String EXTRA_DESKTOP_MODE_STATE = "com.samsung.android.desktopmode.extra.DESKTOP_MODE_STATE";
    public static final String EXTRA_NEW_DEX_MODE_STATE = "com.samsung.android.desktopmode.extra.NEW_DEX_MODE_STATE";
    public static final int OVERLAY_TYPE_ANY = 400;
    public static final int OVERLAY_TYPE_MODE_CHANGE_SCREEN_MIRRORING_ON = 401;
    public static final int OVERLAY_TYPE_MODE_CHANGE_SCREEN_MIRRORING_OFF = 402;
    public static final int OVERLAY_TYPE_LOADING_SCREEN_ENTER = 403;
    public static final int OVERLAY_TYPE_LOADING_SCREEN_EXIT = 404;
    public static final int OVERLAY_TYPE_INTRO_SCREEN = 405;
    public static final int OVERLAY_TYPE_BLACK_SCREEN = 406;
    public static final int OVERLAY_WHERE_ANY = 0;
    public static final int OVERLAY_WHERE_ALL = 1;
    public static final int OVERLAY_WHERE_INTERNAL = 2;
    public static final int OVERLAY_WHERE_EXTERNAL = 3;
    public static final int DIALOG_TYPE_ANY = 500;
    public static final int DIALOG_TYPE_TOUCHPAD = 501;
    public static final int DIALOG_TYPE_SPEN = 502;
    public static final int DIALOG_TYPE_SECURED_APP = 503;
    public static final int DIALOG_TYPE_TABLET_INITIAL_HDMI_CONNECTION = 504;
    public static final int DIALOG_TYPE_TABLET_INITIAL_POGO_CONNECTION = 505;
    public static final int DIALOG_TYPE_WIRELESS_DEX_CONNECTION_FREQUENCY = 506;
    public static final int DIALOG_TYPE_START_TOUCHPAD_NOTI = 507;
    public static final int DIALOG_TYPE_DOCK_TA_WARNING_NOT_FAST_CHARGER = 508;
    public static final int DIALOG_TYPE_DISPLAY_UNSUPPORT = 509;
    public static final int DIALOG_TYPE_START_TOUCHPAD_NAVBAR = 510;
    public static final int DIALOG_TYPE_WIRELESS_DEX_LOW_PERFORMANCE = 511;
    public static final int DIALOG_TYPE_STABILIZER_MODE = 512;
    public static final int UI_TYPE_NONE = 600;
    public static final String MESSAGE_KEY_COMMAND = "command";
    public static final int MESSAGE_COMMAND_MINIMIZE_TASKS = 0;

    /** The name of the *_TYPE_* constant with this value, or the number when there is none. */
    public static String typeToString(int type) {
        for (Field field : DesktopModeUiConstants.class.getFields()) {
            try {
                if (field.getName().contains("_TYPE_") && field.getType() == int.class
                        && Modifier.isStatic(field.getModifiers()) && field.getInt(null) == type) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return Integer.toString(type);
    }
}
