package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

/**
 * The refreshed access token (JWT) and its expiration in epoch milliseconds.
 */
public class IsAuthenticatedResponse extends Message {
    private String token;
    private long expirationDate;

    public IsAuthenticatedResponse withToken(String token){
        this.token = token;
        return this;
    }

    public IsAuthenticatedResponse withExpirationDate(long expirationDate){
        this.expirationDate = expirationDate;
        return this;
    }
}
