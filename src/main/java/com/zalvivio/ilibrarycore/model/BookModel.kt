package com.zalvivio.ilibrarycore.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A book (catalogue item) as the API returns it in lists, details, loans, histories and reviews.
 * Id, title, author and cover are also read from the snake_case names the search screen uses
 * when it rebuilds a book for a recommendation.
 */
data class BookModel(
    val id: String? = null,
    @SerializedName("bookId", alternate = ["book_id"])
    val bookId: String? = null,
    @SerializedName("bookTitle", alternate = ["book_title"])
    val bookTitle: String? = null,
    @SerializedName("bookAuthor", alternate = ["book_author"])
    val bookAuthor: String? = null,
    val authorName: String? = null,
    val authors: String? = null,
    @SerializedName("coverUrl", alternate = ["cover_url"])
    val coverUrl: String? = null,
    val shareUrl: String? = null,
    val urlFile: String? = null,
    val fileExt: String? = null,
    val borrowKey: String? = null,
    val usingDrm: Boolean? = null,
    val epustakaId: String? = null,
    val epustakaCatalogId: String? = null,
    val epustaka: EpustakaModel.Data? = null,
    val borrowEndDate: String? = null,
    val avgRating: Float? = null,
    val ratingId: String? = null,
    val ratingComment: String? = null,
    val ratingLevel: Int? = null,
    val fileSizeInfo: String? = null,
    val citationCount: Int? = null,
    val citationUserCount: Int? = null,
    val queueCount: Int? = null,
    val activeBorrowCount: Int? = null,
    val allUserBorrowCount: Int? = null,
    val catalogInfo: CatalogInfo? = null,
    val publishDate: String? = null,
    val bookIsbn: String? = null,
    val categoryName: String? = null,
    val bookDescription: String? = null,
    val allQty: Int = 0,
    val availableQty: Int = 0,
    val relatedBooks: List<BookModel>? = null,
    val price: Int? = null,
    var lastPage: Int? = null,
    val message: String? = null
) : Serializable {

    /** The publisher (organization) of a catalogue item. */
    data class CatalogInfo(val organizationName: String? = null) : Serializable
}
