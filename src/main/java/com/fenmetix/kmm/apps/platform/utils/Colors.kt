/*
 * Supplies the primary color that Utils exposes as colors.
 */
package com.fenmetix.kmm.apps.platform.utils

import com.fenmetix.kmm.system.domain.model.Color

interface Colors {
    val primary: Color
}
