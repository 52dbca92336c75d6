/*
 * Builds a GraphQL query for one page of an organization's multimedia categories and turns the
 * JSON reply into typed objects. The constructor holds three optional inputs. The variables object
 * puts only the defined inputs into the variable map and the request JSON, and composeRequestBody
 * packs them together with QUERY_DOCUMENT. On the way back, parse hands the bytes to
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data; Data then reads the
 * list object, and the list object reads each Datum. Each nested class has a private
 * RESPONSE_FIELDS array whose indices its reader and its marshaller share, so both must change
 * together.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.OrganizationMultimediaCategoriesWhereInput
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
 * The active multimedia categories of one organization, a page at a time.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * Every parameter defaults to Input.absent(), so a query built with no arguments sends no
 * variables at all. No range check is made here: a zero or negative page or pageSize goes to the
 * server exactly as given.
 */
data class CategoriesMultimediaQuery(
  val page: Input<Int> = Input.absent(),
  val pageSize: Input<Int> = Input.absent(),
  val where: Input<OrganizationMultimediaCategoriesWhereInput> = Input.absent()
) : Query<CategoriesMultimediaQuery.Data, CategoriesMultimediaQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Only a defined Input creates a key, so an absent pageSize leaves no "pageSize" entry at all.
    // A defined Input holding null creates an entry with a null value.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@CategoriesMultimediaQuery.page.defined) {
        this["page"] = this@CategoriesMultimediaQuery.page.value
      }
      if (this@CategoriesMultimediaQuery.pageSize.defined) {
        this["pageSize"] = this@CategoriesMultimediaQuery.pageSize.value
      }
      if (this@CategoriesMultimediaQuery.where.defined) {
        this["where"] = this@CategoriesMultimediaQuery.where.value
      }
    }

    // Follows the same defined checks as valueMap, so the map and the written JSON agree on which
    // variables exist. where is written through its own input marshaller; a defined but null where
    // passes null to writeObject.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@CategoriesMultimediaQuery.page.defined) {
        writer.writeInt("page", this@CategoriesMultimediaQuery.page.value)
      }
      if (this@CategoriesMultimediaQuery.pageSize.defined) {
        writer.writeInt("pageSize", this@CategoriesMultimediaQuery.pageSize.value)
      }
      if (this@CategoriesMultimediaQuery.where.defined) {
        writer.writeObject("where", this@CategoriesMultimediaQuery.where.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Query results need no wrapping here, so the parsed Data is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Builds the top-level Data from the reader positioned at the response's data object; the nested
   * classes are read from there down.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Custom scalars such as the UUID id are converted with the adapters passed in here. Malformed
   * input surfaces as IOException or as a failure inside the readers.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer and reuses the stream overload, so both paths parse
   * identically.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Delegates with the DEFAULT adapters. Without registered adapters, custom-typed fields keep
   * whatever value those defaults produce.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Sends the full query text and turns auto-persisted queries off; only the scalar adapters can
   * be chosen.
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

  /**
   * The only overload that lets the caller choose persisted-query mode or leave the document out
   * of the body.
   */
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
   * One category row. id is typed Any because it is read as the custom UUID scalar through the
   * active adapters; category_name may be null.
   */
  data class Datum(
    val __typename: String = "OrganizationMultimediaCategories",
    val id: Any,
    val category_name: String?
  ) {
    // Writes the fields in the same order and index as RESPONSE_FIELDS; the cast at index 1 holds
    // only while that entry stays a custom-type field.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Datum.id)
      writer.writeString(RESPONSE_FIELDS[2], this@Datum.category_name)
    }

    companion object {
      /**
       * The fourth argument marks each field as optional. Here only category_name is optional,
       * which matches the single nullable property.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forString("category_name", "category_name", null, true, null)
          )

      /**
       * The !! calls make a missing or null __typename or id throw while the reply is being
       * parsed, instead of creating a partial Datum.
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

      /**
       * Wraps invoke as a ResponseFieldMapper so callers can read a Datum with the same code that
       * Data uses.
       */
      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Pairs count with the rows of the current page. count comes from the server and is not checked
   * against data.size.
   */
  data class AllOrganizationMultimediaCategoriesList(
    val __typename: String = "OrganizationMultimediaCategoriesList",
    val count: Int,
    val data: List<Datum>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AllOrganizationMultimediaCategoriesList.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@AllOrganizationMultimediaCategoriesList.count)
      // Each row is written through its own marshaller; the null-safe forEach covers the writer's
      // nullable list parameter.
      writer.writeList(RESPONSE_FIELDS[2], this@AllOrganizationMultimediaCategoriesList.data) { value, listItemWriter ->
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

      operator fun invoke(reader: ResponseReader): AllOrganizationMultimediaCategoriesList = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val count = readInt(RESPONSE_FIELDS[1])!!
        // Both the list and each element are required: a null list fails at the first !!, and a
        // null element fails in map, so data never holds nulls.
        val data = readList<Datum>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Datum> { reader ->
            Datum(reader)
          }
        }!!.map { it!! }
        AllOrganizationMultimediaCategoriesList(
          __typename = __typename,
          count = count,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AllOrganizationMultimediaCategoriesList> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Root of the reply. Its single field is required, so a null
   * allOrganizationMultimediaCategoriesList fails parsing in invoke.
   */
  data class Data(
    val allOrganizationMultimediaCategoriesList: AllOrganizationMultimediaCategoriesList
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.allOrganizationMultimediaCategoriesList.marshaller())
    }

    companion object {
      /**
       * The argument map links each field argument to the operation variable of the same name,
       * mirroring the arguments written in QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("allOrganizationMultimediaCategoriesList", "allOrganizationMultimediaCategoriesList", mapOf<String, Any>(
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

      /**
       * Reads the nested object with the list class's reader, then stops at !! if the server
       * returned null.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val allOrganizationMultimediaCategoriesList = readObject<AllOrganizationMultimediaCategoriesList>(RESPONSE_FIELDS[0]) { reader ->
          AllOrganizationMultimediaCategoriesList(reader)
        }!!
        Data(
          allOrganizationMultimediaCategoriesList = allOrganizationMultimediaCategoriesList
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * A fixed identifier returned by operationId(), shared by every instance.
     */
    const val OPERATION_ID: String =
        "52a062476f5555947ef581ae30f0aa04c7aa01750785489799034f3b7552a97d"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, and trimMargin strips everything up
     * to each bar. minify then compacts the text once, when the companion loads. The selection
     * here must match the RESPONSE_FIELDS arrays.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query CategoriesMultimedia(${'$'}page: Int, ${'$'}pageSize: Int, ${'$'}where: OrganizationMultimediaCategoriesWhereInput) {
        |  allOrganizationMultimediaCategoriesList(page: ${'$'}page, pageSize: ${'$'}pageSize, where: ${'$'}where) {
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

    /**
     * Returns the same name that the query document declares after the keyword query.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CategoriesMultimedia"
    }
  }
}
