package com.zalvivio.ilibrarycore.model.local

import java.io.Serializable

/**
 * A borrowed book kept on the device's shelf.
 */
data class BookShelfTable(
    val id: String?,
    val coverUrl: String?,
    val bookId: String,
    val bookTitle: String,
    val bookAuthor: String?,
    val urlFile: String,
    val fileExt: String?,
    val borrowKey: String?,
    val usingDrm: Boolean,
    val epustakaId: String?,
    val borrowEndDate: String?
) : Serializable
