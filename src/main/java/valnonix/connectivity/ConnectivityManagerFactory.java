package valnonix.connectivity;

import android.os.Handler;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;

import factory.ComponentFactory;
import factory.ProviderUtils;
import lazy.ListenerProvider;
import provider.ProviderHolder;

import java.util.Map;

/**
 * Builds a ConnectivityManager from providers. Each get() resolves the providers again and returns
 * a new manager.
 */
public final class ConnectivityManagerFactory implements ComponentFactory<ConnectivityManager> {

    public final ProviderHolder<Map<ConnectionType, SessionListener>> sessionsProvider;
    public final ProviderHolder<SemDesktopModeManager> desktopModeManagerProvider;
    public final ProviderHolder<DisplayManagerWrapper> displayManagerProvider;
    public final ProviderHolder<DeviceStateHolder> stateProvider;
    public final ProviderHolder<Handler> handlerProvider;

    public ConnectivityManagerFactory(
            ProviderHolder<Map<ConnectionType, SessionListener>> sessionsProvider,
            ProviderHolder<SemDesktopModeManager> desktopModeManagerProvider,
            ProviderHolder<DisplayManagerWrapper> displayManagerProvider,
            ProviderHolder<DeviceStateHolder> stateProvider,
            ProviderHolder<Handler> handlerProvider
    ) {
        this.sessionsProvider = sessionsProvider;
        this.desktopModeManagerProvider = desktopModeManagerProvider;
        this.displayManagerProvider = displayManagerProvider;
        this.stateProvider = stateProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public ConnectivityManager get() {
        // The session listener map is wrapped rather than resolved here. The manager calls get()
        // on it each time it needs listeners.
        return newInstance(
                ProviderUtils.toListenerProvider(this.sessionsProvider),
                this.desktopModeManagerProvider.get(),
                this.displayManagerProvider.get(),
                this.stateProvider.get(),
                this.handlerProvider.get()
        );
    }

    public static ConnectivityManagerFactory create(
            ProviderHolder<Map<ConnectionType, SessionListener>> sessionsProvider,
            ProviderHolder<SemDesktopModeManager> desktopModeManagerProvider,
            ProviderHolder<DisplayManagerWrapper> displayManagerProvider,
            ProviderHolder<DeviceStateHolder> stateProvider,
            ProviderHolder<Handler> handlerProvider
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
     * mutableState is typed Object and cast. Anything other than a DeviceStateHolder throws
     * ClassCastException.
     */
    public static ConnectivityManager newInstance(
            ListenerProvider<Map<ConnectionType, SessionListener>> sessionsProvider,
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
