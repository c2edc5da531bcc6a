package com.telvovex.sdk.entities;

/**
 * Personal locker settings of a lock.
 */
public interface IPersonalLockConfig
{
}
