package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.sdk.common.model.DeviceResource;

/**
 * The Class GetDeviceDataResponse.
 */
public class GetDeviceDataResponse extends ResponseMessage {

    private static final long serialVersionUID = 4188482866056805400L;

    private DeviceResource deviceResource;

    /**
     * Gets the device resource.
     *
     * @return the device resource
     */
    public DeviceResource getDeviceResource() {
        return deviceResource;
    }

    /**
     * Sets the device resource.
     *
     * @param deviceResource the new device resource
     */
    public void setDeviceResource(DeviceResource deviceResource) {
        this.deviceResource = deviceResource;
    }

    @Override
    public String toString() {
        // Includes the inherited uuid and time stamp but not the request uuid, unlike the
        // ResponseMessage form.
        return "GetDeviceDataResponse [deviceResource=" + deviceResource + ", getUuid()=" + getUuid() + ", getTimeStamp()=" + getTimeStamp() + "]";
    }

}
