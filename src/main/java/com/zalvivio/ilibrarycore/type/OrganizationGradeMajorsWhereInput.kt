/*
 * Builds a GraphQL filter object for organization grade majors from optional per-field comparison
 * inputs, which can be combined recursively through `_and`, `_or` and `_not`. The marshaller walks
 * the fields in a fixed order and writes each one only when its Input is defined, delegating the
 * nested value to that input's own marshaller.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class OrganizationGradeMajorsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val major_name: Input<StringComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val is_default: Input<BooleanComparisonInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationGradeMajorsWhereInput?>> = Input.absent(),
  val _or: Input<List<OrganizationGradeMajorsWhereInput?>> = Input.absent(),
  val _not: Input<OrganizationGradeMajorsWhereInput> = Input.absent()
) : InputType {
  /**
   * Every property defaults to Input.absent(), so a bare instance writes no fields at all. A
   * defined Input holding null passes null to the writer instead of skipping the key.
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
    if (major_name.defined) {
      writer.writeObject("major_name", major_name.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (is_default.defined) {
      writer.writeObject("is_default", is_default.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list hands null in place of a ListWriter. Otherwise each element is written in list
      // order, with null entries passed as null and others recursing into this same marshaller.
      writer.writeList("_and", `_and`.value?.let { it ->
          InputFieldWriter.ListWriter{  listItemWriter ->
              it.forEach {
                  listItemWriter.writeObject(it?.marshaller())
              }
          }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", `_or`.value?.let { it ->
          InputFieldWriter.ListWriter{  listItemWriter ->
              it.forEach {
                  listItemWriter.writeObject(it?.marshaller())
              }
          }
      })
    }
    // Negation takes a single nested filter of this type rather than a list, so it recurses once.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
