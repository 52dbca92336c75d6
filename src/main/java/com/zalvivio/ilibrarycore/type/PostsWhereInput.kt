/*
 * Marshals a filter on post rows into the nested object that Apollo writes for a GraphQL variable.
 * Each property starts absent, and only defined ones are emitted, in declaration order.
 * post_image_file_id compares the stored file id directly, while post_image_file_id_data filters
 * through the related storage file metadata type.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter rows from the table "posts". Only the fields a caller sets are
 * sent; _and, _or and _not nest this same type.
 */
data class PostsWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val post_image_file_id: Input<UUIDComparisonInput> = Input.absent(),
  val post_image_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(),
  val _and: Input<List<PostsWhereInput?>> = Input.absent(),
  val _or: Input<List<PostsWhereInput?>> = Input.absent(),
  val _not: Input<PostsWhereInput> = Input.absent()
) : InputType {
  /**
   * If a filter sets only created_at, seven of the eight checks fail and the written object holds
   * just "created_at".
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
    if (post_image_file_id.defined) {
      writer.writeObject("post_image_file_id", post_image_file_id.value?.marshaller())
    }
    if (post_image_file_id_data.defined) {
      writer.writeObject("post_image_file_id_data", post_image_file_id_data.value?.marshaller())
    }
    if (_and.defined) {
      writer.writeList("_and", _and.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // Each _or element is written through its own marshaller, one list entry per element.
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { items ->
        InputFieldWriter.ListWriter { listItemWriter ->
          items.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
      })
    }
    // _not wraps one filter of this type, so its marshaller recurses into this method; nesting
    // depth follows whatever the caller built.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
}
