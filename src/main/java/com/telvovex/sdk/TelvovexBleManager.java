/*
 * Wraps the Nordic BLE library for one device. Service discovery finds a write and a notify
 * characteristic under a fixed service, sendFrames queues request frames on the write
 * characteristic, and each notification is appended to the current exchange frame. The frame and
 * the SDK callback stored by sendFrames are shared with the notification handler, which calls
 * onFrameComplete or onTimeout on that callback. isRequiredServiceSupported must succeed before
 * sendFrames can send anything, because it fills the characteristics, and a disconnect clears them
 * again. Only one exchange is tracked at a time: each sendFrames call replaces the previous frame
 * and callback.
 */
package com.telvovex.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.telvovex.sdk.utility.IntUtils;

import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

final class TelvovexBleManager extends BleManager {

    /**
     * The three custom UUIDs share one base and differ only in the first group: service, write,
     * notify.
     */
    static final UUID SERVICE_UUID =
            UUID.fromString("DE1A0000-3689-42F9-BDF2-D2ECB7B54469");
    static final UUID WRITE_CHARACTERISTIC_UUID =
            UUID.fromString("DE1A0001-3689-42F9-BDF2-D2ECB7B54469");
    static final UUID NOTIFY_CHARACTERISTIC_UUID =
            UUID.fromString("DE1A0002-3689-42F9-BDF2-D2ECB7B54469");
    /**
     * This is the standard Client Characteristic Configuration descriptor UUID from the Bluetooth
     * specification.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both are set in isRequiredServiceSupported and reset to null in onDeviceDisconnected;
     * sendFrames sends nothing while writeCharacteristic is null.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Result of the last service check; it also decides whether the GATT cache is cleared on
     * disconnect.
     */
    boolean supported;
    /**
     * The current exchange and its callback are replaced on each sendFrames call and read by the
     * notification handler for every incoming frame.
     */
    IGattExchangeFrame exchangeFrame;
    ITelvovexSDKCallback callback;

    TelvovexBleManager(final Context context) {
        super(context);
    }


    @Override
    protected @NonNull BleManagerGattCallback getGattCallback() {
        // This inner callback writes into the outer manager's characteristic and supported fields.
        return new TelvovexBleManagerGattCallback();
    }

    void sendFrames(
            List<byte[]> frames
            , IGattExchangeFrame exchangeFrame
            , ITelvovexSDKCallback callback
    ) {
        // Returns before storing exchangeFrame and callback, so notifications keep going to the
        // previous exchange and this call gets no callback.
        if (writeCharacteristic == null) {
            return;
        }
        // Stored before any write is queued, so a reply to the first frame already finds the new
        // frame and callback.
        this.exchangeFrame = exchangeFrame;
        this.callback = callback;
        // Each frame becomes its own write request in list order; the library's queue runs them
        // one after another, and enqueue returns without waiting for them.
        for (byte[] frame : frames) {
            Data data = new Data(frame);
            writeCharacteristic(writeCharacteristic, data)
                    .enqueue();
        }
    }


    @Override
    public void log(int priority, @NonNull String message) {
    }


    /**
     * The cache is cleared on disconnect only when the required
     * services were not found.
     */
    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // For example, if the service was not found, supported is false, so the cache is cleared
        // and the next connection discovers services afresh.
        return !supported;
    }


    private class TelvovexBleManagerGattCallback extends BleManagerGattCallback {

        @Override
        protected void initialize() {
            // Registered before notifications are enabled, so the first notification already has a
            // handler.
            setNotificationCallback(notifyCharacteristic)
                    .with(new ProfileDataCallback() {
                        @Override
                        public void onDataReceived(
                                @NonNull final BluetoothDevice device
                                , @NonNull final Data data
                        ) {

                            final byte[] responseFrame = data.getValue();
                            IntUtils.toHexString(responseFrame);

                            boolean moreFramesExpected = false;
                            try {
                                // Requires exchangeFrame to be a TelvovexGattExchangeFrame, set by
                                // sendFrames before any notification arrives.
                                moreFramesExpected =
                                        ((TelvovexGattExchangeFrame) exchangeFrame).appendFrame(responseFrame);
                            }
                            catch (final IllegalArgumentException exception) {
                                // A frame rejected by appendFrame ends the exchange as a timeout;
                                // that notification is not counted toward completion.
                                if (callback != null) {
                                    callback.onTimeout();
                                }
                                return;
                            }
                            // onFrameComplete runs when appendFrame returns false, as it does
                            // for the last frame, or when the frame reports itself complete.
                            if ((!moreFramesExpected
                                    || ((TelvovexGattExchangeFrame) exchangeFrame).isComplete()
                            )
                                    && callback != null) {
                                callback.onFrameComplete();
                            }
                        }


                        @Override
                        public void onInvalidDataReceived(
                                @NonNull final BluetoothDevice device
                                , @NonNull final Data data
                        ) {

                            final byte[] responseFrame = data.getValue();
                            IntUtils.toHexString(responseFrame);
                            // Data the library marks as invalid also ends the exchange as a
                            // timeout.
                            if (callback != null) {
                                callback.onTimeout();
                            }
                        }
                    });

            // A failure goes to onEnableFailed, which ignores it.
            enableNotifications(notifyCharacteristic)
                    .fail(this::onEnableFailed)
                    .enqueue();
        }


        @Override
        public boolean isRequiredServiceSupported(
                @NonNull final BluetoothGatt gatt
        ) {

            // If the service is absent, the characteristics keep their current values, which
            // onDeviceDisconnected resets to null.
            final BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service != null) {
                writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
            }
            int rxProperties = 0;
            boolean writeRequest = false;
            if (writeCharacteristic != null) {
                final int rxProperty = writeCharacteristic.getProperties();
                // Only PROPERTY_WRITE (0x08) counts; a characteristic that offers
                // write-without-response alone fails this check.
                writeRequest = (rxProperty & BluetoothGattCharacteristic.PROPERTY_WRITE)
                        > 0;
            }
            boolean txNotify = false;
            if (notifyCharacteristic != null) {
                final int txProperty = notifyCharacteristic.getProperties();
                // Either bit passes: with READ 0x02 and NOTIFY 0x10 the mask is 0x12, so
                // properties 0x10 give 0x10 > 0 (true) while 0x08 give 0 (false).
                rxProperties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                txNotify = (txProperty & rxProperties) > 0;
            }
            // All four conditions must hold. For example, a present write characteristic without
            // the 0x08 bit makes supported false even when notify passes.
            supported = (writeCharacteristic != null) && writeRequest &&
                    (notifyCharacteristic != null) && txNotify;
            return supported;
        }


        @Override
        protected void onDeviceDisconnected() {
            // Clearing these makes sendFrames return without sending until services are found
            // again.
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }


        @Override
        protected void onServicesInvalidated() {
            // abstract in ble 2.7; the characteristics are dropped in onDeviceDisconnected, which the library calls too
        }


        private void onEnableFailed(
                final BluetoothDevice device
                , final int status
        ) {
            // empty
        }
    }
}
