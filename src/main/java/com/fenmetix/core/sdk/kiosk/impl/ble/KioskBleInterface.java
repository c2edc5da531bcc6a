/*
 * Runs the kiosk link as a BLE peripheral that exposes one GATT service with one characteristic,
 * advertises TLV data, and serves one central at a time. The intended order is newInstance, then
 * setAdvData, then enableReaderMode. enableReaderMode builds the service, hands it to
 * BluetoothUtility and starts advertising, and the GATT server callback then routes connections,
 * reads and writes. Incoming writes accumulate in a receive buffer that is passed to the
 * communication callback until it reports a complete message, and replies go back as
 * notifications. The reply given at connect time is stored as the characteristic value and read
 * back in slices. disableReaderMode delays its teardown, and enableReaderMode runs any teardown
 * still pending before rebuilding. The field currentBluetoothDevice decides which central's
 * requests are served.
 */
package com.fenmetix.core.sdk.kiosk.impl.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenmetix.core.internal.logic.DeviceError;
import com.fenmetix.core.internal.logic.DeviceException;
import com.fenmetix.core.internal.logic.kiosk.KioskCommunicationInterface;
import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;
import com.fenmetix.core.sdk.android.common.impl.CoreLibException;
import com.fenmetix.core.sdk.kiosk.impl.KioskCommunicationInterfaceAndroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class KioskBleInterface implements KioskCommunicationInterfaceAndroid {

    private final static Logger LOG = LoggerFactory.getLogger(KioskBleInterface.class);

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * True only after advertising was started by enableReader; the teardown clears it. While it is
     * true, enableReader does not build a second service.
     */
    private boolean isEnabled = false;

    private BluetoothUtility mBluetoothUtility;

    private CommunicationCallback communicationCallback;

    /**
     * Set by setAdvData and read by enableReader when advertising starts, so it has to be set
     * before enableReaderMode.
     */
    private List<TLVAdvertismentData> advList;

    /**
     * The receive and send buffers are both replaced on each new connection, so data from an
     * earlier central is not mixed in.
     */
    private BleRxHelper bleRXHelper = new BleRxHelper();

    private BleTxHelper bleTXHelper = new BleTxHelper();

    /**
     * The single central being served; requests from any other device are refused while this is
     * set.
     */
    private BluetoothDevice currentBluetoothDevice;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object has
     * to be created on a thread with a Looper; delayed teardowns run on that thread.
     */
    private final Handler handler = new Handler();

    private Runnable pendingTeardown;

    /**
     * Returns null instead of throwing when the constructor raises CoreLibException, so callers
     * must check the result.
     */
    public static KioskBleInterface newInstance(Context context) {
        try {
            return new KioskBleInterface(context);
        } catch (CoreLibException e) {
            LOG.warning("Kiosk BLE not available: " + e.getMessage());
            return null;
        }
    }

    private KioskBleInterface(final Context context) throws CoreLibException {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        CoreLibException.checkNonNull(bluetoothManager);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        CoreLibException.checkNonNull(mBluetoothAdapter);
        if (mBluetoothAdapter == null) {
            throw new RuntimeException();
        }

        mBluetoothUtility = new BluetoothUtility(context, bluetoothManager);
        // The advertise outcome is only logged; a failed start is not passed to the communication
        // callback.
        mBluetoothUtility.setAdvertiseCallback(new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                LOG.debug("onStartSuccess: ");
            }

            @Override
            public void onStartFailure(int errorCode) {
                LOG.debug("onStartFailure: " + errorCode);
            }
        });
        mBluetoothUtility.setGattServerCallback(new BluetoothGattServerCallback() {
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                super.onConnectionStateChange(device, status, newState);
                LOG.debug("onConnectionStateChange: " + status + ", newState: " + newState);
                // A non-success status is only logged and leaves the connection state unchanged.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        // While a central is already tracked, a repeat connect from it is ignored
                        // and any other device is disconnected, which limits the server to one
                        // central.
                        if (currentBluetoothDevice != null) {
                            if (currentBluetoothDevice.equals(device)) {
                                LOG.debug("already connected to device");
                            } else {
                                LOG.debug("onConnectionStateChange connected ignore device, disconnect from: " + device);
                                mBluetoothUtility.getGattServer().cancelConnection(device);
                            }
                            return;
                        } else {
                            // The server-side connect is issued with autoConnect off, and the
                            // device is recorded as the one to serve.
                            mBluetoothUtility.getGattServer().connect(device, false);
                            currentBluetoothDevice = device;
                        }
                        bleRXHelper = new BleRxHelper();
                        bleTXHelper = new BleTxHelper();

                        // This reply only sets the characteristic value without notifying, so the
                        // central gets the data by reading the characteristic, which goes through
                        // onCharacteristicReadRequest and BleTxHelper.
                        communicationCallback.deviceConnected(new CommunicationContinuation() {
                            @Override
                            public void reply(ByteArray data) {
                                writeCharacteristic(mBluetoothUtility.getGattServer(),
                                        UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66"),
                                        UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"),
                                        data.toArray());
                            }
                        });
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        // Only the tracked device's disconnect frees the slot; its buffers stay
                        // until the next connect replaces them.
                        if (currentBluetoothDevice != null && currentBluetoothDevice.equals(device)) {
                            currentBluetoothDevice = null;
                        } else {
                            LOG.debug("onConnectionStateChange disconnect ignore device");
                        }
                    }
                } else {
                    LOG.debug("onConnectionStateChange ERROR: " + status);
                }
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                LOG.debug("onServiceAdded: " + status);
                super.onServiceAdded(status, service);
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                    BluetoothGattCharacteristic characteristic) {
                LOG.debug("onCharacteristicReadRequest: " + characteristic.getUuid() + ", requestId: " + requestId +
                        ", offset: " + offset);
                // Devices other than the tracked one get READ_NOT_PERMITTED.
                if (!currentBluetoothDevice.equals(device)) {
                    LOG.debug("onCharacteristicReadRequest ignored");
                    mBluetoothUtility.getGattServer().sendResponse(device, requestId,
                            BluetoothGatt.GATT_READ_NOT_PERMITTED, 0, null);
                    return;
                }

                if (characteristic.getUuid().equals(UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"))) {
                    // A read at offset 0 takes a new snapshot of the characteristic value, and
                    // follow-up reads at higher offsets slice that same snapshot, so a value set
                    // mid-read does not mix two replies.
                    if (offset == 0) {
                        bleTXHelper.setArray(characteristic.getValue());
                    }
                    byte[] data = bleTXHelper.TXArray(offset);
                    // A null result means the offset lies beyond the snapshot; an offset equal to
                    // its length yields an empty array instead.
                    if (data == null) {
                        LOG.debug("onCharacteristicReadRequest invalid offset: " + offset);
                        mBluetoothUtility.getGattServer().sendResponse(device, requestId,
                                BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
                        return;
                    }
                    LOG.debug("data: " + Arrays.toString(data));
                    // The data already starts at the requested offset, so the response offset is
                    // 0. For a 100-byte snapshot, a read at offset 40 returns bytes 40 to 99.
                    mBluetoothUtility.getGattServer().sendResponse(device, requestId,
                            BluetoothGatt.GATT_SUCCESS, 0, data);
                }
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                     int requestId,
                                                     BluetoothGattCharacteristic characteristic,
                                                     boolean preparedWrite,
                                                     boolean responseNeeded,
                                                     int offset,
                                                     byte[] value) {
                LOG.debug("onCharacteristicWriteRequest: " + characteristic.getUuid() + ", requestId: " + requestId +
                        ", preparedWrite: " + preparedWrite +
                        ", responseNeeded: " + responseNeeded +
                        ", offset: " + offset + ", value: " + value.length);

                // Devices other than the tracked one get WRITE_NOT_PERMITTED, and their bytes
                // never reach the receive buffer.
                if (!currentBluetoothDevice.equals(device)) {
                    LOG.debug("onCharacteristicWriteRequest ignored");
                    mBluetoothUtility.getGattServer().sendResponse(device, requestId,
                            BluetoothGatt.GATT_WRITE_NOT_PERMITTED, 0, null);
                    return;
                }

                if (characteristic.getUuid().equals(UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"))) {
                    // Each chunk is appended in arrival order; the write's offset and
                    // preparedWrite flag are not used to place it.
                    bleRXHelper.addData(value);
                    // The callback sees everything received since the last completed message and
                    // returns true once that forms a complete message; its reply is sent as a
                    // notification to the tracked device.
                    boolean completed = communicationCallback.messageReceived(ByteSlice.of(bleRXHelper.getArray()), new CommunicationContinuation() {
                        @Override
                        public void reply(ByteArray data) {
                            notifyCharacteristicChanged(mBluetoothUtility.getGattServer(), currentBluetoothDevice,
                                    UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66"),
                                    UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"),
                                    data.toArray());
                        }
                    });
                    if (completed) {
                        LOG.debug("onCharacteristicWriteRequest: completed, " + bleRXHelper.getArray().length + " bytes received");
                        // Starting a new buffer after a completed message keeps the next message
                        // from being appended to the old one.
                        bleRXHelper = new BleRxHelper();
                    } else {
                        LOG.debug("onCharacteristicWriteRequest: not completed, " + bleRXHelper.getArray().length + " bytes received");
                    }
                }

                super.onCharacteristicWriteRequest(device, requestId, characteristic,
                        preparedWrite, responseNeeded, offset, value);

                // A success response that echoes the written value is sent whether or not
                // responseNeeded was set.
                mBluetoothUtility.getGattServer().sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, value);
            }

            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                LOG.debug("onExecuteWrite: " + device.getName() + ", requestId: " + requestId + ", execute: " + execute);
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device,
                                                 int requestId,
                                                 BluetoothGattDescriptor descriptor,
                                                 boolean preparedWrite,
                                                 boolean responseNeeded,
                                                 int offset,
                                                 byte[] value) {
                LOG.debug("onDescriptorWriteRequest: " + device.getName() + ", requestId: " + requestId + ", descriptor: " +
                        descriptor.getUuid().toString() + ", responseNeeded: " + responseNeeded
                );
                super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);

                // Descriptor writes, such as a central enabling notifications on the configuration
                // descriptor, are acknowledged with success, but the written value is not stored
                // here.
                mBluetoothUtility.getGattServer().sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        });


        // When Bluetooth is off, the system is asked to show the enable prompt; NEW_TASK is needed
        // when the context is not an Activity. The constructor does not wait for the answer, and
        // enableReader checks the adapter state again later.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enableBtIntent);
        }
    }

    @Override
    public void setAdvData(List<TLVAdvertismentData> advList) {
        this.advList = advList;
        advList.add(TLVAdvertismentData.getMobileKioskTlv());
    }

    @Override
    public void enableReaderMode(CommunicationCallback callback) {
        LOG.debug("enableReaderMode:");
        communicationCallback = callback;
        // A teardown still pending from disableReaderMode runs now, so the reader is rebuilt with
        // the new data instead of being stopped after this call.
        Runnable teardown = pendingTeardown;
        if (teardown != null) {
            handler.removeCallbacks(teardown);
            teardown.run();
        }
        enableReader();
    }

    /**
     * Does nothing if already enabled or if the adapter is off; in that case no error reaches the
     * callback, only a log line.
     */
    private void enableReader() {
        LOG.debug("enableReader: isEnabled:" + isEnabled);

        if (!isEnabled && mBluetoothAdapter.isEnabled()) {
            currentBluetoothDevice = null;
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // Write properties carry requests in, read carries the connect-time reply out, and
            // notify and indicate allow replies to be pushed.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE |
                            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE |
                            BluetoothGattCharacteristic.PROPERTY_READ |
                            BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(characteristic);
            // The standard client characteristic configuration descriptor, which lets a central
            // subscribe to notifications.
            final BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(descriptor);

            LOG.debug("enableReaderMode: addService");
            mBluetoothUtility.addService(service);
            LOG.debug("enableReaderMode: startAdvertise");
            // Any false return from startAdvertise, including one caused by the adapter turning
            // off or advertising already running, is reported as DEVICE_NOT_SUPPORTED, and
            // isEnabled stays false.
            if (mBluetoothUtility.startAdvertise(advList)) {
                isEnabled = true;
            } else {
                communicationCallback.onError(new DeviceException(
                        "The Hardware of the current device do not support BLE advertising", DeviceError.DEVICE_NOT_SUPPORTED));
            }
        } else {
            LOG.debug("enableReader: mBluetoothAdapter.isEnabled():" + mBluetoothAdapter.isEnabled());
        }
    }

    @Override
    public void disableReaderMode() {
        LOG.debug("disableReaderMode");
        // Teardown runs 200 ms later on the handler's looper thread, or at once from
        // enableReaderMode. Other calls made before then still see the reader as enabled.
        pendingTeardown = new Runnable() {
            @Override
            public void run() {
                pendingTeardown = null;
                // Every device that the manager reports as GATT-connected is disconnected, not
                // only the tracked one.
                for (BluetoothDevice bluetoothDevice : mBluetoothUtility.getBluetoothManager().getConnectedDevices(BluetoothProfile.GATT)) {
                    LOG.debug("disconnect from device: " + bluetoothDevice);
                    mBluetoothUtility.getGattServer().cancelConnection(bluetoothDevice);
                }
                currentBluetoothDevice = null;
                mBluetoothUtility.stopAdvertise();
                // cleanUp closes the GATT server and drops the queued service, so the next
                // enableReader builds and adds a new one.
                mBluetoothUtility.cleanUp();
                isEnabled = false;
            }
        };
        handler.postDelayed(pendingTeardown, 200);

    }

    /**
     * Drops the data without any signal when the server, service, characteristic, device or data
     * is missing. The false argument sends a notification, which the central does not acknowledge,
     * rather than an indication.
     */
    private static void notifyCharacteristicChanged(BluetoothGattServer gattServer, BluetoothDevice currentBluetoothDevice, UUID serviceUuid, final UUID characteristicUuid, byte[] data) {
        if (gattServer == null) {
            return;
        }
        if (gattServer.getService(serviceUuid) == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = gattServer.getService(serviceUuid).getCharacteristic(characteristicUuid);

        if (characteristic != null && currentBluetoothDevice != null && data != null) {
            characteristic.setValue(data);
            gattServer.notifyCharacteristicChanged(currentBluetoothDevice, characteristic, false);
            LOG.debug("notifyCharacteristicChanged: data size -> " + data.length);
        }
    }


    /**
     * Only sets the stored value for later reads; unlike notifyCharacteristicChanged, it does not
     * check for a missing server, service or characteristic.
     */
    private static void writeCharacteristic(BluetoothGattServer gattServer, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        LOG.debug("writeCharacteristic:" + serviceUuid.toString() + "; " + characteristicUuid.toString());
        gattServer.getService(serviceUuid).getCharacteristic(characteristicUuid).setValue(data);
    }

    /**
     * Accumulates incoming write chunks with no size limit until a new helper replaces it.
     */
    private class BleRxHelper {

        private ByteArrayOutputStream inputBuffer;

        BleRxHelper() {
            this.inputBuffer = new ByteArrayOutputStream();
        }

        void addData(byte[] data) {
            try {
                inputBuffer.write(data);
            } catch (IOException e) {
                LOG.error("BLE input buffer out of memory");
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns a new copy of all bytes received so far on each call.
         */
        byte[] getArray() {
            return inputBuffer.toByteArray();
        }
    }

    /**
     * Holds the snapshot taken at a read at offset 0 and hands out its tail for each read offset.
     */
    private class BleTxHelper {
        private int length;
        private byte[] array;

        BleTxHelper() {
            length = 0;
            array = null;
        }

        void setArray(byte[] data) {
            array = data;
            length = (array == null) ? 0 : array.length;
        }

        /**
         * For a 50-byte snapshot: offset 20 gives 30 bytes, offset 50 gives an empty array, and
         * offset 51 or a negative offset gives null. With no snapshot set, the result is an empty
         * array for any offset.
         */
        byte[] TXArray(int offset) {
            if (array == null) {
                return new byte[0];
            }
            if (offset < 0 || offset > length) {
                return null;
            }
            return Arrays.copyOfRange(array, offset, length);
        }
    }
}
