/*
 * Builds a GraphQL filter for request crawler records, where each field is an Apollo Input that is
 * either absent or set, possibly to null. The marshaller walks the fields in a fixed order and
 * writes only the set ones, handing nested comparison and filter inputs to their own marshallers.
 * _and, _or and _not nest further copies of this same filter type. equals, hashCode and toString
 * cover all eleven fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Every field defaults to Input.absent(), so a caller sets only the conditions it needs; for
 * example, RequestCrawlerWhereInput(url = Input.fromNullable(cmp)) yields a filter with just a url
 * entry.
 */
class RequestCrawlerWhereInput(
  val id: Input<UUIDComparisonInput> = Input.absent(),
  val created_at: Input<DateTimeComparisonInput> = Input.absent(),
  val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
  val url: Input<StringComparisonInput> = Input.absent(),
  val organization_id: Input<UUIDComparisonInput> = Input.absent(),
  val tag: Input<JSONComparisonInput> = Input.absent(),
  val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
  val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
  val _and: Input<List<RequestCrawlerWhereInput?>> = Input.absent(),
  val _or: Input<List<RequestCrawlerWhereInput?>> = Input.absent(),
  val _not: Input<RequestCrawlerWhereInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (id.defined) {
      // Absent fields are skipped entirely, but a field set to null still gets its key, because
      // value?.marshaller() gives null and writeObject receives that null.
      writer.writeObject("id", id.value?.marshaller())
    }
    if (created_at.defined) {
      writer.writeObject("created_at", created_at.value?.marshaller())
    }
    if (updated_at.defined) {
      writer.writeObject("updated_at", updated_at.value?.marshaller())
    }
    if (url.defined) {
      writer.writeObject("url", url.value?.marshaller())
    }
    if (organization_id.defined) {
      writer.writeObject("organization_id", organization_id.value?.marshaller())
    }
    if (tag.defined) {
      writer.writeObject("tag", tag.value?.marshaller())
    }
    if (deleted_at.defined) {
      writer.writeObject("deleted_at", deleted_at.value?.marshaller())
    }
    if (organization_id_data.defined) {
      writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
    }
    if (_and.defined) {
      // When _and is defined with a null value, let is skipped and writeList gets null instead of
      // a ListWriter; otherwise each element is written in list order.
      writer.writeList("_and", _and.value?.let { __value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in __value) {
            // A null element is passed on as a null object, so a list such as [a, null] keeps both
            // positions.
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_or.defined) {
      writer.writeList("_or", _or.value?.let { __value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          for (item in __value) {
            listItemWriter.writeObject(item?.marshaller())
          }
        }
      })
    }
    if (_not.defined) {
      writer.writeObject("_not", _not.value?.marshaller())
    }
  }
  
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing exact classes rather than using `is` means an instance of a subclass never equals
    // this one.
    if (other == null ||
        other::class != this::class) return false
    val __that = other as RequestCrawlerWhereInput
    return this.id == __that.id &&
          this.created_at == __that.created_at &&
          this.updated_at == __that.updated_at &&
          this.url == __that.url &&
          this.organization_id == __that.organization_id &&
          this.tag == __that.tag &&
          this.deleted_at == __that.deleted_at &&
          this.organization_id_data == __that.organization_id_data &&
          this._and == __that._and &&
          this._or == __that._or &&
          this._not == __that._not
  }
  
  override fun hashCode(): Int {
    // Starts from id and folds in each later field as result = 31 * result + h, in the same order
    // that equals checks them, so filters that compare equal hash alike.
    var result = this.id.hashCode()
    result = 31 * result + this.created_at.hashCode()
    result = 31 * result + this.updated_at.hashCode()
    result = 31 * result + this.url.hashCode()
    result = 31 * result + this.organization_id.hashCode()
    result = 31 * result + this.tag.hashCode()
    result = 31 * result + this.deleted_at.hashCode()
    result = 31 * result + this.organization_id_data.hashCode()
    result = 31 * result + this._and.hashCode()
    result = 31 * result + this._or.hashCode()
    result = 31 * result + this._not.hashCode()
    return result
  }
  
  override fun toString(): String = "RequestCrawlerWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, url=$url, organization_id=$organization_id, tag=$tag, deleted_at=$deleted_at, organization_id_data=$organization_id_data, _and=$_and, _or=$_or, _not=$_not)"
}
