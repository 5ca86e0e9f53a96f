/*
 * Holds the app-wide HTTP client, the signed-in user and the app context in one singleton. getJson
 * is the blocking GET-and-decode used by sign-in, section fetches and similar articles. saveUser
 * posts the user as JSON from its own thread. appContext must be set before itemPrefetcher or
 * isLargeScreen is read, since both use it.
 */
package flipboard.service

import android.content.Context
import coil.imageLoader
import coil.request.ImageRequest
import flipboard.model.FeedItem
import kotlinx.serialization.KSerializer
import network.ServerSettings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import serialization.appJson
import signin.SignIn
import util.ErrorReporter
import java.io.IOException
import kotlin.concurrent.thread

class FlipboardManager {
    val httpClient = OkHttpClient()

    /** Nobody until [signIn] has loaded the local user. */
    var user: User = User("")
        private set

    /**
     * Signs in the local user and loads its profile from the content server. Blocking.
     */
    fun signIn(): User {
        // user is replaced only when the fetch and decode succeed. Otherwise the exception
        // propagates and the previous user stays.
        user = getJson((ServerSettings.baseUrl + "users/" + SignIn.userId).toHttpUrl(), User.serializer())
        return user
    }

    /** GETs [url] from the content server and decodes its JSON reply. Blocking; throws on an HTTP error. */
    fun <T> getJson(url: HttpUrl, serializer: KSerializer<T>): T =
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            // use closes the response after the body is read.
            appJson.decodeFromString(serializer, response.body!!.string())
        }

    /** Sends [user]'s follows, mutes and magazine titles to the content server, off the main thread. */
    fun saveUser(user: User) {
        // The user is encoded on the calling thread, so the request carries its state at the time
        // of the call.
        val body = appJson.encodeToString(User.serializer(), user).toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(ServerSettings.baseUrl + "users/" + user.uid).post(body).build()
        thread(name = "user-save") {
            // Only exceptions thrown by the call are reported; the reply is closed unread.
            runCatching { httpClient.newCall(request).execute().close() }.onFailure { ErrorReporter.report(it, "Saving the user failed") }
        }
    }

    /** Set by the activity base class on its first creation. */
    lateinit var appContext: Context

    /**
     * Created on first use with appContext, so appContext must be set by then.
     */
    val itemPrefetcher by lazy { ItemPrefetcher(appContext) }

    /**
     * True when the smallest screen width is at least 600 dp, whatever the orientation.
     */
    val isLargeScreen: Boolean
        get() = appContext.resources.configuration.smallestScreenWidthDp >= 600

    /** Whether this app runs as the light reader variant, whose "more" opens the full app. */
    var isBriefingPlus = false

    companion object {
        val instance = FlipboardManager()
    }
}

/** Loads the images of items about to be shown into the image cache. */
class ItemPrefetcher(private val context: Context) {
    /**
     * Remembers URLs across calls, so each image is queued at most once per prefetcher.
     */
    private val prefetched = mutableSetOf<String>()

    fun prefetch(items: Map<String, FeedItem>) {
        for (item in items.values) {
            val url = item.imageUrl ?: continue
            // add returns false for a URL seen before, which skips the request.
            if (prefetched.add(url)) context.imageLoader.enqueue(ImageRequest.Builder(context).data(url).build())
        }
    }
}
