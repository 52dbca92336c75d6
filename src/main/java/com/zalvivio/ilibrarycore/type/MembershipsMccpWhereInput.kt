/*
 * Serializes a filter over memberships_mccp rows into the nested object Apollo sends as a GraphQL
 * variable. Beyond ids and timestamps, it compares epustaka_id and user_id as UUIDs,
 * status_membership as an Int and deleted_at as a DateTime. It can also filter through the linked
 * epustaka (EpustakaMccpWhereInput) and user (UsersWhereInput). marshaller() returns a lambda that
 * writes the defined fields in declaration order when Apollo calls it, delegating each nested
 * value to its own marshaller().
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter rows from the table "memberships_mccp". Only the fields a caller sets are
 * sent; _and, _or and _not nest this same type.
 */
data class MembershipsMccpWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val epustaka_id: Input<UUIDComparisonInput> = Input.absent(),
  val user_id: Input<UUIDComparisonInput> = Input.absent(),
  val status_membership: Input<IntComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val epustaka_id_data: Input<EpustakaMccpWhereInput> = Input.absent(),
  val user_id_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<MembershipsMccpWhereInput?>> = Input.absent(),
  val _or: Input<List<MembershipsMccpWhereInput?>> = Input.absent(),
  val _not: Input<MembershipsMccpWhereInput> = Input.absent()
) : InputType {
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
    if (epustaka_id.defined) {
      writer.writeObject("epustaka_id", epustaka_id.value?.marshaller())
    }
    if (user_id.defined) {
      writer.writeObject("user_id", user_id.value?.marshaller())
    }
    if (status_membership.defined) {
      // status_membership is compared as a plain Int. Which numbers are valid is not defined in
      // this class.
      writer.writeObject("status_membership", status_membership.value?.marshaller())
    }
    if (deleted_at.defined) {
      // Example: deleted_at = Input.optional(DateTimeComparisonInput(_is_null =
      // Input.optional(true))) writes "deleted_at": {"_is_null": true}. Leaving deleted_at absent
      // places no condition on that column.
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (epustaka_id_data.defined) {
      writer.writeObject("epustaka_id_data", epustaka_id_data.value?.marshaller())
    }
    if (user_id_data.defined) {
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // Every filter in _and is marshalled in turn through its own marshaller(). The nested
      // objects may therefore use any of the fields above, including another _and.
      writer.writeList("_and", _and.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
