// Part of the backend stand-in (BackendStub.kt): what the home page's browse tabs list.
package stub.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * What the home page's browse tabs read: videos and audio ("multimedia" rows) by type, e-library,
 * category and sort; try-outs by school category, grade and free access; the signed-in user's
 * try-out achievements; the authors of the catalogue (the book filter).
 */
fun browseRoutes(routes: Routes) {
    // keyword: "video" or "audio"; id: the e-library; category_id: {"smc.id": id} or
    // {"smc.id": {"in": [ids]}}; query: the sort ("-sm.created_at" newest first, "sm.created_at"
    // oldest first, "sm.media_title" by title).
    routes.rest("GET", "multimedia") { request ->
        val state = request.state
        val categories = request.query("category_id")?.let { JsonParser.parseString(it).asJsonObject.get("smc.id") }
            ?.let { if (it.isJsonObject) it.asJsonObject.getAsJsonArray("in").map { id -> id.asString } else listOf(it.asString) }
            ?.map { state.find("multimediaCategories", it)?.str("categoryName") }
        val rows = state.table("multimedia").filter { row ->
            row.str("type") == request.query("keyword") &&
                request.query("id").let { it == null || row.str("epustakaId") == it } &&
                (categories == null || row.str("categoryName") in categories)
        }
        val sorted = when (request.query("query")) {
            "-sm.created_at" -> rows.sortedByDescending { it.str("createdAt") }
            "sm.created_at" -> rows.sortedBy { it.str("createdAt") }
            "sm.media_title" -> rows.sortedBy { it.str("mediaTitle") }
            else -> rows
        }
        Reply.ok(page(sorted, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    // query: the school category; id: the grade level (0 or none: every grade);
    // is_user_have_access=true: only the try-outs open without payment.
    routes.rest("GET", "tryouts") { request ->
        val category = request.query("query")?.takeIf { it.isNotEmpty() }
        val grade = request.query("id")?.toIntOrNull()?.takeIf { it > 0 }
        val freeOnly = request.query("is_user_have_access") == "true"
        val rows = request.state.table("tryouts").filter { row ->
            (category == null || row.str("schoolCategory") == category) &&
                (grade == null || row.get("gradeLevel")?.asInt == grade) &&
                (!freeOnly || row.get("isFree")?.asBoolean == true)
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "tryouts/achievements") { request ->
        val user = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val rows = request.state.table("achievements").filter { it.str("userId") == user.str("id") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    // The authors of the books still in the catalogue, once each, by name.
    routes.rest("GET", "authors") { request ->
        val rows = request.state.table("catalogs").filter { it.str("deletedAt") == null }
            .mapNotNull { it.str("catalogAuthors") }.distinct().sorted()
            .map { name -> JsonObject().apply { addProperty("name", name) } }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
}
