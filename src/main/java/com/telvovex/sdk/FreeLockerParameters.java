package com.telvovex.sdk;

import com.telvovex.sdk.entities.IFreeLockerConfig;
import com.google.gson.annotations.SerializedName;

/**
 * Holds free-locker time-limit and card-validity settings, each paired with a flag recording
 * explicit assignment, with Gson names for JSON mapping. Every value setter raises its flag before
 * storing the value. Two flags also have setters of their own, so they can be raised or cleared
 * without changing the value they describe.
 */
final class FreeLockerParameters implements IFreeLockerConfig {

    @SerializedName("timeLimitMode")
    private int timeLimitMode;
    @SerializedName("timeLimitModeSet")
    private boolean timeLimitModeSet = false;

    @SerializedName("timeLimit")
    private long timeLimit;
    @SerializedName("timeLimitSet")
    private boolean timeLimitSet = false;

    @SerializedName("timeInterruptTime")
    private int timeInterruptTime;
    /**
     * Flag for timeInterruptTime, raised by setTimeInterruptTime; its JSON key follows the flag
     * name, not the value's.
     */
    @SerializedName("timeLimitInterruptSet")
    private boolean timeLimitInterruptSet;

    @SerializedName("cardValidityDateRequired")
    private boolean cardValidityDateRequired;
    @SerializedName("cardValidityDateRequiredSet")
    private boolean cardValidityDateRequiredSet;

    /* Getter */
    @Override
    public final int getTimeInterruptTime() {
        return timeInterruptTime;
    }

    @Override
    public final int getTimeLimit() {
        // The cast keeps only the low 32 bits: a stored 4294967297L (2^32 + 1) is returned as 1.
        return (int) timeLimit;
    }

    @Override
    public final int getTimeLimitMode() {
        return timeLimitMode;
    }

    @Override
    public final boolean isCardValidityDateRequired() {
        return cardValidityDateRequired;
    }

    @Override
    public final boolean isCardValidityDateRequiredSet() {
        return cardValidityDateRequiredSet;
    }

    @Override
    public final boolean isTimeLimitInterruptSet() {
        return timeLimitInterruptSet;
    }

    @Override
    public final boolean isTimeLimitModeSet() {
        return timeLimitModeSet;
    }

    @Override
    public final boolean isTimeLimitSet() {
        return timeLimitSet;
    }

    @Override
    public final void setCardValidityDateRequiredSet(boolean cardValidityDateRequiredSet) {
        // Changes only the flag, leaving cardValidityDateRequired as it was.
        this.cardValidityDateRequiredSet = cardValidityDateRequiredSet;
    }

    @Override
    public final void setCardValidityDateRequired(boolean cardValidityDateRequired) {
        this.cardValidityDateRequiredSet = true;
        this.cardValidityDateRequired = cardValidityDateRequired;
    }

    @Override
    public final void setTimeInterruptTime(int time) {
        this.timeLimitInterruptSet = true;
        this.timeInterruptTime = time;
    }

    @Override
    public final void setTimeLimit(long timeLimit) {
        this.timeLimitSet = true;
        this.timeLimit = timeLimit;
    }

    @Override
    public final void setTimeLimitInterruptSet(boolean timeLimitInterruptSet) {
        // Changes only the flag; timeInterruptTime keeps its last value.
        this.timeLimitInterruptSet = timeLimitInterruptSet;
    }

    @Override
    public final void setTimeLimitMode(int timeLimitMode) {
        this.timeLimitModeSet = true;
        this.timeLimitMode = timeLimitMode;
    }


}
