/*
 * Describes a set of optional conditions on news records and turns them into a nested input object
 * for an Apollo GraphQL operation. Each property wraps a comparison input, a nested where-input
 * for a related record, or a list of further instances of this same type. The marshaller checks
 * every property in declaration order and writes only those the caller defined. The _and, _or and
 * _not properties let one instance hold others, so serialization recurses through the whole tree.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller sets only the conditions it needs, e.g.
 * NewsWhereInput(news_status = Input.fromNullable(x)).
 */
data class NewsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val original_author: Input<StringComparisonInput> = Input.absent(),
  val news_source: Input<StringComparisonInput> = Input.absent(),
  val news_source_link: Input<StringComparisonInput> = Input.absent(),
  val news_title: Input<StringComparisonInput> = Input.absent(),
  val news_content: Input<StringComparisonInput> = Input.absent(),
  val news_status: Input<IntComparisonInput> = Input.absent(),
  val news_thumbnail_id: Input<UUIDComparisonInput> = Input.absent(),
  val category_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val news_thumbnail_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val category_id_data: Input<NewsCategoriesWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<NewsWhereInput>> = Input.absent(),
  val _or: Input<List<NewsWhereInput>> = Input.absent(),
  val _not: Input<NewsWhereInput> = Input.absent()
) : InputType {
  /**
   * The returned marshaller reads the properties when Apollo invokes it, not when marshaller() is
   * called, so it always writes this immutable instance's current values.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // The defined flag separates an omitted key from an explicit null: Input.absent() writes
      // nothing, while a defined input holding null writes the key with a null value because
      // value?.marshaller() is null.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (original_author.defined) {
      writer.writeObject("original_author", original_author.value?.marshaller())
    }
    if (news_source.defined) {
      writer.writeObject("news_source", news_source.value?.marshaller())
    }
    if (news_source_link.defined) {
      writer.writeObject("news_source_link", news_source_link.value?.marshaller())
    }
    if (news_title.defined) {
      writer.writeObject("news_title", news_title.value?.marshaller())
    }
    if (news_content.defined) {
      writer.writeObject("news_content", news_content.value?.marshaller())
    }
    if (news_status.defined) {
      writer.writeObject("news_status", news_status.value?.marshaller())
    }
    if (news_thumbnail_id.defined) {
      writer.writeObject("news_thumbnail_id", news_thumbnail_id.value?.marshaller())
    }
    if (category_id.defined) {
      writer.writeObject("category_id", category_id.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (news_thumbnail_id_data.defined) {
      writer.writeObject("news_thumbnail_id_data", news_thumbnail_id_data.value?.marshaller())
    }
    if (category_id_data.defined) {
      writer.writeObject("category_id_data", category_id_data.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A defined null list becomes a null list, and a null element inside a list becomes a null
      // object entry; non-null elements recurse into their own marshaller.
      writer.writeList("_and", _and.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // Recursion ends at nested instances whose properties are all absent, which contribute an
    // empty object.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
