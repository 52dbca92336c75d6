/*
 * Defines a GraphQL mutation that deletes the user blocks matching an optional filter and returns
 * the server's string result. The request body is built from the minified query document and the
 * variables object, which serializes `where` only when it was supplied. The reply goes through
 * SimpleOperationResponseParser, which calls responseFieldMapper and so Data.invoke to read the
 * one string field. Equality and hashing depend only on `where`, so two instances with equal
 * filters compare equal.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.UserBlocksWhereInput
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
 * With the default absent input, the `where` variable is left out of both the value map and the
 * serialized variables.
 */
class DeleteBlockUserMutation(
  val where: Input<UserBlocksWhereInput> = Input.absent()
) : Mutation<DeleteBlockUserMutation.Data, DeleteBlockUserMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * SimpleOperationResponseParser calls this mapper with a reader positioned on the response data,
   * and Data.invoke builds the result from it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Data is both the raw and the wrapped type here, so the value passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a fresh okio Buffer so that the BufferedSource overload does all the
   * parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without an adapters argument fall back to the DEFAULT scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Both short overloads send the full query text and do not ask for automatic persisted queries;
   * only the three-argument form lets the caller change either flag.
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
    if (other !is DeleteBlockUserMutation) {
      return false
    }
    // Only the filter is compared, because the variables object is derived from it.
    return where == other.where
  }

  override fun hashCode(): Int = where.hashCode()

  override fun toString(): String = "DeleteBlockUserMutation(where=$where)"

  class Data(
    val deleteUserBlocksByFilter: String
  ) : Operation.Data {
    /**
     * Writes the string back under the same field descriptor that is used for reading, so a Data
     * that is read and then re-marshalled keeps its field name.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      val field = RESPONSE_FIELDS[0]
      writer.writeString(field, deleteUserBlocksByFilter)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Data) {
        return false
      }
      return deleteUserBlocksByFilter == other.deleteUserBlocksByFilter
    }

    override fun hashCode(): Int = deleteUserBlocksByFilter.hashCode()

    override fun toString(): String = "Data(deleteUserBlocksByFilter=$deleteUserBlocksByFilter)"

    companion object {
      /**
       * The single field is non-optional (false) and has no conditions. Its argument map points
       * `where` at the operation variable of that name rather than at a literal value.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString(
          "deleteUserBlocksByFilter", "deleteUserBlocksByFilter",
          mapOf<String, Any>(
            "where" to mapOf<String, Any>(
          "kind" to "Variable",
          "variableName" to "where"
          )
      ), false, null
      )
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The `!!` throws a NullPointerException if the response holds null for this field or
        // lacks it, since the property is a non-null String.
        val deleteUserBlocksByFilter = reader.readString(RESPONSE_FIELDS[0])!!
        return Data(deleteUserBlocksByFilter)
      }
    }
  }

  companion object {
    /**
     * Fixed identifier returned by operationId().
     */
    private const val OPERATION_ID: String =
        "2c545628a9a66abf8919c4058b5dcc2d7d024f97fbccdd25caa877f16037914a"
    /**
     * Each `${'$'}` yields a literal dollar sign for the GraphQL variable, and trimMargin strips
     * everything up to each `|` before the minifier compacts the text.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        |mutation DeleteBlockUser(${'$'}where: UserBlocksWhereInput) {
        |  deleteUserBlocksByFilter(where: ${'$'}where)
        |}
        """.trimMargin()
    )

    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DeleteBlockUser"
    }
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
      override fun valueMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        // A defined input whose value is null still adds the key, mapped to null, which keeps an
        // explicit null distinct from an absent input.
        if (where.defined) {
          map["where"] = where.value
        }
        return map
      }

      override fun marshaller(): InputFieldMarshaller {
        return InputFieldMarshaller { writer ->
          if (where.defined) {
            val _where = where.value
            // When the defined value is null, the safe call passes a null marshaller for the key.
            writer.writeObject("where", _where?.marshaller())
          }
        }
      }
    }
}
