/*
 * Builds a filter for querying organizations through a GraphQL client and turns it into the
 * request's input variables. Each constructor property holds an optional condition on one
 * organization column, another entity's filter type, or a logical combination of further
 * organization filters. The marshaller walks the properties in declaration order and writes only
 * those the caller marked as defined. It hands each nested value to that value's own marshaller,
 * so a whole tree of filters is serialized by recursion. All properties are vals, so an instance
 * never changes after construction and can be marshalled more than once.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every property defaults to Input.absent(), so a caller sets only the conditions it needs and
 * leaves the rest out of the request entirely, for example OrganizationsWhereInput(email =
 * Input.fromNullable(cond)). As a data class it gets structural equals and copy, so a base filter
 * can be varied one property at a time without rebuilding the others. The comparison types carry a
 * condition on a single scalar column, while the other WhereInput types apply another entity's
 * filter and may nest further.
 */
data class OrganizationsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_name: Input<StringComparisonInput> = Input.absent(),
  val email: Input<StringComparisonInput> = Input.absent(),
  val address: Input<StringComparisonInput> = Input.absent(),
  val phone: Input<StringComparisonInput> = Input.absent(),
  val avatar_url: Input<StringComparisonInput> = Input.absent(),
  val base_color: Input<StringComparisonInput> = Input.absent(),
  val admin_id: Input<UUIDComparisonInput> = Input.absent(),
  val status: Input<IntComparisonInput> = Input.absent(),
  val is_default: Input<BooleanComparisonInput> = Input.absent(),
  val province_id: Input<UUIDComparisonInput> = Input.absent(),
  val regency_id: Input<UUIDComparisonInput> = Input.absent(),
  val logo_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val npsn: Input<StringComparisonInput> = Input.absent(),
  val nss: Input<StringComparisonInput> = Input.absent(),
  val postal_code: Input<StringComparisonInput> = Input.absent(),
  val village: Input<StringComparisonInput> = Input.absent(),
  val description: Input<StringComparisonInput> = Input.absent(),
  val profile_url_id: Input<UUIDComparisonInput> = Input.absent(),
  val domain: Input<StringComparisonInput> = Input.absent(),
  val district_id: Input<UUIDComparisonInput> = Input.absent(),
  val esignature: Input<StringComparisonInput> = Input.absent(),
  val esignature_date: Input<DateTimeComparisonInput> = Input.absent(),
  val esignature_os_info: Input<StringComparisonInput> = Input.absent(),
  val esignature_ip_address: Input<StringComparisonInput> = Input.absent(),
  val esignature_latitude: Input<StringComparisonInput> = Input.absent(),
  val esignature_longitude: Input<StringComparisonInput> = Input.absent(),
  val esignature_is_agree: Input<BooleanComparisonInput> = Input.absent(),
  val agreement_letter_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val headmaster_name: Input<StringComparisonInput> = Input.absent(),
  val headmaster_nip: Input<StringComparisonInput> = Input.absent(),
  val organization_category: Input<StringComparisonInput> = Input.absent(),
  val facebook_account: Input<StringComparisonInput> = Input.absent(),
  val instagram_account: Input<StringComparisonInput> = Input.absent(),
  val twitter_account: Input<StringComparisonInput> = Input.absent(),
  val secondary_color: Input<StringComparisonInput> = Input.absent(),
  val agreement_letter_number: Input<StringComparisonInput> = Input.absent(),
  val created_by: Input<UUIDComparisonInput> = Input.absent(),
  val organization_parent: Input<UUIDComparisonInput> = Input.absent(),
  val config: Input<JSONComparisonInput> = Input.absent(),
  val organization_info: Input<JSONComparisonInput> = Input.absent(),
  val admin_ids: Input<JSONComparisonInput> = Input.absent(),
  val admin_id_data: Input<UsersWhereInput> = Input.absent(),
  val province_id_data: Input<ProvincesWhereInput> = Input.absent(),
  val regency_id_data: Input<RegenciesWhereInput> = Input.absent(),
  val district_id_data: Input<DistrictsWhereInput> = Input.absent(),
  val organization_academics_organizations_id_list:
      Input<OrganizationAcademicsWhereInput> = Input.absent(),
  val news_organization_id_list: Input<NewsWhereInput> = Input.absent(),
  val news_categories_organization_id_list: Input<NewsCategoriesWhereInput> = Input.absent(),
  val banners_organization_id_list: Input<BannersWhereInput> = Input.absent(),
  val user_roles_organization_id_list: Input<UserRolesWhereInput> = Input.absent(),
  val created_by_data: Input<UsersWhereInput> = Input.absent(),
  val feeds_organization_id_list: Input<FeedsWhereInput> = Input.absent(),
  val organization_multimedia_categories_organization_id_list:
      Input<OrganizationMultimediaCategoriesWhereInput> = Input.absent(),
  val organization_parent_data: Input<OrganizationsWhereInput> = Input.absent(),
  val organizations_organization_parent_list: Input<OrganizationsWhereInput> = Input.absent(),
  val organization_multimedia_organization_id_list:
      Input<OrganizationMultimediaWhereInput> = Input.absent(),
  val reqeust_crawler_organization_id_list: Input<RequestCrawlerWhereInput> = Input.absent(),
  val storage_quota_organization_id_list: Input<StorageQuotaWhereInput> = Input.absent(),
  val agreement_letter_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val profile_url_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val logo_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val product_types_organization_id_list: Input<ProductTypesWhereInput> = Input.absent(),
  val products_organization_id_list: Input<ProductsWhereInput> = Input.absent(),
  val transactions_type_organization_id_list: Input<TransactionsTypeWhereInput> = Input.absent(),
  val _and: Input<List<OrganizationsWhereInput>> = Input.absent(),
  val _or: Input<List<OrganizationsWhereInput>> = Input.absent(),
  val _not: Input<OrganizationsWhereInput> = Input.absent()
) : InputType {
  // The returned marshaller captures this instance and runs the lambda when the client calls it
  // with a writer. Each block tests defined rather than null, because Input separates absent,
  // which omits the key, from present-but-null, which still reaches the writer as a null
  // marshaller under that key. Keys are emitted in the order of these blocks, and a constructor
  // property without a matching block here is never sent.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (id.defined) {
      // The UUID comparison object's marshaller writes its own fields nested under the "id" key;
      // the safe call only yields null when the caller supplied an explicit null.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      // created_at, updated_at and later esignature_date take DateTimeComparisonInput, so their
      // conditions are built from date-time values rather than strings.
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (organization_name.defined) {
      writer.writeObject("organization_name", organization_name.value?.marshaller())
    }
    if (email.defined) {
      writer.writeObject("email", email.value?.marshaller())
    }
    if (address.defined) {
      writer.writeObject("address", address.value?.marshaller())
    }
    if (phone.defined) {
      writer.writeObject("phone", phone.value?.marshaller())
    }
    if (avatar_url.defined) {
      writer.writeObject("avatar_url", avatar_url.value?.marshaller())
    }
    if (base_color.defined) {
      writer.writeObject("base_color", base_color.value?.marshaller())
    }
    if (admin_id.defined) {
      writer.writeObject("admin_id", admin_id.value?.marshaller())
    }
    if (status.defined) {
      // status is compared as an integer, unlike the string columns around it, so its condition
      // must be an IntComparisonInput.
      writer.writeObject("status", status.value?.marshaller())
    }
    if (is_default.defined) {
      // is_default and, further down, esignature_is_agree are the only boolean columns here and
      // take BooleanComparisonInput.
      writer.writeObject("is_default", is_default.value?.marshaller())
    }
    if (province_id.defined) {
      writer.writeObject("province_id", province_id.value?.marshaller())
    }
    if (regency_id.defined) {
      writer.writeObject("regency_id", regency_id.value?.marshaller())
    }
    if (logo_file_id.defined) {
      writer.writeObject("logo_file_id", logo_file_id.value?.marshaller())
    }
    if (npsn.defined) {
      writer.writeObject("npsn", npsn.value?.marshaller())
    }
    if (nss.defined) {
      writer.writeObject("nss", nss.value?.marshaller())
    }
    if (postal_code.defined) {
      writer.writeObject("postal_code", postal_code.value?.marshaller())
    }
    if (village.defined) {
      writer.writeObject("village", village.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (profile_url_id.defined) {
      writer.writeObject("profile_url_id", profile_url_id.value?.marshaller())
    }
    if (domain.defined) {
      writer.writeObject("domain", domain.value?.marshaller())
    }
    if (district_id.defined) {
      writer.writeObject("district_id", district_id.value?.marshaller())
    }
    if (esignature.defined) {
      writer.writeObject("esignature", esignature.value?.marshaller())
    }
    if (esignature_date.defined) {
      writer.writeObject("esignature_date", esignature_date.value?.marshaller())
    }
    if (esignature_os_info.defined) {
      writer.writeObject("esignature_os_info", esignature_os_info.value?.marshaller())
    }
    if (esignature_ip_address.defined) {
      writer.writeObject("esignature_ip_address", esignature_ip_address.value?.marshaller())
    }
    if (esignature_latitude.defined) {
      writer.writeObject("esignature_latitude", esignature_latitude.value?.marshaller())
    }
    if (esignature_longitude.defined) {
      writer.writeObject("esignature_longitude", esignature_longitude.value?.marshaller())
    }
    if (esignature_is_agree.defined) {
      writer.writeObject("esignature_is_agree", esignature_is_agree.value?.marshaller())
    }
    if (agreement_letter_file_id.defined) {
      writer.writeObject("agreement_letter_file_id", agreement_letter_file_id.value?.marshaller())
    }
    if (headmaster_name.defined) {
      writer.writeObject("headmaster_name", headmaster_name.value?.marshaller())
    }
    if (headmaster_nip.defined) {
      writer.writeObject("headmaster_nip", headmaster_nip.value?.marshaller())
    }
    if (organization_category.defined) {
      writer.writeObject("organization_category", organization_category.value?.marshaller())
    }
    if (facebook_account.defined) {
      writer.writeObject("facebook_account", facebook_account.value?.marshaller())
    }
    if (instagram_account.defined) {
      writer.writeObject("instagram_account", instagram_account.value?.marshaller())
    }
    if (twitter_account.defined) {
      writer.writeObject("twitter_account", twitter_account.value?.marshaller())
    }
    if (secondary_color.defined) {
      writer.writeObject("secondary_color", secondary_color.value?.marshaller())
    }
    if (agreement_letter_number.defined) {
      writer.writeObject("agreement_letter_number", agreement_letter_number.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (organization_parent.defined) {
      writer.writeObject("organization_parent", organization_parent.value?.marshaller())
    }
    if (config.defined) {
      // config, organization_info and admin_ids take JSON comparisons rather than string ones, so
      // conditions on them follow whatever JSONComparisonInput encodes, not text matching.
      writer.writeObject("config", config.value?.marshaller())
    }
    if (organization_info.defined) {
      writer.writeObject("organization_info", organization_info.value?.marshaller())
    }
    if (admin_ids.defined) {
      writer.writeObject("admin_ids", admin_ids.value?.marshaller())
    }
    if (admin_id_data.defined) {
      // From here the keys hold whole filters of other entity types. Each nested marshaller writes
      // its own defined fields inside this key, so a user filter under admin_id_data can itself
      // contain further nested filters.
      writer.writeObject("admin_id_data", admin_id_data.value?.marshaller())
    }
    if (province_id_data.defined) {
      writer.writeObject("province_id_data", province_id_data.value?.marshaller())
    }
    if (regency_id_data.defined) {
      writer.writeObject("regency_id_data", regency_id_data.value?.marshaller())
    }
    if (district_id_data.defined) {
      writer.writeObject("district_id_data", district_id_data.value?.marshaller())
    }
    if (organization_academics_organizations_id_list.defined) {
      // The literal key string, not the Kotlin property name, is what reaches the server, so a
      // rename must keep the two consistent with the schema; this holds for every block, including
      // the long relation keys below.
      writer.writeObject("organization_academics_organizations_id_list",
          organization_academics_organizations_id_list.value?.marshaller())
    }
    if (news_organization_id_list.defined) {
      writer.writeObject("news_organization_id_list",
          news_organization_id_list.value?.marshaller())
    }
    if (news_categories_organization_id_list.defined) {
      writer.writeObject("news_categories_organization_id_list",
          news_categories_organization_id_list.value?.marshaller())
    }
    if (banners_organization_id_list.defined) {
      writer.writeObject("banners_organization_id_list",
          banners_organization_id_list.value?.marshaller())
    }
    if (user_roles_organization_id_list.defined) {
      writer.writeObject("user_roles_organization_id_list",
          user_roles_organization_id_list.value?.marshaller())
    }
    if (created_by_data.defined) {
      // created_by_data reuses the user filter type, as admin_id_data does, so one UsersWhereInput
      // value can be placed under either key with identical content.
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (feeds_organization_id_list.defined) {
      writer.writeObject("feeds_organization_id_list",
          feeds_organization_id_list.value?.marshaller())
    }
    if (organization_multimedia_categories_organization_id_list.defined) {
      writer.writeObject("organization_multimedia_categories_organization_id_list",
          organization_multimedia_categories_organization_id_list.value?.marshaller())
    }
    if (organization_parent_data.defined) {
      // This key and the next both hold an OrganizationsWhereInput, so marshalling recurses into
      // this same lambda for the nested instance; nesting depth is whatever the caller builds.
      writer.writeObject("organization_parent_data", organization_parent_data.value?.marshaller())
    }
    if (organizations_organization_parent_list.defined) {
      writer.writeObject("organizations_organization_parent_list",
          organizations_organization_parent_list.value?.marshaller())
    }
    if (organization_multimedia_organization_id_list.defined) {
      writer.writeObject("organization_multimedia_organization_id_list",
          organization_multimedia_organization_id_list.value?.marshaller())
    }
    if (reqeust_crawler_organization_id_list.defined) {
      writer.writeObject("reqeust_crawler_organization_id_list",
          reqeust_crawler_organization_id_list.value?.marshaller())
    }
    if (storage_quota_organization_id_list.defined) {
      writer.writeObject("storage_quota_organization_id_list",
          storage_quota_organization_id_list.value?.marshaller())
    }
    if (agreement_letter_file_id_data.defined) {
      // agreement_letter_file_id_data, profile_url_id_data and logo_file_id_data share
      // StorageFileMetadataWhereInput, each written independently of the plain UUID comparison on
      // the matching id column written earlier.
      writer.writeObject("agreement_letter_file_id_data",
          agreement_letter_file_id_data.value?.marshaller())
    }
    if (profile_url_id_data.defined) {
      writer.writeObject("profile_url_id_data", profile_url_id_data.value?.marshaller())
    }
    if (logo_file_id_data.defined) {
      writer.writeObject("logo_file_id_data", logo_file_id_data.value?.marshaller())
    }
    if (product_types_organization_id_list.defined) {
      writer.writeObject("product_types_organization_id_list",
          product_types_organization_id_list.value?.marshaller())
    }
    if (products_organization_id_list.defined) {
      writer.writeObject("products_organization_id_list",
          products_organization_id_list.value?.marshaller())
    }
    if (transactions_type_organization_id_list.defined) {
      writer.writeObject("transactions_type_organization_id_list",
          transactions_type_organization_id_list.value?.marshaller())
    }
    if (_and.defined) {
      // For _and the writer receives a ListWriter rather than an object. An explicitly null list
      // gives writeList a null callback, while an empty list still produces an empty list because
      // forEach then writes no items.
      writer.writeList("_and", _and.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_or.defined) {
      // _or is built the same way as _and and only the key differs, so a change to how list items
      // are written belongs in both blocks.
      writer.writeList("_or", _or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    if (_not.defined) {
      // _not wraps one nested filter instead of a list and is written last; with no other property
      // defined, OrganizationsWhereInput(_not = Input.fromNullable(inner)) produces an object
      // whose only key is "_not".
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
