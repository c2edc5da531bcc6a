package com.telvovex.sdk;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Adapts Nordic BLE manager callbacks to the SDK's ILockDeviceCallback, reporting the
 * TelvovexBluetoothDevice given at construction instead of the raw BluetoothDevice each callback
 * receives. setCallback must run before any event arrives, because every handler first checks the
 * listener and throws EcoConnectException with CALLBACK_NOT_INITIALIZED while it is null. onError
 * additionally maps numeric error codes to ErrorCode values and chooses which message to forward.
 */
final class DeviceCallback implements BleManagerCallbacks {

    /**
     * The device passed to the listener for every event, whatever BluetoothDevice the BLE manager
     * supplies.
     */
    private TelvovexBluetoothDevice device;
    /**
     * Null until setCallback is called; each handler below depends on it being set first.
     */
    private ILockDeviceCallback callback;

    /* Constructor */
    DeviceCallback(TelvovexBluetoothDevice device) {
        this.device = device;

    }

    void setCallback(ILockDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBonded(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            // The exception is thrown inside the BLE manager's callback, so it reaches whatever
            // code invoked that callback rather than the SDK user.
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onBonded(device);
    }

    @Override
    public void onBondingFailed(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onBondingFailed(device);
    }

    @Override
    public void onBondingRequired(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onBondingRequired(device);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onDeviceConnected(device);

    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onDeviceConnecting(device);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onDeviceDisconnected(device);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onDeviceDisconnecting(device);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onDeviceNotSupported(device);
    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onDeviceReady(device);
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String message, int errorCode) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        // Stays UNKNOWN_ISSUE only when the switch reaches its default branch.
        ErrorCode internalError = ErrorCode.UNKNOWN_ISSUE;

        // Known codes replace the library's message with the ErrorCode's own text, for example 8
        // forwards GATT_CONN_TIMEOUT with GATT_CONN_TIMEOUT's message.
        switch (errorCode) {

            case 0:
                // Code 0 is still delivered through onError, carrying GATT_SUCCESS.
                internalError = ErrorCode.GATT_SUCCESS;
                break;
            case 1:
                internalError = ErrorCode.GATT_CONN_L2C_FAILURE;
                break;
            case 8:
                internalError = ErrorCode.GATT_CONN_TIMEOUT;
                break;
            case 19:
                internalError = ErrorCode.GATT_CONN_TERMINATE_PEER_USER;
                break;
            case 22:
                internalError = ErrorCode.GATT_CONN_TERMINATE_LOCAL_HOST;
                break;
            case 34:
                internalError = ErrorCode.GATT_CONN_LMP_TIMEOUT;
                break;
            case 62:
                internalError = ErrorCode.GATT_CONN_FAIL_ESTABLISH;
                break;
            case 133:
                internalError = ErrorCode.GATT_ERROR;
                break;
            case 256:
                internalError = ErrorCode.GATT_CONN_CANCEL;
                break;
            default:
                // unknown codes keep the original message
                callback.onError(device, message, internalError);
                return;
        }

        callback.onError(device, internalError.getErrorMessage(), internalError);
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        callback.onLinkLossOccurred(device);
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice, boolean optionalServicesFound) {
        if (callback == null) {
            throw new EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED);

        }
        // optionalServicesFound is forwarded unchanged alongside the wrapped device.
        callback.onServicesDiscovered(device, optionalServicesFound);
    }
}
