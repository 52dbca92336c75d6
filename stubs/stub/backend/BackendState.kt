// Part of the backend stand-in (BackendStub.kt): the server's data, seeded from seed.json.
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/**
 * The server's data: named tables of JSON objects (fields named as the app's models read them),
 * seeded from seed.json, and the sessions the auth API has opened.
 */
class BackendState(seed: JsonObject) {

    private val tables: MutableMap<String, MutableList<JsonObject>> = seed.entrySet().associateTo(mutableMapOf()) { (name, rows) ->
        name to rows.asJsonArray.map { it.asJsonObject }.toMutableList()
    }

    /** Access token -> user id, and refresh token -> user id. */
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }

    fun find(table: String, id: String?): JsonObject? = table(table).firstOrNull { it.str("id") == id }

    /** Adds [row] to [table], giving it a new id when it has none. */
    fun insert(table: String, row: JsonObject): JsonObject {
        if (!row.has("id")) row.addProperty("id", newId())
        table(table).add(row)
        return row
    }

    fun newId(): String = UUID.randomUUID().toString()

    /** Opens a session for [userId]: a new access token and refresh token. */
    fun issueTokens(userId: String): Pair<String, String> {
        val access = newId()
        val refresh = newId()
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return access to refresh
    }

    fun userForToken(token: String): JsonObject? = accessTokens[token]?.let { find("users", it) }

    /** A refresh token is good once: it gives a new pair of tokens, or null when unknown. */
    fun refresh(refreshToken: String): Pair<String, String>? =
        refreshTokens.remove(refreshToken)?.let { issueTokens(it) }

    /** Ends one access token (as the server does when it expires or the user logs out). */
    fun endSession(token: String) {
        accessTokens.remove(token)
    }

    /** Ends every session of a user, refresh tokens too (a revoked account). */
    fun revoke(userId: String) {
        accessTokens.values.removeAll { it == userId }
        refreshTokens.values.removeAll { it == userId }
    }

    companion object {
        fun seeded(): BackendState {
            val text = BackendState::class.java.getResourceAsStream("seed.json")!!.reader().readText()
            return BackendState(JsonParser.parseString(text).asJsonObject)
        }
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

/** One page of [rows], as the list models read it: {data: [...], meta: {total, page, limit}}. */
fun page(rows: List<JsonObject>, page: Int, limit: Int): JsonObject {
    val from = ((page - 1).coerceAtLeast(0) * limit).coerceAtMost(rows.size)
    val to = (from + limit).coerceAtMost(rows.size)
    return JsonObject().apply {
        add("data", JsonArray().apply { rows.subList(from, to).forEach { add(it) } })
        add("meta", JsonObject().apply {
            addProperty("total", rows.size)
            addProperty("page", page)
            addProperty("limit", limit)
        })
    }
}

/** {data: row} */
fun data(row: JsonObject?): JsonObject = JsonObject().apply { add("data", row) }
