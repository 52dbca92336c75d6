/*
 * Describes a voucher filter that is written out as a GraphQL input object, where only the fields
 * the caller set are sent. Each property is wrapped in Apollo's Input, so an absent field is left
 * out, while a field that is defined but holds null passes a null marshaller. The `_and`, `_or`
 * and `_not` fields hold more instances of this same type, so filters can nest to any depth.
 * Writing recurses through each nested filter's own marshaller.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a filter built with no arguments writes no fields
 * at all.
 */
data class VoucherWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val voc_master_id: Input<UUIDComparisonInput> = Input.absent(),
  val voc_code: Input<StringComparisonInput> = Input.absent(),
  val claim_at: Input<DateTimeComparisonInput> = Input.absent(),
  val claim_by: Input<UUIDComparisonInput> = Input.absent(),
  val claim_referral_by: Input<UUIDComparisonInput> = Input.absent(),
  val poin_histories_voucher_id_list: Input<PointsHistoriesWhereInput> = Input.absent(),
  val claim_referral_by_data: Input<UsersWhereInput> = Input.absent(),
  val claim_by_data: Input<UsersWhereInput> = Input.absent(),
  val voc_master_id_data: Input<VoucherMasterWhereInput> = Input.absent(),
  val _and: Input<List<VoucherWhereInput>> = Input.absent(),
  val _or: Input<List<VoucherWhereInput>> = Input.absent(),
  val _not: Input<VoucherWhereInput> = Input.absent()
) : InputType {
  /**
   * The returned lambda runs only when the writer invokes it, and it writes the fields in
   * declaration order.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // When `id` is defined with a null value, the safe call yields null, and that null is handed
      // to writeObject unchanged.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (voc_master_id.defined) {
      writer.writeObject("voc_master_id", voc_master_id.value?.marshaller())
    }
    if (voc_code.defined) {
      writer.writeObject("voc_code", voc_code.value?.marshaller())
    }
    if (claim_at.defined) {
      writer.writeObject("claim_at", claim_at.value?.marshaller())
    }
    if (claim_by.defined) {
      writer.writeObject("claim_by", claim_by.value?.marshaller())
    }
    if (claim_referral_by.defined) {
      writer.writeObject("claim_referral_by", claim_referral_by.value?.marshaller())
    }
    // Relation filters such as this one are written the same way as the comparison fields, through
    // the nested input's marshaller.
    if (poin_histories_voucher_id_list.defined) {
      writer.writeObject("poin_histories_voucher_id_list",
          poin_histories_voucher_id_list.value?.marshaller())
    }
    if (claim_referral_by_data.defined) {
      writer.writeObject("claim_referral_by_data", claim_referral_by_data.value?.marshaller())
    }
    if (claim_by_data.defined) {
      writer.writeObject("claim_by_data", claim_by_data.value?.marshaller())
    }
    if (voc_master_id_data.defined) {
      writer.writeObject("voc_master_id_data", voc_master_id_data.value?.marshaller())
    }
    // A null list passes a null ListWriter, and each element, null or not, becomes one entry
    // written through its own marshaller.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (_item in value) {
            listItemWriter.writeObject(_item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (_item in value) {
            listItemWriter.writeObject(_item?.marshaller())
          }
        }
      })
    }
    // `_not` takes a single nested filter rather than a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
