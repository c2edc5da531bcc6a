package com.telvovex.sdk.entities;

/**
 * A master card of a lock.
 */
public interface IMasterCard
{
}
