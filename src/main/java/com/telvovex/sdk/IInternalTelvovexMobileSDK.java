package com.telvovex.sdk;

/**
 *  Internal Telvovex mobile SDK interface.
 */
interface IInternalTelvovexMobileSDK extends ITelvovexMobileSDK
{
}
