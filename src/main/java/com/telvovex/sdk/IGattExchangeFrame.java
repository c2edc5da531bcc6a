/*
 * Empty marker interface; implementing it adds no methods to a class.
 */
package com.telvovex.sdk;

public interface IGattExchangeFrame
{
}
