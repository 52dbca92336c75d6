/*
 * Turns a question-level filter into GraphQL input fields, writing only the conditions the caller
 * set. Each field wraps its value in Input, and marshaller checks defined first, so absent
 * conditions never reach the request. Comparison fields hand off to their own marshallers, while
 * _and, _or and _not recurse into this type, so filters can nest to any depth.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Filter conditions for question levels, with nested _and, _or and _not expressions.
 */
data class QuestionLevelsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val level_name: Input<StringComparisonInput> = Input.absent(),
  val level_weight: Input<IntComparisonInput> = Input.absent(),
  val level_description: Input<StringComparisonInput> = Input.absent(),
  val questions_question_level_id_list: Input<QuestionsWhereInput> = Input.absent(),
  val _and: Input<List<QuestionLevelsWhereInput>> = Input.absent(),
  val _or: Input<List<QuestionLevelsWhereInput>> = Input.absent(),
  val _not: Input<QuestionLevelsWhereInput> = Input.absent()
) : InputType {
  /**
   * Fields are written in declaration order. A field set to null is still defined, so the writer
   * gets null for it instead of skipping it.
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
    if (level_name.defined) {
      writer.writeObject("level_name", level_name.value?.marshaller())
    }
    if (level_weight.defined) {
      writer.writeObject("level_weight", level_weight.value?.marshaller())
    }
    if (level_description.defined) {
      writer.writeObject("level_description", level_description.value?.marshaller())
    }
    if (questions_question_level_id_list.defined) {
      writer.writeObject("questions_question_level_id_list", questions_question_level_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // For a defined but null list, let yields null and writeList gets no ListWriter. Otherwise
      // each nested filter is written through its own marshaller.
      writer.writeList("_and", _and.value?.let { listItems->
        InputFieldWriter.ListWriter { listItemWriter ->
          listItems.forEach { listItem ->
            listItemWriter.writeObject(listItem?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { listItems->
        InputFieldWriter.ListWriter { listItemWriter ->
          listItems.forEach { listItem ->
            listItemWriter.writeObject(listItem?.marshaller())
          }
        }
      })
    }
    // _not holds one filter, not a list, so it goes through writeObject like the comparison
    // fields.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
