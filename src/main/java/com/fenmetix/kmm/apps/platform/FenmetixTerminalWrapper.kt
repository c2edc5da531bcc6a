package com.fenmetix.kmm.apps.platform

/**
 * Allows direct interaction with the offline terminal. Allowing the user to authenticate
 * themselves and enable the payment mode.
 */
interface FenmetixTerminalWrapper: FenmetixWrapper
