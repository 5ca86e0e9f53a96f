/*
 * Turns web text into plain display text with HtmlCompat, then folds white space.
 */
package text

import androidx.core.text.HtmlCompat

/**
 * A text from a web page as it is shown: markup and entities resolved, runs of white space made
 * one space, trimmed. Null when nothing is left.
 */
fun cleanText(text: String?): String? {
    // Null, empty and blank input return null before any parsing.
    if (text.isNullOrBlank()) return null
    return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        .replace(Regex("\\s+"), " ")
        .trim()
        .ifEmpty { null }
}
