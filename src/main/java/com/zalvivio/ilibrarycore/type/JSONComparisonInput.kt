/*
 * Writes a comparison on a JSON column, such as epub_read_locator, as a nested Apollo input
 * object. Only whole-value operators exist: equality, inequality, membership in a list, and
 * _is_null. Each value is written through the JSON scalar with writeCustom. The lambda from
 * marshaller() writes the defined operators in declaration order.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to compare columns of type "JSON". Only the operators a caller sets are
 * sent.
 */
data class JSONComparisonInput(
  val _eq: Input<Any> = Input.absent(),
  val _neq: Input<Any> = Input.absent(),
  val _in: Input<List<Any>> = Input.absent(),
  val _nin: Input<List<Any>> = Input.absent(),
  val _is_null: Input<Boolean> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (_eq.defined) {
      writer.writeCustom("_eq", CustomType.JSON, _eq.value)
    }
    if (_neq.defined) {
      writer.writeCustom("_neq", CustomType.JSON, _neq.value)
    }
    if (_in.defined) {
      // Each element of _in is written separately through the JSON scalar. The list length is
      // kept, and the elements keep their order.
      writer.writeList("_in", _in.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.JSON, it) }
        }
      })
    }
    if (_nin.defined) {
      writer.writeList("_nin", _nin.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.JSON, it) }
        }
      })
    }
    if (_is_null.defined) {
      writer.writeBoolean("_is_null", _is_null.value)
    }
  }
}
