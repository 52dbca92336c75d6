package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * One report (flag) to create: user_id reports the object object_id of kind object_type, with an
 * optional reason in flag_info. A null object or user id is sent as an explicit null.
 */
data class FlagsCreateInput(
  val object_type: String,
  val object_id: Any?,
  val user_id: Any?,
  val flag_info: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("object_type", object_type)
    writer.writeCustom("object_id", CustomType.UUID, object_id)
    writer.writeCustom("user_id", CustomType.UUID, user_id)
    if (flag_info.defined) {
      writer.writeString("flag_info", flag_info.value)
    }
  }
}
