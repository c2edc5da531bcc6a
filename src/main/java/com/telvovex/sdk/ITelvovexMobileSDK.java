package com.telvovex.sdk;

/**
 * Public Telvovex mobile SDK interface, handed out by TelvovexMobileSDKFactory.getInstance(Context).
 */
public interface ITelvovexMobileSDK
{
}
