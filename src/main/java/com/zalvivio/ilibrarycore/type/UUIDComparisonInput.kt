/*
 * Describes the comparison operators a filter may apply to a UUID field and serializes whichever
 * ones were set. Every operand is typed Any and is written as the CustomType.UUID custom scalar,
 * so converting it depends on the adapter the client supplies for that scalar. Only _is_null is
 * sent as a plain boolean.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class UUIDComparisonInput(
  val _eq: Input<Any> = Input.absent(),
  val _neq: Input<Any> = Input.absent(),
  val _gt: Input<Any> = Input.absent(),
  val _lt: Input<Any> = Input.absent(),
  val _gte: Input<Any> = Input.absent(),
  val _lte: Input<Any> = Input.absent(),
  val _in: Input<List<Any>> = Input.absent(),
  val _nin: Input<List<Any>> = Input.absent(),
  val _is_null: Input<Boolean> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (_eq.defined) {
      writer.writeCustom("_eq", CustomType.UUID, _eq.value)
    }
    if (_neq.defined) {
      writer.writeCustom("_neq", CustomType.UUID, _neq.value)
    }
    if (_gt.defined) {
      writer.writeCustom("_gt", CustomType.UUID, _gt.value)
    }
    if (_lt.defined) {
      writer.writeCustom("_lt", CustomType.UUID, _lt.value)
    }
    if (_gte.defined) {
      writer.writeCustom("_gte", CustomType.UUID, _gte.value)
    }
    if (_lte.defined) {
      writer.writeCustom("_lte", CustomType.UUID, _lte.value)
    }
    if (_in.defined) {
      // The list and each of its elements go through the same UUID scalar as the single-value
      // operators. An empty list still writes an empty _in, whereas leaving _in absent writes
      // nothing.
      writer.writeList("_in", _in.value?.let {  list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.UUID, it) }
        }
      })
    }
    if (_nin.defined) {
      writer.writeList("_nin", _nin.value?.let {  list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.UUID, it) }
        }
      })
    }
    if (_is_null.defined) {
      writer.writeBoolean("_is_null", _is_null.value)
    }
  }
}
