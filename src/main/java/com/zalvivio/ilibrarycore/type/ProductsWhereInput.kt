/*
 * Builds a filter for product queries and turns it into GraphQL input fields. Each field holds an
 * Input wrapper that starts out absent. The marshaller writes only the fields that are defined, in
 * declaration order. Column filters delegate to comparison input types, and relation filters
 * delegate to other where-input types. The _and, _or and _not fields nest further
 * ProductsWhereInput values, so one filter can hold a whole tree of conditions that is written out
 * recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a caller sets only the conditions it needs. For
 * example, ProductsWhereInput(price = someIntComparison) marshals to an object with the single key
 * "price".
 */
data class ProductsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val name: Input<StringComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val price: Input<IntComparisonInput> = Input.absent(),
  val discount_percentage: Input<IntComparisonInput> = Input.absent(),
  val discount_amount: Input<IntComparisonInput> = Input.absent(),
  val note: Input<StringComparisonInput> = Input.absent(),
  val type: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val updated_by: Input<UUIDComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val platform_online_price: Input<JSONComparisonInput> = Input.absent(),
  val type_data: Input<ProductTypesWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val updated_by_data: Input<UsersWhereInput> = Input.absent(),
  val product_images_product_id_list: Input<ProductImagesWhereInput> = Input.absent(),
  val product_corners_product_id_list: Input<ProductCornersWhereInput> = Input.absent(),
  val _and: Input<List<ProductsWhereInput?>> = Input.absent(),
  val _or: Input<List<ProductsWhereInput?>> = Input.absent(),
  val _not: Input<ProductsWhereInput> = Input.absent()
) : InputType {
  // The writer gets one call for each defined field. A field that is defined but holds null still
  // reaches the writer, with a null marshaller because of the safe call on value. Absent fields
  // are never written.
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
    if (name.defined) {
      writer.writeObject("name", name.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (price.defined) {
      writer.writeObject("price", price.value?.marshaller())
    }
    if (discount_percentage.defined) {
      writer.writeObject("discount_percentage", discount_percentage.value?.marshaller())
    }
    if (discount_amount.defined) {
      writer.writeObject("discount_amount", discount_amount.value?.marshaller())
    }
    if (note.defined) {
      writer.writeObject("note", note.value?.marshaller())
    }
    if (type.defined) {
      writer.writeObject("type", type.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (updated_by.defined) {
      writer.writeObject("updated_by", updated_by.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    // This JSON column is filtered through its own comparison type, like the scalar columns above
    // it.
    if (platform_online_price.defined) {
      writer.writeObject("platform_online_price", platform_online_price.value?.marshaller())
    }
    // The *_data fields filter on related records. Each one calls the nested where-input's own
    // marshaller, so the related filter's defined fields are written inside this key.
    if (type_data.defined) {
      writer.writeObject("type_data", type_data.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (updated_by_data.defined) {
      writer.writeObject("updated_by_data", updated_by_data.value?.marshaller())
    }
    // The two *_list fields take a single nested filter object rather than a list, so they use
    // writeObject like the other relation fields.
    if (product_images_product_id_list.defined) {
      writer.writeObject("product_images_product_id_list",
          product_images_product_id_list.value?.marshaller())
    }
    if (product_corners_product_id_list.defined) {
      writer.writeObject("product_corners_product_id_list",
          product_corners_product_id_list.value?.marshaller())
    }
    // Each list element is written with its own marshaller. A null element passes null to the item
    // writer, and an empty list still produces an "_and" entry with no items.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let {  InputFieldWriter.ListWriter { listItemWriter ->
        it.forEach { listItemWriter.writeObject(it?.marshaller()) }
      } })
    }
    // This is built the same way as _and, with one object per element, but under the "_or" key.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let {  InputFieldWriter.ListWriter { listItemWriter ->
        it.forEach { listItemWriter.writeObject(it?.marshaller()) }
      } })
    }
    // This writes a single nested filter. Because the type refers to itself, a chain of _not
    // values is marshalled one level at a time.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
