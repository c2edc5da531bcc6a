/*
 * Holds a Smart Lock configuration as a Gson-mapped bean behind ILockerConfiguration. Most
 * settings are stored as a value plus a boolean flag ending in Set, and most value setters raise
 * that flag. A reader can therefore tell a setting given as 0 or false from one never supplied.
 * Some flags change only through their own setter and some values have no flag, as noted below.
 * Card lists are copied on write but returned as the internal list, and getLockerTime creates a
 * DateTime on first read.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.entities.DateTime;
import com.telvovex.sdk.entities.IClassicISO14443AConfig;
import com.telvovex.sdk.entities.IDesfireISO14443AConfig;
import com.telvovex.sdk.entities.IFreeLockerConfig;
import com.telvovex.sdk.entities.ILockerConfiguration;
import com.telvovex.sdk.entities.IPersonalLockConfig;
import com.telvovex.sdk.entities.ISO15693Config;
import com.telvovex.sdk.enums.LockerType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines all the properties of a Smart Lock
 */
final class LockerConfiguration implements ILockerConfiguration
{
	// PROPERTIES
	@SerializedName("lockerType")
	private LockerType lockerType;
	/**
	 * Flags start false because a primitive int or boolean cannot show it was never set;
	 * lockerNumber 0 with lockerNumberSet false is thus distinct from setLockerNumber(0), which
	 * leaves 0 with the flag true.
	 */
	@SerializedName("lockerNumberSet")
	private boolean lockerNumberSet = false;
	@SerializedName("lockerNumber")
	private int lockerNumber;
	@SerializedName("lockerOperationModeSet")
	private boolean lockerOperationModeSet = false;
	@SerializedName("lockerOperationMode")
	private int lockerOperationMode;
	/**
	 * Not linked to dateTime: setLockerTime and getLockerTime leave it unchanged, and only
	 * setSyncTimeSet or deserialization changes it.
	 */
	@SerializedName("syncTimeSet")
	private boolean syncTimeSet = false;
	@SerializedName("dateTime")
	private DateTime dateTime;
	/**
	 * Changed only by setAutoUnlockSet or deserialization; setAutoUnlockTime does not raise it, so
	 * both calls are needed to mark a time as given.
	 */
	@SerializedName("autoUnlockSet")
	private boolean autoUnlockSet = false;
	@SerializedName("autoUnlockTime")
	private DateTime autoUnlockTime;
	@SerializedName("acousticAlarmSet")
	private boolean acousticAlarmSet = false;
	@SerializedName("acousticAlarm")
	private boolean acousticAlarm;
	@SerializedName("autoCloseFreeLockerSet")
	private boolean autoCloseFreeLockerSet = false;
	@SerializedName("autoCloseFreeLocker")
	private boolean autoCloseFreeLocker;
	@SerializedName("slaveControllerWorkingModeSet")
	private boolean slaveControllerWorkingModeSet = false;
	@SerializedName("slaveControllerWorkingMode")
	private int slaveControllerWorkingMode;
	/**
	 * Has no Set flag, so the default false cannot be told apart from an explicit false.
	 */
	@SerializedName("autoIncrementLockerNumber")
	private boolean autoIncrementLockerNumber;

	/**
	 * setMasterCards does not raise this flag; it changes only through setMasterCardsSet or
	 * deserialization.
	 */
	@SerializedName("masterCardsSet")
	private boolean masterCardsSet = false;
	/**
	 * Raw list that stays null until setMasterCards runs or the JSON contains it.
	 */
	@SerializedName("masterCards")
	private ArrayList masterCards;
	@SerializedName("removePreviousMasterCards")
	private boolean removePreviousMasterCards;

	/**
	 * As with master cards, setPersonalCards leaves this flag alone.
	 */
	@SerializedName("personalCardsSet")
	private boolean personalCardsSet = false;
	@SerializedName("personalCards")
	private ArrayList personalCards;


