/*
 * Builds a filter for storage quota queries as an Apollo GraphQL input object. Each field is an
 * Input wrapper, so a field left at its default Input.absent() is left out of the payload, while a
 * defined field is written under its own name. When Apollo invokes the returned marshaller, it
 * walks the fields in declaration order and hands each nested comparison or related filter to that
 * object's own marshaller. As a result, filters serialize recursively. The fields _and, _or and
 * _not take this same type, so filters can nest to any depth.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Filter input for storage quota queries; only defined fields are written, and _and, _or and _not nest further filters.
 */
data class StorageQuotaWhereInput(
        val id: Input<UUIDComparisonInput> = Input.absent(),
        val created_at: Input<DateTimeComparisonInput> = Input.absent(),
        val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
        val organization_id: Input<UUIDComparisonInput> = Input.absent(),
        val quota: Input<FloatComparisonInput> = Input.absent(),
        val active_duration: Input<IntComparisonInput> = Input.absent(),
        val activated_at: Input<DateTimeComparisonInput> = Input.absent(),
        val deactivated_at: Input<DateTimeComparisonInput> = Input.absent(),
        val description: Input<StringComparisonInput> = Input.absent(),
        val deleted_at: Input<DateTimeComparisonInput> = Input.absent(),
        val created_by: Input<UUIDComparisonInput> = Input.absent(),
        val updated_by: Input<UUIDComparisonInput> = Input.absent(),
        val storage_package_id: Input<UUIDComparisonInput> = Input.absent(),
        val created_by_data: Input<UsersWhereInput> = Input.absent(),
        val updated_by_data: Input<UsersWhereInput> = Input.absent(),
        val storage_package_id_data: Input<StoragePackagesWhereInput> = Input.absent(),
        val organization_id_data: Input<OrganizationsWhereInput> = Input.absent(),
        val _and: Input<List<StorageQuotaWhereInput?>> = Input.absent(),
        val _or: Input<List<StorageQuotaWhereInput?>> = Input.absent(),
        val _not: Input<StorageQuotaWhereInput> = Input.absent()
) : InputType {
    /**
     * The returned lambda does nothing until Apollo calls it with a writer, so building an
     * instance writes nothing, and one instance can be marshalled more than once.
     */
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        if (id.defined) {
            // The defined check separates "not sent" from "sent": an Input that is defined but
            // holds null makes value?.marshaller() yield null, and writeObject is then called with
            // null for that key.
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
        if (quota.defined) {
            writer.writeObject("quota", quota.value?.marshaller())
        }
        if (active_duration.defined) {
            writer.writeObject("active_duration", active_duration.value?.marshaller())
        }
        if (activated_at.defined) {
            writer.writeObject("activated_at", activated_at.value?.marshaller())
        }
        if (deactivated_at.defined) {
            writer.writeObject("deactivated_at", deactivated_at.value?.marshaller())
        }
        if (description.defined) {
            writer.writeObject("description", description.value?.marshaller())
        }
        if (deleted_at.defined) {
            writer.writeObject("deleted_at", deleted_at.value?.marshaller())
        }
        if (created_by.defined) {
            writer.writeObject("created_by", created_by.value?.marshaller())
        }
        if (updated_by.defined) {
            writer.writeObject("updated_by", updated_by.value?.marshaller())
        }
        if (storage_package_id.defined) {
            writer.writeObject("storage_package_id", storage_package_id.value?.marshaller())
        }
        // The *_data fields filter on related records through their own WhereInput types, and
        // their marshallers write those nested objects in the same recursive way.
        if (created_by_data.defined) {
            writer.writeObject("created_by_data", created_by_data.value?.marshaller())
        }
        if (updated_by_data.defined) {
            writer.writeObject("updated_by_data", updated_by_data.value?.marshaller())
        }
        if (storage_package_id_data.defined) {
            writer.writeObject("storage_package_id_data", storage_package_id_data.value?.marshaller())
        }
        if (organization_id_data.defined) {
            writer.writeObject("organization_id_data", organization_id_data.value?.marshaller())
        }
        if (_and.defined) {
            // The ListWriter writes every element in list order, and a null element passes null to
            // writeObject. A defined Input holding a null list passes null to writeList instead of
            // a ListWriter.
            writer.writeList("_and", _and.value?.let { list ->
                InputFieldWriter.ListWriter { listItemWriter ->
                    list.forEach { it -> listItemWriter.writeObject(it?.marshaller()) }
                }
            })
        }
        if (_or.defined) {
            // This mirrors _and: a list of two filters, for example, yields two nested objects
            // under the "_or" key.
            writer.writeList("_or", _or.value?.let { list ->
                InputFieldWriter.ListWriter { listItemWriter ->
                    list.forEach { it -> listItemWriter.writeObject(it?.marshaller()) }
                }
            })
        }
        if (_not.defined) {
            // Unlike _and and _or, _not holds a single nested filter, so it is written as one
            // object rather than as a list.
            writer.writeObject("_not", _not.value?.marshaller())
        }
    }
}
