/*
 * Builds a GraphQL filter over follower relationships that has the same shape as the user-block
 * filter, with follower_id in place of blocker_id. Only fields whose Input is defined are written,
 * in declaration order. A filter that sets only user_id therefore writes one key, and an untouched
 * instance writes nothing for itself. The nested _and, _or and _not fields reuse this type, so one
 * marshaller call walks the whole filter tree.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class UserFollowersWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val user_id: Input<UUIDComparisonInput> = Input.absent(),
    val follower_id: Input<UUIDComparisonInput> = Input.absent(),
    val follower_id_data: Input<UsersWhereInput> = Input.absent(),
    val user_id_data: Input<UsersWhereInput> = Input.absent(),
    val _and: Input<List<UserFollowersWhereInput?>> = Input.absent(),
    val _or: Input<List<UserFollowersWhereInput?>> = Input.absent(),
    val _not: Input<UserFollowersWhereInput> = Input.absent()
) : InputType {
  /**
   * Returns a lambda that the Apollo writer runs later, so none of the nested marshallers are
   * created until serialisation.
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
    if (user_id.defined) {
      writer.writeObject("user_id", user_id.value?.marshaller())
    }
    if (follower_id.defined) {
      writer.writeObject("follower_id", follower_id.value?.marshaller())
    }
    if (follower_id_data.defined) {
      // Delegates to the UsersWhereInput marshaller, so conditions on the follower's own user
      // record nest under this key.
      writer.writeObject("follower_id_data", follower_id_data.value?.marshaller())
    }
    if (user_id_data.defined) {
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (_and.defined) {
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
      // This works like _and: a defined but null list sends null to writeList, and a non-null list
      // writes one object per element.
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
      // This is a single nested filter rather than a list, and it recurses through this same
      // marshaller.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
