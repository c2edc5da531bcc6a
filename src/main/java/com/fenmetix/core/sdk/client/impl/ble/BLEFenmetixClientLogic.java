/*
 * Connects an Android GATT link to the client CommunicationCallback. The gatt callback drives the
 * sequence. After connecting, it requests high priority and service discovery on the main thread.
 * It then picks a service and enables notifications or indications on the data characteristic.
 * Data then arrives either straight from notifications, or by a read after each change or
 * descriptor write. Incoming fragments build up in a BLERXHelper until the callback accepts them
 * as a message. Replies are split by BLEHelper into chunks of maxPayload bytes and written one at
 * a time, with each next chunk sent from onCharacteristicWrite.
 */
package com.fenmetix.core.sdk.client.impl.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;
import com.fenmetix.core.sdk.client.impl.ClientCommunicationInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

class BLEFenmetixClientLogic {
    private static final Logger LOG = LoggerFactory.getLogger(BLEFenmetixClientLogic.class);
    private ClientCommunicationInterface.CommunicationCallback communicationCallback;
    /**
     * Used only when an MTU change succeeds: 92 minus 3 gives a maxPayload of 89 bytes per written
     * chunk.
     */
    private static final int MTU_SIZE = 92;
    /**
     * Chunk size for outgoing writes; it stays 20 until onMtuChanged reports success.
     */
    private int maxPayload = 20;
    private BLERXHelper bleRXHelper = new BLERXHelper();
    /**
     * When true, notification values are the data; when false, a notification only triggers a read
     * of the characteristic.
     */
    private boolean useNotificationForData = false;
	/**
	 * Set once a service is chosen in onServicesDiscovered and cleared on a clean disconnect;
	 * while null, the fixed fallback service UUID is used.
	 */
	private UUID connectedServiceId = null;
    /**
     * Bound to the main looper so the post-connect steps run there rather than on the GATT
     * callback thread.
     */
    private Handler handler;

    private BLEHelper characteristicHelper = new BLEHelper();
	private ClientBleInterface bleInterface;

	BLEFenmetixClientLogic(ClientBleInterface bleInterface) {
		LOG.entering();
		handler = new Handler(Looper.getMainLooper());
        this.bleInterface = bleInterface;
        LOG.exiting();
    }

	void setCommunicationCallback(ClientCommunicationInterface.CommunicationCallback communicationCallback) {
		this.communicationCallback = communicationCallback;
	}

    public void setUseNotificationForData(boolean useNotificationForData) {
		LOG.debug("setUseNotificationForData: " + useNotificationForData);
        this.useNotificationForData = useNotificationForData;
    }

    BluetoothGattCallback getBLEGattCallback() {
        return gattCallback;
    }

	private UUID getCurrentServiceUUID() {
		return (connectedServiceId != null) ? connectedServiceId : UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66");
	}

