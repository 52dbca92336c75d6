/*
 * Builds a GraphQL where-filter for question references and serializes it through Apollo's input
 * marshalling. Each constructor property is an optional Input that defaults to absent, and the
 * marshaller writes only the properties that are defined, in declaration order. Scalar-column
 * filters delegate to comparison input types, while relation filters and the _and, _or and _not
 * combinators nest further where-inputs, so one call serializes the whole filter tree recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Input.absent() leaves a field out of the request entirely, which is different from an Input that
 * is defined but holds null.
 */
data class QuestionReferencesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val parent_id: Input<UUIDComparisonInput> = Input.absent(),
  val chapter: Input<StringComparisonInput> = Input.absent(),
  val school_subject_id: Input<UUIDComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val questions_question_reference_id_list: Input<QuestionsWhereInput> = Input.absent(),
  val parent_id_data: Input<QuestionReferencesWhereInput> = Input.absent(),
  val question_references_parent_id_list: Input<QuestionReferencesWhereInput> = Input.absent(),
  val question_reference_materials_question_reference_id_list: Input<QuestionReferenceMaterialsWhereInput> = Input.absent(),
  val school_subject_id_data: Input<OrganizationSubjectsWhereInput> = Input.absent(),
  val _and: Input<List<QuestionReferencesWhereInput?>> = Input.absent(),
  val _or: Input<List<QuestionReferencesWhereInput?>> = Input.absent(),
  val _not: Input<QuestionReferencesWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // When the Input is defined but holds null, the safe call passes null to the writer instead
      // of skipping the field.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (parent_id.defined) {
      writer.writeObject("parent_id", parent_id.value?.marshaller())
    }
    if (chapter.defined) {
      writer.writeObject("chapter", chapter.value?.marshaller())
    }
    if (school_subject_id.defined) {
      writer.writeObject("school_subject_id", school_subject_id.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    // Relation filters hand off to the related type's own marshaller, so nested conditions are
    // serialized by that type.
    if (questions_question_reference_id_list.defined) {
      writer.writeObject("questions_question_reference_id_list",
          questions_question_reference_id_list.value?.marshaller())
    }
    if (parent_id_data.defined) {
      // This nests the same input type, so the filter tree can be as deep as the caller builds it.
      writer.writeObject("parent_id_data", parent_id_data.value?.marshaller())
    }
    if (question_references_parent_id_list.defined) {
      writer.writeObject("question_references_parent_id_list",
          question_references_parent_id_list.value?.marshaller())
    }
    if (question_reference_materials_question_reference_id_list.defined) {
      writer.writeObject("question_reference_materials_question_reference_id_list",
          question_reference_materials_question_reference_id_list.value?.marshaller())
    }
    if (school_subject_id_data.defined) {
      writer.writeObject("school_subject_id_data", school_subject_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list is passed as null; otherwise each element is written in list order.
      writer.writeList("_and", _and.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach {
            // Null elements are kept as null entries, so the list length is preserved.
            listItemWriter.writeObject(it?.marshaller())
          }
        }
      })
    }
    // Serialized the same way as _and, differing only in the field name.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach {
            listItemWriter.writeObject(it?.marshaller())
          }
        }
      })
    }
    // Unlike _and and _or, _not takes a single nested filter rather than a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
