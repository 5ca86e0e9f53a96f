/*
 * Compose UI tests of the magazine picker under Robolectric, on a tall 400 by 1600 dp screen. The
 * test host keeps the selection and the query in snapshot state and filters its own and
 * contributed lists by the query itself. It also records toggled ids, reported queries and Done
 * clicks, so each test can check what the screen reported rather than only what it shows. Changing
 * selected or query recomposes the screen without calling show again.
 */
package app.dialog.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.flipboard.data.models.Magazine
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The magazine picker with a caller that filters its own and contributor lists by the reported query. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class SelectMagazinesScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Flip counts are strings. The screen is expected to show 1234 as 1.2K and 2,500,000 as 2.5M,
     * and to show titles in upper case.
     */
    private val recent = listOf(Magazine("r1", "Travel", flipCount = "1234"))
    private val mine = listOf(Magazine("m1", "Cooking", flipCount = "5"))
    private val contributed = listOf(Magazine("c1", "Design", flipCount = "2,500,000", isContributor = true))
    /**
     * Snapshot list: adding an id here recomposes the screen.
     */
    private val selected = mutableStateListOf<String>()
    /**
     * Each change refilters mine and contributed; recent is passed unfiltered.
     */
    private var query by mutableStateOf("")
    /**
     * onMagazineSelected only records the id. It never changes selected, so a tap alone does not
     * select.
     */
    private val toggled = mutableListOf<String>()
    private val queries = mutableListOf<String>()
    private var completed = 0

    /**
     * A copy of the selection is passed, and it is read again on every recomposition.
     */
    private fun show() = rule.setContent {
        SelectMagazinesScreen(
            selected.toList(),
            recent,
            mine.filter { it.title.contains(query, ignoreCase = true) },
            contributed.filter { it.title.contains(query, ignoreCase = true) },
            onUpdateMagazineQuery = { query = it; queries += it },
            onMagazineSelected = { toggled += it },
            onNewMagazineClicked = {},
            onCloseClicked = {},
            onCompleteClicked = { completed++ },
        )
    }

    @Test
    fun listsShowTitlesAndCountsAndReportTappedIds() {
        show()
        // The unmerged tree is searched so texts nested inside merged row nodes are still found.
        for (text in listOf("TRAVEL", "1.2K flips", "COOKING", "5 flips", "DESIGN", "2.5M flips", "Contributors")) {
            rule.onNodeWithText(text, useUnmergedTree = true).assertExists()
        }
        rule.onNodeWithText("COOKING").performClick()
        // Index 2 is the third toggleable row (Travel, Cooking, Design), so this taps the
        // contributed magazine.
        rule.onAllNodes(isToggleable())[2].performClick()
        // Taps are reported in order: Cooking's m1 and then Design's c1.
        assertEquals(listOf("m1", "c1"), toggled)
    }

    @Test
    fun doneAndTitleFollowTheSelection() {
        show()
        val done = rule.onNodeWithContentDescription("Filled.Done")
        // Done stays disabled while nothing is selected.
        done.assertIsNotEnabled()
        selected += "m1"
        // A single selection enables Done, and the title reads Add to magazine.
        done.assertIsEnabled().performClick()
        rule.onNodeWithText("Add to magazine").assertExists()
        assertEquals(1, completed)
        selected += "c1"
        // Two selections replace the title with a count.
        rule.onNodeWithText("2 magazines selected").assertExists()
    }

    @Test
    fun searchReportsTheQueryClearsAndShowsNoResults() {
        show()
        rule.onNodeWithText("NEW MAGAZINE", useUnmergedTree = true).assertExists()
        // zz matches nothing in mine or contributed, so both filtered lists come back empty.
        rule.onNode(hasSetTextAction()).performTextInput("zz")
        assertEquals("zz", queries.last())
        rule.onNodeWithText("No magazines found").assertExists()
        // The new-magazine entry hides while search shows no results. Recent is never filtered, so
        // Travel stays.
        rule.onNodeWithText("NEW MAGAZINE", useUnmergedTree = true).assertDoesNotExist()
        rule.onNodeWithText("TRAVEL", useUnmergedTree = true).assertExists()

        // The second Close icon is the one that clears the query, as the asserts below show.
        rule.onAllNodesWithContentDescription("Outlined.Close")[1].performClick()
        assertEquals("", queries.last())
        // The field no longer holds zz after clearing.
        rule.onNode(hasSetTextAction()).assert(!hasText("zz"))
        rule.onNodeWithText("No magazines found").assertDoesNotExist()
        // With the query empty again, the full lists and the new-magazine entry come back.
        rule.onNodeWithText("NEW MAGAZINE", useUnmergedTree = true).assertExists()
    }
}
