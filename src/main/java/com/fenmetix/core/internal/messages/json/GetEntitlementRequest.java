package com.fenmetix.core.internal.messages.json;

/**
 * Carries no fields of its own; only its type and the inherited uuid and time stamp matter.
 */
public class GetEntitlementRequest extends RequestMessage {

    private static final long serialVersionUID = 7747253435192714460L;


    /**
     * Redefined here so that it returns this request type.
     */
    public GetEntitlementRequest init() {
        // Overridden with this type as return type so init() can be chained without a cast.
        super.init();
        return this;
    }

}
