/*
 * Writes a comparison on an Int column; the where-filters here use it for page, duration,
 * last_page, total_page and status_membership. Each defined operator becomes one key holding a
 * number written by writeInt. _in and _nin become arrays of numbers, and _is_null is a Boolean.
 * Nothing is written until Apollo runs the lambda from marshaller().
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to compare columns of type "Int". Only the operators a caller sets are
 * sent.
 */
data class IntComparisonInput(
  val _eq: Input<Int> = Input.absent(),
  val _neq: Input<Int> = Input.absent(),
  val _gt: Input<Int> = Input.absent(),
  val _lt: Input<Int> = Input.absent(),
  val _gte: Input<Int> = Input.absent(),
  val _lte: Input<Int> = Input.absent(),
  val _in: Input<List<Int>> = Input.absent(),
  val _nin: Input<List<Int>> = Input.absent(),
  val _is_null: Input<Boolean> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (_eq.defined) {
      // Example: _gt = Input.optional(5) and _lte = Input.optional(10) write {"_gt": 5, "_lte":
      // 10}. A defined Input holding null would write its key with null.
      writer.writeInt("_eq", _eq.value)
    }
    if (_neq.defined) {
      writer.writeInt("_neq", _neq.value)
    }
    if (_gt.defined) {
      writer.writeInt("_gt", _gt.value)
    }
    if (_lt.defined) {
      writer.writeInt("_lt", _lt.value)
    }
    if (_gte.defined) {
      writer.writeInt("_gte", _gte.value)
    }
    if (_lte.defined) {
      writer.writeInt("_lte", _lte.value)
    }
    if (_in.defined) {
      // List elements are non-null Int, so each one goes straight to writeInt. Only the list as a
      // whole may be null.
      writer.writeList("_in", _in.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeInt(it) }
        }
      })
    }
    if (_nin.defined) {
      writer.writeList("_nin", _nin.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeInt(it) }
        }
      })
    }
    if (_is_null.defined) {
      writer.writeBoolean("_is_null", _is_null.value)
    }
  }
}
