/*
 * Builds a filter for personal events as a GraphQL input object. It holds one optional comparison
 * per event column, plus nested filters on the related user, participants and file metadata. Every
 * property defaults to Input.absent(), and the marshaller writes only the properties whose Input
 * is defined, so a caller sets just the conditions it needs and the rest are left out of the
 * request. Each nested value writes itself through its own marshaller. Because _and, _or and _not
 * hold more instances of this same type, a whole filter tree is written by recursion when Apollo
 * calls marshaller() while building the operation variables.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class PersonalEventsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val event_name: Input<StringComparisonInput> = Input.absent(),
  val event_start: Input<DateTimeComparisonInput> = Input.absent(),
  val event_end: Input<DateTimeComparisonInput> = Input.absent(),
  val all_day: Input<BooleanComparisonInput> = Input.absent(),
  val place_name: Input<StringComparisonInput> = Input.absent(),
  val address: Input<StringComparisonInput> = Input.absent(),
  val latitude: Input<FloatComparisonInput> = Input.absent(),
  val longitude: Input<FloatComparisonInput> = Input.absent(),
  val note: Input<StringComparisonInput> = Input.absent(),
  val link: Input<StringComparisonInput> = Input.absent(),
  val attachment_url: Input<StringComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val attachment_size: Input<StringComparisonInput> = Input.absent(),
  val attachment_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val personal_event_participants_personal_event_id_list:
      Input<PersonalEventParticipantsWhereInput> = Input.absent(),
  val attachment_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val _and: Input<List<PersonalEventsWhereInput>> = Input.absent(),
  val _or: Input<List<PersonalEventsWhereInput>> = Input.absent(),
  val _not: Input<PersonalEventsWhereInput> = Input.absent()
) : InputType {
  // The lambda runs each time the variables are serialized and writes fields in the fixed order
  // below. With every property left at its default it writes no fields, so the filter is sent as
  // an empty object.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
    if (id.defined) {
      // defined is also true for a value set explicitly to null. In that case value?.marshaller()
      // passes a null marshaller, so the key is written as an explicit null instead of being
      // skipped.
      it.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      it.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      it.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (event_name.defined) {
      it.writeObject("event_name", event_name.value?.marshaller())
    }
    if (event_start.defined) {
      it.writeObject("event_start", event_start.value?.marshaller())
    }
    if (event_end.defined) {
      it.writeObject("event_end", event_end.value?.marshaller())
    }
    if (all_day.defined) {
      it.writeObject("all_day", all_day.value?.marshaller())
    }
    if (place_name.defined) {
      it.writeObject("place_name", place_name.value?.marshaller())
    }
    if (address.defined) {
      it.writeObject("address", address.value?.marshaller())
    }
    if (latitude.defined) {
      it.writeObject("latitude", latitude.value?.marshaller())
    }
    if (longitude.defined) {
      it.writeObject("longitude", longitude.value?.marshaller())
    }
    if (note.defined) {
      it.writeObject("note", note.value?.marshaller())
    }
    if (link.defined) {
      it.writeObject("link", link.value?.marshaller())
    }
    if (attachment_url.defined) {
      it.writeObject("attachment_url", attachment_url.value?.marshaller())
    }
    if (created_by.defined) {
      it.writeObject("created_by", created_by.value?.marshaller())
    }
    if (attachment_size.defined) {
      it.writeObject("attachment_size", attachment_size.value?.marshaller())
    }
    if (attachment_file_id.defined) {
      it.writeObject("attachment_file_id", attachment_file_id.value?.marshaller())
    }
    if (created_by_data.defined) {
      it.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (personal_event_participants_personal_event_id_list.defined) {
      it.writeObject("personal_event_participants_personal_event_id_list",
          personal_event_participants_personal_event_id_list.value?.marshaller())
    }
    if (attachment_file_id_data.defined) {
      it.writeObject("attachment_file_id_data", attachment_file_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // The list is wrapped in a ListWriter that writes each element through that element's own
      // marshaller. A null list gives a null ListWriter, and a null element is written as a null
      // object. For example, _and holding one filter on event_name and one on all_day is written
      // as a two-element list of those two objects.
      it.writeList("_and", _and.value?.let { __and ->
        InputFieldWriter.ListWriter { listItemWriter ->
          __and.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      it.writeList("_or", _or.value?.let { __or ->
        InputFieldWriter.ListWriter { listItemWriter ->
          __or.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // _not holds a single nested filter rather than a list, so it goes through writeObject like
    // the column comparisons and recurses into this same marshaller.
    if (_not.defined) {
      it.writeObject("_not", _not.value?.marshaller())
    }
  }
}
