/*
 * Describes a filter over user referral records as a GraphQL input object and turns it into
 * request variables. Each field is an Apollo Input that is either absent or set, and the
 * marshaller writes only the set ones. The _and, _or and _not fields nest further instances of
 * this type, so filters combine recursively. equals, hashCode and toString cover the same fourteen
 * fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a caller names only the conditions it wants, and
 * an instance with no arguments writes no fields.
 */
class UserReferralWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val user_id: Input<UUIDComparisonInput> = Input.absent(),
  val corner_id: Input<UUIDComparisonInput> = Input.absent(),
  val points: Input<IntComparisonInput> = Input.absent(),
  val redeem_points: Input<IntComparisonInput> = Input.absent(),
  val total_points: Input<IntComparisonInput> = Input.absent(),
  val referral_code: Input<StringComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val user_id_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<UserReferralWhereInput?>> = Input.absent(),
  val _or: Input<List<UserReferralWhereInput?>> = Input.absent(),
  val _not: Input<UserReferralWhereInput> = Input.absent()
) : InputType {
  /**
   * The returned marshaller reads the fields only when the writer invokes it. Each block checks
   * defined first, so absent fields leave no key, while a defined Input holding null passes a null
   * marshaller through the safe call.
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
    if (corner_id.defined) {
      writer.writeObject("corner_id", corner_id.value?.marshaller())
    }
    if (points.defined) {
      writer.writeObject("points", points.value?.marshaller())
    }
    if (redeem_points.defined) {
      writer.writeObject("redeem_points", redeem_points.value?.marshaller())
    }
    if (total_points.defined) {
      writer.writeObject("total_points", total_points.value?.marshaller())
    }
    if (referral_code.defined) {
      writer.writeObject("referral_code", referral_code.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (user_id_data.defined) {
      // user_id_data filters on the related user, so its nested marshaller writes
      // UsersWhereInput's own fields under this key.
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A ListWriter walks the items in order, and a null item is written with a null marshaller.
      // Recursion ends at instances whose _and, _or and _not are all absent.
      writer.writeList("_and", _and.value?.let { _and ->
        InputFieldWriter.ListWriter { listItemWriter ->
          _and.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _or ->
        InputFieldWriter.ListWriter { listItemWriter ->
          _or.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_not.defined) {
      // _not holds a single instance rather than a list, but it recurses through marshaller() the
      // same way the list items do.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  /**
   * Checks identity first, then compares the wrappers in declaration order and returns false at
   * the first difference.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is UserReferralWhereInput) return false

    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (user_id != other.user_id) return false
    if (corner_id != other.corner_id) return false
    if (points != other.points) return false
    if (redeem_points != other.redeem_points) return false
    if (total_points != other.total_points) return false
    if (referral_code != other.referral_code) return false
    if (deleted_at != other.deleted_at) return false
    if (user_id_data != other.user_id_data) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false

    return true
  }

  override fun hashCode(): Int {
    // Folds the field hashes with the multiplier 31 in the same order as equals. With only two
    // fields this would be 31 * id.hashCode() + created_at.hashCode(). The field lists here and in
    // equals must stay matched.
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + user_id.hashCode()
    result = 31 * result + corner_id.hashCode()
    result = 31 * result + points.hashCode()
    result = 31 * result + redeem_points.hashCode()
    result = 31 * result + total_points.hashCode()
    result = 31 * result + referral_code.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + user_id_data.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  override fun toString(): String {
    // Each value prints through Input's own toString, so the output shows the wrapper for every
    // field, including absent ones.
    return "UserReferralWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, user_id=$user_id, corner_id=$corner_id, points=$points, redeem_points=$redeem_points, total_points=$total_points, referral_code=$referral_code, deleted_at=$deleted_at, user_id_data=$user_id_data, _and=$_and, _or=$_or, _not=$_not)"
  }
}