	/**
	 * Adds the fragment to the receive buffer and offers the whole buffer so far to the callback
	 * each time. With nothing buffered, a single 0 byte is dropped, so it can't start a message.
	 */
	private void valueReceived(BluetoothGatt gatt, byte[] value) {
		if (!(bleRXHelper.getArray().length == 0 && value.length == 1 && value[0] == 0)) { // a lone zero byte with nothing buffered is ignored
			bleRXHelper.addData(value);
			LOG.debug("BLE received value: " + Arrays.toString(bleRXHelper.getArray()));

			// The continuation holds this gatt, so a later reply or cancel acts on the same
			// connection.
			if (communicationCallback.messageReceived(ByteSlice.of(bleRXHelper.getArray()), new ClientCommunicationInterface.CommunicationContinuation() {
				@Override
				public void reply(ByteArray array) {
					writeCharacteristicWithHelper(gatt, array);
				}

				@Override
				public void cancel() {
					LOG.debug("cancel: disconnect gatt");
					gatt.disconnect();
				}
			})) {
				LOG.debug("onCharacteristicWriteRequest: completed, " + bleRXHelper.getArray().length + " bytes received");
				// Once the callback accepts the message, a fresh buffer is started so the next
				// fragment begins a new message.
				bleRXHelper = new BLERXHelper();
			} else {
				LOG.debug("onCharacteristicWriteRequest: not completed, " + bleRXHelper.getArray().length + " bytes received");
			}
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LOG.entering(newState + ", status: " + status);

			if (communicationCallback != null) {
				communicationCallback.updateConnectionState(newState);
			}
			// Only a connect with status 0 starts discovery, and the receive buffer is reset so
			// leftover bytes from an earlier link are not joined to new data.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == 0) {
				bleRXHelper = new BLERXHelper();
				handler.post(new Runnable() {
					@Override
					public void run() {
						gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
						bleInterface.discoverServices();
					}
				});
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && (status == 0 || status == 19 || status == 8)) {
				connectedServiceId = null;
				gatt.close();
				bleInterface.restartLeScan();
			} else {
				// Any other state or status restarts scanning; a disconnect also closes the gatt.
				LOG.debug("onConnectionStateChange ERROR: " + status);
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					gatt.close();
				}
				bleInterface.restartLeScan();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LOG.entering();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService service = null;
				LOG.debug("Services: " + gatt.getServices().size());
				for (BluetoothGattService each : gatt.getServices()) {
					LOG.debug("Service: " + each.getUuid().toString());
					// The first service whose UUID text starts with this prefix, in any letter
					// case, wins. The fixed UUID is the fallback.
					if (each.getUuid().toString().toUpperCase().startsWith("9833E4B1")) {
						service = each;
						break;
					}
				}
				if (service == null) {
					service = gatt.getService(UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66"));// hardcoded to fenmetix UUID
				}
				// With no usable service, the link is dropped; the resulting disconnect callback
				// then restarts scanning.
				if (service != null) {
					connectedServiceId = service.getUuid();
					setNotificationData(gatt, service);
				} else {
					LOG.debug("No Service found");
					gatt.disconnect();
				}
			} else {
				LOG.debug("No Service found");
				gatt.disconnect();
			}
		}

		// Enables notification on the data characteristic only if its properties allow it. The
		// descriptor value is set to notification, then replaced by indication when the
		// characteristic supports indicate too.
		void setNotificationData(BluetoothGatt gatt, BluetoothGattService service) {
			if (service != null) {
				final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"));
				int property = characteristic.getProperties();
				LOG.debug("onServicesDiscovered: getProperties=" + property);
				if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					gatt.setCharacteristicNotification(characteristic, true);
					LOG.debug("onServicesDiscovered: setCharacteristicNotification");

                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (descriptor != null) {
						LOG.debug("writeDescriptor: " + descriptor.getUuid());
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                        if ((property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
							LOG.debug("add indication");
                        }
                        // The outcome arrives in onDescriptorWrite, which starts the first read
                        // when notifications are not used for data.
                        boolean result = gatt.writeDescriptor(descriptor);
						LOG.debug("writeDescriptor: success=" + result);
                    }
				}
			}
		}

