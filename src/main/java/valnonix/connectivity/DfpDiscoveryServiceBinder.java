/*
 * Keeps a bound connection to the external service named by DOP_DISCOVERY_COMPONENT and runs
 * discovery calls on it, handing callbacks to DexUtils.runOnMainThread with mHandler. runOnService
 * runs a call at once when a proxy exists; otherwise it queues the call in pendingCalls and starts
 * a bind. The queue is flushed after the connection registers the listener's ServiceCallback. A
 * false bind result, binding death, null binding, bind timeout or a RemoteException while linking
 * leads to scheduleRetry, whose delay doubles per attempt; retryCount resets on connection. Binder
 * death instead rebinds at once and calls onServiceRebound.
 */
package valnonix.connectivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import desktop.DexFeatures;
import desktop.DexUtils;
import desktop.DmsLog;
import dfp.DeviceData;
import dfp.DfpService;
import dfp.ServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

public class DfpDiscoveryServiceBinder {
    public final ServiceStateListener callback;

    /**
     * Five minutes converted to 300000 ms, the ceiling for the retry delay.
     */
    public static final long RETRY_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
    public final Handler handler;
    public final Context context;
    /**
     * Result of the last bindService call; cleared when unbinding.
     */
    public boolean bound;
    /**
     * Proxy set only after a successful connection and cleared in unbindService; while it is null,
     * calls wait in pendingCalls.
     */
    public DfpService service;
    /**
     * Exponent of the retry backoff; reset to 0 when a connection succeeds.
     */
    public int retryCount;

    public final DfpDiscoveryServiceBinder.BinderProxyFactory binderFactory;
    /**
     * Kept as one instance so that hasCallbacks and removeCallbacks match what scheduleRetry
     * posted.
     */
    public final Runnable retryRunnable = this::bindServiceAsync;
    /**
     * Calls made while no proxy existed; they run in insertion order once connected.
     */
    public final List<RemoteCallback<DfpService>> pendingCalls = new ArrayList<>();

    public final IBinder.DeathRecipient deathRecipient;

    /**
     * Posted 5000 ms after bindService reports success. If onServiceConnected has not removed it
     * by then, a retry is scheduled.
     */
    public final Runnable bindTimeoutRunnable;

    public DfpDiscoveryServiceBinder(Context context, Handler handler,
                                     ServiceStateListener callback,
                                     DfpDiscoveryServiceBinder.BinderProxyFactory binderFactory) {
        this.bindTimeoutRunnable = this::onBindTimeout;
        this.bound = false;
        this.retryCount = 0;
        this.context = context;
        this.callback = callback;
        this.binderFactory = binderFactory;
        this.handler = handler;
        this.deathRecipient = () -> onBinderDied(callback);
    }

    public final void handleRemoteException(RemoteException e) {
        DmsLog.errorWithThrowable("[DMS_UI]DfpDiscoveryServiceBinder", "handleRemoteException()", e);
    }

