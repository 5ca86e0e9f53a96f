/*
 * Tests the create-flip flow against a local content server and a JDK HttpServer that serves one
 * HTML story page. Before each test both servers start and the user signs in. After each test the
 * main looper is drained before the servers stop. UI tests drive CreateFlipActivity through
 * Compose semantics. The other tests build CreateFlipViewModel directly and poll its uploadState,
 * its submitting flag and the server's JSON data with an await loop that runs the main looper.
 */
package com.flipboard.flip_compose.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.flipboard.data.models.Magazine
import com.sun.net.httpserver.HttpServer
import flap.FlapService
import flipboard.service.FlipboardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import listener.FlipComposeListener
import network.ServerSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.ContentServer
import state.FlipContentState
import user.UserInfoProvider
import java.net.InetSocketAddress
import java.util.Base64

@RunWith(AndroidJUnit4::class)
class CreateFlipTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Holds sections and users as JSON, which the tests read back after flips.
     */
    private val server = ContentServer()
    /**
     * Port 0 lets the system pick a free port; backlog 0 means the system default.
     */
    private val pages = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private lateinit var base: String
    private lateinit var pageUrl: String

    @Before
    fun start() {
        // start returns the server's base URL, which is later used for upload URLs and for
        // overriding ServerSettings.baseUrl.
        base = server.start()
        // Signing in loads the local user, whose magazines later tests pass to the view model.
        FlipboardManager.instance.signIn()
        // The title holds &amp;, so a correct preview must unescape it to Night walks & talks.
        pages.createContext("/story") { exchange ->
            val html = "<html><head><title>Night walks &amp; talks</title><meta property=\"og:site_name\" content=\"Walkers\">" +
                "</head><body>Out after dark.</body></html>"
            // The length is counted in chars, which equals the byte count only because the page is
            // all ASCII.
            exchange.sendResponseHeaders(200, html.length.toLong())
            exchange.responseBody.use { it.write(html.toByteArray()) }
        }
        pages.start()
        // The chosen port is read only after binding.
        pageUrl = "http://127.0.0.1:${pages.address.port}/story"
    }

    @After
    fun stop() {
        // Compose's applier of global state writes may still be queued; Robolectric would drop it for good
        shadowOf(Looper.getMainLooper()).idle()
        // The servers stop after the looper is drained, so queued work does not hit a stopped
        // server.
        server.stop()
        pages.stop(0)
    }

    @Test
    fun aLinkTypedInTheUrlStepIsPreviewedAndFlippedIntoTheMagazine() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CreateFlipActivity::class.java)
            .putExtra("remoteId", "mag-tech")
        // Launched for a result so the test can read RESULT_OK after the activity finishes.
        val scenario = ActivityScenario.launchActivityForResult<CreateFlipActivity>(intent)
        // Link opens the URL content step.
        compose.onNodeWithText("Link").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(pageUrl)
        compose.onNodeWithText("Preview").performClick()
        // Preview fetches the page. waitUntil polls the semantics tree for up to 5 s until the
        // parsed title appears.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Night walks & talks").fetchSemanticsNodes().isNotEmpty() }
        // The og:site_name meta tag supplies the publisher line.
        compose.onNodeWithText("Walkers").assertExists()
        compose.onNodeWithText("Post").performClick()
        // Posting finishes the activity once the flip is saved. isFinishing is read on the
        // activity's thread through onActivity.
        compose.waitUntil(5000) { var finishing = false; scenario.onActivity { finishing = it.isFinishing }; finishing }
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        // Index 0 is the newest item, so the flip has to be placed first in the magazine's items.
        val newest = server.sections.getValue("mag-tech").getValue("items").jsonArray[0].jsonObject
        assertEquals(pageUrl, newest.getValue("url").jsonPrimitive.content)
        assertEquals("Night walks & talks", newest.getValue("title").jsonPrimitive.content)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone, wider than the 320 dp default
    fun aNewMagazineIsCreatedOnTheServerAndSelected() {
        // Launched without a remoteId, the flow starts at magazine selection with nothing picked,
        // so Done is disabled.
        ActivityScenario.launch(CreateFlipActivity::class.java)
        compose.onNodeWithContentDescription("Filled.Done").assertIsNotEnabled()
        compose.onNodeWithText("NEW MAGAZINE").performClick()
        // Create stays disabled until a name is typed.
        compose.onNodeWithText("Create").assertIsNotEnabled()
        // The search is limited to the dialog's text field, because the picker has its own search
        // field.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Road Trips")
        compose.onNodeWithText("Create").performClick()
        // A lambda, so each call reads the server's current JSON again.
        val magazines = { server.users.getValue("local").getValue("magazines").jsonArray }
        // Waits until the user's list of magazines on the server has grown to three, which shows
        // the new magazine was saved.
        await { magazines().size == 3 }
        // The new magazine's title shows in upper case in the list.
        compose.waitUntil(5000) { compose.onAllNodesWithText("ROAD TRIPS").fetchSemanticsNodes().isNotEmpty() }
        // The created magazine is selected automatically, which enables Done.
        compose.onNodeWithContentDescription("Filled.Done").assertIsEnabled()
        // The last id in the user's list is the one just created.
        val id = magazines().last().jsonPrimitive.content
        assertEquals("Road Trips", server.sections.getValue(id).getValue("title").jsonPrimitive.content)
    }

    @Test
    fun backLeavesEachStepAsItShouldAndIsSwallowedWhileSubmitting() {
        val viewModel = viewModel()
        // At the first step back is not handled, and false lets the caller leave the flow.
        assertFalse(viewModel.goBack())
        viewModel.selectMagazines(listOf("mag-tech"))
        // After magazines are chosen, back is consumed and returns to magazine selection.
        assertTrue(viewModel.goBack())
        assertEquals(CreateFlipViewModel.Step.SelectMagazines, viewModel.step.value)
        // Picking a single magazine changes how back behaves from the content step below.
        viewModel.selectSingleMagazine("mag-tech")
        viewModel.showUrlStep()
        // Back from the URL step returns to content selection.
        assertTrue(viewModel.goBack())
        assertEquals(CreateFlipViewModel.Step.SelectContent, viewModel.step.value)
        // Opened for one magazine: back from the content leaves the flow.
        assertFalse(viewModel.goBack())
        // While a submission runs, back is consumed but the step stays the same.
        viewModel.submitting.value = true
        viewModel.showUrlStep()
        assertTrue(viewModel.goBack())
        assertEquals(CreateFlipViewModel.Step.SelectUrl, viewModel.step.value)
    }

    @Test
    fun postNeedsTextOrAnUploadedImageAndNoLookupUnderWay() {
        val viewModel = viewModel()
        // An ImageUploaded state holds the upload URL and a drawable; any drawable will do here.
        val uploaded = FlipContentState.ImageUploaded(base + "uploads/1", ColorDrawable())
        // With no text and nothing uploaded, there is nothing to post.
        assertFalse(viewModel.canPost())
        assertTrue(viewModel.apply { uploadState.value = uploaded }.canPost())
        // A submission that is under way blocks posting.
        assertFalse(viewModel.apply { submitting.value = true }.canPost())
        viewModel.submitting.value = false
        // With URL text present, Idle and the host-name fallback both allow posting, but a website
        // or image that is still loading does not.
        viewModel.updateUrlText(pageUrl)
        for (state in listOf(FlipContentState.Idle, FlipContentState.WebsiteFallback("127.0.0.1"))) {
            assertTrue(viewModel.apply { uploadState.value = state }.canPost())
        }
        for (state in listOf(FlipContentState.LoadingWebsite, FlipContentState.ImageUploading)) {
            assertFalse(viewModel.apply { uploadState.value = state }.canPost())
        }
    }

    @Test
    fun aPreviewThatFailsFallsBackToTheHostName() {
        val viewModel = viewModel()
        // The page server has no context for this path, so it answers 404.
        val missing = "http://127.0.0.1:${pages.address.port}/missing"
        viewModel.websiteSelected(missing)
        // A failed page fetch falls back to the URL's host as the label.
        assertEquals(FlipContentState.WebsiteFallback("127.0.0.1"), awaitSettled(viewModel))
        viewModel.websiteSelected("not a link")
        // Text that is not a link has no host, so the fallback label is URL.
        assertEquals(FlipContentState.WebsiteFallback("URL"), awaitSettled(viewModel))
        // The server itself unreachable (an unknown path of it answers 404).
        ServerSettings.baseUrl = base + "gone/"
        // The page itself can still be reached, yet preview still falls back, so the preview
        // depends on the content server.
        viewModel.websiteSelected(pageUrl)
        assertEquals(FlipContentState.WebsiteFallback("127.0.0.1"), awaitSettled(viewModel))
    }

    @Test
    fun aPartialFailureReportsOnlyTheMagazinesFlippedInto() {
        val viewModel = viewModel()
        var flipped: List<Magazine>? = null
        // Records which magazines the flip reached.
        viewModel.setFlipComposeListener(object : FlipComposeListener {
            override fun onCreateMagazine(callback: (String) -> Unit) = Unit
            override fun onCancel() = Unit
            override fun onFlipComplete(magazines: List<Magazine>, hasUrl: Boolean, mentionCount: Int) {
                flipped = magazines
            }
        })
        // mag-unknown exists only on the client and the server has no such section, so flipping
        // into it fails.
        val own = FlipboardManager.instance.user.magazines + Magazine("mag-unknown", "Nowhere")
        var error: Throwable? = null
        viewModel.updateUrlText(pageUrl)
        viewModel.selectMagazines(listOf("mag-unknown", "mag-tech"))
        // The last lambda receives the error for the failed magazine.
        viewModel.onSubmitContentForFlip(null, emptyList(), own, emptyList()) { error = it }
        await { flipped != null }
        // Only the magazine that succeeded is reported; the error is still delivered and
        // submitting is reset.
        assertEquals(listOf("mag-tech"), flipped!!.map { it.id })
        assertNotNull(error)
        assertFalse(viewModel.submitting.value)
    }

    @Test
    fun aCameraPhotoIsUploadedAndFlippedOrFailsWhenNoUrlCanBeReserved() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val viewModel = viewModel()
        // A content URI from the view model; the test writes the PNG bytes into it itself.
        val photo = viewModel.createTempImageUri(context)!!
        context.contentResolver.openOutputStream(photo)!!.use { it.write(Base64.getDecoder().decode(PNG)) }
        viewModel.uploadImage(context, photo, true) {}
        // Upload URLs live under the server's uploads path.
        val uploaded = awaitSettled(viewModel) as FlipContentState.ImageUploaded
        assertTrue(uploaded.imageUrl.startsWith(base + "uploads/"))
        // Its flip previews the upload on the server itself.
        viewModel.uploadState.value = uploaded
        viewModel.selectMagazines(listOf("mag-tech"))
        // With an uploaded image and no URL text, the new item's imageUrl must equal the upload
        // URL.
        viewModel.onSubmitContentForFlip(null, emptyList(), FlipboardManager.instance.user.magazines, emptyList()) {}
        val newest = { server.sections.getValue("mag-tech").getValue("items").jsonArray[0].jsonObject }
        await { newest()["imageUrl"]?.jsonPrimitive?.content == uploaded.imageUrl }
        viewModel.uploadState.value = FlipContentState.Idle
        // Pointing the base URL at an unknown path makes the next upload fail.
        ServerSettings.baseUrl = base + "gone/"
        var error: Throwable? = null
        viewModel.uploadImage(context, photo, false) { error = it }
        assertEquals(FlipContentState.ImageUploadFailed, awaitSettled(viewModel))
        // The error callback gets a Throwable whose message is No Image.
        assertEquals("No Image", error?.message)
        // A cancelled capture, then a new one: the new capture's URI stays.
        viewModel.uploadState.value = uploaded
        // Both calls run on an IO thread. await then runs the main looper until the Idle set by
        // clearStatus lands.
        runBlocking(Dispatchers.IO) {
            viewModel.clearStatus()
            viewModel.pendingImageUri = photo
        }
        await { viewModel.uploadState.value == FlipContentState.Idle }
        // Clearing the status must not wipe the URI that was set right after it.
        assertEquals(photo, viewModel.pendingImageUri)
    }

    /**
     * The two lambdas supply a display name and an empty string. The user id local matches the
     * server user the tests read.
     */
    private fun viewModel() = CreateFlipViewModel(FlapService(), { "Robin" }, { "" }, object : UserInfoProvider {
        override val userId = "local"
    })

    /** Waits for the content state to leave Idle and the in-progress states. */
    private fun awaitSettled(viewModel: CreateFlipViewModel): FlipContentState {
        await {
            viewModel.uploadState.value.let {
                // Pending and ImageUploading count as in progress, and Idle means no result has
                // arrived yet.
                it !is FlipContentState.Pending && it != FlipContentState.ImageUploading && it != FlipContentState.Idle
            }
        }
        // The state is reset to Idle after reading, so the next call waits for a new result.
        return viewModel.uploadState.value.also { viewModel.uploadState.value = FlipContentState.Idle }
    }

    private fun await(condition: () -> Boolean) {
        // Each pass checks a 5 s deadline.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Runs queued main-looper work, so results posted there can arrive.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private companion object {
        /** A 1x1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
