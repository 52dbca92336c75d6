/*
 * Describes one GraphQL query for the Apollo client. The three optional inputs become the
 * request's variables, composeRequestBody sends them with the minified QUERY_DOCUMENT, and parse
 * turns the reply into nested Data, AllNewsCategoriesList and Datum objects. Reading goes top-down
 * through each class's invoke(reader) and writing back goes through each marshaller, both indexing
 * the same RESPONSE_FIELDS arrays. Required fields are forced with !!, so a reply missing one
 * fails during parsing instead of yielding nulls.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.NewsCategoriesWhereInput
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
 * The active news categories of one organization, a page at a time.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * An absent Input is not sent at all, while a defined Input holding null is sent as an explicit
 * null; for example, AllNewsCategoryQuery(page = Input.fromNullable(2)) sends only page.
 */
data class AllNewsCategoryQuery(
  val page: Input<Int> = Input.absent(),
  val pageSize: Input<Int> = Input.absent(),
  val where: Input<NewsCategoriesWhereInput> = Input.absent()
) : Query<AllNewsCategoryQuery.Data, AllNewsCategoryQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A key appears only for a defined input, so with all three inputs absent the map is empty.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@AllNewsCategoryQuery.page.defined) {
        this["page"] = this@AllNewsCategoryQuery.page.value
      }
      if (this@AllNewsCategoryQuery.pageSize.defined) {
        this["pageSize"] = this@AllNewsCategoryQuery.pageSize.value
      }
      if (this@AllNewsCategoryQuery.where.defined) {
        this["where"] = this@AllNewsCategoryQuery.where.value
      }
    }

    // Mirrors valueMap for the wire format; where is written through its own marshaller, and a
    // defined but null where passes null to writeObject.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@AllNewsCategoryQuery.page.defined) {
        writer.writeInt("page", this@AllNewsCategoryQuery.page.value)
      }
      if (this@AllNewsCategoryQuery.pageSize.defined) {
        writer.writeInt("pageSize", this@AllNewsCategoryQuery.pageSize.value)
      }
      if (this@AllNewsCategoryQuery.where.defined) {
        writer.writeObject("where", this@AllNewsCategoryQuery.where.value?.marshaller())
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
   * Every parse overload ends here: the ByteString ones wrap the bytes in a Buffer, and the ones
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
   * Both short overloads send the full query text with automatic persisted queries off; only the
   * three-argument overload lets the caller choose.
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
   * One category row. id is a UUID custom scalar kept as Any, so its runtime type depends on the
   * adapter given for CustomType.UUID; category_name may be null.
   */
  data class Datum(
    val __typename: String = "NewsCategories",
    val id: Any,
    val category_name: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField, which index 1 is, having
      // been built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Datum.id)
      writer.writeString(RESPONSE_FIELDS[2], this@Datum.category_name)
    }

    companion object {
      /**
       * marshaller and invoke both address these fields as 0, 1 and 2, so the order is a contract;
       * the fourth argument marks category_name as the only optional field.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forString("category_name", "category_name", null, true, null)
          )

      /**
       * Reads the fields in array order; a null __typename or id throws at !!, while a null
       * category_name is kept.
       */
      operator fun invoke(reader: ResponseReader): Datum = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val category_name = readString(RESPONSE_FIELDS[2])
        Datum(
          __typename = __typename,
          id = id,
          category_name = category_name
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * count is read from the server next to data and is not derived from data.size.
   */
  data class AllNewsCategoriesList(
    val __typename: String = "NewsCategoriesList",
    val count: Int,
    val data: List<Datum>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AllNewsCategoriesList.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@AllNewsCategoriesList.count)
      // Each Datum is written as a nested object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[2], this@AllNewsCategoriesList.data) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("count", "count", null, false, null),
        ResponseField.forList("data", "data", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AllNewsCategoriesList = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val count = readInt(RESPONSE_FIELDS[1])!!
        // !! rejects a missing list, and map { it!! } rejects any null element, so a list such as
        // [a, null] fails instead of giving a shorter list.
        val data = readList<Datum>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Datum> { reader ->
            Datum(reader)
          }
        }!!.map { it!! }
        AllNewsCategoriesList(
          __typename = __typename,
          count = count,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AllNewsCategoriesList> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(
    val allNewsCategoriesList: AllNewsCategoriesList
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.allNewsCategoriesList.marshaller())
    }

    companion object {
      /**
       * The arguments map binds the field's page, pageSize and where arguments to the query
       * variables of the same names, as QUERY_DOCUMENT does.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("allNewsCategoriesList", "allNewsCategoriesList", mapOf<String, Any>(
          "page" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "page"),
          "pageSize" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "pageSize"),
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The field was declared non-optional, and !! enforces this, so an absent
        // allNewsCategoriesList fails the whole parse.
        val allNewsCategoriesList = readObject<AllNewsCategoriesList>(RESPONSE_FIELDS[0]) { reader ->
          AllNewsCategoriesList(reader)
        }!!
        Data(
          allNewsCategoriesList = allNewsCategoriesList
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "606fa38c6c0276e76bfc28e3891e754e5fe2854285a24a13364614887d4adc69"

    /**
     * The ${'$'} escapes keep GraphQL's $ variables out of Kotlin string templates; the document
     * is minified once, when the companion is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query AllNewsCategory(${'$'}page: Int, ${'$'}pageSize: Int, ${'$'}where: NewsCategoriesWhereInput) {
        |  allNewsCategoriesList(page: ${'$'}page, pageSize: ${'$'}pageSize, where: ${'$'}where) {
        |    __typename
        |    count
        |    data {
        |      __typename
        |      id
        |      category_name
        |    }
        |  }
        |}
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AllNewsCategory"
    }
  }
}
