/*
 * Turns server count strings into numbers and formats numbers for display, either in full or
 * shortened with K, M or B.
 */
package format

import android.content.Context
import java.text.NumberFormat

/**
 * A count as the server sends it ("1234", "1,234", null) as a number; anything unreadable is 0.
 */
fun parseCount(count: String?): Long = count?.filter { it.isDigit() }?.toLongOrNull() ?: 0L

/**
 * The count in the context's locale, shortened to one decimal with K, M or B (1234 shows as
 * "1.2K") unless [showFullNumber] asks for the whole number.
 */
fun Long.compact(context: Context, showFullNumber: Boolean): String {
    val locale = context.resources.configuration.locales[0]
    if (showFullNumber || this < 1000) return NumberFormat.getIntegerInstance(locale).format(this)
    val (value, suffix) = when {
        this >= 1_000_000_000 -> this / 1_000_000_000.0 to "B"
        this >= 1_000_000 -> this / 1_000_000.0 to "M"
        else -> this / 1000.0 to "K"
    }
    val format = NumberFormat.getNumberInstance(locale).apply { maximumFractionDigits = 1 }
    // Flooring to one decimal never rounds up: 1999 shows "1.9K" and 999999 shows "999.9K".
    return format.format(Math.floor(value * 10) / 10) + suffix
}
