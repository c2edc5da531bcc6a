/*
 * Receives BLE scan callbacks from the no.nordicsemi scanner library and forwards them to one
 * ILockScanCallback listener. Single and batched results both go through handleScanResult. It
 * parses the raw advertisement bytes into AD structures and reports each TelvovexBluetoothDevice
 * among them after filling in its device, scan result, address and discovery time. Raw scan
 * failure codes are turned into ErrorCode values. The listener may be null; results are then
 * parsed but nothing is reported.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.models.ADStructure;
import com.telvovex.sdk.parsers.ADPayloadParser;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Bluetooth LE Scan Callback class to override the corresponding method for the scan results.
 */
final class LockScanCallback extends ScanCallback
{
    // PROPERTIES
    private ILockScanCallback callback;

    // CONSTRUCTOR
    LockScanCallback(final ILockScanCallback callback)
    {
        super();
        // Kept as given; null is allowed because every use below checks it first.
        this.callback = callback;
    }

    // PUBLIC FUNCTIONS
    /**
     * Notifies the callback that the scan is complete.
     */
    void notifyScanComplete()
    {
        // Read the field once into a local so the null check and the call use the same reference.
        final ILockScanCallback callback = this.callback;
        if (callback != null)
        {
            callback.onScanComplete();
        }
    }

    /**
     * Parses the advertisement data of a scan result and reports every Telvovex device found in it.
     */
    void handleScanResult(final ScanResult result, final ILockScanCallback callback)
    {
        // Results without a scan record are skipped, producing neither a device nor an error.
        if (result.getScanRecord() != null)
        {
            try
            {
                // One advertisement can hold several structures. Only those parsed as
                // TelvovexBluetoothDevice are reported, so each scan result can report zero, one or
                // several devices.
                for (ADStructure structure : (List<ADStructure>) ADPayloadParser.getInstance().parse(result.getScanRecord().getBytes()))
                {
                    if (structure instanceof TelvovexBluetoothDevice)
                    {
                        final TelvovexBluetoothDevice device = (TelvovexBluetoothDevice) structure;
                        // All four fields are filled before onDeviceFound, so the listener gets a
                        // populated device; the advertisement time is the phone's clock when
                        // parsing ran.
                        device.setDevice(result.getDevice());
                        device.setScanResult(result);
                        device.setUuid(result.getDevice().getAddress());
                        device.setAdvertisementTime(Calendar.getInstance().getTime());
                        if (callback != null)
                        {
                            callback.onDeviceFound(device);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // A parse failure drops the whole result: no structure from this record is
                // reported and the listener is not told, while scanning continues.
                e.printStackTrace();
            }
        }
    }

    // PUBLIC OVERRIDE FUNCTIONS
    @Override
    public void onBatchScanResults(List results)
    {
        super.onBatchScanResults(results);
        // Batched results are handled one at a time in list order, through the same path as single
        // results.
        for (ScanResult result : (List<ScanResult>)results)
        {
            handleScanResult(result, this.callback);
        }
    }

    @Override
    public void onScanFailed(int errorCode)
    {
        super.onScanFailed(errorCode);

        // Raw codes 1 to 6 each map to one SDK error code; any other value, including 0, is
        // reported as UNKNOWN_ISSUE.
        ErrorCode result = ErrorCode.UNKNOWN_ISSUE;
        switch(errorCode)
        {
            case 1:
                result = ErrorCode.SCAN_FAILED_ALREADY_STARTED;
                break;
            case 2:
                result = ErrorCode.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;
                break;
            case 3:
                result = ErrorCode.SCAN_FAILED_INTERNAL_ERROR;
                break;
            case 4:
                result = ErrorCode.SCAN_FAILED_FEATURE_UNSUPPORTED;
                break;
            case 5:
                result = ErrorCode.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES;
                break;
            case 6:
                result = ErrorCode.SCAN_FAILED_SCANNING_TOO_FREQUENTLY;
                break;
            default:
                break;
        }
        final ILockScanCallback callback = this.callback;
        if (callback != null)
        {
            callback.onScanFailed(result);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result)
    {
        super.onScanResult(callbackType, result);
        handleScanResult(result, this.callback);
    }
}
