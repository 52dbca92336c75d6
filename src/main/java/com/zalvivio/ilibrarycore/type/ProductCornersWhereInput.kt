/*
 * Builds a where-filter for GraphQL queries over product-corner records and serializes it through
 * Apollo's input marshalling. Each property wraps a comparison input in Input, and the marshaller
 * writes a field only when that Input is defined, so absent fields are left out of the request.
 * The _and, _or, _not and product_id_data fields nest further filters, each written by calling its
 * own marshaller.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ProductCornersWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val corner_id: Input<UUIDComparisonInput> = Input.absent(),
  val product_id: Input<UUIDComparisonInput> = Input.absent(),
  val start_date: Input<DateTimeComparisonInput> = Input.absent(),
  val end_date: Input<DateTimeComparisonInput> = Input.absent(),
  val status: Input<BooleanComparisonInput> = Input.absent(),
  val product_id_data: Input<ProductsWhereInput> = Input.absent(),
  val _and: Input<List<ProductCornersWhereInput>> = Input.absent(),
  val _or: Input<List<ProductCornersWhereInput>> = Input.absent(),
  val _not: Input<ProductCornersWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // Testing defined rather than null separates an omitted filter from a defined one holding
      // null; the latter is still written, with a null marshaller.
      if (id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (corner_id.defined) {
        writer.writeObject("corner_id", corner_id.value?.marshaller())
      }
      if (product_id.defined) {
        writer.writeObject("product_id", product_id.value?.marshaller())
      }
      if (start_date.defined) {
        writer.writeObject("start_date", start_date.value?.marshaller())
      }
      if (end_date.defined) {
        writer.writeObject("end_date", end_date.value?.marshaller())
      }
      if (status.defined) {
        writer.writeObject("status", status.value?.marshaller())
      }
      // Filters by the related product; the nested ProductsWhereInput writes its own fields.
      if (product_id_data.defined) {
        writer.writeObject("product_id_data", product_id_data.value?.marshaller())
      }
      if (_and.defined) {
        // Items are written in list order through a ListWriter callback; a null list passes null
        // instead of a writer.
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
      // A single nested filter, which can hold further _and, _or or _not levels.
      if (_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }
}
