package com.fenmetix.kmm.apps.platform

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.fenmetix.kmm.system.domain.Language
import io.github.aakira.napier.Napier

/**
 * Fixed to Android here, so shared code that branches on currentOS takes the Android path in this
 * build.
 */
val currentOS = OperatingSysten.Android

/**
 * Reads the system settings and extracts the default language from there. If it is not one
 * of the supported languages, then fallback English.
 * Note: Only looks for the major language, not the localisation extension.
 */
@Suppress("LongMethod")
fun getSystemLanguage(): Language {
    // Any failure while reading the locale is logged and answered with English, so callers never
    // get an exception.
    return try {
        // Only the first locale of the system list is used, as a three-letter ISO 639 code.
        val source = ConfigurationCompat
            .getLocales(Resources.getSystem().configuration)
            .get(0)
            ?.isO3Language
        source?.let {
            // German and French are each matched by two code spellings. Every unlisted code falls
            // back to English.
            when (it) {
                "eng",
                "enm" -> Language.ENGLISH
                "deu",
                "ger" -> Language.GERMAN
                "fra",
                "fre" -> Language.FRENCH
                "spa" -> Language.LATIN_AMERICAN_SPANISH
                "ita" -> Language.ITALIAN
                "slv" -> Language.SLOVENIA
                else -> Language.ENGLISH
            }
        } ?: Language.ENGLISH
    } catch (e: Exception) {
        Napier.e("Could not get system language", e)
        Language.ENGLISH
    }
}
