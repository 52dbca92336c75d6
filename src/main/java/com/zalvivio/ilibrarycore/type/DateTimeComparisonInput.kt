/*
 * Writes a comparison on a DateTime column as a nested Apollo input object; the where-filters here
 * use it for created_at, updated_at and deleted_at. Every value operator and each element of _in
 * and _nin is written with writeCustom and CustomType.DATETIME. _is_null is a plain Boolean.
 * Apollo runs the lambda from marshaller() when it encodes the request, and the lambda writes only
 * the defined operators, in declaration order.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to compare columns of type "DateTime". Only the operators a caller sets are
 * sent.
 */
data class DateTimeComparisonInput(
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
      // Each operator is its own key, so range conditions combine freely: setting both _gte and
      // _lt writes both keys in one object.
      writer.writeCustom("_eq", CustomType.DATETIME, _eq.value)
    }
    if (_neq.defined) {
      writer.writeCustom("_neq", CustomType.DATETIME, _neq.value)
    }
    if (_gt.defined) {
      writer.writeCustom("_gt", CustomType.DATETIME, _gt.value)
    }
    if (_lt.defined) {
      writer.writeCustom("_lt", CustomType.DATETIME, _lt.value)
    }
    if (_gte.defined) {
      writer.writeCustom("_gte", CustomType.DATETIME, _gte.value)
    }
    if (_lte.defined) {
      writer.writeCustom("_lte", CustomType.DATETIME, _lte.value)
    }
    if (_in.defined) {
      writer.writeList("_in", _in.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.DATETIME, it) }
        }
      })
    }
    if (_nin.defined) {
      writer.writeList("_nin", _nin.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.DATETIME, it) }
        }
      })
    }
    if (_is_null.defined) {
      // _is_null is written with writeBoolean rather than through the DateTime scalar, so it does
      // not depend on any scalar adapter.
      writer.writeBoolean("_is_null", _is_null.value)
    }
  }
}
