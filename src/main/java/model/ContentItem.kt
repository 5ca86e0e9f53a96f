/*
 * Read-only display models, one for each kind of content, built from FlipContentState; as data
 * classes they compare by value, so equal contents count as the same item.
 */
package model

/**
 * An item shown on the create-flip content screen, filled from the flow's content states: a caption
 * (a social post, ExistingStatus), a publisher's page (WebsitePreview) or an existing article
 * (ExistingArticle). Empty texts are not shown.
 */
sealed class ContentItem {
    data class CaptionItem(
        val url: String,
        val caption: String,
        val isCaptionEnabled: Boolean,
        val flipName: String,
        val authorName: String,
        val imageUrl: String,
        val tileReferenceId: String,
        val sourceId: String,
        val originalDatePublished: Long,
    ) : ContentItem()

    data class PublisherItem(
        val url: String,
        val title: String,
        val description: String,
        val author: String,
        val imageUrl: String,
        val publisherName: String,
        val siteName: String,
        val date: Long,
    ) : ContentItem()

    /**
     * Unlike CaptionItem, this has a title and an attribution instead of an author name.
     */
    data class ArticleItem(
        val url: String,
        val caption: String,
        val title: String,
        val flipName: String,
        val attribution: String,
        val imageUrl: String,
        val tileReferenceId: String,
        val sourceId: String,
        val originalDatePublished: Long,
    ) : ContentItem()
}
