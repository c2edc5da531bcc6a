package com.fenmetix.kmm.apps.platform

/**
 * Wrapper for the entire Fenmetix client SDK.
 */
interface FenmetixClientWrapper: FenmetixWrapper
