/*
 * Builds a blacklist-record filter as a GraphQL input object, combining comparisons on ids and
 * timestamps, filters on the related epustaka and organization records, and the _and, _or and _not
 * combinators, which nest this same type. The marshaller writes only fields whose Input is
 * defined, so omitted fields never appear in the output, and nested filters are written by calling
 * their own marshallers recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field defaults to Input.absent(), so an instance built with no arguments writes no fields
 * at all.
 */
data class EpustakaBlacklistWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val epustaka_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val epustaka_id_data: Input<EpustakaMccpWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<EpustakaBlacklistWhereInput>> = Input.absent(),
  val _or: Input<List<EpustakaBlacklistWhereInput>> = Input.absent(),
  val _not: Input<EpustakaBlacklistWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller {
    return InputFieldMarshaller { writer ->
      if (id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (epustaka_id.defined) {
        writer.writeObject("epustaka_id", epustaka_id.value?.marshaller())
      }
      if (organization_id.defined) {
        writer.writeObject("organization_id", organization_id.value?.marshaller())
      }
      if (epustaka_id_data.defined) {
        writer.writeObject("epustaka_id_data", epustaka_id_data.value?.marshaller())
      }
      if (organization_id_data.defined) {
        writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
      }
      if (_and.defined) {
        // Each element goes through its own marshaller inside the ListWriter callback, so an _and
        // of two filters writes an array of two objects, while a null list passes null instead of
        // a ListWriter.
        writer.writeList("_and", _and.value?.let { value -> InputFieldWriter.ListWriter {
          value.forEach { _and -> it.writeObject(_and?.marshaller()) }
        } })
      }
      if (_or.defined) {
        writer.writeList("_or", _or.value?.let { value -> InputFieldWriter.ListWriter {
          value.forEach { _or -> it.writeObject(_or?.marshaller()) }
        } })
      }
      if (_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }
}
