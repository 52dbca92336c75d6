/*
 * Wraps a GraphQL query for reading-progress rows as an Apollo operation, with a single optional
 * where filter as its only variable. The request side builds a variables object from where and
 * combines it with QUERY_DOCUMENT in composeRequestBody. The response side goes from parse through
 * responseFieldMapper into Data, then AllBookReadingProgressList, then each Datum, and finally the
 * nested Book_id_data object. Every nested class pairs a private RESPONSE_FIELDS array with a
 * marshaller and an invoke reader that must use the same indices. Non-optional fields are enforced
 * with !!, so a null in any of them aborts the whole parse.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.BookReadingProgressWhereInput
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
 * Where a user stopped reading a book, with the book's file type and title.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
data class GetBookReadingProgressQuery(
  val where: Input<BookReadingProgressWhereInput> = Input.absent()
) : Query<GetBookReadingProgressQuery.Data, GetBookReadingProgressQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Adds the where key only when the input is defined. Input.absent() omits the key, while a
    // defined null sends "where": null, which the server can treat differently from no filter at
    // all.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@GetBookReadingProgressQuery.where.defined) {
        this["where"] = this@GetBookReadingProgressQuery.where.value
      }
    }

    // Mirrors valueMap for the JSON body; a defined but null filter reaches writeObject as null
    // through the safe call.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@GetBookReadingProgressQuery.where.defined) {
        writer.writeObject("where", this@GetBookReadingProgressQuery.where.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Identity mapping, because the raw and wrapped data types are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Gives the parser its root reader; every nested object is read from inside Data(reader).
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Parses a full JSON response from the stream. The supplied adapters convert the UUID and JSON
   * custom scalars, and read errors surface as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a new okio Buffer and delegates to the stream overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the library's DEFAULT adapters when the caller supplies none.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Both no-flag overloads fix autoPersistQueries to false and withQueryDocument to true, so the
   * query text is always sent; the three-argument overload exposes both flags.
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
   * Book details nested in each progress row. Both catalog fields are optional strings, so a
   * missing extension or title reads as null rather than failing.
   */
  data class Book_id_data(
    val __typename: String = "CatalogsMccp",
    val catalog_file_ext: String?,
    val catalog_title: String?
  ) {
    // Field order follows RESPONSE_FIELDS; all three are plain strings, so no cast is needed.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Book_id_data.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Book_id_data.catalog_file_ext)
      writer.writeString(RESPONSE_FIELDS[2], this@Book_id_data.catalog_title)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("catalog_file_ext", "catalog_file_ext", null, true, null),
        ResponseField.forString("catalog_title", "catalog_title", null, true, null)
          )

      /**
       * Only __typename is forced with !!, because it is the only entry declared non-optional.
       */
      operator fun invoke(reader: ResponseReader): Book_id_data = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val catalog_file_ext = readString(RESPONSE_FIELDS[1])
        val catalog_title = readString(RESPONSE_FIELDS[2])
        Book_id_data(
          __typename = __typename,
          catalog_file_ext = catalog_file_ext,
          catalog_title = catalog_title
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Book_id_data> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One progress row. user_id and book_id are UUID custom scalars and epub_read_locator is a JSON
   * custom scalar, all typed Any?, so their runtime shape depends on the adapters passed to parse.
   * book_id_data is non-null.
   */
  data class Datum(
    val __typename: String = "BookReadingProgress",
    val user_id: Any?,
    val book_id: Any?,
    val last_page: Int?,
    val total_page: Int?,
    val epub_read_locator: Any?,
    val book_id_data: Book_id_data
  ) {
    /**
     * The casts at indices 1, 2 and 5 rely on those entries being built with forCustomType. Moving
     * a plain field into one of those slots would throw ClassCastException here and in invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Datum.user_id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@Datum.book_id)
      writer.writeInt(RESPONSE_FIELDS[3], this@Datum.last_page)
      writer.writeInt(RESPONSE_FIELDS[4], this@Datum.total_page)
      // Writes the JSON locator through the scalar adapter.
      writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@Datum.epub_read_locator)
      // Nests the book details by delegating to Book_id_data's own marshaller.
      writer.writeObject(RESPONSE_FIELDS[6], this@Datum.book_id_data.marshaller())
    }

    companion object {
      /**
       * Seven entries, with indices fixed by position. Only __typename and book_id_data are
       * non-optional, matching the two !! reads in invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("user_id", "user_id", null, true, CustomType.UUID, null),
        ResponseField.forCustomType("book_id", "book_id", null, true, CustomType.UUID, null),
        ResponseField.forInt("last_page", "last_page", null, true, null),
        ResponseField.forInt("total_page", "total_page", null, true, null),
        ResponseField.forCustomType("epub_read_locator", "epub_read_locator", null, true, CustomType.JSON, null),
        ResponseField.forObject("book_id_data", "book_id_data", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Datum = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val user_id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val book_id = readCustomType<Any>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        // last_page and total_page are nullable Ints, so a consumer computing a ratio must handle
        // null and a total_page of 0 itself.
        val last_page = readInt(RESPONSE_FIELDS[3])
        val total_page = readInt(RESPONSE_FIELDS[4])
        val epub_read_locator = readCustomType<Any>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)
        // A null book_id_data throws NullPointerException and fails the entire response, not just
        // this row.
        val book_id_data = readObject<Book_id_data>(RESPONSE_FIELDS[6]) { reader ->
          Book_id_data(reader)
        }!!
        Datum(
          __typename = __typename,
          user_id = user_id,
          book_id = book_id,
          last_page = last_page,
          total_page = total_page,
          epub_read_locator = epub_read_locator,
          book_id_data = book_id_data
        )
      }

      /**
       * Exposes invoke as a ResponseFieldMapper for callers that read a Datum on its own.
       */
      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class AllBookReadingProgressList(
    val __typename: String = "BookReadingProgressList",
    val data: List<Datum>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AllBookReadingProgressList.__typename)
      // The per-item writer receives each row's marshaller; the value?. guard is a no-op for this
      // non-null list.
      writer.writeList(RESPONSE_FIELDS[1], this@AllBookReadingProgressList.data) { value, listItemWriter ->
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

      operator fun invoke(reader: ResponseReader): AllBookReadingProgressList = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reads each list element as a nested Datum. The first !! rejects a null list and map {
        // it!! } rejects null entries, so one null row fails the parse. An empty result becomes an
        // empty data.
        val data = readList<Datum>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Datum> { reader ->
            Datum(reader)
          }
        }!!.map { it!! }
        AllBookReadingProgressList(
          __typename = __typename,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AllBookReadingProgressList> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(
    val allBookReadingProgressList: AllBookReadingProgressList
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.allBookReadingProgressList.marshaller())
    }

    companion object {
      /**
       * where is passed as a reference to the operation variable of the same name, not as a
       * literal, so Apollo substitutes the query's current filter at run time.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("allBookReadingProgressList", "allBookReadingProgressList", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The top-level list is non-optional; a null here throws instead of giving an empty
        // result.
        val allBookReadingProgressList = readObject<AllBookReadingProgressList>(RESPONSE_FIELDS[0]) { reader ->
          AllBookReadingProgressList(reader)
        }!!
        Data(
          allBookReadingProgressList = allBookReadingProgressList
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "6ba97aaaf355a2584253eef7e49b6e5674e7339bd999deb1f22722f2aa1995d7"

    /**
     * ${'$'} escapes the dollar sign inside the raw string, trimMargin removes the | margins, and
     * minify compacts the result once. The nested book_id_data selection must stay in step with
     * Book_id_data.RESPONSE_FIELDS, or the object reader finds missing fields.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query GetBookReadingProgress(${'$'}where: BookReadingProgressWhereInput) {
        |  allBookReadingProgressList(where: ${'$'}where) {
        |    __typename
        |    data {
        |      __typename
        |      user_id
        |      book_id
        |      last_page
        |      total_page
        |      epub_read_locator
        |      book_id_data {
        |        __typename
        |        catalog_file_ext
        |        catalog_title
        |      }
        |    }
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Returned by name(); matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetBookReadingProgress"
    }
  }
}
