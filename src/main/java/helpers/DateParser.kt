/*
 * Turns a publication date into epoch milliseconds. It first reads the value as a number of epoch
 * seconds, then tries each ISO pattern in turn, and returns 0 when nothing matches.
 */
package helpers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateParser {
    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd")

    /**
     * A page's publication date (ISO 8601, or seconds since the epoch) in milliseconds since the
     * epoch; 0 when absent or unreadable.
     */
    fun parse(value: String?): Long {
        val text = value?.trim().orEmpty()
        // A plain number counts as seconds: "60" gives 60000. Null or blank input becomes "" and
        // falls through every pattern to 0.
        text.toLongOrNull()?.let { return it * 1000 }
        for (pattern in patterns) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                // UTC matters only for a pattern without an offset, so a date with no time is read
                // as midnight UTC.
                format.timeZone = TimeZone.getTimeZone("UTC")
                // A ParseException or a null result both move on to the next pattern.
                return format.parse(text)?.time ?: continue
            } catch (e: ParseException) {
            }
        }
        return 0L
    }
}
