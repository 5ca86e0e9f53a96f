// Stand-in for the app's content server, which can't be had here: a small HTTP server on this
// machine's loopback (an ephemeral port) that keeps users, sections and uploads in memory, starting
// from content.json beside this file. It serves the calls the app makes: users (and their saved
// changes), sections, similar articles, new magazines, flips, link previews (flipus, read from the
// page's own tags) and image uploads.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import network.ServerSettings
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Executors

class ContentServer(data: String = ContentServer::class.java.getResource("content.json")!!.readText()) {
    /** Each user: its fields and the ids of its own, contributed and recent magazines. */
    val users: MutableMap<String, MutableMap<String, JsonElement>> = mutableMapOf()

    /** Each section: its fields, with "items" the list shown in its feed, newest first. */
    val sections: MutableMap<String, MutableMap<String, JsonElement>> = mutableMapOf()
    private val uploads = mutableMapOf<String, ByteArray>()
    private var nextId = 1
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    lateinit var baseUrl: String
        private set

    init {
        val root = Json.parseToJsonElement(data).jsonObject
        root.getValue("users").jsonObject.forEach { (id, user) -> users[id] = user.jsonObject.toMutableMap() }
        root.getValue("sections").jsonObject.forEach { (id, section) ->
            sections[id] = section.jsonObject.toMutableMap().apply { put("id", JsonPrimitive(id)) }
        }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, buildJsonObject { put("success", false); put("error", e.toString()) })
            }
        }
    }

    fun start(): String {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        ServerSettings.baseUrl = baseUrl
        return baseUrl
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val body = exchange.requestBody.readBytes()
        // Pages are read outside the lock, so that the server can serve its own pages meanwhile.
        if (path == "flipus") return reply(exchange, 200, preview(query.getValue("url")))
        if (path == "flip") return flip(exchange, Json.parseToJsonElement(body.decodeToString()).jsonObject)
        synchronized(this) {
            when {
                path.startsWith("users/") && exchange.requestMethod == "POST" -> saveUser(exchange, path.removePrefix("users/"), body)
                path.startsWith("users/") -> users[path.removePrefix("users/")]?.let { user ->
                    reply(exchange, 200, JsonObject(user + mapOf(
                        "magazines" to magazinesOf(user, "magazines", false),
                        "contributorMagazines" to magazinesOf(user, "contributorMagazines", true)
                    )))
                } ?: reply(exchange, 404, buildJsonObject { put("success", false) })
                path == "section" -> sections[query["id"]]?.let { reply(exchange, 200, JsonObject(it)) }
                    ?: reply(exchange, 404, buildJsonObject { put("success", false) })
                path == "similar" -> reply(exchange, 200, similar(query.getValue("section"), query.getValue("item")))
                path == "magazines" -> createMagazine(exchange, Json.parseToJsonElement(body.decodeToString()).jsonObject)
                path == "reserveUrl" -> reply(exchange, 200, buildJsonObject {
                    put("success", true)
                    put("result", baseUrl + "uploads/" + nextId++)
                })
                path == "upload" -> {
                    val url = query.getValue("url")
                    uploads[url.substringAfterLast('/')] = body
                    reply(exchange, 200, buildJsonObject { put("success", true); put("result", url) })
                }
                path.startsWith("uploads/") -> uploads[path.removePrefix("uploads/")]?.let {
                    exchange.sendResponseHeaders(200, it.size.toLong())
                    exchange.responseBody.use { out -> out.write(it) }
                } ?: reply(exchange, 404, buildJsonObject { put("success", false) })
                else -> reply(exchange, 404, buildJsonObject { put("success", false) })
            }
        }
    }

    /** Keeps the user's follows and mutes, and the titles of the user's own magazines. */
    private fun saveUser(exchange: HttpExchange, userId: String, body: ByteArray) {
        val user = users[userId] ?: return reply(exchange, 404, buildJsonObject { put("success", false) })
        val changes = Json.parseToJsonElement(body.decodeToString()).jsonObject
        listOf("following", "mutedSources", "mutedUserIds").forEach { key -> changes[key]?.let { user[key] = it } }
        val own = user["magazines"]?.jsonArray.orEmpty()
        changes["magazines"]?.jsonArray?.map { it.jsonObject }?.filter { it["id"] in own }?.forEach {
            sections[it.getValue("id").jsonPrimitive.content]?.set("title", it.getValue("title"))
        }
        reply(exchange, 200, buildJsonObject { put("success", true) })
    }

    /** Items of other sections from the source of [itemId] that [sectionId] does not hold. */
    private fun similar(sectionId: String, itemId: String): JsonArray {
        val items = { section: Map<String, JsonElement>? -> section?.get("items")?.jsonArray.orEmpty().map { it.jsonObject } }
        val held = items(sections[sectionId]).map { it["id"] }
        val all = sections.values.flatMap(items)
        val source = all.find { it["id"]?.jsonPrimitive?.content == itemId }?.get("sourceDomain") ?: return JsonArray(emptyList())
        return JsonArray(all.filter { it["sourceDomain"] == source && it["id"] !in held }.distinctBy { it["id"] })
    }

    private fun magazinesOf(user: Map<String, JsonElement>, key: String, contributor: Boolean) = buildJsonArray {
        user[key]?.jsonArray?.forEach { id ->
            val section = sections.getValue(id.jsonPrimitive.content)
            add(buildJsonObject {
                put("id", id)
                put("title", section.getValue("title"))
                section["thumbImage"]?.let { put("thumbImage", it) }
                put("flipCount", section["items"]?.jsonArray?.size?.toString() ?: "0")
                put("isContributor", contributor)
                put("magazineTarget", id)
            })
        }
    }

    private fun createMagazine(exchange: HttpExchange, request: JsonObject) {
        val userId = request.getValue("userId").jsonPrimitive.content
        val user = users[userId] ?: return reply(exchange, 404, buildJsonObject { put("success", false) })
        val id = "magazine-" + nextId++
        sections[id] = mutableMapOf(
            "id" to JsonPrimitive(id), "title" to request.getValue("title"), "type" to JsonPrimitive("magazine"),
            "ownerUserId" to JsonPrimitive(userId), "items" to JsonArray(emptyList())
        )
        user["magazines"] = JsonArray((user["magazines"]?.jsonArray ?: emptyList()) + JsonPrimitive(id))
        reply(exchange, 200, magazinesOf(mapOf("new" to JsonArray(listOf(JsonPrimitive(id)))), "new", false)[0])
    }

    /** The flipped content becomes the newest item of the magazine's section. */
    private fun flip(exchange: HttpExchange, request: JsonObject) {
        fun text(key: String) = request[key]?.takeIf { it is JsonPrimitive }?.jsonPrimitive?.content?.takeIf { it.isNotEmpty() }
        val url = text("url") ?: text("uploadedImageUrl")
        val title = url?.let { (preview(it)["data"] as? JsonObject)?.get("r1")?.jsonObject?.get("title")?.takeIf { it != JsonNull } } ?: JsonPrimitive(url)
        synchronized(this) {
            val section = sections[request["sectionId"]?.jsonPrimitive?.content]
                ?: return reply(exchange, 404, buildJsonObject { put("success", false) })
            val item = buildJsonObject {
                put("id", "item-" + nextId++)
                put("type", if (text("url") == null) "image" else "post")
                put("title", title)
                put("url", url)
                put("imageUrl", text("uploadedImageUrl") ?: text("imageUrl"))
                put("sourceDomain", url?.let { runCatching { URI(it).host }.getOrNull() })
                put("flippedBy", text("userId"))
            }
            section["items"] = JsonArray(listOf(item) + (section["items"]?.jsonArray ?: emptyList()))
        }
        reply(exchange, 200, buildJsonObject { put("success", true) })
    }

    /** Reads the page at [url] and answers what its own tags say of it. */
    private fun preview(url: String): JsonObject {
        val html = try {
            (URL(url).openConnection() as HttpURLConnection).run {
                connectTimeout = 5000
                readTimeout = 5000
                if (responseCode != 200) throw java.io.IOException("HTTP $responseCode")
                inputStream.use { it.readBytes().decodeToString() }
            }
        } catch (e: Exception) {
            return buildJsonObject { put("result", buildJsonObject { put("id", "r1"); put("success", false) }) }
        }
        val meta = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE).findAll(html).mapNotNull { tag ->
            fun attr(name: String) = Regex("$name\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE).find(tag.value)?.groupValues?.get(1)
            val key = attr("property") ?: attr("name") ?: return@mapNotNull null
            attr("content")?.let { key.lowercase() to decodeEntities(it) }
        }.toMap()
        val title = meta["og:title"] ?: Regex("<title>(.*?)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1)?.let(::decodeEntities)
        return buildJsonObject {
            put("result", buildJsonObject { put("id", "r1"); put("success", true) })
            put("data", buildJsonObject {
                put("r1", buildJsonObject {
                    put("url", meta["og:url"] ?: url)
                    put("title", title)
                    put("description", meta["og:description"] ?: meta["description"])
                    put("author", meta["author"] ?: meta["article:author"])
                    put("siteName", meta["og:site_name"])
                    put("publisher", meta["article:publisher"] ?: meta["og:site_name"])
                    put("images", buildJsonArray {
                        meta["og:image"]?.let { add(buildJsonObject { put("large", buildJsonObject { put("url", it) }) }) }
                    })
                    meta["article:published_time"]?.let { put("date", buildJsonObject { put("value", it) }) }
                })
            })
        }
    }

    /** The text of an HTML attribute or element: its character references decoded. */
    private fun decodeEntities(text: String) = Regex("&(#[xX]?)?([0-9a-zA-Z]+);").replace(text) { match ->
        val (number, name) = match.destructured
        when {
            number.isNotEmpty() -> name.toIntOrNull(if (number.length == 2) 16 else 10)?.let { String(Character.toChars(it)) }
            else -> mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00a0")[name]
        } ?: match.value
    }

    private fun reply(exchange: HttpExchange, code: Int, json: JsonElement) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
