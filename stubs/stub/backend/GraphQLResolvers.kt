package stub.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.idl.RuntimeWiring

/**
 * Part of the backend stand-in (BackendStub.kt), in place of the GraphQL server: the resolvers of
 * the data layer's GraphQL operations (com.zalvivio.ilibrarycore): lists filtered
 * by their where-input and paged by page/pageSize, and the mutations on blocks, reports, action
 * logs, bookmarks, highlights and profiles. Each list answers {count, data}.
 */
fun dataLayerGraphQL(state: BackendState, wiring: RuntimeWiring.Builder) {
    val lists = mapOf(
        "allNewsCategoriesList" to "newsCategories",
        "allCategoriesMccpList" to "categories",
        "allOrganizationMultimediaCategoriesList" to "multimediaCategories",
        "allBookReadingDurationsList" to "bookReadingDurations",
        "allBookReadingProgressList" to "bookReadingProgress",
        "allEpustakaMccpList" to "epustaka",
        "allOrganizationsList" to "organizations",
        "allUserBlocksList" to "userBlocks",
        "allPassingGradesList" to "passingGrades",
    )
    wiring.type("Query") { type ->
        lists.forEach { (field, table) -> type.dataFetcher(field, DataFetcher { state.list(table, it) }) }
        type
    }
    wiring.type("BookReadingProgress") { type ->
        type.dataFetcher("book_id_data", DataFetcher { state.find("catalogs", rowField(it.getSource(), "book_id") as String?) })
    }
    wiring.type("EpustakaMccp") { type ->
        type.dataFetcher("memberships_mccp_epustaka_id_list", DataFetcher { env ->
            val id = rowField(env.getSource(), "id")
            state.list("memberships", env) { rowField(it, "epustaka_id") == id }
        })
    }
    wiring.type("Mutation") { type ->
        type.dataFetcher("createUserBlocks", DataFetcher { env ->
            env.inputs().map { input ->
                state.table("userBlocks").firstOrNull {
                    it.str("blockerId") == input["blocker_id"] && it.str("userId") == input["user_id"]
                } ?: state.insert("userBlocks", row(input))
            }
        })
        type.dataFetcher("createFlags", DataFetcher { env ->
            require(env.inputs().none { (it["flag_info"] as String?).isNullOrBlank() }) { "Alasan laporan wajib diisi" }
            env.inputs().map { state.insert("flags", row(it)) }
        })
        type.dataFetcher("createActionLogs", DataFetcher { env -> env.inputs().map { state.insert("actionLogs", row(it)) } })
        type.dataFetcher("deleteUserBlocksByFilter", DataFetcher { state.delete("userBlocks", it) })
        type.dataFetcher("deleteBookmarksByFilter", DataFetcher { state.delete("bookmarks", it) })
        type.dataFetcher("deleteBookHighlightsByFilter", DataFetcher { state.delete("bookHighlights", it) })
        type.dataFetcher("updateUsersById", DataFetcher { env ->
            val changes = row(env.getArgument<Map<String, Any?>>("input"))
            env.getArgument<List<Any?>>("ids").mapNotNull { state.find("users", it?.toString()) }.onEach { user ->
                // A field given as null is left as it is (the app sends null for what it does not change).
                changes.entrySet().filter { !it.value.isJsonNull }.forEach { (key, value) -> user.add(key, value) }
            }
        })
    }
}

/** Where a snake_case foreign key leads: [table], through the key [key] (on this row or, for a list, on the other's). */
private class Relation(val table: String, val key: String, val many: Boolean)

/** The relations the where-inputs follow: "x_id_data" to the row x_id names, "t_x_id_list" to the rows of t naming this one. */
private val relations = mapOf(
    "categories" to mapOf("catalogs_mccp_category_id_list" to Relation("catalogs", "category_id", true)),
    "catalogs" to mapOf("epustaka_catalogs_mccp_catalog_id_list" to Relation("epustakaCatalogs", "catalog_id", true)),
    "epustakaCatalogs" to mapOf(
        "epustaka_id_data" to Relation("epustaka", "epustaka_id", false),
        "catalog_id_data" to Relation("catalogs", "catalog_id", false),
    ),
    "epustaka" to mapOf("memberships_mccp_epustaka_id_list" to Relation("memberships", "epustaka_id", true)),
)

