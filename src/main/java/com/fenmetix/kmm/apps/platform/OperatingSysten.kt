package com.fenmetix.kmm.apps.platform

/**
 * Available OS's that are supported by this implementation. Mainly important for the
 * frame work selection and how the SDK is build.
 */
enum class OperatingSysten {
    /**
     * currentOS selects this value in the Android source set.
     */
    Android,
    iOS
}
