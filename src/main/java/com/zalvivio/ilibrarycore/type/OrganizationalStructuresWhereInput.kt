/*
 * Describes a filter on organizational-structure records and writes it out through Apollo's input
 * marshalling. Each property wraps a comparison or nested filter in an Input, and the marshaller
 * writes only the properties whose Input is defined, in declaration order. Nested filters,
 * including the _and, _or and _not combinators, write themselves through their own marshallers, so
 * conditions can nest to any depth.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so callers set only the conditions they need, and an
 * instance built with no arguments writes no fields.
 */
data class OrganizationalStructuresWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val name: Input<StringComparisonInput> = Input.absent(),
  val position: Input<StringComparisonInput> = Input.absent(),
  val avatar_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val instagram_link: Input<StringComparisonInput> = Input.absent(),
  val facebook_link: Input<StringComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val avatar_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationalStructuresWhereInput?>> = Input.absent(),
  val _or: Input<List<OrganizationalStructuresWhereInput?>> = Input.absent(),
  val _not: Input<OrganizationalStructuresWhereInput> = Input.absent()
) : InputType {
  /**
   * The lambda runs when the writer asks for the fields, so it reads each property's state at that
   * moment.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // A defined Input that holds null reaches the writer as a null marshaller through the safe
      // call, instead of the field being skipped.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (name.defined) {
      writer.writeObject("name", name.value?.marshaller())
    }
    if (position.defined) {
      writer.writeObject("position", position.value?.marshaller())
    }
    if (avatar_file_id.defined) {
      writer.writeObject("avatar_file_id", avatar_file_id.value?.marshaller())
    }
    if (instagram_link.defined) {
      writer.writeObject("instagram_link", instagram_link.value?.marshaller())
    }
    if (facebook_link.defined) {
      writer.writeObject("facebook_link", facebook_link.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (avatar_file_id_data.defined) {
      writer.writeObject("avatar_file_id_data", avatar_file_id_data.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    // Each list element is written in order; a null element is passed on as a null object, not
    // dropped.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    // Unlike _and and _or, _not takes one nested filter rather than a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
