/*
 * Builds the PassingGradeList GraphQL query, which reads one page of allPassingGradesList, each
 * entry with its id, name and passing_grade. page and pageSize are optional inputs, each sent only
 * when defined, so a query can fix the page, the size, both or neither. Responses pass through
 * SimpleOperationResponseParser into responseFieldMapper, which builds Data, then
 * AllPassingGradesList, then one Datum per entry. Each nested type reads its fields in the order
 * of its own RESPONSE_FIELDS array, and its marshaller writes them back in that same order, so
 * array, reader and writer must change together. In Datum, name and passing_grade may be null,
 * while the other fields are required.
 */
package com.zalvivio.ilibrarycore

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
 * The passing grades of the try-outs, a page at a time.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * Both inputs default to Input.absent(); for example, PassingGradeListQuery(page =
 * Input.fromNullable(2)) sends page 2 and omits pageSize.
 */
data class PassingGradeListQuery(
  val page: Input<Int> = Input.absent(),
  val pageSize: Input<Int> = Input.absent()
) : Query<PassingGradeListQuery.Data, PassingGradeListQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // page and pageSize are checked independently; a defined Input that holds null is still added
    // to the map, as null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@PassingGradeListQuery.page.defined) {
        this["page"] = this@PassingGradeListQuery.page.value
      }
      if (this@PassingGradeListQuery.pageSize.defined) {
        this["pageSize"] = this@PassingGradeListQuery.pageSize.value
      }
    }

    // Makes the same defined checks as valueMap, so the map and the written JSON agree about which
    // variables exist.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@PassingGradeListQuery.page.defined) {
        // writeInt takes the nullable value, so a defined null is written as null.
        writer.writeInt("page", this@PassingGradeListQuery.page.value)
      }
      if (this@PassingGradeListQuery.pageSize.defined) {
        writer.writeInt("pageSize", this@PassingGradeListQuery.pageSize.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Called with a reader on the response data object; the nested types are built inside
   * Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All parse overloads end here: byte forms go through a Buffer, and forms without adapters use
   * DEFAULT.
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
   * The two overloads without flags always embed the full document with persisted queries off;
   * only the three-argument form takes both flags from the caller.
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
   * name and passing_grade are nullable to match their optional response fields, while __typename
   * and id are required.
   */
  data class Datum(
    val __typename: String = "PassingGrades",
    val id: Any,
    val name: String?,
    val passing_grade: Int?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum.__typename)
      // The cast holds only while index 1 remains the forCustomType entry.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Datum.id)
      // writeString and writeInt accept nulls, so a null name or passing_grade is written back as
      // null.
      writer.writeString(RESPONSE_FIELDS[2], this@Datum.name)
      writer.writeInt(RESPONSE_FIELDS[3], this@Datum.passing_grade)
    }

    companion object {
      /**
       * invoke and marshaller share the index order 0 __typename, 1 id, 2 name, 3 passing_grade;
       * the fourth argument, true, makes name and passing_grade optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forInt("passing_grade", "passing_grade", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Datum = reader.run {
        // Only __typename and id use !!, so an entry missing either throws NullPointerException,
        // while a null name or passing_grade is kept as null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // id is typed Any; the adapter registered for CustomType.UUID decides its runtime type.
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])
        val passing_grade = readInt(RESPONSE_FIELDS[3])
        Datum(
          __typename = __typename,
          id = id,
          name = name,
          passing_grade = passing_grade
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Holds one page of entries; only the data list is read back, with no totals or page numbers.
   */
  data class AllPassingGradesList(
    val __typename: String = "PassingGradesList",
    val data: List<Datum>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AllPassingGradesList.__typename)
      // Each Datum is written in list order as a nested object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[1], this@AllPassingGradesList.data) { value, listItemWriter ->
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

      operator fun invoke(reader: ResponseReader): AllPassingGradesList = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The outer !! rejects a missing data list and it!! rejects a null entry; an empty page,
        // data: [], yields an empty list.
        val data = readList<Datum>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Datum> { reader ->
            Datum(reader)
          }
        }!!.map { it!! }
        AllPassingGradesList(
          __typename = __typename,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AllPassingGradesList> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(
    val allPassingGradesList: AllPassingGradesList
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.allPassingGradesList.marshaller())
    }

    companion object {
      /**
       * The page and pageSize arguments both reference operation variables of the same names; the
       * field itself is required.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("allPassingGradesList", "allPassingGradesList", mapOf<String, Any>(
          "page" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "page"),
          "pageSize" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "pageSize")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // A null or missing allPassingGradesList throws NullPointerException here.
        val allPassingGradesList = readObject<AllPassingGradesList>(RESPONSE_FIELDS[0]) { reader ->
          AllPassingGradesList(reader)
        }!!
        Data(
          allPassingGradesList = allPassingGradesList
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "7a9203099bee23824a5d0161bb252b82205f028ed2cd87888e39cc82ec1d6846"

    /**
     * page and pageSize are declared Int without !, matching the optional Input<Int> properties;
     * ${'$'} yields a literal dollar sign.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query PassingGradeList(${'$'}page: Int, ${'$'}pageSize: Int) {
        |  allPassingGradesList(page: ${'$'}page, pageSize: ${'$'}pageSize) {
        |    __typename
        |    data {
        |      __typename
        |      id
        |      name
        |      passing_grade
        |    }
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PassingGradeList"
    }
  }
}
