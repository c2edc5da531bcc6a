/*
 * Declares the whole configuration of one locker as a set of properties. Most plain values pair
 * with an is...Set flag. The card-standard, free-locker and personal-locker settings are nested
 * objects with their own types.
 */
package com.telvovex.sdk.entities;

import com.telvovex.sdk.enums.LockerType;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a locker, read from or written to a lock.
 */
public interface ILockerConfiguration
{
	/**
	 * The auto-unlock time is read as a DateTime or as a minute count, but only the DateTime form
	 * has a setter.
	 */
	DateTime getAutoUnlockTime();
	int getAutoUnlockTimeMinutes();
	/**
	 * Getters spell these configs with a capital A (Iso14443A), while their setters below use a
	 * lower-case a (Iso14443a). Searches for callers need both spellings.
	 */
	IClassicISO14443AConfig getClassicIso14443AConfig();
	IDesfireISO14443AConfig getDesfireIso14443AConfig();
	IFreeLockerConfig getFreeLockerParameter();
	/**
	 * ISO15693Config is the only nested setting given as a concrete class rather than an
	 * interface. It is also the only one whose Set flag has its own setter.
	 */
	ISO15693Config getISO15693Config();
	int getLockerNumber();
	int getLockerOperationMode();
	DateTime getLockerTime();
	LockerType getLockerType();
	/**
	 * Both card lists are raw ArrayList types, so the compiler checks no element type.
	 * setMasterCards accepts any List, while setPersonalCards requires an ArrayList.
	 */
	ArrayList getMasterCards();
	ArrayList getPersonalCards();
	IPersonalLockConfig getPersonalLockConfig();
	String getSiteIdentifier();
	byte[] getSiteKey();
	int getSlaveControllerWorkingMode();
	boolean isAcousticAlarmMode();
	boolean isAcousticAlarmSet();
	boolean isAlarmMode();
	boolean isAlarmModeSet();
	boolean isAutoCloseFreeLocker();
	boolean isAutoCloseFreeLockerSet();
	/**
	 * Unlike most flags here, auto-increment has no is...Set partner.
	 */
	boolean isAutoIncrementLockerNumber();
	boolean isAutoUnlockSet();
	boolean isBeeperMode();
	boolean isBeeperModeSet();
	boolean isClassicIso14443AConfigSet();
	boolean isDesfireIso14443AConfigSet();
	boolean isISO15693ConfigSet();
	boolean isLockerNumberSet();
	boolean isLockerOperationModeSet();
	boolean isMasterCardsSet();
	boolean isPersonalCardsSet();
	/**
	 * These two booleans have no is...Set partner. They sit beside the card lists they name.
	 */
	boolean isRemovePreviousMasterCards();
	boolean isRemovePreviousPersonalCards();
	boolean isRfidISO14443A();
	boolean isRfidISO14443ASet();
	boolean isRfidISO15693();
	boolean isRfidISO15693Set();
	boolean isRfidInsideSecure();
	boolean isRfidInsideSecureSet();
	boolean isSlaveControllerWorkingModeSet();
	boolean isSyncTimeSet();
	void setAcousticAlarm(boolean acousticAlarm);
	void setAlarmMode(boolean alarmMode);
	void setAutoCloseFreeLocker(boolean autoCloseFreeLocker);
	void setAutoIncrementLockerNumber(boolean autoIncrementLockerNumber);
	void setAutoUnlockSet(boolean autoUnlockSet);
	void setAutoUnlockTime(DateTime autoUnlockTime);
	void setBeeperMode(boolean beeperMode);
	/**
	 * Setting a nested config through these methods leaves the matching is...Set flag unchanged,
	 * because the interface declares no flag setter for Classic or DESFire.
	 */
	void setClassicIso14443aConfig(IClassicISO14443AConfig classicIso14443AConfig);
	void setDesfireIso14443aConfig(IDesfireISO14443AConfig desfireIso14443AConfig);
	void setFreeLockerParameter(IFreeLockerConfig freeLockerParameter);
	void setISO15693Config(ISO15693Config iSO15693Config);
	void setISO15693ConfigSet(boolean iSO15693ConfigSet);
	void setLockerNumber(int lockerNumber);
	void setLockerNumberSet(boolean lockerNumberSet);
	void setLockerOperationMode(int lockerOperationMode);
	void setLockerTime(DateTime lockerTime);
	void setLockerType(LockerType lockerType);
	void setMasterCards(List masterCards);
	void setMasterCardsSet(boolean masterCardsSet);
	void setPersonalCards(ArrayList personalCards);
	void setPersonalCardsSet(boolean personalCardsSet);
	void setPersonalLockConfig(IPersonalLockConfig personalLockConfig);
	void setRemovePreviousMasterCards(boolean removePreviousMasterCards);
	void setRemovePreviousPersonalCards(boolean removePreviousPersonalCards);
	void setRfidISO14443A(boolean rfidISO14443A);
	void setRfidISO15693(boolean rfidISO15693);
	void setRfidInsideSecure(boolean rfidInsideSecure);
	void setSiteIdentifier(String siteIdentifier);
	void setSiteKey(byte[] siteKey);
	void setSlaveControllerWorkingMode(int slaveControllerWorkingMode);
	void setSyncTimeSet(boolean syncTimeSet);
}
