// Part of the backend stand-in (BackendStub.kt): the route tables that BackendStub serves.
package stub.backend

/**
 * The route tables: "rest" serves api/ and api2/ alike, "auth" serves auth/, "storage" serves
 * storage-client/ and storage/, "pages" serves the web pages under pages/, "agent" serves the MCCP
 * agent's agent/. A pattern names path parameters in braces: "books/{id}".
 */
class Routes(private val state: BackendState) {

    private class Route(val method: String, val table: String, val parts: List<String>, val handler: (Request) -> Reply)

    private val routes = mutableListOf<Route>()

    fun rest(method: String, pattern: String, handler: (Request) -> Reply) = add(method, "rest", pattern, handler)

    fun auth(method: String, pattern: String, handler: (Request) -> Reply) = add(method, "auth", pattern, handler)

    fun storage(method: String, pattern: String, handler: (Request) -> Reply) = add(method, "storage", pattern, handler)

    fun pages(method: String, pattern: String, handler: (Request) -> Reply) = add(method, "pages", pattern, handler)

    fun agent(method: String, pattern: String, handler: (Request) -> Reply) = add(method, "agent", pattern, handler)

    private fun add(method: String, table: String, pattern: String, handler: (Request) -> Reply) {
        routes += Route(method, table, pattern.trim('/').split("/"), handler)
    }

    fun dispatch(request: Request): Reply {
        val prefix = request.path.substringBefore("/")
        val table = when (prefix) {
            "api", "api2" -> "rest"
            "auth" -> "auth"
            "storage", "storage-client" -> "storage"
            "pages" -> "pages"
            "agent" -> "agent"
            else -> return Reply.error(404, "Not found: " + request.path)
        }
        val parts = request.path.substringAfter("/").trim('/').split("/")
        // A route with fewer path parameters goes first: "books/landing" before "books/{id}".
        for (route in routes.sortedBy { route -> route.parts.count { it.startsWith("{") } }) {
            if (route.table != table || route.method != request.method || route.parts.size != parts.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.parts.indices.all { i ->
                val part = route.parts[i]
                if (part.startsWith("{")) {
                    params[part.trim('{', '}')] = java.net.URLDecoder.decode(parts[i], "UTF-8"); true
                } else part == parts[i]
            }
            if (matches) {
                request.params = params
                request.state = state
                return route.handler(request)
            }
        }
        return Reply.error(404, "Not found: " + request.method + " " + request.path)
    }
}

/** Every area's routes. Each area keeps its routes in its own file and is named here. */
fun registerAll(routes: Routes) {
    authRoutes(routes)
    browseRoutes(routes)
    profileRoutes(routes)
    profileEditRoutes(routes)
    mediaRoutes(routes)
    epustakaRoutes(routes)
    readerRoutes(routes)
    socialRoutes(routes)
    registrationRoutes(routes)
    trainingRoutes(routes)
    landingRoutes(routes)
    peopleRoutes(routes)
    donationRoutes(routes)
    bookRoutes(routes)
    mediaDetailRoutes(routes)
    newsDetailRoutes(routes)
}
