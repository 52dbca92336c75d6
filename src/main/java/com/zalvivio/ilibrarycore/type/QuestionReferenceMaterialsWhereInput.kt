/*
 * Builds the GraphQL filter for question reference materials, with comparison filters on its own
 * columns, nested filters on related references and users, and the _and, _or and _not combinators.
 * Each property is an Apollo Input, so a field that was never set stays absent and is left out of
 * the request. marshaller walks the fields in declaration order and hands each nested value to
 * that value's own marshaller, so combinators recurse through trees of this same type. equals,
 * hashCode and toString cover all fifteen properties so that instances behave as values.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a filter built with no arguments writes no fields
 * at all, and callers set only the conditions they need.
 */
class QuestionReferenceMaterialsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val question_reference_id: Input<UUIDComparisonInput> = Input.absent(),
  val material_id: Input<UUIDComparisonInput> = Input.absent(),
  val material_type: Input<StringComparisonInput> = Input.absent(),
  val page: Input<IntComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val updated_by: Input<UUIDComparisonInput> = Input.absent(),
  val question_reference_id_data: Input<QuestionReferencesWhereInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val updated_by_data: Input<UsersWhereInput> = Input.absent(),
  val _and: Input<List<QuestionReferenceMaterialsWhereInput>> = Input.absent(),
  val _or: Input<List<QuestionReferenceMaterialsWhereInput>> = Input.absent(),
  val _not: Input<QuestionReferenceMaterialsWhereInput> = Input.absent()
) : InputType {
  /**
   * The returned marshaller is lazy: nothing is written until Apollo calls it with a writer, and
   * it then reads the properties as they stand.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // Only an absent Input is skipped; a defined Input whose value is null still reaches the
      // writer, with a null marshaller.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (question_reference_id.defined) {
      writer.writeObject("question_reference_id", question_reference_id.value?.marshaller())
    }
    if (material_id.defined) {
      writer.writeObject("material_id", material_id.value?.marshaller())
    }
    if (material_type.defined) {
      writer.writeObject("material_type", material_type.value?.marshaller())
    }
    if (page.defined) {
      writer.writeObject("page", page.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (updated_by.defined) {
      writer.writeObject("updated_by", updated_by.value?.marshaller())
    }
    if (question_reference_id_data.defined) {
      writer.writeObject("question_reference_id_data", question_reference_id_data.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (updated_by_data.defined) {
      writer.writeObject("updated_by_data", updated_by_data.value?.marshaller())
    }
    if (_and.defined) {
      // Each list element is written through its own marshaller, so nesting depth in the request
      // matches the depth of the filter tree; an empty list is still written, just with no items.
      writer.writeList("_and", _and.value?.let { _and -> InputFieldWriter.ListWriter { listItemWriter ->
          _and.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // Built the same way as _and, with only the key differing, so a change to one should be
    // mirrored in the other.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _or -> InputFieldWriter.ListWriter { listItemWriter ->
          _or.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // Unlike the two list combinators, _not wraps a single nested filter and is written as one
    // object.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  /**
   * Compares the Input wrappers field by field through their own equals, so two filters are equal
   * only if every field matches, including which fields were set.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is QuestionReferenceMaterialsWhereInput) return false
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (question_reference_id != other.question_reference_id) return false
    if (material_id != other.material_id) return false
    if (material_type != other.material_type) return false
    if (page != other.page) return false
    if (created_by != other.created_by) return false
    if (updated_by != other.updated_by) return false
    if (question_reference_id_data != other.question_reference_id_data) return false
    if (created_by_data != other.created_by_data) return false
    if (updated_by_data != other.updated_by_data) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false
    return true
  }

  /**
   * Folds the same fifteen fields that equals compares, so equal filters hash alike; with two
   * fields a and b the result would be 31 * hash(a) + hash(b).
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + question_reference_id.hashCode()
    result = 31 * result + material_id.hashCode()
    result = 31 * result + material_type.hashCode()
    result = 31 * result + page.hashCode()
    result = 31 * result + created_by.hashCode()
    result = 31 * result + updated_by.hashCode()
    result = 31 * result + question_reference_id_data.hashCode()
    result = 31 * result + created_by_data.hashCode()
    result = 31 * result + updated_by_data.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Prints each Input wrapper rather than an unwrapped value.
   */
  override fun toString(): String = "QuestionReferenceMaterialsWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, question_reference_id=$question_reference_id, material_id=$material_id, material_type=$material_type, page=$page, created_by=$created_by, updated_by=$updated_by, question_reference_id_data=$question_reference_id_data, created_by_data=$created_by_data, updated_by_data=$updated_by_data, _and=$_and, _or=$_or, _not=$_not)"
}
