/*
 * Builds the variables object for a GraphQL user update, writing only the fields a caller has set.
 * Every property defaults to Input.absent(), so a caller sets just the fields to change and the
 * rest are left out of the request. When Apollo serializes the variables, marshaller() walks the
 * properties in declaration order. Each defined one goes to the writer method for its GraphQL
 * type.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * Properties typed Input<Any> hold custom scalars, so the compiler does not check their Kotlin
 * type; the CustomType passed in marshaller() decides how each is converted.
 */
data class UsersUpdateInput(
  val deactivated_at: Input<Any> = Input.absent(),
  val roles: Input<Any> = Input.absent(),
  val email: Input<String> = Input.absent(),
  val password: Input<String> = Input.absent(),
  val social_ids: Input<Any> = Input.absent(),
  val verified: Input<Boolean> = Input.absent(),
  val fcm_tokens: Input<Any> = Input.absent(),
  val name: Input<String> = Input.absent(),
  val phone: Input<String> = Input.absent(),
  val address: Input<String> = Input.absent(),
  val avatar_url: Input<String> = Input.absent(),
  val nik: Input<String> = Input.absent(),
  val bio: Input<String> = Input.absent(),
  val nisn: Input<String> = Input.absent(),
  val gender: Input<String> = Input.absent(),
  val district_id: Input<Any> = Input.absent(),
  val avatar_file_id: Input<Any> = Input.absent(),
  val province_id: Input<Any> = Input.absent(),
  val regency_id: Input<Any> = Input.absent(),
  val profession: Input<String> = Input.absent(),
  val organization_category: Input<String> = Input.absent(),
  val grade_level: Input<Int> = Input.absent(),
  val grade_major: Input<String> = Input.absent(),
  val organization_id: Input<Any> = Input.absent(),
  val user_info: Input<Any> = Input.absent()
) : InputType {
  /**
   * Each field is guarded by defined, not by a null check. So an absent field is skipped, while a
   * defined Input holding null is still written, sending an explicit null to the server.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
    if (deactivated_at.defined) {
      // DATETIME values are serialized by whatever adapter the Apollo client has for that custom
      // type.
      it.writeCustom("deactivated_at", CustomType.DATETIME, deactivated_at.value)
    }
    if (roles.defined) {
      // roles, social_ids, fcm_tokens and user_info all go out as the JSON custom type, so any
      // structure the JSON adapter accepts can be passed.
      it.writeCustom("roles", CustomType.JSON, roles.value)
    }
    if (email.defined) {
      it.writeString("email", email.value)
    }
    if (password.defined) {
      it.writeString("password", password.value)
    }
    if (social_ids.defined) {
      it.writeCustom("social_ids", CustomType.JSON, social_ids.value)
    }
    if (verified.defined) {
      it.writeBoolean("verified", verified.value)
    }
    if (fcm_tokens.defined) {
      it.writeCustom("fcm_tokens", CustomType.JSON, fcm_tokens.value)
    }
    if (name.defined) {
      it.writeString("name", name.value)
    }
    if (phone.defined) {
      it.writeString("phone", phone.value)
    }
    if (address.defined) {
      it.writeString("address", address.value)
    }
    if (avatar_url.defined) {
      it.writeString("avatar_url", avatar_url.value)
    }
    if (nik.defined) {
      it.writeString("nik", nik.value)
    }
    if (bio.defined) {
      it.writeString("bio", bio.value)
    }
    if (nisn.defined) {
      it.writeString("nisn", nisn.value)
    }
    if (gender.defined) {
      it.writeString("gender", gender.value)
    }
    if (district_id.defined) {
      // The id fields (district, avatar file, province, regency, organization) are written as the
      // UUID custom type.
      it.writeCustom("district_id", CustomType.UUID, district_id.value)
    }
    if (avatar_file_id.defined) {
      it.writeCustom("avatar_file_id", CustomType.UUID, avatar_file_id.value)
    }
    if (province_id.defined) {
      it.writeCustom("province_id", CustomType.UUID, province_id.value)
    }
    if (regency_id.defined) {
      it.writeCustom("regency_id", CustomType.UUID, regency_id.value)
    }
    if (profession.defined) {
      it.writeString("profession", profession.value)
    }
    if (organization_category.defined) {
      it.writeString("organization_category", organization_category.value)
    }
    if (grade_level.defined) {
      // grade_level is the only integer field and uses writeInt.
      it.writeInt("grade_level", grade_level.value)
    }
    if (grade_major.defined) {
      it.writeString("grade_major", grade_major.value)
    }
    if (organization_id.defined) {
      it.writeCustom("organization_id", CustomType.UUID, organization_id.value)
    }
    if (user_info.defined) {
      // user_info is the last field written, so it closes the variables object.
      it.writeCustom("user_info", CustomType.JSON, user_info.value)
    }
  }
}
