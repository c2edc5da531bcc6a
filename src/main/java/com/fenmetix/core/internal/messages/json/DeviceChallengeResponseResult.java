package com.fenmetix.core.internal.messages.json;

import java.io.Serializable;

/**
 * Authentication of the devices taking part in a redemption: with AUTH_TOKENS, the encoded auth
 * tokens of the client and of the kiosk (server side of the exchange).
 */
public class DeviceChallengeResponseResult implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum AuthProtocol {
    AUTH_TOKENS
  }

  private AuthProtocol authProtocol;
  private byte[] clientResponse;
  private byte[] serverResponse;

  public AuthProtocol getAuthProtocol() {
    return authProtocol;
  }

  public void setAuthProtocol(AuthProtocol authProtocol) {
    this.authProtocol = authProtocol;
  }

  public byte[] getClientResponse() {
    return clientResponse;
  }

  public void setClientResponse(byte[] clientResponse) {
    this.clientResponse = clientResponse;
  }

  public byte[] getServerResponse() {
    return serverResponse;
  }

  public void setServerResponse(byte[] serverResponse) {
    this.serverResponse = serverResponse;
  }
}
