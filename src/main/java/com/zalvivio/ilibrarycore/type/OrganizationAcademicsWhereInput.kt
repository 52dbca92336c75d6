/*
 * Builds a GraphQL "where" filter for organization academic records and turns it into request
 * fields through Apollo's input marshalling. Each property is one of three things: a comparison on
 * a single column, a nested filter on a related record, or a combinator (_and, _or, _not) that
 * holds more filters of this same type. Because of the combinators, marshalling recurses through
 * the whole filter tree. Only properties whose Input is defined are written; properties left at
 * Input.absent() are omitted from the request.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class OrganizationAcademicsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organizations_id: Input<UUIDComparisonInput> = Input.absent(),
  val user_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_grade_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_year_academic_id: Input<UUIDComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val organizations_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val organization_grade_id_data: Input<OrganizationGradesWhereInput> = Input.absent(),
  val organization_year_academic_id_data: Input<OrganizationYearAcademicsWhereInput> =
      Input.absent(),
  val user_id_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationAcademicsWhereInput?>?> = Input.absent(),
  val _or: Input<List<OrganizationAcademicsWhereInput?>?> = Input.absent(),
  val _not: Input<OrganizationAcademicsWhereInput> = Input.absent()
) : InputType {
  /**
   * Fields are written in declaration order. Checking `defined` separates an absent field, which
   * is skipped, from one explicitly set to null, which is still written.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (id.defined) {
      // When the value is null, the safe call passes a null marshaller, so the key is still sent
      // with a null value rather than dropped.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (organizations_id.defined) {
      writer.writeObject("organizations_id", organizations_id.value?.marshaller())
    }
    if (user_id.defined) {
      writer.writeObject("user_id", user_id.value?.marshaller())
    }
    if (organization_grade_id.defined) {
      writer.writeObject("organization_grade_id", organization_grade_id.value?.marshaller())
    }
    if (organization_year_academic_id.defined) {
      writer.writeObject("organization_year_academic_id",
          organization_year_academic_id.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (organizations_id_data.defined) {
      writer.writeObject("organizations_id_data", organizations_id_data.value?.marshaller())
    }
    if (organization_grade_id_data.defined) {
      writer.writeObject("organization_grade_id_data",
          organization_grade_id_data.value?.marshaller())
    }
    if (organization_year_academic_id_data.defined) {
      writer.writeObject("organization_year_academic_id_data",
          organization_year_academic_id_data.value?.marshaller())
    }
    if (user_id_data.defined) {
      writer.writeObject("user_id_data", user_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list writes the key as null. Null elements inside a non-null list each become null
      // entries, so the length is kept; for example, listOf(a, null) writes two entries, a's
      // filter and null.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in value) {
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in value) {
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    // _not wraps a single nested filter, which is marshalled recursively by this same method.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
