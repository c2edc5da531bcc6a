/*
 * Holds the settings for building the shop Cognito client. It is filled by chaining the with
 * methods, each of which sets one field and returns this same object. No field is checked, so any
 * field that is not set stays null.
 */
package com.fenmetix.shop.messages;

import com.amazonaws.regions.Regions;

/**
 * The Cognito User Pool settings the shop Cognito client is built with (pool id, app client id
 * and secret, region).
 */
public class CognitoCredentials {
    private String userPoolId;
    private String clientId;
    private String clientSecret;
    private Regions regions;

    public String getUserPoolId() {
        return userPoolId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Regions getRegions() {
        return regions;
    }

    /**
     * Calling a with method again overwrites the earlier value; the object is changed in place,
     * not copied.
     */
    public CognitoCredentials withUserPoolId(String userPoolId){
        this.userPoolId = userPoolId;
        return this;
    }

    public CognitoCredentials withClientId(String clientId){
        this.clientId = clientId;
        return this;
    }

    public CognitoCredentials withClientSecret(String clientSecret){
        this.clientSecret = clientSecret;
        return this;
    }

    public CognitoCredentials withRegions(Regions regions){
        this.regions = regions;
        return this;
    }
}
