/*
 * Describes a filter on notes that turns itself into GraphQL input fields. Every property is an
 * Apollo Input, and the marshaller writes only those marked defined, so absent ones are left out
 * entirely, while defined ones holding null are passed on as a null marshaller. The _and, _or and
 * _not fields nest more instances of this same type, so filters can combine to any depth, and
 * created_by_data hands off to a users filter.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class NotesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val title: Input<StringComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val type: Input<StringComparisonInput> = Input.absent(),
  val type_reference_id: Input<UUIDComparisonInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<NotesWhereInput?>> = Input.absent(),
  val _or: Input<List<NotesWhereInput?>> = Input.absent(),
  val _not: Input<NotesWhereInput> = Input.absent()
) : InputType {
  /**
   * Fields are written in declaration order, and each defined check happens when the marshaller
   * runs rather than when the object is built.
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
    if (title.defined) {
      writer.writeObject("title", title.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (type.defined) {
      writer.writeObject("type", type.value?.marshaller())
    }
    if (type_reference_id.defined) {
      writer.writeObject("type_reference_id", type_reference_id.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (_and.defined) {
      // For _and holding [a, null], the list writer emits a's nested fields, then
      // writeObject(null) for the second entry, so null items keep their place in the list.
      writer.writeList("_and", _and.value?.let { value ->
         InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
         }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
         InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
         }
      })
    }
    // Unlike _and and _or, _not wraps a single nested filter, which is written as an object rather
    // than a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
