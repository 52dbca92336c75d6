/*
 * Holds one filter condition for category records and turns it into input fields for a GraphQL
 * request made with the Apollo client. Each constructor argument is wrapped in Input, and
 * marshaller only writes the fields whose Input is defined, so an omitted argument never reaches
 * the request. Some fields hold comparison inputs, some hold nested where inputs of this type or
 * of EpustakaMccpWhereInput, and _and, _or and _not combine whole conditions. Marshalling recurses
 * through each nested marshaller until a level has no defined nested fields. The object has no
 * mutable state, so equals, hashCode and toString are fixed once it is built.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so callers pass only the columns they filter on by
 * name; an instance built with no arguments marshals to an empty object.
 */
class EpustakaCategoriesMccpWhereInput(id: Input<UUIDComparisonInput> = Input.absent(), created_at: Input<DateTimeComparisonInput> = Input.absent(), updated_at: Input<DateTimeComparisonInput> = Input.absent(), parent_id: Input<UUIDComparisonInput> = Input.absent(), ecategory_name: Input<StringComparisonInput> = Input.absent(), ecategory_order: Input<IntComparisonInput> = Input.absent(), ecategory_isactive: Input<BooleanComparisonInput> = Input.absent(), organization_group_id: Input<UUIDComparisonInput> = Input.absent(), user_info: Input<JSONComparisonInput> = Input.absent(), deleted_at: Input<DateTimeComparisonInput> = Input.absent(), epustaka_mccp_ecategory_id_list: Input<EpustakaMccpWhereInput> = Input.absent(), parent_id_data: Input<EpustakaCategoriesMccpWhereInput> = Input.absent(), epustaka_categories_mccp_parent_id_list: Input<EpustakaCategoriesMccpWhereInput> = Input.absent(), _and: Input<List<EpustakaCategoriesMccpWhereInput>> = Input.absent(), _or: Input<List<EpustakaCategoriesMccpWhereInput>> = Input.absent(), _not: Input<EpustakaCategoriesMccpWhereInput> = Input.absent()) :  InputType {
  /**
   * Each property keeps the Input wrapper rather than the bare value, because marshaller needs the
   * defined flag to tell an omitted field from one set to null.
   */
  val id: Input<UUIDComparisonInput> = id

  val created_at: Input<DateTimeComparisonInput> = created_at

  val updated_at: Input<DateTimeComparisonInput> = updated_at

  val parent_id: Input<UUIDComparisonInput> = parent_id

  val ecategory_name: Input<StringComparisonInput> = ecategory_name

  val ecategory_order: Input<IntComparisonInput> = ecategory_order

  val ecategory_isactive: Input<BooleanComparisonInput> = ecategory_isactive

  val organization_group_id: Input<UUIDComparisonInput> = organization_group_id

  val user_info: Input<JSONComparisonInput> = user_info

  val deleted_at: Input<DateTimeComparisonInput> = deleted_at

  val epustaka_mccp_ecategory_id_list: Input<EpustakaMccpWhereInput> = epustaka_mccp_ecategory_id_list

  /**
   * parent_id_data and epustaka_categories_mccp_parent_id_list nest this same type, so a condition
   * can reach along the parent link in either direction, and the marshalled object can be nested
   * as deep as the caller builds it.
   */
  val parent_id_data: Input<EpustakaCategoriesMccpWhereInput> = parent_id_data

  val epustaka_categories_mccp_parent_id_list: Input<EpustakaCategoriesMccpWhereInput> = epustaka_categories_mccp_parent_id_list

  /**
   * _and and _or hold lists of whole conditions of this type, while _not holds a single one.
   */
  val _and: Input<List<EpustakaCategoriesMccpWhereInput>> = _and

  val _or: Input<List<EpustakaCategoriesMccpWhereInput>> = _or

  val _not: Input<EpustakaCategoriesMccpWhereInput> = _not

