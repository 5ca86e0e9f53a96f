/*
 * A single shared Json setup, used for both decoding and encoding.
 */
package serialization

import kotlinx.serialization.json.Json

/**
 * The app's one JSON configuration: unknown keys from the server are ignored and absent values
 * take their defaults.
 */
val appJson = Json {
    ignoreUnknownKeys = true
    // Null values are left out when encoding, and a missing nullable key decodes as null.
    explicitNulls = false
    // Default values are written out when encoding.
    encodeDefaults = true
}
