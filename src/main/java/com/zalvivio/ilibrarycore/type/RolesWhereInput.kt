/*
 * Builds a GraphQL filter for role records from ten Apollo Input fields, each absent by default.
 * Its marshaller writes only the defined fields, sending nested comparison inputs, a nested
 * user-roles filter, and recursive _and, _or and _not filters of this same type. equals and
 * hashCode use all ten fields, which keeps them consistent when filters are used as set or map
 * keys.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

class RolesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val role_name: Input<StringComparisonInput> = Input.absent(),
  val status: Input<BooleanComparisonInput> = Input.absent(),
  val role_code: Input<IntComparisonInput> = Input.absent(),
  val user_roles_role_id_list: Input<UserRolesWhereInput> = Input.absent(),
  val _and: Input<List<RolesWhereInput?>> = Input.absent(),
  val _or: Input<List<RolesWhereInput?>> = Input.absent(),
  val _not: Input<RolesWhereInput> = Input.absent()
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
    if (role_name.defined) {
      writer.writeObject("role_name", role_name.value?.marshaller())
    }
    if (status.defined) {
      writer.writeObject("status", status.value?.marshaller())
    }
    if (role_code.defined) {
      writer.writeObject("role_code", role_code.value?.marshaller())
    }
    if (user_roles_role_id_list.defined) {
      // The nested user-roles filter is written through its own marshaller and placed under this
      // single key.
      writer.writeObject("user_roles_role_id_list", user_roles_role_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // An empty _and list still writes the key with no elements, while an absent _and writes
      // nothing at all.
      writer.writeList("_and", _and.value?.let { __value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in __value) {
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      // _or follows the same rules as _and: a defined null list is written as null, and null items
      // become null entries.
      writer.writeList("_or", _or.value?.let { __value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in __value) {
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_not.defined) {
      // _not takes a single filter rather than a list, and nesting goes as deep as the caller
      // builds it; for example, _not can wrap a filter that itself sets _not.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
  
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null ||
        other::class != this::class) return false
    // This cast cannot fail, because the class check above has already returned false for any
    // other type.
    val __that = other as RolesWhereInput
    return this.id == __that.id &&
          this.created_at == __that.created_at &&
          this.updated_at == __that.updated_at &&
          this.role_name == __that.role_name &&
          this.status == __that.status &&
          this.role_code == __that.role_code &&
          this.user_roles_role_id_list == __that.user_roles_role_id_list &&
          this._and == __that._and &&
          this._or == __that._or &&
          this._not == __that._not
  }
  
  override fun hashCode(): Int {
    // Uses the same field order as equals, so filters that compare equal also produce the same
    // hash.
    var result = this.id.hashCode()
    result = 31 * result + this.created_at.hashCode()
    result = 31 * result + this.updated_at.hashCode()
    result = 31 * result + this.role_name.hashCode()
    result = 31 * result + this.status.hashCode()
    result = 31 * result + this.role_code.hashCode()
    result = 31 * result + this.user_roles_role_id_list.hashCode()
    result = 31 * result + this._and.hashCode()
    result = 31 * result + this._or.hashCode()
    result = 31 * result + this._not.hashCode()
    return result
  }
  
  /**
   * toString prints every Input wrapper, so absent fields still appear in the text, unlike in the
   * marshaller, which omits them.
   */
  override fun toString(): String = "RolesWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, role_name=$role_name, status=$status, role_code=$role_code, user_roles_role_id_list=$user_roles_role_id_list, _and=$_and, _or=$_or, _not=$_not)"
}
