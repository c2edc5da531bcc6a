package com.fenmetix.core.internal.messages.json;

/**
 * The server's identity: its public key (X.509 encoded EC key), which signs the tokens.
 */
public class ServerIdentityResponse extends ResponseMessage {

  private static final long serialVersionUID = 1L;

  private byte[] publicKey;

  public byte[] getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(byte[] publicKey) {
    this.publicKey = publicKey;
  }
}
