/*
 * Calls the ready-made composable lambdas held by several singleton objects by hand, passing the
 * current composer and a flags value of 0, inside ordinary layouts. Each test then checks the
 * texts, content descriptions and sizes those lambdas produce. Lambdas that need a LazyItemScope
 * are called inside item blocks with that scope as their receiver. Lambdas with no scope are
 * called directly in a Column or as separate items.
 */
package app.dialog.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Runs the ready-made composable lambdas from source composables, as a screen would. */
@RunWith(AndroidJUnit4::class)
class SingletonsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun composableSingletonsRenderTheContentPieces() {
        // A short alias keeps the long list of lambda calls readable.
        val s = ComposableSingletons
        rule.setContent {
            Column {
                LazyColumn {
                    // The spacer lambda takes the item scope as its first argument, and it is
                    // wrapped in a tagged Box so its height can be measured.
                    item { Box(Modifier.testTag("spacer")) { s.spacerItemLambda(this@item, currentComposer, 0) } }
                }
                // A tagged Box lets the test count what the empty lambda emits.
                Box(Modifier.testTag("empty")) { s.emptyLambda(currentComposer, 0) }
                // These take no scope and are emitted one after another into the Column.
                for (lambda in listOf(
                    s.captionEnabledLambda, s.captionDisabledLambda, s.publisherLambda, s.articleLambda,
                    s.shareLabelLambda, s.tweetLabelLambda, s.shareIconLambda, s.twitterIconLambda,
                )) lambda(currentComposer, 0)
            }
        }
        // The spacer's height is fixed at 12 dp.
        rule.onNodeWithTag("spacer").assertHeightIsEqualTo(12.dp)
        // The empty lambda adds no child nodes.
        rule.onNodeWithTag("empty").onChildren().assertCountEquals(0)
        // The caption shows only while it is on; the flip's name shows in both captions and the article.
        for ((text, count) in mapOf("Caption" to 1, "Flip Name" to 3, "Author Name" to 2, "Tweet" to 2)) {
            rule.onAllNodesWithText(text, useUnmergedTree = true).assertCountEquals(count)
        }
        // onNodeWithText fails on more than one match, so each of these texts must appear exactly
        // once.
        for (text in listOf("Title", "Description", "Author", "Publisher Name", "Article Title", "Item Attribution",
            "Share", "Send what you flipped to a friend", "Share link", "Copy the link to share it anywhere",
            "Post what you flipped to your followers", "Post what you flipped on twitter.com")) {
            rule.onNodeWithText(text, useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun selectMagazinesSingletonsRenderTheDismissHeaderAndSections() {
        val s = SelectMagazinesSingletons
        rule.setContent {
            LazyColumn {
                // Each piece gets its own lazy item.
                item { s.dismissTextLambda(currentComposer, 0) }
                item { s.closeIconLambda(currentComposer, 0) }
                val rows = listOf(s.headerRowLambda, s.firstSectionHeaderLambda, s.secondSectionHeaderLambda, s.thirdSectionHeaderLambda)
                for (lambda in rows) {
                    // Row lambdas take the item scope, passed as this.
                    item { lambda(this, currentComposer, 0) }
                }
            }
        }
        // Close is found both as text and as an icon's content description.
        rule.onNodeWithText("Close").assertExists()
        rule.onNodeWithContentDescription("Close").assertExists()
        rule.onNodeWithText("Add to magazine").assertExists()
        // The three section headers, in upper case.
        for (title in listOf("RECENT", "MY MAGAZINES", "COLLABORATIONS")) rule.onNodeWithText(title).assertExists()
    }

    @Test
    fun selectUrlContentSingletonRendersTheTitle() {
        // A single text needs no surrounding layout.
        rule.setContent { SelectUrlContentSingletons.urlContentTitleLambda(currentComposer, 0) }
        rule.onNodeWithText("Add a link").assertExists()
    }
}
