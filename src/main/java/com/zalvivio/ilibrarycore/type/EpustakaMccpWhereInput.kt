/*
 * Builds a filter object for epustaka records and turns it into GraphQL input fields through
 * Apollo's marshaller contract. Each constructor property holds an optional comparison on one
 * column, a nested filter on a related record type, or a logical group (_and, _or, _not) of
 * filters of this same type. When the writer runs the marshaller, it walks the properties in
 * declaration order and emits only the ones that are defined. Nested filters and list items hand
 * off to their own marshallers, so one call serializes the whole tree.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller names only the filters it needs, and the
 * rest are left out of the request. Because all properties are vals, a built filter never changes,
 * and its marshaller always reads the values given at construction.
 */
data class EpustakaMccpWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val epustaka_name: Input<StringComparisonInput> = Input.absent(),
  val epustaka_phone: Input<StringComparisonInput> = Input.absent(),
  val epustaka_email: Input<StringComparisonInput> = Input.absent(),
  val epustaka_address: Input<StringComparisonInput> = Input.absent(),
  val epustaka_logo: Input<StringComparisonInput> = Input.absent(),
  val epustaka_aboutus: Input<StringComparisonInput> = Input.absent(),
  val epustaka_category: Input<StringComparisonInput> = Input.absent(),
  val epustaka_isactive: Input<IntComparisonInput> = Input.absent(),
  val epustaka_deleted: Input<DateTimeComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val updated_by: Input<UUIDComparisonInput> = Input.absent(),
  val epustaka_roles: Input<JSONComparisonInput> = Input.absent(),
  val epustaka_isdefault: Input<IntComparisonInput> = Input.absent(),
  val epustaka_isprivate: Input<IntComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val epustaka_admins: Input<JSONComparisonInput> = Input.absent(),
  val ecategory_id: Input<UUIDComparisonInput> = Input.absent(),
  val memberships_mccp_epustaka_id_list: Input<MembershipsMccpWhereInput> = Input.absent(),
  val epustaka_catalogs_mccp_epustaka_id_list: Input<EpustakaCatalogsMccpWhereInput> =
      Input.absent(),
  val ecategory_id_data: Input<EpustakaCategoriesMccpWhereInput> = Input.absent(),
  val epustaka_collections_epustaka_id_list: Input<EpustakaCollectionsWhereInput> = Input.absent(),
  val borrow_books_mccp_epustaka_id_list: Input<BorrowBooksMccpWhereInput> = Input.absent(),
  val epustaka_blacklist_epustaka_id_list: Input<EpustakaBlacklistWhereInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<EpustakaMccpWhereInput?>?> = Input.absent(),
  val _or: Input<List<EpustakaMccpWhereInput?>?> = Input.absent(),
  val _not: Input<EpustakaMccpWhereInput> = Input.absent()
) : InputType {
  // The returned lambda does nothing until the writer invokes it. Field names are written as
  // literal strings, so renaming a property does not rename the field on the wire, and a new
  // property emits nothing until a matching block is added here.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // `defined` separates "not set" from "set to null". An absent id is skipped entirely. A
      // defined id whose value is null still writes the key, but with a null marshaller instead of
      // a comparison object.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (epustaka_name.defined) {
      writer.writeObject("epustaka_name", epustaka_name.value?.marshaller())
    }
    if (epustaka_phone.defined) {
      writer.writeObject("epustaka_phone", epustaka_phone.value?.marshaller())
    }
    if (epustaka_email.defined) {
      writer.writeObject("epustaka_email", epustaka_email.value?.marshaller())
    }
    if (epustaka_address.defined) {
      writer.writeObject("epustaka_address", epustaka_address.value?.marshaller())
    }
    if (epustaka_logo.defined) {
      writer.writeObject("epustaka_logo", epustaka_logo.value?.marshaller())
    }
    if (epustaka_aboutus.defined) {
      writer.writeObject("epustaka_aboutus", epustaka_aboutus.value?.marshaller())
    }
    if (epustaka_category.defined) {
      writer.writeObject("epustaka_category", epustaka_category.value?.marshaller())
    }
    // Flag columns such as this one take an integer comparison, not a boolean one, so callers pass
    // numeric values.
    if (epustaka_isactive.defined) {
      writer.writeObject("epustaka_isactive", epustaka_isactive.value?.marshaller())
    }
    // The deleted column uses a date-time comparison like created_at and updated_at, not the
    // integer comparison used by the other flag columns.
    if (epustaka_deleted.defined) {
      writer.writeObject("epustaka_deleted", epustaka_deleted.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (updated_by.defined) {
      writer.writeObject("updated_by", updated_by.value?.marshaller())
    }
    // JSON columns delegate to JSONComparisonInput's marshaller. This block only decides whether
    // the key appears at all.
    if (epustaka_roles.defined) {
      writer.writeObject("epustaka_roles", epustaka_roles.value?.marshaller())
    }
    if (epustaka_isdefault.defined) {
      writer.writeObject("epustaka_isdefault", epustaka_isdefault.value?.marshaller())
    }
    if (epustaka_isprivate.defined) {
      writer.writeObject("epustaka_isprivate", epustaka_isprivate.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (epustaka_admins.defined) {
      writer.writeObject("epustaka_admins", epustaka_admins.value?.marshaller())
    }
    if (ecategory_id.defined) {
      writer.writeObject("ecategory_id", ecategory_id.value?.marshaller())
    }
    // From here the properties filter related records. Each one writes a whole nested where-object
    // built by that type's own marshaller, so the output nests as deep as the caller's filter
    // tree.
    if (memberships_mccp_epustaka_id_list.defined) {
      writer.writeObject("memberships_mccp_epustaka_id_list",
          memberships_mccp_epustaka_id_list.value?.marshaller())
    }
    if (epustaka_catalogs_mccp_epustaka_id_list.defined) {
      writer.writeObject("epustaka_catalogs_mccp_epustaka_id_list",
          epustaka_catalogs_mccp_epustaka_id_list.value?.marshaller())
    }
    if (ecategory_id_data.defined) {
      writer.writeObject("ecategory_id_data", ecategory_id_data.value?.marshaller())
    }
    if (epustaka_collections_epustaka_id_list.defined) {
      writer.writeObject("epustaka_collections_epustaka_id_list",
          epustaka_collections_epustaka_id_list.value?.marshaller())
    }
    if (borrow_books_mccp_epustaka_id_list.defined) {
      writer.writeObject("borrow_books_mccp_epustaka_id_list",
          borrow_books_mccp_epustaka_id_list.value?.marshaller())
    }
    if (epustaka_blacklist_epustaka_id_list.defined) {
      writer.writeObject("epustaka_blacklist_epustaka_id_list",
          epustaka_blacklist_epustaka_id_list.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    // Each list element is written through the item writer. A null element becomes a null object
    // entry and stays in place, so a list of two filters and one null writes three entries. A
    // defined but null list passes a null ListWriter.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    // Same serialization as _and. Only the field name differs, and any grouping semantics come
    // from the receiving schema.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { item ->
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    // _not holds a single filter of this same type, not a list, so it recurses through this
    // marshaller once.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
