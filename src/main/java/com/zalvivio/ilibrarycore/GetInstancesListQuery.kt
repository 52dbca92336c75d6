/*
 * Builds the GetInstancesList GraphQL query, which asks allOrganizationsList (aliased list) for
 * its data entries (aliased instances) with each id and organization_name, optionally filtered by
 * a where input. The query object supplies the minified document, the operation id and name, and a
 * variables object that sends where only when it was given. Request bodies are composed through
 * OperationRequestBodyComposer. Responses go through SimpleOperationResponseParser into
 * responseFieldMapper, which builds Data, then List, then each Instance, each reading fields in
 * the order of its own RESPONSE_FIELDS array. Each marshaller writes the same fields back in that
 * order, so an array and its reader and writer must change together.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.OrganizationsWhereInput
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
 * The instances (schools and other organizations) a user can join.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * where defaults to Input.absent(), so GetInstancesListQuery() leaves where out of the request
 * entirely; as a data class, two queries with equal where compare equal.
 */
data class GetInstancesListQuery(
  val where: Input<OrganizationsWhereInput> = Input.absent()
) : Query<GetInstancesListQuery.Data, GetInstancesListQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // valueMap and marshaller make the same where.defined check, so an absent input yields an
    // empty map and writes nothing, while a defined input holding null is kept as an explicit
    // null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@GetInstancesListQuery.where.defined) {
        this["where"] = this@GetInstancesListQuery.where.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@GetInstancesListQuery.where.defined) {
        // For a defined null, the ?. short-circuits and writeObject receives null instead of a
        // marshaller.
        writer.writeObject("where", this@GetInstancesListQuery.where.value?.marshaller())
      }
    }
  }

  /**
   * OperationRequestBodyComposer adds this id to the body when autoPersistQueries is true.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped result type, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser hands this mapper a reader on the response's data object; Data.invoke then builds
   * the nested List and Instance objects.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here; this one reads the whole JSON response with the given
   * scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so the stream-based overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Both shorter overloads fix autoPersistQueries to false and withQueryDocument to true, so the
   * full QUERY_DOCUMENT is always in the body; only the three-argument form can leave it out.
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

  data class Instance(
    val __typename: String = "Organizations",
    val id: Any,
    val organization_name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Instance.__typename)
      // The cast holds only because index 1 was built with forCustomType; reordering
      // RESPONSE_FIELDS would make it throw ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Instance.id)
      writer.writeString(RESPONSE_FIELDS[2], this@Instance.organization_name)
    }

    companion object {
      /**
       * invoke and marshaller both address fields by index: 0 is __typename, 1 is id, 2 is
       * organization_name. The fourth argument, false, marks each field as required.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forString("organization_name", "organization_name", null, false, null)
          )

      /**
       * Each !! throws NullPointerException when a field is missing or null, so one malformed row
       * fails the whole parse.
       */
      operator fun invoke(reader: ResponseReader): Instance = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // id stays typed Any; the adapter the parser holds for CustomType.UUID decides its runtime
        // type, so callers must cast it.
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val organization_name = readString(RESPONSE_FIELDS[2])!!
        Instance(
          __typename = __typename,
          id = id,
          organization_name = organization_name
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Instance> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Named List, so inside this query List means this class; that is why instances spells out
   * kotlin.collections.List.
   */
  data class List(
    val __typename: String = "OrganizationsList",
    val instances: kotlin.collections.List<Instance>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@List.__typename)
      // Each Instance is written as a nested object through its own marshaller, in list order.
      writer.writeList(RESPONSE_FIELDS[1], this@List.instances) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * instances is only the response name; the server field is data, as in the instances: data
       * alias in QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("instances", "data", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): List = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The outer !! fails when data is missing or null, and map { it!! } fails on any null
        // element; data: [] yields an empty instances list.
        val instances = readList<Instance>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Instance> { reader ->
            Instance(reader)
          }
        }!!.map { it!! }
        List(
          __typename = __typename,
          instances = instances
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<List> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(
    val list: List
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.list.marshaller())
    }

    companion object {
      /**
       * Response name list, server field allOrganizationsList; the argument map marks where as a
       * reference to the operation variable where, not a literal value.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("list", "allOrganizationsList", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where")), false, null)
          )

      /**
       * A response whose data lacks list throws NullPointerException here.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val list = readObject<List>(RESPONSE_FIELDS[0]) { reader ->
          List(reader)
        }!!
        Data(
          list = list
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "9432bef36a90728f4868a84c00379140fcd0750fbdc53ad50ec270f7fbd39011"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, trimMargin drops everything up to
     * each |, and the minifier collapses whitespace; this runs once, when the companion loads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query GetInstancesList(${'$'}where: OrganizationsWhereInput) {
        |  list: allOrganizationsList(where: ${'$'}where) {
        |    __typename
        |    instances: data {
        |      __typename
        |      id
        |      organization_name
        |    }
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Its name matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetInstancesList"
    }
  }
}
