/*
 * Builds a GraphQL filter for storage packages and serializes it through Apollo's input
 * marshalling API. Each field wraps a comparison input or a nested filter in Input, so fields left
 * absent are omitted from the request, while a field that is defined but holds null is still
 * written. The marshaller visits the fields in declaration order and hands each value to that
 * value's own marshaller. The _and, _or and _not fields hold filters of this same type, so a tree
 * of conditions is written recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a default-constructed instance writes no keys at
 * all.
 */
data class StoragePackagesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val package_name: Input<StringComparisonInput> = Input.absent(),
  val quota: Input<FloatComparisonInput> = Input.absent(),
  val duration: Input<IntComparisonInput> = Input.absent(),
  val price: Input<IntComparisonInput> = Input.absent(),
  val discount_percentage: Input<IntComparisonInput> = Input.absent(),
  val discount_amount: Input<IntComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val updated_by: Input<UUIDComparisonInput> = Input.absent(),
  val is_default: Input<BooleanComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val updated_by_data: Input<UsersWhereInput> = Input.absent(),
  val storage_quota_storage_package_id_list: Input<StorageQuotaWhereInput> = Input.absent(),
  val _and: Input<List<StoragePackagesWhereInput?>> = Input.absent(),
  val _or: Input<List<StoragePackagesWhereInput?>> = Input.absent(),
  val _not: Input<StoragePackagesWhereInput> = Input.absent()
) : InputType {
  /**
   * The lambda runs only when a writer invokes it, and it reads the immutable fields at that time.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // When id is defined with a null value, the safe call yields null, so the key is still
      // written, with null, rather than skipped.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (package_name.defined) {
      writer.writeObject("package_name", package_name.value?.marshaller())
    }
    if (quota.defined) {
      writer.writeObject("quota", quota.value?.marshaller())
    }
    if (duration.defined) {
      writer.writeObject("duration", duration.value?.marshaller())
    }
    if (price.defined) {
      writer.writeObject("price", price.value?.marshaller())
    }
    if (discount_percentage.defined) {
      writer.writeObject("discount_percentage", discount_percentage.value?.marshaller())
    }
    if (discount_amount.defined) {
      writer.writeObject("discount_amount", discount_amount.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (updated_by.defined) {
      writer.writeObject("updated_by", updated_by.value?.marshaller())
    }
    if (is_default.defined) {
      writer.writeObject("is_default", is_default.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (updated_by_data.defined) {
      writer.writeObject("updated_by_data", updated_by_data.value?.marshaller())
    }
    // The nested quota filter supplies its own marshaller, so its fields follow the same absent
    // and defined rules.
    if (storage_quota_storage_package_id_list.defined) {
      writer.writeObject("storage_quota_storage_package_id_list",
          storage_quota_storage_package_id_list.value?.marshaller())
    }
    // A defined null list is passed to writeList as null. Otherwise each element is written in
    // order, and a null element becomes a null entry, so [a, null] writes two entries.
    if (_and.defined) {
      writer.writeList("_and", _and.value.let { if (it != null) InputFieldWriter.ListWriter { listItemWriter ->
          it.forEach { listItemWriter.writeObject(it?.marshaller()) }
        } else null })
    }
    // This mirrors _and, with the listed conditions grouped under the "_or" key instead.
    if (_or.defined) {
      writer.writeList("_or", _or.value.let { if (it != null) InputFieldWriter.ListWriter { listItemWriter ->
          it.forEach { listItemWriter.writeObject(it?.marshaller()) }
        } else null })
    }
    // _not takes a single nested filter rather than a list, so it uses writeObject like the scalar
    // comparisons.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
