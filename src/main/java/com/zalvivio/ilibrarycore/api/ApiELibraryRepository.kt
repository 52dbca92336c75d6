/*
 * Gives the e-library screens suspend functions for their server calls. Each call goes through one
 * of two ApiELibraryService clients, built over different base URLs. The constructor builds both
 * clients and reads the saved token once. After that, every public method is a single
 * pass-through: it picks client or client2, forwards its arguments, and in most cases appends the
 * string "Bearer " plus that token. The repository holds no state beyond the two clients and the
 * token, so once it is built its methods can be called in any order and return whatever the
 * matching service method returns.
 */
package com.zalvivio.ilibrarycore.api

import com.zalvivio.core.api.DlsInterceptor
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.net.RetrofitHelper
import com.zalvivio.core.preference.PreferenceManager
import com.google.gson.JsonObject
import okhttp3.RequestBody

/**
 * baseUrl is the base for client and is also handed to client2 as its id argument. baseUrl2 is the
 * base only for client2. baseAuthUrl goes to both helpers as authUrl. None of the three is kept as
 * a property; they are used only inside init.
 */
class ApiELibraryRepository(
    baseUrl: String,
    baseUrl2: String,
    baseAuthUrl: String
) {

    /**
     * Read a single time, when the repository is constructed, from the "token" preference, with
     * the given default when none is stored. Every bearer string is built from this copy. A token
     * saved to preferences afterwards is therefore only sent by a newly created
     * ApiELibraryRepository.
     */
    private val tokenBearer = PreferenceManager.getInstance().getString("token", "")

    /**
     * Both clients are assigned in init before any method can run, so reading these lateinit
     * fields never throws on a fully constructed instance. client carries the calls sent to
     * baseUrl, such as uploadUrl, downloadUrl, follow changes, several comment edits and the
     * region and school lookups.
     */
    private lateinit var client: ApiELibraryService
    /**
     * client2 carries most of the calls, all routed to baseUrl2.
     */
    private lateinit var client2: ApiELibraryService

    /**
     * Each helper gets its own new DlsInterceptor over the application context, the same false
     * flag and the same auth URL. The two clients therefore differ only in base URL and in
     * client2's extra id.
     */
    init {
        client = RetrofitHelper(
            baseUrl,
            DlsInterceptor(MocoApp.appContext),
            false,
            authUrl = baseAuthUrl
        ).create(ApiELibraryService::class.java)

        // The id argument passes the first base URL into this helper. This is the only constructor
        // argument in which the two helper setups differ beyond the base URL itself.
        client2 = RetrofitHelper(
            baseUrl2,
            DlsInterceptor(MocoApp.appContext),
            false,
            id = baseUrl,
            authUrl = baseAuthUrl
        ).create(ApiELibraryService::class.java)
    }

    /**
     * One of four methods that send no bearer string at all. The others are uploadFile,
     * getDistrictList and loginSwitch.
     */
    suspend fun checkEmail(email: String?) = client.checkEmail(email)

    /**
     * userId defaults to null, so calling profile() with no argument forwards a null id to the
     * service together with the bearer string.
     */
    suspend fun profile(userId: String? = null) =
        client2.profile(userId, "Bearer $tokenBearer")

    /**
     * In this call the bearer string is the first service argument, not the last. The same holds
     * for getBookCollection, getNotifications, verificationRequestMember, updateFcmToken,
     * getEpustakaAvailable, sendSchoolJoinRequest and the three student schedule calls. Keep each
     * call's order as written, since it follows that service method's parameter list.
     */
    suspend fun session(body: JsonObject?) =
        client2.session("Bearer $tokenBearer", body)

    suspend fun getBanner(showInBrowseArea: String?) =
        client2.getBanner(showInBrowseArea, "Bearer $tokenBearer")

    suspend fun getBookLanding(page: Int, limit: Int) =
        client2.getBookLanding(page, limit, "Bearer $tokenBearer")

    suspend fun getBookRecommend(id: String?, page: Int, limit: Int) =
        client2.getBookRecommend(id, page, limit, "Bearer $tokenBearer")

    /**
     * Chooses the endpoint by pustakaId alone. A null value calls getBookMoreCategory, which has
     * no pustaka parameter. Any non-null value calls getBookMoreCategoryWithPustaka with pustakaId
     * placed second, ahead of isAvailable. For example, (id="a", isAvailable=true, pustakaId=null,
     * page=1, limit=10, ...) reaches the first endpoint, and the same call with pustakaId="p"
     * reaches the second as ("a", "p", true, 1, 10, ...).
     */
    suspend fun getBookMoreCategory(
        id: String?,
        isAvailable: Boolean,
        pustakaId: String?,
        page: Int,
        limit: Int,
        categoryId: String?,
        filterByInterest: Boolean?
    ) = if (pustakaId == null) {
        client2.getBookMoreCategory(
            id,
            isAvailable,
            page,
            limit,
            categoryId,
            filterByInterest,
            "Bearer $tokenBearer"
        )
    } else {
        client2.getBookMoreCategoryWithPustaka(
            id,
            pustakaId,
            isAvailable,
            page,
            limit,
            categoryId,
            filterByInterest,
            "Bearer $tokenBearer"
        )
    }

    suspend fun getBookDetail(id: String?, category: String?) =
        client2.getBookDetail(id, category, "Bearer $tokenBearer")

    /**
     * Fetched through client, while the uploadFile call below goes through client2.
     */
    suspend fun uploadUrl(extention_file: String?, type: String?) =
        client.uploadUrl(extention_file, type, "Bearer $tokenBearer")

    /**
     * Passes the url and the file body straight to client2 with no bearer string, so the
     * destination is whatever url the caller supplies.
     */
    suspend fun uploadFile(url: String?, file: RequestBody?) =
        client2.uploadFile(url, file)

    suspend fun downloadUrl(key: String?, type: String?, forHeader: Boolean) =
        client.downloadUrl(key, type, forHeader, "Bearer $tokenBearer")

    suspend fun createUserFollow(body: JsonObject?) =
        client.createUserFollow(body, "Bearer $tokenBearer")

    /**
     * Two overloads share this name. This one has no keyword and forwards six arguments, the last
     * being the bearer string.
     */
    suspend fun getEPustakaNonMemberList(
        id: String?,
        pustakaId: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getEPustakaNonMemberList(
        id,
        pustakaId,
        page,
        limit,
        categoryId,
        "Bearer $tokenBearer"
    )

    /**
     * This overload inserts keyword between categoryId and the bearer string. Kotlin chooses it
     * whenever a keyword argument is supplied, including an explicit null.
     */
    suspend fun getEPustakaNonMemberList(
        id: String?,
        pustakaId: String?,
        page: Int,
        limit: Int,
        categoryId: String?,
        keyword: String?
    ) = client2.getEPustakaNonMemberList(
        id,
        pustakaId,
        page,
        limit,
        categoryId,
        keyword,
        "Bearer $tokenBearer"
    )

    suspend fun getUserFollowerList(
        id: String?,
        keyword: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getUserFollowerList(
        id,
        keyword,
        page,
        limit,
        categoryId,
        "Bearer $tokenBearer"
    )

    suspend fun getUserFollowingList(
        id: String?,
        keyword: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getUserFollowingList(
        id,
        keyword,
        page,
        limit,
        categoryId,
        "Bearer $tokenBearer"
    )

    suspend fun getUserSuggestFriendList(
        id: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getUserSuggestFriendList(id, page, limit, categoryId, "Bearer $tokenBearer")

    suspend fun getBookDonaturList(id: String?, page: Int, limit: Int) =
        client2.getBookDonaturList(id, page, limit, "Bearer $tokenBearer")

    suspend fun deleteUserFollow(id: String?) =
        client.deleteUserFollow(id, "Bearer $tokenBearer")

    suspend fun shelfBorrowBook(id: String?, page: Int, limit: Int) =
        client2.shelfBorrowBook(id, page, limit, "Bearer $tokenBearer")

    suspend fun shelfReturnBook(body: JsonObject?) =
        client2.shelfReturnBook(body, "Bearer $tokenBearer")

    suspend fun deleteContentAccessHistory(id: String?) =
        client.deleteContentAccessHistory(id, "Bearer $tokenBearer")

    suspend fun shelfHistoryBook(id: String?, category: String?, page: Int, limit: Int) =
        client2.shelfHistoryBook(id, category, page, limit, "Bearer $tokenBearer")

    suspend fun checkBorrowStatus(id: String?) =
        client2.checkBorrowStatus(id, "Bearer $tokenBearer")

    suspend fun joinMemberEpustaka(body: JsonObject?) =
        client2.joinMemberEpustaka(body, "Bearer $tokenBearer")

    /**
     * The service method is named getEpustakaBorrow, not getBorrowEpustakaList, so look it up by
     * the called name.
     */
    suspend fun getBorrowEpustakaList(id: String?, keyword: String?) =
        client2.getEpustakaBorrow(id, keyword, "Bearer $tokenBearer")

    suspend fun getMultimediaHome(page: Int, limit: Int, categoryId: String?) =
        client2.getMultimediaHome(page, limit, categoryId, "Bearer $tokenBearer")

    suspend fun getMultimediaList(
        id: String?,
        keyword: String?,
        page: Int,
        limit: Int,
        categoryId: String?,
        query: String?
    ) = client2.getMultimediaList(
        id,
        keyword,
        page,
        limit,
        categoryId,
        query,
        "Bearer $tokenBearer"
    )

    suspend fun getMultimediaDetail(id: String?, forHeader: String?, categoryId: String?) =
        client2.getMultimediaDetail(id, forHeader, categoryId, "Bearer $tokenBearer")

    suspend fun getBookQueueList(
        id: String?,
        keyword: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getBookQueueList(
        id,
        keyword,
        page,
        limit,
        categoryId,
        "Bearer $tokenBearer"
    )

    /**
     * onlyFollowing and excludeId are nullable and forwarded unchanged, so a null reaches the
     * service as null rather than as a default filter.
     */
    suspend fun getBorrowerList(
        id: String?,
        page: Int,
        limit: Int,
        categoryId: String?,
        onlyFollowing: Boolean?,
        excludeId: String?
    ) = client2.getBorrowerList(
        id,
        page,
        limit,
        categoryId,
        onlyFollowing,
        excludeId,
        "Bearer $tokenBearer"
    )

    /**
     * These two review methods call getReviewRatingList and getReviewRatingDetail. Their names
     * differ from the service methods they map to.
     */
    suspend fun getReviewAndRatingBook(id: String?, page: Int, limit: Int) =
        client2.getReviewRatingList(id, page, limit, "Bearer $tokenBearer")

    suspend fun getReviewAndRatingDetailBook(id: String?, page: Int, limit: Int) =
        client2.getReviewRatingDetail(id, page, limit, "Bearer $tokenBearer")

    suspend fun addReviewAndRatingBook(body: JsonObject?) =
        client2.addReviewAndRatingBook(body, "Bearer $tokenBearer")

    suspend fun editReviewAndRatingBook(body: JsonObject?) =
        client2.editReviewAndRatingBook(body, "Bearer $tokenBearer")

    suspend fun deleteReviewAndRatingBook(id: String?) =
        client2.deleteReviewAndRatingBook(id, "Bearer $tokenBearer")

    suspend fun reportReviewAndRatingBook(body: JsonObject?) =
        client2.reportReviewAndRatingBook(body, "Bearer $tokenBearer")

    suspend fun createUserQueue(body: JsonObject?) =
        client2.createUserQueue(body, "Bearer $tokenBearer")

    suspend fun deleteUserQueue(id: String?) =
        client2.deleteUserQueue(id, "Bearer $tokenBearer")

    suspend fun getFeeds(page: Int, limit: Int) =
        client2.getFeeds(page, limit, "Bearer $tokenBearer")

    suspend fun getFeedsActivity(id: String?, page: Int, limit: Int) =
        client2.getFeedsActivity(id, page, limit, "Bearer $tokenBearer")

    suspend fun getFeedsELibraryActivity(id: String?, page: Int, limit: Int) =
        client2.getFeedsELibraryActivity(id, page, limit, "Bearer $tokenBearer")

    suspend fun likeFeeds(body: JsonObject?) =
        client2.likeFeeds(body, "Bearer $tokenBearer")

    suspend fun unLikeFeeds(body: JsonObject?) =
        client2.unLikeFeeds(body, "Bearer $tokenBearer")

    suspend fun commentList(id: String?, keyword: String?) =
        client2.commentList(id, keyword, "Bearer $tokenBearer")

    suspend fun addComment(body: JsonObject?) =
        client.addComment(body, "Bearer $tokenBearer")

    suspend fun detailComment(id: String?) =
        client2.detailComment(id, "Bearer $tokenBearer")

    suspend fun addFeedsComment(body: JsonObject?) =
        client.addFeedsComment(body, "Bearer $tokenBearer")

    suspend fun getFeedsComments(id: String?, keyword: String?) =
        client2.getFeedsComments(id, keyword, "Bearer $tokenBearer")

    suspend fun deleteComment(id: String?) =
        client.deleteComment(id, "Bearer $tokenBearer")

    suspend fun editComment(id: String?, body: JsonObject?) =
        client.editComment(id, body, "Bearer $tokenBearer")

    suspend fun reportComment(body: JsonObject?) =
        client2.reportComment(body, "Bearer $tokenBearer")

    suspend fun postActivity(body: JsonObject?) =
        client2.postActivity(body, "Bearer $tokenBearer")

    suspend fun getBookQueueShelf(id: String?, page: Int, limit: Int) =
        client2.getBookQueueShelf(id, page, limit, "Bearer $tokenBearer")

    suspend fun getBookReviewShelf(page: Int, limit: Int) =
        client2.getBookReviewShelf(page, limit, "Bearer $tokenBearer")

    suspend fun getEpustakaList(page: Int, limit: Int, idEPustaka: String?, keyword: String?) =
        client2.getEpustakaList(page, limit, idEPustaka, keyword, "Bearer $tokenBearer")

    suspend fun getEpustakaDetail(id: String?) =
        client2.getEpustakaDetail(id, "Bearer $tokenBearer")

    /**
     * The bearer string leads here, followed by id, page, limit and query in the same order the
     * caller gave them.
     */
    suspend fun getBookCollection(id: String?, page: Int, limit: Int, query: String?) =
        client2.getBookCollection("Bearer $tokenBearer", id, page, limit, query)

    /**
     * fcmType is an Int passed through unchanged after the bearer string, page and limit.
     */
    suspend fun getNotifications(page: Int, limit: Int, fcmType: Int) =
        client2.getNotifications(
            "Bearer $tokenBearer",
            page,
            limit,
            fcmType
        )

    suspend fun sendContentForRecommendations(body: JsonObject?) =
        client2.sendContentForRecommendations(body, "Bearer $tokenBearer")

    suspend fun getDonationBook(id: String?, page: Int, limit: Int, query: String?) =
        client2.getDonationBook(id, page, limit, query, "Bearer $tokenBearer")

    /**
     * Like hasEpustaka and getMenuList, this takes no caller arguments and sends only the bearer
     * string.
     */
    suspend fun getPaymentMethod() = client2.getPaymentMethod("Bearer $tokenBearer")

    suspend fun createDonation(body: JsonObject?) =
        client2.createDonation(body, "Bearer $tokenBearer")

    suspend fun hasEpustaka() = client2.hasEpustaka("Bearer $tokenBearer")

    suspend fun getEpustakaDonation(id: String?, page: Int, limit: Int) =
        client2.getEpustakaDonationList(id, page, limit, "Bearer $tokenBearer")

    suspend fun getShelfDonationList(id: String?, page: Int, limit: Int, categoryId: String?) =
        client2.getShelfDonationList(id, page, limit, categoryId, "Bearer $tokenBearer")

    suspend fun getShelfDonationListByUser(
        id: String?,
        idUser: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getShelfDonationListByUser(
        id,
        idUser,
        page,
        limit,
        categoryId,
        "Bearer $tokenBearer"
    )

    suspend fun getAuthorBook(page: Int, limit: Int) =
        client2.getAuthorBook(page, limit, "Bearer $tokenBearer")

    suspend fun searchBook(query: String?, page: Int, limit: Int) =
        client2.searchBook(query, page, limit, "Bearer $tokenBearer")

    /**
     * The service receives the arguments in a different order from this signature: (authorId,
     * page, limit, id, isAvailable, token). id and authorId are both String?, so swapping their
     * positions here would still compile but send each value to the other's parameter.
     */
    suspend fun searchBookFilter(
        id: String?,
        authorId: String?,
        page: Int,
        limit: Int,
        isAvailable: Boolean
    ) = client2.searchBookFilter(
        authorId,
        page,
        limit,
        id,
        isAvailable,
        "Bearer $tokenBearer"
    )

    suspend fun searchMultimedia(id: String?, query: String?, page: Int, limit: Int, mediaId: String?) =
        client2.searchMultimedia(
            id,
            query,
            page,
            limit,
            mediaId,
            "Bearer $tokenBearer"
        )

    suspend fun searchUser(query: String?, page: Int, limit: Int) =
        client2.searchUser(query, page, limit, "Bearer $tokenBearer")

    suspend fun collectionAccessHistory(body: JsonObject?) =
        client2.collectionAccessHistory(body, "Bearer $tokenBearer")

    /**
     * categoryId moves to the front of the service call. For example, (id="u1", keyword=null,
     * page=1, limit=10, categoryId="c") reaches the service as ("c", "u1", null, 1, 10, bearer).
     */
    suspend fun getMultimediaHistoryList(
        id: String?,
        keyword: String?,
        page: Int,
        limit: Int,
        categoryId: String?
    ) = client2.getMultimediaHistoryList(
        categoryId,
        id,
        keyword,
        page,
        limit,
        "Bearer $tokenBearer"
    )

    /**
     * status is an Int and goes between limit and query, matching getMemberELibraryList's
     * parameter order.
     */
    suspend fun getMemberListELibrary(id: String?, page: Int, limit: Int, status: Int, query: String?) =
        client2.getMemberELibraryList(id, page, limit, status, query, "Bearer $tokenBearer")

    suspend fun verificationRequestMember(body: JsonObject?) =
        client2.verificationRequestMember("Bearer $tokenBearer", body)

    suspend fun addUserMemberToELibrary(body: JsonObject?) =
        client2.addUserMemberToELibrary(body, "Bearer $tokenBearer")

    /**
     * Routed through client, unlike addUserMemberToELibrary just above, which uses client2.
     */
    suspend fun dropUserFromELibraryMember(id: String?) =
        client.dropUserFromELibraryMember(id, "Bearer $tokenBearer")

    suspend fun getBookLandingCategory(id: String?, page: Int, limit: Int) =
        client2.getBookLandingCategory(id, page, limit, "Bearer $tokenBearer")

    /**
     * District lookups send no bearer string: only id, page, limit and query reach client2.
     */
    suspend fun getDistrictList(id: String?, page: Int, limit: Int, query: String?) =
        client2.getDistrictList(id, page, limit, query)

    suspend fun getMenuList() = client2.getMenuList("Bearer $tokenBearer")

    suspend fun updateIsReadNotification(body: JsonObject?) =
        client2.updateIsReadNotification(body, "Bearer $tokenBearer")

    suspend fun addOrderBox(body: JsonObject?) =
        client2.addOrderBox(body, "Bearer $tokenBearer")

    suspend fun getOrderBoxDetail(id: String?, page: Int, limit: Int, query: String?) =
        client2.getOrderBoxDetail(id, page, limit, query, "Bearer $tokenBearer")

    suspend fun getOrderBoxList(page: Int, limit: Int, query: String?, categoryId: String?) =
        client2.getOrderBoxList(page, limit, query, categoryId, "Bearer $tokenBearer")

    suspend fun deleteOrderBoxDetail(id: String?) =
        client.deleteOrderBoxDetail(id, "Bearer $tokenBearer")

    suspend fun getOrderInvoice(id: String?) =
        client2.getOrderInvoice(id, "Bearer $tokenBearer")

    suspend fun getBookOwnerCollection(id: String?, page: Int, limit: Int) =
        client2.getBookOwnerCollection(id, page, limit, "Bearer $tokenBearer")

    /**
     * Sends only the body through client2. The stored bearer string is not added.
     */
    suspend fun loginSwitch(body: JsonObject?) = client2.loginSwitch(body)

    suspend fun updateFcmToken(token: JsonObject?) =
        client2.updateFcmToken("Bearer $tokenBearer", token)

    suspend fun getEpustakaAvailable(id: String?) =
        client2.getEpustakaAvailable("Bearer $tokenBearer", id)

    suspend fun getNewsList(id: String?, keyword: String?, page: Int, limit: Int, query: String?) =
        client2.getNewsList(id, keyword, page, limit, query, "Bearer $tokenBearer")

    suspend fun getNewsDetail(id: String?, forHeader: String?) =
        client2.getNewsDetail(id, forHeader, "Bearer $tokenBearer")

    suspend fun getNewsHistoryList(userId: String?, keyword: String?, page: Int, limit: Int) =
        client2.getNewsHistoryList(userId, keyword, page, limit, "Bearer $tokenBearer")

    /**
     * Here id is an Int? rather than the String? used by most other methods, and it sits after
     * query in the service call.
     */
    suspend fun getTryOutList(page: Int, limit: Int, query: String?, id: Int?, isUserHaveAccess: Boolean?) =
        client2.getTryOutList(page, limit, query, id, isUserHaveAccess, "Bearer $tokenBearer")

    suspend fun getAchievementList(page: Int, limit: Int) =
        client2.getAchievementList(page, limit, "Bearer $tokenBearer")

    /**
     * The province, regency, school and role lookups all go through client rather than client2.
     */
    suspend fun getProvincesList(page: Int, limit: Int) =
        client.getProvincesList(page, limit, "Bearer $tokenBearer")

    suspend fun getRegenciesList(id: String?, page: Int, limit: Int) =
        client.getRegenciesList(id, page, limit, "Bearer $tokenBearer")

    /**
     * Maps to the service method getAllSchoolList, with keyword forwarded after page and limit.
     */
    suspend fun getSchoolList(page: Int, limit: Int, keyword: String?) =
        client.getAllSchoolList(page, limit, keyword, "Bearer $tokenBearer")

    suspend fun getRoleList() =
        client.getRoleList("Bearer $tokenBearer")

    suspend fun sendSchoolJoinRequest(body: JsonObject?) =
        client2.sendSchoolJoinRequest("Bearer $tokenBearer", body)

    suspend fun getTeacherList(id: String?, page: Int, limit: Int, query: String?, schoolId: String?, schoolClassId: String?) =
        client2.getTeacherList(id, page, limit, query, schoolId, schoolClassId, "Bearer $tokenBearer")

    suspend fun proofOfPayment(body: JsonObject?) =
        client2.proofOfPayment(body, "Bearer $tokenBearer")

    /**
     * sort defaults to null, so callers that omit it forward a null sort after limit.
     */
    suspend fun getTrainingList(pustakaId: String?, page: Int, limit: Int, sort: String? = null) =
        client2.getTrainingList(pustakaId, page, limit, sort, "Bearer $tokenBearer")

    suspend fun detailTraining(id: String?) =
        client2.detailTraining(id, "Bearer $tokenBearer")

    /**
     * Training registration is sent through client, while listing and detail use client2.
     */
    suspend fun registTraining(body: JsonObject?) =
        client.registTraining(body, "Bearer $tokenBearer")

    suspend fun getTrainingTicketList(page: Int, limit: Int) =
        client2.getTrainingTicketList(page, limit, "Bearer $tokenBearer")

    suspend fun reportFeedsComment(body: JsonObject?) =
        client2.reportFeedsComment(body, "Bearer $tokenBearer")

    /**
     * The bearer string leads this call and the next two, with id and any paging values following
     * it.
     */
    suspend fun getDetailStudentSchedules( id: String?,) =
        client2.getDetailStudentSchedules("Bearer $tokenBearer",id)

    suspend fun getScheduleStudentList(id: String?, page: Int, limit: Int) =
        client2.getScheduleStudentList("Bearer $tokenBearer",id, page, limit)

    suspend fun getSubjectMaterialList( id: String?) =
        client2.getSubjectMaterialList("Bearer $tokenBearer",id)

    /**
     * id, provider and code are forwarded in that order, followed by the bearer string.
     */
    suspend fun getQrCheckStatus( id: String?, provider: String?, code: String?) =
        client2.getQrCheckStatus(id,provider,code,"Bearer $tokenBearer")

    suspend fun saveBookReadingProgress( body: JsonObject?) =
        client2.saveBookReadingProgress(body,"Bearer $tokenBearer")

    suspend fun saveBookmarks( body: JsonObject?) =
        client2.saveBookmarks(body,"Bearer $tokenBearer")

    suspend fun saveHighlight( body: JsonObject?) =
        client2.saveHighlight(body,"Bearer $tokenBearer")

    /**
     * idPerpusnas is forwarded as given, with the bearer string after it.
     */
    suspend fun quickResponseInfo(idPerpusnas: String?) =
        client2.quickResponseInfo(idPerpusnas, "Bearer $tokenBearer")

    /**
     * Takes no arguments and sends only the bearer string through client2.
     */
    suspend fun eResourcePerpusnas() =
        client2.eResourcePerpusnas("Bearer $tokenBearer")


}
