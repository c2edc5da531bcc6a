/*
 * Request with no fields beyond the inherited uuid and timestamp.
 */
package com.fenmetix.core.internal.messages.json;

public class GetTransactionRequest extends RequestMessage {

    private static final long serialVersionUID = 7159155335211645013L;

}
