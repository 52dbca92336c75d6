/*
 * Wraps one GraphQL query as an Apollo operation: it turns the optional where and pageSize inputs
 * into request variables, supplies the query text and identifiers, and parses a response into
 * nested data classes. A request body comes from composeRequestBody, which reads the variables
 * object and QUERY_DOCUMENT. A response goes from parse through SimpleOperationResponseParser to
 * responseFieldMapper. That calls Data(reader), which reads AllBookReadingDurationsList, which
 * reads each Datum. Each nested class keeps a private RESPONSE_FIELDS array whose index order must
 * match both its marshaller and its invoke reader.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.BookReadingDurationsWhereInput
import com.zalvivio.ilibrarycore.type.CustomType
import com.apollographql.apollo.api.Input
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
 * The reading time a user spent on each page of a book, up to pageSize rows.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
data class GetBookReadingDurationsQuery(
  val where: Input<BookReadingDurationsWhereInput> = Input.absent(),
  val pageSize: Input<Int> = Input.absent()
) : Query<GetBookReadingDurationsQuery.Data, GetBookReadingDurationsQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Only inputs marked defined get a key, so Input.absent() leaves the key out while a defined
    // null puts an explicit null in. Example: where absent and pageSize = Input.optional(20) give
    // {"pageSize": 20}.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@GetBookReadingDurationsQuery.where.defined) {
        this["where"] = this@GetBookReadingDurationsQuery.where.value
      }
      if (this@GetBookReadingDurationsQuery.pageSize.defined) {
        this["pageSize"] = this@GetBookReadingDurationsQuery.pageSize.value
      }
    }

    // Writes the same keys as valueMap into the request JSON. When where is defined but its value
    // is null, the safe call passes null and a null object is written.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@GetBookReadingDurationsQuery.where.defined) {
        writer.writeObject("where", this@GetBookReadingDurationsQuery.where.value?.marshaller())
      }
      if (this@GetBookReadingDurationsQuery.pageSize.defined) {
        writer.writeInt("pageSize", this@GetBookReadingDurationsQuery.pageSize.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returned unchanged because the query's raw and wrapped data types are the same Data class.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Gives the response parser its entry point for the top-level data object; all nested reading
   * happens inside Data(reader).
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Reads a complete JSON response from the stream. scalarTypeAdapters decides how custom scalars
   * such as the UUID fields are converted, and read failures surface as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the stream overload does the work.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Falls back to the library's DEFAULT scalar adapters, so no project-specific scalar mapping is
   * applied.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the next one always embed the full query text and never request automatic
   * persisted queries; only the third overload lets the caller choose both flags.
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
   * One row of the result. The __typename default only applies when a Datum is built by hand;
   * invoke always passes the value read from the response. book_id and user_id are UUID custom
   * scalars typed as Any?, so their runtime class depends on the adapter in use.
   */
  data class Datum(
    val __typename: String = "BookReadingDurations",
    val book_id: Any?,
    val user_id: Any?,
    val page: Int?,
    val duration: Int?
  ) {
    // Writes fields in RESPONSE_FIELDS order. The CustomTypeField casts hold only because entries
    // 1 and 2 were built with forCustomType, so reordering the array would fail with
    // ClassCastException.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Datum.book_id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@Datum.user_id)
      writer.writeInt(RESPONSE_FIELDS[3], this@Datum.page)
      writer.writeInt(RESPONSE_FIELDS[4], this@Datum.duration)
    }

    companion object {
      /**
       * The boolean marks whether a field is optional: only __typename is false, which is why
       * invoke applies !! to it alone.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("book_id", "book_id", null, true, CustomType.UUID, null),
        ResponseField.forCustomType("user_id", "user_id", null, true, CustomType.UUID, null),
        ResponseField.forInt("page", "page", null, true, null),
        ResponseField.forInt("duration", "duration", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Datum = reader.run {
        // A null __typename throws NullPointerException and fails the whole parse, while a missing
        // page or duration simply becomes null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val book_id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val user_id = readCustomType<Any>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        val page = readInt(RESPONSE_FIELDS[3])
        val duration = readInt(RESPONSE_FIELDS[4])
        Datum(
          __typename = __typename,
          book_id = book_id,
          user_id = user_id,
          page = page,
          duration = duration
        )
      }

      /**
       * Wraps invoke so a Datum can be read wherever a ResponseFieldMapper is expected.
       */
      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class AllBookReadingDurationsList(
    val __typename: String = "BookReadingDurationsList",
    val data: List<Datum>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AllBookReadingDurationsList.__typename)
      // The lambda receives the list and a per-item writer, and each Datum writes itself through
      // its own marshaller.
      writer.writeList(RESPONSE_FIELDS[1], this@AllBookReadingDurationsList.data) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("data", "data", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AllBookReadingDurationsList = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Each element is read as a nested object through Datum(reader). The outer !! rejects a
        // null list and map { it!! } rejects any null element, both with NullPointerException. An
        // empty list yields an empty data.
        val data = readList<Datum>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Datum> { reader ->
            Datum(reader)
          }
        }!!.map { it!! }
        AllBookReadingDurationsList(
          __typename = __typename,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AllBookReadingDurationsList> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Root of the response's data object, holding its single top-level field.
   */
  data class Data(
    val allBookReadingDurationsList: AllBookReadingDurationsList
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.allBookReadingDurationsList.marshaller())
    }

    companion object {
      /**
       * The arguments map marks where and pageSize as references to operation variables rather
       * than literals, so Apollo takes their values from the variables at run time. For example,
       * pageSize = 20 becomes the field argument 20.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("allBookReadingDurationsList", "allBookReadingDurationsList", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where"),
          "pageSize" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "pageSize")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The field is non-optional, so a null top-level result throws here instead of producing
        // empty data.
        val allBookReadingDurationsList = readObject<AllBookReadingDurationsList>(RESPONSE_FIELDS[0]) { reader ->
          AllBookReadingDurationsList(reader)
        }!!
        Data(
          allBookReadingDurationsList = allBookReadingDurationsList
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "53fe048a5aca9f09e51443310ab8e9e3a99013419087eb13dfba23a7c3e560d1"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, trimMargin strips everything up to
     * each | margin, and minify compacts the text once when the companion object initialises.
     * Field names here must match the response names in the RESPONSE_FIELDS arrays, or the readers
     * find nothing.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query GetBookReadingDurations(${'$'}where: BookReadingDurationsWhereInput, ${'$'}pageSize: Int) {
        |  allBookReadingDurationsList(where: ${'$'}where, pageSize: ${'$'}pageSize) {
        |    __typename
        |    data {
        |      __typename
        |      book_id
        |      user_id
        |      page
        |      duration
        |    }
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Returned by name(); the string matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetBookReadingDurations"
    }
  }
}
