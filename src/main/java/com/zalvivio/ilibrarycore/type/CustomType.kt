package com.zalvivio.ilibrarycore.type

import com.apollographql.apollo.api.ScalarType

/**
 * The schema's custom scalars. With no adapter registered on the client, each is read and written
 * as a plain value (kotlin.Any): a String for UUID and DateTime, a Map or List for JSON.
 */
enum class CustomType : ScalarType {
  UUID {
    override fun typeName(): String = "UUID"

    override fun className(): String = "kotlin.Any"
  },

  JSON {
    override fun typeName(): String = "JSON"

    override fun className(): String = "kotlin.Any"
  },

  DATETIME {
    override fun typeName(): String = "DateTime"

    override fun className(): String = "kotlin.Any"
  },

  DATE {
    override fun typeName(): String = "Date"

    override fun className(): String = "kotlin.Any"
  }
}
