/*
 * Declares the e-library endpoints as Retrofit suspend methods. Retrofit fills path segments,
 * query strings, the Authorization header and a JsonObject body from the parameters. Every call
 * returns a Response, so callers check isSuccessful and read body() themselves, while network
 * failures surface as thrown exceptions. Paths have no leading slash, so they resolve beneath the
 * base URL's own path. A null query value is dropped from the URL, but a null @Path, @Body or @Url
 * value makes Retrofit throw before anything is sent. Many list endpoints page with page and limit
 * and scope results by id or category_id.
 */
package com.zalvivio.ilibrarycore.api

import com.google.gson.JsonObject
import com.zalvivio.ilibrarycore.model.AchievementModel
import com.zalvivio.ilibrarycore.model.AddDonationModel
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BannerModel
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookLandingModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.BookOwnerCollectionModel
import com.zalvivio.ilibrarycore.model.CheckEmailModel
import com.zalvivio.ilibrarycore.model.CommentModelNew
import com.zalvivio.ilibrarycore.model.DetailMultimediaModel
import com.zalvivio.ilibrarycore.model.DetailRatingAndReviewModel
import com.zalvivio.ilibrarycore.model.DetailStudentScheduleModel
import com.zalvivio.ilibrarycore.model.DistrictModel
import com.zalvivio.ilibrarycore.model.DonationProgramBookModel
import com.zalvivio.ilibrarycore.model.DownloadURLModel
import com.zalvivio.ilibrarycore.model.EpustakaListModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.JoinMemberEpustaka
import com.zalvivio.ilibrarycore.model.LoanModel
import com.zalvivio.ilibrarycore.model.LoginSwitchModel
import com.zalvivio.ilibrarycore.model.MemberELibraryListModel
import com.zalvivio.ilibrarycore.model.MenuList
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.MultimediaModel
import com.zalvivio.ilibrarycore.model.NotificationModel
import com.zalvivio.ilibrarycore.model.OrderBoxDetailModel
import com.zalvivio.ilibrarycore.model.OrderBoxListModel
import com.zalvivio.ilibrarycore.model.OrderPaymentDetailModel
import com.zalvivio.ilibrarycore.model.PaymentMethodListModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.ProvinceModel
import com.zalvivio.ilibrarycore.model.QrCheckStatusModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.RegencyModel
import com.zalvivio.ilibrarycore.model.RequestJoinModel
import com.zalvivio.ilibrarycore.model.ReviewRatingResponseModel
import com.zalvivio.ilibrarycore.model.RoleModel
import com.zalvivio.ilibrarycore.model.ScheduleStudentModel
import com.zalvivio.ilibrarycore.model.SchoolByRecencyModel
import com.zalvivio.ilibrarycore.model.SearchBookModel
import com.zalvivio.ilibrarycore.model.SearchMultimediaModel
import com.zalvivio.ilibrarycore.model.SessionModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import com.zalvivio.ilibrarycore.model.ShelfReviewModel
import com.zalvivio.ilibrarycore.model.SubjectMaterialModel
import com.zalvivio.ilibrarycore.model.SuccessModel
import com.zalvivio.ilibrarycore.model.TeacherListModel
import com.zalvivio.ilibrarycore.model.TimelineModel
import com.zalvivio.ilibrarycore.model.TrainingDetailModel
import com.zalvivio.ilibrarycore.model.TrainingModel
import com.zalvivio.ilibrarycore.model.TryOutListModel
import com.zalvivio.ilibrarycore.model.UploadURLModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.zalvivio.ilibrarycore.model.eresource.EResourceModel
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The e-library REST API, as ApiELibraryRepository calls it (the same interface serves baseUrl and
 * baseUrl2). auth is "Bearer <token>".
 */
interface ApiELibraryService {

    /**
     * Has no Authorization header, so it can be called without a token. A null email drops the
     * query and sends a bare users/check-email.
     */
    @GET("users/check-email")
    suspend fun checkEmail(@Query("email") email: String?): Response<CheckEmailModel>

    /**
     * A null userId omits user_id from the URL entirely.
     */
    @GET("users/profile")
    suspend fun profile(@Query("user_id") userId: String?, @Header("Authorization") auth: String): Response<ProfileModel>

