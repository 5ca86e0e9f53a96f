/*
 * Draws the content and URL steps of the create-flip flow from the view model's state. The content
 * step collects the upload state and the submitting flag, works out whether Post is enabled, and
 * turns the current FlipContentState into one content row. Its bottom actions open the URL step,
 * pick an image or take a photo, and each upload feeds back into the same state. The URL step
 * edits the view model's URL text and submits it for a page lookup.
 */
package com.flipboard.flip_compose.dialog

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dialog.compose.ArticleField
import app.dialog.compose.CaptionField
import app.dialog.compose.ComposableSingletons
import app.dialog.compose.PublisherField
import app.dialog.compose.SelectUrlContentSingletons
import buttons.IconButton
import com.flipboard.flip_compose.R
import model.ContentItem
import state.FlipContentState

/**
 * The content step: what will be flipped (a previewed link, an existing item or an uploaded
 * photo), actions to add a link or a photo, and Post, enabled by [CreateFlipViewModel.canPost].
 */
@Composable
internal fun CreateFlipContentScreen(viewModel: CreateFlipViewModel, onClose: () -> Unit, onPost: () -> Unit) {
    val state by viewModel.uploadState.collectAsState()
    val submitting by viewModel.submitting.collectAsState()
    // canPost reads the flows' current values: keyed on the collected ones, it follows them.
    val canPost = remember(state, submitting, viewModel.urlText) { !submitting && viewModel.canPost() }
    val context = LocalContext.current
    // A dismissed picker yields a null uri and nothing happens. A picked image is uploaded with
    // the flag false, while camera shots use true.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { viewModel.uploadImage(context, it, false) {} }
    }
    // TakePicture reports only success, so the photo's uri is read back from pendingImageUri,
    // which is set just before launch. A cancelled shot or a missing uri clears the status
    // instead.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = viewModel.pendingImageUri
        if (taken && uri != null) viewModel.uploadImage(context, uri, true) {} else viewModel.clearStatus()
    }
    Column(Modifier.fillMaxSize().background(colorResource(app.R.color.menuBackground))) {
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(Icons.Outlined.Close, onClick = onClose, iconTintColor = colorResource(app.R.color.onSurface90))
            Text(
                stringResource(R.string.flip_title),
                Modifier.weight(1f).padding(horizontal = 12.dp),
                color = colorResource(app.R.color.onSurface90),
                fontSize = 22.sp
            )
            TextButton(onClick = onPost, enabled = canPost) {
                Text(stringResource(R.string.flip_post))
            }
        }
        // The weight gives the list whatever height is left between the header and the action row.
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            item { ComposableSingletons.spacerItemLambda(this, currentComposer, 0) }
            item { ContentOf(state, viewModel) }
        }
        Row(Modifier.fillMaxWidth().padding(12.dp)) {
            TextButton(onClick = viewModel::showUrlStep) { Text(stringResource(R.string.flip_add_link)) }
            TextButton(onClick = { pickPhoto.launch("image/*") }) { Text(stringResource(R.string.flip_add_photo)) }
            // The camera action is offered only when the device reports a camera; if no temporary
            // uri can be made, nothing launches.
            if (viewModel.hasCameraFeature(context)) {
                TextButton(onClick = {
                    viewModel.createTempImageUri(context)?.let {
                        viewModel.pendingImageUri = it
                        takePhoto.launch(it)
                    }
                }) { Text(stringResource(R.string.flip_take_photo)) }
            }
        }
    }
}

@Composable
private fun ContentOf(state: FlipContentState, viewModel: CreateFlipViewModel) {
    // The current user's name fills the flip-name line of article and caption rows.
    val flipName = viewModel.currentUserName()
    val padded = Modifier.padding(12.dp)
    // Each state maps to exactly one element. Lookups and uploads show progress, idle and failed
    // uploads show a message, a fallback shows only the host, and the rest show a content field.
    // Null fields become empty strings, which ContentRow then drops. Only the preview row responds
    // to taps, by reopening the URL step.
    when (state) {
        FlipContentState.Idle -> Text(stringResource(R.string.flip_no_content), padded)
        FlipContentState.LoadingWebsite, FlipContentState.ImageUploading -> CircularProgressIndicator(padded)
        FlipContentState.ImageUploadFailed -> Text(stringResource(R.string.flip_upload_failed), padded)
        is FlipContentState.WebsiteFallback -> Text(state.host, padded)
        is FlipContentState.WebsitePreview -> PublisherField(
            ContentItem.PublisherItem(
                state.url,
                state.title.orEmpty(),
                state.description.orEmpty(),
                state.author.orEmpty(),
                state.imageUrl.orEmpty(),
                state.publisher.orEmpty(),
                state.siteName.orEmpty(),
                state.date
            ),
            viewModel::showUrlStep
        )
        is FlipContentState.ExistingArticle -> ArticleField(
            ContentItem.ArticleItem(
                state.url,
                state.caption.orEmpty(),
                state.url,
                flipName,
                state.refers.orEmpty(),
                state.imageUrl.orEmpty(),
                state.tileReferenceId.orEmpty(),
                state.sourceId.orEmpty(),
                state.originalDatePublished
            ),
            {}
        )
        is FlipContentState.ExistingStatus -> CaptionField(
            ContentItem.CaptionItem(
                state.url,
                state.status.orEmpty(),
                true,
                flipName,
                state.refers.orEmpty(),
                if (state.isImage) state.url else "",
                state.tileReferenceId.orEmpty(),
                state.sourceId.orEmpty(),
                state.originalDatePublished
            ),
            {}
        )
        is FlipContentState.ImageUploaded -> CaptionField(
            ContentItem.CaptionItem(state.imageUrl, "", false, flipName, "", state.imageUrl, "", "", 0L),
            {}
        )
    }
}

/** The URL step: a field bound to the view model's URL text; submitting it looks the page up. */
@Composable
internal fun SelectUrlScreen(viewModel: CreateFlipViewModel) {
    // Both the Go key and the button pass through this guard, so a blank URL is never submitted.
    val submit = { if (viewModel.urlText.isNotBlank()) viewModel.onUrlSubmitted(viewModel.urlText) }
    Column(Modifier.fillMaxSize().background(colorResource(app.R.color.menuBackground)).padding(12.dp)) {
        SelectUrlContentSingletons.urlContentTitleLambda(currentComposer, 0)
        TextField(
            viewModel.urlText,
            viewModel::updateUrlText,
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
            keyboardActions = KeyboardActions(onGo = { submit() }),
        )
        TextButton(onClick = submit, enabled = viewModel.urlText.isNotBlank()) { Text(stringResource(R.string.flip_preview)) }
    }
}
