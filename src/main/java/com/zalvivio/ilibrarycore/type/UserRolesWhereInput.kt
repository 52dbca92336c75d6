/*
 * Describes a filter over user-role records and turns it into GraphQL input fields through
 * Apollo's marshaller. Each constructor argument defaults to absent, and the marshaller writes
 * only the fields whose Input is defined, in declaration order. Comparison fields hold scalar
 * conditions, the *_data fields nest filters on related roles, users and organizations, and _and,
 * _or and _not nest this same type recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class UserRolesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val role_id: Input<UUIDComparisonInput> = Input.absent(),
  val user_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val is_superadmin: Input<BooleanComparisonInput> = Input.absent(),
  val role_id_data: Input<RolesWhereInput> = Input.absent(),
  val user_id_data: Input<UsersWhereInput> = Input.absent(),
  val school_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<UserRolesWhereInput?>?> = Input.absent(),
  val _or: Input<List<UserRolesWhereInput?>?> = Input.absent(),
  val _not: Input<UserRolesWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller {
    // The returned lambda runs when Apollo serializes the variables and reads the property values
    // at that moment; because every property is a val, repeated calls write the same fields.
    return InputFieldMarshaller { writer ->
      if(id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }
      if(created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if(updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if(role_id.defined) {
        writer.writeObject("role_id", role_id.value?.marshaller())
      }
      if(user_id.defined) {
        writer.writeObject("user_id", user_id.value?.marshaller())
      }
      if(organization_id.defined) {
        writer.writeObject("organization_id", organization_id.value?.marshaller())
      }
      if(is_active.defined) {
        writer.writeObject("is_active", is_active.value?.marshaller())
      }
      if(description.defined) {
        writer.writeObject("description", description.value?.marshaller())
      }
      if(is_superadmin.defined) {
        writer.writeObject("is_superadmin", is_superadmin.value?.marshaller())
      }
      if(role_id_data.defined) {
        writer.writeObject("role_id_data", role_id_data.value?.marshaller())
      }
      if(user_id_data.defined) {
        writer.writeObject("user_id_data", user_id_data.value?.marshaller())
      }
      if(school_id_data.defined) {
        writer.writeObject("school_id_data", school_id_data.value?.marshaller())
      }
      if(organization_id_data.defined) {
        writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
      }
      if(_and.defined) {
        // A null list is passed to writeList as null; otherwise each element, null entries
        // included, is written as an object in order, so a list of two filters yields two nested
        // objects.
        writer.writeList("_and", _and.value?.let {
          InputFieldWriter.ListWriter { listItemWriter ->
            it.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        })
      }
      if(_or.defined) {
        writer.writeList("_or", _or.value?.let {
          InputFieldWriter.ListWriter { listItemWriter ->
            it.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        })
      }
      // The negated filter is written by this same marshaller, so nesting goes as deep as the
      // caller built it.
      if(_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }
}
