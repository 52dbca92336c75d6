/*
 * Wraps a GraphQL query for e-pustaka rows, each with its privacy flag and the memberships
 * filtered by a second variable, as an Apollo operation. Two optional inputs feed the request:
 * where filters the outer list and whereMemberships filters the nested membership list inside
 * every row. composeRequestBody sends both with QUERY_DOCUMENT. parse returns Data, which reads
 * AllEpustakaMccpList, which reads each Datum, which reads its Memberships_mccp_epustaka_id_list
 * and that list's Datum1 rows. Each class's RESPONSE_FIELDS array must stay index-aligned with its
 * marshaller and invoke, and non-optional fields are read with !!.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.EpustakaMccpWhereInput
import com.zalvivio.ilibrarycore.type.MembershipsMccpWhereInput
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
 * An e-pustaka's privacy and the user's membership in it.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
data class GetEpustakaStatusByUserQuery(
  val where: Input<EpustakaMccpWhereInput> = Input.absent(),
  val whereMemberships: Input<MembershipsMccpWhereInput> = Input.absent()
) : Query<GetEpustakaStatusByUserQuery.Data, GetEpustakaStatusByUserQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Each input gets a key only when defined. Example: where = Input.optional(filter) with
    // whereMemberships absent gives a map with only "where", so the nested membership field
    // receives no filter argument.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@GetEpustakaStatusByUserQuery.where.defined) {
        this["where"] = this@GetEpustakaStatusByUserQuery.where.value
      }
      if (this@GetEpustakaStatusByUserQuery.whereMemberships.defined) {
        this["whereMemberships"] = this@GetEpustakaStatusByUserQuery.whereMemberships.value
      }
    }

    // Writes the same two optional keys as valueMap; a defined null value is written as a null
    // object through the safe call.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@GetEpustakaStatusByUserQuery.where.defined) {
        writer.writeObject("where", this@GetEpustakaStatusByUserQuery.where.value?.marshaller())
      }
      if (this@GetEpustakaStatusByUserQuery.whereMemberships.defined) {
        writer.writeObject("whereMemberships", this@GetEpustakaStatusByUserQuery.whereMemberships.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns its input, since raw and wrapped data share the Data type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Root reader for the response's data object; nested objects are read from inside Data(reader).
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Parses a complete JSON response. The supplied adapters convert the UUID id scalar, and read
   * failures surface as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer before delegating to the stream overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the library's DEFAULT adapters when none are passed.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Like the next overload, this one forces autoPersistQueries false and withQueryDocument true,
   * so the full text is always sent; only the three-argument version varies the flags.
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
   * One membership row inside an e-pustaka. status_membership is a nullable Int read as-is, with
   * no mapping of its values in this class.
   */
  data class Datum1(
    val __typename: String = "MembershipsMccp",
    val status_membership: Int?
  ) {
    // Writes in RESPONSE_FIELDS order; both entries are plain fields, so no cast is involved.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum1.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@Datum1.status_membership)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("status_membership", "status_membership", null, true, null)
          )

      /**
       * Only __typename is forced non-null, and a missing status_membership yields null.
       */
      operator fun invoke(reader: ResponseReader): Datum1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val status_membership = readInt(RESPONSE_FIELDS[1])
        Datum1(
          __typename = __typename,
          status_membership = status_membership
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum1> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Membership list nested in each e-pustaka row, already narrowed on the server by
   * whereMemberships. An empty data means no membership matched, which is distinct from a parse
   * failure.
   */
  data class Memberships_mccp_epustaka_id_list(
    val __typename: String = "MembershipsMccpList",
    val data: List<Datum1>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Memberships_mccp_epustaka_id_list.__typename)
      // Each Datum1 writes itself through its own marshaller via the per-item writer.
      writer.writeList(RESPONSE_FIELDS[1], this@Memberships_mccp_epustaka_id_list.data) { value, listItemWriter ->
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

      operator fun invoke(reader: ResponseReader): Memberships_mccp_epustaka_id_list = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The !! on the list and map { it!! } on its items turn any null into a
        // NullPointerException that aborts the whole response.
        val data = readList<Datum1>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Datum1> { reader ->
            Datum1(reader)
          }
        }!!.map { it!! }
        Memberships_mccp_epustaka_id_list(
          __typename = __typename,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Memberships_mccp_epustaka_id_list> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One e-pustaka row. Unlike the other custom-scalar fields in these classes, id is a non-null
   * Any, so the reader forces it. epustaka_isprivate is a nullable Int with no mapping of its
   * values here.
   */
  data class Datum(
    val __typename: String = "EpustakaMccp",
    val id: Any,
    val epustaka_isprivate: Int?,
    val memberships_mccp_epustaka_id_list: Memberships_mccp_epustaka_id_list
  ) {
    /**
     * Index 1 is cast to CustomTypeField because it was built with forCustomType; reordering
     * RESPONSE_FIELDS would break this cast and the one in invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Datum.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Datum.id)
      writer.writeInt(RESPONSE_FIELDS[2], this@Datum.epustaka_isprivate)
      writer.writeObject(RESPONSE_FIELDS[3], this@Datum.memberships_mccp_epustaka_id_list.marshaller())
    }

    companion object {
      /**
       * The nested field's arguments map binds its where argument to the operation variable
       * whereMemberships, not to the outer where. That is how one query carries two independent
       * filters.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forInt("epustaka_isprivate", "epustaka_isprivate", null, true, null),
        ResponseField.forObject("memberships_mccp_epustaka_id_list", "memberships_mccp_epustaka_id_list", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "whereMemberships")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Datum = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A null id throws NullPointerException because the field is declared non-optional.
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val epustaka_isprivate = readInt(RESPONSE_FIELDS[2])
        // The nested list is non-optional, so a row without it fails the parse even when its
        // membership data would be empty.
        val memberships_mccp_epustaka_id_list = readObject<Memberships_mccp_epustaka_id_list>(RESPONSE_FIELDS[3]) { reader ->
          Memberships_mccp_epustaka_id_list(reader)
        }!!
        Datum(
          __typename = __typename,
          id = id,
          epustaka_isprivate = epustaka_isprivate,
          memberships_mccp_epustaka_id_list = memberships_mccp_epustaka_id_list
        )
      }

      /**
       * Lets a Datum be read through any ResponseFieldMapper by delegating to invoke.
       */
      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Datum> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class AllEpustakaMccpList(
    val __typename: String = "EpustakaMccpList",
    val data: List<Datum>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AllEpustakaMccpList.__typename)
      // Writes each e-pustaka row through its own marshaller, which in turn writes its nested
      // membership list.
      writer.writeList(RESPONSE_FIELDS[1], this@AllEpustakaMccpList.data) { value, listItemWriter ->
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

      operator fun invoke(reader: ResponseReader): AllEpustakaMccpList = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reads every element as a nested Datum, each of which reads its own membership list. Null
        // lists or elements throw, while an empty list gives an empty data.
        val data = readList<Datum>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Datum> { reader ->
            Datum(reader)
          }
        }!!.map { it!! }
        AllEpustakaMccpList(
          __typename = __typename,
          data = data
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AllEpustakaMccpList> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(
    val allEpustakaMccpList: AllEpustakaMccpList
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.allEpustakaMccpList.marshaller())
    }

    companion object {
      /**
       * The outer field's where argument refers to the operation variable where, resolved at run
       * time rather than fixed in the field definition.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("allEpustakaMccpList", "allEpustakaMccpList", mapOf<String, Any>(
          "where" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "where")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The top-level list must be present; a null result throws here rather than returning
        // empty data.
        val allEpustakaMccpList = readObject<AllEpustakaMccpList>(RESPONSE_FIELDS[0]) { reader ->
          AllEpustakaMccpList(reader)
        }!!
        Data(
          allEpustakaMccpList = allEpustakaMccpList
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "aaff6eec3838241729e07eb9d97208b63721020489e54a90e7f9cd05361acea5"

    /**
     * ${'$'} writes a literal dollar sign inside the raw string, trimMargin drops the | margins,
     * and minify compacts the text once. Both variables are declared in the header, but
     * whereMemberships is used only on the nested field, and every selected name must match a
     * RESPONSE_FIELDS entry.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query GetEpustakaStatusByUser(${'$'}where: EpustakaMccpWhereInput, ${'$'}whereMemberships: MembershipsMccpWhereInput) {
        |  allEpustakaMccpList(where: ${'$'}where) {
        |    __typename
        |    data {
        |      __typename
        |      id
        |      epustaka_isprivate
        |      memberships_mccp_epustaka_id_list(where: ${'$'}whereMemberships) {
        |        __typename
        |        data {
        |          __typename
        |          status_membership
        |        }
        |      }
        |    }
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Returned by name(); matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetEpustakaStatusByUser"
    }
  }
}