    /**
     * Each callback hands its work to DexUtils.runOnMainThread with mHandler instead of acting on
     * the calling thread.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DexUtils.runOnMainThread(handler, () -> handleServiceConnected(binder));
        }

        private void handleServiceConnected(IBinder binder) {
            // A second connection while a proxy is held is ignored. Otherwise the backoff count
            // resets and both the timeout and any pending retry are cancelled.
            if (service != null) return;
            retryCount = 0;
            handler.removeCallbacks(bindTimeoutRunnable);
            handler.removeCallbacks(retryRunnable);
            try {
                // If the binder is already dead, linkToDeath throws RemoteException; service then
                // stays null, and the binding is dropped and retried.
                binder.linkToDeath(deathRecipient, 0);
                service = binderFactory.asService(binder);
                if (DexFeatures.debugEnabled) {
                    DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "onServiceConnected(), mService=" + service);
                }
                // The service callback is registered before queued calls run. A RemoteException
                // from one queued call is logged without stopping the rest.
                if (service != null) {
                    registerCallback(service, callback.getServiceCallback());
                    pendingCalls.forEach(this::dispatchCallback);
                    pendingCalls.clear();
                }
            } catch (RemoteException e) {
                DmsLog.errorWithThrowable("[DMS_UI]DfpDiscoveryServiceBinder", "Lost connection to the service", e);
                unbindServiceAsync();
                scheduleRetry();
            }
        }

        private void dispatchCallback(RemoteCallback<DfpService> r) {
            try {
                r.accept(service);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}

        @Override
        public void onBindingDied(ComponentName name) {
            DexUtils.runOnMainThread(handler, () -> handleBindingDied(name));
        }

        private void handleBindingDied(ComponentName name) {
            DmsLog.warn("[DMS_UI]DfpDiscoveryServiceBinder", "Binding died of '" + name + "', try reconnecting");
            scheduleRetry();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            DexUtils.runOnMainThread(handler, () -> handleNullBinding(name));
        }

        private void handleNullBinding(ComponentName name) {
            DmsLog.warn("[DMS_UI]DfpDiscoveryServiceBinder", "Null binding of '" + name + "', try reconnecting");
            scheduleRetry();
        }
    };

    public static final ComponentName DOP_DISCOVERY_COMPONENT = ComponentName.createRelative("com.sec.android.app.dexonpc", ".discovery.DOPDiscoveryService");

    private void onBindTimeout() {
        DmsLog.warn("[DMS_UI]DfpDiscoveryServiceBinder", "Binder supposed established connection but actual connection to service timed out, trying again");
        scheduleRetry();
    }

    private void bindService() {
        // While a timeout is pending, a bind is already waiting for onServiceConnected, so
        // repeated requests such as several queued calls do not restart it.
        if (handler.hasCallbacks(bindTimeoutRunnable)) return;
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "bindService(), mService=" + service);
        }
        unbindServiceAsync();
        handler.removeCallbacks(retryRunnable);
        Intent serviceIntent = new Intent().setComponent(DOP_DISCOVERY_COMPONENT);

        try {
            // A false result schedules a retry; an IllegalArgumentException is only logged and
            // schedules none.
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (bound) handler.postDelayed(bindTimeoutRunnable, 5000L);
            else scheduleRetry();
        } catch (IllegalArgumentException e) {
            DmsLog.errorWithThrowable("[DMS_UI]DfpDiscoveryServiceBinder", "Failed to bind service", e);
        }
    }

    private void unbindService() {
        // Timers are cancelled before the early return, so even a binder with nothing bound drops
        // a pending retry. The callback is unregistered while the proxy is still usable, then the
        // binding is released and the death link removed. unlinkToDeath throws
        // NoSuchElementException when no link exists.
        handler.removeCallbacks(bindTimeoutRunnable);
        handler.removeCallbacks(retryRunnable);
        if (!bound && service == null) return;
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "unbindService(), mBound=" + bound + ", mService=" + service);
        }
        if (service != null) {
            unregisterCallback(service);
        }
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        if (service != null) {
            try {
                service.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException e) {
                DmsLog.errorWithThrowable("[DMS_UI]DfpDiscoveryServiceBinder", "Failed to unlink death recipient", e);
            }
            service = null;
        }
    }

    public final void scheduleRetry() {
        // A retry that is already pending absorbs further failures without raising retryCount.
        // Delays: retryCount 0 gives 1000 ms, 1 gives 2000, 3 gives 8000, and 9 would give 512000,
        // which is capped to 300000.
        if (handler.hasCallbacks(retryRunnable)) return;
        // Exponential backoff starting at one second, capped at RETRY_TIMEOUT_MS
        long timeout = (long) Math.min(Math.scalb(1000, retryCount), RETRY_TIMEOUT_MS);
        handler.postDelayed(retryRunnable, timeout);
        retryCount += 1;
        DmsLog.warn("[DMS_UI]DfpDiscoveryServiceBinder", "Failed to bind service on attempt " + retryCount + " will try again in " + timeout + "ms");
    }

    /**
     * Binder death is reported on a binder thread, so the rebind is handed to runOnMainThread.
     */
    private void onBinderDied(ServiceStateListener callback) {
        DmsLog.warn("[DMS_UI]DfpDiscoveryServiceBinder", "Binder died, reconnecting");
        DexUtils.runOnMainThread(handler, () -> retryAfterDeath(callback));
    }

