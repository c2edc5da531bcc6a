/*
 * Three rating levels, declared in order from BAD to EXCELLENT.
 */
package com.fenmetix.kmm.system.domain.model

public enum class Rating {
    BAD,
    OK,
    EXCELLENT;
}
