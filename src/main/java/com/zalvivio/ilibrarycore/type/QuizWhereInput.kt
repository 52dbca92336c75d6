/*
 * Describes a filter over quiz records as an Apollo GraphQL input object and turns it into request
 * variables. Each constructor parameter wraps one condition in Input, and the marshaller walks all
 * of them in declaration order, writing a key only for those the caller marked defined. Scalar
 * columns delegate to comparison input types, relation fields delegate to the WhereInput types of
 * related records, and _and, _or and _not hold further QuizWhereInput values, so one instance can
 * describe a boolean tree nested as deeply as the caller builds it. Instances are immutable, so a
 * filter is built with named arguments or changed through copy.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a caller names only the conditions it wants, and
 * QuizWhereInput() with no arguments serializes to an object with no keys at all. Comparison types
 * follow the column kind: UUID, DateTime, String, Int, Float, Boolean or JSON comparison inputs,
 * each written by its own marshaller.
 */
data class QuizWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val quiz_code: Input<StringComparisonInput> = Input.absent(),
  val quiz_title: Input<StringComparisonInput> = Input.absent(),
  val quiz_start: Input<DateTimeComparisonInput> = Input.absent(),
  val quiz_end: Input<DateTimeComparisonInput> = Input.absent(),
  val number_of_question_old: Input<IntComparisonInput> = Input.absent(),
  val quiz_created_by: Input<UUIDComparisonInput> = Input.absent(),
  val quiz_image_url: Input<StringComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val quiz_level_summary: Input<JSONComparisonInput> = Input.absent(),
  val quiz_description: Input<StringComparisonInput> = Input.absent(),
  val quiz_image_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val subject: Input<JSONComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val price: Input<IntComparisonInput> = Input.absent(),
  val is_free: Input<BooleanComparisonInput> = Input.absent(),
  val grade_level: Input<IntComparisonInput> = Input.absent(),
  val average_rating: Input<FloatComparisonInput> = Input.absent(),
  val reward_point: Input<IntComparisonInput> = Input.absent(),
  val personal_discount_percentage: Input<IntComparisonInput> = Input.absent(),
  val personal_discount_amount: Input<IntComparisonInput> = Input.absent(),
  val quiz_type: Input<StringComparisonInput> = Input.absent(),
  val school_category: Input<StringComparisonInput> = Input.absent(),
  val quiz_duration: Input<IntComparisonInput> = Input.absent(),
  val is_random: Input<BooleanComparisonInput> = Input.absent(),
  val quiz_category: Input<StringComparisonInput> = Input.absent(),
  val institution_discount_percentage: Input<IntComparisonInput> = Input.absent(),
  val institution_discount_amount: Input<IntComparisonInput> = Input.absent(),
  val number_of_question: Input<JSONComparisonInput> = Input.absent(),
  val competence: Input<JSONComparisonInput> = Input.absent(),
  val weight: Input<JSONComparisonInput> = Input.absent(),
  val quiz_created_by_data: Input<UsersWhereInput> = Input.absent(),
  val quiz_answers_quiz_id_list: Input<QuizAnswersWhereInput> = Input.absent(),
  val quiz_details_quiz_id_list: Input<QuizDetailsWhereInput> = Input.absent(),
  val quiz_detail_types_quiz_id_list: Input<QuizDetailTypesWhereInput> = Input.absent(),
  val quiz_type_user_bindings_quiz_id_list: Input<QuizTypeUserBindingsWhereInput> = Input.absent(),
  val quiz_image_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val quiz_references_quiz_id_list: Input<QuizReferencesWhereInput> = Input.absent(),
  val quiz_ratings_quiz_id_list: Input<QuizRatingsWhereInput> = Input.absent(),
  val quiz_results_quiz_id_list: Input<QuizResultsWhereInput> = Input.absent(),
  val user_quiz_quiz_id_list: Input<UserQuizWhereInput> = Input.absent(),
  val quiz_vouchers_quiz_id_list: Input<QuizVouchersWhereInput> = Input.absent(),
  val quiz_answer_matchings_quiz_id_list: Input<QuizAnswerMatchingsWhereInput> = Input.absent(),
  val quiz_essay_answers_quiz_id_list: Input<QuizEssayAnswersWhereInput> = Input.absent(),
  val quiz_achievements_quiz_id_list: Input<QuizAchievementsWhereInput> = Input.absent(),
  val _and: Input<List<QuizWhereInput>> = Input.absent(),
  val _or: Input<List<QuizWhereInput>> = Input.absent(),
  val _not: Input<QuizWhereInput> = Input.absent()
) : InputType {
  // The returned marshaller captures this instance and does nothing until the writer invokes it.
  // Each field is then checked on its own, so the written object holds exactly the defined fields,
  // in parameter order. For example, with only price and _or set, the writer receives the key
  // price, then the key _or, and nothing else.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // The defined flag separates not sending a field from sending it as null. A defined Input
      // that holds null still reaches writeObject, with a null marshaller from the safe call. An
      // absent Input writes no key at all.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (quiz_code.defined) {
      writer.writeObject("quiz_code", quiz_code.value?.marshaller())
    }
    if (quiz_title.defined) {
      writer.writeObject("quiz_title", quiz_title.value?.marshaller())
    }
    if (quiz_start.defined) {
      writer.writeObject("quiz_start", quiz_start.value?.marshaller())
    }
    if (quiz_end.defined) {
      writer.writeObject("quiz_end", quiz_end.value?.marshaller())
    }
    if (number_of_question_old.defined) {
      writer.writeObject("number_of_question_old", number_of_question_old.value?.marshaller())
    }
    if (quiz_created_by.defined) {
      writer.writeObject("quiz_created_by", quiz_created_by.value?.marshaller())
    }
    if (quiz_image_url.defined) {
      writer.writeObject("quiz_image_url", quiz_image_url.value?.marshaller())
    }
    if (is_active.defined) {
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (quiz_level_summary.defined) {
      writer.writeObject("quiz_level_summary", quiz_level_summary.value?.marshaller())
    }
    if (quiz_description.defined) {
      writer.writeObject("quiz_description", quiz_description.value?.marshaller())
    }
    if (quiz_image_file_id.defined) {
      writer.writeObject("quiz_image_file_id", quiz_image_file_id.value?.marshaller())
    }
    if (subject.defined) {
      writer.writeObject("subject", subject.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (price.defined) {
      writer.writeObject("price", price.value?.marshaller())
    }
    if (is_free.defined) {
      writer.writeObject("is_free", is_free.value?.marshaller())
    }
    if (grade_level.defined) {
      writer.writeObject("grade_level", grade_level.value?.marshaller())
    }
    if (average_rating.defined) {
      writer.writeObject("average_rating", average_rating.value?.marshaller())
    }
    if (reward_point.defined) {
      writer.writeObject("reward_point", reward_point.value?.marshaller())
    }
    if (personal_discount_percentage.defined) {
      writer.writeObject("personal_discount_percentage", personal_discount_percentage.value?.marshaller())
    }
    if (personal_discount_amount.defined) {
      writer.writeObject("personal_discount_amount", personal_discount_amount.value?.marshaller())
    }
    if (quiz_type.defined) {
      writer.writeObject("quiz_type", quiz_type.value?.marshaller())
    }
    if (school_category.defined) {
      writer.writeObject("school_category", school_category.value?.marshaller())
    }
    if (quiz_duration.defined) {
      writer.writeObject("quiz_duration", quiz_duration.value?.marshaller())
    }
    if (is_random.defined) {
      writer.writeObject("is_random", is_random.value?.marshaller())
    }
    if (quiz_category.defined) {
      writer.writeObject("quiz_category", quiz_category.value?.marshaller())
    }
    if (institution_discount_percentage.defined) {
      writer.writeObject("institution_discount_percentage", institution_discount_percentage.value?.marshaller())
    }
    if (institution_discount_amount.defined) {
      writer.writeObject("institution_discount_amount", institution_discount_amount.value?.marshaller())
    }
    if (number_of_question.defined) {
      writer.writeObject("number_of_question", number_of_question.value?.marshaller())
    }
    if (competence.defined) {
      writer.writeObject("competence", competence.value?.marshaller())
    }
    if (weight.defined) {
      writer.writeObject("weight", weight.value?.marshaller())
    }
    // From here on, the fields filter through related records. Each delegates to that record
    // type's own WhereInput marshaller, which applies the same defined check to its fields, so
    // nested conditions are written recursively.
    if (quiz_created_by_data.defined) {
      writer.writeObject("quiz_created_by_data", quiz_created_by_data.value?.marshaller())
    }
    if (quiz_answers_quiz_id_list.defined) {
      writer.writeObject("quiz_answers_quiz_id_list", quiz_answers_quiz_id_list.value?.marshaller())
    }
    if (quiz_details_quiz_id_list.defined) {
      writer.writeObject("quiz_details_quiz_id_list", quiz_details_quiz_id_list.value?.marshaller())
    }
    if (quiz_detail_types_quiz_id_list.defined) {
      writer.writeObject("quiz_detail_types_quiz_id_list", quiz_detail_types_quiz_id_list.value?.marshaller())
    }
    if (quiz_type_user_bindings_quiz_id_list.defined) {
      writer.writeObject("quiz_type_user_bindings_quiz_id_list",
          quiz_type_user_bindings_quiz_id_list.value?.marshaller())
    }
    if (quiz_image_file_id_data.defined) {
      writer.writeObject("quiz_image_file_id_data", quiz_image_file_id_data.value?.marshaller())
    }
    if (quiz_references_quiz_id_list.defined) {
      writer.writeObject("quiz_references_quiz_id_list", quiz_references_quiz_id_list.value?.marshaller())
    }
    if (quiz_ratings_quiz_id_list.defined) {
      writer.writeObject("quiz_ratings_quiz_id_list", quiz_ratings_quiz_id_list.value?.marshaller())
    }
    if (quiz_results_quiz_id_list.defined) {
      writer.writeObject("quiz_results_quiz_id_list", quiz_results_quiz_id_list.value?.marshaller())
    }
    if (user_quiz_quiz_id_list.defined) {
      writer.writeObject("user_quiz_quiz_id_list", user_quiz_quiz_id_list.value?.marshaller())
    }
    if (quiz_vouchers_quiz_id_list.defined) {
      writer.writeObject("quiz_vouchers_quiz_id_list", quiz_vouchers_quiz_id_list.value?.marshaller())
    }
    if (quiz_answer_matchings_quiz_id_list.defined) {
      writer.writeObject("quiz_answer_matchings_quiz_id_list", quiz_answer_matchings_quiz_id_list.value?.marshaller())
    }
    if (quiz_essay_answers_quiz_id_list.defined) {
      writer.writeObject("quiz_essay_answers_quiz_id_list", quiz_essay_answers_quiz_id_list.value?.marshaller())
    }
    if (quiz_achievements_quiz_id_list.defined) {
      writer.writeObject("quiz_achievements_quiz_id_list", quiz_achievements_quiz_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // The list goes through a ListWriter that calls writeObject once per element with that
      // element's marshaller, so each element becomes a nested filter object, kept in list order.
      // An empty list still writes the _and key with no items. A defined list whose value is null
      // passes null to writeList instead of a ListWriter.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { it -> listItemWriter.writeObject(it?.marshaller()) }
        }})
    }
    // Built the same way as _and but under the key _or; each element again runs this same
    // marshaller, so the branches can themselves contain _and, _or or _not.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { it -> listItemWriter.writeObject(it?.marshaller()) }
        }})
    }
    // _not holds a single nested filter rather than a list, so it uses writeObject like the field
    // conditions. Its marshaller recurses into this method for the inner QuizWhereInput.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
