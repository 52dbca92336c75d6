/*
 * Holds an optional filter over organization multimedia records and turns it into GraphQL input
 * fields through Apollo's marshalling interfaces. Each filter property is an Apollo Input, so a
 * field that was never set stays absent and is not sent. Column fields carry comparison inputs,
 * the *_data and *_list fields carry filters for related records, and _and, _or and _not nest this
 * same type. The writer calls the returned marshaller, which walks the fields in declaration order
 * and writes only the defined ones, recursing into nested filters.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller names only the conditions it needs, for
 * example OrganizationMultimediaWhereInput(media_is_active = Input.fromNullable(x)), and the
 * marshaller writes just that one field.
 */
data class OrganizationMultimediaWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val media_title: Input<StringComparisonInput> = Input.absent(),
  val media_description: Input<StringComparisonInput> = Input.absent(),
  val media_file_url: Input<StringComparisonInput> = Input.absent(),
  val media_thumbnail_url: Input<StringComparisonInput> = Input.absent(),
  val media_type: Input<IntComparisonInput> = Input.absent(),
  val media_extension: Input<StringComparisonInput> = Input.absent(),
  val media_duration: Input<IntComparisonInput> = Input.absent(),
  val media_is_active: Input<BooleanComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_multimedia_category_id: Input<UUIDComparisonInput> = Input.absent(),
  val media_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val media_thumbnail_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val multimedia_mandatory_subjects_media_id_list: Input<MultimediaMandatorySubjectsWhereInput> =
      Input.absent(),
  val organization_multimedia_category_id_data: Input<OrganizationMultimediaCategoriesWhereInput> =
      Input.absent(),
  val media_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val media_thumbnail_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationMultimediaWhereInput>> = Input.absent(),
  val _or: Input<List<OrganizationMultimediaWhereInput>> = Input.absent(),
  val _not: Input<OrganizationMultimediaWhereInput> = Input.absent()
) : InputType {
  // The lambda does no work when marshaller() is called; it runs only when the writer invokes it,
  // so the properties are read at write time.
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
    if (media_title.defined) {
      writer.writeObject("media_title", media_title.value?.marshaller())
    }
    if (media_description.defined) {
      writer.writeObject("media_description", media_description.value?.marshaller())
    }
    if (media_file_url.defined) {
      writer.writeObject("media_file_url", media_file_url.value?.marshaller())
    }
    if (media_thumbnail_url.defined) {
      writer.writeObject("media_thumbnail_url", media_thumbnail_url.value?.marshaller())
    }
    if (media_type.defined) {
      writer.writeObject("media_type", media_type.value?.marshaller())
    }
    if (media_extension.defined) {
      writer.writeObject("media_extension", media_extension.value?.marshaller())
    }
    if (media_duration.defined) {
      writer.writeObject("media_duration", media_duration.value?.marshaller())
    }
    if (media_is_active.defined) {
      writer.writeObject("media_is_active", media_is_active.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    // The wire name is the property name exactly, so renaming a property without changing this
    // string would desynchronize the two.
    if (organization_multimedia_category_id.defined) {
      writer.writeObject("organization_multimedia_category_id",
          organization_multimedia_category_id.value?.marshaller())
    }
    if (media_file_id.defined) {
      writer.writeObject("media_file_id", media_file_id.value?.marshaller())
    }
    if (media_thumbnail_file_id.defined) {
      writer.writeObject("media_thumbnail_file_id", media_thumbnail_file_id.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    // From here on, each field holds a whole filter for a related record type, and writeObject
    // nests that filter's own marshaller output under the given key.
    if (multimedia_mandatory_subjects_media_id_list.defined) {
      writer.writeObject("multimedia_mandatory_subjects_media_id_list",
          multimedia_mandatory_subjects_media_id_list.value?.marshaller())
    }
    if (organization_multimedia_category_id_data.defined) {
      writer.writeObject("organization_multimedia_category_id_data",
          organization_multimedia_category_id_data.value?.marshaller())
    }
    if (media_file_id_data.defined) {
      writer.writeObject("media_file_id_data", media_file_id_data.value?.marshaller())
    }
    if (media_thumbnail_file_id_data.defined) {
      writer.writeObject("media_thumbnail_file_id_data",
          media_thumbnail_file_id_data.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    // The list is wrapped in a ListWriter whose write callback the writer calls later; if the
    // Input is defined but its list is null, writeList receives null instead of a ListWriter.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { list ->
        object : InputFieldWriter.ListWriter {
          override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
            // Each element goes through its own marshaller, so nested _and, _or and _not
            // conditions recurse to any depth, and a null element is passed as null.
            list.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        }
      })
    }
    // _or uses the same list shape as _and; an empty list still produces a written, empty list,
    // because only defined is checked.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
        object : InputFieldWriter.ListWriter {
          override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
            list.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        }
      })
    }
    // _not takes a single nested filter, not a list, so it is written with writeObject like the
    // relation fields above.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