    /**
     * Takes the header before the body, unlike many methods here, so positional callers must keep
     * that order. A null body makes Retrofit throw rather than post empty.
     */
    @POST("sessions")
    suspend fun session(@Header("Authorization") auth: String, @Body body: JsonObject?): Response<SessionModel>

    /**
     * show_in_browse_area is sent as the raw string given, and omitted when null.
     */
    @GET("banners")
    suspend fun getBanner(@Query("show_in_browse_area") showInBrowseArea: String?, @Header("Authorization") auth: String): Response<BannerModel>

    /**
     * page and limit are non-null Ints, so both are always sent, e.g. ?page=1&limit=10.
     */
    @GET("books/landing")
    suspend fun getBookLanding(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<BookLandingModel>

    /**
     * Returns BookMoreModel rather than BookLandingModel, the same shape as the category listings
     * below.
     */
    @GET("books/recommendations")
    suspend fun getBookRecommend(@Query("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<BookMoreModel>

    /**
     * is_available is always sent as true or false. filter_by_interest is nullable, so the server
     * can see three states: true, false, or the parameter missing.
     */
    @GET("books/category")
    suspend fun getBookMoreCategory(
        @Query("id") id: String?,
        @Query("is_available") isAvailable: Boolean,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("category_id") categoryId: String?,
        @Query("filter_by_interest") filterByInterest: Boolean?,
        @Header("Authorization") auth: String
    ): Response<BookMoreModel>

    /**
     * Hits the same books/category path as getBookMoreCategory with an extra epustaka_id. Retrofit
     * configures each method separately, so two methods on one path are allowed.
     */
    @GET("books/category")
    suspend fun getBookMoreCategoryWithPustaka(
        @Query("id") id: String?,
        @Query("epustaka_id") pustakaId: String?,
        @Query("is_available") isAvailable: Boolean,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("category_id") categoryId: String?,
        @Query("filter_by_interest") filterByInterest: Boolean?,
        @Header("Authorization") auth: String
    ): Response<BookMoreModel>

    /**
     * id is URL-encoded into the {id} segment, and a null id throws IllegalArgumentException
     * instead of requesting books/null.
     */
    @GET("books/{id}")
    suspend fun getBookDetail(@Path("id") id: String?, @Query("category") category: String?, @Header("Authorization") auth: String): Response<BookDetailModel>

    /**
     * The wire names come from the annotation strings, so extention_file is what the server
     * receives regardless of the Kotlin parameter name.
     */
    @GET("files/upload-url")
    suspend fun uploadUrl(@Query("extention_file") extentionFile: String?, @Query("type") type: String?, @Header("Authorization") auth: String): Response<UploadURLModel>

    @PUT
    suspend fun uploadFile(@Url url: String?, @Body file: RequestBody?): Response<Unit>

    /**
     * for_header is a non-null Boolean here, so it is always sent.
     */
    @GET("files/download-url")
    suspend fun downloadUrl(@Query("key") key: String?, @Query("type") type: String?, @Query("for_header") forHeader: Boolean, @Header("Authorization") auth: String): Response<DownloadURLModel>

    /**
     * Creates a follow from the JsonObject body. Success is reported only through SuccessModel and
     * the HTTP status.
     */
    @POST("follows")
    suspend fun createUserFollow(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Kotlin picks between the two getEPustakaNonMemberList overloads by argument count. This
     * six-argument one never sends keyword.
     */
    @GET("epustaka/non-member")
    suspend fun getEPustakaNonMemberList(
        @Query("id") id: String?,
        @Query("epustaka_id") pustakaId: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("category_id") categoryId: String?,
        @Header("Authorization") auth: String
    ): Response<EpustakaListModel>

    /**
     * When keyword is null, the query is omitted, and the request is identical to the six-argument
     * overload's.
     */
    @GET("epustaka/non-member")
    suspend fun getEPustakaNonMemberList(
        @Query("id") id: String?,
        @Query("epustaka_id") pustakaId: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("category_id") categoryId: String?,
        @Query("keyword") keyword: String?,
        @Header("Authorization") auth: String
    ): Response<EpustakaListModel>

    /**
     * Followers and following share UserFollowListModel and the same parameters. Only the last
     * path segment differs.
     */
    @GET("users/{id}/followers")
    suspend fun getUserFollowerList(@Path("id") id: String?, @Query("keyword") keyword: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<UserFollowListModel>

    @GET("users/{id}/following")
    suspend fun getUserFollowingList(@Path("id") id: String?, @Query("keyword") keyword: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<UserFollowListModel>

    /**
     * Like followers and following but with no keyword filter.
     */
    @GET("users/{id}/suggestions")
    suspend fun getUserSuggestFriendList(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<UserFollowListModel>

    /**
     * The donors of a book are returned in the same UserFollowListModel shape as user lists.
     */
    @GET("books/{id}/donors")
    suspend fun getBookDonaturList(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<UserFollowListModel>

    /**
     * Deletes by the id in the path. Nothing in this call tells whether that id is a user or a
     * follow record.
     */
    @DELETE("follows/{id}")
    suspend fun deleteUserFollow(@Path("id") id: String?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * The Kotlin parameter id is sent as user_id, not as id.
     */
    @GET("shelf/borrowed")
    suspend fun shelfBorrowBook(@Query("user_id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<LoanModel>

    /**
     * A book return is a POST whose book and shelf details travel only in the body.
     */
    @POST("shelf/return")
    suspend fun shelfReturnBook(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Removes one access-history entry. Its counterpart collectionAccessHistory adds entries with
     * a POST to access-history.
     */
    @DELETE("access-history/{id}")
    suspend fun deleteContentAccessHistory(@Path("id") id: String?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * category is nullable and omitted when null, while page and limit are always sent.
     */
    @GET("shelf/history")
    suspend fun shelfHistoryBook(@Query("user_id") id: String?, @Query("category") category: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<ShelfHistoryModel>

    /**
     * A POST with no body. The book id in the path and the token are its only inputs, and the
     * reply is a BookBorrowModel.
     */
    @POST("books/{id}/borrow")
    suspend fun checkBorrowStatus(@Path("id") id: String?, @Header("Authorization") auth: String): Response<BookBorrowModel>

    /**
     * Joining posts to the same epustaka/members base that getMemberELibraryList reads with a GET.
     */
    @POST("epustaka/members")
    suspend fun joinMemberEpustaka(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<JoinMemberEpustaka>

    /**
     * keyword narrows the e-libraries listed for this book, and a null keyword omits it.
     */
    @GET("books/{id}/epustaka")
    suspend fun getEpustakaBorrow(@Path("id") id: String?, @Query("keyword") keyword: String?, @Header("Authorization") auth: String): Response<EpustakaModel>

    /**
     * There is no id or keyword, unlike getMultimediaList, only paging and an optional category.
     */
    @GET("multimedia/home")
    suspend fun getMultimediaHome(@Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<MultimediaModel>

    /**
     * keyword and query are separate parameters, so both can be sent in one request. Each is
     * omitted when null.
     */
    @GET("multimedia")
    suspend fun getMultimediaList(
        @Query("id") id: String?,
        @Query("keyword") keyword: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("category_id") categoryId: String?,
        @Query("query") query: String?,
        @Header("Authorization") auth: String
    ): Response<MoreMultimediaModel>

    /**
     * for_header is a nullable String here, unlike the always-sent Boolean in downloadUrl.
     */
    @GET("multimedia/{id}")
    suspend fun getMultimediaDetail(@Path("id") id: String?, @Query("for_header") forHeader: String?, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<DetailMultimediaModel>

    /**
     * The book's queue uses UserFollowListModel, the same shape as follower lists.
     */
    @GET("books/{id}/queue")
    suspend fun getBookQueueList(@Path("id") id: String?, @Query("keyword") keyword: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<UserFollowListModel>

    /**
     * only_following is a nullable Boolean, so null leaves the filter out entirely. exclude_id
     * likewise drops out when null.
     */
    @GET("books/{id}/borrowers")
    suspend fun getBorrowerList(
        @Path("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("category_id") categoryId: String?,
        @Query("only_following") onlyFollowing: Boolean?,
        @Query("exclude_id") excludeId: String?,
        @Header("Authorization") auth: String
    ): Response<UserFollowListModel>

    /**
     * Lists the reviews on one book, whereas getReviewRatingDetail pages within a single review.
     */
    @GET("books/{id}/reviews")
    suspend fun getReviewRatingList(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<RatingReviewModel>

    /**
     * page and limit page through content nested inside the one review named by {id}.
     */
    @GET("reviews/{id}")
    suspend fun getReviewRatingDetail(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<DetailRatingAndReviewModel>

    /**
     * Create, edit, delete and report all return ReviewRatingResponseModel, so callers parse one
     * shape for every review action.
     */
    @POST("reviews")
    suspend fun addReviewAndRatingBook(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<ReviewRatingResponseModel>

    /**
     * The PUT path carries no id, so the body is the only place to name which review is edited.
     */
    @PUT("reviews")
    suspend fun editReviewAndRatingBook(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<ReviewRatingResponseModel>

    /**
     * Deletion uses the path id with no body.
     */
    @DELETE("reviews/{id}")
    suspend fun deleteReviewAndRatingBook(@Path("id") id: String?, @Header("Authorization") auth: String): Response<ReviewRatingResponseModel>

    /**
     * Reporting posts to reviews/report, which is a fixed path and not an id.
     */
    @POST("reviews/report")
    suspend fun reportReviewAndRatingBook(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<ReviewRatingResponseModel>

    /**
     * Joining a queue returns BookDetailModel, so the caller gets back the book state after the
     * change.
     */
    @POST("queues")
    suspend fun createUserQueue(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<BookDetailModel>

    /**
     * Leaving a queue also answers with BookDetailModel.
     */
    @DELETE("queues/{id}")
    suspend fun deleteUserQueue(@Path("id") id: String?, @Header("Authorization") auth: String): Response<BookDetailModel>

    /**
     * The general feed has no id, unlike the per-user and per-e-library feeds below.
     */
    @GET("feeds")
    suspend fun getFeeds(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<TimelineModel>

    /**
     * The user's id goes in the path, feeds/users/{id}.
     */
    @GET("feeds/users/{id}")
    suspend fun getFeedsActivity(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<TimelineModel>

    /**
     * The e-library's id goes in the path, feeds/epustaka/{id}.
     */
    @GET("feeds/epustaka/{id}")
    suspend fun getFeedsELibraryActivity(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<TimelineModel>

    /**
     * Like and unlike are two separate POST endpoints, not one toggle, so the caller picks the
     * endpoint for the wanted state.
     */
    @POST("feeds/like")
    suspend fun likeFeeds(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    @POST("feeds/unlike")
    suspend fun unLikeFeeds(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Comments for a target are chosen by the id query, not a path segment. keyword is optional.
     */
    @GET("comments")
    suspend fun commentList(@Query("id") id: String?, @Query("keyword") keyword: String?, @Header("Authorization") auth: String): Response<CommentModelNew>

    @POST("comments")
    suspend fun addComment(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * This GET returns CommentModelNew, the same type as the list, for one comment id.
     */
    @GET("comments/{id}")
    suspend fun detailComment(@Path("id") id: String?, @Header("Authorization") auth: String): Response<CommentModelNew>

    /**
     * Feed comments post to feeds/comments, separate from the plain comments endpoint.
     */
    @POST("feeds/comments")
    suspend fun addFeedsComment(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Reads feed comments with the same id and keyword scheme as commentList.
     */
    @GET("feeds/comments")
    suspend fun getFeedsComments(@Query("id") id: String?, @Query("keyword") keyword: String?, @Header("Authorization") auth: String): Response<CommentModelNew>

    /**
     * Deletes a comment by id, with no body.
     */
    @DELETE("comments/{id}")
    suspend fun deleteComment(@Path("id") id: String?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * An edit puts the id in the path and the new content in the body.
     */
    @PUT("comments/{id}")
    suspend fun editComment(@Path("id") id: String?, @Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Comment reports post to comments/report. Feed-comment reports use feeds/comments/report.
     */
    @POST("comments/report")
    suspend fun reportComment(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Posting to feeds creates a new activity entry.
     */
    @POST("feeds")
    suspend fun postActivity(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Queued books come back as ShelfHistoryModel, the same shape as shelfHistoryBook.
     */
    @GET("shelf/queue")
    suspend fun getBookQueueShelf(@Query("user_id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<ShelfHistoryModel>

    /**
     * There is no user parameter, so which user's reviews come back rests on the Authorization
     * header alone.
     */
    @GET("shelf/reviews")
    suspend fun getBookReviewShelf(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<ShelfReviewModel>

    /**
     * The Kotlin name idEPustaka is sent as the plain id query.
     */
    @GET("epustaka")
    suspend fun getEpustakaList(@Query("page") page: Int, @Query("limit") limit: Int, @Query("id") idEPustaka: String?, @Query("keyword") keyword: String?, @Header("Authorization") auth: String): Response<EpustakaListModel>

    @GET("epustaka/{id}")
    suspend fun getEpustakaDetail(@Path("id") id: String?, @Header("Authorization") auth: String): Response<EpustakaModel>

    /**
     * The header comes first, before the path and queries, so positional callers must follow this
     * order.
     */
    @GET("epustaka/{id}/books")
    suspend fun getBookCollection(@Header("Authorization") auth: String, @Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?): Response<BookMoreModel>

    /**
     * fcm_type is a non-null Int and is therefore always sent.
     */
    @GET("notifications")
    suspend fun getNotifications(@Header("Authorization") auth: String, @Query("page") page: Int, @Query("limit") limit: Int, @Query("fcm_type") fcmType: Int): Response<NotificationModel>

    @POST("recommendations")
    suspend fun sendContentForRecommendations(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * query is optional, while id, page and limit are always present in the URL (id possibly
     * omitted if null).
     */
    @GET("donations/books")
    suspend fun getDonationBook(@Query("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?, @Header("Authorization") auth: String): Response<DonationProgramBookModel>

    /**
     * Takes only the token, with no paging.
     */
    @GET("payments/methods")
    suspend fun getPaymentMethod(@Header("Authorization") auth: String): Response<PaymentMethodListModel>

    @POST("donations")
    suspend fun createDonation(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<AddDonationModel>

    /**
     * Reads the caller's own e-library from the token alone, through the fixed epustaka/mine path.
     */
    @GET("epustaka/mine")
    suspend fun hasEpustaka(@Header("Authorization") auth: String): Response<EpustakaModel>

    /**
     * An e-library's donations are returned as BookMoreModel, like other book lists.
     */
    @GET("epustaka/{id}/donations")
    suspend fun getEpustakaDonationList(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<BookMoreModel>

    @GET("shelf/donations")
    suspend fun getShelfDonationList(@Query("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<BookMoreModel>

    /**
     * Adds user_id on top of getShelfDonationList's parameters.
     */
    @GET("shelf/donations/users")
    suspend fun getShelfDonationListByUser(@Query("id") id: String?, @Query("user_id") idUser: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<BookMoreModel>

    /**
     * Returns authors, paged, for filtering; searchBookFilter takes one of them as author_id.
     */
    @GET("authors")
    suspend fun getAuthorBook(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<FilterAuthorBookModel>

    @GET("search/books")
    suspend fun searchBook(@Query("query") query: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<SearchBookModel>

    /**
     * author_id and id drop out when null, while is_available is always true or false.
     */
    @GET("search/books/filter")
    suspend fun searchBookFilter(
        @Query("author_id") authorId: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("id") id: String?,
        @Query("is_available") isAvailable: Boolean,
        @Header("Authorization") auth: String
    ): Response<SearchBookModel>

    /**
     * media_id is an extra nullable filter that is omitted when null.
     */
    @GET("search/multimedia")
    suspend fun searchMultimedia(@Query("id") id: String?, @Query("query") query: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("media_id") mediaId: String?, @Header("Authorization") auth: String): Response<SearchMultimediaModel>

    /**
     * User search reuses UserFollowListModel.
     */
    @GET("search/users")
    suspend fun searchUser(@Query("query") query: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<UserFollowListModel>

    /**
     * Records access via a POST body. deleteContentAccessHistory removes an entry by id.
     */
    @POST("access-history")
    suspend fun collectionAccessHistory(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Every filter is nullable, so with all of them null only page and limit are sent.
     */
    @GET("access-history/multimedia")
    suspend fun getMultimediaHistoryList(@Query("category_id") categoryId: String?, @Query("user_id") id: String?, @Query("keyword") keyword: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<MoreMultimediaModel>

    /**
     * status is a non-null Int and is always sent, so each request asks for exactly one member
     * status.
     */
    @GET("epustaka/{id}/members")
    suspend fun getMemberELibraryList(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("status") status: Int, @Query("query") query: String?, @Header("Authorization") auth: String): Response<MemberELibraryListModel>

    /**
     * The header comes before the body.
     */
    @POST("epustaka/members/verification")
    suspend fun verificationRequestMember(@Header("Authorization") auth: String, @Body body: JsonObject?): Response<SuccessModel>

    /**
     * Adding a member is a POST to members/add. dropUserFromELibraryMember removes one by path id.
     */
    @POST("epustaka/members/add")
    suspend fun addUserMemberToELibrary(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    @DELETE("epustaka/members/{id}")
    suspend fun dropUserFromELibraryMember(@Path("id") id: String?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * This is the per-category variant of books/landing, with the category id in the path.
     */
    @GET("books/landing/{id}")
    suspend fun getBookLandingCategory(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<BookLandingModel>

    /**
     * Has no Authorization header, so region lookups run without a token.
     */
    @GET("districts")
    suspend fun getDistrictList(@Query("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?): Response<DistrictModel>

    @GET("menus")
    suspend fun getMenuList(@Header("Authorization") auth: String): Response<MenuList>

    /**
     * Marks notifications read through a POST body and not by path id.
     */
    @POST("notifications/read")
    suspend fun updateIsReadNotification(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    @POST("order-boxes")
    suspend fun addOrderBox(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Paging and query here apply to the entries of one order box.
     */
    @GET("order-boxes/{id}")
    suspend fun getOrderBoxDetail(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?, @Header("Authorization") auth: String): Response<OrderBoxDetailModel>

    @GET("order-boxes")
    suspend fun getOrderBoxList(@Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?, @Query("category_id") categoryId: String?, @Header("Authorization") auth: String): Response<OrderBoxListModel>

    /**
     * Deletes one detail line under order-boxes/details, not the whole box.
     */
    @DELETE("order-boxes/details/{id}")
    suspend fun deleteOrderBoxDetail(@Path("id") id: String?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Shares OrderPaymentDetailModel with proofOfPayment.
     */
    @GET("orders/{id}/invoice")
    suspend fun getOrderInvoice(@Path("id") id: String?, @Header("Authorization") auth: String): Response<OrderPaymentDetailModel>

    @GET("books/{id}/owners")
    suspend fun getBookOwnerCollection(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<BookOwnerCollectionModel>

    /**
     * Has no Authorization header; credentials travel only in the body.
     */
    @POST("dls/login")
    suspend fun loginSwitch(@Body body: JsonObject?): Response<LoginSwitchModel>

    /**
     * The body parameter is named token but is a JsonObject, and the reply is read as a String.
     */
    @POST("users/fcm-token")
    suspend fun updateFcmToken(@Header("Authorization") auth: String, @Body token: JsonObject?): Response<String>

    /**
     * The header comes first and the book id goes into the path.
     */
    @GET("books/{id}/availability")
    suspend fun getEpustakaAvailable(@Header("Authorization") auth: String, @Path("id") id: String?): Response<EpustakaModel>

    /**
     * keyword and query are both sent when non-null.
     */
    @GET("news")
    suspend fun getNewsList(@Query("id") id: String?, @Query("keyword") keyword: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?, @Header("Authorization") auth: String): Response<ArticleListModel>

    /**
     * for_header is a nullable String, as in getMultimediaDetail.
     */
    @GET("news/{id}")
    suspend fun getNewsDetail(@Path("id") id: String?, @Query("for_header") forHeader: String?, @Header("Authorization") auth: String): Response<ArticleListModel>

    /**
     * user_id and keyword each drop out when null.
     */
    @GET("news/history")
    suspend fun getNewsHistoryList(@Query("user_id") userId: String?, @Query("keyword") keyword: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<ArticleListModel>

    /**
     * id is an Int? here, unlike the String ids elsewhere, and null omits it. is_user_have_access
     * is likewise optional.
     */
    @GET("tryouts")
    suspend fun getTryOutList(@Query("page") page: Int, @Query("limit") limit: Int, @Query("query") query: String?, @Query("id") id: Int?, @Query("is_user_have_access") isUserHaveAccess: Boolean?, @Header("Authorization") auth: String): Response<TryOutListModel>

    @GET("tryouts/achievements")
    suspend fun getAchievementList(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<AchievementModel>

    /**
     * Provinces take only paging. Regencies then take a province id in the path.
     */
    @GET("regions/provinces")
    suspend fun getProvincesList(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<ProvinceModel>

    @GET("regions/provinces/{id}/regencies")
    suspend fun getRegenciesList(@Path("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<RegencyModel>

    /**
     * Searches schools by keyword, which is optional.
     */
    @GET("schools")
    suspend fun getAllSchoolList(@Query("page") page: Int, @Query("limit") limit: Int, @Query("keyword") keyword: String?, @Header("Authorization") auth: String): Response<SchoolByRecencyModel>

    @GET("roles")
    suspend fun getRoleList(@Header("Authorization") auth: String): Response<RoleModel>

    /**
     * The header comes before the body, like session.
     */
    @POST("schools/join")
    suspend fun sendSchoolJoinRequest(@Header("Authorization") auth: String, @Body body: JsonObject?): Response<RequestJoinModel>

    /**
     * school_id and school_class_id narrow the list, and each is omitted when null.
     */
    @GET("teachers")
    suspend fun getTeacherList(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("query") query: String?,
        @Query("school_id") schoolId: String?,
        @Query("school_class_id") schoolClassId: String?,
        @Header("Authorization") auth: String
    ): Response<TeacherListModel>

    /**
     * Proof of payment answers with the same OrderPaymentDetailModel as getOrderInvoice.
     */
    @POST("payments/proof")
    suspend fun proofOfPayment(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<OrderPaymentDetailModel>

    /**
     * sort is a free-form string sent as given, and omitted when null.
     */
    @GET("trainings")
    suspend fun getTrainingList(@Query("epustaka_id") pustakaId: String?, @Query("page") page: Int, @Query("limit") limit: Int, @Query("sort") sort: String?, @Header("Authorization") auth: String): Response<TrainingModel>

    @GET("trainings/{id}")
    suspend fun detailTraining(@Path("id") id: String?, @Header("Authorization") auth: String): Response<TrainingDetailModel>

    @POST("trainings/participants")
    suspend fun registTraining(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Tickets come back in TrainingModel, the same type as getTrainingList.
     */
    @GET("trainings/tickets")
    suspend fun getTrainingTicketList(@Query("page") page: Int, @Query("limit") limit: Int, @Header("Authorization") auth: String): Response<TrainingModel>

    @POST("feeds/comments/report")
    suspend fun reportFeedsComment(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * All three schedule calls take the header first.
     */
    @GET("schedules/{id}")
    suspend fun getDetailStudentSchedules(@Header("Authorization") auth: String, @Path("id") id: String?): Response<DetailStudentScheduleModel>

    /**
     * page and limit are always sent, while a null id is omitted.
     */
    @GET("schedules")
    suspend fun getScheduleStudentList(@Header("Authorization") auth: String, @Query("id") id: String?, @Query("page") page: Int, @Query("limit") limit: Int): Response<ScheduleStudentModel>

    @GET("schedules/{id}/materials")
    suspend fun getSubjectMaterialList(@Header("Authorization") auth: String, @Path("id") id: String?): Response<SubjectMaterialModel>

    /**
     * provider and code are optional queries beside the path id.
     */
    @GET("qr/{id}/status")
    suspend fun getQrCheckStatus(@Path("id") id: String?, @Query("provider") provider: String?, @Query("code") code: String?, @Header("Authorization") auth: String): Response<QrCheckStatusModel>

    /**
     * Progress, bookmarks and highlights each post their own JsonObject and share SuccessModel as
     * the reply.
     */
    @POST("reading/progress")
    suspend fun saveBookReadingProgress(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    @POST("reading/bookmarks")
    suspend fun saveBookmarks(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    @POST("reading/highlights")
    suspend fun saveHighlight(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * The Kotlin parameter idPerpusnas fills the {id} segment.
     */
    @GET("quick-response/{id}")
    suspend fun quickResponseInfo(@Path("id") idPerpusnas: String?, @Header("Authorization") auth: String): Response<SuccessModel>

    /**
     * Takes only the token, with no paging or filters.
     */
    @GET("e-resources")
    suspend fun eResourcePerpusnas(@Header("Authorization") auth: String): Response<EResourceModel>
}
