package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * One action log row to create, with the columns of the table "action_logs". The required columns
 * are sent even when null; the optional ones only when set.
 */
data class ActionLogsCreateInput(
  val user_id: Any?,
  val collection_type: String?,
  val epustaka_collection_id: Any?,
  val action_type: String?,
  val action_source: String?,
  val school_id: Input<Any> = Input.absent(),
  val location_info: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeCustom("user_id", CustomType.UUID, user_id)
    writer.writeString("collection_type", collection_type)
    writer.writeCustom("epustaka_collection_id", CustomType.UUID, epustaka_collection_id)
    writer.writeString("action_type", action_type)
    writer.writeString("action_source", action_source)
    if (school_id.defined) {
      writer.writeCustom("school_id", CustomType.UUID, school_id.value)
    }
    if (location_info.defined) {
      writer.writeString("location_info", location_info.value)
    }
  }
}
