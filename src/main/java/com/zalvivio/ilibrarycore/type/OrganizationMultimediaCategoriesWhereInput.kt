/*
 * Holds a filter on organization multimedia category rows and serializes it through Apollo's
 * InputFieldMarshaller. Each field is wrapped in Input, so a field left at its absent default is
 * skipped entirely, while a field explicitly set to null still reaches the writer as null.
 * Comparison inputs and related-table filters write themselves through their own marshallers. The
 * _and, _or and _not fields recurse into this same type.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter rows from the table
 * "organization_multimedia_categories".
 */
data class OrganizationMultimediaCategoriesWhereInput(
  val id: Input<UUIDComparisonInput?> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput?> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput?> = Input.absent(),
  val category_name: Input<StringComparisonInput?> = Input.absent(),
  val category_description: Input<StringComparisonInput?> = Input.absent(),
  val is_active: Input<BooleanComparisonInput?> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput?> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput?> = Input.absent(),
  val organization_multimedia_organization_multimedia_category_id_list: Input<OrganizationMultimediaWhereInput?> =
      Input.absent(),
  val _and: Input<List<OrganizationMultimediaCategoriesWhereInput?>?> = Input.absent(),
  val _or: Input<List<OrganizationMultimediaCategoriesWhereInput?>?> = Input.absent(),
  val _not: Input<OrganizationMultimediaCategoriesWhereInput?> = Input.absent()
) : InputType {
  /**
   * The returned marshaller writes nothing until the writer calls it, then emits the defined
   * fields in declaration order.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // Checking defined rather than null keeps "no condition on id" apart from an explicit null,
      // which the safe call passes on as a null object.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (category_name.defined) {
      writer.writeObject("category_name", category_name.value?.marshaller())
    }
    if (category_description.defined) {
      writer.writeObject("category_description", category_description.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    // The key string is sent as written, so it must match the schema field name exactly.
    if (organization_multimedia_organization_multimedia_category_id_list.defined) {
      writer.writeObject(
          "organization_multimedia_organization_multimedia_category_id_list",
          organization_multimedia_organization_multimedia_category_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // A null list is passed to writeList as null. Otherwise each element is written in order,
      // and an empty list writes no items.
      writer.writeList("_and", _and.value?.let { _and ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in _and) {
            // Null elements are written as null objects instead of being dropped.
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _or ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in _or) {
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    // Unlike _and and _or, _not takes a single nested filter rather than a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
