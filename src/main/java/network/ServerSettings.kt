/*
 * The property is read once, when the object loads; baseUrl can be set again later.
 */
package network

/**
 * Where the content server is: the system property content.server.url, else this machine.
 */
object ServerSettings {
    var baseUrl: String = System.getProperty("content.server.url") ?: "http://127.0.0.1:8080/"
}