/** The rows of [table] that match the "where" argument and [also], one page of them when page/pageSize are given. */
private fun BackendState.list(table: String, env: DataFetchingEnvironment, also: (JsonObject) -> Boolean = { true }): Map<String, Any?> {
    val where = env.getArgument<Map<String, Any?>?>("where")
    val found = table(table).filter { also(it) && matches(table, it, where) }
    val size = env.getArgument<Int?>("pageSize") ?: found.size
    val from = (((env.getArgument<Int?>("page") ?: 1) - 1).coerceAtLeast(0) * size).coerceAtMost(found.size)
    return mapOf("count" to found.size, "data" to found.subList(from, (from + size).coerceAtMost(found.size)))
}

/** Deletes the rows of [table] that match "where"; answers how many went. */
private fun BackendState.delete(table: String, env: DataFetchingEnvironment): String {
    val where = env.getArgument<Map<String, Any?>?>("where")
    val gone = table(table).filter { matches(table, it, where) }
    table(table).removeAll(gone)
    return gone.size.toString()
}

/** Whether [row] of [table] satisfies [where]: every field's comparison, _and, _or, _not and the relations. */
private fun BackendState.matches(table: String, row: JsonObject, where: Map<String, Any?>?): Boolean =
    where == null || where.all { (field, condition) ->
        @Suppress("UNCHECKED_CAST")
        val nested = condition as? Map<String, Any?>
        val relation = relations[table]?.get(field)
        when {
            condition == null -> true
            field == "_and" -> (condition as List<*>).all { matches(table, row, it as Map<String, Any?>?) }
            field == "_or" -> (condition as List<*>).any { matches(table, row, it as Map<String, Any?>?) }
            field == "_not" -> !matches(table, row, nested)
            relation != null && relation.many -> table(relation.table).any {
                rowField(it, relation.key) == rowField(row, "id") && matches(relation.table, it, nested)
            }
            relation != null -> find(relation.table, rowField(row, relation.key)?.toString())
                ?.let { matches(relation.table, it, nested) } ?: false
            else -> compare(rowField(row, field), nested!!)
        }
    }

/** One column's comparison operators (_eq, _neq, _gt, _lt, _gte, _lte, _in, _nin, _is_null, _like, _ilike). */
private fun compare(value: Any?, operators: Map<String, Any?>): Boolean = operators.all { (op, arg) ->
    when {
        op == "_is_null" -> arg == null || (value == null) == arg
        arg == null -> true
        op == "_in" -> (arg as List<*>).any { same(value, it) }
        op == "_nin" -> (arg as List<*>).none { same(value, it) }
        value == null -> false
        op == "_eq" -> same(value, arg)
        op == "_neq" -> !same(value, arg)
        op == "_like" || op == "_ilike" -> like(arg.toString(), op == "_ilike").matches(value.toString())
        else -> order(value, arg).let {
            when (op) {
                "_gt" -> it > 0
                "_lt" -> it < 0
                "_gte" -> it >= 0
                "_lte" -> it <= 0
                else -> error("Operator tidak dikenal: $op")
            }
        }
    }
}

private fun same(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) a.toDouble() == b.toDouble() else a != null && a.toString() == b?.toString()

private fun order(a: Any, b: Any): Int =
    if (a is Number && b is Number) a.toDouble().compareTo(b.toDouble()) else a.toString().compareTo(b.toString())

/** A SQL LIKE pattern as a regex: % any run, _ one character. */
private fun like(pattern: String, ignoreCase: Boolean): Regex = Regex(
    pattern.split("%").joinToString(".*") { part -> part.split("_").joinToString(".") { Regex.escape(it) } },
    if (ignoreCase) setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL) else setOf(RegexOption.DOT_MATCHES_ALL)
)

/** The "input" argument of a create mutation: a list of input objects. */
@Suppress("UNCHECKED_CAST")
private fun DataFetchingEnvironment.inputs(): List<Map<String, Any?>> = getArgument<List<Map<String, Any?>>>("input")

/** An input object as a row: snake_case fields become camelCase keys. */
private fun row(input: Map<String, Any?>): JsonObject = JsonObject().apply {
    val gson = Gson()
    input.forEach { (key, value) ->
        val camel = key.split("_").mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }.joinToString("")
        add(camel, gson.toJsonTree(value))
    }
}
