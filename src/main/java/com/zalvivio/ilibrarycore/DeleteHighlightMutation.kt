/*
 * Sends a GraphQL mutation that deletes book highlights matching an optional filter and reads back
 * the single string the server returns. The constructor holds the filter as an Input, and the
 * variables object writes it only when it is defined. composeRequestBody joins it with
 * QUERY_DOCUMENT. parse hands the reply to responseFieldMapper, whose Data reads one required
 * string field.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.BookHighlightsWhereInput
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
 * Deletes the book highlights that match where.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * where defaults to Input.absent(), and then no where variable is sent at all; how the server
 * treats a missing filter is decided server-side.
 */
data class DeleteHighlightMutation(
  val where: Input<BookHighlightsWhereInput> = Input.absent()
) : Mutation<DeleteHighlightMutation.Data, DeleteHighlightMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The map is empty when where is absent, and holds a null value when where is defined as null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@DeleteHighlightMutation.where.defined) {
        this["where"] = this@DeleteHighlightMutation.where.value
      }
    }

    // A defined but null where reaches writeObject as null because of the safe call on value.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@DeleteHighlightMutation.where.defined) {
        writer.writeObject("where", this@DeleteHighlightMutation.where.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The only field read is a plain string, so the adapters convert no custom scalars here.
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
   * Includes the mutation text and turns off auto-persisted queries.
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
   * The reply is just a string, with no structured rows to parse.
   */
  data class Data(
    val deleteBookHighlightsByFilter: String
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Data.deleteBookHighlightsByFilter)
    }

    companion object {
      /**
       * The field is marked non-null and linked to the where variable through the argument map.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("deleteBookHighlightsByFilter", "deleteBookHighlightsByFilter", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where")), false, null)
          )

      /**
       * A null deleteBookHighlightsByFilter throws at !!, so a parsed Data always holds a string.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val deleteBookHighlightsByFilter = readString(RESPONSE_FIELDS[0])!!
        Data(
          deleteBookHighlightsByFilter = deleteBookHighlightsByFilter
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "e1d346a0190a2598a9828b17d21a96f1bf780882159dad5ab0e52f9983dee00b"

    /**
     * where is declared nullable in the document, which matches the optional Input in the
     * constructor; the selection has no subfields because the result is a scalar.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |mutation DeleteHighlight(${'$'}where: BookHighlightsWhereInput) {
        |  deleteBookHighlightsByFilter(where: ${'$'}where)
        |}
          """.trimMargin()
        )

    /**
     * The same name the document declares after the keyword mutation.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DeleteHighlight"
    }
  }
}
