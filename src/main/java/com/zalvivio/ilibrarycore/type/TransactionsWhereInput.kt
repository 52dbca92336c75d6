/*
 * Builds a filter for transaction queries and writes it out as GraphQL input fields. Each property
 * wraps a comparison or nested filter in an Input. The marshaller writes only the properties
 * marked defined, so an absent property leaves its key out of the request. Filters on related
 * records, and the _and, _or and _not combinators, call their own marshallers, so a whole tree of
 * filters is written depth-first in one pass. Keys are written in the order the properties are
 * declared.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller sets only the conditions it needs. For
 * example, passing just amount gives a filter that writes the single key "amount".
 */
data class TransactionsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val transaction_code: Input<StringComparisonInput> = Input.absent(),
  val payment_duration: Input<IntComparisonInput> = Input.absent(),
  val order_box_id: Input<UUIDComparisonInput> = Input.absent(),
  val proof_of_payment_url: Input<StringComparisonInput> = Input.absent(),
  val image_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val tax_amount: Input<IntComparisonInput> = Input.absent(),
  val service_fee_amount: Input<IntComparisonInput> = Input.absent(),
  val invoice_url: Input<StringComparisonInput> = Input.absent(),
  val payment_method_info: Input<JSONComparisonInput> = Input.absent(),
  val amount: Input<IntComparisonInput> = Input.absent(),
  val discount_amount: Input<IntComparisonInput> = Input.absent(),
  val transaction_info: Input<JSONComparisonInput> = Input.absent(),
  val voc_code: Input<StringComparisonInput> = Input.absent(),
  val voc_discount: Input<FloatComparisonInput> = Input.absent(),
  val order_box_id_data: Input<OrderBoxesWhereInput> = Input.absent(),
  val image_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val user_quiz_transaction_id_list: Input<UserQuizWhereInput> = Input.absent(),
  val quiz_vouchers_transaction_id_list: Input<QuizVouchersWhereInput> = Input.absent(),
  val points_histories_transaction_id_list: Input<PointsHistoriesWhereInput> = Input.absent(),
  val _and: Input<List<TransactionsWhereInput?>> = Input.absent(),
  val _or: Input<List<TransactionsWhereInput?>> = Input.absent(),
  val _not: Input<TransactionsWhereInput> = Input.absent()
) : InputType {
  // The lambda body runs each time the writer invokes the marshaller, not when marshaller() is
  // called, so it reads the property values at write time.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
    // The defined check tells "leave this key out" apart from "send null". A defined Input whose
    // value is null still reaches writeObject, with a null marshaller.
    if (id.defined) {
      it.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      it.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      it.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (transaction_code.defined) {
      it.writeObject("transaction_code", transaction_code.value?.marshaller())
    }
    if (payment_duration.defined) {
      it.writeObject("payment_duration", payment_duration.value?.marshaller())
    }
    if (order_box_id.defined) {
      it.writeObject("order_box_id", order_box_id.value?.marshaller())
    }
    if (proof_of_payment_url.defined) {
      it.writeObject("proof_of_payment_url", proof_of_payment_url.value?.marshaller())
    }
    if (image_file_id.defined) {
      it.writeObject("image_file_id", image_file_id.value?.marshaller())
    }
    if (tax_amount.defined) {
      it.writeObject("tax_amount", tax_amount.value?.marshaller())
    }
    if (service_fee_amount.defined) {
      it.writeObject("service_fee_amount", service_fee_amount.value?.marshaller())
    }
    if (invoice_url.defined) {
      it.writeObject("invoice_url", invoice_url.value?.marshaller())
    }
    if (payment_method_info.defined) {
      it.writeObject("payment_method_info", payment_method_info.value?.marshaller())
    }
    if (amount.defined) {
      it.writeObject("amount", amount.value?.marshaller())
    }
    if (discount_amount.defined) {
      it.writeObject("discount_amount", discount_amount.value?.marshaller())
    }
    if (transaction_info.defined) {
      it.writeObject("transaction_info", transaction_info.value?.marshaller())
    }
    if (voc_code.defined) {
      it.writeObject("voc_code", voc_code.value?.marshaller())
    }
    if (voc_discount.defined) {
      it.writeObject("voc_discount", voc_discount.value?.marshaller())
    }
    // These properties take the where inputs of other types, so conditions on linked order boxes,
    // file metadata, quiz, voucher and points records nest inside this filter.
    if (order_box_id_data.defined) {
      it.writeObject("order_box_id_data", order_box_id_data.value?.marshaller())
    }
    if (image_file_id_data.defined) {
      it.writeObject("image_file_id_data", image_file_id_data.value?.marshaller())
    }
    if (user_quiz_transaction_id_list.defined) {
      it.writeObject("user_quiz_transaction_id_list", user_quiz_transaction_id_list.value?.marshaller())
    }
    if (quiz_vouchers_transaction_id_list.defined) {
      it.writeObject("quiz_vouchers_transaction_id_list", quiz_vouchers_transaction_id_list.value?.marshaller())
    }
    if (points_histories_transaction_id_list.defined) {
      it.writeObject("points_histories_transaction_id_list", points_histories_transaction_id_list.value?.marshaller())
    }
    // Each list element is marshalled on its own. A null element is passed to writeObject as null
    // rather than skipped, so the list keeps its length and positions. For example, an _and of two
    // items where one is null gives the writer two entries.
    if (_and.defined) {
      // If _and is defined but its value is null, writeList receives null instead of a ListWriter.
      it.writeList("_and", _and.value?.let { _andValue ->
        InputFieldWriter.ListWriter { listItemWriter ->
          _andValue.forEach { _andItem ->
            listItemWriter.writeObject(_andItem?.marshaller())
          }
        }
      })
    }
    // Same shape as _and. The two differ only in key name; how the elements combine is left to the
    // server.
    if (_or.defined) {
      it.writeList("_or", _or.value?.let { _orValue ->
        InputFieldWriter.ListWriter { listItemWriter ->
          _orValue.forEach { _orItem ->
            listItemWriter.writeObject(_orItem?.marshaller())
          }
        }
      })
    }
    // _not holds one nested filter rather than a list, so it uses writeObject like the field
    // filters.
    if (_not.defined) {
      it.writeObject("_not", _not.value?.marshaller())
    }
  }
}
