package com.zalvivio.core.utils

import android.text.Html
import android.text.Spanned
import com.zalvivio.core.R
import com.zalvivio.core.app.MocoApp
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs

/** Indonesian, the language of the app's dates and amounts. */
private val indonesian = Locale("id", "ID")

/**
 * A duration in seconds as a clock: "mm:ss", or "hh:mm:ss" from one hour up (75 -> "01:15",
 * 3725 -> "01:02:05").
 */
fun secondsToTime(seconds: Int): String {
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    val secs = seconds % 60
    return if (hours > 0) {
        String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, secs)
    }
}

@JvmName("secondsToTimeOnInt")
fun Int.secondsToTime(): String = secondsToTime(this)

/** The forms parseDate reads, by code: 1 an ISO date-time, 4 a date, 7 a time of day. */
private val inputPatterns = mapOf(
    1 to "yyyy-MM-dd'T'HH:mm:ss",
    4 to "yyyy-MM-dd",
    7 to "HH:mm:ss"
)

/** The forms parseDate writes, by code (Indonesian names of days and months). */
private val outputPatterns = mapOf(
    1 to "dd MMMM yyyy, HH:mm",
    3 to "EEEE, dd MMMM yyyy",
    4 to "dd MMMM yyyy",
    6 to "HH:mm",
    8 to "dd.MM.yyyy, HH:mm",
    9 to "yyyy"
)

/**
 * Rewrites the date or time date, read in the form inputFormat, in the form outputFormat (codes
 * above), in the device's time zone. An ISO date-time with a zone ("Z", "+07:00") is read in that
 * zone; one without, or a plain date or time, is read as UTC when isUtc, else as local time.
 * Text that does not parse, or an unknown code, gives date back unchanged ("" for null).
 * Example: parseDate("2021-06-01", 4, 4, false) is "01 Juni 2021".
 */
fun parseDate(date: String?, inputFormat: Int, outputFormat: Int, isUtc: Boolean): String {
    if (date == null) return ""
    val outputPattern = outputPatterns[outputFormat] ?: return date
    val parsed = readDate(date, inputFormat, isUtc) ?: return date
    return SimpleDateFormat(outputPattern, indonesian).format(parsed)
}

@JvmName("parseDateOnString")
fun String?.parseDate(inputFormat: Int, outputFormat: Int, isUtc: Boolean): String =
    parseDate(this, inputFormat, outputFormat, isUtc)

private fun readDate(text: String, inputFormat: Int, isUtc: Boolean): Date? {
    val pattern = inputPatterns[inputFormat] ?: return null
    var value = text.trim()
    var zone = if (isUtc) TimeZone.getTimeZone("UTC") else TimeZone.getDefault()
    if (inputFormat == 1) {
        // "2021-06-01 10:00:00.123456+07:00" -> "2021-06-01T10:00:00" read in +07:00
        value = value.replaceFirst(' ', 'T').replace(Regex("\\.\\d+"), "")
        val zoned = Regex("(.*)(Z|[+-]\\d{2}:?\\d{2})$").matchEntire(value)
        if (zoned != null) {
            value = zoned.groupValues[1]
            val offset = zoned.groupValues[2]
            zone = TimeZone.getTimeZone(if (offset == "Z") "UTC" else "GMT$offset")
        }
    }
    return try {
        SimpleDateFormat(pattern, Locale.US).apply {
            isLenient = false
            timeZone = zone
        }.parse(value)
    } catch (e: ParseException) {
        null
    }
}

/**
 * How long ago the ISO date-time iso was, as a timeline shows it: "Baru saja" under a minute,
 * then minutes, hours and days ago up to a week, then the date ("01 Jun 2021"). Text that does
 * not parse is given back unchanged.
 */
fun convertTimeAgoTimeline(iso: String): String {
    val date = readDate(iso, 1, true) ?: return iso
    val resources = MocoApp.getAppContext().resources
    val seconds = (System.currentTimeMillis() - date.time) / 1000
    return when {
        seconds < 60 -> resources.getString(R.string.core_time_just_now)
        seconds < 3600 -> resources.getString(R.string.core_time_minutes_ago, seconds / 60)
        seconds < 86400 -> resources.getString(R.string.core_time_hours_ago, seconds / 3600)
        seconds < 7 * 86400 -> resources.getString(R.string.core_time_days_ago, seconds / 86400)
        else -> SimpleDateFormat("dd MMM yyyy", indonesian).format(date)
    }
}

/**
 * An amount in rupiah: 75000 -> "Rp 75.000", -2500 -> "-Rp 2.500".
 */
fun idrFormat(amount: Number): String {
    val format = DecimalFormat("#,##0", DecimalFormatSymbols(indonesian).apply {
        groupingSeparator = '.'
        decimalSeparator = ','
    })
    val value = amount.toDouble()
    val text = "Rp " + format.format(abs(value))
    return if (value < 0) "-$text" else text
}

@JvmName("idrFormatOnNumber")
fun Number.idrFormat(): String = idrFormat(this)

/** HTML text as styled text for a TextView. */
fun getHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

@JvmName("getHtmlOnString")
fun String.getHtml(): Spanned = getHtml(this)

/**
 * HTML for a web view showing html cut to maxLength characters, followed by "... moreLabel"; a
 * tap on moreLabel shows the whole text in place. Text no longer than maxLength is given whole.
 */
fun implementReadMoreHTML(html: String, maxLength: Int, moreLabel: String): String {
    if (html.length <= maxLength) return html
    var cut = html.substring(0, maxLength)
    // Do not end inside a tag or an entity such as "&num;".
    if (cut.lastIndexOf('<') > cut.lastIndexOf('>')) cut = cut.substring(0, cut.lastIndexOf('<'))
    if (cut.lastIndexOf('&') > cut.lastIndexOf(';')) cut = cut.substring(0, cut.lastIndexOf('&'))
    return "<span>$cut... <a href=\"javascript:void(0)\" " +
        "onclick=\"this.parentNode.style.display='none';" +
        "this.parentNode.nextSibling.style.display='inline'\">$moreLabel</a></span>" +
        "<span style=\"display:none\">$html</span>"
}

fun generateUUID(): String = UUID.randomUUID().toString()

/** Each word capitalised, the rest in lower case: "budi SANTOSO" -> "Budi Santoso". */
fun getCapsSentences(text: String): String =
    text.split(" ").joinToString(" ") { word ->
        word.lowercase(indonesian).replaceFirstChar { it.titlecase(indonesian) }
    }
