/*
 * Builds a news-category filter as a GraphQL input object and writes it through Apollo's
 * marshaller. Each property is an Input wrapper, and only fields marked defined are written, so
 * absent fields are left out of the request. _and, _or and _not hold further instances of this
 * same type, so writing recurses through their marshallers.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field defaults to Input.absent(), so an instance built with no arguments writes no fields.
 */
data class NewsCategoriesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val category_name: Input<StringComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val news_category_id_list: Input<NewsWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<NewsCategoriesWhereInput?>> = Input.absent(),
  val _or: Input<List<NewsCategoriesWhereInput?>> = Input.absent(),
  val _not: Input<NewsCategoriesWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // The safe call passes null to the writer when the field was defined with a null value.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (category_name.defined) {
      writer.writeObject("category_name", category_name.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (news_category_id_list.defined) {
      // This field takes a NewsWhereInput, so a category filter can nest a condition on its
      // related news.
      writer.writeObject("news_category_id_list", news_category_id_list.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A ListWriter is created only for a non-null list, and each null item becomes a null entry,
      // so [a, null] writes two entries.
      writer.writeList("_and", _and.value?.let { items ->
          InputFieldWriter.ListWriter { listItemWriter ->
            items.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        })
    }
    if (_or.defined) {
      // Written the same way as _and.
      writer.writeList("_or", _or.value?.let { items ->
          InputFieldWriter.ListWriter { listItemWriter ->
            items.forEach { listItemWriter.writeObject(it?.marshaller()) }
          }
        })
    }
    if (_not.defined) {
      // _not holds a single nested filter, written through its own marshaller.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
