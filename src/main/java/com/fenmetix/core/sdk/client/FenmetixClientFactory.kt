/*
 * Creates FenmetixClient objects, each backed by FenmetixClientImpl, from either a Context alone
 * or a Context plus a backend and communication interface chosen by the caller.
 */
package com.fenmetix.core.sdk.client

import android.content.Context
import com.fenmetix.core.internal.logic.FenmetixBackend
import com.fenmetix.core.sdk.client.impl.ClientCommunicationInterface
import com.fenmetix.core.sdk.client.impl.FenmetixClientImpl

class FenmetixClientFactory {
    companion object {
        fun newInstance(context: Context): FenmetixClient {
            return FenmetixClientImpl(context)
        }

        /**
         * Unlike newInstance, this hands the given backend and communication interface straight to
         * the implementation's constructor.
         */
        fun createTestInstance(
            context: Context,
            backend: FenmetixBackend,
            clientCommunicationInterface: ClientCommunicationInterface
        ): FenmetixClient {
            return FenmetixClientImpl(context, backend, clientCommunicationInterface)
        }
    }
}
