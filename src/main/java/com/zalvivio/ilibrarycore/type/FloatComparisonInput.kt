/*
 * Holds optional numeric conditions on a Float column and writes only the defined ones to the
 * GraphQL input writer. Single-value operators go out as doubles, _in and _nin as lists of doubles
 * and _is_null as a boolean, while equals, hashCode and toString cover all nine fields.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * Boolean expression to compare columns of type "Float".
 */
class FloatComparisonInput(
	val _eq: Input<Double> = Input.absent(),
	val _neq: Input<Double> = Input.absent(),
	val _gt: Input<Double> = Input.absent(),
	val _lt: Input<Double> = Input.absent(),
	val _gte: Input<Double> = Input.absent(),
	val _lte: Input<Double> = Input.absent(),
	val _in: Input<List<Double>> = Input.absent(),
	val _nin: Input<List<Double>> = Input.absent(),
	val _is_null: Input<Boolean> = Input.absent()
) : InputType {
	/**
	 * For example, _gt = Input.fromNullable(1.5) and _lte = Input.fromNullable(3.0) write just
	 * "_gt" as 1.5 and "_lte" as 3.0, skipping the seven absent fields. A defined field holding
	 * null is written as an explicit null value.
	 */
	override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
		if (_eq.defined) {
			writer.writeDouble("_eq", _eq.value)
		}
		if (_neq.defined) {
			writer.writeDouble("_neq", _neq.value)
		}
		if (_gt.defined) {
			writer.writeDouble("_gt", _gt.value)
		}
		if (_lt.defined) {
			writer.writeDouble("_lt", _lt.value)
		}
		if (_gte.defined) {
			writer.writeDouble("_gte", _gte.value)
		}
		if (_lte.defined) {
			writer.writeDouble("_lte", _lte.value)
		}
		if (_in.defined) {
			// Elements are written in list order; a null element or a defined null list reaches
			// the writer as null.
			writer.writeList("_in", _in.value?.let { listItems ->
				InputFieldWriter.ListWriter { listItemWriter ->
					listItems?.forEach { listItem ->
						listItemWriter.writeDouble(listItem)
					}
				}
			})
		}
		if (_nin.defined) {
			writer.writeList("_nin", _nin.value?.let { listItems ->
				InputFieldWriter.ListWriter { listItemWriter ->
					listItems?.forEach { listItem ->
						listItemWriter.writeDouble(listItem)
					}
				}
			})
		}
		// Written with writeBoolean rather than writeDouble, since this operator takes a flag
		// instead of a number.
		if (_is_null.defined) {
			writer.writeBoolean("_is_null", _is_null.value)
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FloatComparisonInput) return false
		if (_eq != other._eq) return false
		if (_neq != other._neq) return false
		if (_gt != other._gt) return false
		if (_lt != other._lt) return false
		if (_gte != other._gte) return false
		if (_lte != other._lte) return false
		if (_in != other._in) return false
		if (_nin != other._nin) return false
		if (_is_null != other._is_null) return false
		return true
	}

	/**
	 * Combines the nine field hashes with multiplier 31 in the order equals compares them, keeping
	 * equal inputs on equal hashes.
	 */
	override fun hashCode(): Int {
		var result = _eq.hashCode()
		result = 31 * result + _neq.hashCode()
		result = 31 * result + _gt.hashCode()
		result = 31 * result + _lt.hashCode()
		result = 31 * result + _gte.hashCode()
		result = 31 * result + _lte.hashCode()
		result = 31 * result + _in.hashCode()
		result = 31 * result + _nin.hashCode()
		result = 31 * result + _is_null.hashCode()
		return result
	}

	override fun toString(): String = "FloatComparisonInput(_eq=" +
			"$_eq, _neq=$_neq, _gt=$_gt, _lt=$_lt, _gte=$_gte, _lte=$_lte, _in=$_in, _nin=$_nin, _is_null=$_is_null)"
}
