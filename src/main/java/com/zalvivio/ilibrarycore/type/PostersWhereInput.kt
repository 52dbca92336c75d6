/*
 * Builds a poster filter that an Apollo GraphQL operation sends as a variable, with one optional
 * condition per column, nested filters on linked files and users, and the boolean combinators
 * `_and`, `_or` and `_not`. The marshaller walks the sixteen fields in declaration order and
 * writes only those whose `Input` is defined. Nested filters, including the recursive `_and`,
 * `_or` and `_not` entries, hand the writer their own marshallers, so a tree of filters serialises
 * depth-first. `equals`, `hashCode` and `toString` all cover the same sixteen fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every parameter defaults to `Input.absent()`, so a caller sets only the conditions it needs. For
 * example, `PostersWhereInput(title = Input.fromNullable(x))` produces an object with the single
 * key `title`.
 */
class PostersWhereInput(val id: Input<UUIDComparisonInput> = Input.absent(), val created_at: Input<DateTimeComparisonInput> = Input.absent(), val updated_at: Input<DateTimeComparisonInput> = Input.absent(), val title: Input<StringComparisonInput> = Input.absent(), val description: Input<StringComparisonInput> = Input.absent(), val file_id: Input<UUIDComparisonInput> = Input.absent(), val audio_file_id: Input<UUIDComparisonInput> = Input.absent(), val embed_link: Input<StringComparisonInput> = Input.absent(), val created_by: Input<UUIDComparisonInput> = Input.absent(), val deleted_at: Input<DateTimeComparisonInput> = Input.absent(), val audio_file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(), val created_by_data: Input<UsersWhereInput> = Input.absent(), val file_id_data: Input<StorageFileMetadataWhereInput> = Input.absent(), val _and: Input<List<PostersWhereInput>> = Input.absent(), val _or: Input<List<PostersWhereInput>> = Input.absent(), val _not: Input<PostersWhereInput> = Input.absent()) : InputType {
  /**
   * The lambda runs when the operation's variables are serialised, not when this object is built.
   * Values read from the fields at that point are the ones written.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // A defined input whose value is null passes a null marshaller. The key is then written with
      // a null value rather than left out, so an explicit null and an absent field stay distinct
      // on the wire.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (title.defined) {
      writer.writeObject("title", title.value?.marshaller())
    }
    if (description.defined) {
      writer.writeObject("description", description.value?.marshaller())
    }
    if (file_id.defined) {
      writer.writeObject("file_id", file_id.value?.marshaller())
    }
    if (audio_file_id.defined) {
      writer.writeObject("audio_file_id", audio_file_id.value?.marshaller())
    }
    if (embed_link.defined) {
      writer.writeObject("embed_link", embed_link.value?.marshaller())
    }
    if (created_by.defined) {
      writer.writeObject("created_by", created_by.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    // These three keys carry whole nested filters, `StorageFileMetadataWhereInput` or
    // `UsersWhereInput`, rather than comparison inputs. They filter posters by fields of the
    // linked records.
    if (audio_file_id_data.defined) {
      writer.writeObject("audio_file_id_data", audio_file_id_data.value?.marshaller())
    }
    if (created_by_data.defined) {
      writer.writeObject("created_by_data", created_by_data.value?.marshaller())
    }
    if (file_id_data.defined) {
      writer.writeObject("file_id_data", file_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // A null list gives a null `ListWriter`, so the key is written as null. Otherwise each
      // element is written as an object in list order, and each element recurses through its own
      // marshaller.
      writer.writeList("_and", _and.value?.let {
        InputFieldWriter.ListWriter { listItemWriter ->
          it.forEach { it.let {
            listItemWriter.writeObject(it?.marshaller())
          }
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let {
        InputFieldWriter.ListWriter { listItemWriter ->
          it.forEach { it.let {
            listItemWriter.writeObject(it?.marshaller())
          }
          }
        }
      })
    }
    // `_not` holds a single filter rather than a list, so it is written as one object.
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }

  /**
   * Compares the `Input` wrappers field by field in declaration order and returns false at the
   * first mismatch.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PostersWhereInput) return false
    if (id != other.id) return false
    if (created_at != other.created_at) return false
    if (updated_at != other.updated_at) return false
    if (title != other.title) return false
    if (description != other.description) return false
    if (file_id != other.file_id) return false
    if (audio_file_id != other.audio_file_id) return false
    if (embed_link != other.embed_link) return false
    if (created_by != other.created_by) return false
    if (deleted_at != other.deleted_at) return false
    if (audio_file_id_data != other.audio_file_id_data) return false
    if (created_by_data != other.created_by_data) return false
    if (file_id_data != other.file_id_data) return false
    if (_and != other._and) return false
    if (_or != other._or) return false
    if (_not != other._not) return false
    return true
  }

  /**
   * Folds the field hashes with multiplier 31, with Int arithmetic wrapping on overflow. For two
   * fields with hashes 1 and 2 the fold gives 31*1+2 = 33. Every field used by `equals` takes
   * part, so equal objects hash alike.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + updated_at.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + file_id.hashCode()
    result = 31 * result + audio_file_id.hashCode()
    result = 31 * result + embed_link.hashCode()
    result = 31 * result + created_by.hashCode()
    result = 31 * result + deleted_at.hashCode()
    result = 31 * result + audio_file_id_data.hashCode()
    result = 31 * result + created_by_data.hashCode()
    result = 31 * result + file_id_data.hashCode()
    result = 31 * result + _and.hashCode()
    result = 31 * result + _or.hashCode()
    result = 31 * result + _not.hashCode()
    return result
  }

  /**
   * Prints each field's `Input` wrapper as given by its own `toString`, including absent ones.
   */
  override fun toString(): String = "PostersWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, title=$title, description=$description, file_id=$file_id, audio_file_id=$audio_file_id, embed_link=$embed_link, created_by=$created_by, deleted_at=$deleted_at, audio_file_id_data=$audio_file_id_data, created_by_data=$created_by_data, file_id_data=$file_id_data, _and=$_and, _or=$_or, _not=$_not)"
}
