/*
 * Holds what one scan reports about a device and carries it between Android components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and the Parcel constructor,
 * called through CREATOR, reads them back in that same order, so the two must change together.
 * Nullable numbers go through writeValue and readValue so that null survives the trip. Booleans
 * travel as 0 or 1 ints, and the two dates and the operating mode use Java serialization.
 */
package com.telvovex.sdk.models;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.telvovex.sdk.enums.LockerOperatingMode;

import java.util.Date;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * What is known of one scanned Telvovex device: the Bluetooth device and scan result, and the
 * values read from its advertisement. Values an advertisement did not carry are null (Integer) or 0.
 */
public class BleDevice implements Parcelable
{
	/**
	 * Both objects are written with writeParcelable. A null writes a null marker that
	 * readParcelable turns back into null.
	 */
	private BluetoothDevice device;
	private ScanResult scanResult;
	private String uuid;
	private Date advertisementTime;
	/**
	 * These four fields are Integer rather than int, so a missing value stays null instead of 0.
	 * The Parcel code must keep using writeValue and readValue for them.
	 */
	private Integer advertisementType;
	private Integer actionType;
	private int factoryId;
	private int siteId;
	private int deviceSubType;
	private Integer lockerNumber;
	private Integer lockerState;
	private int lockerStatusFlag;
	private int doorState;
	/**
	 * This is a plain Date, stored and parcelled as given. It is returned unchanged by
	 * getLockTimeUTC.
	 */
	private Date lockTime;
	/**
	 * Parcelled by Java serialization, which writes an enum by its constant name, so a renamed
	 * constant can no longer be read back.
	 */
	private LockerOperatingMode operatingMode;
	private int batteryStatus;
	/**
	 * Each of the four booleans is written as 1 or 0 and read back as "!= 0", so any nonzero int
	 * reads as true.
	 */
	private boolean batteryAlarm;
	private boolean batteryCheckInProgress;
	private boolean breakInAlarm;
	private boolean timeIncorrect;
	private int deviceState;
	private int updateCounter;
	private int firmwareInfo;
	private String serialNumber;

	public BleDevice() {}

	protected BleDevice(Parcel in)
	{
		// Each read takes the next value from the Parcel. A skipped, added or reordered line here,
		// without the same change in writeToParcel, shifts every later field.
		device = in.readParcelable(BluetoothDevice.class.getClassLoader());
		scanResult = in.readParcelable(ScanResult.class.getClassLoader());
		uuid = in.readString();
		// readSerializable returns null for a null written by writeSerializable, so the Date may
		// be null.
		advertisementTime = (Date) in.readSerializable();
		advertisementType = (Integer) in.readValue(Integer.class.getClassLoader());
		actionType = (Integer) in.readValue(Integer.class.getClassLoader());
		factoryId = in.readInt();
		siteId = in.readInt();
		deviceSubType = in.readInt();
		// readValue returns the boxed Integer or null, matching the writeValue calls.
		lockerNumber = (Integer) in.readValue(Integer.class.getClassLoader());
		lockerState = (Integer) in.readValue(Integer.class.getClassLoader());
		lockerStatusFlag = in.readInt();
		doorState = in.readInt();
		lockTime = (Date) in.readSerializable();
		operatingMode = (LockerOperatingMode) in.readSerializable();
		batteryStatus = in.readInt();
		batteryAlarm = in.readInt() != 0;
		batteryCheckInProgress = in.readInt() != 0;
		breakInAlarm = in.readInt() != 0;
		timeIncorrect = in.readInt() != 0;
		deviceState = in.readInt();
		updateCounter = in.readInt();
		firmwareInfo = in.readInt();
		serialNumber = in.readString();
	}

	/**
	 * Android finds this static field by its name to rebuild objects. newArray lets it create
	 * typed arrays of BleDevice.
	 */
	public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>()
	{
		@Override
		public BleDevice createFromParcel(Parcel in)
		{
			return new BleDevice(in);
		}

		@Override
		public BleDevice[] newArray(int size)
		{
			return new BleDevice[size];
		}
	};

