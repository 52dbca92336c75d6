/*
 * Builds a GraphQL filter over user-block records from comparisons on the id, the timestamps and
 * the two user ids, nested user filters and boolean groups. The marshaller checks each field in
 * declaration order and writes only the fields whose Input is defined, so fields left at the
 * Input.absent() default never reach the request. The _and, _or and _not fields hold more
 * instances of this same type, so marshalling recurses through them as deep as the caller nests
 * them.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class UserBlocksWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val user_id: Input<UUIDComparisonInput> = Input.absent(),
    val blocker_id: Input<UUIDComparisonInput> = Input.absent(),
    val blocker_id_data: Input<UsersWhereInput> = Input.absent(),
    val user_id_data: Input<UsersWhereInput> = Input.absent(),
    val _and: Input<List<UserBlocksWhereInput?>> = Input.absent(),
    val _or: Input<List<UserBlocksWhereInput?>> = Input.absent(),
    val _not: Input<UserBlocksWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // A defined Input whose value is null still writes the key, but it hands the writer a null
      // marshaller instead of leaving the field out.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (user_id.defined) {
      writer.writeObject("user_id", user_id.value?.marshaller())
    }
    if (blocker_id.defined) {
      writer.writeObject("blocker_id", blocker_id.value?.marshaller())
    }
    if (blocker_id_data.defined) {
      writer.writeObject("blocker_id_data", blocker_id_data.value?.marshaller())
    }
    if (user_id_data.defined) {
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // The ListWriter is built only when the list itself is non-null. Each item is then
      // marshalled on its own, and a null entry passes null to the item writer, so two filters
      // plus one null give three entries.
      writer.writeList("_and", _and.value?.let { value ->
        object : InputFieldWriter.ListWriter {
          override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
            for (item in value) {
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        object : InputFieldWriter.ListWriter {
          override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
            for (item in value) {
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        }
      })
    }
    if (_not.defined) {
      // _not holds a single nested filter, which is marshalled recursively in the same way as the
      // list items.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
