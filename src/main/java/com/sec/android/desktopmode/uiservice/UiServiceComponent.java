/*
 * Wires the app's objects by hand in the shape of a Hilt singleton component. The main handler,
 * the P2P looper and ConnectivityManager sit behind DoubleCheck providers, so each is created on
 * first get and then shared. The display manager and session map providers build new objects on
 * each call. The component also serves the entry points for settings, device state, activity
 * injection and service components, and its inner ServiceC injects BleAdvertiserService.
 */
package com.sec.android.desktopmode.uiservice;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.knox.SemEnterpriseDeviceManager;
import com.sec.android.desktopmode.uiservice.activity.ModeToggleActivity;
import com.sec.android.desktopmode.uiservice.ble.BleAdvertiserService;
import com.sec.android.desktopmode.uiservice.settings.ManagedConfigReceiver;
import com.sec.android.desktopmode.uiservice.settings.SettingRegistry;
import com.sec.android.desktopmode.uiservice.settings.Settings2.SettingValue;
import com.sec.android.desktopmode.uiservice.settings.SettingsProvider;
import com.sec.android.desktopmode.uiservice.settings.SettingsRepository;
import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;

import java.util.Map;

import javax.inject.Provider;

import ble.gatt.BleAdvertiser;
import ble.gatt.GattServerManagerFactory;
import ble.gatt.ServiceInjector;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import desktop.DeviceState;
import ui.BaseActivity;
import valnonix.connectivity.ConnectionType;
import valnonix.connectivity.ConnectivityListener;
import valnonix.connectivity.ConnectivityManager;
import valnonix.connectivity.ConnectivityManagerFactory;
import valnonix.connectivity.DeviceStateHolder;
import valnonix.connectivity.SessionListener;
import valnonix.connectivity.WifiDisplaySessionListener;

/**
 * The app's singleton component, written the way Hilt generates one: it builds the singletons
 * through their factories and serves the entry points and the service component.
 */
public class UiServiceComponent implements GeneratedComponent, SettingsProvider.RepositoryProvider,
        DeviceState.ServiceProvider, ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        BaseActivity.ActivityInjector {
    public final Application application;
    /**
     * DoubleCheck memoizes: the first get creates the Handler on the main looper, and later gets
     * return that same Handler.
     */
    public final Provider<Handler> mainHandler = DoubleCheck.provider((Provider<Handler>) () -> new Handler(Looper.getMainLooper()));
    /**
     * The "p2p" HandlerThread starts only on the first getLooper call, and nothing here quits it,
     * so its looper stays for the process.
     */
    public final Provider<Looper> p2pLooper = DoubleCheck.provider((Provider<Looper>) this::startP2pThread);
    public final Provider<ConnectivityManager> connectivityManager;
    public final GattServerManagerFactory gattServerManagerFactory;

    public UiServiceComponent(Application application) {
        this.application = application;
        // Not memoized: each get builds a new wrapper, so the session listener and
        // ConnectivityManagerFactory may each receive their own.
        final Provider<DisplayManagerWrapper> displayManager = () -> new DisplayManagerWrapper(application);
        // Holds only the Wi-Fi listener. It gets ConnectivityManager through DoubleCheck.lazy
        // because the manager is built from this very map. The lookup waits until the listener
        // first reports, when connectivityManager is assigned and the cycle is broken.
        final Provider<Map<ConnectionType, SessionListener>> sessions = () -> ImmutableMap.of(ConnectionType.WIFI,
                new WifiDisplaySessionListener(application, displayManager.get(),
                        DoubleCheck.lazy((Provider<ConnectivityListener>) this::getConnectivityManager), mainHandler.get()));
        connectivityManager = DoubleCheck.provider(ConnectivityManagerFactory.create(sessions,
                this::getDesktopModeManager, displayManager, DeviceStateHolder::new, mainHandler));
        // Shares the single ConnectivityManager and main handler with the rest of the component.
        gattServerManagerFactory = GattServerManagerFactory.create(() -> application, connectivityManager, mainHandler);
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager.get();
    }

    private Looper startP2pThread() {
        final HandlerThread thread = new HandlerThread("p2p");
        thread.start();
        return thread.getLooper();
    }

    /**
     * One preference file backs every repository and ManagedConfigReceiver. getSharedPreferences
     * returns the same instance per name, so values written by one are seen by the others.
     */
    public SharedPreferences restrictedPreferences() {
        return application.getSharedPreferences("restricted_settings", Context.MODE_PRIVATE);
    }

    @Override
    public SettingsRepository create() {
        // A new repository on each call, but over the same two preference files, so all
        // repositories share their data.
        return new SettingsRepository(application.getSharedPreferences("settings", Context.MODE_PRIVATE), restrictedPreferences());
    }

    public ManagedConfigReceiver createManagedConfigReceiver() {
        return new ManagedConfigReceiver(application, getDesktopModeManager(),
                application.getSystemService(RestrictionsManager.class),
                (SemEnterpriseDeviceManager) application.getSystemService("enterprise_policy"), restrictedPreferences());
    }

    @Override
    public WifiP2pManager getP2pManager() {
        return application.getSystemService(WifiP2pManager.class);
    }

    @Override
    public SemDesktopModeManager getDesktopModeManager() {
        return (SemDesktopModeManager) application.getSystemService("desktopmode");
    }

    @Override
    public Looper getLooper() {
        return p2pLooper.get();
    }

    @Override
    public void injectModeToggleActivity(ModeToggleActivity activity) {
        activity.desktopModeManager = getDesktopModeManager();
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        // The service passed in is ignored. Each build returns a new ServiceC that uses this
        // component's singletons.
        return new ServiceComponentBuilder() {
            @Override
            public ServiceComponentBuilder service(Service service) {
                return this;
            }

            @Override
            public ServiceComponent build() {
                return new ServiceC();
            }
        };
    }

    /** The service component: injects BleAdvertiserService. */
    public class ServiceC implements GeneratedComponent, ServiceComponent, ServiceInjector {
        @Override
        public void injectService(BleAdvertiserService service) {
            // Read once at injection through a fresh repository, so a restricted value wins over
            // the user's. With neither stored, uuid is null and the field is set to the empty
            // string.
            final SettingValue<String> uuid = create().get(SettingRegistry.WIRELESS_DEX_UUID);
            service.mWirelessDexUuid = uuid == null ? "" : uuid.getValue();
            // The lambda reads mWirelessDexUuid when it is called, not now, and each call builds a
            // new BleAdvertiser around gattServerManagerFactory.get().
            service.mAdvertiserProvider = () -> new BleAdvertiser(application, gattServerManagerFactory.get(), service.mWirelessDexUuid);
        }
    }
}
