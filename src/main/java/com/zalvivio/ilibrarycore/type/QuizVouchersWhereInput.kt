/*
 * Builds a boolean filter expression over quiz vouchers and serializes it as a GraphQL input
 * object. Every field is wrapped in Input and starts absent, so a caller sets only the conditions
 * it needs. Scalar columns take comparison inputs, the *_data fields filter through related
 * records using other where inputs, and _and, _or and _not nest further instances of this same
 * type. marshaller() walks the fields in declaration order and hands each present value to that
 * value's own marshaller, recursing through nested expressions.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * quiz_vouchers bool exp
 */
data class QuizVouchersWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val quiz_id: Input<UUIDComparisonInput> = Input.absent(),
  val transaction_id: Input<UUIDComparisonInput> = Input.absent(),
  val school_id: Input<UUIDComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val voucher_code: Input<StringComparisonInput> = Input.absent(),
  val used_by: Input<UUIDComparisonInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val quiz_id_data: Input<QuizWhereInput> = Input.absent(),
  val transaction_id_data: Input<TransactionsWhereInput> = Input.absent(),
  val used_by_data: Input<UsersWhereInput> = Input.absent(),
  val school_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<QuizVouchersWhereInput>> = Input.absent(),
  val _or: Input<List<QuizVouchersWhereInput>> = Input.absent(),
  val _not: Input<QuizVouchersWhereInput> = Input.absent()
) : InputType {
  /**
   * Each branch checks defined rather than nullness, so an absent field is left out of the output
   * entirely, while a field defined with a null value still reaches the writer, with null passed
   * in place of a marshaller.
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
    if (quiz_id.defined) {
      writer.writeObject("quiz_id", quiz_id.value?.marshaller())
    }
    if (transaction_id.defined) {
      writer.writeObject("transaction_id", transaction_id.value?.marshaller())
    }
    if (school_id.defined) {
      writer.writeObject("school_id", school_id.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (voucher_code.defined) {
      writer.writeObject("voucher_code", voucher_code.value?.marshaller())
    }
    if (used_by.defined) {
      writer.writeObject("used_by", used_by.value?.marshaller())
    }
    // Related-record filters hand off to the nested where input's marshaller, so the output nests
    // as deep as the expression the caller built.
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (quiz_id_data.defined) {
      writer.writeObject("quiz_id_data", quiz_id_data.value?.marshaller())
    }
    if (transaction_id_data.defined) {
      writer.writeObject("transaction_id_data", transaction_id_data.value?.marshaller())
    }
    if (used_by_data.defined) {
      writer.writeObject("used_by_data", used_by_data.value?.marshaller())
    }
    if (school_id_data.defined) {
      writer.writeObject("school_id_data", school_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // Each list element is written through its own marshaller; a null list passes null instead
      // of a ListWriter, and a null element is written as a null object.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // _not wraps a single expression rather than a list, so it is written as one object instead of
    // through a ListWriter.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
