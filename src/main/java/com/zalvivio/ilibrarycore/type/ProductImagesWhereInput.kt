/*
 * Builds an Apollo GraphQL input object that filters product images, and serializes it through
 * Apollo's field writer. When the writer invokes the marshaller, it visits the ten fields in
 * declaration order and emits each one whose Input wrapper is marked defined. Nested comparison
 * and filter objects serialize through their own marshallers, so a tree of `_and`, `_or` and
 * `_not` filters is written recursively. All fields are immutable vals, so equality, hashing and
 * the string form derive from those same ten values.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Filter input for product images; only defined fields are written, and `_and`, `_or` and `_not`
 * nest further filters of the same type.
 */
class ProductImagesWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val product_id: Input<UUIDComparisonInput> = Input.absent(),
    val image_id: Input<UUIDComparisonInput> = Input.absent(),
    val product_id_data: Input<ProductsWhereInput> = Input.absent(),
    val image_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
    val _and: Input<List<ProductImagesWhereInput>> = Input.absent(),
    val _or: Input<List<ProductImagesWhereInput>> = Input.absent(),
    val _not: Input<ProductImagesWhereInput> = Input.absent()
) : InputType {
  /**
   * The lambda reads the fields only when the writer runs it, and every call writes the same
   * output. A field that is defined with a null value still writes its key, passing null, which
   * keeps an explicit null distinct from an absent field.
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
    if (product_id.defined) {
      writer.writeObject("product_id", product_id.value?.marshaller())
    }
    if (image_id.defined) {
      writer.writeObject("image_id", image_id.value?.marshaller())
    }
    if (product_id_data.defined) {
      writer.writeObject("product_id_data", product_id_data.value?.marshaller())
    }
    if (image_id_data.defined) {
      writer.writeObject("image_id_data", image_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A defined but null list passes a null ListWriter. Otherwise each nested filter is written
      // in list order through its own marshaller.
      writer.writeList("_and", _and.value?.let { list ->
            InputFieldWriter.ListWriter { listItemWriter ->
              list.forEach { value ->
                listItemWriter.writeObject(value?.marshaller())
              }
            }
          })
    }
    if (_or.defined) {
      // Uses the same list handling as `_and`, under its own key.
      writer.writeList("_or", _or.value?.let { list ->
            InputFieldWriter.ListWriter { listItemWriter ->
              list.forEach { value ->
                listItemWriter.writeObject(value?.marshaller())
              }
            }
          })
    }
    if (_not.defined) {
      // Holds one nested filter rather than a list, so it is written as a single object.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  /**
   * Two instances are equal when all ten Input wrappers are equal under Input's own equals,
   * regardless of object identity.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProductImagesWhereInput) return false
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (product_id != other.product_id) return false
    if (image_id != other.image_id) return false
    if (product_id_data != other.product_id_data) return false
    if (image_id_data != other.image_id_data) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false
    return true
  }

  override fun hashCode(): Int {
    // Folds the same ten fields in declaration order using multiplier 31, with Int overflow
    // wrapping. This keeps the hash consistent with equals.
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + product_id.hashCode()
    result = 31 * result + image_id.hashCode()
    result = 31 * result + product_id_data.hashCode()
    result = 31 * result + image_id_data.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  override fun toString(): String =
      "ProductImagesWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, product_id=$product_id, image_id=$image_id, product_id_data=$product_id_data, image_id_data=$image_id_data, _and=$_and, _or=$_or, _not=$_not)"
}
