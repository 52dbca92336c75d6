/*
 * Checks the text helpers in com.zalvivio.core.utils, in both their function form and their
 * extension form. The device zone is set to Asia/Jakarta (UTC+7) before each test and restored
 * after it, so zone-dependent output is fixed. The tests run under Robolectric with MocoApp
 * because the password-strength helper needs a Context and real views.
 */
package com.zalvivio.core.utils

import android.widget.ProgressBar
import android.widget.TextView
import com.zalvivio.core.app.MocoApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The texts screens show: dates, time ago, rupiah, durations, password strength; the upload limit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MocoApp::class)
class DisplayTextTest {

    /**
     * JUnit builds a new instance for every test, so this field holds the zone from before setUp
     * changes it.
     */
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultZone)
    }

    @Test
    fun datesAreWrittenInTheAskedFormInIndonesian() {
        // A zoned server time is shown in the device's zone (UTC+7 here).
        assertEquals("01 Juni 2021, 17:30", parseDate("2021-06-01T10:30:00.000Z", 1, 1, false))
        // With true, an unzoned time is treated as UTC and shifted to UTC+7 (10:30 becomes 17:30).
        // With false, as on the next line, it is left as given.
        assertEquals("01 Juni 2021, 17:30", parseDate("2021-06-01T10:30:00", 1, 1, true))
        assertEquals("01 Juni 2021, 10:30", parseDate("2021-06-01T10:30:00", 1, 1, false))
        assertEquals("Selasa, 01 Juni 2021", parseDate("2021-06-01", 4, 3, false))
        assertEquals("08:15", parseDate("08:15:00", 7, 6, false))
        // The "+07:00" offset matches the device zone, so 10:30 is unchanged.
        assertEquals("2021", "2021-06-01T10:30:00+07:00".parseDate(1, 9, false))
        assertEquals("01.06.2021, 10:30", "2021-06-01T10:30:00+07:00".parseDate(1, 8, false))
        // Input that cannot be parsed comes back as it was.
        assertEquals("bukan tanggal", parseDate("bukan tanggal", 1, 4, false))
    }

    @Test
    fun timelineTimesReadAsTimeAgo() {
        // Builds a UTC timestamp a given number of seconds before now. The extra 10 or 60 seconds
        // keep each case off a unit boundary while the test runs; for example, 310 s gives "5
        // menit yang lalu".
        fun ago(seconds: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return convertTimeAgoTimeline(format.format(Date(System.currentTimeMillis() - seconds * 1000)))
        }
        assertEquals("Baru saja", ago(20))
        assertEquals("5 menit yang lalu", ago(5 * 60 + 10))
        assertEquals("3 jam yang lalu", ago(3 * 3600 + 60))
        assertEquals("2 hari yang lalu", ago(2 * 86400 + 60))
        // A date far in the past is shown as a date instead of a time-ago phrase.
        assertEquals("01 Jun 2021", convertTimeAgoTimeline("2021-06-01T03:00:00Z"))
    }

    @Test
    fun amountsAreWrittenInRupiah() {
        // Thousands are separated by dots after an "Rp " prefix.
        assertEquals("Rp 75.000", idrFormat(75000))
        assertEquals("Rp 1.234.567", 1234567.idrFormat())
        assertEquals("Rp 0", idrFormat(0))
        // The minus sign comes before "Rp".
        assertEquals("-Rp 2.500", (-2500).idrFormat())
    }

    @Test
    fun secondsAreWrittenAsAClock() {
        assertEquals("00:00", secondsToTime(0))
        assertEquals("01:15", 75.secondsToTime())
        // Under an hour the output is mm:ss. At an hour or more hours are added: 3725 s is 1 h 2
        // min 5 s, giving "01:02:05".
        assertEquals("59:59", secondsToTime(3599))
        assertEquals("01:02:05", secondsToTime(3725))
    }

    @Test
    fun passwordStrengthIsShownAsWeakMediumOrStrong() {
        val context = RuntimeEnvironment.getApplication()
        val label = TextView(context)
        val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // The same label and bar are reused across calls, so each call must overwrite both the
        // text and the progress.
        fun strength(password: String): Pair<String, Int> {
            updatePasswordStrengthView(context, password, label, bar)
            return Pair(label.text.toString(), bar.progress)
        }
        assertEquals(Pair("", 0), strength(""))
        // Mixes upper case, lower case, a digit and a symbol, yet at 6 characters it is still
        // "Lemah".
        assertEquals(Pair("Lemah", 1), strength("Ab1!xy"))
        // Ten lowercase letters alone are "Lemah".
        assertEquals(Pair("Lemah", 1), strength("abcdefghij"))
        assertEquals(Pair("Sedang", 2), strength("abcdefg1"))
        // Nine characters with upper case, lower case, a digit and a symbol reach "Kuat", with
        // progress 3.
        assertEquals(Pair("Kuat", 3), strength("Abcdefg1!"))
    }

    @Test
    fun uploadsAreLimitedToFiveMegabytes() {
        val file = File.createTempFile("upload", ".jpg")
        try {
            // Exactly 5 MiB (5,242,880 bytes) is allowed; the next length, one byte more, is
            // refused.
            RandomAccessFile(file, "rw").use { it.setLength(5L * 1024 * 1024) }
            assertTrue(fileSizeAllowed(file))
            RandomAccessFile(file, "rw").use { it.setLength(5L * 1024 * 1024 + 1) }
            assertFalse(file.fileSizeAllowed())
        } finally {
            // The temporary file is deleted even when an assertion fails.
            file.delete()
        }
    }
}
