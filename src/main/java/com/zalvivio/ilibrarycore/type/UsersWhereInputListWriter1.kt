/*
 * Writes a list of UsersWhereInput filters as a GraphQL input list by handing each element's
 * marshaller to Apollo's list item writer.
 */
package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.internal.InputFieldWriter

class UsersWhereInputListWriter1(private val value: List<UsersWhereInput?>) : InputFieldWriter.ListWriter {
    override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
        // Order is kept and null elements are passed on as null objects.
        value.forEach { value ->
            listItemWriter.writeObject(value?.marshaller())
        }
    }
}
