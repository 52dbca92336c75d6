/*
 * Describes a filter over points history records as a GraphQL input object and turns it into wire
 * fields through Apollo's marshaller. Each field is wrapped in Input, so a field left at
 * Input.absent() is left out entirely, while one given a defined null is sent as an explicit null.
 * Scalar and relation filters hand off to the nested input types' own marshallers. _and, _or and
 * _not hold further instances of this same type, so boolean trees of any depth serialize
 * recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter result data
 */
data class PointsHistoriesWhereInput(
  val id: Input<UUIDComparisonInput?> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput?> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput?> = Input.absent(),
  val user_id: Input<UUIDComparisonInput?> = Input.absent(),
  val corner_id: Input<UUIDComparisonInput?> = Input.absent(),
  val transaction_id: Input<UUIDComparisonInput?> = Input.absent(),
  val voucher_id: Input<UUIDComparisonInput?> = Input.absent(),
  val points: Input<IntComparisonInput?> = Input.absent(),
  val user_id_data: Input<UsersWhereInput?> = Input.absent(),
  val voucher_id_data: Input<VoucherWhereInput?> = Input.absent(),
  val transaction_id_data: Input<TransactionsWhereInput?> = Input.absent(),
  val _and: Input<List<PointsHistoriesWhereInput?>?> = Input.absent(),
  val _or: Input<List<PointsHistoriesWhereInput?>?> = Input.absent(),
  val _not: Input<PointsHistoriesWhereInput?> = Input.absent()
) : InputType {
  /**
   * The lambda writes fields only when the writer invokes it, in declaration order, and skips
   * every key whose Input is not defined.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // With a defined null value, the ?. call yields null, so "id": null is written instead of
      // the key being dropped.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (user_id.defined) {
      writer.writeObject("user_id", user_id.value?.marshaller())
    }
    if (corner_id.defined) {
      writer.writeObject("corner_id", corner_id.value?.marshaller())
    }
    if (transaction_id.defined) {
      writer.writeObject("transaction_id", transaction_id.value?.marshaller())
    }
    if (voucher_id.defined) {
      writer.writeObject("voucher_id", voucher_id.value?.marshaller())
    }
    if (points.defined) {
      writer.writeObject("points", points.value?.marshaller())
    }
    // A relation filter nests a whole where-object for the linked record, which that type marshals
    // itself.
    if (user_id_data.defined) {
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (voucher_id_data.defined) {
      writer.writeObject("voucher_id_data", voucher_id_data.value?.marshaller())
    }
    if (transaction_id_data.defined) {
      writer.writeObject("transaction_id_data", transaction_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A defined null list writes null for the key; otherwise each element is written in order,
      // and a null element becomes a null entry.
      writer.writeList("_and", _and.value?.let { list ->
          InputFieldWriter.ListWriter { listItemWriter ->
            for (item in list) {
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
          InputFieldWriter.ListWriter { listItemWriter ->
            for (item in list) {
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        })
    }
    // Negation wraps one nested filter of this same type.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
