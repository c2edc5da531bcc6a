package com.telvovex.sdk.entities;

import com.google.gson.annotations.SerializedName;

/**
 * ISO 15693 card settings of a lock: the card blocks holding the certificate, the general data and
 * the locker data.
 */
public class ISO15693Config
{
	@SerializedName("certificateBlockNum")
	private int certificateBlockNum;

	@SerializedName("generalBlockNum")
	private int generalBlockNum;

	@SerializedName("lockerBlockNum")
	private int lockerBlockNum;

	public int getCertificateBlockNum()
	{
		return certificateBlockNum;
	}

	public void setCertificateBlockNum(int certificateBlockNum)
	{
		this.certificateBlockNum = certificateBlockNum;
	}

	public int getGeneralBlockNum()
	{
		return generalBlockNum;
	}

	public void setGeneralBlockNum(int generalBlockNum)
	{
		this.generalBlockNum = generalBlockNum;
	}

	public int getLockerBlockNum()
	{
		return lockerBlockNum;
	}

	public void setLockerBlockNum(int lockerBlockNum)
	{
		this.lockerBlockNum = lockerBlockNum;
	}
}
