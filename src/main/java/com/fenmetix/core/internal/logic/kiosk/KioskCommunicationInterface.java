package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.internal.CoreError;
import com.fenmetix.core.internal.logic.FenmetixException;
import com.fenmetix.core.internal.utils.ByteArray;

import java.util.List;

public interface KioskCommunicationInterface {

    interface CommunicationCallback {

        boolean deviceConnected(CommunicationContinuation communicationContinuation);

        boolean messageReceived(ByteArray message, CommunicationContinuation communicationContinuation);

        /**
         * Accepts any CoreError, so it may receive either a FenmetixException or a DeviceException.
         */
        void onError(CoreError e);
    }

    interface CommunicationContinuation {

        void reply(ByteArray message);
    }

    /**
     * Failures here are thrown as FenmetixException rather than reported through a callback.
     */
    void setAdvData(List<TLVAdvertismentData> advData) throws FenmetixException;

    void enableReaderMode(CommunicationCallback communicationCallback);

    void disableReaderMode();
}
