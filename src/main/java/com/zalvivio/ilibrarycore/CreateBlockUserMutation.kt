/*
 * Sends a GraphQL mutation that creates one or more user blocks and parses the blocks the server
 * reports back. The required list of UserBlocksCreateInput becomes the single variable
 * userBlockCreateInput, and each element is written with its own marshaller. composeRequestBody
 * joins that variable with QUERY_DOCUMENT. parse feeds the reply through responseFieldMapper into
 * Data, which reads each CreateUserBlock using the indices of its RESPONSE_FIELDS array.
 */
package com.zalvivio.ilibrarycore

import com.zalvivio.ilibrarycore.type.UserBlocksCreateInput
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
 * Creates user blocks; answers the blocks created.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedProperty")
/**
 * The list cannot be omitted, unlike an Input parameter; an empty list is still sent as an empty
 * array.
 */
data class CreateBlockUserMutation(
  val userBlockCreateInput: List<UserBlocksCreateInput>
) : Mutation<CreateBlockUserMutation.Data, CreateBlockUserMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Stores the list itself, not a copy, so the map reflects the constructor value as given.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["userBlockCreateInput"] = this@CreateBlockUserMutation.userBlockCreateInput
    }

    // Writes each element in list order through its own input marshaller. The list has no nullable
    // wrapper to check, so the array is always written.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeList("userBlockCreateInput") { listItemWriter ->
        this@CreateBlockUserMutation.userBlockCreateInput.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Mutation results are not wrapped, so the parsed Data is returned as it is.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Reads the reply with the given adapters, which convert the UUID-typed fields of each block.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new Buffer and reuses the stream parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Includes the document and turns off auto-persisted queries; only the scalar adapters can vary.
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
   * Lets the caller choose whether the query text goes in the body and whether persisted-query
   * mode is used.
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
   * One created block. id is required, while blocker_id and user_id may be null; all three are
   * custom UUID scalars held as Any.
   */
  data class CreateUserBlock(
    val __typename: String = "UserBlocks",
    val id: Any,
    val blocker_id: Any?,
    val user_id: Any?
  ) {
    // Each of the three casts depends on entries 1 to 3 of RESPONSE_FIELDS being custom-type
    // fields.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CreateUserBlock.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@CreateUserBlock.id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@CreateUserBlock.blocker_id)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@CreateUserBlock.user_id)
    }

    companion object {
      /**
       * Index order here fixes the order used by both invoke and marshaller.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.UUID, null),
        ResponseField.forCustomType("blocker_id", "blocker_id", null, true, CustomType.UUID, null),
        ResponseField.forCustomType("user_id", "user_id", null, true, CustomType.UUID, null)
          )

      /**
       * A null __typename or id throws through !!, but a null blocker_id or user_id is kept as
       * null.
       */
      operator fun invoke(reader: ResponseReader): CreateUserBlock = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<Any>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val blocker_id = readCustomType<Any>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        val user_id = readCustomType<Any>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
        CreateUserBlock(
          __typename = __typename,
          id = id,
          blocker_id = blocker_id,
          user_id = user_id
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<CreateUserBlock> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * createUserBlocks is nullable: a null list from the server parses to null instead of failing.
   */
  data class Data(
    val createUserBlocks: List<CreateUserBlock>?
  ) : Operation.Data {
    /**
     * A null list passes straight to writeList; the null-safe forEach then writes no items.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.createUserBlocks) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * Ties the field's input argument to the userBlockCreateInput variable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("createUserBlocks", "createUserBlocks", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "userBlockCreateInput")), true, null)
          )

      /**
       * ?.map lets a null list through unchanged, while a null element inside a present list still
       * throws at !!.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val createUserBlocks = readList<CreateUserBlock>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<CreateUserBlock> { reader ->
            CreateUserBlock(reader)
          }
        }?.map { it!! }
        Data(
          createUserBlocks = createUserBlocks
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "8841d35d7b0580ec6902642ac0769a0ff5887a52a876cc9558becde724091e95"

    /**
     * The variable type [UserBlocksCreateInput!]! requires a non-null list of non-null items,
     * which matches the non-nullable Kotlin list.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |mutation CreateBlockUser(${'$'}userBlockCreateInput: [UserBlocksCreateInput!]!) {
        |  createUserBlocks(input: ${'$'}userBlockCreateInput) {
        |    __typename
        |    id
        |    blocker_id
        |    user_id
        |  }
        |}
          """.trimMargin()
        )

    /**
     * Matches the name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateBlockUser"
    }
  }
}
