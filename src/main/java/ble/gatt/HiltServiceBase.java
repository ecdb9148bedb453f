/*
 * Base service that creates its Hilt component manager lazily and injects the service from the
 * generated component before the platform onCreate runs.
 */
package ble.gatt;

import android.app.Service;

import com.sec.android.desktopmode.uiservice.ble.BleAdvertiserService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltServiceBase extends Service implements GeneratedComponentManager<Object> {
    public final Object componentLock = new Object();
    public volatile ServiceComponentManager componentManager;
    public boolean injected = false;

    /**
     * Double-checked locking: the volatile field lets the common path skip the lock, and the
     * second check under componentLock ensures only one manager is created when threads race.
     */
    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    /**
     * Overridable hook; componentManager calls it at most once per instance.
     */
    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    // Injects the service once through the generated component.
    public void inject() {
        // The flag makes repeated calls inject only once. The generated component is cast to
        // ServiceInjector, and this service to BleAdvertiserService as the injection target.
        if (!this.injected) {
            this.injected = true;
            ServiceInjector injector = (ServiceInjector) generatedComponent();
            BleAdvertiserService self = UnsafeCasts.unsafeCast(this);
            injector.injectService(self);
        }
    }

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate(), so fields are set before any setup that follows
        // it.
        inject();
        super.onCreate();
    }
}
