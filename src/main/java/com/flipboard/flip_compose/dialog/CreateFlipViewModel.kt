/*
 * Runs a multi-step flow for posting ("flipping") content to magazines: the user picks target
 * magazines, then picks content, which is a website link, an existing article or status, or an
 * uploaded image, and the content is then posted to each chosen magazine through the FlapService.
 * The step, submitting and uploadState flows, together with the Compose-backed urlText and
 * contentSelected, hold the UI state. The content methods emit into uploadState from IO
 * coroutines, and onSubmitContentForFlip later reads uploadState to decide which preview or image
 * URL to send. An image upload goes through three stages: Coil decodes and resizes the image, a
 * URL is reserved, and the file is uploaded to that URL. Results and cancellation reach the caller
 * through the FlipComposeListener passed to setFlipComposeListener.
 */
package com.flipboard.flip_compose.dialog

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.ComponentRegistry
import coil.ImageLoader
import coil.drawable.ScaleDrawable
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Scale
import com.flipboard.data.models.Magazine
import com.flipboard.data.models.MentionLink
import com.flipboard.networking.flap.data.FlipResult
import flap.FlapService
import helpers.DateParser
import helpers.ImageLoaderSetup
import listener.FlipComposeListener
import network.NetworkResult
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import serialization.appJson
import social.SocialService
import state.FlipContentState
import text.cleanText
import user.UserInfoProvider
import util.PrefUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Every network call goes through flapService. The userInfoProvider's userId is sent with each
 * flip. The two lambdas are exposed unchanged and are not called in this class.
 */
