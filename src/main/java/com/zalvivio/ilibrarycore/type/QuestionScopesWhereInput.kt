/*
 * Serializes a filter on question scope rows for use as a GraphQL variable. Each of the seven
 * properties is an Input that starts absent. marshaller emits the defined ones in declaration
 * order, using a string comparison for name, a UUID comparison for id and date-time comparisons
 * for both timestamps.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter rows from the table "question_scopes". Only the fields a caller sets are
 * sent; _and, _or and _not nest this same type.
 */
data class QuestionScopesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val name: Input<StringComparisonInput> = Input.absent(),
  val _and: Input<List<QuestionScopesWhereInput?>> = Input.absent(),
  val _or: Input<List<QuestionScopesWhereInput?>> = Input.absent(),
  val _not: Input<QuestionScopesWhereInput> = Input.absent()
) : InputType {
  /**
   * If only name is set, six of the seven checks are skipped and the output holds one key, "name".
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
    if (name.defined) {
      writer.writeObject("name", name.value?.marshaller())
    }
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // A defined _or whose value is null reaches writeList as null, because the let block never
    // runs.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // _not is written last, after both list fields.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
