/*
 * Shared Long constants; MILLIS_PER_DAY works out to 86,400,000 milliseconds.
 */
package com.fenmetix.kmm.system

object GlobalConstants
{
    const val MILLIS_PER_DAY: Long = 1000*60*60*24

    const val INDEFINITELY:   Long = 7_000_000_000_000_000
}
