/*
 * Calls the content server over OkHttp to flip an item into a section, look up a page preview,
 * reserve an address, upload an image there, and create a magazine. Each public call builds a
 * request and runs it through call on the IO dispatcher, which decodes the reply with the app's
 * JSON settings. Bodies are JSON, except the empty reserve request. An upload needs reserveUrl
 * first, because its result address is what uploadImage sends to.
 */
package flap

import com.flipboard.data.models.Magazine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import network.NetworkResult
import network.ServerSettings
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import serialization.appJson
import java.io.IOException

/**
 * The app's client of its content server (at [ServerSettings.baseUrl]). Every call answers the
 * server's decoded reply, or an Error for a failed connection, an HTTP error or an unreadable reply.
 */
class FlapService(private val client: OkHttpClient = OkHttpClient()) {

    /** Flips [url] (or, without one, the [uploadedImageUrl]) into the section [sectionId]. */
    suspend fun flip(
        url: String,
        imageUrl: String?,
        sectionId: String,
        uploadedImageUrl: String,
        target: String?,
        userId: String,
        service: String,
        mentions: List<JsonElement>,
    ): NetworkResult<FlapResponse> = post(
        "flip",
        appJson.encodeToString(
            FlipRequest.serializer(),
            FlipRequest(url, imageUrl, sectionId, uploadedImageUrl, target, userId, service, mentions)
        ).toRequestBody(JSON),
        FlapResponse.serializer()
    )

    /** Asks the server to read the page at [url] for a preview. */
    suspend fun fetchFlipus(url: String): NetworkResult<FlipusResponse> =
        call(Request.Builder().url(url("flipus", "url" to url)), FlipusResponse.serializer())

    /** A fresh address to upload an image to, in the reply's result. */
    suspend fun reserveUrl(): NetworkResult<FlapResponse> =
        post("reserveUrl", ByteArray(0).toRequestBody(), FlapResponse.serializer())

    /** Uploads an image's bytes to [reservedUrl]; the reply's result is the address serving it. */
    suspend fun uploadImage(
        width: Int,
        height: Int,
        reservedUrl: String,
        requestBody: RequestBody,
    ): NetworkResult<FlapResponse> = call(
        Request.Builder()
            .url(url("upload", "width" to "$width", "height" to "$height", "url" to reservedUrl))
            .post(requestBody),
        FlapResponse.serializer()
    )

    /** Creates a magazine named [title] owned by [userId]. */
    suspend fun createMagazine(userId: String, title: String): NetworkResult<Magazine> = post(
        "magazines",
        appJson.encodeToString(NewMagazineRequest.serializer(), NewMagazineRequest(userId, title)).toRequestBody(JSON),
        Magazine.serializer()
    )

    /**
     * The path is appended to the base URL as plain text, so the base must end where a path can
     * follow. Query values go through addQueryParameter, which percent-encodes them; a reserved
     * address with its own "?" and "&" reaches the server as one url parameter.
     */
    private fun url(path: String, vararg query: Pair<String, String>) =
        (ServerSettings.baseUrl + path).toHttpUrl().newBuilder()
            .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
            .build()

    private suspend fun <T> post(path: String, body: RequestBody, serializer: KSerializer<T>) =
        call(Request.Builder().url(url(path)).post(body), serializer)

    /**
     * Runs the blocking execute off the main thread, and use closes the response on every path. A
     * non-2xx status, a missing body (the !!) and a decoding failure all throw inside the try and
     * come back as Error.
     */
    private suspend fun <T> call(request: Request.Builder, serializer: KSerializer<T>): NetworkResult<T> =
        withContext(Dispatchers.IO) {
            try {
                client.newCall(request.build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} from ${response.request.url}")
                    NetworkResult.Success(appJson.decodeFromString(serializer, response.body!!.string()))
                }
            } catch (e: Exception) {
                NetworkResult.Error(e)
            }
        }

    /**
     * The JSON media type for request bodies; the empty reserve body carries none.
     */
    private companion object {
        val JSON = "application/json".toMediaType()
    }
}

/**
 * These property names become the JSON keys of the flip request.
 */
@Serializable
private class FlipRequest(
    val url: String,
    val imageUrl: String?,
    val sectionId: String,
    val uploadedImageUrl: String,
    val target: String?,
    val userId: String,
    val service: String,
    val mentions: List<JsonElement>,
)

@Serializable
private class NewMagazineRequest(val userId: String, val title: String)

/** The server's usual reply: whether the call worked and, for uploads, the address it gives. */
@Serializable
class FlapResponse(val success: Boolean = false, val result: String? = null)

/** A flipus reply: [result] says which entry of [data] holds the preview and whether there is one. */
@Serializable
class FlipusResponse(val result: Result? = null, val data: Map<String, JsonElement>? = null) {
    /**
     * A missing success decodes as false, and a missing result as null.
     */
    @Serializable
    class Result(val id: String? = null, val success: Boolean = false)
}
