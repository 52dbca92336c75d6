/*
 * Describes a filter over action log records for an Apollo GraphQL query. It has one comparison
 * input per column, nested filters for the linked user and organization, and _and, _or and _not
 * fields that nest further instances to build boolean combinations. Every field defaults to
 * Input.absent(), and marshaller writes only fields whose Input is defined, so an unset field is
 * left out of the request rather than sent as null. equals, hashCode and toString all cover the
 * same fifteen fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

class ActionLogsWhereInput(
    val id: Input<UUIDComparisonInput> = Input.absent(),
    val created_at: Input<DateTimeComparisonInput> = Input.absent(),
    val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
    val user_id: Input<UUIDComparisonInput> = Input.absent(),
    val collection_type: Input<StringComparisonInput> = Input.absent(),
    val epustaka_collection_id: Input<UUIDComparisonInput> = Input.absent(),
    val school_id: Input<UUIDComparisonInput> = Input.absent(),
    val action_type: Input<StringComparisonInput> = Input.absent(),
    val action_source: Input<StringComparisonInput> = Input.absent(),
    val location_info: Input<StringComparisonInput> = Input.absent(),
    val user_id_data: Input<UsersWhereInput> = Input.absent(),
    val school_id_data: Input<OrganizationsWhereInput> = Input.absent(),
    val _and: Input<List<ActionLogsWhereInput?>> = Input.absent(),
    val _or: Input<List<ActionLogsWhereInput?>> = Input.absent(),
    val _not: Input<ActionLogsWhereInput> = Input.absent()
) : InputType {
    /**
     * Each check runs on its own in declaration order, so a filter with only school_id and
     * action_type set writes just those two keys.
     */
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        if (id.defined) {
            // The safe call lets a defined Input holding null write the id key with a null object,
            // unlike an absent id, which leaves the key out.
            writer.writeObject("id", id.value?.marshaller())
        }
        if (created_at.defined) {
            writer.writeObject("created_at", created_at.value?.marshaller())
        }
        if (updated_at.defined) {
            writer.writeObject("updated_at", updated_at.value?.marshaller())
        }
        if (user_id.defined) {
            writer.writeObject("user_id", user_id.value?.marshaller())
        }
        if (collection_type.defined) {
            writer.writeObject("collection_type", collection_type.value?.marshaller())
        }
        if (epustaka_collection_id.defined) {
            writer.writeObject("epustaka_collection_id", epustaka_collection_id.value?.marshaller())
        }
        if (school_id.defined) {
            writer.writeObject("school_id", school_id.value?.marshaller())
        }
        if (action_type.defined) {
            writer.writeObject("action_type", action_type.value?.marshaller())
        }
        if (action_source.defined) {
            writer.writeObject("action_source", action_source.value?.marshaller())
        }
        if (location_info.defined) {
            writer.writeObject("location_info", location_info.value?.marshaller())
        }
        if (user_id_data.defined) {
            // user_id_data and school_id_data hold whole nested filters whose own marshallers
            // write their fields inside this object.
            writer.writeObject("user_id_data", user_id_data.value?.marshaller())
        }
        if (school_id_data.defined) {
            writer.writeObject("school_id_data", school_id_data.value?.marshaller())
        }
        if (_and.defined) {
            // Each list item is marshalled by its own ActionLogsWhereInput, so nesting recurses to
            // any depth. A null item passes null to writeObject, and a defined null list passes
            // null to writeList.
            writer.writeList(
                "_and",
                _and.value?.let { list ->
                    InputFieldWriter.ListWriter { listItemWriter ->
                        list.forEach { listItemWriter.writeObject(it?.marshaller()) }
                    }
                }
            )
        }
        // Written exactly as _and is.
        if (_or.defined) {
            writer.writeList(
                "_or",
                _or.value?.let { list ->
                    InputFieldWriter.ListWriter { listItemWriter ->
                        list.forEach { listItemWriter.writeObject(it?.marshaller()) }
                    }
                }
            )
        }
        // _not takes a single nested filter rather than a list.
        if (_not.defined) {
            writer.writeObject("_not", _not.value?.marshaller())
        }
    }

    /**
     * Compares each of the fifteen Input wrappers with its own equals and returns false at the
     * first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionLogsWhereInput) return false

        if (id != other.id) return false
        if (created_at != other.created_at) return false
        if (updated_at != other.updated_at) return false
        if (user_id != other.user_id) return false
        if (collection_type != other.collection_type) return false
        if (epustaka_collection_id != other.epustaka_collection_id) return false
        if (school_id != other.school_id) return false
        if (action_type != other.action_type) return false
        if (action_source != other.action_source) return false
        if (location_info != other.location_info) return false
        if (user_id_data != other.user_id_data) return false
        if (school_id_data != other.school_id_data) return false
        if (_and != other._and) return false
        if (_or != other._or) return false
        if (_not != other._not) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals with the usual multiply-by-31 step, so equal
     * filters get equal hashes. For example, with hashes h1 and h2 for id and created_at, the
     * value after two fields is 31*h1 + h2.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + created_at.hashCode()
        result = 31 * result + updated_at.hashCode()
        result = 31 * result + user_id.hashCode()
        result = 31 * result + collection_type.hashCode()
        result = 31 * result + epustaka_collection_id.hashCode()
        result = 31 * result + school_id.hashCode()
        result = 31 * result + action_type.hashCode()
        result = 31 * result + action_source.hashCode()
        result = 31 * result + location_info.hashCode()
        result = 31 * result + user_id_data.hashCode()
        result = 31 * result + school_id_data.hashCode()
        result = 31 * result + _and.hashCode()
        result = 31 * result + _or.hashCode()
        result = 31 * result + _not.hashCode()
        return result
    }

    /**
     * Prints each Input wrapper through its own toString, absent fields included.
     */
    override fun toString(): String {
        return "ActionLogsWhereInput(id=$id, created_at=$created_at, updated_at=$updated_at, user_id=$user_id, collection_type=$collection_type, epustaka_collection_id=$epustaka_collection_id, school_id=$school_id, action_type=$action_type, action_source=$action_source, location_info=$location_info, user_id_data=$user_id_data, school_id_data=$school_id_data, _and=$_and, _or=$_or, _not=$_not)"
    }

}
