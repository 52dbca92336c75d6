/*
 * Builds a GraphQL filter input for transaction type master records, where each field holds an
 * optional comparison and `_and`, `_or` and `_not` nest further filters of the same type. The
 * marshaller checks each field in a fixed order and writes only those whose `Input` is defined, so
 * absent fields are left out of the request entirely. A defined `Input` holding null is passed to
 * the writer as null instead of being skipped. Nested inputs are serialized by their own
 * marshallers, so a deep `_and`/`_not` tree is written recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to `Input.absent()`, so an instance built with no arguments marshals to
 * an empty object.
 */
data class TransactionsTypeMasterWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val transaction_type_name: Input<StringComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val transactions_type_transaction_master_type_id_list: Input<TransactionsTypeWhereInput> =
      Input.absent(),
  val _and: Input<List<TransactionsTypeMasterWhereInput>> = Input.absent(),
  val _or: Input<List<TransactionsTypeMasterWhereInput>> = Input.absent(),
  val _not: Input<TransactionsTypeMasterWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (transaction_type_name.defined) {
      writer.writeObject("transaction_type_name", transaction_type_name.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (transactions_type_transaction_master_type_id_list.defined) {
      // This nested filter is of a different input type and is written through that type's
      // marshaller.
      writer.writeObject("transactions_type_transaction_master_type_id_list",
          transactions_type_transaction_master_type_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // Only definedness is checked, so an empty list still writes an empty `_and` array; each
      // element is written as an object through its own marshaller.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      // Same pattern as `_and`, with each element marshalled recursively.
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_not.defined) {
      // Unlike `_and`/`_or`, this takes a single nested filter, so it is written as an object
      // rather than a list.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
