/*
 * Builds a filter object for product types whose fields each hold an optional comparison or nested
 * filter, and serializes it for a GraphQL request through its marshaller. Each field is wrapped in
 * Input, so it can be absent, defined as null, or defined with a value, and only defined fields
 * reach the writer. Relationship fields and the _and, _or and _not combinators take further filter
 * objects, several of them of this same type, so one instance can describe a tree of conditions
 * that the marshaller walks recursively. equals, hashCode and toString all work on the Input
 * wrappers rather than on the unwrapped values.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter product types.
 */
class ProductTypesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val type_name: Input<StringComparisonInput> = Input.absent(),
  val type_parent: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  /**
   * An object relationship
   */
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  /**
   * An object relationship
   */
  val type_parent_data: Input<ProductTypesWhereInput> = Input.absent(),
  /**
   * An array relationship
   */
  val product_types_type_parent_list: Input<ProductTypesWhereInput> = Input.absent(),
  /**
   * An array relationship
   */
  val products_type_list: Input<ProductsWhereInput> = Input.absent(),
  /**
   * An array relationship
   */
  val order_box_details_product_type_id_list: Input<OrderBoxDetailsWhereInput> = Input.absent(),
  val _and: Input<List<ProductTypesWhereInput?>?> = Input.absent(),
  val _or: Input<List<ProductTypesWhereInput?>?> = Input.absent(),
  val _not: Input<ProductTypesWhereInput> = Input.absent()
) : InputType {
  /**
   * Returns a marshaller that, when invoked with a writer, visits the fields in declaration order
   * and makes one writer call per defined field; absent fields produce no call at all, so the
   * written object holds only the keys the caller set.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (id.defined) {
        val value = id.value
        // A field defined with a null value makes value?.marshaller() null, so the key is still
        // handed to the writer with a null marshaller instead of being skipped.
        writer.writeObject("id", value?.marshaller())
      }
      if (created_at.defined) {
        val value = created_at.value
        writer.writeObject("created_at", value?.marshaller())
      }
      if (updated_at.defined) {
        val value = updated_at.value
        writer.writeObject("updated_at", value?.marshaller())
      }
      if (deleted_at.defined) {
        val value = deleted_at.value
        writer.writeObject("deleted_at", value?.marshaller())
      }
      if (type_name.defined) {
        val value = type_name.value
        writer.writeObject("type_name", value?.marshaller())
      }
      if (type_parent.defined) {
        val value = type_parent.value
        writer.writeObject("type_parent", value?.marshaller())
      }
      if (organization_id.defined) {
        val value = organization_id.value
        writer.writeObject("organization_id", value?.marshaller())
      }
      if (organization_id_data.defined) {
        val value = organization_id_data.value
        writer.writeObject("organization_id_data", value?.marshaller())
      }
      if (type_parent_data.defined) {
        val value = type_parent_data.value
        // Nested filters of this same class call their own marshaller, so writing recurses once
        // per level of nesting.
        writer.writeObject("type_parent_data", value?.marshaller())
      }
      if (product_types_type_parent_list.defined) {
        val value = product_types_type_parent_list.value
        writer.writeObject("product_types_type_parent_list", value?.marshaller())
      }
      if (products_type_list.defined) {
        val value = products_type_list.value
        writer.writeObject("products_type_list", value?.marshaller())
      }
      if (order_box_details_product_type_id_list.defined) {
        val value = order_box_details_product_type_id_list.value
        writer.writeObject("order_box_details_product_type_id_list", value?.marshaller())
      }
      if (_and.defined) {
        val value = _and.value
        // A null list passes null to writeList; otherwise the ListWriter writes one object per
        // element, and a null element becomes a writeObject call with a null marshaller, so the
        // list [a, null] yields two item writes.
        writer.writeList("_and", if (value != null) { InputFieldWriter.ListWriter { listItemWriter ->
            for (value in value) {
              listItemWriter.writeObject(value?.marshaller())
            }
          }
        } else null)
      }
      if (_or.defined) {
        val value = _or.value
        // Written exactly like _and, with the same handling of a null list and of null elements.
        writer.writeList("_or", if (value != null) { InputFieldWriter.ListWriter { listItemWriter ->
            for (value in value) {
              listItemWriter.writeObject(value?.marshaller())
            }
          }
        } else null)
      }
      if (_not.defined) {
        val value = _not.value
        writer.writeObject("_not", value?.marshaller())
      }
    }

  /**
   * Compares the fifteen Input wrappers one by one with !=, stopping at the first mismatch, so
   * equality depends on how Input itself compares absence and values.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is ProductTypesWhereInput) return false

    if (this.id != other.id) return false

    if (this.created_at != other.created_at) return false

    if (this.updated_at != other.updated_at) return false

    if (this.deleted_at != other.deleted_at) return false

    if (this.type_name != other.type_name) return false

    if (this.type_parent != other.type_parent) return false

    if (this.organization_id != other.organization_id) return false

    if (this.organization_id_data != other.organization_id_data) return false

    if (this.type_parent_data != other.type_parent_data) return false

    if (this.product_types_type_parent_list != other.product_types_type_parent_list) return false

    if (this.products_type_list != other.products_type_list) return false

    if (this.order_box_details_product_type_id_list != other.order_box_details_product_type_id_list) return false

    if (this._and != other._and) return false

    if (this._or != other._or) return false

    if (this._not != other._not) return false

    return true
  }

  override fun hashCode(): Int {
    // Starts at 0 and folds in each field's hash as 31 * result + hash, in the same field order as
    // equals; if every field hash were 1, the first two steps would give 1 and then 32.
    var result = 0
    result = 31 * result + id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + type_name.hashCode()
    result = 31 * result + type_parent.hashCode()
    result = 31 * result + organization_id.hashCode()
    result = 31 * result + organization_id_data.hashCode()
    result = 31 * result + type_parent_data.hashCode()
    result = 31 * result + product_types_type_parent_list.hashCode()
    result = 31 * result + products_type_list.hashCode()
    result = 31 * result + order_box_details_product_type_id_list.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Interpolates each Input wrapper as it is, so the text shows Input's own string form for every
   * field, absent ones included.
   */
  override fun toString(): String = "ProductTypesWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, deleted_at=$deleted_at, type_name=$type_name, type_parent=$type_parent, organization_id=$organization_id, organization_id_data=$organization_id_data, type_parent_data=$type_parent_data, product_types_type_parent_list=$product_types_type_parent_list, products_type_list=$products_type_list, order_box_details_product_type_id_list=$order_box_details_product_type_id_list, _and=$_and, _or=$_or, _not=$_not)"
}
