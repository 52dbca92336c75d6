/*
 * Holds an optional filter over feed records and writes it as a GraphQL input object. Each field
 * is wrapped in an Input, and only fields marked defined reach the writer, so an omitted field
 * differs from one sent as an explicit null. The filter can nest: `_and`, `_or` and `_not` hold
 * further FeedsWhereInput values, and `user_id_data` and `organization_id_data` hold user and
 * organization filters. Marshalling, equality and hashing all follow these nested values down, so
 * each walks the whole filter tree.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter feeds. Nested filters can be combined with
 * `_and`, `_or` and `_not`.
 */
class FeedsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),

  val created_at: Input<DateTimeComparisonInput> = Input.absent(),

  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),

  val user_id: Input<UUIDComparisonInput> = Input.absent(),

  val feed_type: Input<StringComparisonInput> = Input.absent(),

  val object_type: Input<StringComparisonInput> = Input.absent(),

  val object_id: Input<UUIDComparisonInput> = Input.absent(),

  val feed_message: Input<StringComparisonInput> = Input.absent(),

  val organization_id: Input<UUIDComparisonInput> = Input.absent(),

  val recommendation_target: Input<JSONComparisonInput> = Input.absent(),

  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),

  val user_id_data: Input<UsersWhereInput> = Input.absent(),

  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),

  val _and: Input<List<FeedsWhereInput?>> = Input.absent(),

  val _or: Input<List<FeedsWhereInput?>> = Input.absent(),

  val _not: Input<FeedsWhereInput> = Input.absent()
) : InputType {
  /**
   * Returns a marshaller that does no work until the writer calls it. Fields are then written in
   * declaration order, each under its own field name.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (id.defined) {
        // A defined Input whose value is null still reaches the writer with a null marshaller, so
        // the request carries `"id": null` rather than leaving the key out.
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
      if (feed_type.defined) {
        writer.writeObject("feed_type", feed_type.value?.marshaller())
      }
      if (object_type.defined) {
        writer.writeObject("object_type", object_type.value?.marshaller())
      }
      if (object_id.defined) {
        writer.writeObject("object_id", object_id.value?.marshaller())
      }
      if (feed_message.defined) {
        writer.writeObject("feed_message", feed_message.value?.marshaller())
      }
      if (organization_id.defined) {
        writer.writeObject("organization_id", organization_id.value?.marshaller())
      }
      if (recommendation_target.defined) {
        writer.writeObject("recommendation_target", recommendation_target.value?.marshaller())
      }
      if (deleted_at.defined) {
        writer.writeObject("deleted_at", deleted_at.value?.marshaller())
      }
      if (user_id_data.defined) {
        writer.writeObject("user_id_data", user_id_data.value?.marshaller())
      }
      if (organization_id_data.defined) {
        writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
      }
      if (_and.defined) {
        // Each list element is written as one entry, and a null element gives a null marshaller
        // for that entry. A defined but null list writes the key with no ListWriter at all. For
        // example, `_and` holding two filters writes a two-entry list, and each entry runs the
        // nested filter's own marshaller.
        writer.writeList("_and", _and.value?.let { __item -> InputFieldWriter.ListWriter { w -> __item.forEach { w.writeObject(it?.marshaller()) } } })
      }
      if (_or.defined) {
        writer.writeList("_or", _or.value?.let { __item -> InputFieldWriter.ListWriter { w -> __item.forEach { w.writeObject(it?.marshaller()) } } })
      }
      if (_not.defined) {
        // Negates one nested filter. Deep nesting through `_not`, `_and` or `_or` makes
        // marshalling recurse one call deeper per level.
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }

  /**
   * Two filters are equal only if all sixteen Input wrappers match. The comparison relies on
   * Input's own equality, which also decides whether absent and defined-null count as different.
   */
  override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is FeedsWhereInput) {
        return false
      }
      val thisNode = this
      val otherNode = other
      // Checks stop at the first field that differs, so later fields are never compared.
      if (thisNode.id != otherNode.id) {
        return false
      }
      if (thisNode.created_at != otherNode.created_at) {
        return false
      }
      if (thisNode.updated_at != otherNode.updated_at) {
        return false
      }
      if (thisNode.user_id != otherNode.user_id) {
        return false
      }
      if (thisNode.feed_type != otherNode.feed_type) {
        return false
      }
      if (thisNode.object_type != otherNode.object_type) {
        return false
      }
      if (thisNode.object_id != otherNode.object_id) {
        return false
      }
      if (thisNode.feed_message != otherNode.feed_message) {
        return false
      }
      if (thisNode.organization_id != otherNode.organization_id) {
        return false
      }
      if (thisNode.recommendation_target != otherNode.recommendation_target) {
        return false
      }
      if (thisNode.deleted_at != otherNode.deleted_at) {
        return false
      }
      if (thisNode.user_id_data != otherNode.user_id_data) {
        return false
      }
      if (thisNode.organization_id_data != otherNode.organization_id_data) {
        return false
      }
      // Nested lists are compared with list equality, which checks element order, so `_and`
      // holding [a, b] differs from [b, a].
      if (thisNode._and != otherNode._and) {
        return false
      }
      if (thisNode._or != otherNode._or) {
        return false
      }
      if (thisNode._not != otherNode._not) {
        return false
      }
      return true
    }

  /**
   * Uses the same sixteen fields as equals, so equal filters always get equal hashes.
   */
  override fun hashCode(): Int {
      // Folds field hashes as result = 31 * result + next. With only two fields hashing to 2 and
      // 5, the result would be 31 * 2 + 5 = 67. Int overflow wraps silently and does not throw.
      var result = id.hashCode()
      result = 31 * result + created_at.hashCode()
      result = 31 * result + updated_at.hashCode()
      result = 31 * result + user_id.hashCode()
      result = 31 * result + feed_type.hashCode()
      result = 31 * result + object_type.hashCode()
      result = 31 * result + object_id.hashCode()
      result = 31 * result + feed_message.hashCode()
      result = 31 * result + organization_id.hashCode()
      result = 31 * result + recommendation_target.hashCode()
      result = 31 * result + deleted_at.hashCode()
      result = 31 * result + user_id_data.hashCode()
      result = 31 * result + organization_id_data.hashCode()
      result = 31 * result + _and.hashCode()
      result = 31 * result + _or.hashCode()
      result = 31 * result + _not.hashCode()
      return result
    }

  /**
   * Each field is printed through its Input wrapper's string form, and nested filters print
   * recursively inside it.
   */
  override fun toString(): String {
      return """FeedsWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, user_id=$user_id, feed_type=$feed_type, object_type=$object_type, object_id=$object_id, feed_message=$feed_message, organization_id=$organization_id, recommendation_target=$recommendation_target, deleted_at=$deleted_at, user_id_data=$user_id_data, organization_id_data=$organization_id_data, _and=$_and, _or=$_or, _not=$_not)"""
    }
}
