/*
 * Builds a quotes filter for an Apollo GraphQL request. Each property is one of three things: an
 * optional condition on a single column, a nested filter on a related record, or a boolean
 * combination of further quote filters. When request variables are serialized, the marshaller
 * writes only the properties whose Input is defined and hands each value to that value's own
 * marshaller. Nested filters and _and/_or/_not therefore recurse through the same kind of code.
 * Equality, hashing and toString cover all sixteen properties, so filters can be compared and
 * logged by value.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so callers set only the conditions they want, for
 * example QuotesWhereInput(book_id = Input.fromNullable(cmp)).
 */
class QuotesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val quote: Input<StringComparisonInput> = Input.absent(),
  val book_id: Input<UUIDComparisonInput> = Input.absent(),
  val user_id: Input<UUIDComparisonInput> = Input.absent(),
  val background_color: Input<StringComparisonInput> = Input.absent(),
  val font_style: Input<StringComparisonInput> = Input.absent(),
  val file_id: Input<UUIDComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val book_id_data: Input<CatalogsMccpWhereInput> = Input.absent(),
  val file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val user_id_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<QuotesWhereInput>> = Input.absent(),
  val _or: Input<List<QuotesWhereInput>> = Input.absent(),
  val _not: Input<QuotesWhereInput> = Input.absent()
) : InputType {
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
    if (quote.defined) {
      writer.writeObject("quote", quote.value?.marshaller())
    }
    if (book_id.defined) {
      writer.writeObject("book_id", book_id.value?.marshaller())
    }
    if (user_id.defined) {
      writer.writeObject("user_id", user_id.value?.marshaller())
    }
    if (background_color.defined) {
      writer.writeObject("background_color", background_color.value?.marshaller())
    }
    if (font_style.defined) {
      writer.writeObject("font_style", font_style.value?.marshaller())
    }
    if (file_id.defined) {
      writer.writeObject("file_id", file_id.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (book_id_data.defined) {
      writer.writeObject("book_id_data", book_id_data.value?.marshaller())
    }
    if (file_id_data.defined) {
      writer.writeObject("file_id_data", file_id_data.value?.marshaller())
    }
    if (user_id_data.defined) {
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list writes a null value for "_and". Otherwise each element is marshalled in list
      // order, so a two-element list yields two nested objects that the server combines.
      writer.writeList("_and", _and.value?.let { value -> InputFieldWriter.ListWriter { listItemWriter ->
        for (item in value) {
          listItemWriter.writeObject(item?.marshaller())
        }
      } })
    }
    if (_or.defined) {
      // Follows the same path as _and. Only the key differs, so the server treats the same kind of
      // list as alternatives.
      writer.writeList("_or", _or.value?.let { value -> InputFieldWriter.ListWriter { listItemWriter ->
        for (item in value) {
          listItemWriter.writeObject(item?.marshaller())
        }
      } })
    }
    if (_not.defined) {
      // This is a single nested quote filter rather than a list, so negation takes one filter.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  /**
   * The checks compare the Input wrappers, not just their values. This relies on Input's own
   * equality to tell an absent field apart from a defined one.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is QuotesWhereInput) return false
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (quote != other.quote) return false
    if (book_id != other.book_id) return false
    if (user_id != other.user_id) return false
    if (background_color != other.background_color) return false
    if (font_style != other.font_style) return false
    if (file_id != other.file_id) return false
    if (deleted_at != other.deleted_at) return false
    if (book_id_data != other.book_id_data) return false
    if (file_id_data != other.file_id_data) return false
    if (user_id_data != other.user_id_data) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false
    return true
  }

  override fun hashCode(): Int {
    // Folds the hashes in declaration order with multiplier 31, so that inputs equal under equals,
    // which checks the same sixteen fields, also hash equal.
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + quote.hashCode()
    result = 31 * result + book_id.hashCode()
    result = 31 * result + user_id.hashCode()
    result = 31 * result + background_color.hashCode()
    result = 31 * result + font_style.hashCode()
    result = 31 * result + file_id.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + book_id_data.hashCode()
    result = 31 * result + file_id_data.hashCode()
    result = 31 * result + user_id_data.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Prints each Input through its own toString, so absent fields still appear in the text.
   */
  override fun toString(): String =
      "QuotesWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, quote=$quote, book_id=$book_id, user_id=$user_id, background_color=$background_color, font_style=$font_style, file_id=$file_id, deleted_at=$deleted_at, book_id_data=$book_id_data, file_id_data=$file_id_data, user_id_data=$user_id_data, _and=$_and, _or=$_or, _not=$_not)"
}
