/*
 * Two holders of Android resource ids, not of the texts or colours themselves; callers resolve
 * them through a Context or a Compose resource call. Both Colors entries use the same colour.
 */
package resources

/** The string resources that the composable lambdas of app.dialog.compose show. */
object Strings {
    val dismissLabel = R.string.dismiss_label
    val headerTitle = R.string.select_magazine_add_to_magazine
    val firstSectionTitle = R.string.magazine_list_recent_magazines_header
    val secondSectionTitle = R.string.magazine_list_my_magazines_header
    val thirdSectionTitle = R.string.magazine_list_contributor_magazines_header
    val urlContentTitle = R.string.url_content_title
    val share_label = R.string.share
    val share_message = R.string.share_message
    val share_alt_label = R.string.share_alt_label
    val share_alt_message = R.string.share_alt_message
    val tweet_label = R.string.tweet_label
    val tweet_message = R.string.tweet_message
    val tweet_message_format = R.string.tweet_message_format
}

/** The colour resources that the composable lambdas of app.dialog.compose use. */
object Colors {
    val iconTint = R.color.onSurface90
    val headerTextColor = R.color.onSurface90
}
