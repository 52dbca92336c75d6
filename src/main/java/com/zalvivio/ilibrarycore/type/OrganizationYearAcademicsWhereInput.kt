/*
 * Describes a filter on organization academic-year records as a GraphQL input object and turns it
 * into request variables. Each field is an Apollo Input that starts absent, so a caller sets only
 * the conditions it needs. The marshaller walks the fields in declaration order and writes each
 * defined one under its own name, using that field's own marshaller. The _and, _or and _not fields
 * hold more instances of this class, so filters nest and serialize recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class OrganizationYearAcademicsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val school_year: Input<StringComparisonInput> = Input.absent(),
  val active: Input<BooleanComparisonInput> = Input.absent(),
  val start_date: Input<DateTimeComparisonInput> = Input.absent(),
  val end_date: Input<DateTimeComparisonInput> = Input.absent(),
  val full_day_school: Input<BooleanComparisonInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationYearAcademicsWhereInput?>> = Input.absent(),
  val _or: Input<List<OrganizationYearAcademicsWhereInput?>> = Input.absent(),
  val _not: Input<OrganizationYearAcademicsWhereInput> = Input.absent()
) : InputType {
  /**
   * Checking defined rather than null keeps absent fields out of the output. A field set with a
   * null value is still written, and a null marshaller is passed to the writer.
   */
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
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (school_year.defined) {
      writer.writeObject("school_year", school_year.value?.marshaller())
    }
    if (active.defined) {
      writer.writeObject("active", active.value?.marshaller())
    }
    if (start_date.defined) {
      writer.writeObject("start_date", start_date.value?.marshaller())
    }
    if (end_date.defined) {
      writer.writeObject("end_date", end_date.value?.marshaller())
    }
    if (full_day_school.defined) {
      writer.writeObject("full_day_school", full_day_school.value?.marshaller())
    }
    if (organization_id_data.defined) {
      // Nests a filter on the related organization, which is serialized by
      // OrganizationsWhereInput's own marshaller.
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list passes a null ListWriter. Otherwise each element is written in order, and a
      // null element passes a null marshaller. For example, three filters with a null middle
      // element still produce three items.
      writer.writeList("_and", _and.value?.let { list ->
          InputFieldWriter.ListWriter { listItemWriter ->
            list.forEach { listItem ->
              listItemWriter.writeObject(listItem?.marshaller())
            }
          }
        }
                  )
    }
    // Uses the same list handling as _and.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
          InputFieldWriter.ListWriter { listItemWriter ->
            list.forEach { listItem ->
              listItemWriter.writeObject(listItem?.marshaller())
            }
          }
        }
                  )
    }
    // Recursion stops at the first nested instance whose _and, _or and _not are all absent.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