	@SerializedName("removePreviousPersonalCards")
	private boolean removePreviousPersonalCards;
	@SerializedName("rfidISO15693Set")
	private boolean rfidISO15693Set = false;
	@SerializedName("rfidISO15693")
	private boolean rfidISO15693;
	@SerializedName("rfidISO14443ASet")
	private boolean rfidISO14443ASet = false;
	@SerializedName("rfidISO14443A")
	private boolean rfidISO14443A;
	@SerializedName("rfidInsideSecureSet")
	private boolean rfidInsideSecureSet = false;
	@SerializedName("rfidInsideSecure")
	private boolean rfidInsideSecure;
	/**
	 * siteKey, siteIdentifier, lockerType, personalLockConfig and freeLockerParameter have no Set
	 * flag; an unset one is simply null.
	 */
	@SerializedName("siteKey")
	private byte[] siteKey;
	@SerializedName("siteIdentifier")
	private String siteIdentifier;
	@SerializedName("classicIso14443AConfigSet")
	private boolean classicIso14443AConfigSet = false;
	/**
	 * Declared with the concrete type, so setClassicIso14443aConfig must cast its interface
	 * argument to store it.
	 */
	@SerializedName("classicIso14443AConfig")
	private ClassicISO14443AConfig classicIso14443AConfig;
	@SerializedName("desfireIso14443AConfigSet")
	private boolean desfireIso14443AConfigSet = false;
	@SerializedName("desfireIso14443AConfig")
	private IDesfireISO14443AConfig desfireIso14443AConfig;

	/**
	 * The JSON keys for this pair start with uppercase ISO while the fields are lowercase; the
	 * annotation value, not the field name, is what must match the JSON.
	 */
	@SerializedName("ISO15693ConfigSet")
	private boolean iso15693ConfigSet = false;
	@SerializedName("ISO15693Config")
	private ISO15693Config iso15693Config;
	@SerializedName("personalLockConfig")
	private IPersonalLockConfig personalLockConfig;
	@SerializedName("freeLockerParameter")
	private IFreeLockerConfig freeLockerParameter;
	@SerializedName("alarmModeSet")
	private boolean alarmModeSet = false;
	@SerializedName("alarmMode")
	private boolean alarmMode = false;
	@SerializedName("beeperModeSet")
	private boolean beeperModeSet = false;
	@SerializedName("beeperMode")
	private boolean beeperMode = false;

	// CONSTRUCTOR
	LockerConfiguration() {} // Default to allow GSON to function

	// PUBLIC FUNCTIONS
	@Override
	public DateTime getAutoUnlockTime()
	{
		return this.autoUnlockTime;
	}

	@Override
	public int getAutoUnlockTimeMinutes()
	{
		// Returns 0 when no auto-unlock time is stored, so 0 can mean either no time or a time
		// totalling zero minutes; otherwise getTotalMinutes is cast to int.
		int minutes = 0;
		if (this.autoUnlockTime != null)
		{
			minutes = (int) this.autoUnlockTime.getTotalMinutes();
		}
		return minutes;
	}

	@Override
	public IClassicISO14443AConfig getClassicIso14443AConfig()
	{
		return this.classicIso14443AConfig;
	}

	@Override
	public IDesfireISO14443AConfig getDesfireIso14443AConfig()
	{
		return this.desfireIso14443AConfig;
	}

	@Override
	public IFreeLockerConfig getFreeLockerParameter()
	{
		return this.freeLockerParameter;
	}

	@Override
	public ISO15693Config getISO15693Config()
	{
		return this.iso15693Config;
	}

	@Override
	public int getLockerNumber()
	{
		return this.lockerNumber;
	}

	@Override
	public int getLockerOperationMode()
	{
		return this.lockerOperationMode;
	}

	@Override
	public DateTime getLockerTime()
	{
		// Creates a default DateTime on first read and keeps it, so this getter never returns null
		// but does change state; syncTimeSet is not touched.
		if ( this.dateTime == null )
		{
			this.dateTime = new DateTime();
		}
		return this.dateTime;
	}

	@Override
	public LockerType getLockerType()
	{
		return this.lockerType;
	}

	@Override
	public ArrayList getMasterCards()
	{
		// Returns the internal list itself, so edits through it change this configuration; null
		// before any set.
		return this.masterCards;
	}

	@Override
	public ArrayList getPersonalCards()
	{
		return this.personalCards;
	}

	@Override
	public IPersonalLockConfig getPersonalLockConfig()
	{
		return this.personalLockConfig;
	}

	@Override
	public String getSiteIdentifier()
	{
		return this.siteIdentifier;
	}

	@Override
	public byte[] getSiteKey()
	{
		return this.siteKey;
	}

	@Override
	public int getSlaveControllerWorkingMode()
	{
		return this.slaveControllerWorkingMode;
	}

	@Override
	public boolean isAcousticAlarmMode()
	{
		return this.acousticAlarm;
	}

	@Override
	public boolean isAcousticAlarmSet()
	{
		return this.acousticAlarmSet;
	}

	@Override
	public boolean isAlarmMode()
	{
		return this.alarmMode;
	}

