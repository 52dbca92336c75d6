/*
 * Defines a GraphQL mutation that removes the bookmarks matched by an optional filter and yields
 * one string from the server. To send it, the client composes a body from the minified document
 * plus a variables object that includes `where` only when it is defined. The response flows
 * through SimpleOperationResponseParser into responseFieldMapper and Data.invoke, which read that
 * single non-null string. Instances compare and hash by `where` alone.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.BookmarksWhereInput
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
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
 * Omitting the argument gives Input.absent(), so no `where` entry appears in the value map or in
 * the marshalled variables.
 */
class DeleteBookmarksMutation(
  val where: Input<BookmarksWhereInput> = Input.absent()
) : Mutation<DeleteBookmarksMutation.Data, DeleteBookmarksMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * SimpleOperationResponseParser uses this mapper to turn the reader for the data object into
   * Data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Returns its argument as is, because the operation's data and wrapped types are the same class.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the ByteString into a new Buffer and delegates to the source-based overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Without explicit adapters, parsing uses DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * These two overloads always include the query text and disable automatic persisted queries;
   * callers that need other settings use the three-argument version.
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

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is DeleteBookmarksMutation) {
      return false
    }
    // The derived variables object is left out; the filter alone decides equality.
    return where == other.where
  }

  override fun hashCode(): Int = where.hashCode()

  override fun toString(): String = "DeleteBookmarksMutation(where=$where)"

  class Data(
    val deleteBookmarksByFilter: String
  ) : Operation.Data {
    /**
     * Marshals the value through the same descriptor used by invoke, so the response name stays
     * consistent in both directions.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      val field = RESPONSE_FIELDS[0]
      writer.writeString(field, deleteBookmarksByFilter)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Data) {
        return false
      }
      return deleteBookmarksByFilter == other.deleteBookmarksByFilter
    }

    override fun hashCode(): Int = deleteBookmarksByFilter.hashCode()

    override fun toString(): String = "Data(deleteBookmarksByFilter=$deleteBookmarksByFilter)"

    companion object {
      /**
       * Declares one required string field without conditions, whose `where` argument refers to
       * the variable named "where" instead of an inline value.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString(
          "deleteBookmarksByFilter", "deleteBookmarksByFilter",
          mapOf<String, Any>(
            "where" to mapOf<String, Any>(
          "kind" to "Variable",
          "variableName" to "where"
          )
      ), false, null
      )
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The `!!` raises a NullPointerException when the field is null or missing in the
        // response.
        val deleteBookmarksByFilter = reader.readString(RESPONSE_FIELDS[0])!!
        return Data(deleteBookmarksByFilter)
      }
    }
  }

  companion object {
    /**
     * Constant returned by operationId().
     */
    private const val OPERATION_ID: String =
        "5d5111a67f13b7cc3fbd7fec3180354fd2bdc7382cfb27bc472019148f06c7b4"
    /**
     * The `${'$'}` escapes produce the dollar sign of the GraphQL variable, trimMargin removes the
     * margin up to each `|`, and the minifier then compacts the result.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        |mutation DeleteBookmarks(${'$'}where: BookmarksWhereInput) {
        |  deleteBookmarksByFilter(where: ${'$'}where)
        |}
        """.trimMargin()
    )

    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DeleteBookmarks"
    }
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
      override fun valueMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        // Defined-but-null input still records the key with a null value, unlike an absent input,
        // which adds nothing.
        if (where.defined) {
          map["where"] = where.value
        }
        return map
      }

      override fun marshaller(): InputFieldMarshaller {
        return InputFieldMarshaller { writer ->
          if (where.defined) {
            val _where = where.value
            // A null value leads the safe call to hand a null marshaller to writeObject for the
            // key.
            writer.writeObject("where", _where?.marshaller())
          }
        }
      }
    }
}
