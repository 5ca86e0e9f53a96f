/*
 * A page preview decoded from the flipus lookup. Every field except url may be missing, decoding
 * to null or an empty image list. Each image offers up to four sizes, and each size and the date
 * are wrapped in objects.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

/**
 * A page's preview as the server's flipus lookup describes it.
 */
@Serializable
data class FlipResult(
    val url: String,
    val title: String? = null,
    val description: String? = null,
    val author: String? = null,
    val images: List<Image> = emptyList(),
    val siteName: String? = null,
    val publisher: String? = null,
    val date: Date? = null,
) {
    /** One image in the sizes the server has it in. */
    @Serializable
    data class Image(
        val large: ImageUrl? = null,
        val medium: ImageUrl? = null,
        val small: ImageUrl? = null,
        val thumbnail: ImageUrl? = null,
    )

    @Serializable
    data class ImageUrl(val url: String)

    @Serializable
    data class Date(val value: String? = null)
}
