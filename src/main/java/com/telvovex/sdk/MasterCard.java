package com.telvovex.sdk;

import com.telvovex.sdk.entities.IMasterCard;
import com.telvovex.sdk.utility.IntUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a Smart Lock Master Card
 */
final class MasterCard implements IMasterCard
{
	// PROPERTIES
	@SerializedName("uid")
	private byte[] uid;
	@SerializedName("group")
	private int group;
	/**
	 * The JSON key is "isDeleted" while the field is named deleted.
	 */
	@SerializedName("isDeleted")
	private boolean deleted;

	// CONSTRUCTORS
	MasterCard(){} // Defaults to allow GSON to work

	/**
	 * The uid array is stored as passed, not copied. The deletion flag starts false.
	 */
	MasterCard(final byte[] id, final int group)
	{
		this.uid = id;
		this.group = group;
	}

	// PUBLIC FUNCTIONS
	/**
	 * Gets the decimal representation of the UID
	 * @return decimal string representation of the UID
	 */
	public String getDecimalUID()
	{
		// The decimal form comes from the hex form of the same bytes, so both always describe the
		// same UID.
		return IntUtils.hexToDecimalString(IntUtils.toHexString(IntUtils.toUnsignedInts(this.uid)));
	}

	/**
	 * Return the group ID of this Master Card
	 * @return The group ID of this Master Card
	 */
	public int getGroup()
	{
		return this.group;
	}

	/**
	 * Gets the Hex representation of the UID
	 * @return hex representation of the UID
	 */
	public String getHexUID()
	{
		return IntUtils.toHexString(IntUtils.toUnsignedInts(this.uid));
	}

	/**
	 * Gets the UID bytes
	 * @return byte[] representation of the UID
	 */
	public byte[] getUid()
	{
		// Returns the stored array itself. Changes to it alter this card.
		return this.uid;
	}

	/**
	 * Gets whether this Master Card was flagged for deletion
	 * @return true if the Master Card was flagged for deletion
	 */
	public boolean isDeleted()
	{
		return this.deleted;
	}

	/**
	 * Sets the deletion flag for this Master Card
	 * @param isDeleted the deletion flag
	 */
	public void setDeleted(final boolean isDeleted) { this.deleted = isDeleted; }

	/**
	 * Sets the group ID of the Master Card
	 * @param group the group ID
	 */
	public void setGroup(final int group)
	{
		this.group = group;
	}

	/**
	 * Sets the uid for the Master Card
	 * @param uid Uid of the Master Card
	 */
	public void setUid(final byte[] uid)
	{
		this.uid = uid;
	}
}
