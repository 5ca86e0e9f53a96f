/*
 * Runs the create-flip flow, with the view model's step flow choosing what is drawn: the magazine
 * picker, the content step or the URL step. The signed-in user, the user's magazines, the selected
 * ids and the search query live here as Compose state. The view model reads the user's name,
 * avatar and id through lambdas, so each read sees whoever is signed in at that moment. The view
 * model calls back through FlipComposeListener: onCreateMagazine opens the new-magazine dialog,
 * onCancel ends with RESULT_CANCELED, and onFlipComplete ends with RESULT_OK. Nothing is drawn
 * until a user is known.
 */
package com.flipboard.flip_compose.dialog

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.dialog.compose.SelectMagazinesScreen
import com.flipboard.data.models.Magazine
import com.flipboard.flip_compose.R
import flap.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.FlipComposeListener
import network.NetworkResult
import user.UserInfoProvider

/**
 * Hosts the create-flip flow. Extras: "remoteId", the magazine to flip into (preselected), and
 * optionally an existing item to flip, named after [CreateFlipViewModel.existingArticleSelected]'s
 * parameters ("url", "caption", ...). Ends with RESULT_OK (extra "magazineIds": those flipped into)
 * or RESULT_CANCELED.
 */
class CreateFlipActivity : ComponentActivity(), FlipComposeListener {
    /**
     * A single client, shared by the view model and the new-magazine dialog.
     */
    private val flapService = FlapService()
    /**
     * Null until sign-in resolves; while it is null, setContent draws nothing.
     */
    private var user by mutableStateOf<User?>(null)
    private val myMagazines = mutableStateListOf<Magazine>()
    /**
     * The ids chosen in the picker, in the order they were tapped; tapping an id again removes it.
     */
    private val selectedIds = mutableStateListOf<String>()
    private var query by mutableStateOf("")
    /**
     * Non-null exactly while the new-magazine dialog is shown. onCreateMagazine sets it, and every
     * way of closing the dialog clears it.
     */
    private var onMagazineCreated by mutableStateOf<((String) -> Unit)?>(null)

