/*
 * Builds a filter for bank account records and turns it into GraphQL input fields through the
 * Apollo marshaller. Each filter field is optional. The marshaller writes only the fields that
 * were set. The `_and`, `_or` and `_not` fields hold more filters of this same type, so a filter
 * can nest and each nested filter writes itself the same way.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field starts as Input.absent(), so a caller sets only the fields they need. For example,
 * BankAccountsWhereInput(bank_code = Input.fromNullable(c)) yields just one key.
 */
data class BankAccountsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val account_number: Input<StringComparisonInput> = Input.absent(),
  val account_name: Input<StringComparisonInput> = Input.absent(),
  val bank_name: Input<StringComparisonInput> = Input.absent(),
  val bank_branch: Input<StringComparisonInput> = Input.absent(),
  val bank_logo_url: Input<StringComparisonInput> = Input.absent(),
  val bank_code: Input<StringComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val transfer_instructions: Input<JSONComparisonInput> = Input.absent(),
  val logo_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val logo_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
   val _and: Input<List<BankAccountsWhereInput?>> = Input.absent(),
   val _or: Input<List<BankAccountsWhereInput?>> = Input.absent(),
   val _not: Input<BankAccountsWhereInput> = Input.absent()
) : InputType {
  /**
   * Each check on `defined` tells an absent field from one set to null. An absent field writes no
   * key. A field that is defined but null passes a null marshaller to the writer under its key.
   * Fields are written in declaration order.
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
    if (account_number.defined) {
      writer.writeObject("account_number", account_number.value?.marshaller())
    }
    if (account_name.defined) {
      writer.writeObject("account_name", account_name.value?.marshaller())
    }
    if (bank_name.defined) {
      writer.writeObject("bank_name", bank_name.value?.marshaller())
    }
    if (bank_branch.defined) {
      writer.writeObject("bank_branch", bank_branch.value?.marshaller())
    }
    if (bank_logo_url.defined) {
      writer.writeObject("bank_logo_url", bank_logo_url.value?.marshaller())
    }
    if (bank_code.defined) {
      writer.writeObject("bank_code", bank_code.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (transfer_instructions.defined) {
      // The JSON comparison is written the same way as the scalar comparisons above it.
      writer.writeObject("transfer_instructions", transfer_instructions.value?.marshaller())
    }
    if (logo_file_id.defined) {
      writer.writeObject("logo_file_id", logo_file_id.value?.marshaller())
    }
    if (logo_file_id_data.defined) {
      writer.writeObject("logo_file_id_data", logo_file_id_data.value?.marshaller())
    }
     if (_and.defined) {
      // When the list is defined but null, `let` gives null, so writeList gets null instead of a
      // ListWriter. A null element passes a null marshaller to listItemWriter.
      writer.writeList("_and", _and.value?.let { _and -> InputFieldWriter.ListWriter { listItemWriter -> for (item in _and) { listItemWriter.writeObject(item?.marshaller()) } } })
    }
     if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _or -> InputFieldWriter.ListWriter { listItemWriter -> for (item in _or) { listItemWriter.writeObject(item?.marshaller()) } } })
    }
     if (_not.defined) {
      // The nested filter's own marshaller applies these same rules at each level.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
