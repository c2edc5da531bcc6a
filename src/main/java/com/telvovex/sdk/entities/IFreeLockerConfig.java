/*
 * Declares free-locker settings: a time limit, its mode, an interrupt time and whether a card
 * validity date is required, each with an is...Set flag. Only two of these flags have setters.
 */
package com.telvovex.sdk.entities;

/**
 * Settings of a free locker.
 */
public interface IFreeLockerConfig
{
	int getTimeInterruptTime();
	int getTimeLimit();
	int getTimeLimitMode();
	boolean isCardValidityDateRequired();
	boolean isCardValidityDateRequiredSet();
	boolean isTimeLimitInterruptSet();
	boolean isTimeLimitModeSet();
	boolean isTimeLimitSet();
	void setCardValidityDateRequiredSet(boolean cardValidityDateRequiredSet);
	void setCardValidityDateRequired(boolean cardValidityDateRequired);
	void setTimeInterruptTime(int time);
	void setTimeLimit(long timeLimit);
	void setTimeLimitInterruptSet(boolean timeLimitInterruptSet);
	void setTimeLimitMode(int timeLimitMode);
}
