/*
 * Builds a filter object for catalog records that an Apollo GraphQL client serializes into a query
 * variable. Each property wraps one condition in an Input, and only the defined ones reach the
 * output. A caller sets the conditions it needs with named arguments and leaves the rest at
 * Input.absent(). The client then calls marshaller() and runs the returned closure against an
 * InputFieldWriter. Scalar and relation conditions both delegate to the nested object's own
 * marshaller, while _and, _or and _not nest further instances of this same type, so serialization
 * recurses through the whole filter tree. equals, hashCode and toString walk the same properties
 * in declaration order.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property is a val fixed at construction and defaults to Input.absent(), which leaves it
 * out of the serialized filter. By type the properties fall into three kinds. Comparison inputs
 * cover scalar values: UUID, string, date-time, int, float and JSON. Where-inputs of other types
 * appear under the *_list and *_data names. The _and, _or and _not combinators nest this same
 * type. Adding or renaming a property means editing the constructor, marshaller(), equals(),
 * hashCode() and toString() together, because each lists the properties by hand and none derives
 * them from another.
 */
class CatalogsMccpWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val catalog_parent: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_isbn: Input<StringComparisonInput> = Input.absent(),
  val catalog_eisbn: Input<StringComparisonInput> = Input.absent(),
  val catalog_eissn: Input<StringComparisonInput> = Input.absent(),
  val catalog_eavissn: Input<StringComparisonInput> = Input.absent(),
  val catalog_sku: Input<StringComparisonInput> = Input.absent(),
  val catalog_title: Input<StringComparisonInput> = Input.absent(),
  val catalog_authors: Input<StringComparisonInput> = Input.absent(),
  val catalog_copyright: Input<StringComparisonInput> = Input.absent(),
  val catalog_description: Input<StringComparisonInput> = Input.absent(),
  val catalog_publish_date: Input<StringComparisonInput> = Input.absent(),
  val catalog_epublish_date: Input<StringComparisonInput> = Input.absent(),
  val catalog_language: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_result_object: Input<UUIDComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_edition: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_series: Input<StringComparisonInput> = Input.absent(),
  val catalog_volume: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_publish_city: Input<StringComparisonInput> = Input.absent(),
  val catalog_cover: Input<StringComparisonInput> = Input.absent(),
  val catalog_cover_original: Input<StringComparisonInput> = Input.absent(),
  val catalog_file: Input<StringComparisonInput> = Input.absent(),
  val catalog_file_version: Input<IntComparisonInput> = Input.absent(),
  val catalog_file_ext: Input<StringComparisonInput> = Input.absent(),
  val catalog_file_size: Input<IntComparisonInput> = Input.absent(),
  val catalog_pages: Input<IntComparisonInput> = Input.absent(),
  val catalog_dimention: Input<StringComparisonInput> = Input.absent(),
  val catalog_isfree: Input<IntComparisonInput> = Input.absent(),
  val catalog_isdrm: Input<IntComparisonInput> = Input.absent(),
  val catalog_link: Input<StringComparisonInput> = Input.absent(),
  val catalog_target_market: Input<JSONComparisonInput> = Input.absent(),
  val edu_level_id: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_source_product: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_status: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_notes: Input<StringComparisonInput> = Input.absent(),
  val catalog_unpublish_date: Input<DateTimeComparisonInput> = Input.absent(),
  val catalog_avg_rating: Input<FloatComparisonInput> = Input.absent(),
  val category_id: Input<UUIDComparisonInput> = Input.absent(),
  val sub_category: Input<JSONComparisonInput> = Input.absent(),
  val content_media_id: Input<UUIDComparisonInput> = Input.absent(),
  val book_type_id: Input<UUIDComparisonInput> = Input.absent(),
  val content_id: Input<UUIDComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val updated_by: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_file_size_info: Input<StringComparisonInput> = Input.absent(),
  val ddc_id: Input<UUIDComparisonInput> = Input.absent(),
  val catalog_file_moco: Input<StringComparisonInput> = Input.absent(),
  val catalog_sub_title: Input<StringComparisonInput> = Input.absent(),
  val catalog_price: Input<IntComparisonInput> = Input.absent(),
  val catalog_info: Input<JSONComparisonInput> = Input.absent(),
  val catalog_drm_info: Input<JSONComparisonInput> = Input.absent(),
  val book_mandatory_subjects_catalog_id_list: Input<BookMandatorySubjectsWhereInput> =
      Input.absent(),
  val catalog_status_data: Input<StatusMccpWhereInput> = Input.absent(),
  val category_id_data: Input<CategoriesMccpWhereInput> = Input.absent(),
  val epustaka_catalogs_mccp_catalog_id_list: Input<EpustakaCatalogsMccpWhereInput> =
      Input.absent(),
  val quiz_references_catalog_id_list: Input<QuizReferencesWhereInput> = Input.absent(),
  val book_reading_progress_book_id_list: Input<BookReadingProgressWhereInput> = Input.absent(),
  val bookmarks_book_id_list: Input<BookmarksWhereInput> = Input.absent(),
  val book_citations_book_id_list: Input<BookCitationsWhereInput> = Input.absent(),
  val book_highlights_book_id_list: Input<BookHighlightsWhereInput> = Input.absent(),
  val borrow_books_mccp_catalog_id_list: Input<BorrowBooksMccpWhereInput> = Input.absent(),
  val book_embeds_book_id_list: Input<BookEmbedsWhereInput> = Input.absent(),
  val book_reading_durations_book_id_list: Input<BookReadingDurationsWhereInput> = Input.absent(),
  val quotes_book_id_list: Input<QuotesWhereInput> = Input.absent(),
  val _and: Input<List<CatalogsMccpWhereInput>?> = Input.absent(),
  val _or: Input<List<CatalogsMccpWhereInput>?> = Input.absent(),
  val _not: Input<CatalogsMccpWhereInput?> = Input.absent()
) : InputType {
  // Returns a closure instead of writing anything, so properties are read only when the client
  // later invokes it with a writer. Keys are written in declaration order, one per defined
  // property. For an instance built with no arguments no branch fires, and the written object has
  // no keys. Example: CatalogsMccpWhereInput(catalog_title = Input.fromNullable(t)) writes only
  // the key catalog_title, whose contents come from t's own marshaller.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (this@CatalogsMccpWhereInput.id.defined) {
      // value is nullable even when defined. The safe call turns a defined null into a null
      // marshaller that is still passed to writeObject under the key. That differs from the absent
      // case, where the check above writes nothing.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.created_at.defined) {
      // created_at, updated_at, deleted_at and catalog_unpublish_date take
      // DateTimeComparisonInput. catalog_publish_date and catalog_epublish_date are typed as
      // string comparisons, so a filter on those two must be built from StringComparisonInput.
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_parent.defined) {
      writer.writeObject("catalog_parent", catalog_parent.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_isbn.defined) {
      // String-valued properties such as this one take StringComparisonInput. The writer receives
      // whatever that nested object's marshaller emits, so the shape of the condition is decided
      // there, not here.
      writer.writeObject("catalog_isbn", catalog_isbn.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_eisbn.defined) {
      writer.writeObject("catalog_eisbn", catalog_eisbn.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_eissn.defined) {
      writer.writeObject("catalog_eissn", catalog_eissn.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_eavissn.defined) {
      writer.writeObject("catalog_eavissn", catalog_eavissn.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_sku.defined) {
      writer.writeObject("catalog_sku", catalog_sku.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_title.defined) {
      writer.writeObject("catalog_title", catalog_title.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_authors.defined) {
      writer.writeObject("catalog_authors", catalog_authors.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_copyright.defined) {
      writer.writeObject("catalog_copyright", catalog_copyright.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_description.defined) {
      writer.writeObject("catalog_description", catalog_description.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_publish_date.defined) {
      writer.writeObject("catalog_publish_date", catalog_publish_date.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_epublish_date.defined) {
      writer.writeObject("catalog_epublish_date", catalog_epublish_date.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_language.defined) {
      // catalog_language is typed as a UUID comparison, not a string one. The declared type of
      // each property, not its name, fixes which comparison input it accepts.
      writer.writeObject("catalog_language", catalog_language.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_result_object.defined) {
      writer.writeObject("catalog_result_object", catalog_result_object.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_edition.defined) {
      writer.writeObject("catalog_edition", catalog_edition.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_series.defined) {
      writer.writeObject("catalog_series", catalog_series.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_volume.defined) {
      writer.writeObject("catalog_volume", catalog_volume.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_publish_city.defined) {
      writer.writeObject("catalog_publish_city", catalog_publish_city.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_cover.defined) {
      writer.writeObject("catalog_cover", catalog_cover.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_cover_original.defined) {
      writer.writeObject("catalog_cover_original", catalog_cover_original.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_file.defined) {
      writer.writeObject("catalog_file", catalog_file.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_file_version.defined) {
      // catalog_file_version, catalog_file_size, catalog_pages, catalog_isfree, catalog_isdrm and
      // catalog_price all take IntComparisonInput. No boolean comparison type appears among the
      // properties, so the flag-like ones are also filtered as integers.
      writer.writeObject("catalog_file_version", catalog_file_version.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_file_ext.defined) {
      writer.writeObject("catalog_file_ext", catalog_file_ext.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_file_size.defined) {
      writer.writeObject("catalog_file_size", catalog_file_size.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_pages.defined) {
      writer.writeObject("catalog_pages", catalog_pages.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_dimention.defined) {
      writer.writeObject("catalog_dimention", catalog_dimention.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_isfree.defined) {
      writer.writeObject("catalog_isfree", catalog_isfree.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_isdrm.defined) {
      writer.writeObject("catalog_isdrm", catalog_isdrm.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_link.defined) {
      writer.writeObject("catalog_link", catalog_link.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_target_market.defined) {
      // JSON-typed properties (catalog_target_market, sub_category, catalog_info,
      // catalog_drm_info) go through the same writeObject path as the other scalar conditions.
      // Nothing here inspects the JSON condition itself.
      writer.writeObject("catalog_target_market", catalog_target_market.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.edu_level_id.defined) {
      writer.writeObject("edu_level_id", edu_level_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_source_product.defined) {
      writer.writeObject("catalog_source_product", catalog_source_product.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_status.defined) {
      writer.writeObject("catalog_status", catalog_status.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_notes.defined) {
      writer.writeObject("catalog_notes", catalog_notes.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_unpublish_date.defined) {
      writer.writeObject("catalog_unpublish_date", catalog_unpublish_date.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_avg_rating.defined) {
      // catalog_avg_rating is the only property typed with FloatComparisonInput.
      writer.writeObject("catalog_avg_rating", catalog_avg_rating.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.category_id.defined) {
      writer.writeObject("category_id", category_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.sub_category.defined) {
      writer.writeObject("sub_category", sub_category.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.content_media_id.defined) {
      writer.writeObject("content_media_id", content_media_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.book_type_id.defined) {
      writer.writeObject("book_type_id", book_type_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.content_id.defined) {
      writer.writeObject("content_id", content_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.deleted_at.defined) {
      // deleted_at is an ordinary optional condition with no special handling. Unless a caller
      // defines it, nothing about it is written, and this object adds no constraint on it.
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.updated_by.defined) {
      writer.writeObject("updated_by", updated_by.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_file_size_info.defined) {
      writer.writeObject("catalog_file_size_info", catalog_file_size_info.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.ddc_id.defined) {
      writer.writeObject("ddc_id", ddc_id.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_file_moco.defined) {
      writer.writeObject("catalog_file_moco", catalog_file_moco.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_sub_title.defined) {
      writer.writeObject("catalog_sub_title", catalog_sub_title.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_price.defined) {
      writer.writeObject("catalog_price", catalog_price.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_info.defined) {
      writer.writeObject("catalog_info", catalog_info.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.catalog_drm_info.defined) {
      writer.writeObject("catalog_drm_info", catalog_drm_info.value?.marshaller())
    }
    // From here on, properties carry where-inputs of other types instead of comparison inputs.
    // Each is written as a nested object by that type's own marshaller, letting one catalog filter
    // include a filter on another record type.
    if (this@CatalogsMccpWhereInput.book_mandatory_subjects_catalog_id_list.defined) {
      writer.writeObject("book_mandatory_subjects_catalog_id_list",
          book_mandatory_subjects_catalog_id_list.value?.marshaller())
    }
    // catalog_status_data takes a StatusMccpWhereInput, while catalog_status above takes a UUID
    // comparison. Both can be defined at once, and they are written as separate keys.
    if (this@CatalogsMccpWhereInput.catalog_status_data.defined) {
      writer.writeObject("catalog_status_data", catalog_status_data.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.category_id_data.defined) {
      writer.writeObject("category_id_data", category_id_data.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.epustaka_catalogs_mccp_catalog_id_list.defined) {
      writer.writeObject("epustaka_catalogs_mccp_catalog_id_list",
          epustaka_catalogs_mccp_catalog_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.quiz_references_catalog_id_list.defined) {
      writer.writeObject("quiz_references_catalog_id_list",
          quiz_references_catalog_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.book_reading_progress_book_id_list.defined) {
      writer.writeObject("book_reading_progress_book_id_list",
          book_reading_progress_book_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.bookmarks_book_id_list.defined) {
      writer.writeObject("bookmarks_book_id_list", bookmarks_book_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.book_citations_book_id_list.defined) {
      writer.writeObject("book_citations_book_id_list",
          book_citations_book_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.book_highlights_book_id_list.defined) {
      writer.writeObject("book_highlights_book_id_list",
          book_highlights_book_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.borrow_books_mccp_catalog_id_list.defined) {
      writer.writeObject("borrow_books_mccp_catalog_id_list",
          borrow_books_mccp_catalog_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.book_embeds_book_id_list.defined) {
      writer.writeObject("book_embeds_book_id_list", book_embeds_book_id_list.value?.marshaller())
    }
    if (this@CatalogsMccpWhereInput.book_reading_durations_book_id_list.defined) {
      writer.writeObject("book_reading_durations_book_id_list",
          book_reading_durations_book_id_list.value?.marshaller())
    }
    // quotes_book_id_list is the last relation property. The combinators that follow differ from
    // it in that they nest this same type.
    if (this@CatalogsMccpWhereInput.quotes_book_id_list.defined) {
      writer.writeObject("quotes_book_id_list", quotes_book_id_list.value?.marshaller())
    }
    // _and is written as a list, not an object. writeList gets a ListWriter that emits each
    // element through that element's marshaller, so each element is a complete
    // CatalogsMccpWhereInput and the recursion continues inside it. A defined Input holding a null
    // list makes the let yield null, and writeList then receives null instead of a ListWriter. An
    // empty list still yields a ListWriter, which writes no items.
    if (this@CatalogsMccpWhereInput._and.defined) {
      // The ListWriter lambda runs only when the writer calls it, so the list is walked at write
      // time and in list order. Example: elements [a, b] produce a's object, then b's.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItem ->
            listItemWriter.writeObject(listItem?.marshaller())
          }
        }
      })
    }
    // _or goes through the same list-writing path as _and; only the key differs. Any element can
    // itself define _and, _or or _not, so the nesting depth written here is whatever depth the
    // caller built.
    if (this@CatalogsMccpWhereInput._or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItem ->
            listItemWriter.writeObject(listItem?.marshaller())
          }
        }
      })
    }
    // _not holds a single instance rather than a list, so it uses writeObject like the other
    // object properties. A defined null yields a null marshaller here just as it does for them.
    if (this@CatalogsMccpWhereInput._not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  // Property-by-property equality, using each Input's own equals. It returns false at the first
  // mismatch, so the order of the checks affects only how soon it stops, not the result.
  override fun equals(other: Any?): Boolean {
    // The same reference is equal without comparing any property.
    if (this === other) return true
    // Any other type, and null, is unequal. The is-check also smart-casts other, so its properties
    // can be read below.
    if (other !is CatalogsMccpWhereInput) return false

    // Nested where-inputs and the _and, _or and _not values are compared through their own equals.
    // Equality here therefore reaches into the whole filter tree, just as serialization does.
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (catalog_parent != other.catalog_parent) return false
    if (catalog_isbn != other.catalog_isbn) return false
    if (catalog_eisbn != other.catalog_eisbn) return false
    if (catalog_eissn != other.catalog_eissn) return false
    if (catalog_eavissn != other.catalog_eavissn) return false
    if (catalog_sku != other.catalog_sku) return false
    if (catalog_title != other.catalog_title) return false
    if (catalog_authors != other.catalog_authors) return false
    if (catalog_copyright != other.catalog_copyright) return false
    if (catalog_description != other.catalog_description) return false
    if (catalog_publish_date != other.catalog_publish_date) return false
    if (catalog_epublish_date != other.catalog_epublish_date) return false
    if (catalog_language != other.catalog_language) return false
    if (catalog_result_object != other.catalog_result_object) return false
    if (organization_id != other.organization_id) return false
    if (catalog_edition != other.catalog_edition) return false
    if (catalog_series != other.catalog_series) return false
    if (catalog_volume != other.catalog_volume) return false
    if (catalog_publish_city != other.catalog_publish_city) return false
    if (catalog_cover != other.catalog_cover) return false
    if (catalog_cover_original != other.catalog_cover_original) return false
    if (catalog_file != other.catalog_file) return false
    if (catalog_file_version != other.catalog_file_version) return false
    if (catalog_file_ext != other.catalog_file_ext) return false
    if (catalog_file_size != other.catalog_file_size) return false
    if (catalog_pages != other.catalog_pages) return false
    if (catalog_dimention != other.catalog_dimention) return false
    if (catalog_isfree != other.catalog_isfree) return false
    if (catalog_isdrm != other.catalog_isdrm) return false
    if (catalog_link != other.catalog_link) return false
    if (catalog_target_market != other.catalog_target_market) return false
    if (edu_level_id != other.edu_level_id) return false
    if (catalog_source_product != other.catalog_source_product) return false
    if (catalog_status != other.catalog_status) return false
    if (catalog_notes != other.catalog_notes) return false
    if (catalog_unpublish_date != other.catalog_unpublish_date) return false
    if (catalog_avg_rating != other.catalog_avg_rating) return false
    if (category_id != other.category_id) return false
    if (sub_category != other.sub_category) return false
    if (content_media_id != other.content_media_id) return false
    if (book_type_id != other.book_type_id) return false
    if (content_id != other.content_id) return false
    if (deleted_at != other.deleted_at) return false
    if (created_by != other.created_by) return false
    if (updated_by != other.updated_by) return false
    if (catalog_file_size_info != other.catalog_file_size_info) return false
    if (ddc_id != other.ddc_id) return false
    if (catalog_file_moco != other.catalog_file_moco) return false
    if (catalog_sub_title != other.catalog_sub_title) return false
    if (catalog_price != other.catalog_price) return false
    if (catalog_info != other.catalog_info) return false
    if (catalog_drm_info != other.catalog_drm_info) return false
    if (book_mandatory_subjects_catalog_id_list !=
        other.book_mandatory_subjects_catalog_id_list) return false
    if (catalog_status_data != other.catalog_status_data) return false
    if (category_id_data != other.category_id_data) return false
    if (epustaka_catalogs_mccp_catalog_id_list !=
        other.epustaka_catalogs_mccp_catalog_id_list) return false
    if (quiz_references_catalog_id_list != other.quiz_references_catalog_id_list) return false
    if (book_reading_progress_book_id_list != other.book_reading_progress_book_id_list) return false
    if (bookmarks_book_id_list != other.bookmarks_book_id_list) return false
    if (book_citations_book_id_list != other.book_citations_book_id_list) return false
    if (book_highlights_book_id_list != other.book_highlights_book_id_list) return false
    if (borrow_books_mccp_catalog_id_list != other.borrow_books_mccp_catalog_id_list) return false
    if (book_embeds_book_id_list != other.book_embeds_book_id_list) return false
    if (book_reading_durations_book_id_list !=
        other.book_reading_durations_book_id_list) return false
    if (quotes_book_id_list != other.quotes_book_id_list) return false
    // The combinators are checked like every other property. Two filters with identical scalar
    // conditions still differ if their nested filters differ.
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false

    // Reached only when every property pair matched.
    return true
  }

  // Folds every property's hash in declaration order with the multiply-by-31 step. It covers
  // exactly the properties that equals compares, so equal instances hash alike. Int arithmetic
  // wraps on overflow, which Kotlin permits and which only changes the number produced.
  override fun hashCode(): Int {
    // Seeds the running value with id's hash instead of a constant, so id is weighted only by the
    // multiplications applied in later steps.
    var result = id.hashCode()
    // Worked example: if id hashed to 1 and created_at to 2, result here becomes 31 * 1 + 2 = 33.
    // The next step gives 31 * 33 plus updated_at's hash. Position matters: the same two hashes in
    // reverse order would give 31 * 2 + 1 = 63.
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + catalog_parent.hashCode()
    result = 31 * result + catalog_isbn.hashCode()
    result = 31 * result + catalog_eisbn.hashCode()
    result = 31 * result + catalog_eissn.hashCode()
    result = 31 * result + catalog_eavissn.hashCode()
    result = 31 * result + catalog_sku.hashCode()
    result = 31 * result + catalog_title.hashCode()
    result = 31 * result + catalog_authors.hashCode()
    result = 31 * result + catalog_copyright.hashCode()
    result = 31 * result + catalog_description.hashCode()
    result = 31 * result + catalog_publish_date.hashCode()
    result = 31 * result + catalog_epublish_date.hashCode()
    result = 31 * result + catalog_language.hashCode()
    result = 31 * result + catalog_result_object.hashCode()
    result = 31 * result + organization_id.hashCode()
    result = 31 * result + catalog_edition.hashCode()
    result = 31 * result + catalog_series.hashCode()
    result = 31 * result + catalog_volume.hashCode()
    result = 31 * result + catalog_publish_city.hashCode()
    result = 31 * result + catalog_cover.hashCode()
    result = 31 * result + catalog_cover_original.hashCode()
    result = 31 * result + catalog_file.hashCode()
    result = 31 * result + catalog_file_version.hashCode()
    result = 31 * result + catalog_file_ext.hashCode()
    result = 31 * result + catalog_file_size.hashCode()
    result = 31 * result + catalog_pages.hashCode()
    result = 31 * result + catalog_dimention.hashCode()
    result = 31 * result + catalog_isfree.hashCode()
    result = 31 * result + catalog_isdrm.hashCode()
    result = 31 * result + catalog_link.hashCode()
    result = 31 * result + catalog_target_market.hashCode()
    result = 31 * result + edu_level_id.hashCode()
    result = 31 * result + catalog_source_product.hashCode()
    result = 31 * result + catalog_status.hashCode()
    result = 31 * result + catalog_notes.hashCode()
    result = 31 * result + catalog_unpublish_date.hashCode()
    result = 31 * result + catalog_avg_rating.hashCode()
    result = 31 * result + category_id.hashCode()
    result = 31 * result + sub_category.hashCode()
    result = 31 * result + content_media_id.hashCode()
    result = 31 * result + book_type_id.hashCode()
    result = 31 * result + content_id.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + created_by.hashCode()
    result = 31 * result + updated_by.hashCode()
    result = 31 * result + catalog_file_size_info.hashCode()
    result = 31 * result + ddc_id.hashCode()
    result = 31 * result + catalog_file_moco.hashCode()
    result = 31 * result + catalog_sub_title.hashCode()
    result = 31 * result + catalog_price.hashCode()
    result = 31 * result + catalog_info.hashCode()
    result = 31 * result + catalog_drm_info.hashCode()
    result = 31 * result + book_mandatory_subjects_catalog_id_list.hashCode()
    result = 31 * result + catalog_status_data.hashCode()
    result = 31 * result + category_id_data.hashCode()
    result = 31 * result + epustaka_catalogs_mccp_catalog_id_list.hashCode()
    result = 31 * result + quiz_references_catalog_id_list.hashCode()
    result = 31 * result + book_reading_progress_book_id_list.hashCode()
    result = 31 * result + bookmarks_book_id_list.hashCode()
    result = 31 * result + book_citations_book_id_list.hashCode()
    result = 31 * result + book_highlights_book_id_list.hashCode()
    result = 31 * result + borrow_books_mccp_catalog_id_list.hashCode()
    result = 31 * result + book_embeds_book_id_list.hashCode()
    result = 31 * result + book_reading_durations_book_id_list.hashCode()
    result = 31 * result + quotes_book_id_list.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    // _not is folded in last. A nested instance contributes through its Input's hashCode, so
    // hashing reaches into nested filters just as equals and marshalling do.
    result = 31 * result + _not.hashCode()
    return result
  }

  // Prints every property by name with its Input's string form, whether absent or defined, so the
  // text stays long even when a filter sets a single condition. Nested filters appear through
  // their own toString inside that text.
  override fun toString(): String =
      "CatalogsMccpWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, catalog_parent=$catalog_parent, catalog_isbn=$catalog_isbn, catalog_eisbn=$catalog_eisbn, catalog_eissn=$catalog_eissn, catalog_eavissn=$catalog_eavissn, catalog_sku=$catalog_sku, catalog_title=$catalog_title, catalog_authors=$catalog_authors, catalog_copyright=$catalog_copyright, catalog_description=$catalog_description, catalog_publish_date=$catalog_publish_date, catalog_epublish_date=$catalog_epublish_date, catalog_language=$catalog_language, catalog_result_object=$catalog_result_object, organization_id=$organization_id, catalog_edition=$catalog_edition, catalog_series=$catalog_series, catalog_volume=$catalog_volume, catalog_publish_city=$catalog_publish_city, catalog_cover=$catalog_cover, catalog_cover_original=$catalog_cover_original, catalog_file=$catalog_file, catalog_file_version=$catalog_file_version, catalog_file_ext=$catalog_file_ext, catalog_file_size=$catalog_file_size, catalog_pages=$catalog_pages, catalog_dimention=$catalog_dimention, catalog_isfree=$catalog_isfree, catalog_isdrm=$catalog_isdrm, catalog_link=$catalog_link, catalog_target_market=$catalog_target_market, edu_level_id=$edu_level_id, catalog_source_product=$catalog_source_product, catalog_status=$catalog_status, catalog_notes=$catalog_notes, catalog_unpublish_date=$catalog_unpublish_date, catalog_avg_rating=$catalog_avg_rating, category_id=$category_id, sub_category=$sub_category, content_media_id=$content_media_id, book_type_id=$book_type_id, content_id=$content_id, deleted_at=$deleted_at, created_by=$created_by, updated_by=$updated_by, catalog_file_size_info=$catalog_file_size_info, ddc_id=$ddc_id, catalog_file_moco=$catalog_file_moco, catalog_sub_title=$catalog_sub_title, catalog_price=$catalog_price, catalog_info=$catalog_info, catalog_drm_info=$catalog_drm_info, book_mandatory_subjects_catalog_id_list=$book_mandatory_subjects_catalog_id_list, catalog_status_data=$catalog_status_data, category_id_data=$category_id_data, epustaka_catalogs_mccp_catalog_id_list=$epustaka_catalogs_mccp_catalog_id_list, quiz_references_catalog_id_list=$quiz_references_catalog_id_list, book_reading_progress_book_id_list=$book_reading_progress_book_id_list, bookmarks_book_id_list=$bookmarks_book_id_list, book_citations_book_id_list=$book_citations_book_id_list, book_highlights_book_id_list=$book_highlights_book_id_list, borrow_books_mccp_catalog_id_list=$borrow_books_mccp_catalog_id_list, book_embeds_book_id_list=$book_embeds_book_id_list, book_reading_durations_book_id_list=$book_reading_durations_book_id_list, quotes_book_id_list=$quotes_book_id_list, _and=$_and, _or=$_or, _not=$_not)"
}
