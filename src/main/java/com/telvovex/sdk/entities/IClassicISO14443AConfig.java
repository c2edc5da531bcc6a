package com.telvovex.sdk.entities;

/**
 * MIFARE Classic (ISO 14443A) card settings of a lock.
 */
public interface IClassicISO14443AConfig
{
}
