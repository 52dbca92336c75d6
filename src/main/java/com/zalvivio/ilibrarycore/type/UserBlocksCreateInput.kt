package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * One block to create: blocker_id blocks user_id. Both are required.
 */
data class UserBlocksCreateInput(
  val blocker_id: Any,
  val user_id: Any
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeCustom("blocker_id", CustomType.UUID, blocker_id)
    writer.writeCustom("user_id", CustomType.UUID, user_id)
  }
}
