/*
 * Builds the GetUserHasBlocked GraphQL query, which asks allUserBlocksList (aliased total) for the
 * count of rows matching a required where input. Because where is required, valueMap and
 * marshaller write it unconditionally. Responses go through SimpleOperationResponseParser into
 * responseFieldMapper, which builds Data and then Total. Each reads its fields in the order of its
 * RESPONSE_FIELDS array, and its marshaller writes them back in that same order. Request bodies
 * come from OperationRequestBodyComposer with the minified QUERY_DOCUMENT.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.UserBlocksWhereInput
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import java.io.IOException
import kotlin.jvm.Throws
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * How many blocks match where (whether one user has blocked another).
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * where is a plain non-null value that matches the UserBlocksWhereInput! declared in
 * QUERY_DOCUMENT, so there is no absent case to handle.
 */
data class GetUserHasBlockedQuery(
  val where: UserBlocksWhereInput
) : Query<GetUserHasBlockedQuery.Data, GetUserHasBlockedQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // The map holds the input object itself, while marshaller below writes its fields through
      // where.marshaller().
      this["where"] = this@GetUserHasBlockedQuery.where
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("where", this@GetUserHasBlockedQuery.where.marshaller())
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the response data object; Data.invoke then builds
   * Total.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All parse overloads end here: the ByteString forms wrap the bytes in a Buffer, and the forms
   * without adapters pass DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * The overloads without flags always embed the full document and never request automatic
   * persisted queries; the three-argument overload leaves both choices to the caller.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
  )

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Only the server's count is fetched; none of the block rows themselves are read.
   */
  data class Total(
    val __typename: String = "UserBlocksList",
    val count: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Total.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@Total.count)
    }

    companion object {
      /**
       * invoke and marshaller share indexes 0 and 1; the fourth argument, false, marks both fields
       * as required.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("count", "count", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Total = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readInt(...)!! throws NullPointerException if count is missing or null, so Total never
        // holds an invented count.
        val count = readInt(RESPONSE_FIELDS[1])!!
        Total(
          __typename = __typename,
          count = count
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Total> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(
    val total: Total
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.total.marshaller())
    }

    companion object {
      /**
       * total is the response name for allUserBlocksList; the argument map binds its where
       * argument to the operation variable where rather than to a literal.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("total", "allUserBlocksList", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // A missing or null total aborts the parse with NullPointerException.
        val total = readObject<Total>(RESPONSE_FIELDS[0]) { reader ->
          Total(reader)
        }!!
        Data(
          total = total
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "bc5609ca77d5e5c7ac8f63d47694d0321fcec9d609d11d9bd0e4101b53f60dda"

    /**
     * The ! in UserBlocksWhereInput! matches the non-null where property; ${'$'} yields a literal
     * dollar sign, and trimMargin strips the | margins before minifying.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query GetUserHasBlocked(${'$'}where: UserBlocksWhereInput!) {
        |  total: allUserBlocksList(where: ${'$'}where) {
        |    __typename
        |    count
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetUserHasBlocked"
    }
  }
}
