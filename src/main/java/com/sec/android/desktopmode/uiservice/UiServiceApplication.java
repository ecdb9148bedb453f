/*
 * Creates the app component with this application and exposes it through generatedComponent, which
 * Hilt's entry point accessors use to reach it. onCreate builds the managed configuration receiver
 * through that component and keeps it in a field.
 */
package com.sec.android.desktopmode.uiservice;

import android.app.Application;

import com.sec.android.desktopmode.uiservice.settings.ManagedConfigReceiver;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The application and holder of the app's component, as Hilt's generated application is.
 */
public class UiServiceApplication extends Application implements GeneratedComponentManager<Object> {
    public final UiServiceComponent component = new UiServiceComponent(this);
    public ManagedConfigReceiver managedConfigReceiver;

    @Override
    public Object generatedComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        managedConfigReceiver = component.createManagedConfigReceiver();
    }
}
