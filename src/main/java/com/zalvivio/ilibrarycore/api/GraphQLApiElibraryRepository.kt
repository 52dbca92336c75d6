/*
 * Wraps one Apollo GraphQL client in suspend functions for an e-library backend: content reports,
 * bookmark and highlight deletion, reading progress and durations, category and news lists,
 * instance lookup, profile updates, action logs and user blocking. Each method builds typed where
 * or create inputs, sends exactly one query or mutation, awaits it through the coroutines
 * extension and hands back the raw Response, so callers read data and GraphQL errors themselves.
 * The only shared state is the client and the organization id, both fixed in the constructor; the
 * organization id scopes the two category queries. No caching or retry happens here, and each call
 * is its own round trip.
 */
package com.zalvivio.ilibrarycore.api

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.net.ApolloHelper
import com.zalvivio.core.utils.NetworkConnectionGraphQLInterceptor
import com.zalvivio.ilibrarycore.AllNewsCategoryQuery
import com.zalvivio.ilibrarycore.CategoriesMccpQuery
import com.zalvivio.ilibrarycore.CategoriesMultimediaQuery
import com.zalvivio.ilibrarycore.CreateBlockUserMutation
import com.zalvivio.ilibrarycore.CreateReportUserQueryMutation
import com.zalvivio.ilibrarycore.DeleteBlockUserMutation
import com.zalvivio.ilibrarycore.DeleteBookmarksMutation
import com.zalvivio.ilibrarycore.DeleteHighlightMutation
import com.zalvivio.ilibrarycore.GetBookReadingDurationsQuery
import com.zalvivio.ilibrarycore.GetBookReadingProgressQuery
import com.zalvivio.ilibrarycore.GetEpustakaStatusByUserQuery
import com.zalvivio.ilibrarycore.GetInstancesListQuery
import com.zalvivio.ilibrarycore.GetUserHasBlockedQuery
import com.zalvivio.ilibrarycore.InsertActionLogsMutation
import com.zalvivio.ilibrarycore.PassingGradeListQuery
import com.zalvivio.ilibrarycore.UpdateUsersProfileMutation
import com.zalvivio.ilibrarycore.model.ReportType
import com.zalvivio.ilibrarycore.type.ActionLogsCreateInput
import com.zalvivio.ilibrarycore.type.BookHighlightsWhereInput
import com.zalvivio.ilibrarycore.type.BookReadingDurationsWhereInput
import com.zalvivio.ilibrarycore.type.BookReadingProgressWhereInput
import com.zalvivio.ilibrarycore.type.BookmarksWhereInput
import com.zalvivio.ilibrarycore.type.BooleanComparisonInput
import com.zalvivio.ilibrarycore.type.CatalogsMccpWhereInput
import com.zalvivio.ilibrarycore.type.CategoriesMccpWhereInput
import com.zalvivio.ilibrarycore.type.DateTimeComparisonInput
import com.zalvivio.ilibrarycore.type.EpustakaCatalogsMccpWhereInput
import com.zalvivio.ilibrarycore.type.EpustakaMccpWhereInput
import com.zalvivio.ilibrarycore.type.FlagsCreateInput
import com.zalvivio.ilibrarycore.type.IntComparisonInput
import com.zalvivio.ilibrarycore.type.MembershipsMccpWhereInput
import com.zalvivio.ilibrarycore.type.NewsCategoriesWhereInput
import com.zalvivio.ilibrarycore.type.OrganizationMultimediaCategoriesWhereInput
import com.zalvivio.ilibrarycore.type.OrganizationsWhereInput
import com.zalvivio.ilibrarycore.type.StringComparisonInput
import com.zalvivio.ilibrarycore.type.UUIDComparisonInput
import com.zalvivio.ilibrarycore.type.UserBlocksCreateInput
import com.zalvivio.ilibrarycore.type.UserBlocksWhereInput
import com.zalvivio.ilibrarycore.type.UsersUpdateInput
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await

import java.util.ArrayList

/**
 * Stateless apart from its two fields, so one instance can serve many calls; the methods do not
 * depend on one another and may be called in any order.
 */
class GraphQLApiElibraryRepository {

    /**
     * Set once in the constructor and read only by getCategoriesMccp and getCategoriesMultimedia;
     * getAllNewsCategoryList takes its own parameter of the same name, which shadows this field.
     */
    private val organizationId: String
    /**
     * Declared var, but the shown code assigns it only in the constructor, and every method sends
     * its request through it.
     */
    private var apolloClient: ApolloClient