internal class CreateFlipViewModel(
    private val flapService: FlapService,
    val currentUserName: () -> String,
    val getAvatarUrl: () -> String,
    private val userInfoProvider: UserInfoProvider,
) : ViewModel() {

    /**
     * SelectMagazines leads to SelectContent. SelectUrl is a detour from SelectContent, and goBack
     * returns from it to SelectContent.
     */
    enum class Step {
        SelectMagazines,
        SelectContent,
        SelectUrl,
    }

    /**
     * While this is null, every completion, cancel and magazine-creation notification is skipped
     * because of the safe calls.
     */
    var composeListener: FlipComposeListener? = null
        private set
    var pendingImageUri: Uri? = null
    private var postCompletedCallback: (() -> Unit)? = null
    /**
     * Set by selectMagazines or selectSingleMagazine. The submit loop issues one flip per id, so
     * an empty list posts nothing but still reports completion with no magazines.
     */
    private var selectedMagazineIds: List<String> = emptyList()

    var step = MutableStateFlow(Step.SelectMagazines)
        private set
    var submitting = MutableStateFlow(false)
        private set
    /**
     * Holds the currently chosen content. canPost and onSubmitContentForFlip both branch on its
     * subtype.
     */
    var uploadState = MutableStateFlow<FlipContentState>(FlipContentState.Idle)
        private set
    /**
     * Backed by Compose state so that composables reading it recompose. Its value is sent with
     * every flip as the link or text, even when the content is an image.
     */
    var urlText: String by mutableStateOf("")
    var contentSelected: Boolean by mutableStateOf(false)

    /**
     * An image ready to post allows posting with blank text, but only while no submit is running.
     * Otherwise posting needs non-blank text and no pending or uploading state. For example,
     * urlText "  " with a link preview gives false, and a non-empty urlText while ImageUploading
     * also gives false.
     */
    fun canPost(): Boolean {
        val hasUrlText = !urlText.isBlank()
        if (!submitting.value && uploadState.value is FlipContentState.ImageContent) {
            return true
        }
        return hasUrlText &&
            uploadState.value !is FlipContentState.Pending &&
            uploadState.value !is FlipContentState.ImageUploading
    }

    /**
     * A null id is ignored and the step stays unchanged. Marking contentSelected makes goBack on
     * SelectContent return false instead of going back to the magazine list.
     */
    fun selectSingleMagazine(magazineId: String?) {
        if (magazineId != null) {
            contentSelected = true
            step.value = Step.SelectContent
            selectedMagazineIds = listOf(magazineId)
        }
    }

    /**
     * pendingImageUri clears at once, but the Idle emission runs in a coroutine, so uploadState
     * resets asynchronously.
     */
    fun clearStatus() {
        pendingImageUri = null
        viewModelScope.launch(Dispatchers.IO) {
            uploadState.emit(FlipContentState.Idle)
        }
    }

    /**
     * The callback is registered only if a listener has already been set. Otherwise the call does
     * nothing.
     */
    fun observeCreated(onCreatedCallback: (String) -> Unit) {
        composeListener?.onCreateMagazine { onCreatedCallback(it) }
    }

    fun hasCameraFeature(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Deletes every earlier file with the temp_image_ prefix in the app's external pictures
     * directory, then creates a new uniquely named .jpg there and exposes it as a content Uri
     * through the FileProvider authority taken from resources. Returns null when that directory is
     * unavailable or when file creation throws an IOException.
     */
    fun createTempImageUri(context: Context): Uri? {
        val tempFileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        var tempFile: File? = null
        if (tempFileDir != null) {
            val filePrefix = "temp_image_"
            // Remove images left over from earlier captures
            tempFileDir.listFiles { _, name -> name.startsWith(filePrefix) }?.forEach { file ->
                file.delete()
            }
            // Locale.US keeps the digits ASCII whatever the device locale. The milliseconds,
            // together with the random part that createTempFile adds, keep names distinct.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date())
            try {
                tempFile = File.createTempFile("${filePrefix}${timestamp}_", ".jpg", tempFileDir)
            } catch (e: IOException) {
            }
            if (tempFile != null) {
                // Also marks the file for deletion when the VM exits. The prefix cleanup above
                // removes it on the next call in any case.
                tempFile.deleteOnExit()
                val authority = context.resources.getString(com.flipboard.flip_compose.R.string.file_provider_authority)
                return FileProvider.getUriForFile(
                    context,
                    authority,
                    tempFile
                )
            }
        }
        return null
    }

    /**
     * Chooses how to present content that already exists. The content counts as a social post when
     * contentType is "status" or "image" and the service is not twitter. Non-social content with
     * no image URL and a non-empty url is re-fetched as a website preview. Everything else is
     * emitted directly without a network call. For example, contentType "image" from twitter with
     * imageUrl null goes to websiteSelected, while contentType "status" from another service
     * becomes ExistingStatus with the image flag false.
     */
    fun existingArticleSelected(
        url: String,
        caption: String?,
        imageUrl: String?,
        refers: String?,
        saveToMagazineIds: String?,
        magazineTileId: String?,
        tileReferenceId: String?,
        contentType: String?,
        status: String?,
        sourceId: String?,
        service: String?,
        originalDatePublished: Long,
    ) {
        val isStatusOrImage = contentType == "status" || contentType == "image"
        val isSocialPost = isStatusOrImage &&
            service != SocialService.twitter.name
        if (!isSocialPost && imageUrl == null && url.isNotEmpty()) {
            websiteSelected(url)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                if (isSocialPost) {
                    // The third argument records whether the status is an image post.
                    FlipContentState.ExistingStatus(
                        url,
                        status,
                        contentType == "image",
                        saveToMagazineIds,
                        magazineTileId,
                        refers,
                        tileReferenceId,
                        sourceId,
                        originalDatePublished
                    ).let {
                        uploadState.emit(
                            it
                        )
                    }
                } else {
                    FlipContentState.ExistingArticle(
                        url,
                        caption,
                        imageUrl,
                        saveToMagazineIds,
                        magazineTileId,
                        refers,
                        tileReferenceId,
                        sourceId,
                        originalDatePublished
                    ).let {
                        uploadState.emit(
                            it
                        )
                    }
                }
            }
        }
    }

    fun updateUrlText(value: String) {
        urlText = value
    }

    fun showUrlStep() {
        step.value = Step.SelectUrl
    }

    /**
     * Unlike selectSingleMagazine, this leaves contentSelected untouched, so going back from
     * SelectContent still returns to magazine selection.
     */
    fun selectMagazines(magazineIds: List<String>) {
        selectedMagazineIds = magazineIds
        step.value = Step.SelectContent
    }

    /**
     * The step changes immediately, while the preview for the url loads asynchronously into
     * uploadState.
     */
    fun onUrlSubmitted(url: String) {
        websiteSelected(url)
        step.value = Step.SelectContent
    }

    /**
     * Returns true when the back press was handled here and false when the caller should decide.
     * While submitting, every back press is swallowed. From SelectUrl the flow returns to
     * SelectContent. From SelectContent it returns to SelectMagazines only if content was not
     * preselected. For example, after selectSingleMagazine, SelectContent gives false.
     */
    fun goBack(): Boolean {
        return when {
            submitting.value -> true
            step.value == Step.SelectMagazines -> false
            step.value == Step.SelectContent && !contentSelected -> {
                step.value = Step.SelectMagazines
                true
            }

            step.value == Step.SelectContent -> false
            step.value == Step.SelectUrl -> {
                step.value = Step.SelectContent
                true
            }

            else -> false
        }
    }

    fun notifyCancelled() {
        composeListener?.onCancel()
    }

    /**
     * The preview and uploaded-image URLs are read from uploadState before the coroutine starts,
     * so state changes during the submit do not affect it. With no image, uploadedImageUrl is an
     * empty string, not null.
     */
    fun onSubmitContentForFlip(
        magazine: Magazine?,
        mentionLinks: List<MentionLink>,
        myMagazineItems: List<Magazine>,
        contributorMagazineItems: List<Magazine>,
        onComplete: (Throwable?) -> Unit,
    ) {
        submitting.value = true
        val previewImageUrl = when (val currentUploadState = uploadState.value) {
            is FlipContentState.LinkContent -> currentUploadState.previewImageUrl
            else -> null
        }
        val uploadedImageUrl = when (val currentUploadState = uploadState.value) {
            is FlipContentState.ImageContent -> currentUploadState.imageUrl
            else -> ""
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The mention links are encoded once and reused for every magazine's flip.
            val mentionLinksJson = mentionLinks.map { mentionLink ->
                appJson.encodeToJsonElement(MentionLink.serializer(), mentionLink)
            }
            var threwError: Throwable? = null
            val resultMagazines = mutableListOf<Magazine>()
            // Flips are sent one after another. Each id is resolved first against the passed
            // magazine, then myMagazineItems, then contributorMagazineItems, and ids that match
            // none are skipped silently.
            selectedMagazineIds.forEach { magazineId ->
                val targetMagazine = if (magazine?.remoteId == magazineId) {
                    magazine
                } else {
                    myMagazineItems.find { it.remoteId == magazineId }
                        ?: contributorMagazineItems.find { it.remoteId == magazineId }
                }
                targetMagazine?.let { target ->
                    val flapResult = flapService.flip(
                        urlText,
                        previewImageUrl,
                        target.sectionId,
                        uploadedImageUrl,
                        target.magazineTarget,
                        userInfoProvider.userId,
                        target.service,
                        mentionLinksJson
                    )
                    // A later failure overwrites an earlier one, so only the last error is
                    // reported. Magazines that succeeded are still collected and passed to
                    // onFlipComplete.
                    when (flapResult) {
                        is NetworkResult.Error ->
                            threwError = flapResult.error
                        is NetworkResult.Success ->
                            flapResult.value.let {
                                if (it.success) {
                                    resultMagazines += target
                                } else {
                                    // A response whose success flag is false is turned into an
                                    // exception, so onComplete sees a failure even though the
                                    // request itself succeeded.
                                    threwError = RuntimeException("Flap returned false")
                                }
                            }
                    }
                }
            }
            // The listener and onComplete run on the main dispatcher. The listener receives only
            // the magazines that succeeded, whether text was posted, and the mention count.
            launch(Dispatchers.Main) {
                composeListener?.onFlipComplete(
                    resultMagazines,
                    urlText.isNotEmpty(),
                    mentionLinks.size
                )
                onComplete(threwError)
            }
            submitting.value = false
        }
    }

    /**
     * Emits ImageUploading, waits two seconds when the image comes from the camera, then resizes
     * the image, reserves a URL, uploads the file to it and emits ImageUploaded with the hosted
     * URL and the drawable. If any stage yields nothing, whether a missing file, mime type or
     * drawable, an empty reserved URL or a null upload result, onComplete gets a "No Image" error.
     * A thrown exception is passed on as it is. Both failure paths run on Main and end in
     * ImageUploadFailed.
     */
    fun uploadImage(
        context: Context,
        imageUri: Uri,
        fromCamera: Boolean,
        onComplete: (Throwable?) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            uploadState.emit(FlipContentState.ImageUploading)
            if (fromCamera) {
                delay(2000L)
            }
            try {
                var uploaded = false
                val resizeResult = resizeImage(context, imageUri)
                val imageFile = resizeResult.imageFile
                val mimeType = resizeResult.mimeType
                val drawable = resizeResult.drawable
                if (imageFile != null && mimeType != null && drawable != null) {
                    val reservedUrl = reserveUrl()
                    if (!reservedUrl.isNullOrEmpty()) {
                        uploadImage(
                            imageFile,
                            mimeType,
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight,
                            reservedUrl
                        )?.let {
                            uploadState.emit(
                                FlipContentState.ImageUploaded(
                                    it,
                                    drawable
                                )
                            )
                            uploaded = true
                        }
                    }
                }
                if (!uploaded) {
                    launch(Dispatchers.Main) {
                        onComplete(RuntimeException("No Image"))
                        uploadState.emit(FlipContentState.ImageUploadFailed)
                    }
                }
            } catch (throwable: Throwable) {
                launch(Dispatchers.Main) {
                    onComplete(throwable)
                    uploadState.emit(FlipContentState.ImageUploadFailed)
                }
            }
        }
    }

    fun setPostCompletedCallback(postCompletedCallback: () -> Unit) {
        this.postCompletedCallback = postCompletedCallback
    }

    fun setFlipComposeListener(flipComposeListener: FlipComposeListener) {
        this.composeListener = flipComposeListener
    }

    /**
     * Emits LoadingWebsite, then fetches metadata for the url. A preview is emitted only when the
     * response names a result id, reports success, and its data map contains that id. In every
     * other case, including a network error, WebsiteFallback carries the url's host, or the
     * literal "URL" when the string does not parse as an http or https URL.
     */
    fun websiteSelected(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            uploadState.emit(FlipContentState.LoadingWebsite)
            var previewEmitted = false
            when (val flipusResult = flapService.fetchFlipus(url)) {
                is NetworkResult.Error -> {
                    uploadState.emit(FlipContentState.WebsiteFallback(url.toHttpUrlOrNull()?.host ?: "URL"))
                }
                is NetworkResult.Success -> {
                    flipusResult.value.let {
                        val resultKey = it.result?.id
                        if (resultKey != null && it.result?.success == true &&
                            it.data?.containsKey(resultKey) == true
                        ) {
                            it.data?.getValue(resultKey)?.let { dataJson ->
                                val flipResult = appJson.decodeFromJsonElement(FlipResult.serializer(), dataJson)
                                previewEmitted = true
                                uploadState.emit(
                                    FlipContentState.WebsitePreview(
                                        flipResult.url,
                                        cleanText(flipResult.title),
                                        cleanText(flipResult.description),
                                        cleanText(flipResult.author),
                                        flipResult.images.firstOrNull()?.large?.url
                                            ?: flipResult.images.firstOrNull()?.medium?.url
                                            ?: flipResult.images.firstOrNull()?.small?.url
                                            ?: flipResult.images.firstOrNull()?.thumbnail?.url,
                                        cleanText(flipResult.siteName),
                                        cleanText(flipResult.publisher),
                                        DateParser.parse(flipResult.date?.value)
                                    )
                                )
                            }
                        }
                    }
                    if (!previewEmitted) {
                        uploadState.emit(FlipContentState.WebsiteFallback(url.toHttpUrlOrNull()?.host ?: "URL"))
                    }
                }
            }
        }
    }

    /**
     * Asks Coil to fit the image inside a 1024 by 1024 box while keeping its aspect ratio, so a
     * 4000 by 3000 photo comes back at about 1024 by 768.
     */
    private fun buildImageRequest(
        context: Context,
        imageUri: Uri,
    ): ImageRequest {
        return ImageRequest.Builder(context)
            .data(imageUri)
            .size(1024)
            .scale(Scale.FIT)
            .build()
    }

    /**
     * Builds a new ImageLoader with the shared components on every call. On a cancellation it
     * tries once more after two seconds, and any other error gives a null result. A bitmap result
     * is re-encoded as JPEG into a cache file. Any other non-null drawable causes the original
     * bytes to be copied unchanged. An empty ResizeImageResult signals failure to uploadImage.
     */
    private suspend fun resizeImage(
        context: Context,
        imageUri: Uri,
    ): ResizeImageResult {
        val imageResult: ImageResult? = try {
            ImageLoader.Builder(context)
                .components(
                    ComponentRegistry.Builder()
                        .apply {
                            ImageLoaderSetup.addComponents(this)
                        }
                        .build()
                )
                .build()
                .execute(buildImageRequest(context, imageUri))
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                // Try once more after a pause when the first load was cancelled
                delay(2000L)
                ImageLoader.Builder(context)
                    .components(
                        ComponentRegistry.Builder()
                            .apply {
                                ImageLoaderSetup.addComponents(this)
                            }
                            .build()
                    )
                    .build()
                    .execute(buildImageRequest(context, imageUri))
            } else {
                null
            }
        }

        val drawable = imageResult?.drawable
        when (drawable) {
            is BitmapDrawable -> {
                // A null bitmap gives an empty result.
                val bitmap = drawable.bitmap ?: return ResizeImageResult()
                val outputStream = ByteArrayOutputStream()
                // Quality 100 keeps the JPEG as close to the decoded pixels as the format allows.
                // The size reduction comes from decoding at the requested size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                // If no cache file can be created, the result carries a null imageFile, which the
                // caller treats as a failed upload.
                val imageFile = PrefUtil.createCacheFile(context, "jpg")
                imageFile?.let {
                    FileOutputStream(it).use { fileOutputStream ->
                        outputStream.writeTo(fileOutputStream)
                    }
                }
                return ResizeImageResult(
                    drawable = drawable,
                    imageFile = imageFile,
                    mimeType = "image/jpeg",
                )
            }

            // Other drawable types, such as animated ones, fall through to the raw copy below.
            null -> return ResizeImageResult()
            else -> {}
        }

        // Copy the original content as is
        val contentType = context.contentResolver.getType(imageUri)

        // The file extension follows the content type, so "image/gif" gives "gif", and an unknown
        // or missing type gives "tmp". A null content type is passed on as a null mimeType, which
        // makes the caller stop.
        val extension =
            MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType) ?: "tmp"
        return PrefUtil.createCacheFile(context, extension).let { imageFile ->
            context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                imageFile?.let {
                    FileOutputStream(it).use { outputStream ->
                        inputStream.copyTo(
                            outputStream
                        )
                    }
                }
                // A ScaleDrawable is unwrapped so that the child's intrinsic size is what gets
                // reported as the image dimensions.
                ResizeImageResult(
                    drawable = if (drawable is ScaleDrawable) drawable.child else drawable,
                    imageFile = imageFile,
                    mimeType = contentType
                )
            }
        } ?: ResizeImageResult()
    }

    /**
     * Wraps the file as a request body typed by mimeType, so an unparseable type gives a null
     * media type. Returns the hosted image URL only when the call succeeds and the response's
     * success flag is set, and null otherwise.
     */
    private suspend fun uploadImage(
        imageFile: File,
        mimeType: String,
        imageWidth: Int,
        imageHeight: Int,
        reservedUrl: String,
    ): String? {
        val requestBody = imageFile.asRequestBody(mimeType.toMediaTypeOrNull())
        return when (val flapResult = flapService.uploadImage(imageWidth, imageHeight, reservedUrl, requestBody)) {
            is NetworkResult.Error -> null
            is NetworkResult.Success -> flapResult.value.let {
                if (it.success) it.result else null
            }
        }
    }

    /**
     * Asks the service for an upload URL. Returns null on a network error or when the response's
     * success flag is false, and uploadImage also treats an empty string as failure.
     */
    private suspend fun reserveUrl(): String? {
        return when (val flapResult = flapService.reserveUrl()) {
            is NetworkResult.Error -> null
            is NetworkResult.Success -> flapResult.value.let {
                if (it.success) it.result else null
            }
        }
    }
}

/**
 * Every field defaults to null, so ResizeImageResult() stands for failure. uploadImage proceeds
 * only when all three fields are non-null.
 */
private data class ResizeImageResult(
    val drawable: Drawable? = null,
    val imageFile: File? = null,
    val mimeType: String? = null,
)
