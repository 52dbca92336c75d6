/*
 * Serializes UsersWhereInput values into an Apollo input list by writing each element through its
 * own marshaller.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.internal.InputFieldWriter

class UsersWhereInputListWriter2(private val value: List<UsersWhereInput?>) : InputFieldWriter.ListWriter {
    override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
        // Goes through the list in order, so nulls are written in place as null objects.
        value.forEach { value ->
            listItemWriter.writeObject(value?.marshaller())
        }
    }
}
