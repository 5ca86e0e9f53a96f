/*
 * Renders the rows of the create-flip content list. Each kind of content item becomes an image URL
 * plus an ordered list of texts, drawn by one shared row layout. Share and tweet actions use a
 * second layout that puts an icon beside a label and a message. The overloads that take a Composer
 * run the same composables through compose, which always passes 0 as the changed flags, so their
 * own changed argument is ignored.
 */
package app.dialog.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import image.RemoteImage
import model.ContentItem
import resources.R
import typography.FlipTypography

/** A social post's caption (shown only while the caption is on), the flip's name and its author. */
@Composable
fun CaptionField(item: ContentItem.CaptionItem, onClick: () -> Unit) = ContentRow(
    item.imageUrl,
    listOf(if (item.isCaptionEnabled) item.caption else "", item.flipName, item.authorName),
    onClick
)

/** A previewed page: its title, description, author and publisher (else its site's name). */
@Composable
fun PublisherField(item: ContentItem.PublisherItem, onClick: () -> Unit) = ContentRow(
    item.imageUrl,
    listOf(item.title, item.description, item.author, item.publisherName.ifEmpty { item.siteName }),
    onClick
)

/** An existing article: its title, caption, the flip's name and the item's attribution. */
@Composable
fun ArticleField(item: ContentItem.ArticleItem, onClick: () -> Unit) = ContentRow(
    item.imageUrl,
    listOf(item.title, item.caption, item.flipName, item.attribution),
    onClick
)

/** A share action: its label and message beside a share icon. */
@Composable
fun ShareAction(label: String, message: String, onClick: () -> Unit) =
    ActionRow(Icons.Default.Share, label, message, onClick)

/** A tweet action: its label and message beside a send icon. */
@Composable
fun TweetAction(label: String, message: String, onClick: () -> Unit) =
    ActionRow(Icons.AutoMirrored.Filled.Send, label, message, onClick)

/** Runs [content] as a composable in this composer and answers its result. */
@Suppress("UNCHECKED_CAST")
fun <R> Composer.compose(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 0)

// The forms that the composable lambdas of ComposableSingletons and SelectMagazinesSingletons call; their
// JVM names differ from the composables' own, which take the same arguments once compiled.
@JvmName("captionFieldIn")
fun CaptionField(item: ContentItem.CaptionItem, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.compose { CaptionField(item, onClick) }

@JvmName("publisherFieldIn")
fun PublisherField(item: ContentItem.PublisherItem, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.compose { PublisherField(item, onClick) }

@JvmName("articleFieldIn")
fun ArticleField(item: ContentItem.ArticleItem, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.compose { ArticleField(item, onClick) }

@JvmName("shareActionIn")
fun ShareAction(label: String, message: String, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.compose { ShareAction(label, message, onClick) }

@JvmName("tweetActionIn")
fun TweetAction(label: String, message: String, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.compose { TweetAction(label, message, onClick) }

fun showMagazineHeader(title: String, composer: Composer, changed: Int) = composer.compose { MagazineHeader(title) }

/** The image (when there is one) beside the non-empty [texts], the first as the title. */
@Composable
private fun ContentRow(imageUrl: String, texts: List<String>, onClick: () -> Unit) {
    // The whole row is one tap target. Because clickable comes after padding in the chain, the
    // 12dp margin around the row does not take taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(12.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty URL means no thumbnail, so the texts start at the row's padding.
        if (imageUrl.isNotEmpty()) {
            // A fixed 56×69dp thumbnail, cropped to fill and rounded at 8dp. It has no content
            // description, so accessibility services treat it as decorative.
            RemoteImage(
                imageUrl,
                null,
                Modifier
                    .width(56.dp)
                    .height(69.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
        }
        Column(modifier = Modifier.padding(horizontal = 15.dp)) {
            // Empty strings are dropped before indexing, so the first non-empty text gets the
            // title style even when the intended title is blank. For example, a caption item with
            // its caption off passes ["", flip name, author]; the filter leaves [flip name,
            // author], and the flip name is shown as the title.
            texts.filter { it.isNotEmpty() }.forEachIndexed { index, text ->
                Text(
                    text = text,
                    color = colorResource(R.color.onSurface90),
                    style = if (index == 0) FlipTypography.Title.smallTitle else FlipTypography.Body.caption
                )
            }
        }
    }
}

/**
 * Unlike ContentRow, no text is skipped when empty, and the message is dimmer (onSurface50) than
 * the label.
 */
@Composable
private fun ActionRow(icon: ImageVector, label: String, message: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no description, since the label beside it carries the meaning.
        Icon(icon, contentDescription = null, tint = colorResource(R.color.onSurface90))
        Column(modifier = Modifier.padding(horizontal = 15.dp)) {
            Text(text = label, color = colorResource(R.color.onSurface90), style = FlipTypography.Title.smallTitle)
            Text(text = message, color = colorResource(R.color.onSurface50), style = FlipTypography.Body.caption)
        }
    }
}
