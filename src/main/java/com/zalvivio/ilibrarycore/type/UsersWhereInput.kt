/*
 * Serializes a filter on user rows for a GraphQL request. The class has 33 Inputs: 27 column
 * comparisons, 3 nested filters on related tables, and the _and, _or and _not combinators.
 * marshaller() writes them in declaration order, and only those that are defined. Each column uses
 * the comparison type that matches its data: UUID, date-time, JSON, string, boolean or integer.
 * Each comparison is written by that type's marshaller. The combinators recurse into this class,
 * so a filter can nest as deep as the caller builds it.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter rows from the table "users". Only the fields a caller sets are
 * sent; _and, _or and _not nest this same type.
 */
data class UsersWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val district_id: Input<UUIDComparisonInput> = Input.absent(),
  val avatar_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val regency_id: Input<UUIDComparisonInput> = Input.absent(),
  val deactivated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val roles: Input<JSONComparisonInput> = Input.absent(),
  val email: Input<StringComparisonInput> = Input.absent(),
  val social_ids: Input<JSONComparisonInput> = Input.absent(),
  val verified: Input<BooleanComparisonInput> = Input.absent(),
  val fcm_tokens: Input<JSONComparisonInput> = Input.absent(),
  val name: Input<StringComparisonInput> = Input.absent(),
  val phone: Input<StringComparisonInput> = Input.absent(),
  val address: Input<StringComparisonInput> = Input.absent(),
  val avatar_url: Input<StringComparisonInput> = Input.absent(),
  val nik: Input<StringComparisonInput> = Input.absent(),
  val bio: Input<StringComparisonInput> = Input.absent(),
  val nisn: Input<StringComparisonInput> = Input.absent(),
  val gender: Input<StringComparisonInput> = Input.absent(),
  val province_id: Input<UUIDComparisonInput> = Input.absent(),
  val profession: Input<StringComparisonInput> = Input.absent(),
  val organization_category: Input<StringComparisonInput> = Input.absent(),
  val grade_level: Input<IntComparisonInput> = Input.absent(),
  val grade_major: Input<StringComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val user_info: Input<JSONComparisonInput> = Input.absent(),
  val district_id_data: Input<DistrictsWhereInput> = Input.absent(),
  val avatar_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val regency_id_data: Input<RegenciesWhereInput> = Input.absent(),
  val _and: Input<List<UsersWhereInput?>> = Input.absent(),
  val _or: Input<List<UsersWhereInput?>> = Input.absent(),
  val _not: Input<UsersWhereInput> = Input.absent()
) : InputType {
  // Every key is written through writeObject or writeList. Even a column such as email or
  // grade_level is sent as a comparison object, never as a bare value.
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
    if (district_id.defined) {
      writer.writeObject("district_id", district_id.value?.marshaller())
    }
    if (avatar_file_id.defined) {
      writer.writeObject("avatar_file_id", avatar_file_id.value?.marshaller())
    }
    if (regency_id.defined) {
      writer.writeObject("regency_id", regency_id.value?.marshaller())
    }
    if (deactivated_at.defined) {
      writer.writeObject("deactivated_at", deactivated_at.value?.marshaller())
    }
    if (roles.defined) {
      // roles, social_ids, fcm_tokens and user_info take a JSONComparisonInput, whose operators
      // come from that type's own marshaller.
      writer.writeObject("roles", roles.value?.marshaller())
    }
    if (email.defined) {
      // Text columns take StringComparisonInput. For example, email =
      // Input.fromNullable(StringComparisonInput(_eq = Input.fromNullable(x))) writes email as an
      // object holding only _eq.
      writer.writeObject("email", email.value?.marshaller())
    }
    if (social_ids.defined) {
      writer.writeObject("social_ids", social_ids.value?.marshaller())
    }
    if (verified.defined) {
      // verified is the only column compared through BooleanComparisonInput.
      writer.writeObject("verified", verified.value?.marshaller())
    }
    if (fcm_tokens.defined) {
      writer.writeObject("fcm_tokens", fcm_tokens.value?.marshaller())
    }
    if (name.defined) {
      writer.writeObject("name", name.value?.marshaller())
    }
    if (phone.defined) {
      writer.writeObject("phone", phone.value?.marshaller())
    }
    if (address.defined) {
      writer.writeObject("address", address.value?.marshaller())
    }
    if (avatar_url.defined) {
      writer.writeObject("avatar_url", avatar_url.value?.marshaller())
    }
    if (nik.defined) {
      writer.writeObject("nik", nik.value?.marshaller())
    }
    if (bio.defined) {
      writer.writeObject("bio", bio.value?.marshaller())
    }
    if (nisn.defined) {
      writer.writeObject("nisn", nisn.value?.marshaller())
    }
    if (gender.defined) {
      writer.writeObject("gender", gender.value?.marshaller())
    }
    if (province_id.defined) {
      // province_id and organization_id are compared by UUID only. Unlike district_id,
      // avatar_file_id and regency_id, they have no *_data nested filter here.
      writer.writeObject("province_id", province_id.value?.marshaller())
    }
    if (profession.defined) {
      writer.writeObject("profession", profession.value?.marshaller())
    }
    if (organization_category.defined) {
      writer.writeObject("organization_category", organization_category.value?.marshaller())
    }
    if (grade_level.defined) {
      // grade_level is the only column compared as an integer, through IntComparisonInput.
      writer.writeObject("grade_level", grade_level.value?.marshaller())
    }
    if (grade_major.defined) {
      writer.writeObject("grade_major", grade_major.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (user_info.defined) {
      writer.writeObject("user_info", user_info.value?.marshaller())
    }
    if (district_id_data.defined) {
      // The three *_data filters are written after all 27 column keys. Each nests another table's
      // where type, which can recurse in turn.
      writer.writeObject("district_id_data", district_id_data.value?.marshaller())
    }
    if (avatar_file_id_data.defined) {
      writer.writeObject("avatar_file_id_data", avatar_file_id_data.value?.marshaller())
    }
    if (regency_id_data.defined) {
      writer.writeObject("regency_id_data", regency_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // For example, _and with [a, b] writes a two-element list, where each user filter is
      // marshalled recursively. A null element goes out as a null object.
      writer.writeList("_and", _and.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_not.defined) {
      // _not writes one nested UsersWhereInput. Leaving it absent omits the key, which is not the
      // same as writing null.
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
