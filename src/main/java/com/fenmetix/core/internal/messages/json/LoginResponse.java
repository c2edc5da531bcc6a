/*
 * Response carrying a client key, built either by create or by new plus withClientKey.
 */
package com.fenmetix.core.internal.messages.json;

public class LoginResponse extends ResponseMessage {

    private static final long serialVersionUID = -7221492688112523128L;

    private String clientKey;

    /**
     * Runs init before setting the key, so the response gets a fresh uuid and timestamp. The
     * request uuid is left unset.
     */
    public static LoginResponse create(String clientKey) {
        LoginResponse response = new LoginResponse();
        response.init();
        response.setClientKey(clientKey);
        return response;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
            "clientKey='" + clientKey + '\'' +
            '}';
    }

    /**
     * Sets the key only and returns this, without calling init.
     */
    public LoginResponse withClientKey(String clientKey) {
        this.setClientKey(clientKey);
        return this;
    }
}
