/*
 * Holds a filter for question subscopes and writes it as GraphQL input through Apollo's
 * marshaller. Each property is an Input wrapper: absent ones are skipped, and defined ones are
 * written even when their value is null. Nested filters and the _and, _or and _not combinators
 * write themselves through their own marshallers, so a tree of conditions is written depth-first
 * in the order the fields are declared.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Filter input for question subscopes. Only fields that are defined get written.
 */
data class QuestionSubscopesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val scope_id: Input<UUIDComparisonInput> = Input.absent(),
  val sub_scope_name: Input<StringComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val school_id: Input<UUIDComparisonInput> = Input.absent(),
  val reference_id: Input<UUIDComparisonInput> = Input.absent(),
  val scope_id_data: Input<QuestionScopesWhereInput> = Input.absent(),
  val questions_sub_scope_id_list: Input<QuestionsWhereInput> = Input.absent(),
  val school_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<QuestionSubscopesWhereInput>> = Input.absent(),
  val _or: Input<List<QuestionSubscopesWhereInput>> = Input.absent(),
  val _not: Input<QuestionSubscopesWhereInput> = Input.absent()
) : InputType {
  /**
   * Nothing is written here; the returned lambda runs only when the writer invokes it, and it
   * emits the fields in this fixed order.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // Input.optional(null) counts as defined, so the key is sent with a null marshaller rather
      // than being left out.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (scope_id.defined) {
      writer.writeObject("scope_id", scope_id.value?.marshaller())
    }
    if (sub_scope_name.defined) {
      writer.writeObject("sub_scope_name", sub_scope_name.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (school_id.defined) {
      writer.writeObject("school_id", school_id.value?.marshaller())
    }
    if (reference_id.defined) {
      writer.writeObject("reference_id", reference_id.value?.marshaller())
    }
    // A nested where-input recurses into its own marshaller, so conditions on related records sit
    // under this key.
    if (scope_id_data.defined) {
      writer.writeObject("scope_id_data", scope_id_data.value?.marshaller())
    }
    if (questions_sub_scope_id_list.defined) {
      writer.writeObject("questions_sub_scope_id_list",
          questions_sub_scope_id_list.value?.marshaller())
    }
    if (school_id_data.defined) {
      writer.writeObject("school_id_data", school_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list gives a null ListWriter; otherwise each element is written in order, and a
      // null element passes a null marshaller.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // Only one filter is nested here, not a list, and the recursion stops wherever that filter
    // leaves its own combinators absent.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
