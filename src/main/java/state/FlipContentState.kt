/*
 * A sealed hierarchy of the content states of a flip being composed. Marker interfaces group them:
 * Pending for a lookup still running, ImageContent for an uploaded image, and LinkContent for any
 * state that has a preview image. Callers can test these groups instead of listing each state.
 * ExistingArticle and ExistingStatus describe content that already exists, with its magazine and
 * reference ids.
 */
package state

import android.graphics.drawable.Drawable

/**
 * The content of a flip being composed, from nothing chosen to a previewed link or an uploaded
 * image.
 */
sealed class FlipContentState {
    /** A website lookup in progress: nothing can be posted until it ends. */
    sealed interface Pending

    /** Content that is an uploaded image, postable without any URL text. */
    sealed interface ImageContent {
        val imageUrl: String
    }

    /** Content that is a link; its preview image goes along with the flip. */
    sealed interface LinkContent {
        val previewImageUrl: String?
    }

    /**
     * Nothing has been chosen yet.
     */
    data object Idle : FlipContentState()

    data object LoadingWebsite : FlipContentState(), Pending

    /**
     * An upload is running; unlike LoadingWebsite, this state is not Pending.
     */
    data object ImageUploading : FlipContentState()

    /**
     * The upload failed; this state carries no details of the error.
     */
    data object ImageUploadFailed : FlipContentState()

    /**
     * drawable holds the image for display, and imageUrl is where the image was uploaded.
     */
    data class ImageUploaded(override val imageUrl: String, val drawable: Drawable) : FlipContentState(), ImageContent

    /** A link whose page could not be previewed, shown by its [host] name. */
    data class WebsiteFallback(val host: String) : FlipContentState(), LinkContent {
        /**
         * Always null, because a fallback has no page to take an image from.
         */
        override val previewImageUrl: String? get() = null
    }

    data class WebsitePreview(
        val url: String,
        val title: String?,
        val description: String?,
        val author: String?,
        val imageUrl: String?,
        val siteName: String?,
        val publisher: String?,
        val date: Long,
    ) : FlipContentState(), LinkContent {
        override val previewImageUrl: String? get() = imageUrl
    }

    data class ExistingArticle(
        val url: String,
        val caption: String?,
        val imageUrl: String?,
        val saveToMagazineIds: String?,
        val magazineTileId: String?,
        val refers: String?,
        val tileReferenceId: String?,
        val sourceId: String?,
        val originalDatePublished: Long,
    ) : FlipContentState(), LinkContent {
        override val previewImageUrl: String? get() = imageUrl
    }

    /**
     * Not LinkContent, so it has no previewImageUrl even when isImage is true.
     */
    data class ExistingStatus(
        val url: String,
        val status: String?,
        val isImage: Boolean,
        val saveToMagazineIds: String?,
        val magazineTileId: String?,
        val refers: String?,
        val tileReferenceId: String?,
        val sourceId: String?,
        val originalDatePublished: Long,
    ) : FlipContentState()
}
