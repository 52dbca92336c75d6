/*
 * Writes a set of operators comparing a string column for a GraphQL filter. Each operator is an
 * Input, and marshaller() writes a key only for the defined ones, in declaration order. Scalar
 * operators go through writeString. _in and _nin go out as lists of strings, and _is_null as a
 * boolean. Values are passed as given: nothing here trims, escapes or checks them.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to compare columns of type "String". Only the operators a caller sets are
 * sent.
 */
data class StringComparisonInput(
  val _eq: Input<String> = Input.absent(),
  val _neq: Input<String> = Input.absent(),
  val _gt: Input<String> = Input.absent(),
  val _lt: Input<String> = Input.absent(),
  val _gte: Input<String> = Input.absent(),
  val _lte: Input<String> = Input.absent(),
  val _in: Input<List<String>> = Input.absent(),
  val _nin: Input<List<String>> = Input.absent(),
  val _is_null: Input<Boolean> = Input.absent(),
  val _like: Input<String> = Input.absent(),
  val _ilike: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (_eq.defined) {
      // A defined Input with a null value reaches writeString as null instead of being dropped.
      writer.writeString("_eq", _eq.value)
    }
    if (_neq.defined) {
      writer.writeString("_neq", _neq.value)
    }
    if (_gt.defined) {
      writer.writeString("_gt", _gt.value)
    }
    if (_lt.defined) {
      writer.writeString("_lt", _lt.value)
    }
    if (_gte.defined) {
      writer.writeString("_gte", _gte.value)
    }
    if (_lte.defined) {
      writer.writeString("_lte", _lte.value)
    }
    if (_in.defined) {
      // Strings are written in list order. listOf("a", "b") gives a two-item list, and an empty
      // list gives an empty one. The element type does not allow null items.
      writer.writeList("_in", _in.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeString(it) }
        }
      })
    }
    if (_nin.defined) {
      writer.writeList("_nin", _nin.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeString(it) }
        }
      })
    }
    if (_is_null.defined) {
      writer.writeBoolean("_is_null", _is_null.value)
    }
    if (_like.defined) {
      writer.writeString("_like", _like.value)
    }
    if (_ilike.defined) {
      writer.writeString("_ilike", _ilike.value)
    }
  }
}
