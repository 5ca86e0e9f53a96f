package flipboard.service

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

    companion object {
        val instance = FlipboardManager()
    }
}