	@Override
	public boolean isAlarmModeSet()
	{
		return this.alarmModeSet;
	}

	@Override
	public boolean isAutoCloseFreeLocker()
	{
		return this.autoCloseFreeLocker;
	}

	@Override
	public boolean isAutoCloseFreeLockerSet()
	{
		return this.autoCloseFreeLockerSet;
	}

	@Override
	public boolean isAutoIncrementLockerNumber()
	{
		return this.autoIncrementLockerNumber;
	}

	@Override
	public boolean isAutoUnlockSet()
	{
		return this.autoUnlockSet;
	}

	@Override
	public boolean isBeeperMode()
	{
		return this.beeperMode;
	}

	@Override
	public boolean isBeeperModeSet()
	{
		return this.beeperModeSet;
	}

	@Override
	public boolean isClassicIso14443AConfigSet()
	{
		return this.classicIso14443AConfigSet;
	}

	@Override
	public boolean isDesfireIso14443AConfigSet()
	{
		return this.desfireIso14443AConfigSet;
	}

	@Override
	public boolean isISO15693ConfigSet()
	{
		return this.iso15693ConfigSet;
	}

	@Override
	public boolean isLockerNumberSet()
	{
		return this.lockerNumberSet;
	}

	@Override
	public boolean isLockerOperationModeSet()
	{
		return this.lockerOperationModeSet;
	}

	@Override
	public boolean isMasterCardsSet()
	{
		return this.masterCardsSet;
	}

	@Override
	public boolean isPersonalCardsSet()
	{
		return this.personalCardsSet;
	}

	@Override
	public boolean isRemovePreviousMasterCards()
	{
		return this.removePreviousMasterCards;
	}

	@Override
	public boolean isRemovePreviousPersonalCards()
	{
		return this.removePreviousPersonalCards;
	}

	@Override
	public boolean isRfidISO14443A()
	{
		return this.rfidISO14443A;
	}

	@Override
	public boolean isRfidISO14443ASet()
	{
		return this.rfidISO14443ASet;
	}

	@Override
	public boolean isRfidISO15693()
	{
		return this.rfidISO15693;
	}

	@Override
	public boolean isRfidISO15693Set()
	{
		return this.rfidISO15693Set;
	}

	@Override
	public boolean isRfidInsideSecure()
	{
		return this.rfidInsideSecure;
	}

	@Override
	public boolean isRfidInsideSecureSet()
	{
		return this.rfidInsideSecureSet;
	}

	@Override
	public boolean isSlaveControllerWorkingModeSet()
	{
		return this.slaveControllerWorkingModeSet;
	}

	@Override
	public boolean isSyncTimeSet()
	{
		return this.syncTimeSet;
	}

	@Override
	public void setAcousticAlarm(boolean acousticAlarm)
	{
		this.acousticAlarm = acousticAlarm;
		// Value and flag are set together; the flag stays true even if the value is later set back
		// to false.
		this.acousticAlarmSet = true;
	}

	@Override
	public void setAlarmMode(boolean alarmMode)
	{
		this.alarmMode = alarmMode;
		this.alarmModeSet = true;
	}

	@Override
	public void setAutoCloseFreeLocker(boolean autoCloseFreeLocker)
	{
		this.autoCloseFreeLocker = autoCloseFreeLocker;
		this.autoCloseFreeLockerSet = true;
	}

	@Override
	public void setAutoIncrementLockerNumber(boolean autoIncrementLockerNumber)
	{
		this.autoIncrementLockerNumber = autoIncrementLockerNumber;
	}

	@Override
	public void setAutoUnlockSet(boolean autoUnlockSet)
	{
		// Sets only the flag; the time comes from setAutoUnlockTime, and the two may be called in
		// either order.
		this.autoUnlockSet = autoUnlockSet;
	}

	@Override
	public void setAutoUnlockTime(DateTime autoUnlockTime)
	{
		this.autoUnlockTime = autoUnlockTime;
	}

	@Override
	public void setBeeperMode(boolean beeperMode)
	{
		this.beeperMode = beeperMode;
		this.beeperModeSet = true;
	}

	@Override
	public void setClassicIso14443aConfig(IClassicISO14443AConfig classicIso14443AConfig)
	{
		this.classicIso14443AConfigSet = true;
		// Only null or a ClassicISO14443AConfig can be stored; any other implementation of the
		// interface makes this cast throw ClassCastException.
		this.classicIso14443AConfig = (ClassicISO14443AConfig)classicIso14443AConfig;
	}

