/*
 * Splits a text into the part before, inside and after an inclusive highlight range, so callers
 * can style the middle part on its own.
 */
package com.fenmetix.kmm.apps.features.pos

data class HighlightedText(
    val text: String,
    val highlightStart: Int,
    val highlightEnd: Int
) {
    /**
     * Equal indices mean no highlight, which is how NonHighlighted builds its value.
     */
    private val isHighlighted = highlightStart != highlightEnd

    // highlightEnd is inclusive
    val nonHighlitedStart get() = if (isHighlighted) text.substring(0 until highlightStart) else text
    /**
     * Example: "coffee" with start 1 and end 3 gives "c", "off" and "ee".
     */
    val highlitedPart get() = if (isHighlighted) text.substring(highlightStart..highlightEnd) else ""
    val nonHighlitedEnd get() = if (isHighlighted) text.substring(highlightEnd + 1 until text.length) else ""

    companion object {
        fun NonHighlighted(text: String): HighlightedText = HighlightedText(
            text = text,
            highlightStart = 0,
            highlightEnd = 0
        )
    }
}
