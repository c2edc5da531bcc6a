/*
 * Declares an empty class with no members, state or behavior.
 */
package com.fenmetix.kmm.system.domain.model

class GeoPositionExternalSyntheticBackport0
