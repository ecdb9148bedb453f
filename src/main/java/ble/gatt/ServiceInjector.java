package ble.gatt;

import com.sec.android.desktopmode.uiservice.ble.BleAdvertiserService;

/**
 * Implemented by the service component: sets the service's injected fields.
 */
public interface ServiceInjector {
    void injectService(BleAdvertiserService service);
}
