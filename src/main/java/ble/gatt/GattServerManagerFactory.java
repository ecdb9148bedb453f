/*
 * Dagger factory that builds GattServerManager from three providers. Each get() fetches every
 * dependency from its provider again and returns a new manager.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;

import javax.inject.Provider;

import valnonix.connectivity.ConnectivityManager;

import dagger.internal.Factory;

public final class GattServerManagerFactory implements Factory<GattServerManager> {

    public final Provider<Context> contextProvider;
    public final Provider<ConnectivityManager> connectionManagerProvider;
    public final Provider<Handler> handlerProvider;

    public GattServerManagerFactory(Provider<Context> contextProvider,
            Provider<ConnectivityManager> connectionManagerProvider,
            Provider<Handler> handlerProvider) {
        this.contextProvider = contextProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public GattServerManager get() {
        return newInstance(contextProvider.get(), connectionManagerProvider.get(), handlerProvider.get());
    }

    public static GattServerManagerFactory create(Provider<Context> contextProvider,
            Provider<ConnectivityManager> connectionManagerProvider,
            Provider<Handler> handlerProvider) {
        return new GattServerManagerFactory(contextProvider, connectionManagerProvider, handlerProvider);
    }

    /**
     * Builds directly from values that are already resolved; get() delegates here, while create
     * only wraps the providers and builds nothing.
     */
    public static GattServerManager newInstance(Context context, ConnectivityManager connectionManager, Handler handler) {
        return new GattServerManager(context, connectionManager, handler);
    }
}