    /**
     * The factory passes accessors rather than values, so they answer empty strings before sign-in
     * and the current user's fields after it.
     */
    private val viewModel: CreateFlipViewModel by viewModels {
        viewModelFactory {
            initializer {
                CreateFlipViewModel(
                    flapService,
                    { user?.name.orEmpty() },
                    { user?.avatarUrl.orEmpty() },
                    object : UserInfoProvider {
                        override val userId: String get() = user?.uid.orEmpty()
                    }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the sign-in coroutine starts, because that coroutine may call
        // notifyCancelled.
        viewModel.setFlipComposeListener(this)
        // Back first asks the view model to step back; the flow is cancelled only when goBack
        // answers false.
        onBackPressedDispatcher.addCallback(this) {
            if (!viewModel.goBack()) viewModel.notifyCancelled()
        }
        val remoteId = intent.getStringExtra("remoteId")
        // Applied only on a fresh start, so recreation does not apply the preselection or the
        // existing item a second time.
        if (savedInstanceState == null) {
            // The preselected magazine is marked in the picker and also handed to the view model;
            // when the extra is missing, null is passed.
            remoteId?.let { selectedIds += it }
            viewModel.selectSingleMagazine(remoteId)
            // An existing item is described only when a "url" extra is present.
            intent.getStringExtra("url")?.let { selectExisting(it, intent) }
        }
        lifecycleScope.launch {
            val manager = FlipboardManager.instance
            // Uses the manager's user when it has a uid; otherwise it signs in on the IO
            // dispatcher. runCatching turns a thrown sign-in into null, and a null user cancels
            // the whole flow.
            user = if (manager.user.uid.isNotEmpty()) manager.user else withContext(Dispatchers.IO) {
                runCatching { manager.signIn() }.getOrNull()
            } ?: return@launch viewModel.notifyCancelled()
            myMagazines.addAll(manager.user.magazines)
        }
        setContent {
            // This local user shadows the property, so the rest of the content sees a non-null
            // value.
            val user = user ?: return@setContent
            val step by viewModel.step.collectAsState()
            val contributorMagazines = user.contributorMagazines
            when (step) {
                CreateFlipViewModel.Step.SelectMagazines -> {
                    // A case-insensitive substring match on titles, so an empty query matches
                    // every magazine.
                    val matches = { magazine: Magazine -> magazine.title.contains(query, ignoreCase = true) }
                    // Recent ids are looked up in both owned and contributor magazines, and ids
                    // found in neither are dropped. The query filter runs last, and the order
                    // follows recentMagazineIds.
                    SelectMagazinesScreen(
                        selectedMagazineIds = selectedIds,
                        recentMagazines = user.recentMagazineIds
                            .mapNotNull { id -> (myMagazines + contributorMagazines).find { it.id == id } }
                            .filter(matches),
                        myMagazines = myMagazines.filter(matches),
                        contributorMagazines = contributorMagazines.filter(matches),
                        onUpdateMagazineQuery = { query = it },
                        onMagazineSelected = { if (!selectedIds.remove(it)) selectedIds += it },
                        onNewMagazineClicked = { viewModel.observeCreated { selectedIds += it } },
                        onCloseClicked = viewModel::notifyCancelled,
                        onCompleteClicked = { viewModel.selectMagazines(selectedIds.toList()) },
                    )
                }
                // The post target is the magazine with the "remoteId" extra as its remoteId,
                // searched in owned then contributor magazines. If neither list has it, a bare
                // Magazine with an empty title stands in; without the extra, the target is null.
                // Mentions are always sent empty from here, and a non-null callback argument shows
                // a failure toast.
                CreateFlipViewModel.Step.SelectContent -> CreateFlipContentScreen(
                    viewModel,
                    onClose = { if (!viewModel.goBack()) viewModel.notifyCancelled() },
                    onPost = {
                        val target = remoteId?.let { id ->
                            (myMagazines + contributorMagazines).find { it.remoteId == id } ?: Magazine(id, "")
                        }
                        viewModel.onSubmitContentForFlip(target, emptyList(), myMagazines, contributorMagazines) {
                            if (it != null) Toast.makeText(this, R.string.flip_failed, Toast.LENGTH_LONG).show()
                        }
                    },
                )
                CreateFlipViewModel.Step.SelectUrl -> SelectUrlScreen(viewModel)
            }
            // Drawn over whichever step is current, for as long as a creation callback is pending.
            onMagazineCreated?.let { callback -> NewMagazineDialog(user, callback) }
        }
    }

    /**
     * Sets the URL text first, so the URL step shows the same address. The extras are passed by
     * position, so their order must match existingArticleSelected's parameters; a missing
     * originalDatePublished arrives as 0.
     */
    private fun selectExisting(url: String, extras: Intent) = with(extras) {
        viewModel.updateUrlText(url)
        viewModel.existingArticleSelected(
            url,
            getStringExtra("caption"),
            getStringExtra("imageUrl"),
            getStringExtra("refers"),
            getStringExtra("saveToMagazineIds"),
            getStringExtra("magazineTileId"),
            getStringExtra("tileReferenceId"),
            getStringExtra("contentType"),
            getStringExtra("status"),
            getStringExtra("sourceId"),
            getStringExtra("service"),
            getLongExtra("originalDatePublished", 0L),
        )
    }

    /** Asks for a name, creates the magazine on the server and hands its id to [callback]. */
    @androidx.compose.runtime.Composable
    private fun NewMagazineDialog(user: User, callback: (String) -> Unit) {
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { onMagazineCreated = null },
            title = { Text(stringResource(app.R.string.select_magazine_dialog_create_a_new_magazine)) },
            text = {
                TextField(name, { name = it }, singleLine = true, label = { Text(stringResource(R.string.flip_new_magazine_name)) })
            },
            confirmButton = {
                TextButton(enabled = name.isNotBlank(), onClick = {
                    onMagazineCreated = null
                    lifecycleScope.launch {
                        // The button is enabled only for non-blank names, so the trimmed name sent
                        // here is never empty. The dialog has already closed before the request
                        // runs.
                        when (val result = flapService.createMagazine(user.uid, name.trim())) {
                            is NetworkResult.Success -> {
                                // The new magazine joins the owned list before the callback runs,
                                // so the picker can show it once its id is selected.
                                myMagazines += result.value
                                callback(result.value.id)
                            }
                            is NetworkResult.Error ->
                                Toast.makeText(this@CreateFlipActivity, R.string.flip_create_failed, Toast.LENGTH_LONG).show()
                        }
                    }
                }) { Text(stringResource(R.string.flip_create)) }
            },
            dismissButton = {
                TextButton(onClick = { onMagazineCreated = null }) { Text(stringResource(R.string.flip_cancel)) }
            },
            // The platform's dialog width measures the text field twice over; Compose then never settles.
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }

    override fun onCreateMagazine(callback: (String) -> Unit) {
        onMagazineCreated = callback
    }

    override fun onCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * An empty list leaves the activity open with no result set. The result carries each
     * magazine's id, not its remoteId.
     */
    override fun onFlipComplete(magazines: List<Magazine>, hasUrl: Boolean, mentionCount: Int) {
        if (magazines.isEmpty()) return
        setResult(RESULT_OK, Intent().putStringArrayListExtra("magazineIds", ArrayList(magazines.map { it.id })))
        finish()
    }
}
