package com.zalvivio.core.utils

/*
 * The profile menu entries each role may see, by key (the keys of the stored menu list). The
 * donation entry is shown only when the app offers donations.
 */

private fun withDonation(keys: List<String>, isDonationEnable: Boolean): List<String> =
    if (isDonationEnable) keys + "donation" else keys

/** Code 303. */
fun studentMenuList(isDonationEnable: Boolean): List<String> = withDonation(
    listOf(
        "shelf", "notes", "friendship", "agenda", "attendance", "score", "rapor",
        "scholarship", "extracurricular", "forum", "virtual_board", "help"
    ), isDonationEnable
)

/** Code 304. */
fun teacherMenuList(isDonationEnable: Boolean): List<String> = withDonation(
    listOf("shelf", "notes", "friendship", "agenda", "attendance", "forum", "virtual_board", "help"),
    isDonationEnable
)

/** Code 305. */
fun schoolAdminMenuList(isDonationEnable: Boolean): List<String> = withDonation(
    listOf("shelf", "notes", "friendship", "teacher_list", "agenda", "forum", "help"),
    isDonationEnable
)

/** Registered readers without a school role (codes 306, 307, 310, 312, 313, 315, 316). */
fun guestRegisteredMenuList(isDonationEnable: Boolean): List<String> = withDonation(
    listOf("shelf", "notes", "friendship", "forum", "help"), isDonationEnable
)

/** Code 999: every entry. */
fun administratorMenuList(isDonationEnable: Boolean): List<String> = withDonation(
    listOf(
        "shelf", "notes", "friendship", "teacher_list", "agenda", "attendance", "score", "rapor",
        "scholarship", "extracurricular", "forum", "virtual_board", "school_join", "help"
    ), isDonationEnable
)

/**
 * Readers of no school; those of the default school (isDefaultSchool) may also join one.
 */
fun guestUnregisteredMenuList(isDonationEnable: Boolean, isDefaultSchool: Boolean): List<String> {
    val keys = listOf("shelf", "notes", "friendship", "help")
    return withDonation(if (isDefaultSchool) keys + "school_join" else keys, isDonationEnable)
}
