/*
 * Serializes a question-matching filter into GraphQL input, emitting a field only when its Input
 * is defined. Comparison conditions delegate to their own input types' marshallers.
 * question_id_data nests a QuestionsWhereInput filter, and _and, _or and _not recurse into this
 * type for combined conditions.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Filter conditions for question matchings, with nested _and, _or and _not expressions.
 */
data class QuestionMatchingsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val question_id: Input<UUIDComparisonInput> = Input.absent(),
  val rows: Input<JSONComparisonInput> = Input.absent(),
  val columns: Input<JSONComparisonInput> = Input.absent(),
  val question_id_data: Input<QuestionsWhereInput> = Input.absent(),
  val _and: Input<List<QuestionMatchingsWhereInput>> = Input.absent(),
  val _or: Input<List<QuestionMatchingsWhereInput>> = Input.absent(),
  val _not: Input<QuestionMatchingsWhereInput> = Input.absent()
) : InputType {
  /**
   * An absent Input is skipped entirely. An Input set to null is still written, with a null value
   * in place of a marshaller.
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
    if (question_id.defined) {
      writer.writeObject("question_id", question_id.value?.marshaller())
    }
    // rows and columns are matched through JSON comparison inputs, not string comparisons.
    if (rows.defined) {
      writer.writeObject("rows", rows.value?.marshaller())
    }
    if (columns.defined) {
      writer.writeObject("columns", columns.value?.marshaller())
    }
    if (question_id_data.defined) {
      writer.writeObject("question_id_data", question_id_data.value?.marshaller())
    }
    // A null list reaches writeList as null. Otherwise each nested filter writes itself through
    // its own marshaller inside the ListWriter.
    if (_and.defined) {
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
    // A single negated filter is written as one object, not as a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
