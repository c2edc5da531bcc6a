/*
 * Declares DESFire card settings as getter and setter pairs, each with an is...Set flag. Two
 * methods act on the flags as a group. The key set is the only setting whose flag also has a
 * setter of its own.
 */
package com.telvovex.sdk.entities;

import com.telvovex.sdk.enums.EncryptionMode;
import com.telvovex.sdk.enums.FileCommunicationMode;
import com.telvovex.sdk.enums.FileType;

/**
 * DESFire (ISO 14443A) card settings of a lock.
 */
public interface IDesfireISO14443AConfig
{
	String getApplicationId();
	/**
	 * The application id is offered as a string and as bytes, but only the string form can be set.
	 */
	byte[] getApplicationIdBytes();
	EncryptionMode getEncryptionMode();
	FileCommunicationMode getFileCommunicationMode();
	int getFileNumber();
	FileType getFileType();
	String getKeySet();
	int getReadKeyNumber();
	int getWriteKeyNumber();
	void setApplicationId(String applicationId);
	void setEncryptionMode(EncryptionMode encryptionMode);
	void setFileCommunicationMode(FileCommunicationMode fileCommunicationMode);
	void setFileNumber(int fileNumber);
	void setFileType(FileType fileType);
	void setKeySet(String keySet);
	void setReadKeyNumber(int readKeyNumber);
	void setWriteKeyNumber(int writeKeyNumber);
	boolean isApplicationIdSet();
	boolean isEncryptionModeSet();
	boolean isFileCommunicationModeSet();
	boolean isFileNumberSet();
	boolean isFileTypeSet();
	boolean isKeySetSet();
	boolean isReadKeyNumberSet();
	boolean isWriteKeyNumberSet();
	void resetSetFlags();
	void setAllFieldsChecked();
	void setKeySetSet(boolean keySetSet);
}