		@Override
		public void onMtuChanged(final BluetoothGatt gatt, int mtu, int status) {
			LOG.entering(mtu, status);
            if(status == BluetoothGatt.GATT_SUCCESS) {
                // The payload size comes from the fixed MTU_SIZE, not from the mtu argument.
                // Discovery follows whether or not the change succeeded.
                maxPayload = MTU_SIZE - 3;
            }
            bleInterface.discoverServices();
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			LOG.entering( "rssi=" + rssi + ", status" + status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LOG.entering(characteristic.getUuid().toString() + ", status: " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (characteristic.getUuid().equals(UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"))) {
					valueReceived(gatt, characteristic.getValue());
				}
			} else {
				LOG.debug("onCharacteristicRead ERROR " + status);
				gatt.disconnect();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			LOG.entering(descriptor.getCharacteristic().getUuid());
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// In read mode, the first data is fetched here, after notifications are set up; a
				// failed descriptor write starts no read.
				if (!useNotificationForData) {
                    LOG.debug("Read Data characteristic " + descriptor.getCharacteristic().getUuid());
					readCharacteristic(gatt, getCurrentServiceUUID(), UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"));
                }
            }
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LOG.entering(characteristic.getUuid().toString() + ", properties (binary): " + Integer.toBinaryString(characteristic.getProperties()) + ", value: " + Arrays.toString(characteristic.getValue()));

            if (characteristic.getUuid().equals(UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"))) {
                // Both paths end in valueReceived: directly with the notified bytes, or through
                // onCharacteristicRead after a read.
                if (useNotificationForData) {
                    valueReceived(gatt, characteristic.getValue());
                } else {
                    readCharacteristic(gatt, getCurrentServiceUUID(), UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"));
                }
            }
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			LOG.entering();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LOG.entering();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LOG.debug("onCharacteristicWrite: success: , " + characteristic.getUuid().toString());
				// Array is null when no reply has been started, so writes that don't come from a
				// reply send nothing further.
				if (characteristicHelper.getArray() != null) {
					int send_count = characteristicHelper.getSendCount();
					// Permission is cleared once the last chunk has been built, so this write
					// completes the reply and the helper is replaced.
					if (characteristicHelper.getSendPermission()) {
						characteristicHelper.setSendCount(send_count + 1);
						writeCharacteristic(gatt, getCurrentServiceUUID(), UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"), characteristicHelper.getTXArray());
					} else {
						characteristicHelper = new BLEHelper();
					}
				}
			} else {
				LOG.debug("onCharacteristicWrite: " + characteristic.getUuid().toString() + ": " + status);
				gatt.disconnect();
			}
		}
	};

	/**
	 * Growing buffer for one incoming message; each getArray call returns a copy of all bytes
	 * added so far.
	 */
	private class BLERXHelper {

		private ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();

        void addData(byte[] data) {
			try {
				inputBuffer.write(data);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
        }

        byte[] getArray() {
            return inputBuffer.toByteArray();
        }
    }

	/**
	 * Tracks one outgoing reply: its full bytes, the chunk index sent last, and the chunk now
	 * being written.
	 */
	private class BLEHelper {
		private int send_count = 0;
		private int Length = 0;
		private byte[] Array = null;
		private byte[] TXArray = null;
		/**
		 * Chunk size is taken from maxPayload when the helper is made and again in setArray, so a
		 * later MTU change leaves a reply in progress unaffected.
		 */
		private int offset = maxPayload;

		private int start = 0;
		private int end = 0;
		private boolean send_allowed = true;

		void setArray(byte[] array) {
			send_count = 0;
			Array = array;
			Length = array.length;
			offset = maxPayload;
		}

		byte[] getArray() {
			return Array;
		}

		byte[] getTXArray() {
			return TXArray;
		}

		int getSendCount() {
			return send_count;
		}

		boolean getSendPermission() {
			return send_allowed;
		}

		/**
		 * Builds chunk number send_count into TXArray. Example with 50 bytes and offset 20: chunk
		 * 0 is 0..20, chunk 1 is 20..40, and chunk 2 is 40..60 cut to 40..50, which also clears
		 * send_allowed.
		 */
		void setSendCount(int send_count) {
			this.send_count = send_count;
			if (send_count != 0) {
				start = send_count * offset;
			} else {
				start = 0;
			}
			end = offset + start;

			// Send permission is cleared only when the computed end goes past Length, not when it
			// equals Length.
			if (end > Length) {
				end = Length;
				send_allowed = false;
			}
			TXArray = Arrays.copyOfRange(Array, start, end);
		}
	}

	private static void readCharacteristic(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {
		LOG.debug(serviceUUID.toString() + "; " + characteristicUUID.toString());
		gatt.readCharacteristic(gatt.getService(serviceUUID).getCharacteristic(characteristicUUID));
	}

	/**
	 * Each reply replaces the helper, dropping any unsent chunks of an earlier reply. The first
	 * chunk is written here; the rest follow from onCharacteristicWrite.
	 */
	private void writeCharacteristicWithHelper(BluetoothGatt gatt, ByteArray array) {
		characteristicHelper = new BLEHelper();
		int send_count = characteristicHelper.getSendCount();
		LOG.debug(send_count + "");
		characteristicHelper.setArray(array.toArray());
		characteristicHelper.setSendCount(send_count);
		writeCharacteristic(gatt, getCurrentServiceUUID(), UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66"), characteristicHelper.getTXArray());
	}

	/**
	 * The write result comes back in onCharacteristicWrite, which either sends the next chunk or
	 * disconnects on failure.
	 */
	private void writeCharacteristic(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID, byte[] byteArray) {
		LOG.debug( "Write BLE: " + serviceUUID.toString() + "; " + characteristicUUID.toString());
		BluetoothGattCharacteristic characteristic = gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
		characteristic.setValue(byteArray);
		gatt.writeCharacteristic(characteristic);
	}
}
