/*
 * Builds a filter for querying transaction types and serializes it through Apollo's input-field
 * writer. Each property is an Apollo Input that starts absent, and the marshaller writes only the
 * properties marked defined. An unset filter is therefore left out entirely, while one set
 * explicitly to null is passed on as null. Nested filters reuse their own marshallers, and _and,
 * _or and _not recurse into this same type.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class TransactionsTypeWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val transaction_master_type_id: Input<UUIDComparisonInput> = Input.absent(),
  val corner_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val transaction_master_type_id_data: Input<TransactionsTypeMasterWhereInput> = Input.absent(),
  val _and: Input<List<TransactionsTypeWhereInput>> = Input.absent(),
  val _or: Input<List<TransactionsTypeWhereInput>> = Input.absent(),
  val `_not`: Input<TransactionsTypeWhereInput> = Input.absent()
) : InputType {
  /**
   * Fields are written in declaration order, and a field not given in the constructor call
   * produces no write at all. For example, setting only corner_id to a UUIDComparisonInput with
   * _eq defined emits just corner_id containing _eq.
   */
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
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (transaction_master_type_id.defined) {
      writer.writeObject("transaction_master_type_id",
          transaction_master_type_id.value?.marshaller())
    }
    if (corner_id.defined) {
      writer.writeObject("corner_id", corner_id.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (transaction_master_type_id_data.defined) {
      writer.writeObject("transaction_master_type_id_data",
          transaction_master_type_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // Each list element is written through its own marshaller, so a nested filter can hold
      // further _and or _or lists to any depth, and a null element is passed on as a null object.
      writer.writeList("_and", _and.value?.let {  list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let {  list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (`_not`.defined) {
      writer.writeObject("_not", `_not`.value?.marshaller())
    }
  }
}
