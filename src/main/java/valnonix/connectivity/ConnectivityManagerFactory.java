/*
 * Builds ConnectivityManager instances from injected providers. Each get() call resolves the
 * desktop mode manager, display manager, state holder and handler providers at once and creates a
 * new manager. The session-listener map provider is instead wrapped with DoubleCheck.lazy, so it
 * is resolved only on that manager's first use and then reused.
 */
package valnonix.connectivity;

import android.os.Handler;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import java.util.Map;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {

    public final Provider<Map<ConnectionType, SessionListener>> sessionsProvider;
    public final Provider<SemDesktopModeManager> desktopModeManagerProvider;
    public final Provider<DisplayManagerWrapper> displayManagerProvider;
    public final Provider<DeviceStateHolder> stateProvider;
    public final Provider<Handler> handlerProvider;

    public ConnectivityManagerFactory(
            Provider<Map<ConnectionType, SessionListener>> sessionsProvider,
            Provider<SemDesktopModeManager> desktopModeManagerProvider,
            Provider<DisplayManagerWrapper> displayManagerProvider,
            Provider<DeviceStateHolder> stateProvider,
            Provider<Handler> handlerProvider
    ) {
        this.sessionsProvider = sessionsProvider;
        this.desktopModeManagerProvider = desktopModeManagerProvider;
        this.displayManagerProvider = displayManagerProvider;
        this.stateProvider = stateProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public ConnectivityManager get() {
        // Every call returns a new ConnectivityManager; the factory itself keeps no instance.
        return newInstance(
                DoubleCheck.lazy(this.sessionsProvider),
                this.desktopModeManagerProvider.get(),
                this.displayManagerProvider.get(),
                this.stateProvider.get(),
                this.handlerProvider.get()
        );
    }

    /**
     * Only stores the providers; nothing is resolved until get() is called.
     */
    public static ConnectivityManagerFactory create(
            Provider<Map<ConnectionType, SessionListener>> sessionsProvider,
            Provider<SemDesktopModeManager> desktopModeManagerProvider,
            Provider<DisplayManagerWrapper> displayManagerProvider,
            Provider<DeviceStateHolder> stateProvider,
            Provider<Handler> handlerProvider
    ) {
        return new ConnectivityManagerFactory(
                sessionsProvider,
                desktopModeManagerProvider,
                displayManagerProvider,
                stateProvider,
                handlerProvider
        );
    }

    /**
     * mutableState is accepted as Object and cast, so an argument that is not a DeviceStateHolder
     * fails here with ClassCastException rather than at compile time.
     */
    public static ConnectivityManager newInstance(
            Lazy<Map<ConnectionType, SessionListener>> sessionsProvider,
            SemDesktopModeManager desktopModeManager,
            DisplayManagerWrapper displayManager,
            Object mutableState,
            Handler handler
    ) {
        return new ConnectivityManager(
                sessionsProvider,
                desktopModeManager,
                displayManager,
                (DeviceStateHolder) mutableState,
                handler
        );
    }

}
