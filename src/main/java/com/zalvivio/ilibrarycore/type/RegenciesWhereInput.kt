/*
 * Builds a filter for regency records and serializes it into an Apollo GraphQL request. Each
 * property wraps a comparison or a nested filter in Input, and the marshaller writes only the
 * properties marked defined, so an absent property never reaches the request. _and, _or and _not
 * hold further instances of this same type, so serialization recurses down the filter tree.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class RegenciesWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val province_id: Input<UUIDComparisonInput> = Input.absent(),
    val name: Input<StringComparisonInput> = Input.absent(),
    val province_id_data: Input<ProvincesWhereInput> = Input.absent(),
    val schools_regency_id_list: Input<OrganizationsWhereInput> = Input.absent(),
    val users_regency_id_list: Input<UsersWhereInput> = Input.absent(),
    val districts_regency_id_list: Input<DistrictsWhereInput> = Input.absent(),
    val _and: Input<List<RegenciesWhereInput>> = Input.absent(),
    val _or: Input<List<RegenciesWhereInput>> = Input.absent(),
    val _not: Input<RegenciesWhereInput> = Input.absent(),
) : InputType {
  /**
   * The writer runs only when Apollo invokes the marshaller, and it emits fields in the order of
   * these checks.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (id.defined) {
      // An Input that is defined but null passes null to the writer, while an absent Input is
      // skipped completely.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (province_id.defined) {
      writer.writeObject("province_id", province_id.value?.marshaller())
    }
    if (name.defined) {
      writer.writeObject("name", name.value?.marshaller())
    }
    if (province_id_data.defined) {
      writer.writeObject("province_id_data", province_id_data.value?.marshaller())
    }
    if (schools_regency_id_list.defined) {
      writer.writeObject("schools_regency_id_list", schools_regency_id_list.value?.marshaller())
    }
    if (users_regency_id_list.defined) {
      writer.writeObject("users_regency_id_list", users_regency_id_list.value?.marshaller())
    }
    if (districts_regency_id_list.defined) {
      writer.writeObject("districts_regency_id_list",
          districts_regency_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // The list is wrapped in a ListWriter that marshals each nested filter in turn. A null
      // element or a null list is passed on as null.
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
    // This takes one nested filter, not a list, and it is marshalled recursively like the other
    // fields.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
