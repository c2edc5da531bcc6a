/*
 * Holds DESFire application and file settings with defaults, each value paired with a flag that
 * records whether it was explicitly assigned. Each value setter stores its value and raises that
 * value's flag, even when the new value equals the default. resetSetFlags clears all eight flags
 * and setAllFieldsChecked raises all eight, but neither changes any value. Gson SerializedName
 * annotations give every value and every flag its own JSON key, so the flags travel with the
 * values when serialized.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.entities.IDesfireISO14443AConfig;
import com.telvovex.sdk.enums.EncryptionMode;
import com.telvovex.sdk.enums.FileCommunicationMode;
import com.telvovex.sdk.enums.FileType;
import com.telvovex.sdk.utility.IntUtils;
import com.google.gson.annotations.SerializedName;

final class DesfireISO14443AConfig implements IDesfireISO14443AConfig {

    @SerializedName("readKeyNumber")
    private int readKeyNumber = 0x01;
    @SerializedName("readKeyNumberSet")
    private boolean readKeyNumberSet = false;

    @SerializedName("writeKeyNumber")
    private int writeKeyNumber = 0x02;
    @SerializedName("writeKeyNumberSet")
    private boolean writeKeyNumberSet = false;

    @SerializedName("applicationId")
    private String applicationId = "DF8405";
    @SerializedName("applicationIdSet")
    private boolean applicationIdSet = false;

    /**
     * Defaults to AES and, like the other fields, counts as unset until its setter runs.
     */
    @SerializedName("encryptionMode")
    private EncryptionMode encryptionMode = EncryptionMode.AES;
    @SerializedName("encryptionModeSet")
    private boolean encryptionModeSet = false;

    @SerializedName("fileNumber")
    private int fileNumber = 0x01;
    @SerializedName("fileNumberSet")
    private boolean fileNumberSet = false;

    @SerializedName("fileCommunicationMode")
    private FileCommunicationMode fileCommunicationMode = FileCommunicationMode.ENCIPHERED;
    @SerializedName("fileCommunicationModeSet")
    private boolean fileCommunicationModeSet = false;

    @SerializedName("fileType")
    private FileType fileType = FileType.BACKUP;
    @SerializedName("fileTypeSet")
    private boolean fileTypeSet = false;

    @SerializedName("keySet")
    private String keySet = "";
    @SerializedName("keySetSet")
    private boolean keySetSet = false;


    /* getters */
    @Override
    public final String getApplicationId() {
        return applicationId;
    }

    @Override
    public final byte[] getApplicationIdBytes() {
        // Parsed on every call, so a later setApplicationId is reflected at once with no cached
        // bytes to update.
        return IntUtils.hexToBytes(applicationId);
    }

    @Override
    public final EncryptionMode getEncryptionMode() {
        return encryptionMode;
    }

    @Override
    public final FileCommunicationMode getFileCommunicationMode() {
        return fileCommunicationMode;
    }

    @Override
    public final int getFileNumber() {
        return fileNumber;
    }

    @Override
    public final FileType getFileType() {
        return fileType;
    }

    @Override
    public final String getKeySet() {
        return keySet;
    }

    @Override
    public final int getReadKeyNumber() {
        return readKeyNumber;
    }

    @Override
    public final int getWriteKeyNumber() {
        return writeKeyNumber;
    }

    /* Setter */
    @Override
    public final void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        applicationIdSet = true;
    }

    @Override
    public final void setEncryptionMode(EncryptionMode encryptionMode) {
        this.encryptionMode = encryptionMode;
        encryptionModeSet = true;
    }

    @Override
    public final void setFileCommunicationMode(FileCommunicationMode fileCommunicationMode) {
        this.fileCommunicationMode = fileCommunicationMode;
        fileCommunicationModeSet = true;
    }

    @Override
    public final void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
        fileNumberSet = true;
    }

    @Override
    public final void setFileType(FileType fileType) {
        this.fileType = fileType;
        fileTypeSet = true;
    }

    @Override
    public final void setKeySet(String keySet) {
        this.keySet = keySet;
        // Uses this.keySetSet only for consistency; like the other setters it always raises the
        // flag.
        this.keySetSet = true;
    }


    @Override
    public final void setReadKeyNumber(int readKeyNumber) {
        this.readKeyNumber = readKeyNumber;
        readKeyNumberSet = true;

    }

    @Override
    public final void setWriteKeyNumber(int writeKeyNumber) {
        this.writeKeyNumber = writeKeyNumber;
        writeKeyNumberSet = true;

    }

    @Override
    public final boolean isApplicationIdSet() {
        return applicationIdSet;
    }

    @Override
    public final boolean isEncryptionModeSet() {
        return encryptionModeSet;
    }

    @Override
    public final boolean isFileCommunicationModeSet() {
        return fileCommunicationModeSet;
    }

    @Override
    public final boolean isFileNumberSet() {
        return fileNumberSet;
    }

    @Override
    public final boolean isFileTypeSet() {
        return fileTypeSet;
    }

    @Override
    public final boolean isKeySetSet() {
        return keySetSet;
    }

    @Override
    public final boolean isReadKeyNumberSet() {
        return readKeyNumberSet;
    }

    @Override
    public final boolean isWriteKeyNumberSet() {
        return writeKeyNumberSet;
    }

    @Override
    public final void resetSetFlags() {
        // Only the flags are cleared; the values keep their last assigned or default contents, so
        // getters still return them.
        readKeyNumberSet = false;
        writeKeyNumberSet = false;
        applicationIdSet = false;
        encryptionModeSet = false;
        fileNumberSet = false;
        fileCommunicationModeSet = false;
        fileTypeSet = false;
        keySetSet = false;
    }

    @Override
    public final void setAllFieldsChecked() {
        // Marks every field as assigned without changing any value, so untouched defaults from
        // then on report as explicitly set.
        readKeyNumberSet = true;
        writeKeyNumberSet = true;
        applicationIdSet = true;
        encryptionModeSet = true;
        fileNumberSet = true;
        fileCommunicationModeSet = true;
        fileTypeSet = true;
        keySetSet = true;
    }

    @Override
    public final void setKeySetSet(boolean keySetSet) {
        // The only flag with its own setter, letting the key-set flag be changed, including
        // cleared, without touching keySet.
        this.keySetSet = keySetSet;
    }


}
