package com.telvovex.sdk.entities;

import com.google.gson.annotations.SerializedName;
import com.telvovex.protobuffer.PBCommon;

/**
 * A time as the lock keeps it (its month counts from 1), or a duration in minutes (totalMinutes).
 */
public class DateTime
{
	@SerializedName("year")
	private int year;

	/** 0-11 after setDateTime (as in java.util.Calendar), 1-12 after setDateTimeWithoutMonthChange */
	@SerializedName("month")
	private int month;

	@SerializedName("day")
	private int day;

	@SerializedName("hour")
	private int hour;

	@SerializedName("minute")
	private int minute;

	@SerializedName("second")
	private int second;

	@SerializedName("totalMinutes")
	private int totalMinutes;

	public int getTotalMinutes()
	{
		return totalMinutes;
	}

	public void setTotalMinutes(int totalMinutes)
	{
		this.totalMinutes = totalMinutes;
	}

	/**
	 * Takes a time of the lock; its month (1-12) becomes the Calendar month (0-11).
	 */
	public void setDateTime(PBCommon.PB_DateTime dateTime)
	{
		setDateTimeWithoutMonthChange(dateTime);
		this.month = dateTime.getMonth() - 1;
	}

	/**
	 * Takes a time of the lock with its month as it is.
	 */
	public void setDateTimeWithoutMonthChange(PBCommon.PB_DateTime dateTime)
	{
		this.year = dateTime.getYear();
		this.month = dateTime.getMonth();
		this.day = dateTime.getDay();
		this.hour = dateTime.getHour();
		this.minute = dateTime.getMinute();
		this.second = dateTime.getSecond();
	}
}
