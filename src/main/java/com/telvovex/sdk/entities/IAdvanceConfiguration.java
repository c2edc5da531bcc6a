package com.telvovex.sdk.entities;

/**
 * Device information and counters of a lock (read by getInfo / readAdvanceConfiguration).
 */
public interface IAdvanceConfiguration
{
}
