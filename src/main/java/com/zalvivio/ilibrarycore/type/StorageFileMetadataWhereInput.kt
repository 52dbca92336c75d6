/*
 * Builds a nested filter over stored file metadata and turns it into an Apollo GraphQL input
 * object. Each constructor parameter is one optional condition wrapped in Input. The marshaller
 * visits these conditions in declaration order and writes only the ones marked defined. Scalar
 * columns pass their value to comparison inputs, and relation fields pass theirs to the related
 * type's where-input. The _and, _or and _not fields recurse into this same class, so callers can
 * build boolean trees of any depth. Nothing is written until a writer invokes the returned
 * marshaller.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to Input.absent(), so a bare constructor call gives a filter with no
 * keys. Callers set only the conditions they need. For example,
 * StorageFileMetadataWhereInput(sha1sum = Input.fromNullable(cmp)) yields an object with the
 * single key sha1sum when cmp is non-null.
 */
data class StorageFileMetadataWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val bucket_name: Input<StringComparisonInput> = Input.absent(),
  val storage_path: Input<StringComparisonInput> = Input.absent(),
  val original_file_name: Input<StringComparisonInput> = Input.absent(),
  val alias_file_name: Input<StringComparisonInput> = Input.absent(),
  val sha1sum: Input<StringComparisonInput> = Input.absent(),
  val file_size: Input<IntComparisonInput> = Input.absent(),
  val file_extension: Input<StringComparisonInput> = Input.absent(),
  val file_url: Input<StringComparisonInput> = Input.absent(),
  val users_avatar_file_id_list: Input<UsersWhereInput> = Input.absent(),
  val banners_banner_file_id_list: Input<BannersWhereInput> = Input.absent(),
  val quiz_quiz_image_file_id_list: Input<QuizWhereInput> = Input.absent(),
  val quiz_multiple_choices_answer_image_file_id_list: Input<QuizMultipleChoicesWhereInput> =
      Input.absent(),
  val posts_post_image_file_id_list: Input<PostsWhereInput> = Input.absent(),
  val personal_events_attachment_file_id_list: Input<PersonalEventsWhereInput> = Input.absent(),
  val bank_accounts_logo_file_id_list: Input<BankAccountsWhereInput> = Input.absent(),
  val organizational_structures_avatar_file_id_list:
      Input<OrganizationalStructuresWhereInput> = Input.absent(),
  val news_news_thumbnail_id_list: Input<NewsWhereInput> = Input.absent(),
  val question_reports_attachment_file_id_list: Input<QuestionReportsWhereInput> =
      Input.absent(),
  val transactions_image_file_id_list: Input<TransactionsWhereInput> = Input.absent(),
  val posters_audio_file_id_list: Input<PostersWhereInput> = Input.absent(),
  val posters_file_id_list: Input<PostersWhereInput> = Input.absent(),
  val quotes_file_id_list: Input<QuotesWhereInput> = Input.absent(),
  val organization_multimedia_media_file_id_list: Input<OrganizationMultimediaWhereInput> =
      Input.absent(),
  val organization_multimedia_media_thumbnail_file_id_list:
      Input<OrganizationMultimediaWhereInput> = Input.absent(),
  val organizations_agreement_letter_file_id_list: Input<OrganizationsWhereInput> =
      Input.absent(),
  val organizations_profile_url_id_list: Input<OrganizationsWhereInput> = Input.absent(),
  val organizations_logo_file_id_list: Input<OrganizationsWhereInput> = Input.absent(),
  val product_images_image_id_list: Input<ProductImagesWhereInput> = Input.absent(),
  val _and: Input<MutableList<StorageFileMetadataWhereInput?>?> = Input.absent(),
  val _or: Input<MutableList<StorageFileMetadataWhereInput?>?> = Input.absent(),
  val _not: Input<StorageFileMetadataWhereInput?> = Input.absent()
) : InputType {
  // Keys come out in the same order as the checks below. An absent field produces no key at all. A
  // field defined with a null value still reaches the writer under its key, but with a null
  // marshaller, because the safe call on value yields null.
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // The defined flag separates "not set" from "set to null". Input.optional(null) passes this
      // check and sends id with no nested object, whereas the default absent() skips id entirely.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      // The timestamp columns share DateTimeComparisonInput but are written under separate keys.
      // Setting both created_at and updated_at puts both conditions in the output.
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (bucket_name.defined) {
      writer.writeObject("bucket_name", bucket_name.value?.marshaller())
    }
    if (storage_path.defined) {
      writer.writeObject("storage_path", storage_path.value?.marshaller())
    }
    if (original_file_name.defined) {
      writer.writeObject("original_file_name", original_file_name.value?.marshaller())
    }
    if (alias_file_name.defined) {
      writer.writeObject("alias_file_name", alias_file_name.value?.marshaller())
    }
    if (sha1sum.defined) {
      writer.writeObject("sha1sum", sha1sum.value?.marshaller())
    }
    if (file_size.defined) {
      // file_size is the only condition here that uses IntComparisonInput. The comparison
      // operators inside it are written by that type's own marshaller, not by this one.
      writer.writeObject("file_size", file_size.value?.marshaller())
    }
    if (file_extension.defined) {
      writer.writeObject("file_extension", file_extension.value?.marshaller())
    }
    if (file_url.defined) {
      writer.writeObject("file_url", file_url.value?.marshaller())
    }
    if (users_avatar_file_id_list.defined) {
      // From here on, fields hold filters on related record types. Each nested where-input
      // supplies its own marshaller, so the object written under these keys is shaped by that
      // type.
      writer.writeObject("users_avatar_file_id_list", users_avatar_file_id_list.value?.marshaller())
    }
    if (banners_banner_file_id_list.defined) {
      writer.writeObject("banners_banner_file_id_list",
          banners_banner_file_id_list.value?.marshaller())
    }
    if (quiz_quiz_image_file_id_list.defined) {
      writer.writeObject("quiz_quiz_image_file_id_list",
          quiz_quiz_image_file_id_list.value?.marshaller())
    }
    if (quiz_multiple_choices_answer_image_file_id_list.defined) {
      writer.writeObject("quiz_multiple_choices_answer_image_file_id_list",
          quiz_multiple_choices_answer_image_file_id_list.value?.marshaller())
    }
    if (posts_post_image_file_id_list.defined) {
      writer.writeObject("posts_post_image_file_id_list",
          posts_post_image_file_id_list.value?.marshaller())
    }
    if (personal_events_attachment_file_id_list.defined) {
      writer.writeObject("personal_events_attachment_file_id_list",
          personal_events_attachment_file_id_list.value?.marshaller())
    }
    if (bank_accounts_logo_file_id_list.defined) {
      writer.writeObject("bank_accounts_logo_file_id_list",
          bank_accounts_logo_file_id_list.value?.marshaller())
    }
    if (organizational_structures_avatar_file_id_list.defined) {
      writer.writeObject("organizational_structures_avatar_file_id_list",
          organizational_structures_avatar_file_id_list.value?.marshaller())
    }
    if (news_news_thumbnail_id_list.defined) {
      writer.writeObject("news_news_thumbnail_id_list",
          news_news_thumbnail_id_list.value?.marshaller())
    }
    if (question_reports_attachment_file_id_list.defined) {
      writer.writeObject("question_reports_attachment_file_id_list",
          question_reports_attachment_file_id_list.value?.marshaller())
    }
    if (transactions_image_file_id_list.defined) {
      writer.writeObject("transactions_image_file_id_list",
          transactions_image_file_id_list.value?.marshaller())
    }
    if (posters_audio_file_id_list.defined) {
      writer.writeObject("posters_audio_file_id_list",
          posters_audio_file_id_list.value?.marshaller())
    }
    // Posters is reached through two fields, posters_audio_file_id_list and posters_file_id_list.
    // Each has its own key, so the two relations are filtered independently.
    if (posters_file_id_list.defined) {
      writer.writeObject("posters_file_id_list", posters_file_id_list.value?.marshaller())
    }
    if (quotes_file_id_list.defined) {
      writer.writeObject("quotes_file_id_list", quotes_file_id_list.value?.marshaller())
    }
    if (organization_multimedia_media_file_id_list.defined) {
      writer.writeObject("organization_multimedia_media_file_id_list",
          organization_multimedia_media_file_id_list.value?.marshaller())
    }
    if (organization_multimedia_media_thumbnail_file_id_list.defined) {
      writer.writeObject("organization_multimedia_media_thumbnail_file_id_list",
          organization_multimedia_media_thumbnail_file_id_list.value?.marshaller())
    }
    // Organizations is reached through three fields: agreement letter, profile url and logo. Each
    // is checked and written separately, so any subset of them can be combined.
    if (organizations_agreement_letter_file_id_list.defined) {
      writer.writeObject("organizations_agreement_letter_file_id_list",
          organizations_agreement_letter_file_id_list.value?.marshaller())
    }
    if (organizations_profile_url_id_list.defined) {
      writer.writeObject("organizations_profile_url_id_list",
          organizations_profile_url_id_list.value?.marshaller())
    }
    if (organizations_logo_file_id_list.defined) {
      writer.writeObject("organizations_logo_file_id_list",
          organizations_logo_file_id_list.value?.marshaller())
    }
    if (product_images_image_id_list.defined) {
      writer.writeObject("product_images_image_id_list",
          product_images_image_id_list.value?.marshaller())
    }
    // If _and is defined but its list is null, writeList receives null instead of a ListWriter.
    // Otherwise each element is written in list order through its own marshaller, and a null
    // element becomes a null entry through the safe call. For example,
    // Input.optional(mutableListOf(a, null)) writes two entries: a's object, then null. An empty
    // list writes no entries.
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { _and ->
        InputFieldWriter.ListWriter { listItemWriter ->
          _and.forEach { _and_item ->
            listItemWriter.writeObject(_and_item?.marshaller())
          }
        }
      })
    }
    // Handled exactly like _and, only under the key _or. Putting an _and filter inside an element
    // of _or, or the reverse, gives mixed trees.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { _or ->
        InputFieldWriter.ListWriter { listItemWriter ->
          _or.forEach { _or_item ->
            listItemWriter.writeObject(_or_item?.marshaller())
          }
        }
      })
    }
    // _not wraps a single nested filter rather than a list. The recursion ends at any instance
    // whose own _and, _or and _not are all absent.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
