package com.telvovex.sdk;

/**
 * Public Telvovex mobile SDK interface, handed out by TelvovexMobileSDKFactory.getInstance(Context).
 */
public interface ITelvovexMobileSDK
{
    /**
     * The site's keys and factory id: the authentication key (mutual authentication), the crypto key
     * (the token issuer's), the advertisement key of encrypted advertisements (hex) and the factory id
     * that the site's devices advertise (the company id of their manufacturer data).
     */
    void setSiteKeys(byte[] authenticationKey, byte[] cryptoKey, String advertisementKey, int factoryId);
}
