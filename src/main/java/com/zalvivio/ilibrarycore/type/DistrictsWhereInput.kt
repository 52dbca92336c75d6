/*
 * Builds a GraphQL filter for district records and turns it into an input object that contains
 * only the fields a caller set. Each comparison filter and related-record filter is handed to its
 * own marshaller. The _and, _or and _not fields nest further DistrictsWhereInput values, so
 * conditions can be combined recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field defaults to Input.absent(), so an instance built with no arguments marshals to an
 * empty object.
 */
data class DistrictsWhereInput (
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val regency_id: Input<UUIDComparisonInput> = Input.absent(),
    val name: Input<StringComparisonInput> = Input.absent(),
    val users_district_id_list: Input<UsersWhereInput> = Input.absent(),
    val schools_district_id_list: Input<OrganizationsWhereInput> = Input.absent(),
    val regency_id_data: Input<RegenciesWhereInput> = Input.absent(),
    val _and: Input<List<DistrictsWhereInput?>?> = Input.absent(),
    val _or: Input<List<DistrictsWhereInput?>?> = Input.absent(),
    val _not: Input<DistrictsWhereInput?> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // The defined check separates an omitted field from one that was set; a field set to a null
      // value still writes its key, because value?.marshaller() then passes null to writeObject.
      if (id.defined) {
        writer.writeObject("id", id.value?.marshaller())
      }

      if (created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }

      if (updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }

      if (regency_id.defined) {
        writer.writeObject("regency_id", regency_id.value?.marshaller())
      }

      if (name.defined) {
        writer.writeObject("name", name.value?.marshaller())
      }

      if (users_district_id_list.defined) {
        writer.writeObject("users_district_id_list", users_district_id_list.value?.marshaller())
      }

      if (schools_district_id_list.defined) {
        writer.writeObject("schools_district_id_list", schools_district_id_list.value?.marshaller())
      }

      if (regency_id_data.defined) {
        writer.writeObject("regency_id_data", regency_id_data.value?.marshaller())
      }

      // A null _and list passes null to writeList, and a null entry inside the list passes null to
      // listItemWriter.writeObject, so both levels keep their nulls.
      if (_and.defined) {
        writer.writeList("_and", _and.value?.let { _and -> InputFieldWriter.ListWriter { listItemWriter ->
            for (_item in _and) {
              listItemWriter.writeObject(_item?.marshaller())
            }
          } })
      }

      if (_or.defined) {
        writer.writeList("_or", _or.value?.let { _or -> InputFieldWriter.ListWriter { listItemWriter ->
            for (_item in _or) {
              listItemWriter.writeObject(_item?.marshaller())
            }
          } })
      }

      // Unlike _and and _or, _not holds a single nested filter rather than a list, so it is
      // written like the other object fields.
      if (_not.defined) {
        writer.writeObject("_not", _not.value?.marshaller())
      }
    }
  }
}