    /**
     * Runs the retry at once instead of through scheduleRetry, so no backoff applies and
     * retryCount is unchanged, then tells the listener the service is being rebound.
     */
    private void retryAfterDeath(ServiceStateListener callback) {
        retryRunnable.run();
        callback.onServiceRebound();
    }

    public void startScanningAsync() {
        runOnService(this::startScanning3);
    }

    /**
     * After starting a scan, the device data the service currently holds is passed straight to the
     * ServiceCallback's onDeviceFound.
     */
    private void startScanning3(DfpService service) throws RemoteException {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "startScanning()");
        }
        service.startScanning();
        callback.getServiceCallback().onDeviceFound(service.getDeviceData());
    }

    public void stopScanningAsync() {
        runOnService(DfpDiscoveryServiceBinder::stopScanning3);
    }

    public static void stopScanning3(DfpService service) throws RemoteException {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "stopScanning()");
        }
        service.stopScanning();
    }

    public void unbindServiceAsync() {
        DexUtils.runOnMainThread(handler, this::unbindService);
    }

    public void bindServiceAsync() {
        DexUtils.runOnMainThread(handler, this::bindService);
    }

    public final void runOnService(RemoteCallback<DfpService> call) {
        DexUtils.runOnMainThread(handler, () -> dispatchToService(call));
    }

    private void dispatchToService(RemoteCallback<DfpService> call) {
        if (service != null) {
            try {
                call.accept(service);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        } else {
            // Without a proxy, the call waits and a bind is requested; the call runs when
            // handleServiceConnected flushes the queue.
            pendingCalls.add(call);
            bindServiceAsync();
        }
    }

    /**
     * A RemoteException from registering or unregistering is logged and not rethrown.
     */
    public final void registerCallback(DfpService service, ServiceCallback callback) {
        try {
            if (DexFeatures.debugEnabled) {
                DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "registerCallback(), callback=" + callback);
            }
            service.registerCallback(callback);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public final void unregisterCallback(DfpService service) {
        try {
            if (DexFeatures.debugEnabled) {
                DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "unregisterCallback()");
            }
            service.unregisterCallback();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public void connectAsync(DeviceData deviceData) {
        runOnService(service -> connect(deviceData, service));
    }

    public static void connect(DeviceData deviceData, DfpService service) throws RemoteException {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "connect(), deviceData=" + deviceData);
        }
        service.connect(deviceData);
    }

    public void disconnectAsync(DeviceData deviceData) {
        runOnService(service -> disconnect3(deviceData, service));
    }

    public static void disconnect3(DeviceData deviceData, DfpService service) throws RemoteException {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DfpDiscoveryServiceBinder", "disconnect(), deviceData=" + deviceData);
        }
        service.disconnect(deviceData);
    }

    /**
     * Like Consumer but allowed to throw RemoteException, which dispatchToService and the queue
     * flush catch and log.
     */
    @FunctionalInterface
    public interface RemoteCallback<T> {
        void accept(T value) throws RemoteException;
    }

    /**
     * Turns a raw IBinder into a DfpService through DfpService.Proxy.fromBinder; the binder uses
     * the instance passed to its constructor.
     */
    public static class BinderProxyFactory {
        public DfpService asService(IBinder binder) {
            return DfpService.Proxy.fromBinder(binder);
        }
    }
}
