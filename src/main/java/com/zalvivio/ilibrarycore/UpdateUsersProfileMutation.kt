/*
 * Sends one GraphQL mutation through the Apollo Android client: a list of UUID ids and a
 * UsersUpdateInput go to updateUsersById, and the user rows it returns become typed Kotlin
 * objects. The caller builds an instance. The client then asks it for the query text, variables,
 * name and operationId, and composeRequestBody turns these into the request body. On reply, parse
 * passes the bytes to SimpleOperationResponseParser, which calls responseFieldMapper; that calls
 * Data.invoke, which calls UpdateUsersById.invoke for each list element. The marshaller methods go
 * the other way and write the typed objects back out, using the same RESPONSE_FIELDS index order
 * that reading uses.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.CustomType
import com.zalvivio.ilibrarycore.type.UsersUpdateInput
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
import com.apollographql.apollo.api.internal.ResponseWriter
import java.io.IOException
import kotlin.jvm.Throws
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class UpdateUsersProfileMutation(ids: List<Any>, input: UsersUpdateInput) : Mutation<UpdateUsersProfileMutation.Data, UpdateUsersProfileMutation.Data, Operation.Variables>{
  public companion object {
    /**
     * Minified once, when the companion is initialised. The fields selected under updateUsersById
     * must match the names in UpdateUsersById.RESPONSE_FIELDS, because the reader looks up each
     * response key by those names.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        mutation UpdateUsersProfile(${'$'}ids: [UUID!]!, ${'$'}input: UsersUpdateInput!) {
          updateUsersById(ids: ${'$'}ids, input: ${'$'}input) {
            __typename
            id
            name
            gender
            province_id
            regency_id
            grade_level
            organization_category
            nisn
            nik
          }
        }
        """.trimIndent()
    )

    /**
     * Returned by name(); the string matches the operation name written in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateUsersProfile"
    }
  }

  /**
   * Typed as Any so each element reaches the UUID custom scalar adapter unchanged; an empty list
   * is still written as an empty array.
   */
  val ids: List<Any> = ids
  val input: UsersUpdateInput = input

  /**
   * Transient, so Java serialization skips it. The object reads ids and input from the enclosing
   * instance each time one of its methods runs.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a new map on every call, keyed by the $ids and $input names declared in
        // QUERY_DOCUMENT.
        override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
      put("ids", this@UpdateUsersProfileMutation.ids)
      put("input", this@UpdateUsersProfileMutation.input)
    }

        // Unlike valueMap, this path writes through type adapters: each id goes through
        // CustomType.UUID, and input writes itself with its own marshaller.
        override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller.invoke { writer ->
        writer.writeList("ids") { listItemWriter ->
          this@UpdateUsersProfileMutation.ids.forEach { value ->
            listItemWriter.writeCustom(CustomType.UUID, value)
          }
        }
        writer.writeObject("input", this@UpdateUsersProfileMutation.input.marshaller())
      }
    }
  }

  /**
   * Called by the response parser; it hands the reader for the response data to Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        reader -> UpdateUsersProfileMutation.Data.invoke(reader)
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Parses the response with the given adapters, using responseFieldMapper for the data part.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so both overloads take the same parsing path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Overloads without adapters fall back to DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Always includes the full query text and turns off automatic persisted queries. The
   * three-argument overload lets the caller choose both: for example, autoPersistQueries true with
   * withQueryDocument false leaves the query text out of the body.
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
  ): ByteString =
        OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
    )

  /**
   * Two instances are equal when their ids lists are equal element by element and their inputs are
   * equal. This matches hashCode, which combines the same two values as ids*31+input.
   */
  override fun equals(other: Any?): Boolean =
        other is UpdateUsersProfileMutation &&
      this.ids == other.ids &&
      this.input == other.input

  override fun hashCode(): Int =
        ids.hashCode() * 31 + input.hashCode()

  /**
   * Fixed identifier string for this operation, returned as is on every call.
   */
  override fun operationId(): String = "0619b99cb277e122cd7e10f72938629f3800736ebd4c0c7fd9985d3d059e9441"

  /**
   * Data needs no wrapping, so the parsed value is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun toString(): String {
    return "UpdateUsersProfileMutation(ids=$ids, input=$input)"
  }

  /**
   * Root of the response, with one entry per user that updateUsersById returned.
   */
  data class Data(
    val updateUsersById: List<UpdateUsersById>
  ) : Operation.Data {
    /**
     * Writes the list under field 0; the safe call on values means a null list writes no items.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeList(RESPONSE_FIELDS[0], this@Data.updateUsersById) { values, listItemWriter ->
          values?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
        }
      }
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("updateUsersById", "updateUsersById", mapOf<String, Any>("ids" to
            mapOf<String, Any>("kind" to "Variable", "variableName" to "ids"), "input" to
            mapOf<String, Any>("kind" to "Variable", "variableName" to "input")), false, null)
      )

      /**
       * The list itself and each element are forced non-null with !!. A null list or a null
       * element therefore throws NullPointerException, in line with the field being declared
       * non-optional (false) in RESPONSE_FIELDS.
       */
      public operator fun invoke(reader: ResponseReader): Data = reader.run {
        Data(
          updateUsersById = readList<UpdateUsersById>(RESPONSE_FIELDS[0]) { listItemReader ->
            listItemReader.readObject<UpdateUsersById> { objectReader ->
              UpdateUsersById(objectReader)
            }
          }!!.map { it!! }
        )
      }
    }
  }

  /**
   * One returned user row. Only __typename and id are required; every other field may be null.
   */
  data class UpdateUsersById(
    val __typename: String,
    val id: Any,
    val name: String?,
    val gender: String?,
    val province_id: Any?,
    val regency_id: Any?,
    val grade_level: Int?,
    val organization_category: String?,
    val nisn: String?,
    val nik: String?
  ) {
    /**
     * Writes fields in RESPONSE_FIELDS index order. id, province_id and regency_id go through the
     * UUID adapter by way of the CustomTypeField cast.
     */
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      writer -> writer.writeString(RESPONSE_FIELDS[0], this@UpdateUsersById.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField,
          this@UpdateUsersById.id)
      writer.writeString(RESPONSE_FIELDS[2], this@UpdateUsersById.name)
      writer.writeString(RESPONSE_FIELDS[3], this@UpdateUsersById.gender)
      writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField,
          this@UpdateUsersById.province_id)
      writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField,
          this@UpdateUsersById.regency_id)
      writer.writeInt(RESPONSE_FIELDS[6], this@UpdateUsersById.grade_level)
      writer.writeString(RESPONSE_FIELDS[7], this@UpdateUsersById.organization_category)
      writer.writeString(RESPONSE_FIELDS[8], this@UpdateUsersById.nisn)
      writer.writeString(RESPONSE_FIELDS[9], this@UpdateUsersById.nik)
    }

    public companion object {
      /**
       * marshaller and invoke both address entries by index, so reordering or inserting an entry
       * must be matched in both. The boolean argument marks a field as optional: true for all
       * fields except __typename and id.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forString("gender", "gender", null, true, null),
        ResponseField.forCustomType("province_id", "province_id", null, true, CustomType.UUID,
            null),
        ResponseField.forCustomType("regency_id", "regency_id", null, true, CustomType.UUID, null),
        ResponseField.forInt("grade_level", "grade_level", null, true, null),
        ResponseField.forString("organization_category", "organization_category", null, true, null),
        ResponseField.forString("nisn", "nisn", null, true, null),
        ResponseField.forString("nik", "nik", null, true, null)
      )

      /**
       * __typename and id are forced non-null, so a missing value throws NullPointerException; the
       * other reads give null when the value is absent.
       */
      public operator fun invoke(reader: ResponseReader): UpdateUsersById = reader.run {
        UpdateUsersById(
          __typename = readString(RESPONSE_FIELDS[0])!!,
          id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          name = readString(RESPONSE_FIELDS[2]),
          gender = readString(RESPONSE_FIELDS[3]),
          province_id = readCustomType<Any>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField),
          regency_id = readCustomType<Any>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField),
          grade_level = readInt(RESPONSE_FIELDS[6]),
          organization_category = readString(RESPONSE_FIELDS[7]),
          nisn = readString(RESPONSE_FIELDS[8]),
          nik = readString(RESPONSE_FIELDS[9])
        )
      }
    }
  }
}
