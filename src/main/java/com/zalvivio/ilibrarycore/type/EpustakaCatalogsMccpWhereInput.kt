/*
 * Builds a filter for GraphQL queries over epustaka catalog records and serializes it through
 * Apollo's input marshalling. Each property holds a comparison input, a nested where-input for a
 * related record, or a logical combinator made of more filters of this same type, so conditions
 * can nest to any depth. marshaller returns an object whose marshal writes each defined property
 * under its field name, in declaration order, and skips absent ones. Nested inputs are written
 * through their own marshaller, so serialization recurses through the whole filter tree.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller sets only the conditions it needs; a
 * filter built with only is_active wrapped causes only the is_active key to be written.
 */
data class EpustakaCatalogsMccpWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val epustaka_id: Input<UUIDComparisonInput> = Input.absent(),
    val catalog_id: Input<UUIDComparisonInput> = Input.absent(),
    val epustaka_catalog_qty: Input<IntComparisonInput> = Input.absent(),
    val epustaka_catalog_borrow: Input<IntComparisonInput> = Input.absent(),
    val created_by: Input<UUIDComparisonInput> = Input.absent(),
    val epustaka_catalog_isprivate: Input<BooleanComparisonInput> = Input.absent(),
    val is_active: Input<BooleanComparisonInput> = Input.absent(),
    val info: Input<JSONComparisonInput> = Input.absent(),
    val epustaka_id_data: Input<EpustakaMccpWhereInput> = Input.absent(),
    val catalog_id_data: Input<CatalogsMccpWhereInput> = Input.absent(),
    val _and: Input<List<EpustakaCatalogsMccpWhereInput>> = Input.absent(),
    val _or: Input<List<EpustakaCatalogsMccpWhereInput>> = Input.absent(),
    val _not: Input<EpustakaCatalogsMccpWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // The defined check separates an absent field, which is left out entirely, from a field set
      // to a null value, whose null is still passed to the writer under its name.
      if (id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (epustaka_id.defined) {
        writer.writeObject("epustaka_id", epustaka_id.value?.marshaller())
      }
      if (catalog_id.defined) {
        writer.writeObject("catalog_id", catalog_id.value?.marshaller())
      }
      if (epustaka_catalog_qty.defined) {
        writer.writeObject("epustaka_catalog_qty", epustaka_catalog_qty.value?.marshaller())
      }
      if (epustaka_catalog_borrow.defined) {
        writer.writeObject("epustaka_catalog_borrow", epustaka_catalog_borrow.value?.marshaller())
      }
      if (created_by.defined) {
        writer.writeObject("created_by", created_by.value?.marshaller())
      }
      if (epustaka_catalog_isprivate.defined) {
        writer.writeObject("epustaka_catalog_isprivate",
            epustaka_catalog_isprivate.value?.marshaller())
      }
      if (is_active.defined) {
        writer.writeObject("is_active", is_active.value?.marshaller())
      }
      if (info.defined) {
        writer.writeObject("info", info.value?.marshaller())
      }
      if (epustaka_id_data.defined) {
        writer.writeObject("epustaka_id_data", epustaka_id_data.value?.marshaller())
      }
      if (catalog_id_data.defined) {
        writer.writeObject("catalog_id_data", catalog_id_data.value?.marshaller())
      }
      if (_and.defined) {
        // For a defined list, each element is written through its own marshaller in list order,
        // and a null element passes null to the item writer.
        writer.writeList("_and", _and.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item ->
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        })
      }
      if (_or.defined) {
        writer.writeList("_or", _or.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item ->
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        })
      }
      // _not takes a single nested filter rather than a list, so it is written as one object, the
      // same way as the comparison fields.
      if (_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }
}
