/*
 * Describes a filter on flag records as a tree of optional conditions and writes it out for the
 * GraphQL client's input writer. Each field is an Apollo Input wrapper, so the marshaller emits
 * only fields marked defined and leaves absent ones out of the request entirely. Leaf conditions
 * delegate to comparison objects, user_id_data nests a UsersWhereInput filter, and _and, _or and
 * _not hold further FlagsWhereInput values, so writing one filter walks the whole tree
 * recursively.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to filter flags.
 */
class FlagsWhereInput(
	val id: Input<UUIDComparisonInput> = Input.absent(),
	val created_at: Input<DateTimeComparisonInput> = Input.absent(),
	val updated_at: Input<DateTimeComparisonInput> = Input.absent(),
	val object_type: Input<StringComparisonInput> = Input.absent(),
	val object_id: Input<UUIDComparisonInput> = Input.absent(),
	val user_id: Input<UUIDComparisonInput> = Input.absent(),
	val flag_info: Input<StringComparisonInput> = Input.absent(),
	val user_id_data: Input<UsersWhereInput> = Input.absent(),
	val _and: Input<List<FlagsWhereInput>> = Input.absent(),
	val _or: Input<List<FlagsWhereInput>> = Input.absent(),
	val _not: Input<FlagsWhereInput> = Input.absent()
) : InputType {
	/**
	 * The returned marshaller writes only when the writer invokes it, in constructor field order.
	 * A defined field whose value is null reaches the writer as null through the safe call, unlike
	 * an absent field, which writes nothing.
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
		if (object_type.defined) {
			writer.writeObject("object_type", object_type.value?.marshaller())
		}
		if (object_id.defined) {
			writer.writeObject("object_id", object_id.value?.marshaller())
		}
		if (user_id.defined) {
			writer.writeObject("user_id", user_id.value?.marshaller())
		}
		if (flag_info.defined) {
			writer.writeObject("flag_info", flag_info.value?.marshaller())
		}
		if (user_id_data.defined) {
			writer.writeObject("user_id_data", user_id_data.value?.marshaller())
		}
		if (_and.defined) {
			// Each element is written through its own marshaller, so nested filters recurse; for
			// example _and = [A, B] writes A's defined fields as the first list object and B's as
			// the second. A null element becomes a null object, and a defined null list passes a
			// null ListWriter.
			writer.writeList("_and", _and.value?.let { listItems ->
				InputFieldWriter.ListWriter { listItemWriter ->
					listItems?.forEach { listItem ->
						listItemWriter.writeObject(listItem?.marshaller())
					}
				}
			})
		}
		if (_or.defined) {
			writer.writeList("_or", _or.value?.let { listItems ->
				InputFieldWriter.ListWriter { listItemWriter ->
					listItems?.forEach { listItem ->
						listItemWriter.writeObject(listItem?.marshaller())
					}
				}
			})
		}
		// _not wraps a single filter rather than a list, so it is written as one nested object.
		if (_not.defined) {
			writer.writeObject("_not", _not.value?.marshaller())
		}
	}

	/**
	 * Compares the Input wrappers field by field, so the result depends on how each wrapper
	 * defines equality.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FlagsWhereInput) return false
		if (id != other.id) return false
		if (created_at != other.created_at) return false
		if (updated_at != other.updated_at) return false
		if (object_type != other.object_type) return false
		if (object_id != other.object_id) return false
		if (user_id != other.user_id) return false
		if (flag_info != other.flag_info) return false
		if (user_id_data != other.user_id_data) return false
		if (_and != other._and) return false
		if (_or != other._or) return false
		if (_not != other._not) return false
		return true
	}

	/**
	 * Folds the field hashes with multiplier 31 in the same order equals checks them, so equal
	 * filters give equal hashes.
	 */
	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + created_at.hashCode()
		result = 31 * result + updated_at.hashCode()
		result = 31 * result + object_type.hashCode()
		result = 31 * result + object_id.hashCode()
		result = 31 * result + user_id.hashCode()
		result = 31 * result + flag_info.hashCode()
		result = 31 * result + user_id_data.hashCode()
		result = 31 * result + _and.hashCode()
		result = 31 * result + _or.hashCode()
		result = 31 * result + _not.hashCode()
		return result
	}

	override fun toString(): String = "FlagsWhereInput(id=" +
			"$id, created_at=$created_at, updated_at=$updated_at, object_type=$object_type, object_id=$object_id, user_id=$user_id, flag_info=$flag_info, user_id_data=$user_id_data, _and=$_and, _or=$_or, _not=$_not)"
}
