/*
 * Holds the access token and expiration from a login, with fluent with methods that delegate to
 * the setters; unlike the other messages here, it does not extend Message.
 */
package com.fenmetix.shop.messages;

public class LoginResponse {
    private String accessToken;

    /**
     * Kept as a raw long with no unit conversion here, and 0 until set.
     */
    private long expirationDate;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public LoginResponse withAccessToken(String accessToken){
        setAccessToken(accessToken);
        return this;
    }

    public LoginResponse withExpirationDate(long expDate){
        setExpirationDate(expDate);
        return this;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", expirationDate=" + expirationDate +
                '}';
    }
}
