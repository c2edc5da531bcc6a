/*
 * Wraps one Bluetooth adapter's LE advertiser and GATT server so the kiosk code can run as a BLE
 * peripheral. Callers first set the advertise and GATT server callbacks and queue services with
 * addService. startAdvertise then opens the GATT server with those services and begins
 * advertising, so both callbacks must be set before it runs. The advertising flag blocks a second
 * start until stopAdvertise clears it. cleanUp stops advertising, empties and closes the server
 * and forgets the queued services, so the next start needs its services added again.
 */
package com.fenmetix.core.sdk.kiosk.impl.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData;
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class BluetoothUtility {

    /**
     * Logs under KioskBleInterface's logger, so messages from this class appear under that class's
     * name.
     */
    private final static Logger LOG = LoggerFactory.getLogger(KioskBleInterface.class);

    private final static String BLUETOOTH_ADAPTER_NAME = "fenmetixKIOSK";

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothManager bluetoothManager;

    /**
     * Set as soon as startAdvertising is requested, not when the advertise callback reports
     * success, so it stays true even if the stack later fails to start.
     */
    private boolean advertising;

    private BluetoothLeAdvertiser bluetoothLeAdvertiser;

    private BluetoothGattServer gattServer;

    private Context context;

    private AdvertiseCallback advertiseCallback;

    private BluetoothGattServerCallback gattServerCallback;

    /**
     * Queued services are added, in insertion order, to each GATT server that startGattServer
     * opens; a service added while a server is open does not reach that server.
     */
    private ArrayList<BluetoothGattService> advertisingServices;

    BluetoothUtility(Context context, BluetoothManager bluetoothManager) {
        this.context = context;
        this.advertising = false;
        this.bluetoothManager = bluetoothManager;
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.advertisingServices = new ArrayList<>();
    }

    /**
     * Each step checks its own state first, so calling this before any start only clears the empty
     * service list.
     */
    void cleanUp() {
        LOG.debug("cleanUp");
        if (getAdvertising()) {
            stopAdvertise();
        }
        if (gattServer != null) {
            gattServer.clearServices();
            gattServer.close();
        }
        advertisingServices.clear();
    }

    private boolean getAdvertising() {
        return advertising;
    }

    void setAdvertiseCallback(AdvertiseCallback advertiseCallback) {
        this.advertiseCallback = advertiseCallback;
    }

    void setGattServerCallback(BluetoothGattServerCallback gattServerCallback) {
        this.gattServerCallback = gattServerCallback;
    }

    boolean startAdvertise(List<TLVAdvertismentData> advList) {
        LOG.debug("startAdvertise");
        // The adapter is renamed before any check, so even a call that returns false leaves the
        // adapter name changed.
        bluetoothAdapter.setName(BLUETOOTH_ADAPTER_NAME);
        // Returns false if already advertising, if the adapter is off, if multiple advertisement
        // is unsupported or if no advertiser is available; the rename is the only change in those
        // cases.
        if (getAdvertising()) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled() || advertising) {
            return false;
        }
        if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
            return false;
        }
        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (bluetoothLeAdvertiser == null) {
            return false;
        }
        // The GATT server is opened before advertising starts, so it already exists when a scanner
        // sees the advertisement and connects.
        startGattServer();
        AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
        AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
        // The main advertisement carries only the 128-bit service UUID; TX power and device name
        // are left out of it.
        advertiseDataBuilder.setIncludeTxPowerLevel(false);
        advertiseDataBuilder.setIncludeDeviceName(false);
        advertiseDataBuilder.addServiceUuid(new ParcelUuid(UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66")));
        LOG.debug("advertisement data: " + Arrays.toString(TLVAdvertismentData.getDataFromList(advList)));
        advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        advertiseSettingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseData.Builder advertiseScanResponseBuilder = new AdvertiseData.Builder();
        // The TLV bytes travel as service data under the same UUID in the scan response, which
        // scanners receive only when they send a scan request.
        advertiseScanResponseBuilder.addServiceData(new ParcelUuid(UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66")), TLVAdvertismentData.getDataFromList(advList));
        // Success or failure arrives later through advertiseCallback; this method returns true
        // once the request has been made.
        bluetoothLeAdvertiser.startAdvertising(advertiseSettingsBuilder.build(),
                advertiseDataBuilder.build(),
                advertiseScanResponseBuilder.build(),
                advertiseCallback);
        advertising = true;
        return true;
    }

    void stopAdvertise() {
        LOG.debug("stopAdvertise");
        // With the adapter off, nothing is stopped and the flag stays true, so a later
        // startAdvertise still returns false.
        if (getAdvertising() && bluetoothAdapter.isEnabled()) {
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
            advertising = false;
        }
    }

    BluetoothGattServer getGattServer() {
        return gattServer;
    }

    private void startGattServer() {
        LOG.debug("startGattServer");
        gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
        for (int i = 0; i < advertisingServices.size(); i++) {
            gattServer.addService(advertisingServices.get(i));
        }
    }

    /**
     * Takes effect only at the next startGattServer call.
     */
    void addService(BluetoothGattService service) {
        this.advertisingServices.add(service);
    }

    BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }
}
