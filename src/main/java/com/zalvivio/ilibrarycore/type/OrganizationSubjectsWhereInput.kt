/*
 * Builds a filter object for organization subjects and serializes it into a GraphQL input through
 * the Apollo writer. Each property is an Input wrapper, so a caller can leave it absent, set it to
 * null, or give it a comparison or nested filter. The marshaller writes only the defined
 * properties, which lets a query send just the conditions it sets. The _and, _or and _not
 * properties hold this same type, so filters can nest to any depth.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a plain OrganizationSubjectsWhereInput() writes an
 * empty object.
 */
data class OrganizationSubjectsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val subject_name: Input<StringComparisonInput> = Input.absent(),
  val subject_price: Input<IntComparisonInput> = Input.absent(),
  val kkm: Input<IntComparisonInput> = Input.absent(),
  val grade_level: Input<IntComparisonInput> = Input.absent(),
  val school_category: Input<StringComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val book_mandatory_subjects_subject_id_list: Input<BookMandatorySubjectsWhereInput> =
      Input.absent(),
  val multimedia_mandatory_subjects_subject_id_list:
      Input<MultimediaMandatorySubjectsWhereInput> = Input.absent(),
  val quiz_achievements_subject_id_list: Input<QuizAchievementsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationSubjectsWhereInput?>> = Input.absent(),
  val _or: Input<List<OrganizationSubjectsWhereInput?>> = Input.absent(),
  val _not: Input<OrganizationSubjectsWhereInput> = Input.absent()
) : InputType {
  /**
   * The writer calls this lambda and receives the fields in declaration order; nested filters are
   * serialized when the writer calls their own marshallers.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // A defined Input holding null gives a null marshaller here, so the field is sent as an
      // explicit null, while an absent Input is skipped entirely.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (subject_name.defined) {
      writer.writeObject("subject_name", subject_name.value?.marshaller())
    }
    if (subject_price.defined) {
      writer.writeObject("subject_price", subject_price.value?.marshaller())
    }
    if (kkm.defined) {
      writer.writeObject("kkm", kkm.value?.marshaller())
    }
    if (grade_level.defined) {
      writer.writeObject("grade_level", grade_level.value?.marshaller())
    }
    if (school_category.defined) {
      writer.writeObject("school_category", school_category.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    // These three fields filter by related records, using each related type's own where-input.
    if (book_mandatory_subjects_subject_id_list.defined) {
      writer.writeObject("book_mandatory_subjects_subject_id_list",
          book_mandatory_subjects_subject_id_list.value?.marshaller())
    }
    if (multimedia_mandatory_subjects_subject_id_list.defined) {
      writer.writeObject("multimedia_mandatory_subjects_subject_id_list",
          multimedia_mandatory_subjects_subject_id_list.value?.marshaller())
    }
    if (quiz_achievements_subject_id_list.defined) {
      writer.writeObject("quiz_achievements_subject_id_list",
          quiz_achievements_subject_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // A null list is written as a null field; each null element becomes a null item, and every
      // other element marshals recursively.
      writer.writeList("_and", _and.value?.let { _andItem -> InputFieldWriter.ListWriter { listItemWriter ->
        _andItem.forEach { listItemWriter.writeObject(it?.marshaller()) }
      } })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _orItem -> InputFieldWriter.ListWriter { listItemWriter ->
        _orItem.forEach { listItemWriter.writeObject(it?.marshaller()) }
      } })
    }
    // _not wraps one nested filter instead of a list, so it uses writeObject like the plain
    // fields.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
