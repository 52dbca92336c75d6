package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to compare columns of type "Boolean". Only the operators a caller sets are
 * sent.
 */
data class BooleanComparisonInput(
  val _eq: Input<Boolean> = Input.absent(),
  val _neq: Input<Boolean> = Input.absent(),
  val _is_null: Input<Boolean> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (_eq.defined) {
      writer.writeBoolean("_eq", _eq.value)
    }
    if (_neq.defined) {
      writer.writeBoolean("_neq", _neq.value)
    }
    if (_is_null.defined) {
      writer.writeBoolean("_is_null", _is_null.value)
    }
  }
}