	@Override
	public int describeContents()
	{
		// A result of 0 declares no file descriptors among the parcelled contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The flags are passed on unchanged to the nested parcelables.
		dest.writeParcelable(device, flags);
		dest.writeParcelable(scanResult, flags);
		dest.writeString(uuid);
		dest.writeSerializable(advertisementTime);
		dest.writeValue(advertisementType);
		dest.writeValue(actionType);
		dest.writeInt(factoryId);
		dest.writeInt(siteId);
		dest.writeInt(deviceSubType);
		dest.writeValue(lockerNumber);
		dest.writeValue(lockerState);
		dest.writeInt(lockerStatusFlag);
		dest.writeInt(doorState);
		dest.writeSerializable(lockTime);
		dest.writeSerializable(operatingMode);
		dest.writeInt(batteryStatus);
		dest.writeInt(batteryAlarm ? 1 : 0);
		dest.writeInt(batteryCheckInProgress ? 1 : 0);
		dest.writeInt(breakInAlarm ? 1 : 0);
		dest.writeInt(timeIncorrect ? 1 : 0);
		dest.writeInt(deviceState);
		dest.writeInt(updateCounter);
		dest.writeInt(firmwareInfo);
		dest.writeString(serialNumber);
	}

	public BluetoothDevice getDevice()
	{
		return device;
	}

	public void setDevice(BluetoothDevice device)
	{
		this.device = device;
	}

	public ScanResult getScanResult()
	{
		return scanResult;
	}

	public void setScanResult(ScanResult scanResult)
	{
		this.scanResult = scanResult;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public Date getAdvertisementTime()
	{
		return advertisementTime;
	}

	public void setAdvertisementTime(Date advertisementTime)
	{
		this.advertisementTime = advertisementTime;
	}

	/**
	 * Returns null when no advertisement type was recorded. Besides the Parcel constructor,
	 * nothing in this class assigns it.
	 */
	public Integer getAdvertisementType()
	{
		return advertisementType;
	}

	public Integer getActionType()
	{
		return actionType;
	}

	public void setActionType(Integer actionType)
	{
		this.actionType = actionType;
	}

	public int getFactoryId()
	{
		return factoryId;
	}

	public void setFactoryId(int factoryId)
	{
		this.factoryId = factoryId;
	}

	public void setSiteId(int siteId)
	{
		this.siteId = siteId;
	}

	public void setDeviceSubType(int deviceSubType)
	{
		this.deviceSubType = deviceSubType;
	}

	public Integer getLockerNumber()
	{
		return lockerNumber;
	}

	/**
	 * Accepts null, and null then survives a parcel round trip.
	 */
	public void setLockerNumber(Integer lockerNumber)
	{
		this.lockerNumber = lockerNumber;
	}

	public Integer getLockerState()
	{
		return lockerState;
	}

	public void setLockerState(Integer lockerState)
	{
		this.lockerState = lockerState;
	}

	public void setLockerStatusFlag(int lockerStatusFlag)
	{
		this.lockerStatusFlag = lockerStatusFlag;
	}

	public int getDoorState()
	{
		return doorState;
	}

	public void setDoorState(int doorState)
	{
		this.doorState = doorState;
	}

	/**
	 * Despite the name, this returns the stored Date exactly as setLockTime received it.
	 */
	public Date getLockTimeUTC()
	{
		return lockTime;
	}

	public void setLockTime(Date lockTime)
	{
		this.lockTime = lockTime;
	}

	public LockerOperatingMode getOperatingMode()
	{
		return operatingMode;
	}

	public void setOperatingMode(LockerOperatingMode operatingMode)
	{
		this.operatingMode = operatingMode;
	}

	public int getBatteryStatus()
	{
		return batteryStatus;
	}

	public void setBatteryStatus(int batteryStatus)
	{
		this.batteryStatus = batteryStatus;
	}

	public boolean isBatteryAlarm()
	{
		return batteryAlarm;
	}

	public void setBatteryAlarm(boolean batteryAlarm)
	{
		this.batteryAlarm = batteryAlarm;
	}

	public void setBatteryCheckInProgress(boolean batteryCheckInProgress)
	{
		this.batteryCheckInProgress = batteryCheckInProgress;
	}

	public boolean isBreakInAlarm()
	{
		return breakInAlarm;
	}

	public void setBreakInAlarm(boolean breakInAlarm)
	{
		this.breakInAlarm = breakInAlarm;
	}

	public boolean isTimeIncorrect()
	{
		return timeIncorrect;
	}

	public void setTimeIncorrect(boolean timeIncorrect)
	{
		this.timeIncorrect = timeIncorrect;
	}

	public void setDeviceState(int deviceState)
	{
		this.deviceState = deviceState;
	}

	public void setUpdateCounter(int updateCounter)
	{
		this.updateCounter = updateCounter;
	}

	public void setFirmwareInfo(int firmwareInfo)
	{
		this.firmwareInfo = firmwareInfo;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}
}
