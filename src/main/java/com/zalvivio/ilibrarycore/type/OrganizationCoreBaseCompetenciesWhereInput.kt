/*
 * Builds a GraphQL filter object for core base competency records, where each property is an
 * optional comparison condition. Every property defaults to Input.absent(), so a caller sets only
 * the conditions it needs. The marshaller walks the properties in declaration order and writes
 * each defined one through the writer. Nested filters for the related subject and core
 * competencies, and the _and, _or and _not combinators, delegate to their own marshallers, so a
 * whole filter tree is written recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * A property left absent is left out of the serialized object entirely, so that column is not
 * constrained.
 */
data class OrganizationCoreBaseCompetenciesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_core_comptencies_id: Input<UUIDComparisonInput> = Input.absent(),
  val core_base_competency_code: Input<StringComparisonInput> = Input.absent(),
  val core_base_competency_name: Input<StringComparisonInput> = Input.absent(),
  val core_base_material: Input<StringComparisonInput> = Input.absent(),
  val core_base_duration: Input<IntComparisonInput> = Input.absent(),
  val core_base_learning_activity: Input<StringComparisonInput> = Input.absent(),
  val core_base_assessment: Input<StringComparisonInput> = Input.absent(),
  val core_base_learning_resources: Input<StringComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_subject_id: Input<UUIDComparisonInput> = Input.absent(),
  val organization_subject_id_data: Input<OrganizationSubjectsWhereInput> = Input.absent(),
  val organization_core_comptencies_id_data: Input<OrganizationCoreCompetenciesWhereInput> =
      Input.absent(),
  val _and: Input<List<OrganizationCoreBaseCompetenciesWhereInput>> = Input.absent(),
  val _or: Input<List<OrganizationCoreBaseCompetenciesWhereInput>> = Input.absent(),
  val _not: Input<OrganizationCoreBaseCompetenciesWhereInput> = Input.absent()
) : InputType {
  /**
   * Each block checks defined first. A defined Input that holds null still writes its key, with a
   * null object, which is not the same as leaving the key out.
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
    if (organization_core_comptencies_id.defined) {
      writer.writeObject("organization_core_comptencies_id",
          organization_core_comptencies_id.value?.marshaller())
    }
    if (core_base_competency_code.defined) {
      writer.writeObject("core_base_competency_code", core_base_competency_code.value?.marshaller())
    }
    if (core_base_competency_name.defined) {
      writer.writeObject("core_base_competency_name", core_base_competency_name.value?.marshaller())
    }
    if (core_base_material.defined) {
      writer.writeObject("core_base_material", core_base_material.value?.marshaller())
    }
    if (core_base_duration.defined) {
      writer.writeObject("core_base_duration", core_base_duration.value?.marshaller())
    }
    if (core_base_learning_activity.defined) {
      writer.writeObject("core_base_learning_activity",
          core_base_learning_activity.value?.marshaller())
    }
    if (core_base_assessment.defined) {
      writer.writeObject("core_base_assessment", core_base_assessment.value?.marshaller())
    }
    if (core_base_learning_resources.defined) {
      writer.writeObject("core_base_learning_resources",
          core_base_learning_resources.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (organization_subject_id.defined) {
      writer.writeObject("organization_subject_id", organization_subject_id.value?.marshaller())
    }
    // The nested where-input for the related subject writes its own defined fields under this key,
    // which lets a filter reach across the relation.
    if (organization_subject_id_data.defined) {
      writer.writeObject("organization_subject_id_data",
          organization_subject_id_data.value?.marshaller())
    }
    if (organization_core_comptencies_id_data.defined) {
      writer.writeObject("organization_core_comptencies_id_data",
          organization_core_comptencies_id_data.value?.marshaller())
    }
    // Each element of the list is a complete filter of this same type, written by its own
    // marshaller, and a null element becomes a null entry. For example, two filters produce a
    // two-entry list. If the list itself is null, let is skipped and writeList receives null.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // _or is built the same way as _and and differs only in its key.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // _not holds a single filter of this type, so the recursion goes as deep as the caller nests
    // filters.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
