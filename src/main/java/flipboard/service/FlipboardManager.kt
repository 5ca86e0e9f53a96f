package flipboard.service

import android.content.Context
import coil.imageLoader
import coil.request.ImageRequest
import flipboard.model.FeedItem
import network.ServerSettings
import okhttp3.OkHttpClient
import okhttp3.Request
import serialization.appJson
import signin.SignIn
import java.io.IOException

class FlipboardManager {
    val httpClient = OkHttpClient()

    /** Nobody until [signIn] has loaded the local user. */
    var user: User = User("")
        private set

    /**
     * Signs in the local user and loads its profile from the content server. Blocking.
     */
    fun signIn(): User {
        val request = Request.Builder().url(ServerSettings.baseUrl + "users/" + SignIn.userId).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Sign-in failed: HTTP ${response.code}")
            user = appJson.decodeFromString(User.serializer(), response.body!!.string())
        }
        return user
    }

    /** Set by the activity base class on its first creation. */
    lateinit var appContext: Context

    val itemPrefetcher by lazy { ItemPrefetcher(appContext) }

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
    private val prefetched = mutableSetOf<String>()

    fun prefetch(items: Map<String, FeedItem>) {
        for (item in items.values) {
            val url = item.imageUrl ?: continue
            if (prefetched.add(url)) context.imageLoader.enqueue(ImageRequest.Builder(context).data(url).build())
        }
    }
}
