/*
 * Describes one filter over question records as a GraphQL input object and writes it out through
 * Apollo's InputFieldMarshaller. Each of the forty constructor parameters is an Input wrapper that
 * starts absent, so a caller fills in only the conditions it needs. marshaller() walks the fields
 * in declaration order and emits a key only for defined ones. It hands each nested filter its own
 * marshaller so that the writer descends into it. equals, hashCode and toString cover the same
 * forty fields in the same order, so a parameter added to the constructor has to be added to all
 * four members.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * The parameters fall into groups by type. Plain columns take a comparison input: UUID, string,
 * date-time, boolean or int. The *_data parameters take the where-input of a single related
 * entity, and the *_list parameters take the where-input of a related collection. _and, _or and
 * _not take QuestionsWhereInput itself, so conditions can nest to any depth. The class holds only
 * vals and does no validation, so any mix of set and absent fields is accepted and passed through
 * unchanged.
 */
class QuestionsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val question_level_id: Input<UUIDComparisonInput> = Input.absent(),
  val question_source: Input<StringComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val question: Input<StringComparisonInput> = Input.absent(),
  val scope_id: Input<UUIDComparisonInput> = Input.absent(),
  val subject: Input<StringComparisonInput> = Input.absent(),
  val is_active: Input<BooleanComparisonInput> = Input.absent(),
  val sub_scope_id: Input<UUIDComparisonInput> = Input.absent(),
  val school_subject_id: Input<UUIDComparisonInput> = Input.absent(),
  val question_reference_id: Input<UUIDComparisonInput> = Input.absent(),
  val explanation: Input<StringComparisonInput> = Input.absent(),
  val question_type: Input<StringComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val allocation: Input<StringComparisonInput> = Input.absent(),
  val school_core_base_competency_id: Input<UUIDComparisonInput> = Input.absent(),
  val question_level: Input<StringComparisonInput> = Input.absent(),
  val question_points: Input<IntComparisonInput> = Input.absent(),
  val autocorrect: Input<BooleanComparisonInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val question_level_id_data: Input<QuestionLevelsWhereInput> = Input.absent(),
  val scope_id_data: Input<QuestionScopesWhereInput> = Input.absent(),
  val sub_scope_id_data: Input<QuestionSubscopesWhereInput> = Input.absent(),
  val question_discussions_question_id_list: Input<QuestionDiscussionsWhereInput> =
      Input.absent(),
  val quiz_details_question_id_list: Input<QuizDetailsWhereInput> = Input.absent(),
  val quiz_multiple_choices_question_id_list: Input<QuizMultipleChoicesWhereInput> = Input.absent(),
  val quiz_answers_question_id_list: Input<QuizAnswersWhereInput> = Input.absent(),
  val question_reference_id_data: Input<QuestionReferencesWhereInput> = Input.absent(),
  val question_reports_question_id_list: Input<QuestionReportsWhereInput> = Input.absent(),
  val question_matchings_question_id_list: Input<QuestionMatchingsWhereInput> = Input.absent(),
  val quiz_answer_matchings_question_id_list: Input<QuizAnswerMatchingsWhereInput> = Input.absent(),
  val essay_answer_keys_question_id_list: Input<EssayAnswerKeysWhereInput> = Input.absent(),
  val quiz_essay_answers_question_id_list: Input<QuizEssayAnswersWhereInput> = Input.absent(),
  val school_core_base_competency_id_data: Input<OrganizationCoreBaseCompetenciesWhereInput> =
      Input.absent(),
  val school_subject_id_data: Input<OrganizationSubjectsWhereInput> = Input.absent(),
  val _and: Input<List<QuestionsWhereInput?>?> = Input.absent(),
  val _or: Input<List<QuestionsWhereInput?>?> = Input.absent(),
  val _not: Input<QuestionsWhereInput> = Input.absent()
) : InputType {
  // Returns a lambda rather than writing anything now, and the fields are read only when that
  // marshaller is invoked with a writer. Keys come out in the order of the if blocks below, which
  // follows the constructor order. For example, an input with only is_active and _not set writes
  // is_active first and _not last, with no other keys between them.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // The nested comparison object is not written here. Its marshaller is passed instead, and
      // the writer runs it to produce the inner object.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      // Date-time fields follow the same pattern. Any formatting of the timestamps happens inside
      // DateTimeComparisonInput's marshaller, not in this class.
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (question_level_id.defined) {
      writer.writeObject("question_level_id", question_level_id.value?.marshaller())
    }
    if (question_source.defined) {
      writer.writeObject("question_source", question_source.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (question.defined) {
      writer.writeObject("question", question.value?.marshaller())
    }
    if (scope_id.defined) {
      writer.writeObject("scope_id", scope_id.value?.marshaller())
    }
    if (subject.defined) {
      writer.writeObject("subject", subject.value?.marshaller())
    }
    if (is_active.defined) {
      // Boolean filters are still written as objects, because is_active carries a
      // BooleanComparisonInput rather than a raw Boolean.
      writer.writeObject("is_active", is_active.value?.marshaller())
    }
    if (sub_scope_id.defined) {
      writer.writeObject("sub_scope_id", sub_scope_id.value?.marshaller())
    }
    if (school_subject_id.defined) {
      writer.writeObject("school_subject_id", school_subject_id.value?.marshaller())
    }
    if (question_reference_id.defined) {
      writer.writeObject("question_reference_id", question_reference_id.value?.marshaller())
    }
    if (explanation.defined) {
      writer.writeObject("explanation", explanation.value?.marshaller())
    }
    if (question_type.defined) {
      writer.writeObject("question_type", question_type.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (allocation.defined) {
      writer.writeObject("allocation", allocation.value?.marshaller())
    }
    if (school_core_base_competency_id.defined) {
      // The key string is written separately from the property name. Renaming the property alone
      // leaves the outgoing key unchanged, so the two must be kept in step by hand.
      writer.writeObject("school_core_base_competency_id",
          school_core_base_competency_id.value?.marshaller())
    }
    if (question_level.defined) {
      writer.writeObject("question_level", question_level.value?.marshaller())
    }
    if (question_points.defined) {
      // question_points is the only field among the forty that takes an IntComparisonInput.
      writer.writeObject("question_points", question_points.value?.marshaller())
    }
    if (autocorrect.defined) {
      writer.writeObject("autocorrect", autocorrect.value?.marshaller())
    }
    if (created_by_data.defined) {
      // From here on, the values are where-inputs of related records. Writing one runs another
      // class's marshaller, which may in turn write further nested filters.
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (question_level_id_data.defined) {
      writer.writeObject("question_level_id_data", question_level_id_data.value?.marshaller())
    }
    if (scope_id_data.defined) {
      writer.writeObject("scope_id_data", scope_id_data.value?.marshaller())
    }
    if (sub_scope_id_data.defined) {
      writer.writeObject("sub_scope_id_data", sub_scope_id_data.value?.marshaller())
    }
    if (question_discussions_question_id_list.defined) {
      // The *_list relations are written with writeObject, not writeList, because each one takes a
      // single where-input object rather than a list of them.
      writer.writeObject("question_discussions_question_id_list",
          question_discussions_question_id_list.value?.marshaller())
    }
    if (quiz_details_question_id_list.defined) {
      writer.writeObject("quiz_details_question_id_list",
          quiz_details_question_id_list.value?.marshaller())
    }
    if (quiz_multiple_choices_question_id_list.defined) {
      writer.writeObject("quiz_multiple_choices_question_id_list",
          quiz_multiple_choices_question_id_list.value?.marshaller())
    }
    if (quiz_answers_question_id_list.defined) {
      writer.writeObject("quiz_answers_question_id_list",
          quiz_answers_question_id_list.value?.marshaller())
    }
    if (question_reference_id_data.defined) {
      writer.writeObject("question_reference_id_data",
          question_reference_id_data.value?.marshaller())
    }
    if (question_reports_question_id_list.defined) {
      writer.writeObject("question_reports_question_id_list",
          question_reports_question_id_list.value?.marshaller())
    }
    if (question_matchings_question_id_list.defined) {
      writer.writeObject("question_matchings_question_id_list",
          question_matchings_question_id_list.value?.marshaller())
    }
    if (quiz_answer_matchings_question_id_list.defined) {
      writer.writeObject("quiz_answer_matchings_question_id_list",
          quiz_answer_matchings_question_id_list.value?.marshaller())
    }
    if (essay_answer_keys_question_id_list.defined) {
      writer.writeObject("essay_answer_keys_question_id_list",
          essay_answer_keys_question_id_list.value?.marshaller())
    }
    if (quiz_essay_answers_question_id_list.defined) {
      writer.writeObject("quiz_essay_answers_question_id_list",
          quiz_essay_answers_question_id_list.value?.marshaller())
    }
    if (school_core_base_competency_id_data.defined) {
      writer.writeObject("school_core_base_competency_id_data",
          school_core_base_competency_id_data.value?.marshaller())
    }
    if (school_subject_id_data.defined) {
      writer.writeObject("school_subject_id_data", school_subject_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // writeList gets a ListWriter only when the list itself is non-null; a defined Input holding
      // a null list passes null. Each element is written through its own marshaller, and a null
      // element produces writeObject(null). For example, setting _and to a list of two filters,
      // one on is_active and one on question_type, writes a two-element list whose items each
      // carry one key.
      writer.writeList("_and", _and.value?.let { listItems -> 
                InputFieldWriter.ListWriter { listItemWriter ->
                    listItems.forEach { listItem ->
                        listItemWriter.writeObject(listItem?.marshaller())
                    }
                }
            })
    }
    if (_or.defined) {
      // Uses the same list handling as _and; only the key and the source field differ. A change to
      // one of these two blocks usually needs the same change in the other.
      writer.writeList("_or", _or.value?.let { listItems -> 
                InputFieldWriter.ListWriter { listItemWriter ->
                    listItems.forEach { listItem ->
                        listItemWriter.writeObject(listItem?.marshaller())
                    }
                }
            })
    }
    if (_not.defined) {
      // _not takes one nested filter rather than a list, so it goes through writeObject like the
      // relation fields.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  // Checks identity first, then type, then compares the forty fields in declaration order. It
  // returns false at the first Input that differs, so two instances are equal only if every field
  // compares equal, absent ones included.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is QuestionsWhereInput) {
      return false
    }
    // input cannot be null here, because the is check above already returned false for null. The
    // !! assertions below therefore do not throw.
    val input = other as QuestionsWhereInput?
    if (id != input!!.id) {
      return false
    }
    if (created_at != input!!.created_at) {
      return false
    }
    if (updated_at != input!!.updated_at) {
      return false
    }
    if (question_level_id != input!!.question_level_id) {
      return false
    }
    if (question_source != input!!.question_source) {
      return false
    }
    if (created_by != input!!.created_by) {
      return false
    }
    if (question != input!!.question) {
      return false
    }
    if (scope_id != input!!.scope_id) {
      return false
    }
    if (subject != input!!.subject) {
      return false
    }
    if (is_active != input!!.is_active) {
      return false
    }
    if (sub_scope_id != input!!.sub_scope_id) {
      return false
    }
    if (school_subject_id != input!!.school_subject_id) {
      return false
    }
    if (question_reference_id != input!!.question_reference_id) {
      return false
    }
    if (explanation != input!!.explanation) {
      return false
    }
    if (question_type != input!!.question_type) {
      return false
    }
    if (deleted_at != input!!.deleted_at) {
      return false
    }
    if (allocation != input!!.allocation) {
      return false
    }
    if (school_core_base_competency_id != input!!.school_core_base_competency_id) {
      return false
    }
    if (question_level != input!!.question_level) {
      return false
    }
    if (question_points != input!!.question_points) {
      return false
    }
    if (autocorrect != input!!.autocorrect) {
      return false
    }
    if (created_by_data != input!!.created_by_data) {
      return false
    }
    if (question_level_id_data != input!!.question_level_id_data) {
      return false
    }
    if (scope_id_data != input!!.scope_id_data) {
      return false
    }
    if (sub_scope_id_data != input!!.sub_scope_id_data) {
      return false
    }
    if (question_discussions_question_id_list != input!!.question_discussions_question_id_list) {
      return false
    }
    if (quiz_details_question_id_list != input!!.quiz_details_question_id_list) {
      return false
    }
    if (quiz_multiple_choices_question_id_list != input!!.quiz_multiple_choices_question_id_list) {
      return false
    }
    if (quiz_answers_question_id_list != input!!.quiz_answers_question_id_list) {
      return false
    }
    if (question_reference_id_data != input!!.question_reference_id_data) {
      return false
    }
    if (question_reports_question_id_list != input!!.question_reports_question_id_list) {
      return false
    }
    if (question_matchings_question_id_list != input!!.question_matchings_question_id_list) {
      return false
    }
    if (quiz_answer_matchings_question_id_list !=
        input!!.quiz_answer_matchings_question_id_list) {
      return false
    }
    if (essay_answer_keys_question_id_list != input!!.essay_answer_keys_question_id_list) {
      return false
    }
    if (quiz_essay_answers_question_id_list != input!!.quiz_essay_answers_question_id_list) {
      return false
    }
    if (school_core_base_competency_id_data != input!!.school_core_base_competency_id_data) {
      return false
    }
    if (school_subject_id_data != input!!.school_subject_id_data) {
      return false
    }
    // The logical combinators are checked last, matching their position in the constructor, in
    // marshaller and in hashCode.
    if (_and != input!!._and) {
      return false
    }
    if (_or != input!!._or) {
      return false
    }
    if (_not != input!!._not) {
      return false
    }
    // This line is reached only when all forty pairs matched.
    return true
  }

  // Folds the forty field hashes with multiplier 31, starting from 0, in the same order as equals.
  // Inputs that are equal by equals therefore get the same hash, as long as Input's equals and
  // hashCode agree. With two fields of hashes a and b, the steps give 0*31+a = a, then a*31+b.
  // With forty fields, the first hash is multiplied by 31 thirty-nine times, and Int arithmetic
  // wraps on overflow rather than failing.
  override fun hashCode(): Int {
    var result = 0
    // Because result starts at 0, this step leaves result equal to the hash of id.
    result = result * 31 + id.hashCode()
    result = result * 31 + created_at.hashCode()
    result = result * 31 + updated_at.hashCode()
    result = result * 31 + question_level_id.hashCode()
    result = result * 31 + question_source.hashCode()
    result = result * 31 + created_by.hashCode()
    result = result * 31 + question.hashCode()
    result = result * 31 + scope_id.hashCode()
    result = result * 31 + subject.hashCode()
    result = result * 31 + is_active.hashCode()
    result = result * 31 + sub_scope_id.hashCode()
    result = result * 31 + school_subject_id.hashCode()
    result = result * 31 + question_reference_id.hashCode()
    result = result * 31 + explanation.hashCode()
    result = result * 31 + question_type.hashCode()
    result = result * 31 + deleted_at.hashCode()
    result = result * 31 + allocation.hashCode()
    result = result * 31 + school_core_base_competency_id.hashCode()
    result = result * 31 + question_level.hashCode()
    result = result * 31 + question_points.hashCode()
    result = result * 31 + autocorrect.hashCode()
    // Swapping two of these lines would change the resulting hash for most inputs. It would still
    // stay consistent with equals, because equals does not depend on field order.
    result = result * 31 + created_by_data.hashCode()
    result = result * 31 + question_level_id_data.hashCode()
    result = result * 31 + scope_id_data.hashCode()
    result = result * 31 + sub_scope_id_data.hashCode()
    result = result * 31 + question_discussions_question_id_list.hashCode()
    result = result * 31 + quiz_details_question_id_list.hashCode()
    result = result * 31 + quiz_multiple_choices_question_id_list.hashCode()
    result = result * 31 + quiz_answers_question_id_list.hashCode()
    result = result * 31 + question_reference_id_data.hashCode()
    result = result * 31 + question_reports_question_id_list.hashCode()
    result = result * 31 + question_matchings_question_id_list.hashCode()
    result = result * 31 + quiz_answer_matchings_question_id_list.hashCode()
    result = result * 31 + essay_answer_keys_question_id_list.hashCode()
    result = result * 31 + quiz_essay_answers_question_id_list.hashCode()
    result = result * 31 + school_core_base_competency_id_data.hashCode()
    result = result * 31 + school_subject_id_data.hashCode()
    result = result * 31 + _and.hashCode()
    result = result * 31 + _or.hashCode()
    // _not is added last, with no further multiply after it, so it forms the lowest-weighted term
    // of the result.
    result = result * 31 + _not.hashCode()
    return result
  }

  // Lists every field, absent ones included, by interpolating each Input's own toString. How an
  // absent value or a nested filter appears in the output therefore depends on that method.
  override fun toString(): String = "QuestionsWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, question_level_id=$question_level_id, question_source=$question_source, created_by=$created_by, question=$question, scope_id=$scope_id, subject=$subject, is_active=$is_active, sub_scope_id=$sub_scope_id, school_subject_id=$school_subject_id, question_reference_id=$question_reference_id, explanation=$explanation, question_type=$question_type, deleted_at=$deleted_at, allocation=$allocation, school_core_base_competency_id=$school_core_base_competency_id, question_level=$question_level, question_points=$question_points, autocorrect=$autocorrect, created_by_data=$created_by_data, question_level_id_data=$question_level_id_data, scope_id_data=$scope_id_data, sub_scope_id_data=$sub_scope_id_data, question_discussions_question_id_list=$question_discussions_question_id_list, quiz_details_question_id_list=$quiz_details_question_id_list, quiz_multiple_choices_question_id_list=$quiz_multiple_choices_question_id_list, quiz_answers_question_id_list=$quiz_answers_question_id_list, question_reference_id_data=$question_reference_id_data, question_reports_question_id_list=$question_reports_question_id_list, question_matchings_question_id_list=$question_matchings_question_id_list, quiz_answer_matchings_question_id_list=$quiz_answer_matchings_question_id_list, essay_answer_keys_question_id_list=$essay_answer_keys_question_id_list, quiz_essay_answers_question_id_list=$quiz_essay_answers_question_id_list, school_core_base_competency_id_data=$school_core_base_competency_id_data, school_subject_id_data=$school_subject_id_data, _and=$_and, _or=$_or, _not=$_not)"
}
