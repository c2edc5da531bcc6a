/*
 * Contract between the client logic and a transport such as BLE. After start, the transport
 * reports connection state, advertisements, errors and incoming messages. The continuations let
 * the callback later decide to connect, reply or cancel.
 */
package com.fenmetix.core.sdk.client.impl;

import com.fenmetix.core.internal.CoreError;
import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData;
import com.fenmetix.core.internal.utils.ByteArray;

import java.util.Map;

public interface ClientCommunicationInterface {

	interface ConnectionContinuation {
		void connect();

		void cancel();
	}

	interface CommunicationContinuation {
		void reply(ByteArray data);

		void cancel();
	}

	interface CommunicationCallback {
		void updateConnectionState(int newState);

		void advertismentReceived(Map<TLVAdvertismentData.TAG, TLVAdvertismentData> advertisment, Integer rssi, String deviceAddress, ConnectionContinuation continuation);

		void onError(CoreError error);

		/**
		 * The BLE implementation clears its receive buffer when this returns true and keeps adding
		 * fragments to it when this returns false.
		 */
		boolean messageReceived(ByteArray array, CommunicationContinuation continuation);
	}

	void start(CommunicationCallback communicationCallback);

	void stop();
}
