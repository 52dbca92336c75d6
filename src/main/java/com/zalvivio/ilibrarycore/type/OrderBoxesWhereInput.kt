/*
 * Describes a filter on order boxes that an Apollo client turns into GraphQL variables. Each
 * constructor argument is wrapped in Input. The marshaller writes a field only when its Input is
 * defined, so an absent field is left out of the output. Nested filters for users, box details and
 * transactions reuse their own marshallers. The _and, _or and _not arguments take more
 * OrderBoxesWhereInput values, so filters can nest to any depth. equals, hashCode and toString all
 * cover the same fifteen fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so OrderBoxesWhereInput() with no arguments marshals
 * to an empty object, and callers set only the conditions they need.
 */
class OrderBoxesWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val payment_status: Input<IntComparisonInput> = Input.absent(),
    val created_by: Input<UUIDComparisonInput> = Input.absent(),
    val category: Input<StringComparisonInput> = Input.absent(),
    val buyer_type: Input<StringComparisonInput> = Input.absent(),
    val token: Input<UUIDComparisonInput> = Input.absent(),
    val corner_id: Input<UUIDComparisonInput> = Input.absent(),
    val created_by_data: Input<UsersWhereInput> = Input.absent(),
    val order_box_details_order_box_id_list: Input<OrderBoxDetailsWhereInput> = Input.absent(),
    val transactions_order_box_id_list: Input<TransactionsWhereInput> = Input.absent(),
    val _and: Input<List<OrderBoxesWhereInput?>?> = Input.absent(),
    val _or: Input<List<OrderBoxesWhereInput?>?> = Input.absent(),
    val _not: Input<OrderBoxesWhereInput> = Input.absent()
) : InputType {
  /**
   * The returned lambda writes nothing until Apollo invokes it with a writer. The order of the
   * checks below fixes the order of the fields in the output.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // An Input can be defined yet hold a null value; then value?.marshaller() yields null and
      // writeObject receives null rather than the field being skipped.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (payment_status.defined) {
      writer.writeObject("payment_status", payment_status.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (category.defined) {
      writer.writeObject("category", category.value?.marshaller())
    }
    if (buyer_type.defined) {
      writer.writeObject("buyer_type", buyer_type.value?.marshaller())
    }
    if (token.defined) {
      writer.writeObject("token", token.value?.marshaller())
    }
    if (corner_id.defined) {
      writer.writeObject("corner_id", corner_id.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (order_box_details_order_box_id_list.defined) {
      writer.writeObject("order_box_details_order_box_id_list", order_box_details_order_box_id_list.value?.marshaller())
    }
    if (transactions_order_box_id_list.defined) {
      writer.writeObject("transactions_order_box_id_list", transactions_order_box_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // Each list element's marshaller is written in list order. A null element passes null to
      // writeObject, and a null list passes a null ListWriter.
      writer.writeList("_and", _and.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItem ->
            listItemWriter.writeObject(listItem?.marshaller())
          }
        }
      })
    }
    // Same shape as _and, writing each nested filter of the list in order.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItem ->
            listItemWriter.writeObject(listItem?.marshaller())
          }
        }
      })
    }
    if (_not.defined) {
      // _not holds a single nested filter rather than a list, so it goes through writeObject
      // instead of writeList.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Kotlin classes are final by default, so this is-check admits only OrderBoxesWhereInput
    // itself.
    if (other !is OrderBoxesWhereInput) return false
    // Each field delegates to Input's own equals, and the method returns false at the first field
    // that differs.
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (payment_status != other.payment_status) return false
    if (created_by != other.created_by) return false
    if (category != other.category) return false
    if (buyer_type != other.buyer_type) return false
    if (token != other.token) return false
    if (corner_id != other.corner_id) return false
    if (created_by_data != other.created_by_data) return false
    if (order_box_details_order_box_id_list != other.order_box_details_order_box_id_list) return false
    if (transactions_order_box_id_list != other.transactions_order_box_id_list) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false
    return true
  }

  override fun hashCode(): Int {
    // Folds the fields in the same order as equals, so equal inputs give equal hashes. With field
    // hashes a then b, the first two steps give 31*a+b. Int overflow wraps silently, which is
    // harmless for a hash.
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + payment_status.hashCode()
    result = 31 * result + created_by.hashCode()
    result = 31 * result + category.hashCode()
    result = 31 * result + buyer_type.hashCode()
    result = 31 * result + token.hashCode()
    result = 31 * result + corner_id.hashCode()
    result = 31 * result + created_by_data.hashCode()
    result = 31 * result + order_box_details_order_box_id_list.hashCode()
    result = 31 * result + transactions_order_box_id_list.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  override fun toString(): String {
    // Prints every field, including absent ones, through each Input's toString, and nested filters
    // print recursively.
    return "OrderBoxesWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, payment_status=$payment_status, created_by=$created_by, category=$category, buyer_type=$buyer_type, token=$token, corner_id=$corner_id, created_by_data=$created_by_data, order_box_details_order_box_id_list=$order_box_details_order_box_id_list, transactions_order_box_id_list=$transactions_order_box_id_list, _and=$_and, _or=$_or, _not=$_not)"
  }
}
