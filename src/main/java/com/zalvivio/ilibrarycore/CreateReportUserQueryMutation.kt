/*
 * Sends a GraphQL mutation that creates flags from a required list of FlagsCreateInput and reads
 * back the flags created. The list is exposed as the variable flagsCreateInput, both in the value
 * map and in the JSON written element by element. composeRequestBody pairs that variable with
 * QUERY_DOCUMENT. parse reads the reply into Data and then into each CreateFlag, and each class
 * reads and writes by the indices of its RESPONSE_FIELDS array.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.FlagsCreateInput
import com.zalvivio.ilibrarycore.type.CustomType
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
 * Creates reports (flags) on content or users; answers the reports created.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * The list is a required constructor value; an empty list is sent as an empty array and is not
 * rejected here.
 */
data class CreateReportUserQueryMutation(
  val flagsCreateInput: List<FlagsCreateInput>
) : Mutation<CreateReportUserQueryMutation.Data, CreateReportUserQueryMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The list is stored under the same key that QUERY_DOCUMENT declares as its variable.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["flagsCreateInput"] = this@CreateReportUserQueryMutation.flagsCreateInput
    }

    // Each flag input is written in order through its own marshaller inside one list value.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeList("flagsCreateInput") { listItemWriter ->
        this@CreateReportUserQueryMutation.flagsCreateInput.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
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
   * The adapters given here decide how the UUID fields id and object_id are decoded.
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
   * Query text included and auto-persisted queries off, with caller-chosen scalar adapters.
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
   * The general form; the other two overloads fix its first two flags.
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
   * One created flag. object_type is a plain string and object_id a custom UUID; both may be null,
   * and only id is required.
   */
  data class CreateFlag(
    val __typename: String = "Flags",
    val id: Any,
    val object_type: String?,
    val object_id: Any?
  ) {
    // The indices follow RESPONSE_FIELDS: a string at 2 and custom UUIDs at 1 and 3, so reordering
    // the array breaks these casts.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CreateFlag.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@CreateFlag.id)
      writer.writeString(RESPONSE_FIELDS[2], this@CreateFlag.object_type)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@CreateFlag.object_id)
    }

    companion object {
      /**
       * The nullability flags, false for __typename and id and true for the last two, match the
       * Kotlin property types.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forString("object_type", "object_type", null, true, null),
        ResponseField.forCustomType("object_id", "object_id", null, true, CustomType.UUID, null)
          )

      /**
       * A missing id makes parsing throw, while a missing object_type or object_id yields null.
       */
      operator fun invoke(reader: ResponseReader): CreateFlag = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val object_type = readString(RESPONSE_FIELDS[2])
        val object_id = readCustomType<Any>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
        CreateFlag(
          __typename = __typename,
          id = id,
          object_type = object_type,
          object_id = object_id
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<CreateFlag> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A null createFlags is accepted and kept as null.
   */
  data class Data(
    val createFlags: List<CreateFlag>?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.createFlags) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * Binds the field's input argument to the flagsCreateInput variable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("createFlags", "createFlags", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "flagsCreateInput")), true, null)
          )

      /**
       * A null list stays null through ?.map, but any null element in a present list fails at !!.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val createFlags = readList<CreateFlag>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<CreateFlag> { reader ->
            CreateFlag(reader)
          }
        }?.map { it!! }
        Data(
          createFlags = createFlags
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "266de310b10ec844f7f1ff28aa736c0cc0a93d83207bee4f1a5254ff10483e3c"

    /**
     * [FlagsCreateInput!]! forbids both a null list and null items, in line with the Kotlin
     * parameter type.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |mutation CreateReportUserQuery(${'$'}flagsCreateInput: [FlagsCreateInput!]!) {
        |  createFlags(input: ${'$'}flagsCreateInput) {
        |    __typename
        |    id
        |    object_type
        |    object_id
        |  }
        |}
          """.trimMargin()
        )

    /**
     * The same name the document declares after the keyword mutation.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateReportUserQuery"
    }
  }
}
