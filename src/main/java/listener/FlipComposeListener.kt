/*
 * Callbacks that the create-flip flow makes to its host: create a new magazine and get back its
 * id, cancel, and finish with the magazines the content went into.
 */
package listener

import com.flipboard.data.models.Magazine

/**
 * What the create-flip flow asks of its host.
 */
interface FlipComposeListener {
    /** Creates a new magazine and hands its id to [callback]. */
    fun onCreateMagazine(callback: (String) -> Unit)

    fun onCancel()

    /** [magazines] are those the content was flipped into. */
    fun onFlipComplete(magazines: List<Magazine>, hasUrl: Boolean, mentionCount: Int)
}
