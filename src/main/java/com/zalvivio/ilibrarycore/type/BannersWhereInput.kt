/*
 * Describes a filter over banner records as a GraphQL input object and turns it into a writer
 * callback for the Apollo client. Each constructor field is an Apollo Input wrapper that starts
 * absent. The marshaller writes only the fields that were set, so unset filters never appear in
 * the request. The fields _and, _or and _not hold further instances of this class, so a nested
 * tree of conditions is written by recursion.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Because every field defaults to Input.absent(), a caller names just the filters it needs. For
 * example, BannersWhereInput(active = Input.fromNullable(x)) writes only "active".
 */
data class BannersWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val title: Input<StringComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val link: Input<StringComparisonInput> = Input.absent(),
  val link_type: Input<IntComparisonInput> = Input.absent(),
  val image_url: Input<StringComparisonInput> = Input.absent(),
  val active: Input<BooleanComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val banner_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val banner_type: Input<IntComparisonInput> = Input.absent(),
  val banner_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<BannersWhereInput>> = Input.absent(),
  val _or: Input<List<BannersWhereInput>> = Input.absent(),
  val _not: Input<BannersWhereInput> = Input.absent()
) : InputType {
  /**
   * The returned marshaller runs only when Apollo's writer invokes it. It then writes the defined
   * fields in the order of the checks below, and each nested comparison input supplies its own
   * marshaller.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // When the field is defined but holds null, the safe call passes null, so the key is still
      // sent with a null value.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (title.defined) {
      writer.writeObject("title", title.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (link.defined) {
      writer.writeObject("link", link.value?.marshaller())
    }
    if (link_type.defined) {
      writer.writeObject("link_type", link_type.value?.marshaller())
    }
    if (image_url.defined) {
      writer.writeObject("image_url", image_url.value?.marshaller())
    }
    if (active.defined) {
      writer.writeObject("active", active.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (banner_file_id.defined) {
      writer.writeObject("banner_file_id", banner_file_id.value?.marshaller())
    }
    if (banner_type.defined) {
      writer.writeObject("banner_type", banner_type.value?.marshaller())
    }
    // These relation filters delegate to the where inputs of the linked storage file and
    // organization.
    if (banner_file_id_data.defined) {
      writer.writeObject("banner_file_id_data", banner_file_id_data.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A defined null list writes null. Otherwise each element is marshalled in order, and a null
      // element is written as a null object.
      writer.writeList("_and", _and.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { item: BannersWhereInput? ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { item: BannersWhereInput? ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    // Negates one nested filter. The recursion ends wherever the caller stops nesting.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