    /**
     * Files one flag against an entity; the enum constant's name becomes object_type, so a
     * ReportType constant named X is sent as the string "X".
     */
    suspend fun createContentReport(
        type: ReportType, entityId: String?, reporterId: String?, description: String?
    ): Response<CreateReportUserQueryMutation.Data> {
        // Only the description is wrapped in Input, which marks it as the one optional field of
        // the flag; the type, entity and reporter go in directly.
        val flagsCreateInput = FlagsCreateInput(
            object_type = type.name,
            object_id = entityId,
            user_id = reporterId,
            flag_info = Input.optional(description),
        )

        // The mutation accepts a list of flags, but this method always sends a list of exactly
        // one.
        val mutations = CreateReportUserQueryMutation(
            flagsCreateInput = arrayListOf(
                flagsCreateInput
            )
        )
        // A network failure surfaces as an exception from await, while GraphQL-level errors come
        // back inside the Response.
        return apolloClient.mutate(mutations).await()
    }

    /**
     * The where input sets both the bookmark id and the user id, so the delete is matched against
     * the pair and not against the bookmark id alone.
     */
    suspend fun deleteBookmarks(
        bookmarkId: String?,
        userId: String?,
    ): Response<DeleteBookmarksMutation.Data> {
        return apolloClient.mutate(
            DeleteBookmarksMutation(
                where = Input.optional(
                    BookmarksWhereInput(
                        id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(bookmarkId)),
                        ),
                        user_id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(userId))
                        ),
                    )
                ),
            )
        ).await()
    }

    /**
     * Same shape as deleteBookmarks: the highlight id is paired with the owning user id in a
     * single where input.
     */
    suspend fun deleteHighlight(
        highlightId: String?,
        userId: String?,
    ): Response<DeleteHighlightMutation.Data> {
        return apolloClient.mutate(
            DeleteHighlightMutation(
                where = Input.optional(
                    BookHighlightsWhereInput(
                        id = Input.optional(
                            UUIDComparisonInput(
                                _eq = Input.optional(highlightId)
                            )
                        ),
                        user_id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(userId))
                        ),
                    )
                ),
            )
        ).await()
    }

    /**
     * Sends two separate filters in one query: one selects the epustaka by id only while
     * epustaka_isactive equals 1 and epustaka_deleted is null, the other selects the user's
     * memberships whose deleted_at is null.
     */
    suspend fun epustakaStatusByUser(
        userId: String?,
        epustakaId: String?
    ): Response<GetEpustakaStatusByUserQuery.Data> {
        return apolloClient.query(
            GetEpustakaStatusByUserQuery(
                where = Input.optional(
                    EpustakaMccpWhereInput(
                        id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(epustakaId))
                        ),
                        epustaka_isactive = Input.optional(IntComparisonInput(_eq = Input.optional(1))),
                        epustaka_deleted = Input.optional(
                            DateTimeComparisonInput(_is_null = Input.optional(true))
                        ),
                    )
                ),
                whereMemberships = Input.optional(
                    MembershipsMccpWhereInput(
                        user_id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(userId))
                        ),
                        deleted_at = Input.optional(
                            DateTimeComparisonInput(_is_null = Input.optional(true))
                        ),
                    )
                )
            )
        ).await()
    }

    /**
     * Uses the organizationId argument, not the field, so a caller can list news categories for
     * any organization; only categories with is_active true are requested.
     */
    suspend fun getAllNewsCategoryList(
        page: Int, pageSize: Int, organizationId: String?
    ): Response<AllNewsCategoryQuery.Data> {
        return apolloClient.query(
            AllNewsCategoryQuery(
                page = Input.optional(page),
                pageSize = Input.optional(pageSize),
                where = Input.optional(
                    NewsCategoriesWhereInput(
                        is_active = Input.optional(BooleanComparisonInput(_eq = Input.optional(true))),
                        organization_id = Input.optional(UUIDComparisonInput(_eq = Input.optional(organizationId)))
                    )
                )
            )
        ).await()
    }

    /**
     * The limit becomes pageSize and no page is sent, so the caller gets at most the first limit
     * rows the server returns for this book and user.
     */
    suspend fun getBookReadingDurations(
        limit: Int, bookId: String?, userId: String?
    ): Response<GetBookReadingDurationsQuery.Data> {
        return apolloClient.query(
            GetBookReadingDurationsQuery(
                where = Input.optional(
                    BookReadingDurationsWhereInput(
                        book_id = Input.optional(UUIDComparisonInput(_eq = Input.optional(bookId))),
                        user_id = Input.optional(UUIDComparisonInput(_eq = Input.optional(userId))),
                    )
                ),
                pageSize = Input.optional(limit)
            )
        ).await()
    }

    /**
     * Filters by the book and user pair with no paging arguments, so the result size is whatever
     * the server returns for that pair.
     */
    suspend fun getBookReadingProgress(
        bookId: String?, userId: String?
    ): Response<GetBookReadingProgressQuery.Data> {
        return apolloClient.query(
            GetBookReadingProgressQuery(
                where = Input.optional(
                    BookReadingProgressWhereInput(
                        book_id = Input.optional(UUIDComparisonInput(_eq = Input.optional(bookId))),
                        user_id = Input.optional(UUIDComparisonInput(_eq = Input.optional(userId))),
                    )
                )
            )
        ).await()
    }

    /**
     * Categories are filtered through a nested chain: category, then a catalog not deleted, then
     * its epustaka-catalog link, whose epustaka must be active, not deleted and owned by this
     * repository's organization, and whose catalog must also not be deleted. Each level only adds
     * conditions; dropping one would let categories through that are reachable only via deleted
     * catalogs or inactive epustaka.
     */
    suspend fun getCategoriesMccp(
        page: Int, pageSize: Int
    ): Response<CategoriesMccpQuery.Data> {
        return apolloClient.query(
            CategoriesMccpQuery(
                page = Input.optional(page),
                pageSize = Input.optional(pageSize),
                where = Input.optional(
                    CategoriesMccpWhereInput(
                        catalogs_mccp_category_id_list = Input.optional(
                            CatalogsMccpWhereInput(
                                deleted_at = Input.optional(
                                    DateTimeComparisonInput(_is_null = Input.optional(true))
                                ),
                                epustaka_catalogs_mccp_catalog_id_list = Input.optional(
                                    EpustakaCatalogsMccpWhereInput(
                                        epustaka_id_data = Input.optional(
                                            EpustakaMccpWhereInput(
                                                epustaka_isactive = Input.optional(
                                                    IntComparisonInput(_eq = Input.optional(1))
                                                ),
                                                epustaka_deleted = Input.optional(
                                                    DateTimeComparisonInput(_is_null = Input.optional(true))
                                                ),
                                                organization_id = Input.optional(
                                                    UUIDComparisonInput(_eq = Input.optional(organizationId))
                                                ),
                                            )
                                        ),
                                        catalog_id_data = Input.optional(
                                            CatalogsMccpWhereInput(
                                                deleted_at = Input.optional(
                                                    DateTimeComparisonInput(_is_null = Input.optional(true))
                                                ),
                                            )
                                        ),
                                    )
                                ),
                            )
                        ),
                    )
                )
            )
        ).await()
    }

    /**
     * Returns one page of multimedia categories that are active and belong to the organization
     * given at construction.
     */
    suspend fun getCategoriesMultimedia(
        page: Int, pageSize: Int
    ): Response<CategoriesMultimediaQuery.Data> {
        return apolloClient.query(
            CategoriesMultimediaQuery(
                page = Input.optional(page),
                pageSize = Input.optional(pageSize),
                where = Input.optional(
                    OrganizationMultimediaCategoriesWhereInput(
                        is_active = Input.optional(
                            BooleanComparisonInput(_eq = Input.optional(true))
                        ),
                        organization_id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(organizationId))
                        )
                    )
                )
            )
        ).await()
    }

    /**
     * When name is null, the name filter is dropped entirely, so only the is_default and
     * status conditions apply. _ilike receives the name exactly as given, with no wildcards added, so
     * callers must include any pattern characters themselves.
     */
    suspend fun getInstancesList(name: String? = null): Response<GetInstancesListQuery.Data> {
        // The fixed conditions are is_default equal to false and status in the list 0 and 3, and
        // they are sent on every call whatever the name.
        return apolloClient.query(
            GetInstancesListQuery(
                where = Input.optional(
                    OrganizationsWhereInput(
                        organization_name = if (name != null) Input.optional(StringComparisonInput(_ilike = Input.optional(name))) else Input.absent(),
                        is_default = Input.optional(
                            BooleanComparisonInput(_eq = Input.optional(false))
                        ),
                        status = Input.optional(
                            IntComparisonInput(_in = Input.optional(listOf(0, 3)))
                        )
                    )
                )
            )
        ).await()
    }

    /**
     * The only arguments are page and pageSize, so no filter is applied and paging is left to the
     * server.
     */
    suspend fun getPassingGradeList(
        page: Int, pageSize: Int
    ): Response<PassingGradeListQuery.Data> {
        return apolloClient.query(
            PassingGradeListQuery(
                page = Input.optional(page),
                pageSize = Input.optional(pageSize)
            )
        ).await()
    }

    /**
     * The where input is passed directly rather than wrapped in Input, making it a required
     * argument, and both ids are non-null. The response is returned as is; reading a count or a
     * yes-or-no out of it is left to the caller.
     */
    suspend fun getUserBlocksCount(
        blockerId: String, blockedId: String
    ): Response<GetUserHasBlockedQuery.Data> {
        return apolloClient.query(
            GetUserHasBlockedQuery(
                where = UserBlocksWhereInput(
                    blocker_id = Input.optional(
                        UUIDComparisonInput(
                            _eq = Input.optional(blockerId)
                        )
                    ),
                    user_id = Input.optional(
                        UUIDComparisonInput(_eq = Input.optional(blockedId))
                    ),
                ),
            )
        ).await()
    }

    /**
     * Mirrors blockUser: user_id holds the blocked user and blocker_id the user who blocked,
     * matching the fields that blockUser writes.
     */
    suspend fun unblockUser(
        blockerId: String, blockedId: String
    ): Response<DeleteBlockUserMutation.Data> {
        return apolloClient.mutate(
            DeleteBlockUserMutation(
                where = Input.optional(
                    UserBlocksWhereInput(
                        user_id = Input.optional(
                            UUIDComparisonInput(
                                _eq = Input.optional(blockedId)
                            )
                        ),
                        blocker_id = Input.optional(
                            UUIDComparisonInput(_eq = Input.optional(blockerId))
                        )
                    )
                ),
            )
        ).await()
    }

    /**
     * The organization id is stored before the client is built; the client is created from the
     * base URL, an interceptor built on MocoApp.appContext as it stands at construction time, and
     * the auth URL.
     */
    constructor(baseUrl: String, baseAuthUrl: String, organizationId: String) {
        this.organizationId = organizationId
        apolloClient = ApolloHelper(
            baseUrl,
            NetworkConnectionGraphQLInterceptor(MocoApp.appContext),
            baseAuthUrl
        )
    }

    /**
     * Updates exactly one user. The id is wrapped in a single-element list because the mutation
     * takes a list of ids. A null email, avatar, category or major is left as it is.
     */
    suspend fun updateProfileById(
        userId: String,
        name: String?,
        email: String?,
        type: Int,
        avatarUrl: String?,
        organizationCategory: String? = null,
        gradeMajor: String? = null
    ): Response<UpdateUsersProfileMutation.Data> {
        // Builds the single-element id list; type is sent as grade_level, and name goes through
        // Input.fromNullable, so a null name is left out of the update input.
        val ids = ArrayList<String>()
        ids.add(userId)
        return apolloClient.mutate(
            UpdateUsersProfileMutation(
                ids, UsersUpdateInput(
                    name = Input.fromNullable(name),
                    email = Input.optional(email),
                    grade_level = Input.optional(type),
                    avatar_url = Input.optional(avatarUrl),
                    organization_category = Input.optional(organizationCategory),
                    grade_major = Input.optional(gradeMajor)
                )
            )
        ).await()
    }

    /**
     * Records one action. The parameters are renamed on the way in: entity becomes
     * collection_type, entityId becomes epustaka_collection_id, userAgent becomes action_source
     * and details becomes location_info, while schoolId defaults to null.
     */
    suspend fun activityLogs(
        userId: String?,
        action: String?,
        entity: String?,
        entityId: String?,
        ipAddress: String?,
        userAgent: String?,
        details: String?,
        schoolId: String? = null
    ): Response<InsertActionLogsMutation.Data> {

        // userId, action, entity, entityId and userAgent are passed directly, while schoolId and
        // details are wrapped in Input as the optional fields.
        val actionLogsCreateInputs = ActionLogsCreateInput(
            user_id = userId,
            action_type = action,
            collection_type = entity,
            epustaka_collection_id = entityId,
            action_source = userAgent,
            school_id = Input.optional(schoolId),
            location_info = Input.optional(details)
        )
        // The mutation takes a list of log entries, and this method always sends exactly one.
        val arrayList = ArrayList<ActionLogsCreateInput>()
        arrayList.add(actionLogsCreateInputs)
        return apolloClient.mutate(
            InsertActionLogsMutation(arrayList)
        ).await()
    }

    /**
     * Creates one block record per call from two non-null ids; the blocked user goes in user_id,
     * the same field unblockUser and getUserBlocksCount filter on.
     */
    suspend fun blockUser(
        blockerId: String, blockedId: String
    ): Response<CreateBlockUserMutation.Data> {
        return apolloClient.mutate(
            CreateBlockUserMutation(
                userBlockCreateInput = arrayListOf(
                    UserBlocksCreateInput(
                        blocker_id = blockerId,
                        user_id = blockedId
                    )
                ),
            )
        ).await()
    }
}
