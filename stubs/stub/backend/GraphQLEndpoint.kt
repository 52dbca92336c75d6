// Part of the backend stand-in (BackendStub.kt): the GraphQL endpoint (graphql-java).
package stub.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import graphql.GraphQL
import graphql.language.StringValue
import graphql.schema.Coercing
import graphql.schema.DataFetcher
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser

/**
 * The GraphQL endpoint: graphql-java over schema.graphqls (only the fields the app's operations
 * use). Rows are the state's JSON objects; a field named in snake_case is read from the row's
 * camelCase key (avatar_url from avatarUrl) unless a resolver says otherwise.
 */
class GraphQLEndpoint(state: BackendState) {

    private val graphQL: GraphQL

    init {
        val schema = GraphQLEndpoint::class.java.getResourceAsStream("schema.graphqls")!!.reader().readText()
        val wiring = RuntimeWiring.newRuntimeWiring()
        listOf("UUID", "JSON", "DateTime", "Date").forEach { wiring.scalar(passThrough(it)) }
        registerGraphQL(state, wiring)
        wiring.codeRegistry(
            graphql.schema.GraphQLCodeRegistry.newCodeRegistry()
                .defaultDataFetcher { env -> DataFetcher { rowField(it.getSource<Any?>(), env.fieldDefinition.name) } }
        )
        graphQL = GraphQL.newGraphQL(
            SchemaGenerator().makeExecutableSchema(SchemaParser().parse(schema), wiring.build())
        ).build()
    }

    fun execute(request: JsonObject): Reply {
        @Suppress("UNCHECKED_CAST")
        val variables = request.get("variables")?.takeIf { it.isJsonObject }
            ?.let { Gson().fromJson(it, Map::class.java) as Map<String, Any?> } ?: emptyMap()
        val input = graphql.ExecutionInput.newExecutionInput()
            .query(request.get("query").asString)
            .variables(variables)
            .build()
        return Reply.ok(com.google.gson.GsonBuilder().serializeNulls().create().toJsonTree(graphQL.execute(input).toSpecification()))
    }

    private fun passThrough(name: String): GraphQLScalarType = GraphQLScalarType.newScalar()
        .name(name)
        .coercing(object : Coercing<Any, Any> {
            override fun serialize(value: Any): Any = value
            override fun parseValue(input: Any): Any = input
            override fun parseLiteral(input: Any): Any = (input as? StringValue)?.value ?: input.toString()
        })
        .build()
}

/** The GraphQL resolvers of every area. Each area keeps its own in its own file and is named here. */
fun registerGraphQL(state: BackendState, wiring: RuntimeWiring.Builder) {
    dataLayerGraphQL(state, wiring)
}

/** A row's field for GraphQL: the exact key, else its camelCase form; JSON made plain. */
fun rowField(source: Any?, name: String): Any? {
    val row = source as? JsonObject ?: return (source as? Map<*, *>)?.get(name)
    val camel = name.split("_").mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }.joinToString("")
    return plain(row.get(name) ?: row.get(camel))
}

/** JSON as graphql-java wants it: objects stay rows, arrays become lists, primitives values. */
fun plain(value: JsonElement?): Any? = when {
    value == null || value.isJsonNull -> null
    value is JsonArray -> value.map { plain(it) }
    value is JsonObject -> value
    value is JsonPrimitive && value.isBoolean -> value.asBoolean
    value is JsonPrimitive && value.isNumber -> value.asNumber.let { if (it.toDouble() % 1.0 == 0.0) it.toLong() else it.toDouble() }
    else -> value.asString
}
