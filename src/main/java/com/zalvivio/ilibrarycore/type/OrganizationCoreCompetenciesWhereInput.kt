/*
 * Holds a where-filter for organization core competencies and writes it out through an Apollo
 * InputFieldMarshaller. Each field is wrapped in Input, so only fields marked defined are written,
 * and a defined field holding null is passed to the writer as null. Nested filters, and the _and,
 * _or and _not combinators, are written by calling their own marshallers.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class OrganizationCoreCompetenciesWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_subject_id: Input<UUIDComparisonInput> = Input.absent(),
  val competency_code: Input<IntComparisonInput> = Input.absent(),
  val competency_name: Input<StringComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_subject_id_data: Input<OrganizationSubjectsWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationCoreCompetenciesWhereInput>> = Input.absent(),
  val _or: Input<List<OrganizationCoreCompetenciesWhereInput>> = Input.absent(),
  val _not: Input<OrganizationCoreCompetenciesWhereInput> = Input.absent()
) : InputType {
  /**
   * The lambda runs only when a writer invokes it, and it checks the fields in their declared
   * order.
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
    if (organization_subject_id.defined) {
      writer.writeObject("organization_subject_id", organization_subject_id.value?.marshaller())
    }
    if (competency_code.defined) {
      writer.writeObject("competency_code", competency_code.value?.marshaller())
    }
    if (competency_name.defined) {
      writer.writeObject("competency_name", competency_name.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    // This filters on the related subject record, so its contents come from the
    // OrganizationSubjectsWhereInput marshaller.
    if (organization_subject_id_data.defined) {
      writer.writeObject("organization_subject_id_data",
          organization_subject_id_data.value?.marshaller())
    }
    // Elements are written in list order, each through its own marshaller. For example, an _and
    // holding two filters yields a two-element list whose items may nest further combinators.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { _arg0 ->
        InputFieldWriter.ListWriter { _listItemWriter ->
          _arg0.forEach { _item0 ->
            _listItemWriter.writeObject(_item0?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _arg0 ->
        InputFieldWriter.ListWriter { _listItemWriter ->
          _arg0.forEach { _item0 ->
            _listItemWriter.writeObject(_item0?.marshaller())
          }
        }
      })
    }
    // Unlike _and and _or, _not wraps one filter rather than a list.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
