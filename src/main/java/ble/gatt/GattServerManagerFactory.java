package ble.gatt;

import android.content.Context;
import android.os.Handler;

import provider.ProviderHolder;

import valnonix.connectivity.ConnectivityManager;

import factory.ComponentFactory;

public final class GattServerManagerFactory implements ComponentFactory<GattServerManager> {

    public final ProviderHolder<Context> contextProvider;
    public final ProviderHolder<ConnectivityManager> connectionManagerProvider;
    public final ProviderHolder<Handler> handlerProvider;

    public GattServerManagerFactory(ProviderHolder<Context> contextProvider,
            ProviderHolder<ConnectivityManager> connectionManagerProvider,
            ProviderHolder<Handler> handlerProvider) {
        this.contextProvider = contextProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public GattServerManager get() {
        return newInstance(contextProvider.get(), connectionManagerProvider.get(), handlerProvider.get());
    }

    public static GattServerManagerFactory create(ProviderHolder<Context> contextProvider,
            ProviderHolder<ConnectivityManager> connectionManagerProvider,
            ProviderHolder<Handler> handlerProvider) {
        return new GattServerManagerFactory(contextProvider, connectionManagerProvider, handlerProvider);
    }

    public static GattServerManager newInstance(Context context, ConnectivityManager connectionManager, Handler handler) {
        return new GattServerManager(context, connectionManager, handler);
    }
}
