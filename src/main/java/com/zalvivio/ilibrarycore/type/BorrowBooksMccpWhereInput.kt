/*
 * Holds an optional filter condition whose fields are comparison inputs on single values, nested
 * where-inputs of other types, and the self-typed combinators _and, _or and _not, then writes it
 * as an input object through Apollo's InputFieldWriter. Each field is wrapped in Input, so the
 * caller decides per field whether it is sent at all. Writing is recursive: nested inputs and
 * combinator entries are written by calling their own marshaller inside this one. Keys are written
 * in the same order as the constructor parameters.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a default-constructed instance writes no keys at
 * all; to include a field, the caller must pass an Input that is defined.
 */
data class BorrowBooksMccpWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val borrow_start_date: Input<DateTimeComparisonInput> = Input.absent(),
  val borrow_end_date: Input<DateTimeComparisonInput> = Input.absent(),
  val borrow_persentage_read: Input<IntComparisonInput> = Input.absent(),
  val user_id: Input<UUIDComparisonInput> = Input.absent(),
  val epustaka_id: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_id: Input<UUIDComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val updated_by: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_file_moco: Input<StringComparisonInput> = Input.absent(),
  val borrow_key: Input<StringComparisonInput> = Input.absent(),
  val return_date: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val app_id: Input<UUIDComparisonInput> = Input.absent(),
  val user_id_data: Input<UsersWhereInput> = Input.absent(),
  val epustaka_id_data: Input<EpustakaMccpWhereInput> = Input.absent(),
  val catalog_id_data: Input<CatalogsMccpWhereInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val updated_by_data: Input<UsersWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<BorrowBooksMccpWhereInput>> = Input.absent(),
  val _or: Input<List<BorrowBooksMccpWhereInput>> = Input.absent(),
  val _not: Input<BorrowBooksMccpWhereInput> = Input.absent()
) : InputType {
  // Returns a new anonymous marshaller on each call that reads this instance's vals; nothing is
  // written until marshal is called with a writer.
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // The defined check separates absent from present-but-null: a default id writes no key,
      // while an id Input created with a null value still writes the "id" key, but with a null
      // marshaller from the safe call.
      if (id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }
      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if (borrow_start_date.defined) {
        writer.writeObject("borrow_start_date", borrow_start_date.value?.marshaller())
      }
      if (borrow_end_date.defined) {
        writer.writeObject("borrow_end_date", borrow_end_date.value?.marshaller())
      }
      if (borrow_persentage_read.defined) {
        writer.writeObject("borrow_persentage_read", borrow_persentage_read.value?.marshaller())
      }
      if (user_id.defined) {
        writer.writeObject("user_id", user_id.value?.marshaller())
      }
      if (epustaka_id.defined) {
        writer.writeObject("epustaka_id", epustaka_id.value?.marshaller())
      }
      if (catalog_id.defined) {
        writer.writeObject("catalog_id", catalog_id.value?.marshaller())
      }
      if (created_by.defined) {
        writer.writeObject("created_by", created_by.value?.marshaller())
      }
      if (updated_by.defined) {
        writer.writeObject("updated_by", updated_by.value?.marshaller())
      }
      if (catalog_file_moco.defined) {
        writer.writeObject("catalog_file_moco", catalog_file_moco.value?.marshaller())
      }
      if (borrow_key.defined) {
        writer.writeObject("borrow_key", borrow_key.value?.marshaller())
      }
      if (return_date.defined) {
        writer.writeObject("return_date", return_date.value?.marshaller())
      }
      if (organization_id.defined) {
        writer.writeObject("organization_id", organization_id.value?.marshaller())
      }
      if (app_id.defined) {
        writer.writeObject("app_id", app_id.value?.marshaller())
      }
      // The *_data fields carry whole where-inputs of other types, so their keys and values come
      // from those types' own marshallers, invoked inside writeObject.
      if (user_id_data.defined) {
        writer.writeObject("user_id_data", user_id_data.value?.marshaller())
      }
      if (epustaka_id_data.defined) {
        writer.writeObject("epustaka_id_data", epustaka_id_data.value?.marshaller())
      }
      if (catalog_id_data.defined) {
        writer.writeObject("catalog_id_data", catalog_id_data.value?.marshaller())
      }
      if (created_by_data.defined) {
        writer.writeObject("created_by_data", created_by_data.value?.marshaller())
      }
      if (updated_by_data.defined) {
        writer.writeObject("updated_by_data", updated_by_data.value?.marshaller())
      }
      if (organization_id_data.defined) {
        writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
      }
      // A null list value passes a null ListWriter, and a null entry passes a null marshaller to
      // writeObject; for example, two conditions given in _and become a list of two objects, each
      // marshalled recursively in list order.
      if (_and.defined) {
        writer.writeList("_and", _and.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        })
      }
      // Same pattern as _and under the "_or" key: entries are written one by one through the list
      // item writer, keeping the caller's order.
      if (_or.defined) {
        writer.writeList("_or", _or.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        })
      }
      // _not holds a single nested instance rather than a list, so it is written with writeObject
      // and recurses through that instance's own marshaller.
      if (_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }
}
