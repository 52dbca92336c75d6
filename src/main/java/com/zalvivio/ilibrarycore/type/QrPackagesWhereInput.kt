/*
 * Builds a GraphQL where-filter for QR packages and serializes it through Apollo's input-field
 * writer. Each property wraps a comparison or a nested filter in an Input. The marshaller writes
 * only the properties marked defined, under their own names and in declaration order. The user and
 * package-detail relations hand off to those types' marshallers, while _and, _or and _not nest
 * further QrPackagesWhereInput values, so one marshal call writes a whole boolean tree
 * recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field defaults to Input.absent(), so a filter built with no arguments writes no keys at
 * all, and only fields set explicitly appear in the output.
 */
data class QrPackagesWhereInput (
			val id: Input<UUIDComparisonInput> = Input.absent(),
			val created_at: Input<DateTimeComparisonInput> = Input.absent(),
			val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
			val name: Input<StringComparisonInput> = Input.absent(),
			val quota: Input<IntComparisonInput> = Input.absent(),
			val duration: Input<IntComparisonInput> = Input.absent(),
			val price: Input<IntComparisonInput> = Input.absent(),
			val discount_percentage: Input<IntComparisonInput> = Input.absent(),
			val discount_amount: Input<IntComparisonInput> = Input.absent(),
			val description: Input<StringComparisonInput> = Input.absent(),
			val is_default: Input<BooleanComparisonInput> = Input.absent(),
			val is_active: Input<BooleanComparisonInput> = Input.absent(),
			val created_by: Input<UUIDComparisonInput> = Input.absent(),
			val updated_by: Input<UUIDComparisonInput> = Input.absent(),
			val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
			val created_by_data: Input<UsersWhereInput> = Input.absent(),
			val updated_by_data: Input<UsersWhereInput> = Input.absent(),
			val qr_package_details_qr_package_id_list: Input<QrPackageDetailsWhereInput> = Input.absent(),
			val _and: Input<List<QrPackagesWhereInput?>> = Input.absent(),
			val _or: Input<List<QrPackagesWhereInput?>> = Input.absent(),
			val _not: Input<QrPackagesWhereInput> = Input.absent()
) : InputType {
      /**
       * Each call returns a new anonymous marshaller that reads the property values at the time
       * marshal runs.
       */
      override fun marshaller(): InputFieldMarshaller = object: InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
      // The defined check separates an omitted field from one set to null: a defined Input whose
      // value is null still reaches writeObject, with a null marshaller, rather than being
      // skipped.
      if (id.defined) {writer.writeObject("id", id.value?.marshaller())}
      if (created_at.defined) {writer.writeObject("created_at", created_at.value?.marshaller())}
      if (updated_at.defined) {writer.writeObject("updated_at", updated_at.value?.marshaller())}
      if (name.defined) {writer.writeObject("name", name.value?.marshaller())}
      if (quota.defined) {writer.writeObject("quota", quota.value?.marshaller())}
      if (duration.defined) {writer.writeObject("duration", duration.value?.marshaller())}
      if (price.defined) {writer.writeObject("price", price.value?.marshaller())}
      if (discount_percentage.defined) {writer.writeObject("discount_percentage", discount_percentage.value?.marshaller())}
      if (discount_amount.defined) {writer.writeObject("discount_amount", discount_amount.value?.marshaller())}
      if (description.defined) {writer.writeObject("description", description.value?.marshaller())}
      if (is_default.defined) {writer.writeObject("is_default", is_default.value?.marshaller())}
      if (is_active.defined) {writer.writeObject("is_active", is_active.value?.marshaller())}
      if (created_by.defined) {writer.writeObject("created_by", created_by.value?.marshaller())}
      if (updated_by.defined) {writer.writeObject("updated_by", updated_by.value?.marshaller())}
      if (deleted_at.defined) {writer.writeObject("deleted_at", deleted_at.value?.marshaller())}
      if (created_by_data.defined) {writer.writeObject("created_by_data", created_by_data.value?.marshaller())}
      if (updated_by_data.defined) {writer.writeObject("updated_by_data", updated_by_data.value?.marshaller())}
      if (qr_package_details_qr_package_id_list.defined) {writer.writeObject("qr_package_details_qr_package_id_list", qr_package_details_qr_package_id_list.value?.marshaller())}
      // The list goes through a ListWriter callback that writes each element with its own
      // marshaller; a null element is passed on as a null object, and a null list as a null
      // ListWriter.
      if (_and.defined) {writer.writeList("_and", _and.value?.let{ value -> InputFieldWriter.ListWriter{listItemWriter ->
      for (_item in value) {listItemWriter.writeObject(_item?.marshaller())}} })
      }
      if (_or.defined) {writer.writeList("_or", _or.value?.let{ value -> InputFieldWriter.ListWriter{listItemWriter ->
      for (_item in value) {listItemWriter.writeObject(_item?.marshaller())}} })
      }
      // _not holds one filter rather than a list, so it is written as a single nested object.
      if (_not.defined) {writer.writeObject("_not", _not.value?.marshaller())}
      }
      }
      
}
