/*
 * Builds a filter object for a GraphQL query on voucher masters and turns it into request
 * variables through the Apollo input marshalling API. Each constructor parameter wraps a nested
 * comparison filter, a nested voucher filter, or a boolean combinator built from this same type.
 * The marshaller walks the fields in a fixed order and emits only those whose Input is defined.
 * Nested filters emit themselves through their own marshallers, so a tree of _and, _or and _not
 * conditions is written depth first. equals, hashCode and toString all cover the same sixteen
 * fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a caller sets only the conditions it needs, and
 * the others are left out of the request.
 */
class VoucherMasterWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val corner_id: Input<UUIDComparisonInput> = Input.absent(),
    val image_id: Input<UUIDComparisonInput> = Input.absent(),
    val organization_id: Input<UUIDComparisonInput> = Input.absent(),
    val name: Input<StringComparisonInput> = Input.absent(),
    val description: Input<StringComparisonInput> = Input.absent(),
    val voc_nominal: Input<FloatComparisonInput> = Input.absent(),
    val voc_total: Input<IntComparisonInput> = Input.absent(),
    val expired_at: Input<DateComparisonInput> = Input.absent(),
    val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
    val voucher_voc_master_id_list: Input<VoucherWhereInput> = Input.absent(),
    val _and: Input<List<VoucherMasterWhereInput>> = Input.absent(),
    val _or: Input<List<VoucherMasterWhereInput>> = Input.absent(),
    val _not: Input<VoucherMasterWhereInput> = Input.absent()
) : InputType {
    /**
     * Fields are written in declaration order, and only when defined is true. A defined Input
     * whose value is null sends null to the writer, which is not the same as leaving the field
     * out.
     */
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      // For example, VoucherMasterWhereInput(name = Input.fromNullable(f)) writes only the "name"
      // key with f's marshaller, and the other fifteen checks are skipped.
      if (id.defined) {
        it.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        it.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        it.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (corner_id.defined) {
        it.writeObject("corner_id", corner_id.value?.marshaller())
      }
      if (image_id.defined) {
        it.writeObject("image_id", image_id.value?.marshaller())
      }
      if (organization_id.defined) {
        it.writeObject("organization_id", organization_id.value?.marshaller())
      }
      if (name.defined) {
        it.writeObject("name", name.value?.marshaller())
      }
      if (description.defined) {
        it.writeObject("description", description.value?.marshaller())
      }
      if (voc_nominal.defined) {
        it.writeObject("voc_nominal", voc_nominal.value?.marshaller())
      }
      if (voc_total.defined) {
        it.writeObject("voc_total", voc_total.value?.marshaller())
      }
      if (expired_at.defined) {
        it.writeObject("expired_at", expired_at.value?.marshaller())
      }
      if (deleted_at.defined) {
        it.writeObject("deleted_at", deleted_at.value?.marshaller())
      }
      if (voucher_voc_master_id_list.defined) {
        it.writeObject("voucher_voc_master_id_list", voucher_voc_master_id_list.value?.marshaller())
      }
      // The list is written through a ListWriter that calls each element's marshaller in list
      // order. A null element becomes a null object, and a null list passes null to writeList.
      if (_and.defined) {
        it.writeList("_and", _and.value?.let { _and -> InputFieldWriter.ListWriter { for (item in _and) {it.writeObject(item?.marshaller())}} })
      }
      if (_or.defined) {
        it.writeList("_or", _or.value?.let { _or -> InputFieldWriter.ListWriter { for (item in _or) {it.writeObject(item?.marshaller())}} })
      }
      // Negates one nested filter. The recursion ends because each nested instance writes only its
      // own defined fields.
      if (_not.defined) {
        it.writeObject("_not", _not.value?.marshaller())
      }
    }

  /**
   * Compares the Input wrappers rather than the values they hold, so whether two instances are
   * equal depends on how Input defines equality.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VoucherMasterWhereInput) return false
    return id == other.id &&
        created_at == other.created_at &&
        updated_at == other.updated_at &&
        corner_id == other.corner_id &&
        image_id == other.image_id &&
        organization_id == other.organization_id &&
        name == other.name &&
        description == other.description &&
        voc_nominal == other.voc_nominal &&
        voc_total == other.voc_total &&
        expired_at == other.expired_at &&
        deleted_at == other.deleted_at &&
        voucher_voc_master_id_list == other.voucher_voc_master_id_list &&
        _and == other._and &&
        _or == other._or &&
        _not == other._not
  }

  /**
   * Folds the same sixteen fields with the usual multiplier of 31, so objects that are equal under
   * equals also get equal hash codes.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + corner_id.hashCode()
    result = 31 * result + image_id.hashCode()
    result = 31 * result + organization_id.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + voc_nominal.hashCode()
    result = 31 * result + voc_total.hashCode()
    result = 31 * result + expired_at.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + voucher_voc_master_id_list.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Prints every field, including absent ones, in declaration order.
   */
  override fun toString(): String {
    return "VoucherMasterWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, corner_id=$corner_id, image_id=$image_id, organization_id=$organization_id, name=$name, description=$description, voc_nominal=$voc_nominal, voc_total=$voc_total, expired_at=$expired_at, deleted_at=$deleted_at, voucher_voc_master_id_list=$voucher_voc_master_id_list, _and=$_and, _or=$_or, _not=$_not)"
  }
}
