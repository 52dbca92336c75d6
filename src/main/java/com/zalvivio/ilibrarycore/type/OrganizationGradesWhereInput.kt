/*
 * Builds a filter object for grade records and serializes it into a GraphQL input map through
 * Apollo's marshaller interface. Each constructor parameter wraps one condition in an Input, and
 * the marshaller writes only those the caller defined, under keys spelled exactly like the
 * properties. Scalar columns take comparison inputs. The *_data parameters take where-inputs of
 * other types, and _and, _or and _not take this same type. So one filter can nest into a tree that
 * serializes recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a caller names only the conditions it needs. For
 * example, OrganizationGradesWhereInput(grade_level = Input.fromNullable(gradeFilter)) serializes
 * to a map holding the single key grade_level. Being a data class, two filters with equal Inputs
 * compare equal.
 */
data class OrganizationGradesWhereInput(
	val id: Input<UUIDComparisonInput> = Input.absent(),
	val created_at: Input<DateTimeComparisonInput> = Input.absent(),
	val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
	val organization_id: Input<UUIDComparisonInput> = Input.absent(),
	val organization_year_academic_id: Input<UUIDComparisonInput> = Input.absent(),
	val school_grade_major_id: Input<UUIDComparisonInput> = Input.absent(),
	val grade_name: Input<StringComparisonInput> = Input.absent(),
	val description: Input<StringComparisonInput> = Input.absent(),
	val school_grade_type: Input<IntComparisonInput> = Input.absent(),
	val school_grade_scope: Input<IntComparisonInput> = Input.absent(),
	val banner_url: Input<StringComparisonInput> = Input.absent(),
	val grade_level: Input<IntComparisonInput> = Input.absent(),
	val homeroom_teacher_id: Input<UUIDComparisonInput> = Input.absent(),
	val responsible_person_id: Input<UUIDComparisonInput> = Input.absent(),
	val banner_file_id: Input<UUIDComparisonInput> = Input.absent(),
	val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
	val banner_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
	val homeroom_teacher_id_data: Input<UsersWhereInput> = Input.absent(),
	val responsible_person_id_data: Input<UsersWhereInput> = Input.absent(),
	val school_grade_major_id_data: Input<OrganizationGradeMajorsWhereInput> = Input.absent(),
	val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
	val organization_year_academic_id_data: Input<OrganizationYearAcademicsWhereInput> = Input.absent(),
	val _and: Input<List<OrganizationGradesWhereInput?>> = Input.absent(),
	val _or: Input<List<OrganizationGradesWhereInput?>> = Input.absent(),
	val _not: Input<OrganizationGradesWhereInput> = Input.absent()
) : InputType {
	// Returns a lambda instead of writing at once, so nothing is serialized until Apollo hands it
	// a writer. Each call to the writer then runs the same fixed sequence of checks, in
	// declaration order.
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
	    if (organization_id.defined) {
	      writer.writeObject("organization_id", organization_id.value?.marshaller())
	    }
	    if (organization_year_academic_id.defined) {
	      writer.writeObject("organization_year_academic_id",
	          organization_year_academic_id.value?.marshaller())
	    }
	    if (school_grade_major_id.defined) {
	      writer.writeObject("school_grade_major_id", school_grade_major_id.value?.marshaller())
	    }
	    if (grade_name.defined) {
	      writer.writeObject("grade_name", grade_name.value?.marshaller())
	    }
	    if (description.defined) {
	      writer.writeObject("description", description.value?.marshaller())
	    }
	    if (school_grade_type.defined) {
	      writer.writeObject("school_grade_type", school_grade_type.value?.marshaller())
	    }
	    if (school_grade_scope.defined) {
	      writer.writeObject("school_grade_scope", school_grade_scope.value?.marshaller())
	    }
	    if (banner_url.defined) {
	      writer.writeObject("banner_url", banner_url.value?.marshaller())
	    }
	    if (grade_level.defined) {
	      writer.writeObject("grade_level", grade_level.value?.marshaller())
	    }
	    if (homeroom_teacher_id.defined) {
	      writer.writeObject("homeroom_teacher_id", homeroom_teacher_id.value?.marshaller())
	    }
	    if (responsible_person_id.defined) {
	      writer.writeObject("responsible_person_id", responsible_person_id.value?.marshaller())
	    }
	    if (banner_file_id.defined) {
	      writer.writeObject("banner_file_id", banner_file_id.value?.marshaller())
	    }
	    if (deleted_at.defined) {
	      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
	    }
	    // Related-record filters serialize through their own marshallers, so the writer descends
	    // into the nested object's fields at this key.
	    if (banner_file_id_data.defined) {
	      writer.writeObject("banner_file_id_data", banner_file_id_data.value?.marshaller())
	    }
	    if (homeroom_teacher_id_data.defined) {
	      writer.writeObject("homeroom_teacher_id_data", homeroom_teacher_id_data.value?.marshaller())
	    }
	    if (responsible_person_id_data.defined) {
	      writer.writeObject("responsible_person_id_data",
	          responsible_person_id_data.value?.marshaller())
	    }
	    if (school_grade_major_id_data.defined) {
	      writer.writeObject("school_grade_major_id_data",
	          school_grade_major_id_data.value?.marshaller())
	    }
	    if (organization_id_data.defined) {
	      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
	    }
	    if (organization_year_academic_id_data.defined) {
	      writer.writeObject("organization_year_academic_id_data",
	          organization_year_academic_id_data.value?.marshaller())
	    }
	    // A defined but null list passes null to writeList instead of a ListWriter. Inside a
	    // non-null list, each null element still becomes one null item, so the list length is
	    // kept: [a, null] writes two entries.
	    if (_and.defined) {
	      writer.writeList("_and", _and.value?.let { list ->
	        InputFieldWriter.ListWriter { listItemWriter ->
	          for (value in list) {
	            // Each element's own marshaller runs here, so nested _and or _or filters serialize
	            // recursively to any depth.
	            listItemWriter.writeObject(value?.marshaller())
	          }
	        }})
	    }
	    // Written exactly like _and, with the same null rules, only under a different key.
	    if (_or.defined) {
	      writer.writeList("_or", _or.value?.let { list ->
	        InputFieldWriter.ListWriter { listItemWriter ->
	          for (value in list) {
	            listItemWriter.writeObject(value?.marshaller())
	          }
	        }})
	    }
	    // Unlike _and and _or, this takes one nested filter rather than a list. It is written
	    // through writeObject like the scalar conditions.
	    if (_not.defined) {
	      writer.writeObject("_not", _not.value?.marshaller())
	    }
	  }
}
