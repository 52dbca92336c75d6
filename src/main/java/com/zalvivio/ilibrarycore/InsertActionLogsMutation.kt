/*
 * Builds the InsertActionLogs GraphQL mutation, which sends a list of ActionLogsCreateInput
 * objects to createActionLogs and reads back the id of each created row. The variables object
 * writes the whole input list, each element through its own marshaller, and the request body is
 * composed from the minified QUERY_DOCUMENT. On the way back, SimpleOperationResponseParser calls
 * responseFieldMapper, which builds Data and then one CreateActionLog per list entry. Fields are
 * read in the order of the RESPONSE_FIELDS arrays, which the marshaller methods also follow.
 * Unlike the fields of each row, the top-level result list may be null.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.ActionLogsCreateInput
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
 * Inserts action log rows; answers the rows created.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * input matches [ActionLogsCreateInput!]! in QUERY_DOCUMENT, so neither the list nor its elements
 * may be null; an empty list is still sent, as an empty array.
 */
data class InsertActionLogsMutation(
  val input: List<ActionLogsCreateInput>
) : Mutation<InsertActionLogsMutation.Data, InsertActionLogsMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // valueMap keeps the list as given, while marshaller below writes it element by element.
      this["input"] = this@InsertActionLogsMutation.input
    }

    // Items are written in list order, each as a nested object from its own marshaller; for
    // example, two inputs produce a two-element JSON array.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeList("input") { listItemWriter ->
        this@InsertActionLogsMutation.input.forEach { value ->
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

  /**
   * Builds Data from a reader on the response data object; each CreateActionLog is built inside
   * Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All parse overloads end here: the byte forms pass through a Buffer, and the forms without
   * adapters use DEFAULT.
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
   * Two overloads always embed the full document with persisted queries off; the three-argument
   * one lets the caller choose both flags.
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
   * Each created row carries only its typename and id.
   */
  data class CreateActionLog(
    val __typename: String = "ActionLogs",
    val id: Any
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CreateActionLog.__typename)
      // The cast holds only while index 1 remains the forCustomType entry.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@CreateActionLog.id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null)
          )

      /**
       * Both reads use !!, so a created row lacking __typename or id makes the parse throw
       * NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): CreateActionLog = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // id is typed Any; the adapter registered for CustomType.UUID decides its runtime type.
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        CreateActionLog(
          __typename = __typename,
          id = id
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<CreateActionLog> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * createActionLogs is nullable, so Data holds null when the response carries null for it.
   */
  data class Data(
    val createActionLogs: List<CreateActionLog>?
  ) : Operation.Data {
    /**
     * For a null list, value?. skips the loop; otherwise each row is written as a nested object.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.createActionLogs) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * The fourth argument, true, marks createActionLogs as optional, matching the nullable
       * property; its input argument refers to the operation variable input.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("createActionLogs", "createActionLogs", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "input")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // ?.map keeps a null list as null, but it!! still throws on any null element inside a
        // present list; [] becomes an empty list.
        val createActionLogs = readList<CreateActionLog>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<CreateActionLog> { reader ->
            CreateActionLog(reader)
          }
        }?.map { it!! }
        Data(
          createActionLogs = createActionLogs
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "a4436270569735d7a6bd7b1d9a446f256739792c684c1b9c48676116b93cf1a6"

    /**
     * The ! marks make input a required list of required objects; ${'$'} yields a literal dollar
     * sign before minifying.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |mutation InsertActionLogs(${'$'}input: [ActionLogsCreateInput!]!) {
        |  createActionLogs(input: ${'$'}input) {
        |    __typename
        |    id
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "InsertActionLogs"
    }
  }
}
