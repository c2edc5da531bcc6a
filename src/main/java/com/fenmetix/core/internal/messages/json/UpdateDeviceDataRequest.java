/*
 * Request that carries a device's encoded public key as bytes. The key is filled either from a
 * byte array in the constructor or from a PublicKey through init or withPublicKey.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.messages.MessageException;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * UpdateDeviceDataRequest - A request to update device data.
 */
public class UpdateDeviceDataRequest extends RequestMessage {

    private static final long serialVersionUID = 9125837048342279761L;

    /** The public key. */
    private byte[] publicKey;

    public UpdateDeviceDataRequest() {
    }

    public UpdateDeviceDataRequest(String test) {
    }

    public UpdateDeviceDataRequest(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Initialize the request object.
     *
     * @return this object itself
     */
    public UpdateDeviceDataRequest init() {
        super.init();
        return this;
    }

    public UpdateDeviceDataRequest init(PublicKey publicKey) {
        super.init();
        // Stores the result of getEncoded, so only the key's bytes are kept in the message, not
        // the PublicKey object.
        setPublicKey(publicKey.getEncoded());
        return this;
    }

    public UpdateDeviceDataRequest withPublicKey(PublicKey pPublicKey) {
        // Also calls init, so the uuid and timestamp are regenerated each time this is called.
        super.init();
        this.setPublicKey(pPublicKey.getEncoded());
        return this;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public void validate() throws MessageException {
        super.validate();
    }

    @Override
    public String toString() {
        return "UpdateDeviceDataRequest{" +
            "publicKey=" + Arrays.toString(publicKey) +
            '}';
    }
}
