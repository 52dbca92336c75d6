// Stand-in for the app's servers, which can't be had here: the REST API (ApiELibraryService on
// baseUrl and baseUrl2), the auth API (ApiAuthCentralizedService), the storage upload API and the
// GraphQL endpoint. One small HTTP server on localhost; its state is kept in memory, seeded from
// seed.json beside this file, and every call does its work on that state.
package stub.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The server. Paths: api/ and api2/ (the REST API, one route table), auth/ (the auth API),
 * storage-client/ (uploads), storage/ (stored files), pages/ (web pages) and graphql. [url] is what
 * AppConfig's "ilibrary.backend" setting takes.
 */
class BackendStub(port: Int = 0) {

    val state = BackendState.seeded()

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = Routes(state).also { registerAll(it) }
    private val graphQL = GraphQLEndpoint(state)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
    }

    fun start(): BackendStub = apply { server.start() }

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimStart('/')
        val body = exchange.requestBody.readBytes()
        val reply = synchronized(state) {
            try {
                if (path == "graphql") {
                    graphQL.execute(JsonParser.parseString(String(body)).asJsonObject)
                } else {
                    routes.dispatch(request(exchange, path, body))
                }
            } catch (e: Exception) {
                Reply.error(500, e.toString())
            }
        }
        val bytes = reply.bytes()
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun request(exchange: HttpExchange, path: String, body: ByteArray): Request {
        val query = mutableMapOf<String, MutableList<String>>()
        exchange.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach { pair ->
            val key = URLDecoder.decode(pair.substringBefore("="), "UTF-8")
            val value = URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
            query.getOrPut(key) { mutableListOf() }.add(value)
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return Request(
            exchange.requestMethod, path, query, token,
            exchange.requestHeaders.getFirst("Content-Type").orEmpty(), body,
            "http://" + exchange.requestHeaders.getFirst("Host") + "/"
        )
    }

    companion object {
        /** Runs the stand-in on its own: `port` (default 18080, AppConfig's default address). */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(args.firstOrNull()?.toInt() ?: 18080).start()
            println("Backend stand-in at " + stub.url)
        }
    }
}

/**
 * One call to the REST or auth API. [user] is the signed-in user its bearer token names; [root]
 * is the server's address as the caller reached it (for the file links it answers).
 */
class Request(
    val method: String,
    val path: String,
    val query: Map<String, List<String>>,
    val token: String?,
    val contentType: String,
    val body: ByteArray,
    val root: String = "",
) {
    lateinit var params: Map<String, String>
    lateinit var state: BackendState

    val user: JsonObject? get() = token?.let { state.userForToken(it) }

    fun param(name: String): String = params.getValue(name)

    fun query(name: String): String? = query[name]?.firstOrNull()?.takeIf { it != "null" }

    fun intQuery(name: String, default: Int): Int = query(name)?.toIntOrNull() ?: default

    fun json(): JsonObject =
        if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body)).asJsonObject
}

/** What the server answers: a status and a JSON body (or raw bytes of [rawType]: a file, a page). */
class Reply(
    val status: Int,
    private val body: JsonElement?,
    private val raw: ByteArray? = null,
    private val rawType: String = "application/octet-stream",
) {
    val contentType: String get() = if (raw != null) rawType else "application/json"

    fun bytes(): ByteArray = raw ?: body?.toString()?.toByteArray() ?: ByteArray(0)

    companion object {
        fun ok(body: JsonElement) = Reply(200, body)

        fun file(bytes: ByteArray) = Reply(200, null, bytes)

        fun html(text: String) = Reply(200, null, text.toByteArray(), "text/html; charset=utf-8")

        /** An error in the shape the auth API and most REST calls use: {"error": {status, code, message}}. */
        fun error(status: Int, message: String, code: String? = null) = Reply(status, JsonObject().apply {
            add("error", JsonObject().apply {
                addProperty("status", status)
                addProperty("code", code)
                addProperty("message", message)
            })
            addProperty("message", message)
        })
    }
}
