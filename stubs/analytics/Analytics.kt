// Stand-in for the analytics upload behind usage events and ErrorReporter: events and errors are
// written to the log and kept in memory instead of being sent.
package analytics

import android.util.Log

object Analytics {
    val uploaded = mutableListOf<Pair<String, Map<String, Any?>>>()

    @Synchronized
    fun upload(name: String, properties: Map<String, Any?>) {
        uploaded.add(name to properties)
        Log.i("analytics", "$name $properties")
    }

    fun reportError(throwable: Throwable, message: String?) = Log.e("analytics", message ?: "error", throwable)
}
