/*
 * Serializes a where-filter over rows that pair a subject_id with a catalog_id into a nested
 * Apollo input object. Both UUID columns can be compared directly. The linked rows can also be
 * filtered through subject_id_data (OrganizationSubjectsWhereInput) and catalog_id_data
 * (CatalogsMccpWhereInput). marshaller() only returns a lambda. When Apollo runs it with a writer,
 * the defined fields are written in declaration order and every nested value serializes itself
 * through its own marshaller().
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter rows from the table "book_mandatory_subjects". Only the fields a caller sets are
 * sent; _and, _or and _not nest this same type.
 */
data class BookMandatorySubjectsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val subject_id: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_id: Input<UUIDComparisonInput> = Input.absent(),
  val subject_id_data: Input<OrganizationSubjectsWhereInput> = Input.absent(),
  val catalog_id_data: Input<CatalogsMccpWhereInput> = Input.absent(),
  val _and: Input<List<BookMandatorySubjectsWhereInput?>> = Input.absent(),
  val _or: Input<List<BookMandatorySubjectsWhereInput?>> = Input.absent(),
  val _not: Input<BookMandatorySubjectsWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // Example: BookMandatorySubjectsWhereInput(catalog_id = Input.optional(x)) leaves every
      // other field absent. The output then holds only the catalog_id key, with x's own operators
      // inside it.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (subject_id.defined) {
      writer.writeObject("subject_id", subject_id.value?.marshaller())
    }
    if (catalog_id.defined) {
      writer.writeObject("catalog_id", catalog_id.value?.marshaller())
    }
    if (subject_id_data.defined) {
      // A relation filter and a plain id filter may both be set. Both keys are then written side
      // by side, and nothing here checks that they agree.
      writer.writeObject("subject_id_data", subject_id_data.value?.marshaller())
    }
    if (catalog_id_data.defined) {
      writer.writeObject("catalog_id_data", catalog_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // _and and _or use the same list writing: one object per element, with nulls kept as null
      // entries. The written arrays therefore have the same length as the caller's lists.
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
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
