/*
 * Builds a GraphQL filter input for organization grade subjects and serializes it through Apollo's
 * InputFieldMarshaller. Every property is an Input that starts absent, and the marshaller writes
 * only the defined ones, in declaration order, so unset conditions never reach the request. Column
 * properties hold comparison inputs, the two _data properties hold filters on related grade and
 * subject records, and _and, _or and _not hold this same type, so conditions can be nested to any
 * depth.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * All properties default to Input.absent(), so a caller names only the conditions it needs; for
 * example, passing only is_active gives a marshaller that emits that single key.
 */
data class OrganizationGradeSubjectsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_grade_id: Input<UUIDComparisonInput> = Input.absent(),
  val school_subject_id: Input<UUIDComparisonInput> = Input.absent(),
  val school_id: Input<UUIDComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val kkm: Input<IntComparisonInput> = Input.absent(),
  val abbreviation: Input<StringComparisonInput> = Input.absent(),
  val serial_number: Input<IntComparisonInput> = Input.absent(),
  val group_name: Input<StringComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_grade_id_data: Input<OrganizationGradesWhereInput> = Input.absent(),
  val school_subject_id_data: Input<OrganizationSubjectsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationGradeSubjectsWhereInput>?> = Input.absent(),
  val _or: Input<List<OrganizationGradeSubjectsWhereInput>?> = Input.absent(),
  val _not: Input<OrganizationGradeSubjectsWhereInput> = Input.absent()
) : InputType {
  /**
   * Each defined property is written under its own property name as the key, using the writer
   * passed in when the marshaller is invoked.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if(id.defined) {
        // If the Input is defined but holds null, the safe call hands the writer a null
        // marshaller, so the key is still written, just without an object.
        writer.writeObject("id", id.value?.marshaller())
      }
      if(created_at.defined) {
        writer.writeObject("created_at", created_at.value?.marshaller())
      }
      if(updated_at.defined) {
        writer.writeObject("updated_at", updated_at.value?.marshaller())
      }
      if(organization_grade_id.defined) {
        writer.writeObject("organization_grade_id", organization_grade_id.value?.marshaller())
      }
      if(school_subject_id.defined) {
        writer.writeObject("school_subject_id", school_subject_id.value?.marshaller())
      }
      if(school_id.defined) {
        writer.writeObject("school_id", school_id.value?.marshaller())
      }
      if(is_active.defined) {
        writer.writeObject("is_active", is_active.value?.marshaller())
      }
      if(description.defined) {
        writer.writeObject("description", description.value?.marshaller())
      }
      if(kkm.defined) {
        writer.writeObject("kkm", kkm.value?.marshaller())
      }
      if(abbreviation.defined) {
        writer.writeObject("abbreviation", abbreviation.value?.marshaller())
      }
      if(serial_number.defined) {
        writer.writeObject("serial_number", serial_number.value?.marshaller())
      }
      if(group_name.defined) {
        writer.writeObject("group_name", group_name.value?.marshaller())
      }
      if(deleted_at.defined) {
        writer.writeObject("deleted_at", deleted_at.value?.marshaller())
      }
      if(organization_grade_id_data.defined) {
        // Nested filters on related types are serialized by their own marshallers, one object per
        // key.
        writer.writeObject("organization_grade_id_data", organization_grade_id_data.value?.marshaller())
      }
      if(school_subject_id_data.defined) {
        writer.writeObject("school_subject_id_data", school_subject_id_data.value?.marshaller())
      }
      if(_and.defined) {
        // A defined list goes through a ListWriter that marshals each element in list order. A
        // null list passes null to writeList, and a null element passes a null marshaller for that
        // item.
        writer.writeList("_and", _and.value?.let { value ->
            InputFieldWriter.ListWriter { listItemWriter -> value.forEach { listItemWriter.writeObject(it?.marshaller()) } }})
      }
      if(_or.defined) {
        writer.writeList("_or", _or.value?.let { value ->
            InputFieldWriter.ListWriter { listItemWriter -> value.forEach { listItemWriter.writeObject(it?.marshaller()) } }})
      }
      if(_not.defined) {
        // Recursion through _and, _or and _not ends only where a nested instance leaves all three
        // absent.
        writer.writeObject("_not", _not.value?.marshaller())
      }
  }
}
