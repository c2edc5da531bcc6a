package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class HtmlString(val value: String) {

    fun removeBrokenTagsSuffix(): HtmlString {
        var buffer = removeSnips('<', '>')
        // Entity trimming runs only when no broken tag was cut, e.g. a trailing &amp without its
        // semicolon.
        if (buffer.contains(value.reversed())) {
            buffer = removeSnips('&', ';')
        }
        return HtmlString(buffer.reversed())
    }

    fun removeTrailingWhitespace(): HtmlString {
        // Removes one leading <p> and at most two trailing <br>, in this fixed order.
        return HtmlString(
            value
                .removePrefix("<p>")
                .removeSuffix("<p>")
                .removeSuffix("</p>")
                .removeSuffix("<br>")
                .removeSuffix("<br>")
                .removeSuffix("<p>")
        )
    }

    // Works on the reversed value, so the first match is the last tag or entity in the text
    private fun removeSnips(openingChar: Char, closingChar: Char): String {
        val buffer = value.reversed()
        val openingIndex = buffer.indexOf(openingChar)
        if (openingIndex == -1) {
            return value.reversed()
        }

        // Broken when no closer follows the last opener and no space follows that opener; "Hi
        // <spa" becomes "Hi ".
        return if (isTagBroken(buffer.indexOf(closingChar), openingIndex, buffer)) {
            buffer.replaceRange(0, openingIndex + 1, "")
        } else {
            value.reversed()
        }
    }

    private fun isTagBroken(closingIndex: Int, openingIndex: Int, buffer: String): Boolean =
        Pair(closingIndex, openingIndex).let { (closingIndex, openingIndex) ->
            (closingIndex == -1 || openingIndex < closingIndex) && (openingIndex == 0 || buffer[openingIndex - 1] != ' ')
        }

    fun isTruncationNecessary(length: Int): Boolean {
        // Counts visible text only: complete tags and a trailing broken one are dropped first.
        val valueWithoutTags = value.replace("<[^>]*>".toRegex(), "")
        return HtmlString(valueWithoutTags).removeBrokenTagsSuffix().value.length > length
    }

    // Grows the cut until its visible text reaches the requested length or the whole value is taken
    fun substring(length: Int): HtmlString {
        var i = 0
        while (true) {
            // Throws if length exceeds value.length; each pass lengthens the cut by one character.
            val substring: String = value.substring(0 until i++ + length)
            val valueWithoutTags = substring.replace("<[^>]*>".toRegex(), "")
            val valueWithoutBrokenTags = HtmlString(valueWithoutTags).removeBrokenTagsSuffix().value
            if (value.length == substring.length ||
                valueWithoutBrokenTags.length >= length
            ) {
                return HtmlString(substring)
            }
        }
    }

    operator fun plus(other: HtmlString): HtmlString = HtmlString(value + other.value)


    companion object {
        fun span(color: Color, text: String): HtmlString =
            HtmlString("""<span style="color:${color.hex}">$text</span>""")
    }

}
