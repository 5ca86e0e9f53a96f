/*
 * Robolectric tests of the feed view, GartaVioView. Some run inside LaunchActivity against a local
 * content server, and others run on a plain activity driven by section events. The activity tests
 * launch with an optional sectionId, wait for visible items, and then act through content
 * descriptions, popup menus and edits to the server's JSON. feedOf skips the launcher and creates
 * and activates the view by hand. All waiting goes through awaitMain, and any server that was
 * started is stopped after each test.
 */
package gartavio

import analytics.Analytics
import android.content.Intent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import consent.CcpaManager
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import server.ContentServer
import util.SectionFeedModel

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Set only when a test starts a server, so tearDown does nothing otherwise.
     */
    private var server: ContentServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * A JSON string replaces the default data set.
     */
    private fun startServer(data: String? = null) = (if (data == null) ContentServer() else ContentServer(data)).also { server = it; it.start() }

    private lateinit var controller: ActivityController<LaunchActivity>

    private fun launch(sectionId: String?): LaunchActivity {
        // Without a sectionId the launcher shows its default section.
        val intent = Intent(Intent.ACTION_MAIN).setClassName("app.gartavio", LaunchActivity::class.java.name)
        sectionId?.let { intent.putExtra("sectionId", it) }
        // setup runs create, start and resume, and the first load is then awaited.
        controller = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
        val activity = controller.get()
        awaitMain { activity.feed?.getVisibleItems()?.isNotEmpty() == true }
        return activity
    }

    /** A feed on a plain activity, outside the launcher. */
    private fun feedOf(section: Section, model: SectionFeedModel = SectionFeedModel("test")): GartaVioView {
        // Any FlipboardActivity can host the view.
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        return GartaVioView(activity, model, section, "test", false, false).apply {
            activity.setContentView(view)
            // No launcher does this here, so the view is created and made active by hand.
            onCreate(null)
            setActive(true, false)
        }
    }

    private val GartaVioView.adapter get() = recyclerView.adapter as GartaVioAdapter
    /**
     * The swipe layout is the recycler's direct parent.
     */
    private val GartaVioView.swipe get() = recyclerView.parent as SwipeRefreshLayout

    private fun click(activity: LaunchActivity, description: String) {
        val found = ArrayList<View>()
        // findViewsWithText matches descriptions that contain the text, ignoring case.
        activity.window.decorView.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        // single then demands exactly one exact match.
        found.single { it.contentDescription == description }.performClick()
    }

    /** The app goes to the background and comes back. */
    private fun leaveAndReturn() {
        // Pause and stop, then restart and resume: the app goes to the background and returns.
        controller.pause().stop()
        controller.restart().resume()
    }

    private fun menuOf(activity: LaunchActivity): List<String> {
        click(activity, "More")
        // Reads the latest popup menu Robolectric recorded.
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    /**
     * Local URLs, so opening an item starts an intent whose data string is known.
     */
    private fun item(id: String, preselected: Boolean = false) = FeedItem(id, title = "Story $id", url = "http://127.0.0.1/$id", preselected = preselected)

    @Test
    fun launcherShowsTheFeedRefreshesOnPullAndOffersTheMenuOfItsSectionKind() {
        val server = startServer()
        val magazine = launch(null)
        val feed = magazine.feed!!
        // The default data lists mag-travel's t1 to t3 first.
        assertEquals(listOf("t1", "t2", "t3"), feed.getVisibleItems().map { it.id })

        val sectionData = server.sections.getValue("mag-travel")
        // Prepends t0 on the server so a refresh has something new to show.
        sectionData["items"] = JsonArray(listOf(buildJsonObject { put("id", "t0"); put("title", "Fresh") }) + sectionData.getValue("items").jsonArray)
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called the way a pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(feed.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        awaitMain { feed.getVisibleItems().firstOrNull()?.id == "t0" }
        // The spinner stops once the refresh completes.
        assertFalse(feed.swipe.isRefreshing)

        // Flip compose opens the create-flip flow for this magazine; its RESULT_OK refreshes the feed.
        click(magazine, "Flip into this magazine")
        val flow = shadowOf(magazine).nextStartedActivityForResult
        assertEquals("com.flipboard.flip_compose.dialog.CreateFlipActivity", flow.intent.component!!.className)
        assertEquals("mag-travel", flow.intent.getStringExtra("remoteId"))
        sectionData["items"] = JsonArray(listOf(buildJsonObject { put("id", "flipped"); put("title", "Flipped") }) + sectionData.getValue("items").jsonArray)
        // -1 is Activity.RESULT_OK.
        shadowOf(magazine).receiveResult(flow.intent, -1, null)
        awaitMain { feed.getVisibleItems().firstOrNull()?.id == "flipped" }

        // An opened story's similar articles, from other sections, are inserted once the feed is back.
        val story = ArrayList<View>().also { magazine.window.decorView.findViewsWithText(it, "A week on the Baltic coast", View.FIND_VIEWS_WITH_TEXT) }
        (story.single().parent as View).performClick()
        leaveAndReturn()
        // m1, f1, a1 and s1 are the similar articles the default data offers for this story.
        awaitMain { feedItemsOf(feed.adapter.items).map { it.id }.containsAll(listOf("m1", "f1", "a1", "s1")) }

        // Menu for one's own magazine. The profile section below adds share, profile, mute, report
        // and unfollow entries.
        assertEquals(listOf("Refresh", "Add to home", "Edit magazine", "Invite contributors"), menuOf(magazine))
        assertEquals(
            listOf("Refresh", "Add to home", "Share", "View profile", "Mute Ana Soto", "Report user", "Unfollow"),
            menuOf(launch("profile-ana"))
        )
        // An unfollow is kept by the server: the next sign-in sees it.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Item 6 is Unfollow, the last entry in the list above.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(6))
        awaitMain { "profile-ana" !in server.users.getValue("local").getValue("following").toString() }
        // A new sign-in reloads the user from the server, so the follow state comes from there.
        assertFalse(FlipboardManager.instance.signIn().isFollowing(Section("profile-ana")))
    }

    @Test
    fun feedEventsFillAndClearTheListAndOpenAPreselectedFirstItemOnce() {
        startServer()
        val section = Section("unknown")
        val feed = feedOf(section)
        // Section unknown has no server data, so its first load ends in a 404 and the spinner
        // stops.
        awaitMain { !feed.swipe.isRefreshing } // 404: Failed
        val bus = section.itemEventBus
        // awaitMain with a true condition drains the looper once, so the event's handlers have run
        // before the asserts.
        val post = { event: Section.FeedEvent -> bus.post(event); awaitMain { true } }
        // Before the first Cleared, an added item only shows the spinner.
        post(Section.FeedEvent.ItemAdded(item("a")))
        assertTrue(feed.swipe.isRefreshing)
        // Only the header is in the list.
        assertEquals(listOf(PackageHeaderItem), feed.adapter.items)

        // Finished takes the section's items; a preselected first item is opened once.
        section.items = listOf(item("p", preselected = true), item("q"))
        section.isEndOfFeed = true
        post(Section.FeedEvent.Finished)
        val activity = shadowOf(feed.view.context as FlipboardActivity)
        // The preselected p is opened through its URL.
        assertEquals("http://127.0.0.1/p", activity.nextStartedActivity.dataString)
        assertEquals(listOf("p", "q"), feedItemsOf(feed.adapter.items).map { it.id })
        // The end-of-feed marker is added because isEndOfFeed is true.
        assertEquals(PackageEndOfFeedItem, feed.adapter.items.last())
        // Finished stops the spinner.
        assertFalse(feed.swipe.isRefreshing)

        // After Cleared, items come one by one; keepExisting keeps the list, otherwise it is emptied.
        post(Section.FeedEvent.Cleared(true))
        post(Section.FeedEvent.ItemAdded(item("b")))
        post(Section.FeedEvent.Finished)
        assertEquals(listOf("p", "q", "b"), feedItemsOf(feed.adapter.items).map { it.id })
        // The second Finished does not open p again.
        assertNull(activity.nextStartedActivity)
        post(Section.FeedEvent.Cleared(false))
        // Cleared(false) empties the list back to just the header.
        assertEquals(listOf(PackageHeaderItem), feed.adapter.items)
    }

    @Test
    fun savedScrollPositionIsRestoredByItemIdAndDroppedWhenTheFeedIsCleared() {
        val section = Section("long", "Long", "magazine")
        // Forty items, so i30 starts off screen.
        section.items = (1..40).map { item("i$it") }
        val model = SectionFeedModel("test")
        model.savedScrollPositions[section] = "i30"
        val feed = feedOf(section, model)
        // Restoring the saved position brings i30 into view.
        awaitMain { feed.getVisibleItems().any { it.id == "i30" } }
        section.itemEventBus.post(Section.FeedEvent.Cleared(false))
        // A clear drops the saved position for this section.
        awaitMain { !model.savedScrollPositions.containsKey(section) }
    }

    @Test
    fun adsWaitForConsentArePlacedAheadTrackedInViewAndDiscardedOnForeground() {
        // Forty stories leave room below the first screen for ads.
        val items = (1..40).joinToString(",") { """{"id":"i$it","title":"Story $it"}""" }
        startServer(
            """{"users":{"local":{"userId":"local","magazines":["long"]}},
                "sections":{"long":{"title":"Long","type":"magazine","ownerUserId":"local","items":[$items]}}}"""
        )
        val feed = launch("long")
        // The number of rows on the first screen, compared with items_seen at the end.
        val firstScreen = feed.feed!!.getVisibleItems().size
        val list = feed.feed!!.recyclerView
        val adapter = list.adapter as GartaVioAdapter
        val lastVisible = { feed.feed!!.layoutManager.findLastVisibleItemPosition() }
        // Adapter positions that hold ads.
        fun adIndices() = adapter.items.indices.filter { adapter.items[it] is PackageAdItem<*> }

        CcpaManager.requestConsent()
        list.scrollBy(0, 50)
        awaitMain { true }
        // While consent is pending, scrolling places no ads.
        assertEquals(emptyList<Int>(), adIndices())
        CcpaManager.onConsentResolved()
        awaitMain { adIndices().isNotEmpty() }
        val firstAd = adIndices().single()
        // The ad is placed below the last visible row, ahead of the user.
        assertTrue(firstAd > lastVisible())

        // The ad comes into view: its placement index counts the stories before it, not the header.
        while (lastVisible() < firstAd) list.scrollBy(0, 50).also { awaitMain { true } }
        val placement = Analytics.uploaded.last { it.first == "ad_placement" }.second
        // Subtracting 1 skips the header at position 0, so an ad at position 12 reports 11.
        assertEquals(firstAd - 1, placement["placement_index"])
        // The next ad is asked for with the drift counted from that ad on.
        val expectedDrift = countPlacementItems(adapter.items.subList(firstAd + 1, lastVisible() + 1))
        awaitMain { adIndices().size == 2 }
        assertEquals(expectedDrift, (adapter.items[adIndices()[1]] as PackageAdItem<*>).drift)

        // Back in the foreground, the ad not yet reached is dropped; the usage reported counts the rows of the first screen.
        leaveAndReturn()
        awaitMain { true }
        // Only the ad that was already in view stays.
        assertEquals(listOf(firstAd), adIndices())
        // items_seen equals the number of rows visible on the first screen.
        assertEquals(firstScreen, Analytics.uploaded.last { it.first == "section_viewed" }.second["items_seen"])
    }
}
