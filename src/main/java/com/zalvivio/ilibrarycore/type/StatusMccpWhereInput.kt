/*
 * Builds a filter for status records as an Apollo GraphQL input object, where each field is an
 * optional comparison and `_and`, `_or` and `_not` nest further filters of the same type. The
 * marshaller writes only fields whose Input is defined, so absent fields are left out of the
 * request, while a defined field holding null passes null to the writer. Comparison inputs and
 * nested filters serialize through their own marshallers, recursing through the same writer.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field defaults to `Input.absent()`, so a default-constructed instance writes no fields;
 * for example, setting only `status_code` produces an object with just the `status_code` key.
 */
data class StatusMccpWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val status_code: Input<IntComparisonInput> = Input.absent(),
  val status_name: Input<StringComparisonInput> = Input.absent(),
  val status_process_name: Input<StringComparisonInput> = Input.absent(),
  val status_color: Input<StringComparisonInput> = Input.absent(),
  val status_order: Input<IntComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val catalogs_mccp_catalog_status_list: Input<CatalogsMccpWhereInput> = Input.absent(),
  val _and: Input<List<StatusMccpWhereInput>> = Input.absent(),
  val _or: Input<List<StatusMccpWhereInput>> = Input.absent(),
  val _not: Input<StatusMccpWhereInput> = Input.absent()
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
    if (status_code.defined) {
      writer.writeObject("status_code", status_code.value?.marshaller())
    }
    if (status_name.defined) {
      writer.writeObject("status_name", status_name.value?.marshaller())
    }
    if (status_process_name.defined) {
      writer.writeObject("status_process_name", status_process_name.value?.marshaller())
    }
    if (status_color.defined) {
      writer.writeObject("status_color", status_color.value?.marshaller())
    }
    if (status_order.defined) {
      writer.writeObject("status_order", status_order.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (catalogs_mccp_catalog_status_list.defined) {
      writer.writeObject("catalogs_mccp_catalog_status_list",
          catalogs_mccp_catalog_status_list.value?.marshaller())
    }
    // A null list value passes null instead of a ListWriter, and a null element passes null to
    // `writeObject`; each non-null element recurses into its own marshaller.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item ->
              listItemWriter.writeObject(item?.marshaller())}
          }})
    }
    // Same list handling as `_and`.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item ->
              listItemWriter.writeObject(item?.marshaller())}
          }})
    }
    // `_not` holds one nested filter rather than a list, so it is written as a single object.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
