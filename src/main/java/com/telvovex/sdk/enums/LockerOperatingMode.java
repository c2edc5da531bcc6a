package com.telvovex.sdk.enums;

/**
 * How a locker is used: free lockers for anyone, personal lockers for listed cards.
 */
public enum LockerOperatingMode
{
	FREE_LOCKER,
	FREE_LOCKER_UNIQUE,
	PERSONAL_LOCKER,
	PERSONAL_LOCKER_EXPIRY
}
