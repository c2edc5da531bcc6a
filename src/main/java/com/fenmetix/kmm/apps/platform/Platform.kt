package com.fenmetix.kmm.apps.platform

import com.fenmetix.kmm.apps.component.authentication.NativeAccount
import kotlinx.coroutines.CoroutineScope

/**
 * Platform specific interactions or disruptions. Common interface for all platforms,
 * but their implementation can differ. In general this is only a communication gateway
 * between platform specific implementation of OS components that are used internally
 * by the SDK but might need to be set up differently.
 */
interface Platform {

    /**
     * The type tells the platform how to present the option. The title is shown as given, and ask
     * answers with one of the options it was passed.
     */
    data class Option(val title: String, val type: Type) {
        enum class Type {
            POSITIVE,
            NEGATIVE
        }
    }

    /**
     * Provides an access to the native system coroutine scope, for communication that
     * needs to be done on the main thread.
     */
    val mainScope: CoroutineScope

    /**
     * Used for native database interaction.
     */
    val nativeStorage: NativeStorage

    /**
     * Gives access to the fenmetix client app in the store.
     */
    val fenmetixWrapper: FenmetixWrapper

    /**
     * Manages the fenmetix login of the SDK. Logs out as well.
     */
    val nativeAccount: NativeAccount

    /**
     * Presents a modal screen with the given title, explanation as the message and the provided
     * input. Returns the chosen item.
     */
    suspend fun ask(
        title: String,
        message: String,
        options: List<Option>): Option
}