	@Override
	public void setDesfireIso14443aConfig(IDesfireISO14443AConfig desfireIso14443AConfig)
	{
		this.desfireIso14443AConfigSet = true;
		// The flag is raised even when the argument is null.
		this.desfireIso14443AConfig = desfireIso14443AConfig;
	}

	@Override
	public void setFreeLockerParameter(IFreeLockerConfig freeLockerParameter)
	{
		this.freeLockerParameter = freeLockerParameter;
	}

	@Override
	public void setISO15693Config(ISO15693Config iSO15693Config)
	{
		this.iso15693Config = iSO15693Config;
		// setISO15693ConfigSet can clear the flag afterwards, but calling this setter again raises
		// it once more, so call order decides the final flag.
		this.iso15693ConfigSet = true;
	}

	@Override
	public void setISO15693ConfigSet(boolean iSO15693ConfigSet)
	{
		this.iso15693ConfigSet = iSO15693ConfigSet;
	}

	@Override
	public void setLockerNumber(int lockerNumber)
	{
		this.lockerNumberSet = true;
		// Same pairing as the ISO15693 config: setLockerNumberSet(false) after this call clears
		// the flag while keeping the number.
		this.lockerNumber = lockerNumber;
	}

	@Override
	public void setLockerNumberSet(boolean lockerNumberSet)
	{
		this.lockerNumberSet = lockerNumberSet;
	}

	@Override
	public void setLockerOperationMode(int lockerOperationMode)
	{
		this.lockerOperationModeSet = true;
		this.lockerOperationMode = lockerOperationMode;
	}

	@Override
	public void setLockerTime(DateTime lockerTime)
	{
		// Stores the reference without touching syncTimeSet; passing null makes the next
		// getLockerTime create a new default DateTime.
		this.dateTime = lockerTime;
	}

	@Override
	public void setLockerType(LockerType lockerType)
	{
		this.lockerType = lockerType;
	}

	@Override
	public void setMasterCards(List masterCards)
	{
		// A fresh list is filled from the argument, so later changes to the caller's list do not
		// reach this object; a null argument makes addAll throw NullPointerException, leaving
		// masterCards as a new empty list.
		this.masterCards = new ArrayList();
		this.masterCards.addAll( masterCards );
	}

	@Override
	public void setMasterCardsSet(boolean masterCardsSet)
	{
		this.masterCardsSet = masterCardsSet;
	}

	@Override
	public void setPersonalCards(ArrayList personalCards)
	{
		// Copies like setMasterCards, though the parameter here is typed as ArrayList rather than
		// List.
		this.personalCards = new ArrayList();
		this.personalCards.addAll( personalCards );
	}

	@Override
	public void setPersonalCardsSet(boolean personalCardsSet)
	{
		this.personalCardsSet = personalCardsSet;
	}

	@Override
	public void setPersonalLockConfig(IPersonalLockConfig personalLockConfig)
	{
		this.personalLockConfig = personalLockConfig;
	}

	@Override
	public void setRemovePreviousMasterCards(boolean removePreviousMasterCards)
	{
		this.removePreviousMasterCards = removePreviousMasterCards;
	}

	@Override
	public void setRemovePreviousPersonalCards(boolean removePreviousPersonalCards)
	{
		this.removePreviousPersonalCards = removePreviousPersonalCards;
	}

	@Override
	public void setRfidISO14443A(boolean rfidISO14443A)
	{
		this.rfidISO14443ASet = true;
		this.rfidISO14443A = rfidISO14443A;
	}

	@Override
	public void setRfidISO15693(boolean rfidISO15693)
	{
		this.rfidISO15693Set = true;
		this.rfidISO15693 = rfidISO15693;
	}

	@Override
	public void setRfidInsideSecure(boolean rfidInsideSecure)
	{
		this.rfidInsideSecureSet = true;
		this.rfidInsideSecure = rfidInsideSecure;
	}

	@Override
	public void setSiteIdentifier(String siteIdentifier)
	{
		this.siteIdentifier = siteIdentifier;
	}

	@Override
	public void setSiteKey(byte[] siteKey)
	{
		// Keeps the caller's array itself, so later writes to that array show up in getSiteKey.
		this.siteKey = siteKey;
	}

	@Override
	public void setSlaveControllerWorkingMode(int slaveControllerWorkingMode)
	{
		this.slaveControllerWorkingMode = slaveControllerWorkingMode;
		this.slaveControllerWorkingModeSet = true;
	}

	@Override
	public void setSyncTimeSet(boolean syncTimeSet)
	{
		this.syncTimeSet = syncTimeSet;
	}
}
