/*
 * Builds a GraphQL filter for order box detail records and serializes it through Apollo's
 * InputFieldMarshaller. Each property is an Input wrapper, and the marshaller writes only the ones
 * marked defined, so absent conditions never reach the request. The `_and`, `_or` and `_not`
 * properties and the two related-record filters hold further filter objects, which serialize
 * through their own marshallers, so conditions can nest to any depth. equals, hashCode and
 * toString cover all seventeen properties, so two filters built from equal wrappers compare equal.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller names only the conditions it needs. For
 * example, passing only price yields a filter whose serialized form has just a "price" key.
 */
class OrderBoxDetailsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val order_box_id: Input<UUIDComparisonInput> = Input.absent(),
  val order_type: Input<StringComparisonInput> = Input.absent(),
  val order_type_id: Input<UUIDComparisonInput> = Input.absent(),
  val number_of_copy: Input<IntComparisonInput> = Input.absent(),
  val price: Input<IntComparisonInput> = Input.absent(),
  val discount_percentage: Input<IntComparisonInput> = Input.absent(),
  val discount_amount: Input<IntComparisonInput> = Input.absent(),
  val epustaka_id: Input<UUIDComparisonInput> = Input.absent(),
  val product_type_id: Input<UUIDComparisonInput> = Input.absent(),
  val order_box_id_data: Input<OrderBoxesWhereInput> = Input.absent(),
  val product_type_id_data: Input<ProductTypesWhereInput> = Input.absent(),
  val _and: Input<List<OrderBoxDetailsWhereInput>> = Input.absent(),
  val _or: Input<List<OrderBoxDetailsWhereInput>> = Input.absent(),
  val _not: Input<OrderBoxDetailsWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller {
    // The lambda runs only when Apollo hands it a writer. Keys are written in property order, one
    // check per property.
    return InputFieldMarshaller { writer ->
      if (id.defined) {
        // The safe call means a defined Input holding null passes null to the writer instead of
        // throwing, so an explicit null is still sent.
        writer.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (order_box_id.defined) {
        writer.writeObject("order_box_id", order_box_id.value?.marshaller())
      }
      if (order_type.defined) {
        writer.writeObject("order_type", order_type.value?.marshaller())
      }
      if (order_type_id.defined) {
        writer.writeObject("order_type_id", order_type_id.value?.marshaller())
      }
      if (number_of_copy.defined) {
        writer.writeObject("number_of_copy", number_of_copy.value?.marshaller())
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
      if (epustaka_id.defined) {
        writer.writeObject("epustaka_id", epustaka_id.value?.marshaller())
      }
      if (product_type_id.defined) {
        writer.writeObject("product_type_id", product_type_id.value?.marshaller())
      }
      if (order_box_id_data.defined) {
        // Delegates to the related order box filter's own marshaller. Conditions on the parent
        // record therefore nest as a sub-object under this key.
        writer.writeObject("order_box_id_data", order_box_id_data.value?.marshaller())
      }
      if (product_type_id_data.defined) {
        writer.writeObject("product_type_id_data", product_type_id_data.value?.marshaller())
      }
      if (_and.defined) {
        // A null list is passed as null. Otherwise each element is written through its own
        // marshaller in list order, and an empty list still writes the key with no items.
        writer.writeList("_and", _and.value?.let { value ->  
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { listItemWriter.writeObject(it?.marshaller())
            }
          }
        }
        )
      }
      if (_or.defined) {
        // Same list handling as `_and`; only the key name differs.
        writer.writeList("_or", _or.value?.let { value ->  
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { listItemWriter.writeObject(it?.marshaller())
            }
          }
        }
        )
      }
      if (_not.defined) {
        // Recursion into another filter of this same type. Its defined fields are written the same
        // way, one level deeper.
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OrderBoxDetailsWhereInput) return false
    // Compares the Input wrappers, not unwrapped values, field by field. It stops at the first
    // mismatch.
    return id == other.id &&
        created_at == other.created_at &&
        updated_at == other.updated_at &&
        order_box_id == other.order_box_id &&
        order_type == other.order_type &&
        order_type_id == other.order_type_id &&
        number_of_copy == other.number_of_copy &&
        price == other.price &&
        discount_percentage == other.discount_percentage &&
        discount_amount == other.discount_amount &&
        epustaka_id == other.epustaka_id &&
        product_type_id == other.product_type_id &&
        order_box_id_data == other.order_box_id_data &&
        product_type_id_data == other.product_type_id_data &&
        _and == other._and &&
        _or == other._or &&
        _not == other._not
  }

  override fun hashCode(): Int {
    // Each step multiplies the running result by 31 before adding the next field's hash, so field
    // order matters. With only two fields whose hashes are a and b, the result would be 31*a + b.
    // Int overflow simply wraps.
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + order_box_id.hashCode()
    result = 31 * result + order_type.hashCode()
    result = 31 * result + order_type_id.hashCode()
    result = 31 * result + number_of_copy.hashCode()
    result = 31 * result + price.hashCode()
    result = 31 * result + discount_percentage.hashCode()
    result = 31 * result + discount_amount.hashCode()
    result = 31 * result + epustaka_id.hashCode()
    result = 31 * result + product_type_id.hashCode()
    result = 31 * result + order_box_id_data.hashCode()
    result = 31 * result + product_type_id_data.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Interpolates the Input wrappers themselves, so absent fields still appear in the output.
   */
  override fun toString(): String = """OrderBoxDetailsWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, order_box_id=$order_box_id, order_type=$order_type, order_type_id=$order_type_id, number_of_copy=$number_of_copy, price=$price, discount_percentage=$discount_percentage, discount_amount=$discount_amount, epustaka_id=$epustaka_id, product_type_id=$product_type_id, order_box_id_data=$order_box_id_data, product_type_id_data=$product_type_id_data, _and=$_and, _or=$_or, _not=$_not)"""
}
