/*
 * Response holding one user resource, which stays null until setUserResource is called. Its
 * toString prints only that resource, not the inherited uuid, timestamp or request uuid.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.sdk.common.model.UserResource;

public class GetUserDataResponse extends ResponseMessage {

    private static final long serialVersionUID = 310730315189812151L;

    public UserResource getUserResource() {
        return userResource;
    }

    private UserResource userResource;

    @Override
    public String toString() {
        return "GetUserDataResponse{" +
            "userResource=" + userResource +
            '}';
    }

    public void setUserResource(UserResource userResource) {
        this.userResource = userResource;
    }
}