  /**
   * A new anonymous marshaller is returned on each call; it reads the properties only when marshal
   * runs, and the writer receives fields in the order of these checks.
   */
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // A defined Input whose value is null still gets its key written, because the ?. call turns
      // a missing value into a null marshaller passed to writeObject instead of skipping the
      // field.
      if (id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (parent_id.defined) {
        writer.writeObject("parent_id", parent_id.value?.marshaller())
      }
      if (ecategory_name.defined) {
        writer.writeObject("ecategory_name", ecategory_name.value?.marshaller())
      }
      if (ecategory_order.defined) {
        writer.writeObject("ecategory_order", ecategory_order.value?.marshaller())
      }
      if (ecategory_isactive.defined) {
        writer.writeObject("ecategory_isactive", ecategory_isactive.value?.marshaller())
      }
      if (organization_group_id.defined) {
        writer.writeObject("organization_group_id", organization_group_id.value?.marshaller())
      }
      if (user_info.defined) {
        writer.writeObject("user_info", user_info.value?.marshaller())
      }
      if (deleted_at.defined) {
        writer.writeObject("deleted_at", deleted_at.value?.marshaller())
      }
      if (epustaka_mccp_ecategory_id_list.defined) {
        writer.writeObject("epustaka_mccp_ecategory_id_list", epustaka_mccp_ecategory_id_list.value?.marshaller())
      }
      if (parent_id_data.defined) {
        writer.writeObject("parent_id_data", parent_id_data.value?.marshaller())
      }
      if (epustaka_categories_mccp_parent_id_list.defined) {
        writer.writeObject("epustaka_categories_mccp_parent_id_list", epustaka_categories_mccp_parent_id_list.value?.marshaller())
      }
      if (_and.defined) {
        // Each list item is written through its own marshaller, keeping the list order; a null
        // item becomes a null object, and a null list passes a null ListWriter.
        writer.writeList("_and", _and.value?.let { _and_List -> InputFieldWriter.ListWriter { listItemWriter -> _and_List.forEach { _and_List_Item -> listItemWriter.writeObject(_and_List_Item?.marshaller()) } } })
      }
      if (_or.defined) {
        writer.writeList("_or", _or.value?.let { _or_List -> InputFieldWriter.ListWriter { listItemWriter -> _or_List.forEach { _or_List_Item -> listItemWriter.writeObject(_or_List_Item?.marshaller()) } } })
      }
      if (_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }

  /**
   * Two instances are equal only when all sixteen Input wrappers match by their own equals, so
   * this comparison also reaches into nested conditions and lists.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EpustakaCategoriesMccpWhereInput) return false
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (parent_id != other.parent_id) return false
    if (ecategory_name != other.ecategory_name) return false
    if (ecategory_order != other.ecategory_order) return false
    if (ecategory_isactive != other.ecategory_isactive) return false
    if (organization_group_id != other.organization_group_id) return false
    if (user_info != other.user_info) return false
    if (deleted_at != other.deleted_at) return false
    if (epustaka_mccp_ecategory_id_list != other.epustaka_mccp_ecategory_id_list) return false
    if (parent_id_data != other.parent_id_data) return false
    if (epustaka_categories_mccp_parent_id_list != other.epustaka_categories_mccp_parent_id_list) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false
    return true
  }

  /**
   * Hashes the same sixteen properties that equals compares, so equal instances get equal hashes.
   */
  override fun hashCode(): Int {
    // Each step multiplies by 31 and adds the next hash, wrapping silently on Int overflow; with
    // id hashing to 1 and created_at to 2, result is 33 after the next line.
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + parent_id.hashCode()
    result = 31 * result + ecategory_name.hashCode()
    result = 31 * result + ecategory_order.hashCode()
    result = 31 * result + ecategory_isactive.hashCode()
    result = 31 * result + organization_group_id.hashCode()
    result = 31 * result + user_info.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + epustaka_mccp_ecategory_id_list.hashCode()
    result = 31 * result + parent_id_data.hashCode()
    result = 31 * result + epustaka_categories_mccp_parent_id_list.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Prints each Input wrapper through its own toString, so nested conditions appear expanded
   * inside the text.
   */
  override fun toString(): String = "EpustakaCategoriesMccpWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, parent_id=$parent_id, ecategory_name=$ecategory_name, ecategory_order=$ecategory_order, ecategory_isactive=$ecategory_isactive, organization_group_id=$organization_group_id, user_info=$user_info, deleted_at=$deleted_at, epustaka_mccp_ecategory_id_list=$epustaka_mccp_ecategory_id_list, parent_id_data=$parent_id_data, epustaka_categories_mccp_parent_id_list=$epustaka_categories_mccp_parent_id_list, _and=$_and, _or=$_or, _not=$_not)"
}
