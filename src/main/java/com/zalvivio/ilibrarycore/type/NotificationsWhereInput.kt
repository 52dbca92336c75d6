/*
 * Builds the filter object for querying notifications over GraphQL. Each property holds an
 * optional condition on one notification column, a nested user filter, or the logical combinators
 * _and, _or and _not. The marshaller writes only properties whose Input is defined, so absent ones
 * are left out of the request. Nested filters are written by calling their own marshallers, which
 * allows filters of any depth.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so NotificationsWhereInput() with no arguments
 * marshals to an empty object with no keys. _not takes a single nested filter, while _and and _or
 * take lists whose elements may be null.
 */
data class NotificationsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val notification_type: Input<StringComparisonInput> = Input.absent(),
  val sender_id: Input<UUIDComparisonInput> = Input.absent(),
  val sender_type: Input<StringComparisonInput> = Input.absent(),
  val recipient_id: Input<UUIDComparisonInput> = Input.absent(),
  val object_id: Input<UUIDComparisonInput> = Input.absent(),
  val object_type: Input<StringComparisonInput> = Input.absent(),
  val is_read: Input<BooleanComparisonInput> = Input.absent(),
  val message: Input<StringComparisonInput> = Input.absent(),
  val title: Input<StringComparisonInput> = Input.absent(),
  val recipient_id_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<NotificationsWhereInput?>> = Input.absent(),
  val _or: Input<List<NotificationsWhereInput?>> = Input.absent(),
  val _not: Input<NotificationsWhereInput> = Input.absent()
) : InputType {
  /**
   * Keys are written in declaration order. A defined Input whose value is null passes a null
   * marshaller to the writer instead of being skipped.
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
    if (notification_type.defined) {
      writer.writeObject("notification_type", notification_type.value?.marshaller())
    }
    if (sender_id.defined) {
      writer.writeObject("sender_id", sender_id.value?.marshaller())
    }
    if (sender_type.defined) {
      writer.writeObject("sender_type", sender_type.value?.marshaller())
    }
    if (recipient_id.defined) {
      writer.writeObject("recipient_id", recipient_id.value?.marshaller())
    }
    if (object_id.defined) {
      writer.writeObject("object_id", object_id.value?.marshaller())
    }
    if (object_type.defined) {
      writer.writeObject("object_type", object_type.value?.marshaller())
    }
    if (is_read.defined) {
      writer.writeObject("is_read", is_read.value?.marshaller())
    }
    if (message.defined) {
      writer.writeObject("message", message.value?.marshaller())
    }
    if (title.defined) {
      writer.writeObject("title", title.value?.marshaller())
    }
    // This filters on the related user record through that type's own where-input marshaller,
    // rather than on a scalar column.
    if (recipient_id_data.defined) {
      writer.writeObject("recipient_id_data", recipient_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // Each list element is written through its own marshaller. A null element passes a null
      // marshaller to the item writer, so it is not dropped from the list.
      writer.writeList("_and", _and.value?.let { _in -> InputFieldWriter.ListWriter { listItemWriter
                  ->
          _in.forEach { listItemWriter.writeObject(it?.marshaller()) }
      } })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _in -> InputFieldWriter.ListWriter { listItemWriter
                  ->
          _in.forEach { listItemWriter.writeObject(it?.marshaller()) }
      } })
    }
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
